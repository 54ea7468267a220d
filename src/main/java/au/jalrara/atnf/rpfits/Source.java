package au.jalrara.atnf.rpfits;

import au.jalrara.atnf.rpfits.tools.RPTableRow;

/**
 * A source, built from a row of the SU table, with its position in radians and in sexagesimal
 * parts.
 */
public class Source {

    public int m_num;
    public String m_name;
    /** Right ascension and declination in radians. */
    public double m_ra;
    public double m_dec;
    public int m_raHour;
    public int m_raMin;
    public double m_raSec;
    /** "-" south of the equator, else "+". */
    public String m_decSign;
    public int m_decDeg;
    public int m_decMin;
    public double m_decSec;
    /** Set by RPScan.compareSource when another scan holds the same source. */
    public boolean found;

    /**
     * Fields of the SU row: 0 number, 1 name, 2 right ascension and 3 declination in radians.
     */
    public static Source newSource(RPTableRow suRow) throws Exception {
        Source source = new Source();
        source.m_num = suRow.getField(0).getInt();
        source.m_name = suRow.getField(1).getString();
        source.m_ra = suRow.getField(2).getDouble();
        source.m_dec = suRow.getField(3).getDouble();
        double hours = Math.toDegrees(source.m_ra) / 15.0;
        source.m_raHour = (int) hours;
        source.m_raMin = (int) ((hours - source.m_raHour) * 60.0);
        source.m_raSec = ((hours - source.m_raHour) * 60.0 - source.m_raMin) * 60.0;
        double degrees = Math.abs(Math.toDegrees(source.m_dec));
        source.m_decSign = source.m_dec < 0 ? "-" : "+";
        source.m_decDeg = (int) degrees;
        source.m_decMin = (int) ((degrees - source.m_decDeg) * 60.0);
        source.m_decSec = ((degrees - source.m_decDeg) * 60.0 - source.m_decMin) * 60.0;
        return source;
    }

    public String toString() {
        return "Source " + m_num + ": " + m_name + ", RA " + m_raHour + ":" + m_raMin + ":" + m_raSec
                + ", Dec " + m_decSign + m_decDeg + ":" + m_decMin + ":" + m_decSec;
    }
}

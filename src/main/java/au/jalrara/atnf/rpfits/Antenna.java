package au.jalrara.atnf.rpfits;

import au.jalrara.atnf.rpfits.tools.RPTableRow;

/**
 * An antenna, built from a row of the AN table. Its position is geocentric, in metres.
 */
public class Antenna {

    public int m_num;
    /** Station name as written in the file. */
    public String m_name;
    public int m_mount;
    public double m_x;
    public double m_y;
    public double m_z;
    public int m_datum;
    /** Set by RPScan.compareAntenna when another scan holds the same antenna. */
    public boolean found;

    /**
     * Fields of the AN row: 0 number, 1 station, 2 mount, 3 to 5 x, y and z, 6 datum.
     */
    public static Antenna newAntenna(RPTableRow anRow) throws Exception {
        Antenna antenna = new Antenna();
        antenna.m_num = anRow.getField(0).getInt();
        antenna.m_name = anRow.getField(1).getString();
        antenna.m_mount = anRow.getField(2).getInt();
        antenna.m_x = anRow.getField(3).getDouble();
        antenna.m_y = anRow.getField(4).getDouble();
        antenna.m_z = anRow.getField(5).getDouble();
        antenna.m_datum = anRow.getField(6).getInt();
        return antenna;
    }

    public String toString() {
        return "Antenna " + m_num + ": station " + m_name + ", mount " + m_mount + ", x " + m_x
                + ", y " + m_y + ", z " + m_z + ", datum " + m_datum;
    }
}

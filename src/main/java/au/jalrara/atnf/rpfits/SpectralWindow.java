package au.jalrara.atnf.rpfits;

import au.jalrara.atnf.rpfits.tools.RPTableRow;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * A spectral window, built from a row of the IF table.
 */
public class SpectralWindow {

    /** Stokes names with the FITS codes 1 to 4. */
    private static final List<String> STOKES = Arrays.asList("I", "Q", "U", "V");
    /** Correlation names with the FITS codes -1 to -8. */
    private static final List<String> CORRELATIONS = Arrays.asList("RR", "LL", "RL", "LR", "XX", "YY", "XY", "YX");

    public int m_if_no;
    public double m_frequency;
    public double m_bandWidth;
    public int m_noChannels;
    /** Channel widths that the band spans: 33 channels span 32. */
    public int m_noEffChannels;
    /** Bandwidth of one channel. */
    public double m_resolution;
    public int m_noPol;
    public int m_simSet;
    public int m_ifChain;
    public int m_sampleBits;
    public int m_noBins;
    /** Polarisation names such as "XX", in the order of the IF row. */
    public Vector<String> m_polName = new Vector<String>();
    /** FITS Stokes code of each name in m_polName. */
    public Vector<Integer> m_polNum = new Vector<Integer>();
    /** Set by RPScan.compareSPW when another scan holds the same window. */
    public boolean found;

    /**
     * Fields of the IF row: 0 IF number, 1 frequency, 3 bandwidth, 4 channels, 5 polarisations,
     * 6 their names two characters each, 7 simultaneous set, 9 sample bits, 10 IF chain, where an
     * empty value means 1.
     */
    public static SpectralWindow newSpectralWindow(RPTableRow ifRow, int bin) throws Exception {
        SpectralWindow spw = new SpectralWindow();
        spw.m_if_no = ifRow.getField(0).getInt();
        spw.m_frequency = ifRow.getField(1).getDouble();
        spw.m_bandWidth = ifRow.getField(3).getDouble();
        spw.m_noChannels = ifRow.getField(4).getInt();
        spw.m_noEffChannels = spw.m_noChannels;
        if (spw.m_noChannels > 1 && spw.m_noChannels % 2 == 1) {
            spw.m_noEffChannels--;
        }
        spw.m_resolution = spw.m_bandWidth / spw.m_noEffChannels;
        spw.m_noPol = ifRow.getField(5).getInt();
        String names = ifRow.getField(6).getString();
        for (int i = 0; i < spw.m_noPol; i++) {
            String name = names.substring(2 * i, 2 * i + 2).trim();
            spw.m_polName.add(name);
            // An unknown name gives 0.
            int stokes = STOKES.indexOf(name);
            spw.m_polNum.add(stokes >= 0 ? stokes + 1 : -(CORRELATIONS.indexOf(name) + 1));
        }
        spw.m_simSet = ifRow.getField(7).getInt();
        spw.m_sampleBits = ifRow.getField(9).getInt();
        spw.m_ifChain = 1;
        if (ifRow.getValue(10).length() > 0) {
            spw.m_ifChain = ifRow.getField(10).getInt();
        }
        spw.m_noBins = bin;
        return spw;
    }

    public String toString() {
        return "IF " + m_if_no + ": frequency " + m_frequency + ", bandwidth " + m_bandWidth
                + ", channels " + m_noChannels + " (" + m_noEffChannels + " effective), resolution "
                + m_resolution + ", polarisations " + m_polName + " " + m_polNum + ", simultaneous set "
                + m_simSet + ", IF chain " + m_ifChain + ", sample bits " + m_sampleBits + ", bins " + m_noBins;
    }
}

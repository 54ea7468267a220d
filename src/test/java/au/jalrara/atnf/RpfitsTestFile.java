package au.jalrara.atnf;

import au.jalrara.atnf.rpfits.tools.RPArrayConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Locale;

/**
 * Writes small RPFITS files for the tests, in 2560-byte blocks as RPScan reads them: one IF of 9
 * channels and 4 polarisations, one source, and antennas at the stations named.
 */
public class RpfitsTestFile
{
    public static final int BLOCK = 2560;

    /** The stations of the 6A configuration. */
    public static final String[] STATIONS_6A = { "W4", "W45", "W102", "W173", "W195", "W392" };

    private static final int DATA_BYTES = 4 * 3 * 4 * 9;

    private final ByteArrayOutputStream m_out = new ByteArrayOutputStream();

    private int m_cuRows;

    /**
     * Makes each following header hold a CU table of this many rows, one an antenna from 1.
     */
    public RpfitsTestFile cuRows(int count)
    {
        m_cuRows = count;
        return this;
    }

    /**
     * A scan header padded with spaces to the block end.
     */
    public RpfitsTestFile header(String object, String... stations)
    {
        String[] cards = { "SIMPLE", "F", "FORMAT", "'RPFITS'", "NAXIS2", "3", "NAXIS5", "1", "NAXIS6", "1",
                "PCOUNT", "11", "INTIME", "10/ seconds", "RESTFREQ", "1420405752.0", "VELREF", "3", "ALTRVAL", "1500.0",
                "OBJECT", "'" + object + "'", "OBSERVER", "'Jane Citizen'", "INSTRUME", "'ATCA'",
                "DATE", "'2008-03-15'", "DATE-OBS", "'2008-03-14'" };
        for (int i = 0; i < cards.length; i += 2)
        {
            line(String.format("%-8s= %s", cards[i], cards[i + 1]));
        }
        for (int n = 1; n <= stations.length; n++)
        {
            line("ANTENNA N=" + n + " STA=" + stations[n - 1]);
        }
        table("IF", columns(0, "1", 3, "1384000000.0", 23, "128000000.0", 40, "9", 45, "4", 48, "XXYYXYYX",
                57, "1", 66, "2"));
        table("SU", columns(0, "1", 3, object, 20, "1.0", 33, "-0.5"));
        String[] rows = new String[stations.length];
        for (int n = 0; n < stations.length; n++)
        {
            double[] xyz = stationPosition(stations[n]);
            rows[n] = columns(0, String.valueOf(n + 1), 3, stations[n], 12, "1", 14, metres(xyz[0]), 28,
                    metres(xyz[1]), 42, metres(xyz[2]), 56, "0");
        }
        table("AN", rows);
        String[] cuRows = new String[m_cuRows];
        for (int n = 0; n < cuRows.length; n++)
        {
            cuRows[n] = columns(0, "37200.0", 9, String.valueOf(n + 1), 12, "1", 15, "1.000", 22, "0.500", 29,
                    "0", 34, "1");
        }
        if (cuRows.length > 0)
        {
            table("CU", cuRows);
        }
        line("END");
        return pad((byte) ' ');
    }

    /**
     * A data group on IF 1 and source 1 with a 10 s integration, followed by its data.
     */
    public RpfitsTestFile group(int baseline, float ut, int flag)
    {
        ByteBuffer buffer = ByteBuffer.allocate(44 + DATA_BYTES).order(ByteOrder.LITTLE_ENDIAN);
        vax(buffer, 123.25f);
        vax(buffer, -45.5f);
        vax(buffer, 6.75f);
        vax(buffer, baseline);
        vax(buffer, ut);
        buffer.putInt(flag).putInt(0).putInt(1).putInt(1);
        vax(buffer, 10f);
        buffer.putInt(3);
        m_out.write(buffer.array(), 0, buffer.capacity());
        return this;
    }

    /**
     * A calibration group of 6 antennas, 1 IF and 2 values each.
     */
    public RpfitsTestFile cal(float ut)
    {
        ByteBuffer buffer = ByteBuffer.allocate(44 + 4 * 2 * 6).order(ByteOrder.LITTLE_ENDIAN);
        buffer.position(12);
        vax(buffer, -1f);
        vax(buffer, ut);
        buffer.putInt(6).putInt(1).putInt(2).putInt(1);
        vax(buffer, 10f);
        m_out.write(buffer.array(), 0, buffer.capacity());
        return this;
    }

    /**
     * An FG table at a block start, as a scan may end with.
     */
    public RpfitsTestFile flagTable()
    {
        table("FG", columns(0, "1", 47, "shadowed"));
        return pad((byte) ' ');
    }

    public RpfitsTestFile zeros(int count)
    {
        m_out.write(new byte[count], 0, count);
        return this;
    }

    public RpfitsTestFile pad(byte fill)
    {
        while (m_out.size() % BLOCK != 0)
        {
            m_out.write(fill);
        }
        return this;
    }

    public File write(File file) throws IOException
    {
        FileOutputStream out = new FileOutputStream(file);
        try
        {
            m_out.writeTo(out);
        }
        finally
        {
            out.close();
        }
        return file;
    }

    /**
     * The position of a station: classify_station's two rotations undone from the station's west
     * and north metres, less 3000 m west, about the WGS origin of W196.
     */
    public static double[] stationPosition(String station)
    {
        int i = Arrays.asList(RPArrayConfig.stationsStr).indexOf(station);
        double west = Double.parseDouble(RPArrayConfig.stationsStr[i + 1]) - 3000.0;
        double north = Double.parseDouble(RPArrayConfig.stationsStr[i + 2]);
        double phi = RPArrayConfig.deg2rad(RPArrayConfig.W196LAT_WGS);
        double northTangent = Math.atan2((1. - RPArrayConfig.Fearth) * Math.cos(phi), -Math.sin(phi))
                + 0.002464868203794115;
        double westTangent = RPArrayConfig.deg2rad(RPArrayConfig.W196LNG_WGS) - RPArrayConfig.PI / 2.
                - 0.0008814999999999999;
        double y = RPArrayConfig.rotateX(north, 0, northTangent);
        double z = RPArrayConfig.rotateY(north, 0, northTangent);
        double x = RPArrayConfig.rotateX(west, y, westTangent);
        y = RPArrayConfig.rotateY(west, y, westTangent);
        return new double[] { x + RPArrayConfig.W196X_WGS, y + RPArrayConfig.W196Y_WGS, z + RPArrayConfig.W196Z_WGS };
    }

    private void table(String type, String... rows)
    {
        line("TABLE " + type);
        line("COLUMNS");
        for (String row : rows)
        {
            line(row);
        }
        line("ENDTABLE");
    }

    private void line(String text)
    {
        byte[] card = String.format("%-80s", text).getBytes();
        m_out.write(card, 0, card.length);
    }

    /**
     * A row of text with each value at the column before it.
     */
    private static String columns(Object... placed)
    {
        StringBuilder row = new StringBuilder(String.format("%80s", ""));
        for (int i = 0; i < placed.length; i += 2)
        {
            int column = (Integer) placed[i];
            String text = (String) placed[i + 1];
            row.replace(column, column + text.length(), text);
        }
        return row.toString();
    }

    private static String metres(double value)
    {
        return String.format(Locale.ROOT, "%.3f", value);
    }

    /**
     * VAX F-floating: the big-endian IEEE bytes B0 B1 B2 B3 of 4 * x stored as B1 B0 B3 B2.
     */
    private static void vax(ByteBuffer buffer, float x)
    {
        int bits = x == 0 ? 0 : Float.floatToIntBits(4 * x);
        buffer.put((byte) (bits >> 16)).put((byte) (bits >> 24)).put((byte) bits).put((byte) (bits >> 8));
    }
}

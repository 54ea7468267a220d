/*
 * Checks that RPArrayConfig names a station from its x, y, z position and labels an array
 * configuration from a set of station names.
 */
package au.jalrara.atnf.rpfits.tools;

import static org.junit.Assert.assertEquals;

import au.jalrara.atnf.RpfitsTestFile;

import org.junit.Test;

public class RPArrayConfigTest
{
    @Test
    public void classifyStation()
    {
        double[] xyz = RpfitsTestFile.stationPosition("W104");

        assertEquals("W104", RPArrayConfig.classify_station(xyz[0], xyz[1], xyz[2]));
        // Shifting only x by 5 is enough to lose the match, so a position off a known station
        // comes back as Unknown.
        assertEquals("Unknown", RPArrayConfig.classify_station(xyz[0] + 5, xyz[1], xyz[2]));
    }

    @Test
    public void classifyArray()
    {
        assertEquals("6A", RPArrayConfig.classify_array(new String[] { "W392", "W195", "W4", "W173", "W45", "W102" }));
        // No named configuration matches these stations, so they come back in string order joined
        // by dots, with the blank entry dropped; W392 sorts before W4.
        assertEquals("W0.W392.W4", RPArrayConfig.classify_array(new String[] { "W4", "W392", "", "W0" }));
    }
}

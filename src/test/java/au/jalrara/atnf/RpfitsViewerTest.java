/*
 * Tests the viewrpfits command and RpFits on small files written by RpfitsTestFile. The tests
 * check lines of the printed report, scan comparison, command-line validation and the error for a
 * file without scans. twoScanFile and run are package-private because FitsConverterTest uses them
 * too, so changing them affects both test classes.
 */
package au.jalrara.atnf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import au.jalrara.atnf.cli.Command;
import au.jalrara.atnf.rpfits.Antenna;
import au.jalrara.atnf.rpfits.RpFits;
import au.jalrara.atnf.rpfits.Source;
import au.jalrara.atnf.rpfits.SpectralWindow;
import au.jalrara.atnf.rpfits.tools.RPScan;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RpfitsViewerTest
{
    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();

    /**
     * Two scans: the first with a calibration group and a flagged group, the second ending in an
     * FG table.
     */
    static File twoScanFile(File file) throws IOException
    {
        // The first scan has one calibration group and then baselines 258, 259 and 515 at 37230,
        // followed by 258 at 37240; 258 is antennas 1 and 2 under the 256 * ant1 + ant2 code.
        // Group 515 carries flag 1, so the report expects 3 data groups and 1 flagged group. The
        // second scan has one group, then zero padding and a block holding an FG table.
        return new RpfitsTestFile().header("NGC 253", RpfitsTestFile.STATIONS_6A).cal(37230f)
                .group(258, 37230f, 0).group(259, 37230f, 0).group(515, 37230f, 1).group(258, 37240f, 0)
                .pad((byte) 0).header("NGC 253", RpfitsTestFile.STATIONS_6A).group(258, 37300f, 0)
                .pad((byte) 0).flagTable().write(file);
    }

    /**
     * Validates and runs a command with -f file, and returns what it prints.
     */
    static String run(Command command, File file) throws Exception
    {
        // The command name comes first, as in a real invocation; both validCommand and execute
        // receive the same array.
        String[] args = { command.getCommandName(), "-f", file.getPath() };
        assertEquals("", command.validCommand(args));
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Output is captured with autoflush, and finally restores the real stdout even if execute
        // throws, so later tests print normally.
        System.setOut(new PrintStream(out, true));
        try
        {
            command.execute(args);
        }
        finally
        {
            System.setOut(stdout);
        }
        return out.toString();
    }

    private String view(File file) throws Exception
    {
        return run(new RpfitsViewer(), file);
    }

    @Test
    public void viewPrintsBothScans() throws Exception
    {
        String out = view(twoScanFile(m_folder.newFile("2008-03-14_1020.C999")));

        assertTrue(out, out.contains("Scan 1 of 2008-03-14_1020.C999"));
        assertTrue(out, out.contains("Object: NGC 253, observer: Jane Citizen, instrument: ATCA"));
        // Start and end come from the earliest and latest group times, 37230 and 37240, which are
        // 10 s apart.
        assertTrue(out, out.contains("Start: 2008-03-14 10:20:30 UT, end: 2008-03-14 10:20:40 UT"));
        assertTrue(out, out.contains("Data groups: 3, calibration groups: 1, baselines: 3, integrations: 2, flagged groups: 1"));
        assertTrue(out, out.contains("Integration time: 10.0 s, baseline integration times min 10.0, max 10.0, "
                + "average 10.0, median 10.0, total 20.0"));
        assertTrue(out, out.contains("Scan 2 of"));
        assertTrue(out, out.contains("Data groups: 1, calibration groups: 0, baselines: 1"));
        // Splitting on the line and subtracting one counts its occurrences, so both scans must
        // classify as 6A and neither may be bad.
        assertEquals(out, 2, out.split("Array configuration: 6A, bad: false").length - 1);
        // 9 channels is odd, so there are 8 effective channels and the resolution is 1.28E8 / 8 =
        // 1.6E7. The names XX, YY, XY and YX map to codes -5 to -8.
        assertTrue(out, out.contains("IF 1: frequency 1.384E9, bandwidth 1.28E8, channels 9 (8 effective), resolution 1.6E7, "
                + "polarisations [XX, YY, XY, YX] [-5, -6, -7, -8]"));
        // RA of 1.0 rad is 3.8197 h, which gives 3 h 49 m 10.99 s. Only the prefix is checked
        // because the seconds print with a long fraction.
        assertTrue(out, out.contains("Source 1: NGC 253, RA 3:49:10."));
        // Dec of -0.5 rad is 28.648 degrees south, which gives 28:38:52.40 with a minus sign.
        assertTrue(out, out.contains("Dec -28:38:52."));
        assertTrue(out, out.contains("Antenna 6: station W392"));
    }

    @Test
    public void scanWithCuTableOnSpcl1680() throws Exception
    {
        // Three CU rows and these five stations should classify as SPCL1680 rather than a named
        // configuration.
        File file = new RpfitsTestFile().cuRows(3).header("NGC 253", "W2", "W10", "W16", "W112", "W392")
                .group(258, 37230f, 0).pad((byte) 0).write(m_folder.newFile("cu.rpf"));

        String out = view(file);
        assertTrue(out, out.contains("Array configuration: SPCL1680, bad: false"));
        assertTrue(out, out.contains("IF 1: frequency 1.384E9"));
        assertTrue(out, out.contains("Source 1: NGC 253"));
        assertTrue(out, out.contains("Antenna 5: station W392"));
    }

    @Test
    public void groupAfterPaddingIsFound() throws Exception
    {
        // Eight zero bytes sit between the header block and the group, and the reader must still
        // find that group.
        File file = new RpfitsTestFile().header("NGC 253", RpfitsTestFile.STATIONS_6A).zeros(8)
                .group(258, 37230f, 0).pad((byte) 0).write(m_folder.newFile("padded.rpf"));

        assertTrue(view(file).contains("Data groups: 1,"));
    }

    @Test
    public void compareScans() throws Exception
    {
        File file = twoScanFile(m_folder.newFile("scans.rpf"));
        // Two readers of one file, so every per-item comparison and compareScan should return an
        // empty string.
        RpFits first = new RpFits(file);
        RpFits second = new RpFits(file);
        for (int n = 0; n < 2; n++)
        {
            RPScan mine = first.getScans().get(n);
            RPScan other = second.getScans().get(n);
            String diff = "";
            for (SpectralWindow spw : other.getSpws())
            {
                diff += spw == null ? "" : mine.compareSPW(spw);
            }
            for (Antenna antenna : other.getAntennas())
            {
                diff += antenna == null ? "" : mine.compareAntenna(antenna);
            }
            for (Source source : other.getSources())
            {
                diff += source == null ? "" : mine.compareSource(source);
            }
            assertEquals("", diff + mine.compareScan(other));
        }
        RPScan changed = second.getScans().get(1);
        changed.m_numDataGroups = 7;
        // A changed field is reported as "name: mine vs other;" followed by a newline, with this
        // scan's value first.
        assertEquals("m_numDataGroups: 1 vs 7;\n", first.getScans().get(1).compareScan(changed));
        first.close();
        second.close();
    }

    @Test
    public void missingOrUnknownOption()
    {
        RpfitsViewer viewer = new RpfitsViewer();
        assertEquals("No file given: name it with -f <file>.", viewer.validCommand(new String[] { "viewrpfits" }));
        // This is commons-cli's message for an option that is not defined.
        assertEquals("Unrecognized option: -x", viewer.validCommand(new String[] { "viewrpfits", "-x" }));
        assertTrue(viewer.getUsageString().contains("-f,--file <file>"));
    }

    @Test
    public void notRpfits() throws Exception
    {
        File file = m_folder.newFile("notes.txt");
        FileWriter writer = new FileWriter(file);
        // Plain text with no RPFITS header, so RpFits finds no scan and throws; execute wraps the
        // exception with its message unchanged.
        writer.write("Observing notes, no scans here.\n");
        writer.close();
        try
        {
            view(file);
            fail("A file without scans was read.");
        }
        catch (IOException e)
        {
            assertEquals("No RPFITS scan found in notes.txt", e.getMessage());
        }
    }
}

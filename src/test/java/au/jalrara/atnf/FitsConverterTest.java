/*
 * Tests genvores end to end on a PSRFITS file built in memory with nom.tam.fits and on an RPFITS
 * file written by RpfitsTestFile, checking fragments of the printed XML. It also checks that the
 * RPFITS primary-header reader keeps the last card and that PsrFitsFile finds the SUBINT table by
 * name. Each test writes into a TemporaryFolder, and RpfitsViewerTest.run captures what the
 * command prints.
 */
package au.jalrara.atnf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import au.jalrara.atnf.ivoatools.PsrFitsFile;
import au.jalrara.atnf.ivoatools.PsrFitsFile.PsrFitsCoordinate;
import au.jalrara.atnf.ivoatools.PsrFitsFile.PsrFitsKey;
import au.jalrara.atnf.ivoatools.PsrFitsFile.PsrFitsTable;
import au.jalrara.atnf.voresource.RpfitsConvert;
import au.jalrara.atnf.voresource.VoResourceGenerator;

import java.io.File;
import java.io.FileWriter;
import java.util.Date;

import nom.tam.fits.BasicHDU;
import nom.tam.fits.BinaryTable;
import nom.tam.fits.Fits;
import nom.tam.fits.Header;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FitsConverterTest
{
    /**
     * JUnit creates a fresh folder before each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();

    /**
     * A PSRFITS file whose SUBINT table is HDU 1 rather than 5.
     */
    private File psrfitsFile() throws Exception
    {
        // A minimal primary header with no data axes, followed by the keys the record should copy.
        // Nothing in it contains RPFITS, so genvores takes the PSRFITS path.
        Header header = new Header();
        header.setSimple(true);
        header.setBitpix(8);
        header.setNaxes(0);
        header.addValue("SRC_NAME", "J0437-4715", "");
        header.addValue("OBSERVER", "ivo://atnf/observer", "");
        header.addValue("DATE", "2008-03-14T10:20:30", "");
        header.addValue("HDRVER", "3.4", "");
        header.addValue("TELESCOP", "PARKES", "");
        // psrfitsRecord expects these two comment cards to be joined with spaces into the
        // description "Pulsar timing search mode ".
        header.insertComment("Pulsar timing");
        header.insertComment("search mode");
        Fits fits = new Fits();
        fits.addHDU(Fits.makeHDU(header));

        BinaryTable table = new BinaryTable();
        // Two rows, so the table reports 2 rows and the first value read back is "10.5".
        table.addColumn(new double[] { 10.5, 20.5 });
        BasicHDU<?> subint = Fits.makeHDU(table);
        subint.getHeader().addValue("TTYPE1", "TSUBINT", "");
        // The EXTNAME lets the table be found by name even though it is HDU 1.
        subint.getHeader().addValue("EXTNAME", "SUBINT", "");
        subint.getHeader().addValue("TBIN", 6.4e-5, "");
        fits.addHDU(subint);
        File file = m_folder.newFile("pulsar.sf");
        fits.write(file);
        return file;
    }

    private String genvores(File file) throws Exception
    {
        return RpfitsViewerTest.run(new FitsConverter(), file);
    }

    @Test
    public void psrfitsRecord() throws Exception
    {
        String xml = genvores(psrfitsFile());

        assertTrue(xml, xml.contains("<vor:title>J0437-4715</vor:title>"));
        assertTrue(xml, xml.contains("<vor:publisher ivo-id=\"ivo://atnf/observer\" />"));
        assertTrue(xml, xml.contains("<vor:date>2008-03-14T10:20:30"));
        assertTrue(xml, xml.contains("<vor:version>3.4</vor:version>"));
        assertTrue(xml, xml.contains("<vor:description>Pulsar timing search mode </vor:description>"));
        assertTrue(xml, xml.contains("<vor:facility>PARKES</vor:facility>"));
    }

    @Test
    public void rpfitsRecord() throws Exception
    {
        // The name starts with the yyyy-MM-dd_HHmm pattern that RpFits.getFileNameDate needs.
        String xml = genvores(RpfitsViewerTest.twoScanFile(m_folder.newFile("2008-03-14_1020.C999")));

        assertTrue(xml, xml.contains("<vor:title>NGC 253</vor:title>"));
        assertTrue(xml, xml.contains("<vor:publisher ivo-id=\"Jane Citizen\" />"));
        // The expected text uses the generator's own ISO8601FORMAT, so the check does not depend
        // on that pattern.
        String date = VoResourceGenerator.ISO8601FORMAT.format(new Date(1205490000000L));
        assertTrue(xml, xml.contains("<vor:date>" + date + "</vor:date>"));
        // 6A is what classify_array gives for the STATIONS_6A antennas written into both scans.
        assertTrue(xml, xml.contains("<vor:instrument>6A</vor:instrument>"));
    }

    @Test
    public void rpfitsNameWithoutDate() throws Exception
    {
        try
        {
            // Same content as rpfitsRecord, but the name has no leading date; the exception
            // reaches here unwrapped.
            genvores(RpfitsViewerTest.twoScanFile(m_folder.newFile("scan.rpf")));
            fail("A file name without a date was accepted.");
        }
        catch (IllegalArgumentException e)
        {
            assertEquals("The file name scan.rpf does not start with a date and time as yyyy-MM-dd_HHmm.",
                    e.getMessage());
        }
    }

    @Test
    public void primaryHeaderKeepsItsLastCard() throws Exception
    {
        File file = m_folder.newFile("header.fits");
        FileWriter writer = new FileWriter(file);
        // Two 80-column cards with no line breaks; the expected string has CR LF after each card,
        // including the final END card.
        writer.write(String.format("%-80s%-80s", "SIMPLE  = T", "END"));
        writer.close();

        assertEquals(String.format("%-80s\r\n%-80s\r\n", "SIMPLE  = T", "END"),
                RpfitsConvert.fetchPrimaryHDUHeaderAsString(file));
    }

    @Test
    public void subintTableFoundByName() throws Exception
    {
        PsrFitsFile file = new PsrFitsFile(psrfitsFile());

        // TSUBINT comes back as text from the first row, and TBIN is read from the SUBINT table's
        // header.
        assertEquals("10.5", file.getStringValueAt(PsrFitsTable.SUBINT, PsrFitsCoordinate.TSUBINT));
        assertEquals(2, file.getNumberOfRowsInTable(PsrFitsTable.SUBINT));
        assertEquals(6.4e-5, file.getDoubleValueForKey(PsrFitsKey.TBIN), 1e-12);
        file.close();
    }
}

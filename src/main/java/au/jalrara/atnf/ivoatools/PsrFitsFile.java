package au.jalrara.atnf.ivoatools;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import nom.tam.fits.BasicHDU;
import nom.tam.fits.BinaryTable;
import nom.tam.fits.Data;
import nom.tam.fits.Fits;
import nom.tam.fits.FitsException;
import nom.tam.fits.Header;
import nom.tam.fits.HeaderCard;
import nom.tam.util.ArrayDataInput;
import nom.tam.util.Cursor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A wrapper for a PSRFITS file, a  
 * FITS format binary file with a strict header and data component structure.
 * 
 * 
 */
public class PsrFitsFile
{
    private static final Logger LOG = LoggerFactory.getLogger(PsrFitsFile.class);

    private Fits fitsFile;

    /**
     * Maps every PsrFitsTable to the HDU position actually used. It is filled for all enum values
     * at construction, and every lookup goes through it rather than through the enum index.
     */
    private Map<PsrFitsTable, Integer> correctedTableIndexes = new HashMap<PsrFitsTable, Integer>();

    public PsrFitsFile(File dataFile) throws FitsException, IOException
    {
        this.fitsFile = new Fits(dataFile);
        // Must run before any getter, since all of them read correctedTableIndexes.
        try
        {
            checkTableIndexes();
        }
        catch (Exception e)
        {
            // No object reaches the caller to close, so the file is closed here.
            close();
            throw e;
        }
    }

    /**
     * Prefers the position found by EXTNAME and falls back to the enum index when none matches.
     * For example, if SUBINT sits at HDU 3, SUBINT maps to 3 instead of 5.
     */
    private void checkTableIndexes() throws FitsException, IOException
    {
        for (PsrFitsTable table : PsrFitsTable.values())
        {
            // Each call scans every HDU, so construction performs one scan per table, nine in all.
            int tableIndex = findHDUTableIndex(table);
            if (tableIndex != -1 && table.index() != tableIndex)
            {
                correctedTableIndexes.put(table, tableIndex);
            }
            else
            {
                correctedTableIndexes.put(table, table.index());
            }
        }
    }

    /**
     * Enumeration representing possible keys values to fetch from the PsrFitsFile.
     * 
     */
    public enum PsrFitsKey
    {
        /**
         * A string giving the name of the back-end instrument. 
         * Required; intended for establishing unique instrument configurations. 
         * 
         */
        BACKEND("BACKEND", PsrFitsTable.PRIMARY),
        /**
         * A string that describes the back-end configuration. 
         * Optional (may be blank); intended for tracking unique configurations of the back-end other than those enumerated by BACKEND. 
         * For example, <beconfig> may be used to track non-standard hardware or algorithm changes that operate independently of a particular back-end mode.
         * 
         */
        BECONFIG("BECONFIG", PsrFitsTable.PRIMARY),
        /**
         * Number of bits representing the data samples, per output sample (BITPIX = -32 is reserved for 32-bit floating point values). 
         * Mandatory.
         * 
         */
        BITPIX("BITPIX", PsrFitsTable.PRIMARY),
        /**
         * RA/Dec coordinate system used; 
         * tags ICRS (International Celestial Reference System), GALAC and ECLIC are supported. 
         * Required.
         */
        COORD_MD("COORD_MD", PsrFitsTable.PRIMARY),
        /**
         * file creation date, in form dd/mm/yy (old FITS convention) or yyyy-mm-dd (new FITS convention). 
         * Required.
         * 
         */
        DATE("DATE", PsrFitsTable.PRIMARY),
        /**
         * Date of observation start in form dd/mm/yy. 
         * Required. 
         */
        DATE_OBS("DATE-OBS", PsrFitsTable.PRIMARY),
        /**
         * Apparent Declination in form DD:MM:SS.S. 
         * Required.
         */
        DEC("DEC", PsrFitsTable.PRIMARY),
        /**
         * Epoch of coordinates (e.g. 2000.0). 
         * Required for equatorial coordinates.
         */
        EQUINOX("EQUINOX", PsrFitsTable.PRIMARY),
        /**
         * Name of the feed receiver horn selected as the input to the back-end. Required; intended for establishing unique instrument configurations.
         */
        FRONTEND("FRONTEND", PsrFitsTable.PRIMARY),
        /**
         * Header/file format version number; should be incremented for every change. 
         * Required.
         */
        HDRVER("HDRVER", PsrFitsTable.PRIMARY),
        /**
         * Project ID for observations; value is sensitive to the observing facility. 
         * Required; may be blank.
         * 
         */
        PROJID("PROJID", PsrFitsTable.PRIMARY),
        /**
         * The number of receiver polarizations in <data>; depends on summation and convolution modes. 
         * Required (0-2); intended for establishing unique instrument modes.
         */
        NRCVR("NRCVR", PsrFitsTable.PRIMARY),
        /**
         * A string indicating the feed polarization of LOW-numbered receivers in <data>, one of < LIN> for linear (number 0,1), < CIRC> for circular (number 0,1), < STOKES> for Stokes IQUV (number 0-3). 
         * Required; intended for establishing unique instrument modes.
         */
        FD_POLN("FD_POLN", PsrFitsTable.PRIMARY),
        /**
         * Back-end observation mode; value determined by back-end instrument. Required; may be blank.
         * 
         */
        OBS_MODE("OBS_MODE", PsrFitsTable.PRIMARY),
        /**
         * Center sky frequency (MHz). 
         * Required; intended for establishing unique instrument configurations.
         * 
         */
        OBSFREQ("OBSFREQ", PsrFitsTable.PRIMARY),
        /**
         * Bandwidth of <data>-subset (MHz). 
         * Usually something like 1.25, 5.00, or 100.0 (or negative values). 
         * Required; intended for establishing unique instrument configurations.
         * 
         */
        OBSBW("OBSBW", PsrFitsTable.PRIMARY),
        /**
         * The number of frequency channels in <data>; depends on summation and convolution modes. 
         * Required; intended for establishing unique instrument modes.
         * 
         */
        OBSNCHAN("OBSNCHAN", PsrFitsTable.PRIMARY),
        /**
         * The name of the observer. 
         * Required; may be blank.
         * 
         */
        OBSERVER("OBSERVER", PsrFitsTable.PRIMARY),
        /**
         * Nominal Right Ascension in form HH:MM:SS.S. 
         * Required.
         * 
         */
        RA("RA", PsrFitsTable.PRIMARY),
        /**
         * Telescope name; value is sensitive to the observing facility. 
         * Required by PRESTO.
         * 
         */
        TELESCOP("TELESCOP", PsrFitsTable.PRIMARY),
        /**
         * Source name; value is sensitive to the observing facility. 
         * Required; may be blank.
         * 
         */
        SRC_NAME("SRC_NAME", PsrFitsTable.PRIMARY),
        /**
         * Coordinate 1, in string form, to be used in conjunction with STT_CRD2. 
         * 
         */
        STT_CRD1("STT_CRD1", PsrFitsTable.PRIMARY),
        /**
         * Coordinate 2, in string form, to be used in conjunction with STT_CRD1. 
         */
        STT_CRD2("STT_CRD2", PsrFitsTable.PRIMARY),
        /**
         * Integer part of the initial MJD (STT_IMJD + STT_SMJD/86400). 
         * Required by PRESTO.
         */
        STT_IMJD("STT_IMJD", PsrFitsTable.PRIMARY),
        /**
         * Sidereal time (s). 
         * Required.
         * 
         */
        STT_LST("STT_LST", PsrFitsTable.PRIMARY),
        /**
         * Fractional part of the initial MJD (STT_IMJD + STT_SMJD/86400). 
         * Required by PRESTO.
         */
        STT_SMJD("STT_SMJD", PsrFitsTable.PRIMARY),
        /**
         * Offset from the integer UTC second given by STT_IMJD and STT_SMJD. 
         * Required.
         * 
         */
        STT_OFFS("STT_OFFS", PsrFitsTable.PRIMARY),
        /**
         * Time between bins; corresponding freq is 1/<tbin> in Hz. 
         * Required by PRESTO.
         */
        TBIN("TBIN", PsrFitsTable.SUBINT),
        /**
         * Number of sub-int rows per block; 
         * set to 1 if not necessary. 
         * Required by PRESTO.
         */
        NSBLK("NSBLK", PsrFitsTable.SUBINT),
        /**
         * Number of rows in the main sub-int table. 
         * Required.
         */
        NAXIS2("NAXIS2", PsrFitsTable.SUBINT);

        
        
        /**
         * FITS header card name. It can differ from the constant name, as with DATE-OBS, because a
         * hyphen is not allowed in a Java identifier.
         */
        private final String keyword;
        /**
         * Selects which HDU's header holds this keyword.
         */
        private final PsrFitsTable table;
        
        PsrFitsKey(String keyword, PsrFitsTable table)
        {
            this.keyword = keyword;
            this.table = table;
        }
        
        public String keyword()
        {
            return this.keyword;
        }
        
        public PsrFitsTable table()
        {
            return this.table;
        }
    }

    /**
     * Enumeration representing the PSRFITS header data tables.
     * 
     * 
     */
    public enum PsrFitsTable
    {
        /**
         * Expected HDU position in the standard layout. It is used only when no EXTNAME contains
         * the table name.
         */
        PRIMARY(0),
        HISTORY(1),
        COHDDISP(2),
        PSRPARAM(3),
        T2PREDICT(4),
        SUBINT(5),
        DIG_STAT(6),
        DIG_CNTS(7),
        BANDPASS(8);
        
        private final int index;
        
        PsrFitsTable(int index)
        {
            this.index = index;
        }
        
        public int index()
        {
            return this.index;
        }
    }

    /**
     * Each constant's name must equal a TTYPE column value, because findColumnIndex is called with
     * coordinate.name(). The row is the table row that is read.
     */
    public enum PsrFitsCoordinate
    {
        TSUBINT(0);

        private final int row;
        
        PsrFitsCoordinate(int row)
        {
            this.row = row;
        }
        
        public int row()
        {
            return this.row;
        }
        
    }

    public String getStringValueForKey(PsrFitsKey key) throws FitsException, IOException
    {
        // The HDU comes from the corrected index, so files whose HDUs are not in the standard
        // order still resolve.
        BasicHDU basicHDU = fitsFile.getHDU(correctedTableIndexes.get(key.table));
        
        return basicHDU.getHeader().getStringValue(key.keyword());
    }
    
    public double getDoubleValueForKey(PsrFitsKey key) throws FitsException, IOException
    {
        BasicHDU basicHDU = fitsFile.getHDU(correctedTableIndexes.get(key.table));
        
        return basicHDU.getHeader().getDoubleValue(key.keyword());
    }

    public float getFloatValueForKey(PsrFitsKey key) throws FitsException, IOException
    {
        BasicHDU basicHDU = fitsFile.getHDU(correctedTableIndexes.get(key.table));
        
        return basicHDU.getHeader().getFloatValue(key.keyword());
    }

    public long getLongValueForKey(PsrFitsKey key) throws FitsException, IOException
    {
        BasicHDU basicHDU = fitsFile.getHDU(correctedTableIndexes.get(key.table));
        
        return basicHDU.getHeader().getLongValue(key.keyword());
    }
    
    public int getIntValueForKey(PsrFitsKey key) throws FitsException, IOException
    {
        BasicHDU basicHDU = fitsFile.getHDU(correctedTableIndexes.get(key.table));
        
        return basicHDU.getHeader().getIntValue(key.keyword());
    }

    /**
     * Joins the text of every COMMENT card in header order, each followed by a space. For example,
     * cards "a" and "b" give "a b ". Returns an empty string when there are none.
     */
    public String getHDUComments(PsrFitsTable table) throws FitsException, IOException
    {
        BasicHDU basicHDU = fitsFile.getHDU(correctedTableIndexes.get(table));
        
        String comments = "";
        
        Cursor<String, HeaderCard> cursor = basicHDU.getHeader().iterator();
        while (cursor.hasNext())
        {
            HeaderCard hc = cursor.next();
            
            if(hc.getKey().equalsIgnoreCase("COMMENT"))
            {
                // The text of a commentary card is held in its comment field, not its value.
                comments += hc.getComment() + " ";
            }
        }
        
        return comments;
    }

    /**
     * Same as getHDUComments but for HISTORY cards, with the same trailing space after each entry.
     */
    public String getHDUHistory(PsrFitsTable table) throws FitsException, IOException
    {
        BasicHDU basicHDU = fitsFile.getHDU(correctedTableIndexes.get(table));
        
        String history = "";
        
        Cursor<String, HeaderCard> cursor = basicHDU.getHeader().iterator();
        while (cursor.hasNext())
        {
            HeaderCard hc = cursor.next();
            
            if(hc.getKey().equalsIgnoreCase("HISTORY"))
            {
                history += hc.getComment() + " ";
            }
        }
        
        return history;
    }

    /**
     * Returns the first element of the cell at coordinate.row() in the column named by the
     * coordinate, as a string. Only short, double and int cells are handled. A missing column,
     * HDU, data table or other type raises IllegalStateException.
     */
    public String getStringValueAt(PsrFitsTable table, PsrFitsCoordinate coordinate) throws FitsException, IOException, IllegalStateException
    {
        int columnIndex = findColumnIndex(table, coordinate.name());
        if (columnIndex != -1)
        {
            BasicHDU basicHDU = fitsFile.getHDU(correctedTableIndexes.get(table));
            if (basicHDU != null)
            {
                Data data = basicHDU.getData();
                if (data != null)
                {
                    if (data instanceof BinaryTable)
                    {
                        // Cells come back as arrays even when they hold a single value, so only
                        // element 0 is read. For example, double[]{10.0} becomes "10.0".
                        Object obj = ((BinaryTable)data).getElement(coordinate.row(), columnIndex);

                        if (obj instanceof short [])
                        {
                            short s = ((short [])obj)[0];
                            return String.valueOf(s);
                        }
                        else if (obj instanceof double [])
                        {
                            double d = ((double [])obj)[0];
                            return String.valueOf(d);
                        }
                        else if (obj instanceof int [])
                        {
                            int i = ((int [])obj)[0];
                            return String.valueOf(i);
                        }
                        else
                        {
                            throw new IllegalStateException("Unknown type: " + obj.getClass().getName());
                        }
                    }
                    else
                    {
                        throw new IllegalStateException("HDU table: " + table.name() + " does not contain binary data table.");
                    }
                }
                else
                {
                    throw new IllegalStateException("HDU table: " + table.name() + " does not contain a data table.");
                }
            }
            else
            {
                throw new IllegalStateException("Could not find table: " + table.name());
            }
        }
        else
        {
            throw new IllegalStateException("Could not find column index for coordinate: " + coordinate.name() + " in table: " + table.name());
        }
    }
    
    /**
     * Row count of the table's binary data. It throws IllegalStateException in the same cases as
     * getStringValueAt.
     */
    public int getNumberOfRowsInTable(PsrFitsTable table) throws FitsException, IOException
    {
        BasicHDU basicHDU = fitsFile.getHDU(correctedTableIndexes.get(table));
        if (basicHDU != null)
        {
            Data data = basicHDU.getData();
            if (data != null)
            {
                if (data instanceof BinaryTable)
                {
                    return ((BinaryTable)data).getNRows();
                }
                else
                {
                    throw new IllegalStateException("HDU table: " + table.name() + " does not contain binary data table.");
                }
            }
            else
            {
                throw new IllegalStateException("HDU table: " + table.name() + " does not contain a data table.");
            }
        }
        else
        {
            throw new IllegalStateException("Could not find table: " + table.name());
        }
    }

    /**
     * Returns the first HDU whose EXTNAME contains the table name, or -1. The match is a
     * case-sensitive substring test, so the earliest HDU with such a name wins.
     */
    public int findHDUTableIndex(PsrFitsTable table) throws FitsException, IOException
    {
        Header header = null;
        String value = null;
        // Reads ahead so that all HDUs of the file are loaded before counting them
        fitsFile.getHDU(100);
        
        BasicHDU basicHDU = null;
        
        // Counts only HDUs read so far, which is why the read-ahead above comes first.
        int size = fitsFile.getNumberOfHDUs();
        for (int tableIndex = 0; tableIndex < size; tableIndex++)
        {
            basicHDU = fitsFile.getHDU(tableIndex);
            if (basicHDU != null)
            {   
                header = basicHDU.getHeader();
                if (header != null)
                {
                    value = header.findKey("EXTNAME");
                    if (value != null)
                    {
                        if (value.indexOf(table.name()) != -1)
                        {
                            return tableIndex;
                        }
                    }
                }
            }
        }
        
        return -1;
    }

    /**
     * Finds the card whose value equals columnName, ignoring case, and whose key contains TTYPE.
     * It returns n-1 for TTYPEn. For example, TTYPE3 = 'TSUBINT' gives 2. Returns -1 when no card
     * matches.
     */
    public int findColumnIndex(PsrFitsTable table, String columnName) throws FitsException, IOException
    {
        BasicHDU basicHDU = fitsFile.getHDU(correctedTableIndexes.get(table));
        Cursor<String, HeaderCard> cursor = basicHDU.getHeader().iterator();
        while (cursor.hasNext())
        {
            HeaderCard headerCard = cursor.next();
            if (headerCard != null)
            {
                // A card without a value yields null here, and equalsIgnoreCase(null) is false, so
                // such cards are skipped.
                if (columnName.equalsIgnoreCase(headerCard.getValue()))
                {
                    String headerKey = headerCard.getKey();
                    try
                    {
                        int position = headerKey.indexOf("TTYPE");
                        if (position == -1)
                        {
                            // A matching value under a key other than TTYPEn is not a column name,
                            // so the search continues.
                            continue;
                        }
                        
                        // TTYPEn keys are numbered from 1, column indexes from 0
                        String headerKeyIndexValue = headerKey.substring(position + "TTYPE".length());
                        
                        return Integer.parseInt(headerKeyIndexValue)-1;
                    }
                    catch(NumberFormatException nfe)
                    {
                        // An unparsable suffix is logged and the search continues with the next
                        // card.
                        LOG.error("Could not convert HeaderCard key value into a column index value.", nfe);
                    }
                }
            }
        }
        
        return -1;
    }
    
    /**
     * Closes the underlying stream. Any exception is logged rather than thrown, so this can be
     * called during cleanup without failing.
     */
    public void close()
    {
        try
        {
            if (fitsFile != null)
            {
                ArrayDataInput arrayDataInput = fitsFile.getStream();
                if(arrayDataInput != null)
                {
                    arrayDataInput.close();
                }
            }
        }
        catch(Exception e)
        {
            LOG.error("Could not close PsrFits file.", e);
        }
    }
}

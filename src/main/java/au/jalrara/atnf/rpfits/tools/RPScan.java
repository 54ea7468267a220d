/*
 * Reads one scan from a FITS-style file: it finds a SIMPLE card, reads 80-byte header cards and
 * embedded tables up to END, then walks the binary data groups and sorts each into a calibration
 * list or a spectral-window list by its baseline parameter. After the groups are read, readScan
 * derives summary figures (integration count, baseline integration time min/max/median/average,
 * distinct baselines) and builds SpectralWindow, Source and Antenna objects from the IF, SU and AN
 * tables. getGroupHeader writes the u, v, w, baseline, flag, source and IF fields, and readScan
 * reads them straight after nextDataGroup returns 0, so these fields hold the state of the most
 * recent header. The compare methods diff this scan against another and mark matched items found,
 * which compareScan then uses to list extras.
 */
package au.jalrara.atnf.rpfits.tools;

import au.jalrara.atnf.rpfits.Antenna;
import au.jalrara.atnf.rpfits.Scan;
import au.jalrara.atnf.rpfits.Source;
import au.jalrara.atnf.rpfits.SpectralWindow;
import au.jalrara.atnf.util.VAX;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * One scan's parsed header cards, tables, data groups and summary figures, plus the state used to
 * decode group headers.
 */
public class RPScan extends Scan {

    public final static int SCANEND     = 32768;
    public final static int ANT_MAX     = 15;
    public final static int MAX_IF      = 16;
    public final static int MAX_SU      = 500;
    public final static int MAX_CARD    = 650;
    public final static int MAX_CU      = 32;
    public final static int MAX_FG      = 32;
    public final static int MAX_MT      = 256;
    public final static int MAX_NX      = 256;
    public final static int MAX_SC      = 16;
    public final static int POL_MAX     = 8;
    /**
     * Subtracted from the integration time to give a substitute baseline integration time when a
     * group reports zero or less, e.g. 15 becomes 14.949.
     */
    public final static float BLANK     = (float) 0.051;

    /**
     * Tables are keyed by their two-letter name from getName, cards by card key; antCards is
     * indexed by the antenna card's own number from getN.
     */
    HashMap  tables		= new HashMap();
    HashMap  cards      = new HashMap();
    ArrayList antCards  = new ArrayList();

    long dataPos;
    long dataLength;

    ArrayList<RPCalDataGroup> cal = new ArrayList<RPCalDataGroup>();
    ArrayList<RPSPWDataGroup> data = new ArrayList<RPSPWDataGroup>();

    RPFile   file;

    /**
     * Indexed directly by IF number and source number, so the extra slot allows index MAX_IF and
     * MAX_SU; unused slots stay null.
     */
    SpectralWindow 	spws[] = new SpectralWindow[MAX_IF + 1];
    Antenna			antennas[] = new Antenna[MAX_IF];
    Source   		sources[] = new Source[MAX_SU + 1];
    /**
     * Collects the distinct antenna pairs seen in data groups; its count becomes m_numBaselines.
     */
    BaselineSet		baselines = new BaselineSet();
    int      		pcount;
    int      		nant;
    /**
     * Overwritten on every getGroupHeader call, including calls that reject the header, so they
     * only describe the last accepted header once nextDataGroup returns 0.
     */
    float    		u, v, w, rbase, ut, intbase;
    int      		iant;
    int      		iif;
    int      		iq;
    int      		data_format, baseline, srcno;
    int      		flag, bin, if_no;
    
    String          lastMadeDate; //DEBUG
    
    public boolean  bad, found;
    
    private String object; 
    private String observer; 
    private String dateDataWritten; 
    private String dateDataGenerated; 
    private String instrument; 


    /**
     * Only stores the file; all parsing happens in readScan.
     */
    RPScan(RPFile fits) {
        file = fits;
    }

    /**
     * Returns null when no SIMPLE card can be found before the input runs out; otherwise returns
     * the scan, with bad set when the IF table is missing, an IF chain is out of range or no
     * groups were kept.
     */
    public static RPScan readScan(RPFile fits) throws Exception {
    	
        RPScan scan = new RPScan(fits);
        RPCard card = scan.findSimple();
        if (card == null) return null;
        if (!card.key.startsWith("SIMPLE")) throw new Exception("A new scan does not start with SIMPLE card");
        // A card whose key starts with "TABLE " opens an embedded table that readTable consumes up
        // to ENDTABLE; the END card itself is stored before the loop stops.
        while ((card = scan.readCard()) != null) {
            if (card.key.startsWith("TABLE ")) {
                scan.addTable(scan.readTable(card));
            } else {
                scan.addCard(card);
            }
            if (card.key.equals("END")) break;
        }
        // Missing or unparsable cards fall back to the given defaults.
        scan.pcount = scan.getCardValue("PCOUNT", 0);
        scan.m_intTime = scan.getCardValue("INTIME", 0);
        // An INTIME of 0.001 or less, which includes a missing card, is replaced by 15.
        if (scan.m_intTime <= 0.001) scan.m_intTime = 15;
        scan.data_format = scan.getCardValue("NAXIS2", 0);
        scan.m_vel1 = scan.getCardValue("ALTRVAL", (float) 0.0);
        scan.m_restFreq = scan.getCardValue("RESTFREQ", (float) 0.0);
        // Rounds to the nearest integer by adding 0.5 and truncating, e.g. 2.6 gives 3.
        scan.m_ivelRef = (int) (scan.getCardValue("VELREF", (float) 0.0) + 0.5);
        // The AN table must be present; nant bounds the antenna numbers that getGroupHeader
        // accepts.
        scan.nant = ((RP_Table) scan.tables.get("AN")).numRows;
        
        scan.setObject(scan.getCardValue("OBJECT", ""));
        scan.setObserver(scan.getCardValue("OBSERVER", ""));
        scan.setDateDataWritten(scan.getCardValue("DATE", ""));
        scan.setDateDataGenerated(scan.getCardValue("DATE-OBS", ""));
        scan.setInstrument(scan.getCardValue("INSTRUME", ""));
        
        RPIFTable ifTable = (RPIFTable) scan.tables.get("IF");
        RPSUTable suTable = (RPSUTable) scan.tables.get("SU");

        // Without an IF table the scan is returned as bad before any data group is read.
        if (ifTable == null) {
            scan.bad = true;
            return scan;
        }
        
        int next;
        // nextDataGroup returns 0 while a valid group header sits at the current position; any
        // other code (1 for a new SIMPLE, 3 for end of input, 4 for an FG table) ends the loop.
        while ((next = scan.nextDataGroup()) == 0) {
        	
        	RP_DataGroup group = null;
        	
            // A negative baseline marks a calibration group; its source and IF numbers are forced
            // to 1.
            if (scan.baseline < 0) {
            	// Should we even, and at this stage,  be keeping cal datagroups ???? 
                scan.srcno = 1; scan.if_no = 1;
                group = new RPCalDataGroup(scan);
            } else {
                group = new RPSPWDataGroup(scan);
            }
            
            // The start and end times widen for every group, including groups later dropped as
            // flagged or out of range.
            Date d = scan.getDate(scan.ut);
            if (scan.m_start == null || d.before(scan.m_start)) scan.m_start = d;
            if (scan.m_end   == null || d.after(scan.m_end)) scan.m_end = d;
            
            // The baseline is recorded before the flag test, so flagged groups still count toward
            // m_numBaselines.
            if (scan.baseline > 0) scan.baselines.set(scan.baseline);
            // Flagged data groups are counted in m_nBadFlags and not kept.
            if (scan.flag != 0 && scan.baseline > 0) { scan.m_nBadFlags++; continue; }
            if (scan.baseline > 0) {
                // Groups whose source or IF number falls outside the SU or IF table rows are
                // skipped silently.
                if (scan.srcno < 0 || scan.srcno > suTable.numRows || scan.if_no < 0 || scan.if_no > ifTable.numRows) continue;
                if (scan.if_no > ifTable.numRows)  {
                	scan.bad = true;
                    return scan;
                }
                // The IF chain comes from column 10 of the IF row and defaults to 1 when that
                // field is blank; a chain beyond the row count marks the scan bad and stops
                // reading.
                int ifChain = 1;
                if (ifTable.getField(scan.if_no, 10).getValue().length() > 0) {
                    ifChain = ifTable.getField(scan.if_no, 10).getInt();
                }
                if (ifChain > ifTable.numRows) {
                	scan.bad = true;
                    return scan;
                }
                // Groups with u, v and w all zero are not kept.
                if (scan.u == 0 && scan.v == 0 && scan.w == 0) continue;
            }
            if (scan.baseline < 0) {
                scan.cal.add(((RPCalDataGroup) group));
            } else {
                scan.data.add(((RPSPWDataGroup) group));
            }
        }
        
        // Code 4 means an FG table starts at a block boundary; it is read into the tables and the
        // position then moves to the next block boundary.
        if (next == 4) {
            card = scan.readCard();
            scan.addTable(scan.readTable(card));
            scan.nextBlock();
        }
        
        // calculate summary info
        float   ut = (float) -1.0; 
        float[] blInTimes = new float[scan.data.size()]; 
        scan.m_numDataGroups = scan.data.size();
        scan.m_numSysCals = scan.cal.size();
        for (int n = 0; n < scan.data.size(); n++) {
            RPSPWDataGroup dgroup = scan.data.get(n);
            if (ut < 0) { 
            	ut = dgroup.getUTC(); 
            	scan.m_integCount = 1; 
            	scan.m_totalBlIntTime = dgroup.inbase; 
            }
            else { 
            	// A new integration starts only when UTC moves more than 1e-5 past the start of
            	// the current one, e.g. UTCs 10, 10, 25 give a count of 2 and a total of the first
            	// and third groups' inbase.
            	float delta = dgroup.getUTC() - ut; 
            	if (delta > (float) 0.00001) { 
            		scan.m_integCount++; 
            		ut = dgroup.getUTC(); 
            		scan.m_totalBlIntTime += dgroup.inbase; 
            	} 
           	}
            // Every kept group's inbase goes into the array used for min, max and median, not just
            // the first group of each integration.
            blInTimes[n] = dgroup.inbase; 
            if (dgroup.inbase <= 0)	{
            	blInTimes[n] = scan.m_intTime - BLANK;
            }
            // Make spectal windows if haven't already got one 
            
            int ifNum = dgroup.getIf_no();
            // A spectral window is built from the IF row the first time its IF number appears;
            // later groups only overwrite m_noBins, so it ends as the last group's bin.
            if (scan.spws[ifNum] == null) {
                RPTableRow row = scan.getTable("IF").getRow(ifNum);
                SpectralWindow spw = SpectralWindow.newSpectralWindow(row, dgroup.getBin());
				scan.spws[ifNum] = spw;
            } else {
                SpectralWindow spw = scan.spws[ifNum];
                spw.m_noBins = dgroup.getBin();
            }
            
            int srcNum = dgroup.getSource_no();
            // A source is built from its SU row the first time its number appears.
            if(scan.sources[srcNum] == null) {
            	RPTableRow row = scan.getTable("SU").getRow(srcNum);
            	Source source= Source.newSource(row);
            	scan.sources[srcNum] = source;
            }
        }
        // A scan with no data groups and no calibration groups is bad; otherwise an Antenna is
        // built for each non-null AN row up to maxRows and stored at its m_num.
        if (scan.m_numDataGroups <= 0 && scan.m_numSysCals <= 0) { 
        	scan.bad=true; 
        }
        else { 
        	RPANTable table = (RPANTable) scan.tables.get("AN");
        	for (int n = 0; n <= table.maxRows; n++) {
        		RPTableRow row = table.getRow(n);
        		if (row != null)  {
        			Antenna antenna = Antenna.newAntenna(row);
        			scan.antennas[antenna.m_num] = antenna;
        		}
        	}
        }        
        scan.m_numBaselines = scan.baselines.m_n; 
        if (blInTimes != null && blInTimes.length > 0) {
            // sort it 
            for (int i = 0; i < blInTimes.length -1; i++) {
                for (int j = i+1; j < blInTimes.length; j++) {
                    if (blInTimes[i] > blInTimes[j]) {
                        float tmp = blInTimes[i];
                        blInTimes[i] = blInTimes[j];
                        blInTimes[j] = tmp;
                    }
                }
            }
            // and populate real num things 
            scan.m_avgBlIntTime = scan.m_integCount == 0 ? 0 : scan.m_totalBlIntTime / scan.m_integCount; 
            scan.m_maxBlIntTime = blInTimes[blInTimes.length-1]; 
            scan.m_minBlIntTime = blInTimes[0]; 
            // With an odd length this is the middle element; with an even length it becomes the
            // mean of the two middle ones, e.g. [2, 4, 6, 8] gives (6 + 4) / 2 = 5.
            scan.m_medBlIntTime = blInTimes[blInTimes.length/2]; 
            if ((blInTimes.length % 2) == 0) { 
            	scan.m_medBlIntTime = (scan.m_medBlIntTime + blInTimes[(blInTimes.length / 2)-1]) / 2; 
            } 
        }
        return scan;
    }

    /**
     * Reads one 80-byte card; ANTENNA lines become RPAntCard, and null means the input ended.
     */
    RPCard readCard() {
        RPCard card = null;

        String line = readLine();
        if (line == null) return null;
        if (line.startsWith("ANTENNA")) {
            card = new RPAntCard(line);
        } else {
            card = new RPCard(line);
        }
        return card;

    }

    /**
     * The table type is taken from characters 6 and 7 of the card key, e.g. "TABLE IF" gives "IF";
     * only the seven listed types are recognised. Rows are read until ENDTABLE; COMMENT lines are
     * skipped.
     */
    RP_Table readTable(RPCard card) throws Exception {
        
    	RP_Table table = null;
        
        String header = readLine();
        String tableType = card.key.substring(6, 8);
        
        if (tableType.equals("IF")) table = new RPIFTable(tableType, header);
        if (tableType.equals("SU")) table = new RPSUTable(tableType, header);
        if (tableType.equals("FG")) table = new RPFGTable(tableType, header);
        if (tableType.equals("NX")) table = new RPNXTable(tableType, header);
        if (tableType.equals("AN")) table = new RPANTable(tableType, header);
        if (tableType.equals("MT")) table = new RPMTTable(tableType, header);
        if (tableType.equals("CU")) table = new RPCUTable(tableType, header);
        
        String line;
        while ((line = readLine()) != null) {
            if (line.substring(0, 7).equals("COMMENT")) {
                continue;
            }
            // ENDTABLE is tested before END because "ENDTABLE" also starts with "END"; a bare END
            // ends the table and marks end of file.
            if (line.substring(0, 8).equals("ENDTABLE")) {
            	return table;
            }
            if (line.substring(0, 3).equals("END")) {
                file.eof = true;
                return table;
            }
            table.readRow(line);
        }
        file.eof = true;
        return table;
    }

    /**
     * Reads exactly 80 bytes; a short read or a read error sets eof and returns null. The bytes
     * are decoded with the platform default charset.
     */
    String readLine() {
        byte[] line = new byte[80];
        String text;
        try {
            int count = file.read(line);
            if (count != 80) {
                file.eof = true;
                return null;
            }
        } catch (Exception e) {
            file.eof = true;
            return null;
        }
        try {
            text = new String(line);
        } catch (Exception e) {
            return null;
        }
        return text;
    }

    /**
     * Scans byte by byte for 'S' followed by "IMPLE"; on a mismatch it seeks back to just after
     * that 'S' so a SIMPLE starting inside the five bytes just read is not skipped. The card is
     * then completed with the next 74 bytes, giving 1 + 5 + 74 = 80.
     */
    RPCard findSimple()
    {
        byte[] line = new byte[5];
        byte[] cardRest = new byte[74];
        String text;
        
        try {
            for (;;) {
                byte ch = file.readByte();
                long pos = file.getFilePointer();
                
                if (ch != 'S') continue;
                int rd = file.read(line);
                if (rd != line.length) { 
                    file.eof = true; 
                    return null;
                }
                
                if ((line[0] != 'I') || (line[1] != 'M') || (line[2] != 'P') || (line[3] != 'L') || (line[4] != 'E')) {
                    file.seek(pos);
                } else {
                    break; 
                }
            }
            int rd2 = file.read(cardRest);
            if (rd2 != cardRest.length) { 
                file.eof = true; 
                return null;
            }

        } catch (Exception e) {
            file.eof = true;
            return null;
        }
        try {
            text = "SIMPLE" + new String(cardRest);
        } catch (Exception e) {
            return null;
        }
        
        return new RPCard(text);
    }

    /**
     * Rounds the position up to the next multiple of 2560, e.g. 3000 becomes 5120, while an exact
     * multiple stays put; it peeks 9 bytes and seeks back, returning 3 on a short read or error
     * and otherwise the checkBlock code.
     */
    int nextBlock() throws Exception {
        
    	try {
            long start = file.getFilePointer();
            if (start % 2560L != 0) {
                start = (start / 2560L) * 2560L + 2560L;
                file.seek(start);
            }
            byte[] buf = new byte[9];
            long read = file.read(buf);
            file.seek(start);
            
            if (read < buf.length) return 3;
            return checkBlock(buf, start);
        } catch (Exception e) {
            return 3;
        }
    }

    /**
     * Peeks 44 bytes, enough for parameters at offsets 0 to 40, and restores the position so the
     * group is read from its start. If no valid header is there, it checks for a block marker,
     * scans the rest of the block and moves block by block until a header or a nonzero code turns
     * up.
     */
    int nextDataGroup() throws Exception {
        byte[] buf = new byte[44];
        
        long start = file.getFilePointer();
        long read = file.read(buf);
        file.seek(start);
        
        if (read < buf.length) return 3;
        
        
        int rc = 0;
        if (!getGroupHeader(buf, 0)) {
            for (;;) {
                rc = checkBlock(buf, start);
                if (rc != 0) return rc;
                if (scanForData()) return 0;
                rc = nextBlock();
                if (rc != 0) return rc;
            }
        }
        return 0;
    }

    /**
     * Markers count only at a 2560-byte boundary: SIMPLE gives 1 (a new scan header), "TABLE FG"
     * gives 4, and anything else 0.
     */
    int checkBlock(byte[] buf, long start) {
        int rc = 0;
        
        if (start % 2560L != 0) return 0;
        
        if (buf[0] == 'S' && buf[1] == 'I' && buf[2] == 'M' && buf[3] == 'P' && buf[4] == 'L' && buf[5] == 'E') {
            return 1;
        } else
            if ((buf[0] == 'T') && (buf[1] == 'A') && (buf[2] == 'B') && (buf[3] == 'L') && (buf[4] == 'E') && (buf[5] == ' ') && (buf[6] == 'F') && (buf[7] == 'G')) {
            return 4;
        }
        return 0;
    }

    /**
     * Reads to the end of the current block plus 40 more bytes so a header starting near the block
     * end can still be fully decoded, then tries each 4-byte step. For example, position 2600
     * gives block 2560 to 5120 and a 2560-byte buffer. On success it seeks to the header;
     * otherwise it seeks to the block end.
     */
    boolean scanForData() throws Exception {
        long pos = file.getFilePointer();
        
        long blkStart =  (pos / 2560L) * 2560L;
        long blkEnd = blkStart + 2560L;
        long remaining = blkEnd - pos;

        byte[] buf = new byte[(int) (remaining + 40L)];
        long read = file.read(buf) - 40;
        
        int i = 0;
        for (; i < read; i += 4) {
            if (getGroupHeader(buf, i)) {
                break;
            }
        }
        
        if (i < read) {
            file.seek(pos + i);
            return true;
        } else {
            file.seek(blkEnd);
        }
        return false;
    }

    /**
     * Decodes the header fields at 4-byte offsets with the VAX helpers and checks them. rbase
     * below -0.001 uses the calibration layout, with antenna, IF and q at 20, 24 and 28; otherwise
     * data_format comes from offset 40 when pcount is at least 11, or from NAXIS2, and must be 1
     * to 3.
     */
    boolean getGroupHeader(byte[] buf, int i) throws Exception {
        
        u = VAX._float(buf, i + 0); v = VAX._float(buf, i + 4); w = VAX._float(buf, i + 8);
        rbase = VAX._float(buf, i + 12); ut = VAX._float(buf, i + 16);
        if (rbase < -0.001) {
            iant = VAX._int(buf, i + 20); 
            iif = VAX._int(buf, i + 24); 
            iq = VAX._int(buf, i + 28);
        } else {
            iif = VAX._int(buf, i + 28);
            if (pcount >= 11) data_format = VAX._int(buf, i + 40);
            else {
                data_format = ((RPCard) cards.get("NAXIS2")).getIntValue();
            }
            if (data_format < 1 || data_format > 3) return false;
        }
        if (Math.abs(u) > (float) 1.0e10 || Math.abs(v) > (float) 1.0e10 || Math.abs(w) > (float) 1.0e10) return false;
        // The upper bound 257 * nant is the largest encoded baseline, e.g. nant 6 gives 6 * 256 +
        // 6 = 1542.
        if (rbase < -1.1 || rbase > 257 * nant + 0.1) return false;
        // rbase must lie within 1e-4 of an integer, and that integer becomes the baseline.
        baseline = Math.round(rbase);
        if (Math.abs(rbase - baseline) > 0.0001) return false;
        if (baseline == -1) {
            if (iant < 1 || iant > ANT_MAX || iif < 1 || iif > MAX_IF || iq < 1 || iq > 100) {
                return false;
            }
        } else {
            // A data baseline encodes 256 * ant1 + ant2, e.g. 258 is antennas 1 and 2; baseline 0
            // is rejected because ant1 would be 0.
            int iant1 = baseline / 256;
            int iant2 = baseline % 256;
            if (iant1 < 1 || iant1 > nant || iant2 < 1 || iant2 > nant) return false;
        }
        // Calibration groups read the source number at 32 and take intbase from 36 only when
        // pcount exceeds 9, else 0. Data groups read flag, bin, IF and source only when pcount
        // exceeds 5, otherwise keeping the previous values, and default intbase to m_intTime.
        if (rbase < -0.1) {
            srcno = VAX._int(buf, i + 32);
            if (pcount > 9) 
            	intbase = VAX._float(buf, i + 36);
            else 
            	intbase = 0;
        } else {
            if (pcount > 5) {
                flag = VAX._int(buf, i + 20);
                bin = VAX._int(buf, i + 24);
                if_no = VAX._int(buf, i + 28);
                srcno = VAX._int(buf, i + 32);
            }
            if (pcount > 9) 
            	intbase = VAX._float(buf, i + 36);
            else
            	intbase = m_intTime;
        }
        return true;
    }

    public RP_Table getTable(String tableName) {
        return (RP_Table) tables.get(tableName);
    }

    /**
     * A later table with the same name replaces the earlier one, as with the FG table read after
     * the data groups.
     */
    public void addTable(RP_Table table) {
        tables.put(table.getName(), table);
        
    }

    public RPCard getCard(String cardKey) {
        return (RPCard) cards.get(cardKey);
    }

    /**
     * ANTENNA cards go to the list overload; every other card replaces any earlier card with the
     * same key.
     */
    public void addCard(RPCard card) {
        if (!(card.key.equals("ANTENNA"))) {
            cards.put(card.getKey(), card);
        } else {
            addCard((RPAntCard) card);
        }
    }

    public RPAntCard getAntCard(int n) {
        return (RPAntCard) antCards.get(n);
    }

    /**
     * ArrayList.add at an index shifts later cards and throws when getN() exceeds the current list
     * size, so antenna numbers must arrive without gaps.
     */
    public void addCard(RPAntCard antenna) {
        antCards.add(antenna.getN(), antenna);
    }

    public ArrayList getAntCards() {
        return antCards;
    }

    public void setAntCards(ArrayList antCards) {
        this.antCards = antCards;
    }

    public HashMap getCards() {
        return cards;
    }

    public void setCards(HashMap cards) {
        this.cards = cards;
    }

    public long getDataLength() {
        return dataLength;
    }

    public void setDataLength(long dataLength) {
        this.dataLength = dataLength;
    }

    public long getDataPos() {
        return dataPos;
    }

    public void setDataPos(long dataPos) {
        this.dataPos = dataPos;
    }

    public HashMap getTables() {
        return tables;
    }

    public void setTables(HashMap tables) {
        this.tables = tables;
    }
    
    public RPCalDataGroup getCal(int i) { 
        return cal.get(i); 
    }
    
    public ArrayList getData() { 
        return data; 
    }
    
    public RPSPWDataGroup getSPW(int i) {
        return data.get(i); 
    }    
    /**
     * A missing card or a value that fails to parse both yield defValue; the float and String
     * overloads behave the same way.
     */
    public int getCardValue(String key, int defValue) throws Exception {
        RPCard card = (RPCard) cards.get(key);
        try {
        	if (card != null)
        		defValue = card.getIntValue();
        } catch (Exception e) {
        }
        return defValue;
    }

    public float getCardValue(String key, float defValue) throws Exception {
        RPCard card = (RPCard) cards.get(key);
        try { 
        	if (card != null)
        		defValue = card.getFloatValue();
        } catch (Exception e) {
        }
        return defValue;
    }

    public String getCardValue(String key, String defValue) throws Exception {
        RPCard card = (RPCard) cards.get(key);
        try {
        	if (card != null)
        		defValue = card.getValue();
        } catch (Exception e) {
        }
        return defValue;
    }


    /**
     * DATE-OBS is read as dd/MM/yyyy when exactly four characters follow the last '/', as dd/MM/yy
     * for other slash forms, and as yyyy-MM-dd otherwise, with 1970-01-01 when the card is
     * missing. A ut above 0.0001 is added in seconds.
     */
    public Date getDate(float ut) throws Exception {
        DateFormat outf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss Z");
        Date d = null;

        String dt = getCardValue("DATE-OBS", "1970-01-01");
        
        int pos = dt.lastIndexOf('/');
        
        if (pos > 0) {
            if ((pos + 5) == dt.length()) {
                d = new SimpleDateFormat("dd/MM/yyyy").parse(dt);
            } else {
                d = new SimpleDateFormat("dd/MM/yy").parse(dt);
            }
        } else {
            d = new SimpleDateFormat("yyyy-MM-dd").parse(dt);
        }

        if(ut > 0.0001) {
            d.setTime(d.getTime() + (long)(ut * 1000));
        }
        // Store for the sake of DEBUG
        lastMadeDate = outf.format(d);
        
        //Adjust for time zone
        String tz = lastMadeDate.substring(20);
        // The formatted prefix "dd/MM/yyyy HH:mm:ss " is 20 characters, so the zone offset starts
        // at index 20. Adding it reverses the default-zone reading done by parse, e.g. midnight
        // parsed in a +1000 zone is 14:00 UTC the previous day, and adding 600 minutes gives
        // midnight UTC.
        String hr = tz.substring(1, 3); //NB: time zone format is +HHMM
        String min = tz.substring(3);   //     and -HHMM
        
        int ihr = Integer.parseInt(hr);
        int imin = Integer.parseInt(min);
        imin += ihr * 60;
        if(tz.charAt(0) == '+') {
            d.setTime(d.getTime() + (imin*60000));
        } else {
            d.setTime(d.getTime() - (imin*60000));
        }
        // Again, for the sake of DEBUG
        lastMadeDate = outf.format(d);
        return d;
    }

    /**
     * Looks up the window by IF number and marks it found so compareScan does not list it as
     * extra. If it is absent, the result is empty when this scan has no data groups and a message
     * otherwise. Polarisations are compared only at indices present in both; a size difference is
     * reported on its own.
     */
    public String compareSPW(SpectralWindow spw) {
    	
    	String diff = "";
        SpectralWindow me = spws[spw.m_if_no];
        
        if (me == null) {
            if (m_numDataGroups == 0) return "";
            return "No such spectral window.";
        }
        
        me.found = true;
        
        diff += showDiff("m_bandWidth", me.m_bandWidth, spw.m_bandWidth);
        diff += showDiff("m_frequency", me.m_frequency, spw.m_frequency);
        diff += showDiff("m_resolution", me.m_resolution, spw.m_resolution);
        diff += showDiff("m_noChannels", me.m_noChannels, spw.m_noChannels);
        diff += showDiff("m_noEffChannels", me.m_noEffChannels, spw.m_noEffChannels);
        diff += showDiff("m_noPol", me.m_noPol, spw.m_noPol);
        diff += showDiff("m_simSet", me.m_simSet, spw.m_simSet);
        diff += showDiff("m_ifChain", me.m_ifChain, spw.m_ifChain);
        diff += showDiff("m_sampleBits", me.m_sampleBits, spw.m_sampleBits);
        diff += showDiff("m_noBins", me.m_noBins, spw.m_noBins);
        diff += showDiff("m_polNum.size()", me.m_polNum.size(), spw.m_polNum.size());
        
        for (int i = 0; i < me.m_polNum.size(); i++) {
        	if (i < spw.m_polNum.size()) {
        		diff += showDiff("m_polName "+i, me.m_polName.elementAt(i), spw.m_polName.elementAt(i));
        		diff += showDiff("m_polNum "+i, me.m_polNum.elementAt(i).intValue(), spw.m_polNum.elementAt(i).intValue());
        	}
        }
        return diff;
    }
    
    public String compareAntenna(Antenna an) {
    	String diff = "";
        // Matched by antenna number; a missing antenna follows the same empty-or-message rule as
        // compareSPW.
        Antenna me = antennas[an.m_num];
        
        if (me == null) {
            if (m_numDataGroups == 0) return "";
            return "No such antenna.";
        }
        
        me.found = true;
        
        diff += showDiff("m_name", me.m_name, an.m_name);
        diff += showDiff("m_x", me.m_x, an.m_x);
        diff += showDiff("m_y", me.m_y, an.m_y);
        diff += showDiff("m_z", me.m_z, an.m_z);
        diff += showDiff("m_datum", me.m_datum, an.m_datum);
        diff += showDiff("m_mount", me.m_mount, an.m_mount);
        return diff;
    }

    public String compareSource(Source source) {
    	String diff = "";
        Source me = null;
        // The first source whose RA and Dec equal the given ones exactly, with no tolerance, is
        // taken as the match.
        for (int i = 0; i < sources.length; i++) {
        	me = sources[i];
        	if (me == null) continue;
        	if (me.m_dec == source.m_dec && me.m_ra == source.m_ra) break;
        	me = null;
        }
        if (me == null) {
            if (m_numDataGroups == 0) return "";
            return "No such source.";
        }
        me.found = true;

        diff += showDiff("m_name", me.m_name, source.m_name);
        diff += showDiff("m_raHour", me.m_raHour, source.m_raHour);
        diff += showDiff("m_raMin", me.m_raMin, source.m_raMin);
        diff += showDiff("m_raSec", me.m_raSec, source.m_raSec);
        diff += showDiff("m_name", me.m_name, source.m_name);
        diff += showDiff("m_decSign", me.m_decSign, source.m_decSign);
        diff += showDiff("m_decDeg", me.m_decDeg, source.m_decDeg);
        diff += showDiff("m_decMin", me.m_decMin, source.m_decMin);
        diff += showDiff("m_decSec", me.m_decSec, source.m_decSec);
        return diff;
	}

    /**
     * Integration times are compared within 0.1 and counts exactly. Windows, antennas and sources
     * never marked found are then listed as extras, so the per-item compare methods must run
     * first.
     */
    public String compareScan(Scan scan) {
    	String diff = "";
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yy HH:mm:ss");

        diff += showDiff("m_num", m_num, scan.m_num);
        diff += showDiff("m_fileName", m_fileName, scan.m_fileName);
        diff += showDiff("m_numBaselines", m_numBaselines, scan.m_numBaselines);
        diff += showDiff("m_numDataGroups", m_numDataGroups, scan.m_numDataGroups);
        diff += showDiff("m_minBlIntTime", m_minBlIntTime, scan.m_minBlIntTime, 0.1);
        diff += showDiff("m_maxBlIntTime", m_maxBlIntTime, scan.m_maxBlIntTime, 0.1);
        diff += showDiff("m_avgBlIntTime", m_avgBlIntTime, scan.m_avgBlIntTime, 0.1);
        diff += showDiff("m_medBlIntTime", m_medBlIntTime, scan.m_medBlIntTime, 0.1);
        diff += showDiff("m_totalBlIntTime", m_totalBlIntTime, scan.m_totalBlIntTime, 0.1);
        diff += showDiff("m_intTime", m_intTime, scan.m_intTime, 0.1);
        diff += showDiff("m_integCount", m_integCount, scan.m_integCount);
        diff += showDiff("m_nBadFlags", m_nBadFlags, scan.m_nBadFlags);
        diff += showDiff("m_restFreq", m_restFreq, scan.m_restFreq);
        diff += showDiff("m_vel1", m_vel1, scan.m_vel1);
        for (int i = 0; i < spws.length; i++) {
        	SpectralWindow spw = spws[i];
        	if (spw == null) continue;
        	if (spw != null && !spw.found) {
        		diff += "Extra SPW: " + spw;
        	}
        }
        
        for (int i = 0; i < antennas.length; i++) {
        	Antenna antenna= antennas[i];
        	if (antenna == null) continue;
        	if (antenna != null  &&  !antenna.found) { 
        		diff += "Extra antenna: " + antenna;
        	}
        }
        
        for (int i = 0; i < sources.length; i++) {
        	Source source= sources[i];
        	if (source == null) continue;
        	if (source != null  &&  !source.found) { 
        		diff += "Extra source: " + source;
        	}
        }
        
        return diff;
    }

    /**
     * Reports only a difference strictly greater than prec, as one "name: a vs b;" line; the
     * results are concatenated by the compare methods.
     */
    String showDiff(String name, double value1, double value2, double prec) {
        if (Math.abs(value1 - value2) > prec) {
            return name + ": " + value1 + " vs " + value2 + ";\n";
        }
        return "";
    }

    /**
     * Doubles default to a tolerance of 1e-4, while the int and long overloads default to 0,
     * meaning an exact match.
     */
    String showDiff(String name, double value1, double value2) {
        return showDiff(name, value1, value2, 0.0001);
    }

    String showDiff(String name, int value1, int value2, int prec) {
        if (Math.abs(value1 - value2) > prec) {
            return name + ": " + value1 + " vs " + value2 + ";\n";
        }
        return "";
    }

    String showDiff(String name, int value1, int value2) {
        return showDiff(name, value1, value2, 0);
    }

    String showDiff(String name, long value1, long value2, long prec) {
        if (Math.abs(value1 - value2) > prec) {
            return name + ": " + value1 + " vs " + value2 + ";\n";
        }
        return "";
    }

    String showDiff(String name, long value1, long value2) {
        return showDiff(name, value1, value2, 0);
    }

    String showDiff(String name, String value1, String value2) {
        if (!value1.equals(value2)) {
            return name + ": " + value1 + " vs " + value2 + ";\n";
        }
        return "";
    }


    /**
     * Marks each antenna pair in an upper triangle, smaller number first, so (2, 1) and (1, 2) are
     * the same pair; m_n counts distinct pairs. The array limits antenna numbers to 0 through
     * MAX_IF - 1.
     */
    class  BaselineSet {
    	
        int m_baselines[][] = new int[MAX_IF][MAX_IF]; 
        int m_n;
        
        void clear() { 
        	for (int i = 0; i <= MAX_IF - 1; i++) {
        		for (int j = 0; j <= MAX_IF - 1; j++) {
        			m_baselines[i][j] = 0;
        		} 
        	} 
        	m_n = 0; 
        }
        
        void set(int bl) { 
        	// Splits an encoded baseline into high and low bytes, e.g. 515 gives antennas 2 and 3.
        	int a1 = ((bl >> 8) & 255); 
        	int a2 = (bl & 255); 
        	set(a1,a2); 
        } 
        
        void set(int a1, int a2) {
        	if (a1 > a2) { 
        		int tmp = a1; a1 = a2; a2 = tmp; 
        	}
        	if (m_baselines[a1][a2] == 0) { 
        		m_n++;
        		m_baselines[a1][a2] = 1; 
        	} 
        }
        
        /**
         * Returns 1 for a recorded pair and 0 otherwise.
         */
        int isSet(int bl) { 
        	int a1 = ((bl >> 8) & 255); 
        	int a2 = (bl & 255);
        	return isSet(a1,a2); 
        }
        
        int isSet(int a1, int a2) { 
        	if (a1 > a2) { 
        		int tmp = a1; 
        		a1 = a2; 
        		a2 = tmp;
        	} 
        	return m_baselines[a1][a2]; 
        } 
        
    }
	public boolean isBad() {
		return bad;
	}
	/**
	 * Returns the internal arrays themselves, indexed by number with null gaps, so changes made by
	 * callers affect this scan.
	 */
	public Antenna[] getAntennas() {
		return antennas;
	}

	public Source[] getSources() {
		return sources;
	}
	public SpectralWindow[] getSpws() {
		return spws;
	}

	/**
	 * Set in readScan from the OBJECT card, and likewise OBSERVER, DATE, DATE-OBS and INSTRUME for
	 * the fields below; each is the empty string when its card is missing.
	 */
	public String getObject() {
		return object;
	}

	public void setObject(String object) {
		this.object = object;
	}

	public String getObserver() {
		return observer;
	}

	public void setObserver(String observer) {
		this.observer = observer;
	}

	public String getDateDataWritten() {
		return dateDataWritten;
	}

	public void setDateDataWritten(String dateDataWritten) {
		this.dateDataWritten = dateDataWritten;
	}

	public String getDateDataGenerated() {
		return dateDataGenerated;
	}

	public void setDateDataGenerated(String dateDataGenerated) {
		this.dateDataGenerated = dateDataGenerated;
	}

	public String getInstrument() {
		return instrument;
	}

	public void setInstrument(String instrument) {
		this.instrument = instrument;
	}

}

package au.jalrara.atnf.rpfits.tools;

/**
 * This class reads a single SPW scan. It doesnt load the entire Data Area but
 * reads the group parameters and skips over the data.
 * 
 * 
 */
public class RPSPWDataGroup extends RP_DataGroup {

    float UTC;

    int flag;

    int bin;

    int if_no;

    int source_no;

    float inbase;

    int data_format;

    RPScan scan;

    /**
     * Copies the group parameters of the current scan and skips the data area,
     * whose size follows from the scan's NAXIS cards and the IF table row of
     * this scan's IF.
     * 
     * @param scan
     *            the scan that this subscan belongs to
     * @throws Exception
     *             - if the scan data area is corrupt somehow and can\'t be
     *             determined
     */
    RPSPWDataGroup(RPScan scan) throws Exception { // --->>>

        this.scan = scan;
        UTC = scan.ut;
        flag = scan.flag;
        bin = scan.bin;
        if_no = scan.if_no;
        source_no = scan.srcno;
        inbase = scan.intbase;
        data_format = scan.data_format;
        u = scan.u;
        v = scan.v;
        w = scan.w;
        baseline = scan.rbase;
        // The IF table row for this scan's if_no supplies its channels (field 4) and polarisations
        // (field 5), which are two factors of the data area size.
        RP_Table table = scan.getTable("IF");
        RPTableRow row = table.getRow(if_no);
        int naxis2 = scan.getCard("NAXIS2").getIntValue();
        int noPol = row.getField(5).getInt();
        int noChannels = row.getField(4).getInt();
        int naxis5 = scan.getCard("NAXIS5").getIntValue();
        int naxis6 = scan.getCard("NAXIS6").getIntValue();
        // Four bytes per value over NAXIS2, polarisations, channels, NAXIS5 and NAXIS6, plus 4
        // bytes per group parameter. Example: 3, 4, 33, 1, 1 and pcount 11 give 1584+44=1628.
        int bytesToSkip = (int) ((4 * naxis2 * noPol * noChannels * naxis5 * naxis6 + 0.1) + (4*scan.pcount));
		// A short skip marks end of file instead of throwing.
		if (bytesToSkip != scan.file.skipBytes(bytesToSkip)) {
			scan.file.eof = true;
		}

    } // scan constructor

    public int getBin() {
        return bin;
    }

    public int getData_format() {
        return data_format;
    }

    public int getFlag() {
        return flag;
    }

    public int getIf_no() {
        return if_no;
    }

    public float getInbase() {
        return inbase;
    }

    public RPScan getScan() {
        return scan;
    }

    public int getSource_no() {
        return source_no;
    }

    public float getUTC() {
        return UTC;
    }

}// class RPSPWDataGroup

package au.jalrara.atnf.rpfits.tools;

/**
 * This class treats CAL type scans.
 * 
 * The CAL type scan is trivial: it copies the group parameters from the
 * current scan and skips over its data area.
 * 
 * 
 */
public class RPCalDataGroup extends RP_DataGroup {

    float sc_UT;

    float sc_ant;

    float sc_if;

    float sc_q;

    float sc_srcno;

    RPScan scan;

    /**
     * Reads the group parameters of a CAL scan and skips its data area, marking
     * the file at end of file if the data area could not be skipped in full.
     * 
     * @param scan
     *            the scan that this subscan belongs to
     * @throws Exception -
     *             if the scan data area is corrupt somehow and cant be
     *             determined
     */
    RPCalDataGroup(RPScan scan) throws Exception { // --->>>

        this.scan = scan;
        sc_UT = scan.ut;
        sc_ant = scan.iant;
        sc_if = scan.iif;
        sc_q = scan.iq;
        sc_srcno = scan.srcno;
        // The data area is 4 bytes per value times q, if and ant, plus 4 bytes per group
        // parameter. The 0.1 keeps a float product just under a whole number from truncating down.
        // Example: q=4, if=2, ant=15, pcount=11 gives 480+44=524.
        int bytesToSkip = (int) ((4 * sc_q * sc_if * sc_ant + 0.1) + (4*scan.pcount));
		// A short skip marks end of file instead of throwing.
		if (bytesToSkip != scan.file.skipBytes(bytesToSkip)) {
			scan.file.eof = true;
		}

    } // scan constructor

    public float getSc_ant() {
        return sc_ant;
    }

    public float getSc_if() {
        return sc_if;
    }

    public float getSc_q() {
        return sc_q;
    }

    public float getSc_srcno() {
        return sc_srcno;
    }

    public float getSc_UT() {
        return sc_UT;
    }


} // class RPCalDataGroup

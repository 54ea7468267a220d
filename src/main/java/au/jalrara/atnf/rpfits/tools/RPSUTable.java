/*
 * Reads seven-column rows from fixed-width text into the inherited RP_Table, sized to
 * RPScan.MAX_SU. Each row is stored under the integer in its first three characters.
 */
package au.jalrara.atnf.rpfits.tools;

public class RPSUTable extends RP_Table {

    public RPSUTable(String tblName, String rev) {
        super(tblName, RPScan.MAX_SU);
        setHeader(rev);
    }

    public void readRow(String line) throws Exception {
        RPTableRow row = new RPTableRow();
        row.setField(0, new RPTableField(line.substring(0, 3).trim(),
                RPTableField.TYINT));
        // The name column starts directly after the row number with no gap.
        row.setField(1, new RPTableField(line.substring(3, 19).trim(),
                RPTableField.TYSTRING));
        row.setField(2, new RPTableField(line.substring(20, 32).trim(),
                RPTableField.TYDOUBLE));
        row.setField(3, new RPTableField(line.substring(33, 45).trim(),
                RPTableField.TYDOUBLE));
        row.setField(4, new RPTableField(line.substring(46, 50).trim(),
                RPTableField.TYSTRING));
        row.setField(5, new RPTableField(line.substring(51, 62).trim(),
                RPTableField.TYDOUBLE));
        row.setField(6, new RPTableField(line.substring(63, 74).trim(),
                RPTableField.TYDOUBLE));
        // The line needs at least 74 characters, and a non-numeric row number throws here.
        int index = row.getField(0).getInt();
        setRow(index, row);
    }

}

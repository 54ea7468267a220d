/*
 * Reads four-column rows from fixed-width text into the inherited RP_Table, sized to
 * RPScan.MAX_NX. Each row is stored under the integer in its first four characters.
 */
package au.jalrara.atnf.rpfits.tools;

public class RPNXTable extends RP_Table {

    public RPNXTable(String tblName, String rev) {
        super(tblName, RPScan.MAX_NX);
        setHeader(rev);
    }

    public void readRow(String line) throws Exception {
        RPTableRow row = new RPTableRow();
        row.setField(0, new RPTableField(line.substring(0, 4).trim(),
        		RPTableField.TYINT));
        row.setField(1, new RPTableField(line.substring(5, 15).trim(),
                RPTableField.TYSTRING));
        row.setField(2, new RPTableField(line.substring(16, 26).trim(),
                RPTableField.TYFLOAT));
        row.setField(3, new RPTableField(line.substring(27, 43).trim(),
                RPTableField.TYSTRING));
        // A blank or non-numeric first column throws NumberFormatException before setRow.
        int index = row.getField(0).getInt();
        setRow(index, row);
    }
}

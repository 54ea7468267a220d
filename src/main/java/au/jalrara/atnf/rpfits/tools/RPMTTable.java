/*
 * Reads five-column rows from fixed-width text into the inherited RP_Table, sized to
 * RPScan.MAX_MT. Each row is stored at the integer in its first three characters.
 */
package au.jalrara.atnf.rpfits.tools;

public class RPMTTable extends RP_Table {

    public RPMTTable(String tblName, String rev) {
        super(tblName, RPScan.MAX_MT);
        setHeader(rev);
    }

    /**
     * The line needs at least 30 characters. Columns 0–3 and 3–11 abut, so a wide row number runs
     * into field 1.
     */
    public void readRow(String line) throws Exception {
        RPTableRow row = new RPTableRow();
        row.setField(0, new RPTableField(line.substring(0, 3).trim(),
        		RPTableField.TYINT));
        row.setField(1, new RPTableField(line.substring(3, 11).trim(),
                RPTableField.TYFLOAT));
        row.setField(2, new RPTableField(line.substring(12, 18).trim(),
                RPTableField.TYFLOAT));
        row.setField(3, new RPTableField(line.substring(19, 24).trim(),
                RPTableField.TYFLOAT));
        row.setField(4, new RPTableField(line.substring(25, 30).trim(),
                RPTableField.TYFLOAT));
        int index = row.getField(0).getInt();
        setRow(index, row);
    }
}

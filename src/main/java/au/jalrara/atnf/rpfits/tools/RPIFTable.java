/*
 * Reads IF table rows from fixed-column text into the inherited RP_Table, sized to RPScan.MAX_IF.
 * Each row is stored under the IF number in its first three columns. RPSPWDataGroup reads fields 4
 * and 5 of a scan's IF row to size its data area.
 */
package au.jalrara.atnf.rpfits.tools;

public class RPIFTable extends RP_Table {

    public RPIFTable(String tblName, String rev) {
        super(tblName, RPScan.MAX_IF);
        setHeader(rev);
    }

    public void readRow(String line) throws Exception {
        RPTableRow row = new RPTableRow();
        row.setField(0, new RPTableField(line.substring(0, 3).trim(),
                RPTableField.TYINT));
        // This column starts right after the row number with no gap, unlike most columns.
        row.setField(1, new RPTableField(line.substring(3, 19).trim(),
                RPTableField.TYFLOAT));
        row.setField(2, new RPTableField(line.substring(20, 22).trim(),
                RPTableField.TYINT));
        row.setField(3, new RPTableField(line.substring(23, 39).trim(),
                RPTableField.TYFLOAT));
        row.setField(4, new RPTableField(line.substring(40, 44).trim(),
                RPTableField.TYINT));
        row.setField(5, new RPTableField(line.substring(45, 47).trim(),
                RPTableField.TYINT));
        // Field 6 is the only field not trimmed, so its eight characters keep any padding spaces.
        row.setField(6, new RPTableField(line.substring(48, 56),
                RPTableField.TYSTRING));
        row.setField(7, new RPTableField(line.substring(57, 58).trim(),
                RPTableField.TYINT));
        row.setField(8, new RPTableField(line.substring(59, 65).trim(),
                RPTableField.TYFLOAT));
        row.setField(9, new RPTableField(line.substring(66, 69).trim(),
                RPTableField.TYINT));
        // Fields 9 and 10 abut with no gap between them; the line needs at least 71 characters.
        row.setField(10, new RPTableField(line.substring(69, 71).trim(),
                RPTableField.TYINT));
        int index = row.getField(0).getInt();
        setRow(index, row);
    }
}

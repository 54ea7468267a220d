package au.jalrara.atnf.rpfits.tools;

/**
 * Text table read from fixed columns with two-character gaps, at most RPScan.MAX_CU rows.
 */
public class RPCUTable extends RP_Table {

    public RPCUTable(String tblName, String rev) {
        super(tblName, RPScan.MAX_CU);
        setHeader(rev);
    }

    /**
     * Lines shorter than 37 characters make substring throw. Rows are stored in read order from
     * index 1, as the table has no row number.
     */
    public void readRow(String line) throws Exception {
        RPTableRow row = new RPTableRow();
        row.setField(0, new RPTableField(line.substring(0, 7).trim(),
                RPTableField.TYFLOAT));
        row.setField(1, new RPTableField(line.substring(9, 10).trim(),
                RPTableField.TYINT));
        row.setField(2, new RPTableField(line.substring(12, 13).trim(),
                RPTableField.TYINT));
        row.setField(3, new RPTableField(line.substring(15, 20).trim(),
                RPTableField.TYFLOAT));
        row.setField(4, new RPTableField(line.substring(22, 27).trim(),
                RPTableField.TYFLOAT));
        row.setField(5, new RPTableField(line.substring(29, 32).trim(),
                RPTableField.TYINT));
        row.setField(6, new RPTableField(line.substring(34, 37).trim(),
                RPTableField.TYINT));
        addRow(row);
    }
}

/*
 * Fills a twelve-field table from fixed-column text. The constructor sizes the inherited RP_Table
 * to RPScan.MAX_FG rows and passes the revision to setHeader. Each readRow call cuts one line into
 * eleven numeric fields and a trailing string. It then stores the row under the number in the
 * first two columns.
 */
package au.jalrara.atnf.rpfits.tools;

/**
 * Twelve-field text table read from fixed columns, at most RPScan.MAX_FG rows.
 */
public class RPFGTable extends RP_Table {

    public RPFGTable(String tblName, String rev) {
        super(tblName, RPScan.MAX_FG);
        setHeader(rev);
    }

    /**
     * Lines under 62 characters make substring throw. Values stay as text and are parsed only by
     * the RPTableField getters, except field 0, which is parsed at once for the index.
     */
    public void readRow(String line) throws Exception {
        RPTableRow row = new RPTableRow();
        row.setField(0, new RPTableField(line.substring(0, 2).trim(),
                RPTableField.TYINT));
        row.setField(1, new RPTableField(line.substring(3, 4).trim(),
                RPTableField.TYINT));
        row.setField(2, new RPTableField(line.substring(6, 7).trim(),
                RPTableField.TYINT));
        row.setField(3, new RPTableField(line.substring(9, 16).trim(),
                RPTableField.TYFLOAT));
        row.setField(4, new RPTableField(line.substring(18, 25).trim(),
                RPTableField.TYFLOAT));
        row.setField(5, new RPTableField(line.substring(27, 29).trim(),
                RPTableField.TYINT));
        row.setField(6, new RPTableField(line.substring(30, 32).trim(),
                RPTableField.TYINT));
        row.setField(7, new RPTableField(line.substring(33, 36).trim(),
                RPTableField.TYINT));
        row.setField(8, new RPTableField(line.substring(38, 41).trim(),
                RPTableField.TYINT));
        row.setField(9, new RPTableField(line.substring(43, 44).trim(),
                RPTableField.TYINT));
        row.setField(10, new RPTableField(line.substring(45, 46).trim(),
                RPTableField.TYINT));
        row.setField(11, new RPTableField(line.substring(47, 62).trim(),
                RPTableField.TYSTRING));
        // A blank or non-numeric row number throws NumberFormatException here, before anything is
        // stored.
        int index = row.getField(0).getInt();
        setRow(index, row);
    }
}

/*
 * Builds an antenna table from fixed-width text lines. The constructor sizes the inherited
 * RP_Table to RPScan.ANT_MAX rows and passes the revision string to setHeader. Each readRow call
 * then cuts one line into seven typed fields and stores the row at the slot named by its first
 * field.
 */
package au.jalrara.atnf.rpfits.tools;

/**
 * Rows of the antenna table, read from fixed-width text columns, at most RPScan.ANT_MAX rows.
 */
public class RPANTable extends RP_Table {

    public RPANTable(String tblName, String rev) {
        super(tblName, RPScan.ANT_MAX);
        setHeader(rev);
    }

    /**
     * Cuts the line at fixed character ranges with one-character gaps between columns, so a line
     * shorter than 60 characters makes substring throw. The type constants only tag the text; the
     * numbers are parsed later by the RPTableField getters.
     */
    public void readRow(String line) throws Exception {
        RPTableRow row = new RPTableRow();
        row.setField(0, new RPTableField(line.substring(0, 2).trim(),
                RPTableField.TYINT));
        row.setField(1, new RPTableField(line.substring(3, 11).trim(),
                RPTableField.TYSTRING));
        row.setField(2, new RPTableField(line.substring(12, 13).trim(),
                RPTableField.TYINT));
        row
                .setField(
                        3,
                        new RPTableField(line.substring(14, 27).trim(),
                                RPTableField.TYDOUBLE));
        row
                .setField(
                        4,
                        new RPTableField(line.substring(28, 41).trim(),
                                RPTableField.TYDOUBLE));
        row
                .setField(
                        5,
                        new RPTableField(line.substring(42, 55).trim(),
                                RPTableField.TYDOUBLE));
        row.setField(6, new RPTableField(line.substring(56, 60).trim(),
                RPTableField.TYINT));
        // The first column is parsed at once as the row number, so a blank or non-numeric value
        // throws NumberFormatException here. Rows are placed by this number, not in read order.
        int index = row.getField(0).getInt();
        setRow(index, row);
    }
}

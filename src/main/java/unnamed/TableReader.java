/*
 * Reads cells from table files through TableFile. readColumn opens a file, copies one column of
 * every row and closes it. lookupCell keeps one table open in static fields, reopening only when
 * the file name changes, until closeTable releases it.
 */
package unnamed;

public class TableReader {

    static String tableName;
    static TableFile table;

    public TableReader() {
    }

    public static String[] readColumn(String fileName, int column) {
        String[] res = null;
        if (fileName == null) return null;
        try {
            TableFile table1 = TableFile.open(fileName);
            if (table1 != null) {
                int rowCount = table1.rowCount();
                res = new String[rowCount];
                String[] row = null;
                for (int i = 0; i < rowCount; i++) {
                    row = table1.row(i);
                    // Rows that are missing or too short leave null in that slot.
                    if (row != null && column < row.length) {
                        res[i] = row[column];
                    }
                }
                table1.close();


            }

        } catch (Exception e) {

            // On failure the error is printed, and the result, possibly null or partly filled, is
            // still returned.
            e.printStackTrace();
        }


        return res;
    }

    public static String lookupCell(String fileName, String rowKey, int col) {
        String[] res = null;
        String value = null;
        if (fileName == null || rowKey == null) return null;

        try {


            if (table == null) {
                table = TableFile.open(fileName);
                tableName = fileName;
            } else {
                if (tableName.equals(fileName)) {
                } else {
                    table.close();
                    table = TableFile.open(fileName);
                    tableName = fileName;
                }
            }
            if (table != null) {
                res = table.findRow(rowKey);

            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        // Null when the file or row key is null, when the table can't be opened or when findRow
        // gives no row.
        if (res != null) {
            value = res[col];
        }
        return value;
    }

    public static void closeTable() {
        if (table != null) {
            table.close();
            table = null;
        }

    }
}

package unnamed;

import java.util.Vector;

/**
 * One /gamedb table: UTF-8 text, one row a line, cells split by TAB, column 0 the row's key. Blank
 * lines and lines starting with "#" are skipped. open logs and returns null when the file is missing.
 */
public class TableFile {
	private Vector rows = new Vector();

	public static TableFile open(String path) {
		try {
			TableFile table = new TableFile();
			String[] lines = GameUtils.splitString(Resources.readText(path), '\n');
			for(int i = 0; lines != null && i < lines.length; i++) {
				// Only the CR of a CRLF is cut, so trailing empty cells stay too.
				String line = lines[i];
				if(line.endsWith("\r")) {
					line = line.substring(0, line.length() - 1);
				}
				if(line.trim().length() > 0 && line.charAt(0) != '#') {
					table.rows.addElement(cells(line));
				}
			}
			return table;
		} catch(Exception e) {
			DebugLog.log("TableFile open wrong " + path);
			return null;
		}
	}

	/** Empty cells are kept, so the columns stay in place. */
	private static String[] cells(String line) {
		Vector cells = new Vector();
		int start = 0;
		for(int tab; (tab = line.indexOf('\t', start)) >= 0; start = tab + 1) {
			cells.addElement(line.substring(start, tab).trim());
		}
		cells.addElement(line.substring(start).trim());
		String[] row = new String[cells.size()];
		cells.copyInto(row);
		return row;
	}

	public int rowCount() {
		return rows.size();
	}

	public String[] row(int i) {
		return (String[]) rows.elementAt(i);
	}

	/** The first row whose column 0 equals key, or null. */
	public String[] findRow(String key) {
		for(int i = 0; i < rows.size(); i++) {
			String[] row = row(i);
			if(row[0].equals(key)) {
				return row;
			}
		}
		return null;
	}

	public void close() {
		rows = null;
	}
}

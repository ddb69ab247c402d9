/*
 * Parses a count-prefixed list of menu entries from a stream. Each entry holds a width, a height
 * and a path, built by putting UrlConfig.baseUrl in front of the string read; handleCommand does
 * nothing.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class MenuEntry implements MenuActionListener {
	public int width;
	public int height;
	public String path;

	private MenuEntry(int id, int width, int height, String path) {
		super();
		this.width = width;
		this.height = height;
		this.path = path;
	}

	/**
	 * Returns null for a null stream or on an IOException. Values are read with
	 * ArrayUtil.readValue in the order id, width, height, then the path string, and each parsed
	 * entry is printed to standard output.
	 */
	public static MenuEntry[] readEntries(InputStream inputStream) {
		if (inputStream == null)
			return null;
		try {
			int count = ArrayUtil.readValue(inputStream, 1);
			MenuEntry[] entries = new MenuEntry[count];
			for (int index = 0; index < count; index++) {
				int id = ArrayUtil.readValue(inputStream, 1);
				int width = ArrayUtil.readValue(inputStream, 1);
				int height = ArrayUtil.readValue(inputStream, 1);
				String s = ArrayUtil.readString(inputStream, 0);
				String path = UrlConfig.baseUrl + s;
				entries[index] = new MenuEntry(id, width, height, path);
				System.out.println(width + " " + height + " " + path);
			}
			return entries;
		} catch (IOException exception) {
			exception.printStackTrace();
			return null;
		}
	}

	/** No menu commands are handled. */
	@Override
	public final void handleCommand(MenuDataStream dataStream,
			String commandName) {
	}
}

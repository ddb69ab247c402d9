package unnamed;

/**
 * Holds two menu streams and handles no commands itself.
 */
public final class MenuHandler implements MenuActionListener {
	public MenuDataStream primaryMenu;
	public MenuDataStream secondaryMenu;

	public final void handleCommand(MenuDataStream dataStream, String command) {
	}
}

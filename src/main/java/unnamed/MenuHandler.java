/*
 * Holds two script calls and accepts commands without acting on them.
 */
package unnamed;

public final class MenuHandler implements CommandHandler {
	public ScriptCall primaryMenu;
	public ScriptCall secondaryMenu;

	public final void handle(ScriptCall call, String command) {
	}
}

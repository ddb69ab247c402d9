/*
 * A CommandHandler whose handle method ignores every call and command.
 */
package unnamed;

public class NoOpListener implements CommandHandler {
	public ScriptCall source;
	public ScriptCall target;

	@Override
	public void handle(final ScriptCall call, final String command) {
	}

}

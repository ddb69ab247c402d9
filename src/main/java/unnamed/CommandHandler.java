package unnamed;

/**
 * Implemented by every object that serves script commands; this one method receives all command
 * names.
 */
public interface CommandHandler {

    /**
     * Handles a named command called from a running script.
     * Usually reads arguments from the script, and may answer with call.setResult(v).
     *
     * @param call the scene that executes this command handler
     * @param commandName the command name
     */
    void handle(ScriptCall call, String commandName);
}

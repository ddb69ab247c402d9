/*
 * Handles script-switching commands with a stack of pending returns. loadMapScript and toScript
 * give the calling script setWaiting(false), load the named scene with a fresh NoOpListener that
 * records the caller, push that listener and run the scene's main entry. returnScript pops the
 * newest listener and gives its caller setWaiting(true), so nested calls unwind in reverse order.
 */
package unnamed;

import java.util.Vector;

public class ScriptManager implements CommandHandler {
  public static String currentScriptName;
  public static Vector tempStack;
  public static ScriptManager instance;


  public ScriptManager() {
    // The stack and instance are static, so each new ScriptManager replaces both and drops any
    // pending returns.
    instance = this;
    tempStack = new Vector();
  }


  public NoOpListener popTemp() {
    final int size = ScriptManager.tempStack.size();
    if (size < 1) {
      return null;
    }
    final NoOpListener noOpListener = (NoOpListener) ScriptManager.tempStack.elementAt(size - 1);
    ScriptManager.tempStack.removeElementAt(size - 1);
    return noOpListener;
  }


  public void pushTemp(final NoOpListener noOpListener) {
    if (noOpListener == null) {
      DebugLog.log("addTemp() null");
      return;
    }
    ScriptManager.tempStack.addElement(noOpListener);
  }

//载入脚本
  public void handle(final ScriptCall scriptCall, final String command) {
    System.out.println(new StringBuffer().append("temp callApi:").append(command).toString());
    if (command.equals("loadMapScript")) {
      final String scriptName = scriptCall.readString();
      // This is the only difference from toScript: the name is recorded in currentScriptName.
      ScriptManager.currentScriptName = scriptName;
      scriptCall.setWaiting(false);
      final NoOpListener obj = new NoOpListener();
      obj.source = scriptCall;
      obj.target = Resources.loadScene(scriptName, obj);
      this.pushTemp(obj);
      obj.target.run("main");
    } else if (command.equals("toScript")) {
      final String scriptName2 = scriptCall.readString();
      scriptCall.setWaiting(false);
      final NoOpListener obj2 = new NoOpListener();
      obj2.source = scriptCall;
      obj2.target = Resources.loadScene(scriptName2, obj2);
      this.pushTemp(obj2);
      obj2.target.run("main");
    } else if (command.equals("returnScript")) {
      final NoOpListener popTemp = this.popTemp();
      // On an empty stack, returnScript does nothing.
      if (popTemp != null) {
        popTemp.source.setWaiting(true);
      }
    }
  }
}

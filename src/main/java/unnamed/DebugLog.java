/*
 * Keeps the most recent debug message in a static field and prints it to standard output with a
 * prefix.
 */
package unnamed;

public class DebugLog {

  public static String lastMessage;

  private DebugLog() {
  }

  public static final void log(final String s) {
    DebugLog.lastMessage = s;
    System.out.println("Debug:" + s);
  }

  public static final void logInt(final int i) {
    log("Debug:" + i);
  }
}

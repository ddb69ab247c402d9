/*
 * Callback taking an event type, an x, y position and a details string.
 */
package unnamed;

public interface MessageListener {

    void onEvent(int type, int x, int y, String details);
}

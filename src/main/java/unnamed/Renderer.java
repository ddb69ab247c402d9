/*
 * Callback that draws a layer at x, y for a Background; Resources.loadBackground installs it with
 * setRenderer.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Renderer {
	void render(Graphics g, int x, int y, int layer, Background bkg);
}

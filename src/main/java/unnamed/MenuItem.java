/*
 * Holds the bounds and label of one SelectMenu entry and draws it with the images, painter and
 * colours that SelectMenu exposes through static getters.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class MenuItem {
    int x;
    int y;
    int width;
    int height;
    String label;
    private final SelectMenu owner;

    public MenuItem(SelectMenu owner, int x, int y, int width, int height, String label) {
        this.owner = owner;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.label = label;
    }

    public void drawNormal(Graphics g) {
        // Without an image, the painter draws the plain rectangle instead.
        if (SelectMenu.getItemImage() == null) {
            SelectMenu.getPainter().paintStyled(g, this.x, this.y, this.width, this.height);
        } else {
            // Anchor 20 is TOP | LEFT, so the image's corner sits at x, y.
            g.drawImage(SelectMenu.getItemImage(), this.x, this.y, 20);
        }

    }

    public void drawFocused(Graphics g) {
        if (SelectMenu.getFocusImage() == null) {
            SelectMenu.getPainter().paintStyled(g, this.x, this.y, this.width, this.height);
        } else {
            g.drawImage(SelectMenu.getFocusImage(), this.x, this.y, 20);
        }

    }

    /**
     * Drawn one pixel left of and above drawLabel's spot, so painting this first and the label
     * after gives a shadow.
     */
    public void drawShadowLabel(Graphics g) {
        g.setColor(SelectMenu.getHighlightColor());
        g.drawString(this.label, this.x + this.width / 2 - 1, this.y + this.height - this.height * 1 / 8 - 1 - 1,
                33);
    }

    public void drawLabel(Graphics g) {
        g.setColor(SelectMenu.getLabelColor());
        // Anchor 33 is HCENTER | BOTTOM; the text bottom sits an eighth of the height plus one
        // above the item's bottom, so a 24 pixel item puts it at y + 20.
        g.drawString(this.label, this.x + this.width / 2, this.y + this.height - this.height * 1 / 8 - 1, 33);
    }
}

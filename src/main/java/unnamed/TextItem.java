/*
 * A Widget with an index fixed at construction and a caption. Its name and tip start as
 * MapController's box sprite and box image paths.
 */
package unnamed;

public class TextItem extends Widget {
    private int index;
    public String caption;

    public TextItem(int ix) {
        this.index = ix;
        name = MapController.boxSpritePath;
        tip = MapController.boxImagePath;
    }

    public int getIndex() {
        return index;
    }

    public void setCaption(String text) {
        this.caption = text;
    }

    public String getCaption() {
        return caption;
    }
}

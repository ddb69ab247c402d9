/*
 * Sets up a base sprite for the emoticon sheet: static resource paths, a fixed 3 by 8 grid set in
 * the constructor, and setters for position and owning animation.
 */
package unnamed;

// 表情面板
public final class EmoticonPanel extends BaseSprite {
    public static String spritePath = "/npcpic1/biaoqing.sprite";
    public static String imagePath = "/npcpic1/biaoqing.png";

    public int spriteIndex;

    /**
     * 设置精灵位置。
     */
    public final void setPosition(int posX, int posY) {
        this.x = posX;
        this.y = posY;
    }

    public EmoticonPanel() {
        this.columns = 3;
        this.rows = 8;
    }

    /**
     * 设置拥有者动画引用。
     */
    public final void setOwner(Animation animation) {
        this.owner = animation;
    }
}

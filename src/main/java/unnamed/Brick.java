/*
 * A selectable text button drawn in two passes. drawShadowText paints the text in shadowColor
 * whenever the button is visible. drawSpriteAndText paints an optional BorderPainter frame and
 * then the text in highlightColor, but only while the button is also active. The four neighbour
 * links let a caller move the selection between buttons; nothing here follows them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Brick {
    public String text = "";          // 按钮上显示的文字

    public int mode = 0;
    public int highlightColor = 0xf1eedd;   // 高亮文字颜色
    public int shadowColor = 0x5a3808;     // 阴影文字颜色
    public int x, y;                   // 文字的位置
    public boolean visible = true;     // 文字與按鈕是否顯示

    public boolean active;            // 當前按鈕是否被選中
    public BorderPainter sprite;           // 按鈕的圖片
    public boolean hasSprite;         // 是否有按鈕圖片

    /**
     * drawSpriteAndText subtracts these from x and y to get the frame's corner, so text at (60,
     * 40) with offsets (5, 3) puts the frame at (55, 37).
     */
    public int spriteOffsetX, spriteOffsetY;      // 按鈕圖片與按鈕文字錨點的差距
    public int spriteWidth, spriteHeight; // 按鈕圖片的寬高

    // 四個方向的鄰居按鈕
    public Brick leftNeighbor;
    public Brick rightNeighbor;
    public Brick upNeighbor;
    public Brick downNeighbor;

    /**
     * anchor is the Graphics anchor given to drawString; anchorX and anchorY are only stored and
     * returned here.
     */
    public int anchor;        // 文字的錨點
    public int anchorX, anchorY; // 錨點x y

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void setAnchorX(int ax) {
        this.anchorX = ax;
    }

    public int getAnchorX() {
        return anchorX;
    }

    public void setAnchorY(int ay) {
        this.anchorY = ay;
    }

    public int getAnchorY() {
        return anchorY;
    }

    public void setNeighbors(Brick left, Brick right, Brick up, Brick down) {
        this.leftNeighbor = left;
        this.rightNeighbor = right;
        this.upNeighbor = up;
        this.downNeighbor = down;
    }

    public void setSprite(BorderPainter sprite, int offsetX, int offsetY, int width, int height) {
        this.sprite = sprite;
        this.spriteOffsetX = offsetX;
        this.spriteOffsetY = offsetY;
        this.spriteWidth = width;
        this.spriteHeight = height;
        this.hasSprite = true;
    }

    public void hide() {
        this.visible = false;
    }

    public void show() {
        this.visible = true;
    }

    public void activate() {
        this.active = true;
    }

    public void deactivate() {
        this.active = false;
    }

    public boolean isVisible() {
        return visible;
    }


    /**
     * Resets the clip to the whole screen first, so a clip left by earlier drawing cannot cut the
     * text; a null text is logged instead of drawn.
     */
    public void drawShadowText(Graphics g) {
        if (visible) {

            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            g.setColor(shadowColor);
            if (text != null) {
                g.drawString(text, x, y, anchor);
            } else {
                System.out.println("brick   null");
            }
        }
    }

    public void drawSpriteAndText(Graphics g) {
        if (visible && active) {
            if (hasSprite) {
                // The frame is painted before the text so the highlighted text sits on top of it.
                sprite.paintStyled(g, x - spriteOffsetX, y - spriteOffsetY, spriteWidth, spriteHeight);
            }

            g.setColor(highlightColor);
            if (text != null) {
                g.drawString(text, x, y, anchor);
            } else {
                System.out.println("brick   null");

            }
        }
    }
}

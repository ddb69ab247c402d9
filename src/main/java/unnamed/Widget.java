/*
 * Abstract base for screen items: it holds position, size, alpha, an enabled flag and an optional
 * FrameSprite. update and paint pass through to the sprite only while the widget is enabled and
 * has a sprite. paint draws at the coordinates it is given, not at the stored x and y.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Widget {
	protected int x, y;

	protected int width, height;

	protected int alpha = 0;

	public FrameSprite sprite;

	public String name;

	public String tip;

	public boolean enabled = true;

	private int frame;

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public void setSprite(FrameSprite sprite) {
		this.sprite = sprite;
	}

	public int getFrame() {
		return frame;
	}

	/**
	 * A frame at or beyond the sprite's frame count is ignored and leaves frame unchanged. Unlike
	 * update and paint, this needs a sprite to be set.
	 */
	public void setFrame(int frame) {
		if(frame >= sprite.getFrameCount()) {
			return;
		}
		if(sprite.getFrame() != frame) {
			sprite.setFrame(frame);
		}
		this.frame = frame;
	}

	public void update() {
		if(!enabled) {
			return;
		}
		if(sprite != null) {
			sprite.update();
		}
	}

	public void paint(Graphics g, int x, int y) {
		if(!enabled) {
			return;
		}
		if(sprite != null) {
			sprite.draw(g, x, y);
		}
	}

	/**
	 * Only the reference is dropped. Later update and paint calls skip drawing, while setFrame
	 * needs a sprite to be set again first.
	 */
	public void releaseSprite() {
		sprite = null;
	}
}

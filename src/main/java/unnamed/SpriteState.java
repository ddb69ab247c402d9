package unnamed;

// Sprite state
public final class SpriteState {
	// Sprite
	FrameSprite sprite;
	// Anchor position
	int anchorX;
	int anchorY;
	// States
	byte direction;
	byte state;
	byte frame;
	// Fields
	private Widget target;
	int depth;
	public SpriteState(FrameSprite sprite) {
		// Keeps the sprite it is given: FrameSprite has no copy, so setFrame changes that sprite.
		this.sprite = sprite;
	}
	public final void setFrame(int frame) {
		if (this.sprite != null) {
			this.sprite.setFrame(frame);
		}
	}
	public final void attachTarget(Widget target) {
		this.target = target;
		// A null target keeps the previous anchor.
		if (this.target != null) {
			anchorX = this.target.getX();
			// The anchor sits half the sprite height above the target; y 100 and height 40 give
			// 80.
			anchorY = this.target.getY() - this.target.sprite.getHeight() / 2;
		}
	}
	public final void setAnchor(int x, int y) {
		anchorX = x;
		anchorY = y;
	}
	public final void setLayer(int layer) {
		if (this.sprite != null) {
			// FrameSprite keeps no layer; the state keeps it as its depth.
			depth = layer;
		}
	}

}

package unnamed;

// Sprite state
public final class SpriteState {
	// Sprite
	Sprite sprite;
	// Anchor position
	int anchorX;
	int anchorY;
	// States
	byte direction;
	byte state;
	byte frame;
	// Fields
	private Actor target;
	int depth;
	public SpriteState(Sprite sprite) {
		// Stores a new Sprite built from the argument, not the argument itself.
		this.sprite = new Sprite(sprite);
	}
	public final void setFrame(int frame) {
		if (this.sprite != null) {
			this.sprite.setFrame(frame);
		}
	}
	public final void attachTarget(Actor target) {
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
			this.sprite.setLayer(layer);
		}
	}

}

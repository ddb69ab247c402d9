package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A frame-animated sprite over a PNG of equal cells, read left to right and row by row. The
 * .sprite file is an ini read by ConfigReader: w and h give the cell size, sequences the number of
 * sequences (setFrame picks one), frames the cells in each, and delay the updates a cell shows.
 * Sequence s, frame i is cell s * frames + i. It is drawn with its bottom centre at x, y.
 */
public class FrameSprite extends unnamed.Sprite {
	private Image image;

	private int sequences = 1, frames = 1, delay = 1;

	private int sequence, index, ticks;

	public FrameSprite(int width, int height) {
		setWidth(width);
		setHeight(height);
	}

	public void loadData(String spritePath, String pngPath) {
		ConfigReader config = Resources.loadConfig(spritePath);
		setWidth(config.getInt("w", 0));
		setHeight(config.getInt("h", 0));
		sequences = config.getInt("sequences", 1);
		frames = config.getInt("frames", 1);
		delay = config.getInt("delay", 1);
	}

	/** Reads the cell layout too when loadData has not. */
	public void setImage(String spritePath, Image image) {
		if(width == 0) {
			loadData(spritePath, null);
		}
		this.image = image;
	}

	public void setFrame(int sequence) {
		this.sequence = sequence;
		index = 0;
		ticks = 0;
	}

	public int getFrame() {
		return sequence;
	}

	public int getFrameCount() {
		return sequences;
	}

	public int getIndex() {
		return index;
	}

	public int getCount() {
		return frames;
	}

	/** Moves to the next cell of the sequence every delay updates, back to the first after the last. */
	public void update() {
		if(++ticks >= delay) {
			ticks = 0;
			index = (index + 1) % frames;
		}
	}

	public void draw(Graphics g, int x, int y) {
		if(image == null || width == 0) {
			return;
		}
		int cell = sequence * frames + index;
		int columns = Math.max(1, image.getWidth() / width);
		g.drawRegion(image, cell % columns * width, cell / columns * height, width, height,
		        Sprite.TRANS_NONE, x, y, Graphics.BOTTOM | Graphics.HCENTER);
	}
}

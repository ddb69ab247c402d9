package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Paints tiles cut from one PNG. Tile index i is cell i of the image, counted row by row from the
 * top left, each cell tileWidth x tileHeight. The 3-bit group of a tile value is the MIDP transform
 * (Sprite.TRANS_NONE 0 ... TRANS_MIRROR_ROT90 7) the cell is drawn with.
 */
public class TileSet {
	Image image;
	int tileWidth, tileHeight;
	int columns, rows;

	public TileSet(Image image, int tileWidth, int tileHeight) {
		this.image = image;
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
		if (image != null) {
			columns = image.getWidth() / tileWidth;
			rows = image.getHeight() / tileHeight;
		}
	}

	/**
	 * Draws tile index with its top left corner at x, y. An index outside the image draws nothing.
	 */
	public void draw(Graphics g, int x, int y, int index, int group) {
		if (image == null || index < 0 || index >= columns * rows) {
			return;
		}
		int sx = index % columns * tileWidth;
		int sy = index / columns * tileHeight;
		g.drawRegion(image, sx, sy, tileWidth, tileHeight, group, x, y, Graphics.TOP | Graphics.LEFT);
	}
}

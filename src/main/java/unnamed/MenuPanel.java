/*
 * Holds a list of Brick items drawn inside a bordered box, tracks the selected one and moves the
 * selection through each item's neighbor links. Each build method sets the box with setBounds and
 * adds its items, and then layoutItems links them in a wrap-around chain and selects the first.
 * handleKeys turns key codes into selection moves and reports each one to the listener, together
 * with the selected item's anchor values. paint draws the unselected items first and the selected
 * one last, then adds a scroll bar for scrollable lists.
 */
package unnamed;

import basic.BeginMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class MenuPanel {
	/**
	 * Items in insertion order; in every build method except buildMainMenu, an item's index is
	 * also its anchorX.
	 */
	protected Vector items;
	/**
	 * The item paint draws last, with its sprite; null until select receives a non-null item.
	 */
	protected Brick selected;
	protected MessageListener listener;
	public BorderPainter background;
	/**
	 * Top-left corner of the box, as given to setBounds.
	 */
	protected int originX;
	protected int originY;
	public int width;
	public int height;
	protected int fillMode;
	protected boolean hasBackground;

	private int scrollX;
	private int scrollY;
	private boolean scrollable;
	/**
	 * Rewritten by paint to the selected item's position, so it lags behind a selection change
	 * until the next paint.
	 */
	public int selectedIndex = 0;
	// 0: one step per key press, 1: repeated steps while a key is held
	private int inputMode = 0;

	/**
	 * Frame counter for repeat mode; see handleKeys for how it gates moves.
	 */
	private int repeatTimer;
	/**
	 * Set only by buildItemList; clear resets contentTop, itemHeight and scrollOffset to 0.
	 */
	public int contentTop;
	public int itemHeight;
	public int scrollOffset;

	public MenuPanel() {
		items = new Vector();
	}

	/**
	 * Activates the item and makes it current; null leaves the current selection unchanged.
	 */
	public void select(Brick item) {
		if (item == null)
			return;

		item.activate();
		selected = item;
	}

	public void selectAt(int index) {
		select(getItem(index));
	}

	public void setListener(MessageListener listener) {
		this.listener = listener;
	}

	/**
	 * Vector.elementAt throws ArrayIndexOutOfBoundsException for an index outside 0 to count - 1.
	 */
	public Brick getItem(int index) {
		return (Brick) items.elementAt(index);
	}

	public Brick getSelected() {
		return selected;
	}

	public int getItemCount() {
		return items.size();
	}

	public void addItem(Brick sprite) {
		items.addElement(sprite);
	}

	/**
	 * Resets the items and list counters; the box bounds and background stay until the next
	 * setBounds.
	 */
	public void clear() {
		selected = null;
		items.removeAllElements();
		inputMode = 0;
		repeatTimer = 0;
		contentTop = 0;
		itemHeight = 0;
		scrollOffset = 0;
		enabledCount = 0;
	}

	public void paint(Graphics g) {
		if (hasBackground) {
			drawBackground(g, scrollX, scrollY);
		}

		// Unselected items are drawn first so that the selected item, drawn after the loop, lies
		// on top; the loop also records the selected index for the scroll bar.
		int i = 0;
		int size = items.size();
		for (i = 0; i < size; i++) {
			Brick sprite = (Brick) items.elementAt(i);
			if (sprite != selected) {
				sprite.drawShadowText(g);
			} else {
				selectedIndex = i;
			}
		}

		if (selected != null) {
			selected.drawSpriteAndText(g);
		}

		// Scroll bar at the right edge. Two triangles sit 3 pixels inside the box top and bottom,
		// and a white track starts 11 below the top and is 22 shorter than the box. The track is
		// cut into bands of track height / item count. Example: height 78 and 10 items give a
		// 56-pixel track and bands of 5, and the band for index 4 starts 20 below the track top.
		if (scrollable && size > 0) {
			g.setColor(0x5a3808);
			int y = originY + scrollY + 3;
			g.fillTriangle(GameCanvas.screenWidth - 10, y, GameCanvas.screenWidth - 15, y + 5, GameCanvas.screenWidth - 5, y + 5);
			y = originY + scrollY + height - 3;
			g.fillTriangle(GameCanvas.screenWidth - 10, y, GameCanvas.screenWidth - 15, y - 5, GameCanvas.screenWidth - 5, y - 5);
			g.setColor(0xffffff);
			g.fillRect(GameCanvas.screenWidth - 14, originY + scrollY + 11, 8, height - 22);
			g.setColor(0x5a3808);
			int bandWidth = (height - 22) / size;
			y = selectedIndex * bandWidth;
			g.fillRect(GameCanvas.screenWidth - 14, originY + scrollY + 11 + y, 8, bandWidth + 1);
		}

		GameCanvas.resetClip();
	}

	/**
	 * Also turns on background drawing in paint; fillMode is handed unchanged to the painter.
	 */
	public void setBounds(BorderPainter painter, int x, int y, int width, int height, int fillMode) {
		background = painter;
		hasBackground = true;
		originX = x;
		originY = y;
		this.width = width;
		this.height = height;
		this.fillMode = fillMode;
	}

	public void drawBackground(Graphics g, int x, int y) {
		background.paintWithFill(g, originX + x, originY + y, width, height, fillMode);
	}

	public void setInputMode(int modeState) {
		inputMode = modeState;
	}

	/**
	 * Acts on at most one key per call, checked in the order of the left, right, up and down
	 * neighbor codes, then 131136 or 262144, then 524288. Codes 131136 and 262144 both reach the
	 * listener as 131136, with the selection unchanged.
	 */
	public void handleKeys() {
		// Captured so that the neighbor is read from the item that was selected at the start of
		// the call.
		Brick prevSelected = selected;
		if (selected != null) {
			if (inputMode == 0) {
				if (KeyState.consumeKey(8200)) dispatchEvent(8200, prevSelected.leftNeighbor);
				else if (KeyState.consumeKey(16896)) dispatchEvent(16896, prevSelected.rightNeighbor);
				else if (KeyState.consumeKey(32800)) dispatchEvent(32800, prevSelected.upNeighbor);
				else if (KeyState.consumeKey(65664)) dispatchEvent(65664, prevSelected.downNeighbor);
				else if (KeyState.consumeKey(131136) || KeyState.consumeKey(262144)) dispatchEvent(131136, prevSelected);
				else if (KeyState.consumeKey(524288)) dispatchEvent(524288, prevSelected);
			} else if (inputMode == 1) {
				// In repeat mode a held direction fires while repeatTimer is 0, then not again
				// until the timer passes 12, and after that on every third count. Counting up,
				// moves happen at 0, 15, 18, 21 and so on.
				if (repeatTimer == 0 || repeatTimer > 12) {
					if ((repeatTimer % 3) == 0) {
						if (KeyState.isKeyDown(8200)) dispatchEvent(8200, prevSelected.leftNeighbor);
						else if (KeyState.isKeyDown(16896)) dispatchEvent(16896, prevSelected.rightNeighbor);
						else if (KeyState.isKeyDown(32800)) dispatchEvent(32800, prevSelected.upNeighbor);
						else if (KeyState.isKeyDown(65664)) dispatchEvent(65664, prevSelected.downNeighbor);
						else if (KeyState.consumeKey(131136) || KeyState.consumeKey(262144)) dispatchEvent(131136, prevSelected);
						else if (KeyState.consumeKey(524288)) dispatchEvent(524288, prevSelected);
					}
				}

				// repeatTimer advances while KeyState.isFree() holds and returns to 0 while
				// KeyState.isLocked() holds.
				if (KeyState.isFree()) {
					repeatTimer++;
				} else if (KeyState.isLocked()) {
					repeatTimer = 0;
				}
			}
		} else {
			// With nothing selected, keys go straight to the listener with zero anchor values, and
			// nothing moves.
			if (KeyState.isKeyDown(8200)) listener.onEvent(8200, 0, 0, "");
			else if (KeyState.isKeyDown(16896)) listener.onEvent(16896, 0, 0, "");
			else if (KeyState.isKeyDown(32800)) listener.onEvent(32800, 0, 0, "");
			else if (KeyState.isKeyDown(65664)) listener.onEvent(65664, 0, 0, "");
			else if (KeyState.consumeKey(131136) || KeyState.consumeKey(262144)) listener.onEvent(131136, 0, 0, "");
			else if (KeyState.consumeKey(524288)) listener.onEvent(524288, 0, 0, "");
		}
	}

	/**
	 * Requires selected to be non-null, which handleKeys ensures. A null target, as the up and
	 * down links are in every list built here, sends the event with the current item's anchors and
	 * moves nothing. Otherwise the event carries the anchors of the newly selected item.
	 */
	public final void dispatchEvent(int keyCode, Brick newSelected) {
		if (newSelected == null) {
			listener.onEvent(keyCode, selected.getAnchorX(), selected.getAnchorY(), "");
			return;
		}
		newSelected.deactivate();
		select(newSelected);
		listener.onEvent(keyCode, selected.getAnchorX(), selected.getAnchorY(), "");
	}

	public int getContentTop() {
		return contentTop;
	}

	public int getItemHeight() {
		return itemHeight;
	}

	/**
	 * Links each item to the one before and after it, wrapping at both ends, and passes null for
	 * the other two links. Example: with 4 items, item 0 gets items 3 and 1, and item 3 gets items
	 * 2 and 0. A single item gets no links. The first item is then selected.
	 */
	public void layoutItems() {

		int size = items.size();
		if (size > 1) {
			((Brick) items.elementAt(0)).setNeighbors((Brick) items.elementAt(size - 1), (Brick) items.elementAt(1), null, null);
			((Brick) items.elementAt(size - 1)).setNeighbors((Brick) items.elementAt(size - 2), (Brick) items.elementAt(0), null,
					null);
		} else if (size == 1) {
			((Brick) items.elementAt(0)).setNeighbors(null, null, null, null);
		}
		for (int i = 1; i < size - 1; i++) {
			((Brick) items.elementAt(i)).setNeighbors((Brick) items.elementAt(i - 1), (Brick) items.elementAt(i + 1), null,
					null);
		}
		if (size > 0) {
			select((Brick) items.elementAt(0));
		}

	}

	/**
	 * The box is two CJK characters wide plus padding, at the screen's top-left, with rows
	 * fontHeight + 2 apart. anchorX is index + 3, so the first entry carries 3.
	 */
	public void buildMainMenu() {
		String texts[] = {"状态", "装备", "法术", "道具", "任务", "系统"};
		int padding = 4;

		setBounds(Resources.palettePrimary, 0, 0, (padding * 2) + (GameCanvas.cjkCharWidth * 2) + 2,
				padding * 2 + (GameCanvas.fontHeight + 2) * texts.length,  1);

		Brick[] itemSprites = new Brick[texts.length];
		for (int i = 0; i < itemSprites.length; i++) {
			itemSprites[i] = new Brick();
			itemSprites[i].text = texts[i];
			itemSprites[i].setAnchorX(i + 3);
			itemSprites[i].setPosition(padding + 1, padding + (GameCanvas.fontHeight + 2) * i);
			itemSprites[i].setSprite(Resources.paletteSecondary, 1, 1, GameCanvas.cjkCharWidth * 2 + 2,
					GameCanvas.fontHeight + 2);
			addItem(itemSprites[i]);
		}

		layoutItems();
	}

	public void buildRoleMenu() {
		int padding = 4;
		// Centres a box three characters wide on screen; each item carries the role index in
		// anchorX and the role's level in anchorY, which reach the listener through dispatchEvent.
		int x = GameCanvas.screenWidth / 2 - GameCanvas.cjkCharWidth * 3 / 2 - padding;
		int width = padding * 2 + GameCanvas.cjkCharWidth * 3;
		int height = padding * 2 + (GameCanvas.fontHeight + 1) * BeginMidlet.getRoles().length;
		int y = GameCanvas.screenHeight / 2 - height / 2;

		setBounds(Resources.palettePrimary, x, y, width, height,  1);

		Brick[] itemSprites = new Brick[BeginMidlet.getRoles().length];
		for (int i = 0; i < itemSprites.length; i++) {
			itemSprites[i] = new Brick();
			itemSprites[i].text = BeginMidlet.getRoles()[i].getName();
			itemSprites[i].setAnchorX(i);
			itemSprites[i].setAnchorY(BeginMidlet.getRoles()[i].getLevel());
			itemSprites[i].setPosition(GameCanvas.screenWidth / 2, y + padding + (GameCanvas.fontHeight + 2) * i);
			itemSprites[i].anchor = Graphics.TOP | Graphics.HCENTER;
			itemSprites[i].setSprite(Resources.paletteSecondary, GameCanvas.cjkCharWidth * 3 / 2 + 1, 1,
					GameCanvas.cjkCharWidth * 3 + 2, GameCanvas.fontHeight + 2);

			addItem(itemSprites[i]);
		}

		layoutItems();

	}

	/**
	 * A full-width box with five fixed slots, centred vertically; anchorX is the slot index.
	 */
	public void buildEquipMenu() {
		int padding = 4;
		int x = 0;
		int width = GameCanvas.screenWidth;
		int height = padding * 2 + (GameCanvas.fontHeight + 2) * 5;
		int y = GameCanvas.screenHeight / 2 - height / 2;
		setBounds(Resources.palettePrimary, x, y, width, height,  1);

		String texts[] = {"武器", "护腕", "衣服", "靴子", "配饰"};
		Brick itemSprites[] = new Brick[5];
		for (int i = 0; i < itemSprites.length; i++) {
			itemSprites[i] = new Brick();
			itemSprites[i].text = texts[i];
			itemSprites[i].setAnchorX(i);
			itemSprites[i].setPosition(5, y + padding + (GameCanvas.fontHeight + 2) * i);
			itemSprites[i].setSprite(Resources.paletteSecondary, 1, 1, GameCanvas.screenWidth - padding * 2, GameCanvas.fontHeight + 2);
			addItem(itemSprites[i]);
		}

		layoutItems();

	}

	/**
	 * Count of rows left visible by buildItemList; it accumulates across calls until clear resets
	 * it.
	 */
	public int enabledCount = 0;
	/**
	 * values and labels are read in parallel, so labels must be at least as long as values. Each
	 * item's anchorY holds its value and anchorX its index. Example: maxVisibleItems 5 and
	 * fontHeight 12 give height 8 + 14 * 5 = 78. With 8 values, items 5 to 7 are hidden and
	 * enabledCount grows by 5.
	 */
	public void buildItemList(int values[], String labels[], int alignment, int maxVisibleItems) {

		int padding = 4;
		int x = 0;
		int width = GameCanvas.screenWidth;

		int height = padding * 2 + (GameCanvas.fontHeight + 2) * maxVisibleItems;
		int y = GameCanvas.screenHeight / 2 - height / 2;
		setBounds(Resources.palettePrimary, x, y, width, height, 1);

		scrollable = true;
		contentTop = y + padding;
		itemHeight = GameCanvas.fontHeight + 2;

		Brick itemSprites[] = new Brick[values.length];
		for (int i = 0; i < itemSprites.length; i++) {
			itemSprites[i] = new Brick();
			itemSprites[i].text = labels[i];
			itemSprites[i].setAnchorY(values[i]);
			itemSprites[i].setAnchorX(i);
			itemSprites[i].anchor = alignment;
			int itemX = 5;
			int spriteWidth = 1;
			// Centred alignment places the item at mid-screen and passes half the inner width to
			// setSprite; any other alignment uses x 5 and passes 1.
			if (alignment == (Graphics.TOP | Graphics.HCENTER)) {
				itemX = GameCanvas.screenWidth / 2;
				spriteWidth = (GameCanvas.screenWidth - padding * 2) / 2;
			}

			itemSprites[i].setPosition(itemX, y + padding + (GameCanvas.fontHeight + 2) * i);
			itemSprites[i].setSprite(Resources.paletteSecondary, spriteWidth, 1, GameCanvas.screenWidth - padding * 2, GameCanvas.fontHeight + 2);

			if (i >= maxVisibleItems) {
				itemSprites[i].hide();
			} else {
				enabledCount++;
			}
			addItem(itemSprites[i]);
		}

		layoutItems();
	}

	/**
	 * The same list with five visible rows.
	 */
	public void buildDefaultItemList(int values[], String labels[], int alignment) {
		buildItemList(values, labels, alignment, 5);
	}

	/**
	 * A centred box four characters wide; every item carries the same value in anchorY and its
	 * index in anchorX.
	 */
	public void buildTextMenu(String labels[], int value) {
		int padding = 4;
		int x = GameCanvas.screenWidth / 2 - GameCanvas.cjkCharWidth * 4 / 2 - padding;
		int width = padding * 2 + GameCanvas.cjkCharWidth * 4;
		int height = padding * 2 + (GameCanvas.fontHeight + 1) * labels.length;
		int y = GameCanvas.screenHeight / 2 - height / 2;
		setBounds(Resources.palettePrimary, x, y, width, height,  1);

		Brick itemSprites[] = new Brick[labels.length];
		for (int i = 0; i < itemSprites.length; i++) {
			itemSprites[i] = new Brick();
			itemSprites[i].text = labels[i];
			itemSprites[i].setAnchorX(i);
			itemSprites[i].setAnchorY(value);
			itemSprites[i].setPosition(GameCanvas.screenWidth / 2, y + padding + (GameCanvas.fontHeight + 2) * i);
			itemSprites[i].anchor = Graphics.TOP | Graphics.HCENTER;
			itemSprites[i].setSprite(Resources.paletteSecondary, GameCanvas.cjkCharWidth * 4 / 2 , 1, GameCanvas.cjkCharWidth * 4, GameCanvas.fontHeight + 2);

			addItem(itemSprites[i]);
		}

		layoutItems();

	}

}

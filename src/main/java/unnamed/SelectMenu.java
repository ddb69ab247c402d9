/*
 * Shows a vertical menu of MenuItems built from labels and reports the chosen index. The item list
 * is static, so every SelectMenu shares it and setItems on one menu replaces what the others show.
 * handleInput moves the selection with wrap-around and sends the confirm key to the handler along
 * with ownerId. paint draws each item plain or focused according to the selection.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SelectMenu extends BaseScene {
	/**
	 * Shared by all instances. setItems empties it before adding new items.
	 */
	private static Vector items = new Vector();
	private static Image itemImage;
	private static Image focusImage;
	private static int highlightColor = 0xff0000;
	private static int labelColor = 0;
	private static BorderPainter painter;
	private int originX;
	private int originY;
	public int itemWidth;
	public int itemHeight;
	private int selectedIndex;
	private int ownerId;
	private MessageListener handler;
	/**
	 * While positive, each handleInput call uses up one tick and discards pending keys.
	 */
	public int pauseTicks;

	public void setManager(final MessageListener manager) {
		this.handler = manager;
	}

	public void setSceneId(final int sceneId) {
		this.ownerId = sceneId;
	}

	public void setOrigin(final int x, final int y) {
		this.originX = x;
		this.originY = y;
	}

	public void setItemSize(final int width, final int height) {
		this.itemWidth = width;
		this.itemHeight = height;
	}

	public static void setPainter(final BorderPainter painter) {
		SelectMenu.painter = painter;
	}

	public void addItem(final MenuItem item)
	{
		if (items == null)
		{
			items = new Vector();
		}
		items.addElement(item);
	}

	public void setItems(final String[] labels) {
		// The selection resets even when labels is null and the old items are kept.
		this.selectedIndex = 0;
		if (labels == null) {
			DebugLog.log("addSelect wrong :null");
			return;
		}

		if (items != null) {
			items.removeAllElements();
		}

		final int count = labels.length;

		for (int i = 0; i < count; ++i) {
			// Item i sits at originY + i × itemHeight, so with height 20 the third label is at
			// originY + 40. setOrigin and setItemSize have to come before this.
			final MenuItem item = new MenuItem(this, this.originX, this.originY + i * this.itemHeight, this.itemWidth, this.itemHeight, labels[i]);
			this.addItem(item);
		}

		setPainter(Resources.palettePrimary);
	}

	/*
	 * 绘制
	 */
	public void paint(final Graphics g) {
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

		// Drawing runs from last to first, so earlier items are painted on top of later ones.
		for (int i = items.size() - 1; i >= 0; --i) {
			MenuItem item = (MenuItem) items.elementAt(i);
			if (i != this.selectedIndex) {
				item.drawNormal(g);
				item.drawLabel(g);
			} else {
				item.drawFocused(g);
				item.drawShadowLabel(g);
			}
		}
	}

	public void update()
	{
	}

	public void handleInput()
	{
		if (this.pauseTicks > 0)
		{
			--this.pauseTicks;
			KeyState.keyMask = 0;
		}
		else
		{
			if (KeyState.consumeKey(16896))
			{
				// Down wraps from the last item to 0. Up wraps from 0 to the last item, which is
				// -1 when the list is empty.
				if (this.selectedIndex < items.size() - 1)
				{
					++this.selectedIndex;
				}
				else
				{
					this.selectedIndex = 0;
				}
			}
			else if (KeyState.consumeKey(8200))
			{
				if (this.selectedIndex > 0)
				{
					--this.selectedIndex;
				}
				else
				{
					this.selectedIndex = items.size() - 1;
				}
			}
			else if (KeyState.consumeKey(131136))
			{
				// setManager must have been called first. The handler receives the scene id, the
				// key code, the selected index and a null text.
				this.handler.onEvent(this.ownerId, 131136, this.selectedIndex, (String) null);
			}

		}
	}

	static Image getItemImage()
	{
		return itemImage;
	}

	static BorderPainter getPainter()
	{
		return painter;
	}

	static Image getFocusImage()
	{
		return focusImage;
	}

	static int getHighlightColor()
	{
		return highlightColor;
	}

	static int getLabelColor()
	{
		return labelColor;
	}
}

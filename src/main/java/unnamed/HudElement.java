/*
 * A list row on the HUD: it keeps its own bounds, label and item id, and draws itself in one of
 * four ways. It can draw a centred label, a label with equip icons and a price, a label with a
 * price that depends on the screen, or a centred label over a strip of images. The text colour and
 * selection fields are static and are set through setColors, so they are shared by every row. A
 * label beginning with '+' is drawn in a fixed colour instead of textColor, and in drawWithIcons
 * and drawWithValue such a row shows no icons or price.
 */
package unnamed;

// Represents a HUD element
public final class HudElement {
	// Public fields
	public boolean visible;
	public int x;
	public int y;
	public int width;
	public int height;
	public int extraSize;
	public int itemId;
	public String text = "";
	public boolean enabled = true;
	private static boolean dirty;
	/**
	 * Static and so shared by all rows; setColors writes these and resets selectionIndex to 0.
	 */
	public static int selectedColor;
	public static int textColor;
	public static int selectionIndex;

	// Fields
	int count; 
	public final void setBounds(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
	public static void setColors(int selected, int text, int extra) {
		textColor = text;
		selectedColor = selected;
		selectionIndex = 0;
		dirty = false;
	}
	public final void draw() {
		// A disabled row or a null label draws nothing.
		if (enabled && text != null) {
			if (text.length() > 0 && text.toCharArray()[0] == '+') {
				// The label is centred horizontally on x + width / 2 and vertically by (height -
				// lineHeight) / 2, so with height 30 and lineHeight 12 the text sits at y + 9.
				Renderer.drawText(text, x + width / 2, y + (height - GameFont.lineHeight) / 2, 17, 0x660099, 2000);
			} else {
				Renderer.drawText(text, x + width / 2, y + (height - GameFont.lineHeight) / 2, 17, textColor, 2000);
			}
		}
	}
	public final void drawWithIcons(int kind) {
		if (enabled && text != null) {
			// The length check comes first so an empty label is never indexed.
			if (text.length() > 0 && text.toCharArray()[0] == '+') {
				Renderer.drawText(text, x + 2, y + (height - GameFont.lineHeight) / 2, 20, 0x660099, 2000);
			} else {
				Renderer.drawText(text, x + 2, y + (height - GameFont.lineHeight) / 2, 20, textColor, 2000);
				int num = 0;
				int[] icons = new int[0];
				// Kind 1 reads the weapon catalog and kind 4 the armor catalog; any other kind
				// draws the label with a price of 0 and no icons.
				if (kind == 1) {
					num = WeaponCatalog.getPrice(itemId);
					if (WeaponCatalog.getEquipType(itemId) == 0) {
						icons = GameUtil.append(icons, 6);
					} else if (WeaponCatalog.getEquipType(itemId) == 1) {
						icons = GameUtil.append(icons, 15);
					} else if (WeaponCatalog.getEquipType(itemId) == 2) {
						icons = GameUtil.append(icons, 1);
					}
				} else if (kind == 4) {
					num = ArmorCatalog.getPrice(itemId);
					// Armor equip type 0 gets all three icons and type 4 gets two; an unmatched
					// type leaves the list empty.
					if (ArmorCatalog.getEquipType(itemId) == 0) {
						icons = GameUtil.append(icons, 6);
						icons = GameUtil.append(icons, 15);
						icons = GameUtil.append(icons, 1);
					} else if (ArmorCatalog.getEquipType(itemId) == 1) {
						icons = GameUtil.append(icons, 6);
					} else if (ArmorCatalog.getEquipType(itemId) == 2) {
						icons = GameUtil.append(icons, 15);
					} else if (ArmorCatalog.getEquipType(itemId) == 3) {
						icons = GameUtil.append(icons, 1);
					} else if (ArmorCatalog.getEquipType(itemId) == 4) {
						icons = GameUtil.append(icons, 15);
						icons = GameUtil.append(icons, 1);
					}
				}
				for (int i = 0; i < icons.length; i++) {
					// Icons step 25 pixels from a third of the width, so with width 180 they land
					// at x + 60, x + 85 and x + 110.
					Renderer.drawIcon(icons[i], x + width / 3 + i * 25, y, 20);
				}
				// The price is placed 36 pixels in from the right edge and centred on a 9-pixel
				// height, so with height 30 it draws at y + 10.
				GameUtil.drawNumber(num, x + width - 36, y + (height - 9) / 2, 0);
			}
		}
	}
	public final void drawWithValue(int kind) {
		if (enabled && text != null) {
			if (text.length() > 0 && text.toCharArray()[0] == '+') {
				Renderer.drawText(text, x + 2, y + (height - GameFont.lineHeight) / 2, 20, 0x660099, 2000);
			} else {
				Renderer.drawText(text, x + 2, y + (height - GameFont.lineHeight) / 2, 20, textColor, 2000);
				int num = 0;
				// Kinds 1 to 4 each select a catalog; any other kind leaves the price at 0.
				if (kind == 1) {
					num = WeaponCatalog.getPrice(itemId);
				} else if (kind == 4) {
					num = ArmorCatalog.getPrice(itemId);
				} else if (kind == 2) {
					num = AmmoCatalog.getPrice(itemId);
				} else if (kind == 3) {
					num = AccessoryCatalog.getPrice(itemId);
				}
				// The full value is shown only on screen 30, elsewhere half of it
				if (GameState.screen == 30) {
					GameUtil.drawNumber(num, x + width - 36, y + (height - 9) / 2, 0);
				} else {
					// Integer halving drops any remainder, so a price of 75 shows as 37.
					GameUtil.drawNumber(num / 2, x + width - 36, y + (height - 9) / 2, 0);
				}
			}
		}
	}
	public final void drawItems(int kind) {
		if (enabled) {
			int[] items = IconLists.get(kind);
			int xOffset = 0;
			// With more than one image the label moves 16 pixels right so that it clears the
			// strip.
			if (items.length > 1) {
				xOffset = 16;
			}
			if (text != null) {
				Renderer.drawText(text, x + width / 2 + xOffset, y + (height - GameFont.lineHeight) / 2, 17, textColor, 2000);
			}
			if (items.length != 0) {
				for (int i = 0; i < items.length; i++) {
					// Images step 16 pixels (i << 4) from x + 5 along a baseline 5 pixels above
					// the bottom edge.
					Renderer.drawImage(items[i], x + 5 + (i << 4), y + height - 5, 36, 0, 2000);
				}
			}
		}
	}
}

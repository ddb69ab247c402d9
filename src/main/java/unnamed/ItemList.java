/*
 * Shows a scrollable list of rows built from parallel code and label arrays, and keeps only a
 * window of visibleCount rows as live cells in the items vector. setItems lays out the first
 * window and selects its first row. handleInput moves the selection, rebuilds the window around it
 * and reports the change to the Drawable listener. render draws the frame, the background, the
 * rows in a style chosen by mode, the title area and the scroll indicators. setItems must run
 * before render or handleInput. In modes 1 and 2 the values array must already be set, and in mode
 * 2 maxValues must be set too, because setItems reads maxValues.
 */
package unnamed;

import java.util.Vector;

public final class ItemList {
	
	/**
	 * Holds only the cells of the rows now on screen, not the whole list.
	 */
	private Vector items;
	private Colors selected;
	private boolean highlightOn = true;
	private Drawable listener;
	
	private Panel background;
	private int x;
	private int y;
	private int width;
	private int height;
	private boolean dirty;
	
	private Panel frame;
	private int iconId;
	private int frameX;
	private int frameY;
	private int frameWidth;
	private int frameHeight;
	private boolean frameSet;
	
	/**
	 * codes and labels are parallel arrays and must be the same length; cells matches their
	 * length, but only the slots in the current window are filled.
	 */
	private int[] codes;
	private String[] labels;
	private Colors[] cells;
	private int rowHeight;
	private int padding;
	private int inset;
	private int top;
	
	public boolean hasTitle;
	private int titleX;
	private int titleY;
	private int titleHeight;
	private int titleWidth;
	private int titleColor;
	
	private int scrollX;
	private int scrollY;
	private int scrollWidth;
	private int scrollHeight;
	private int scrollColor;
	private int scrollShade;
	
	public String title;
	public Panel titleRenderer;
	
	private int backColor;
	public int mode;
	/**
	 * Position of the selected row inside the visible window, kept between 0 and visibleCount - 1;
	 * selectedIndex is the absolute index into codes.
	 */
	private int topIndex = 0;
	private int selectedIndex;
	private int visibleCount;
	private int totalCount;
	/**
	 * Quantity chosen for the selected row in mode 2; handleInput keeps it between 1 and
	 * maxValues[selectedIndex].
	 */
	private int amount;
	public int scrollMode = 0;
	private boolean scrollable;
	
	public String[] subtitles;
	public int[] values;
	public int[] maxValues;
	public static byte scaleCode;
	
	public ItemList() {
		items = new Vector();
		subtitles = null;
	}
	
	public final void setFrame(Panel frame, int iconId, int frameX, int frameY, int frameWidth, int frameHeight) {
		this.frame = frame;
		this.iconId = iconId;
		this.frameX = frameX;
		this.frameY = frameY;
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		frameSet = true;
	}
	
	/**
	 * A null cell is ignored, so the previous selection stays.
	 */
	private void select(Colors c) {
		if (c != null) {
			c.focused = true;
			selected = c;
		}
	}
	
	private void selectIndex(int i) {
		select((Colors)items.elementAt(i));
	}
	
	public final void setListener(Drawable l) {
		listener = l;
	}
	
	public final void setHighlightOn(boolean on) {
		highlightOn = on;
	}
	
	public final void setLayout(int padding, int rowHeight, int inset, int top, int vSpacing, boolean fullRedraw) {
		// The flag makes render paint the background; nothing in this class clears it, so once set
		// the background is painted on every call.
		dirty = fullRedraw;
		this.padding = 20;
		this.inset = inset;
		this.top = top;
	}
	
	public final void setItems(int[] codes, String[] labels, int x, int y, int width, int height, int visibleRows) {
		totalCount = 0;
		selectedIndex = 0;
		visibleCount = 0;
		topIndex = 0;
		this.codes = codes;
		this.labels = labels;
		this.x = x;
		this.y = y;
		this.height = height;
		this.width = width;
		
		// The row height is the font height plus 6 for any non-zero mode and plus 1 for mode 0.
		if (mode != 0) {
			rowHeight = Metrics.fontHeight + 6;
		} else {
			rowHeight = Metrics.fontHeight + 1;
		}
		// Rows that fit between equal top and bottom margins, e.g. height 100, top 5, rowHeight 15
		// gives 90 / 15 = 6 rows; with 10 codes the list becomes scrollable and shows 6.
		int availableRows = (height - (top << 1)) / rowHeight;
		cells = new Colors[codes.length];
		
		int visibleRowCount;
		if (availableRows < codes.length) {
			scrollable = true;
			visibleRowCount = availableRows;
		} else {
			visibleRowCount = codes.length;
			scrollable = false;
		}
		totalCount = codes.length;
		visibleCount = visibleRowCount;
		
		for (int i = 0; i < visibleCount; i++) {
			cells[i] = new Colors();
			cells[i].label = this.labels[i];
			cells[i].code = this.codes[i];
			cells[i].index = i;
			cells[i].setBounds(this.x + inset, this.y + rowHeight * i + top, width - (inset << 1), rowHeight);
			
			addItem(cells[i]);
		}
		
		// Starts on the first row and, in mode 2, starts the quantity at that row's maximum.
		if (items.size() > 0 && items.elementAt(topIndex) != null) {
			if (mode == 2) {
				amount = maxValues[topIndex];
			}
			selectIndex(topIndex);
		}
	}
	
	private void addItem(Colors item) {
		items.addElement(item);
	}
	
	public final void clearItems() {
		selected = null;
		items.removeAllElements();
		// Setting selected to null first matters: fireSelection and render test it against cells
		// that are no longer shown.
		items = new Vector();
	}
	
	public final void setTitle(int x, int y, int width, int height, int color) {
		titleColor = color;
		titleX = x;
		titleY = y;
		titleWidth = width;
		titleHeight = height;
		hasTitle = true;
	}
	
	public final void render() {
		items.size();
		
		// For the bordered panel the rectangle is filled and outlined, and the panel is then drawn
		// 7 pixels larger on each side; any other panel is tinted with iconId.
		if (frameSet && frame != null) {
			if (frame == Renderer.borderedPanel) {
				Renderer.drawRect((byte)1, frameX, frameY, frameWidth, frameHeight, true, 20, iconId, 2000);
				Renderer.drawRect((byte)1, frameX, frameY, frameWidth, frameHeight, false, 20, 76603, 2000);
				frame.draw(frameX - 7, frameY - 7, frameWidth + 14, frameHeight + 14);
			} else if (frame != null) {
				frame.setColor(iconId);
				frame.draw(frameX, frameY, frameWidth, frameHeight);
			} else {
				Renderer.drawRect((byte)1, frameX, frameY, frameWidth, frameHeight, true, 20, iconId, 2000);
			}
		}
		
		if (dirty) {
			int drawX = x;
			int drawY = y;
			
			if (background != null) {
				background.draw(drawX, drawY, width, height);
			} else {
				Renderer.drawRect((byte)1, drawX, drawY, width, height, true, 20, backColor, 2000);
			}
			
			if (titleRenderer != null) {
				titleRenderer.draw(drawX, drawY, width, height);
			}
		}
		
		// Mode 1 lets each cell other than the selected one draw itself from its value; the
		// selected row is then painted by hand on top of the others.
		if (mode == 1) {
			int itemCount = items.size();
			
			for (int i = 0; i < itemCount; i++) {
				Colors item;
				if ((item = (Colors)items.elementAt(i)) != selected) {
					item.setValue(values[item.index]);
				}
			}
			
			if (selected != null) {
				if (highlightOn) {
					Colors item = null;
					item = selected;
					int type = values[item.index];
					
					if (item.visible && item.focused) {
						Renderer.drawRect((byte)1, item.x, item.y, item.width, item.height, true, 20, Colors.fillColor, 2000);
						
						if (item.label != null) {
							Renderer.drawString(item.label, item.x + 2, item.y + (item.height - Metrics.fontHeight) / 2, 20, Colors.textColor, 2000);
							int count = 0;
							int[] attributes = new int[0];
							
							// The row's value picks the item table: type 1 and type 4 map the user
							// group to a set of attribute icons, spaced 25 pixels apart from a
							// third of the way across the row.
							if (type == 1) {
								count = Type1Items.price(item.code);
								
								if (Type1Items.userGroup(item.code) == 0) {
									attributes = Utils.append(attributes, 6);
								} else if (Type1Items.userGroup(item.code) == 1) {
									attributes = Utils.append(attributes, 15);
								} else if (Type1Items.userGroup(item.code) == 2) {
									attributes = Utils.append(attributes, 1);
								}
							} else if (type == 4) {
								count = Type4Items.price(item.code);
								
								if (Type4Items.userGroup(item.code) == 0) {
									attributes = Utils.append(Utils.append(Utils.append(attributes, 6), 15), 1);
								} else if (Type4Items.userGroup(item.code) == 1) {
									attributes = Utils.append(attributes, 6);
								} else if (Type4Items.userGroup(item.code) == 2) {
									attributes = Utils.append(attributes, 15);
								} else if (Type4Items.userGroup(item.code) == 3) {
									attributes = Utils.append(attributes, 1);
								} else if (Type4Items.userGroup(item.code) == 4) {
									attributes = Utils.append(Utils.append(attributes, 15), 1);
								}
							}
							
							for (int i = 0; i < attributes.length; i++) {
								Renderer.drawImage(attributes[i], item.x + item.width / 3 + i * 25, item.y, 20);
							}
							// The price is drawn right-aligned, 36 pixels in from the row's right
							// edge.
							Utils.drawNumber(count, item.x + item.width - 36, item.y + (item.height - 9) / 2, 0);
						}
					}
				} else {
					selected.setValue(values[selected.index]);
				}
			}
		} else if (mode == 2) {
			int itemCount = items.size();
			
			for (int i = 0; i < itemCount; i++) {
				Colors item;
				if ((item = (Colors)items.elementAt(i)) != selected) {
					item.setLevel(values[item.index]);
				}
			}
			
			if (selected != null) {
				selected.value = amount;
				
				if (highlightOn) {
					Colors item = null;
					item = selected;
					int type = values[item.index];
					
					if (item.visible && item.focused) {
						Renderer.drawRect((byte)1, item.x, item.y, item.width, item.height, true, 20, Colors.fillColor, 2000);
						
						if (item.label != null) {
							Renderer.drawString(item.label, item.x + 2, item.y + (item.height - Metrics.fontHeight) / 2, 20, Colors.textColor, 2000);
							int count = 0;
							
							if (type == 1) {
								count = Type1Items.price(item.code);
							} else if (type == 4) {
								count = Type4Items.price(item.code);
							} else if (type == 2) {
								count = Type2Items.price(item.code);
							} else if (type == 3) {
								count = Type3Items.price(item.code);
							}
							
							Renderer.drawImage(263, item.x + item.width / 3 + 12, item.y + (item.height - 16) / 2, 20);
							Renderer.drawImage(319, item.x + item.width / 3 + 25, item.y + (item.height - 18) / 2, 20);
							Renderer.drawImageTransformed(263, item.x + item.width / 3 + 52, item.y + (item.height - 16) / 2, 20, 3, 2000);
							Utils.drawNumber(item.value, item.x + item.width / 3 + 25 + 10, item.y + (item.height - 9) / 2, 0);
							
							// the total uses the full unit count only for scale code 30, otherwise half of it
							if (scaleCode == 30) {
								Utils.drawNumber(count * item.value, item.x + item.width - 36, item.y + (item.height - 9) / 2, 0);
							} else {
								// Halving happens before the multiply, so odd prices round down
								// first, e.g. price 5 and quantity 3 give 2 * 3 = 6.
								Utils.drawNumber(count / 2 * item.value, item.x + item.width - 36, item.y + (item.height - 9) / 2, 0);
							}
						}
					}
				} else {
					selected.setLevel(values[selected.index]);
				}
			}
		} else if (mode == 3) {
			int itemCount = items.size();
			
			for (int i = 0; i < itemCount; i++) {
				Colors item;
				if ((item = (Colors)items.elementAt(i)) != selected) {
					item.setCode(item.code);
				}
			}
			
			if (selected != null) {
				selected.value = amount;
				
				if (highlightOn) {
					Colors item = null;
					item = selected;
					int code = (item = selected).code;
					
					if (item.visible && item.focused) {
						int[] elementIndices = ElementData.elementIcons(code);
						int offsetX = 0;
						
						if (elementIndices.length > 1) {
							offsetX = 16;
						}
						
						Renderer.drawRect((byte)1, item.x, item.y, item.width, item.height, true, 20, Colors.fillColor, 2000);
						
						if (item.label != null) {
							Renderer.drawString(item.label, item.x + item.width / 2 + offsetX, item.y + (item.height - Metrics.fontHeight) / 2, 17, Colors.textColor, 2000);
						}
						
						if (elementIndices.length != 0) {
							for (int i = 0; i < elementIndices.length; i++) {
								Renderer.drawImageTransformed(elementIndices[i], item.x + 5 + (i << 4), item.y + item.height - 5, 36, 0, 2000);
							}
						}
					}
				} else {
					selected.setCode(selected.code);
				}
			}
		} else {
			// In the default mode the loop runs over visibleCount rather than items.size(), so it
			// relies on the window being full.
			for (int i = 0; i < visibleCount; i++) {
				Colors item;
				if ((item = (Colors)items.elementAt(i)) != selected) {
					item.draw();
				}
			}
			
			if (selected != null) {
				if (highlightOn) {
					if (selected.visible && selected.focused) {
						Renderer.drawRect((byte)1, selected.x, selected.y, selected.width, selected.height, true, 20, Colors.fillColor, 2000);
						
						if (selected.label != null) {
							Renderer.drawString(selected.label, selected.x + selected.width / 2, selected.y + (selected.height - Metrics.fontHeight) / 2, 17, Colors.textColor, 2000);
						}
					}
				} else {
					selected.draw();
				}
			}
		}
		
		if (hasTitle) {
			Renderer.drawRect((byte)1, titleX, titleY, titleWidth, titleHeight, true, 20, titleColor, 2000);
			
			// A fixed title wins over the selected row's subtitle, which is indexed by the
			// absolute selectedIndex.
			if (title != null) {
				Utils.drawWrappedText(title, titleX + 4, titleY + 4, titleWidth - 8, titleHeight - 8, 20, 8776955);
			} else if (subtitles != null && subtitles.length > 0) {
				Utils.drawWrappedText(subtitles[selectedIndex], titleX + 4, titleY + 4, titleWidth - 8, titleHeight - 8, 20, 8776955);
			}
		}
		
		if (scrollable) {
			// Mode 1 centres up and down arrow images just above and just below the visible rows.
			if (scrollMode == 1) {
				Renderer.drawImage(17, x + inset + (width - inset - 5) / 2, y + top - 1, 36);
				Renderer.drawImage(18, x + inset + (width - inset - 5) / 2, y + top + visibleCount * rowHeight + 1, 20);
			} else if (scrollMode == 2) {
				int blockSize = 0;
				
				if (totalCount != 0) {
					// The track is the bar height less 16 and less the thumb image height, split
					// evenly per entry, e.g. track 100 with 20 entries gives 5 pixels each, so
					// index 7 sits at 35.
					blockSize = (scrollHeight - 16 - Renderer.imageHeight(304)) / totalCount;
				}
				
				int blockPosition = selectedIndex * blockSize;
				
				// too many entries for a whole pixel each: scale the position directly, at least one pixel
				if (blockSize == 0 && selectedIndex != 0 && totalCount != 0) {
					if ((blockPosition = (scrollHeight - 16 - Renderer.imageHeight(304)) * selectedIndex / totalCount) == 0) {
						blockPosition = 1;
					}
				}
				
				// The last entry pins the thumb to the bottom of the bar so that rounding cannot
				// leave a gap.
				if (selectedIndex == totalCount - 1) {
					blockPosition = scrollHeight - Renderer.imageHeight(304) - 15;
				}
				
				int thumbY = Math.min(scrollHeight - Renderer.imageHeight(304) - 15, blockPosition);
				Renderer.drawRect((byte)1, scrollX, scrollY, scrollWidth, scrollHeight, true, 0, scrollShade, 2000);
				Renderer.drawRect((byte)1, scrollX, scrollY, scrollWidth, scrollHeight, false, 0, scrollColor, 2000);
				Renderer.drawImage(305, scrollX - 1, scrollY, 20);
				Renderer.drawImageTransformed(305, scrollX - 1, scrollY + scrollHeight + 1, 36, 1, 2000);
				Renderer.drawImage(304, scrollX + 1, scrollY + 8 + thumbY, 20);
			}
		}
	}
	
	public final void setScrollArea(int x, int y, int width, int height, int fillColor, int borderColor) {
		scrollX = x;
		scrollY = y;
		scrollWidth = width;
		scrollHeight = height;
		scrollColor = borderColor;
		scrollShade = fillColor;
	}
	
	public final void setBackground(Panel bg) {
		background = bg;
		// Any background change needs a repaint, so the dirty flag is set here too.
		dirty = true;
	}
	
	public final void setColor(int color) {
		backColor = color;
		dirty = true;
	}
	
	public final void handleInput() {
		// Only the exit key reports this earlier reference; the up and down moves report the newly
		// rebuilt selection.
		Colors prevSelected = selected;
		
		if (selected != null) {
			// Moving up lowers the window position and the absolute index, each kept at least 0,
			// so the window scrolls only once the selection reaches the top row.
			if (Input.isHeld(8200)) {
				if (--topIndex < 0) {
					topIndex = 0;
				}
				if (--selectedIndex < 0) {
					selectedIndex = 0;
				}
				rebuildCells();
				if (mode == 2) {
					amount = maxValues[selectedIndex];
				}
				fireSelection(8200, selected);
			} else if (Input.isHeld(16896)) {
				// Moving down stops the window position at the last visible row and the absolute
				// index at the last entry; the window then scrolls by one row on each press.
				if (++topIndex > visibleCount - 1) {
					topIndex = visibleCount - 1;
				}
				if (++selectedIndex > totalCount - 1) {
					selectedIndex = totalCount - 1;
				}
				rebuildCells();
				if (mode == 2) {
					amount = maxValues[selectedIndex];
				}
				fireSelection(16896, selected);
			} else if (Input.isPressed(131136) || Input.isPressed(262144)) {
				fireSelection(131136, selected);
			} else if (Input.isPressed(524288)) {
				fireSelection(524288, prevSelected);
				// After exit the subtitle array is empty, so render no longer draws subtitle text.
				subtitles = new String[0];
			}
			
			if (mode == 2) {
				// The two keys adjust the mode 2 quantity, which stays between 1 and the current
				// row's maximum.
				if (Input.isPressed(32800)) {
					if (--amount <= 0) {
						amount = 1;
					}
				} else if (Input.isPressed(65664) && ++amount > maxValues[selectedIndex]) {
					amount = maxValues[selectedIndex];
				}
			}
		}
	}
	
	/**
	 * Rebuilds the window so that the selection sits at topIndex, e.g. selectedIndex 4 and
	 * topIndex 3 give start 1, cells 1 to 4, and position 3 selected.
	 */
	private void rebuildCells() {
		clearItems();
		int start;
		
		for (int i = start = selectedIndex - topIndex; i < start + visibleCount; i++) {
			int cellIndex = i - start;
			cells[i] = new Colors();
			cells[i].label = labels[i];
			cells[i].code = codes[i];
			cells[i].index = i;
			cells[i].setBounds(x + inset, y + rowHeight * cellIndex + top, width - (inset << 1), rowHeight);
			addItem(cells[i]);
		}
		selectIndex(topIndex);
	}
	
	private void fireSelection(int event, Colors prevSelected) {
		// Passes the mode 2 quantity to the shared SelectionState before the listener runs.
		if (mode == 2) {
			SelectionState.amount = amount;
		}
		
		if (prevSelected == null) {
			selected.label.trim();
			// The listener gets the event code, the absolute row index and the row's code.
			listener.onSelect(event, selected.index, selected.code);
		} else {
			prevSelected.focused = false;
			select(prevSelected);
			selected.label.trim();
			listener.onSelect(event, selected.index, selected.code);
		}
	}
}

/*
 * Runs the title and main menu as a state machine held in state. drawScreen renders the current
 * state each frame, handleInput reacts to KeyState masks, and animate advances the menu sprite or
 * the slot load. A menu script loaded by openSubMenu calls back into handleCommand, which sets
 * text, help, background, menu words and state, and writes the selection and state back to the
 * script. While a slot is loading, the loading flag suspends normal drawing and input until
 * ArrayUtil.advanceLoad returns false.
 */
package unnamed;

import basic.BeginMidlet;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen extends BaseScreen implements MenuActionListener {
	/**
	 * Read by drawScreen and handleInput: 1 main menu, 2 slot list, 3 volume, 4 help, 5 text page,
	 * 6 to 8 exit prompts; 0, set by resetToMain and clearAll, draws nothing.
	 */
	private int state;
	private String textContent;
	private int textScroll;
	private boolean textActive;
	private Frame menuSprite;
	private RectPainter highlightPainter;
	private String[] menuWords;
	private String backgroundPath;
	private int selectedIndex;
	private MenuDataStream menuScript;
	private static String menuPath;
	private String smsNumber;
	private String smsContent;
	private int contentX;
	private int contentWidth;
	private int contentY;
	/**
	 * Stays false until the wipe has uncovered the whole title image; until then handleInput
	 * ignores every key.
	 */
	private boolean titleShown = false;
	/**
	 * Starts at -60 and grows by 20 per frame, so the wipe first draws on the fourth frame (-40,
	 * -20, 0, then 20).
	 */
	private int wipeHeight;
	private int slotIndex;
	/**
	 * Cycles 0, 1, 2 each frame and pushes the two menu arrows outward by that many pixels.
	 */
	private int arrowOffset = 0;
	private Frame birdSprite;
	private Frame birdSprite2;
	private Frame birdSprite3;
	private Frame cloudSprite;
	private Frame cloudSprite2;
	private int cloud2X;
	private int cloudX;
	/**
	 * Phases 0 and 1 set up a flight from the right or the left edge; phases 2 and 3 move the
	 * flock until it leaves the screen, then hand over to the other setup phase.
	 */
	private int birdPhase;
	private int birdX;
	private int birdY;
	/**
	 * Frame shown when the selection moves; nextMenuFrame is the frame set once that animation is
	 * done.
	 */
	private int menuFrame;
	private int nextMenuFrame;
	private boolean loading;
	/**
	 * Index of the highest slot with a nonempty name, or -1 when every slot name is empty.
	 */
	private int lastSlot;
	/**
	 * Volume step from 0 to 3, changed only in state 3.
	 */
	public static int volumeLevel;
	private String helpText;

	static {
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	}

	/**
	 * Starts the script at entry "init", which loads the menu script on first use.
	 */
	public MenuScreen() {
		openSubMenu("init");
	}

	/**
	 * Returns to the main menu with the first item selected and restarts the title wipe. Sprites
	 * already loaded are kept. Clearing menuScript makes the next openSubMenu reload the script.
	 */
	public final void resetState() {
		selectedIndex = 0;
		setState(1);
		titleShown = false;
		wipeHeight = -60;
		menuScript = null;
		if (menuSprite == null) {
			menuSprite = Draw2.loadAnimation("/syspic/menu.sprite", "/syspic/menu.png");
			menuSprite.setFrame(0);
		}
		if (highlightPainter == null) {
			highlightPainter = new RectPainter(Draw2.drawCtx);
		}
		// Keeps the last nonempty slot seen; names {"a", "", "b"} give 2.
		int i = -1;
		for (int j = 0; j < GameData.slotNames.length; j++) {
			if (!GameData.slotNames[j].equals("")) {
				i = j;
			}
		}
		lastSlot = i;
	}

	/**
	 * Takes effect only the next time openSubMenu has to load the script, that is, while
	 * menuScript is null.
	 */
	public static void setMenuPath(String string) {
		menuPath = string;
	}

	public final void drawScreen(Graphics g) {
		// While a slot loads, each frame only advances the load; drawing resumes once advanceLoad
		// returns false.
		if (loading) {
			loading = ArrayUtil.advanceLoad(GameData.selectedSlot, 0);
			return;
		}
		switch (state) {
		case 1: {
			if (backgroundPath != null) {
				short imageId = Draw2.loadImageId(backgroundPath);
				Draw2.drawImage(imageId, 0, 0, 0);
			} else {
				g.setColor(0);
				Draw2.fillRect((byte) 1, 0, 0, Screen.width, Screen.height,
						true, 0, 0, 2000);
			}
			MenuScreen menuScreen = this;
			MenuScreen menuScreen2 = this;
			// Clouds are created once; the second is a copy of the first showing frame 1, starting
			// off-screen on the opposite side.
			if (menuScreen2.cloudSprite == null) {
				menuScreen2.cloudSprite = Draw2.loadAnimation("/touming/yt.sprite",
						"/touming/yt.png");
				menuScreen2.cloudSprite.setFrame(0);
				if (menuScreen2.cloudSprite2 == null) {
					menuScreen2.cloudSprite2 = new Frame(menuScreen2.cloudSprite);
					menuScreen2.cloudSprite2.setFrame(1);
				}
				menuScreen2.cloud2X = -50;
				menuScreen2.cloudX = Screen.width + 50;
			}
			// The clouds drift 3 px per frame in opposite directions. The top one wraps from below
			// -100 back to width+50, the bottom one from beyond width+100 back to -50.
			menuScreen2.cloudX -= 3;
			menuScreen2.cloud2X += 3;
			if (menuScreen2.cloudX < -100) {
				menuScreen2.cloudX = Screen.width + 50;
			}
			if (menuScreen2.cloud2X > Screen.width + 100) {
				menuScreen2.cloud2X = -50;
			}
			menuScreen2.cloudSprite.advance();
			menuScreen2.cloudSprite2.advance();
			menuScreen2.cloudSprite.moveTo(menuScreen2.cloudX, 30, 2000);
			menuScreen2.cloudSprite2.moveTo(menuScreen2.cloud2X, Screen.height + 20, 2000);
			MenuScreen menuScreen3 = menuScreen;
			if (menuScreen3.birdSprite == null) {
				menuScreen3.birdSprite = Draw2.loadAnimation("/syspic/xh.sprite",
						"/syspic/xh.png");
			}
			// randomRange(1, 3) picks a flock of one bird (1), two (2), or otherwise three.
			// Followers are copies of the lead sprite. The flock starts at the right edge, at five
			// sixths of the height.
			if (menuScreen3.birdPhase == 0) {
				int i = ArrayUtil.randomRange(1, 3);
				if (i == 1) {
					menuScreen3.birdSprite.setFrame(0);
					menuScreen3.birdSprite2 = null;
					menuScreen3.birdSprite3 = null;
				} else if (i == 2) {
					if (menuScreen3.birdSprite2 == null) {
						menuScreen3.birdSprite2 = new Frame(menuScreen3.birdSprite);
					}
					menuScreen3.birdSprite.setFrame(0);
					menuScreen3.birdSprite2.setFrame(0);
					menuScreen3.birdSprite2.setLoop(1);
					menuScreen3.birdSprite3 = null;
				} else {
					if (menuScreen3.birdSprite2 == null) {
						menuScreen3.birdSprite2 = new Frame(menuScreen3.birdSprite);
					}
					if (menuScreen3.birdSprite3 == null) {
						menuScreen3.birdSprite3 = new Frame(menuScreen3.birdSprite);
					}
					menuScreen3.birdSprite.setFrame(0);
					menuScreen3.birdSprite2.setFrame(0);
					menuScreen3.birdSprite2.setLoop(1);
					menuScreen3.birdSprite3.setFrame(0);
				}
				menuScreen3.birdX = Screen.width;
				menuScreen3.birdY = Screen.height * 5 / 6;
				menuScreen3.birdPhase = 2;
			} else if (menuScreen3.birdPhase == 1) {
				int i = ArrayUtil.randomRange(1, 3);
				if (i == 1) {
					menuScreen3.birdSprite.setFrame(1);
					menuScreen3.birdSprite2 = null;
					menuScreen3.birdSprite3 = null;
				} else if (i == 2) {
					if (menuScreen3.birdSprite2 == null) {
						menuScreen3.birdSprite2 = new Frame(menuScreen3.birdSprite);
					}
					menuScreen3.birdSprite3 = null;
					menuScreen3.birdSprite.setFrame(1);
					menuScreen3.birdSprite2.setFrame(1);
					menuScreen3.birdSprite2.setLoop(1);
				} else {
					if (menuScreen3.birdSprite2 == null) {
						menuScreen3.birdSprite2 = new Frame(menuScreen3.birdSprite);
					}
					if (menuScreen3.birdSprite3 == null) {
						menuScreen3.birdSprite3 = new Frame(menuScreen3.birdSprite);
					}
					menuScreen3.birdSprite.setFrame(1);
					menuScreen3.birdSprite2.setFrame(1);
					menuScreen3.birdSprite2.setLoop(1);
					menuScreen3.birdSprite3.setFrame(1);
				}
				menuScreen3.birdX = 0;
				menuScreen3.birdY = Screen.height * 5 / 6;
				menuScreen3.birdPhase = 3;
			}
			// Leftward flight moves 4 px left and 2 px up per frame, with followers offset by
			// (+20, +50) and (+80, +50). On a 240-wide screen the lead reaches x -104 after 86
			// frames, having risen 172 px, then phase 1 starts.
			if (menuScreen3.birdPhase == 2) {
				menuScreen3.birdX -= 4;
				menuScreen3.birdY -= 2;
				if (menuScreen3.birdX < -100) {
					menuScreen3.birdPhase = 1;
				}
				if (menuScreen3.birdSprite != null) {
					menuScreen3.birdSprite.advance();
					menuScreen3.birdSprite.moveTo(menuScreen3.birdX, menuScreen3.birdY, 2000);
				}
				if (menuScreen3.birdSprite2 != null) {
					menuScreen3.birdSprite2.advance();
					menuScreen3.birdSprite2.moveTo(menuScreen3.birdX + 20,
							menuScreen3.birdY + 50, 2000);
				}
				if (menuScreen3.birdSprite3 != null) {
					menuScreen3.birdSprite3.advance();
					menuScreen3.birdSprite3.moveTo(menuScreen3.birdX + 80,
							menuScreen3.birdY + 50, 2000);
				}
			} else if (menuScreen3.birdPhase == 3) {
				menuScreen3.birdX += 4;
				menuScreen3.birdY -= 2;
				if (menuScreen3.birdX > 340) {
					menuScreen3.birdPhase = 0;
				}
				if (menuScreen3.birdSprite != null) {
					menuScreen3.birdSprite.advance();
					menuScreen3.birdSprite.moveTo(menuScreen3.birdX, menuScreen3.birdY, 2000);
				}
				if (menuScreen3.birdSprite2 != null) {
					menuScreen3.birdSprite2.advance();
					menuScreen3.birdSprite2.moveTo(menuScreen3.birdX - 20,
							menuScreen3.birdY + 50, 2000);
				}
				if (menuScreen3.birdSprite3 != null) {
					menuScreen3.birdSprite3.advance();
					menuScreen3.birdSprite3.moveTo(menuScreen3.birdX - 80,
							menuScreen3.birdY + 50, 2000);
				}
			}
			// Centres the title image; a 200-wide image on a 240-wide screen gives x 20.
			int i1 = Draw2.imageWidth(225);
			int i2 = (Screen.width - i1) / 2;
			int i3 = Draw2.imageHeight(225);
			int i4 = (Screen.height - i3) / 2;
			// Once revealed, each frame draws the title, a 20 px band of eight tiles each
			// Screen.width/8 wide placed 34 px above the bottom, and the menu sprite centred near
			// the bottom.
			if (titleShown) {
				Draw2.drawImage(225, i2, i4 - 10, 20);
				if (menuSprite != null) {
					MenuScreen menuScreen4 = this;
					Image image = ArrayUtil.createSolidImage(Screen.width / 8,
							20, 0, 153);
					for (int i5 = 0; i5 < 8; i5++) {
						Draw2.drawImageAt(image, i5 * image.getWidth(),
								Screen.height - 34, 20, 0, 2000);
					}
					menuScreen4.menuSprite.moveTo(Screen.width / 2, Screen.height - 14, 2000);
					// Once the move animation has finished, the sprite settles on the frame chosen
					// by handleInput.
					if (menuScreen4.menuSprite.isDone()) {
						menuScreen4.menuSprite.setFrame(menuScreen4.nextMenuFrame);
					}
					if (menuScreen4.arrowOffset == 0) {
						menuScreen4.arrowOffset = 1;
					} else if (menuScreen4.arrowOffset == 1) {
						menuScreen4.arrowOffset = 2;
					} else if (menuScreen4.arrowOffset == 2) {
						menuScreen4.arrowOffset = 0;
					}
					Draw2.drawImage(263, 17 - menuScreen4.arrowOffset, Screen.height - 32, 0);
					Draw2.drawSprite(263, Screen.width - 36 + menuScreen4.arrowOffset,
							Screen.height - 32, 20, 2, 2000);
					return;
				}
				return;
			}
			// The wipe grows over the title's area; when its height reaches the title height, the
			// title counts as shown and input is enabled.
			wipeHeight += 20;
			if (wipeHeight > 0) {
				Draw2.drawWipe(i2, i4 - 10, i1, wipeHeight);
				Draw2.drawImage(225, i2, i4 - 10, 20);
				if (wipeHeight >= i3) {
					titleShown = true;
					Draw2.finishFade();
				}
			}
			return;
		}
		// Slot layout on 240x320: slotHeight 68, slotWidth 108, slotTop 56, slotLeft 66, with 4 px
		// gaps between rows.
		case 2: {
			MenuScreen menuScreen = this;
			Draw2.drawImage(299, (Screen.width - Draw2.imageWidth(299)) / 2,
					(Screen.height - Draw2.imageHeight(299)) / 2, 20);
			int width = Screen.width;
			int height = Screen.height;
			menuScreen.contentX = 10;
			menuScreen.contentWidth = width - 2 * menuScreen.contentX;
			menuScreen.contentY = height * 3 / 4 + 10;
			int slotHeight = width / 4 + 8;
			int slotTop = (Screen.height - (slotHeight + 4) * 3) / 2 + 4;
			int slotWidth = height / 3 + 2;
			int slotLeft = (Screen.width - slotWidth) / 2;
			for (int slot = 0; slot < 3; slot++) {
				// Slots with an empty name are skipped but keep their row, so rows never shift.
				if (!GameData.slotNames[slot].equals("")) {
					int slotY = slotTop + (slotHeight + 4) * slot;
					Draw2.drawPanelBox(0, slotLeft, slotY, slotWidth, slotHeight,
							4, 4, true, 20, 1325132, 2000);
					if (slot == menuScreen.slotIndex) {
						if (menuScreen.highlightPainter == null) {
							menuScreen.highlightPainter = new RectPainter(Draw2.drawCtx);
						}
						menuScreen.highlightPainter.setColor(5424589);
						menuScreen.highlightPainter.drawRect(slotLeft, slotY, slotWidth, slotHeight);
					}
					ArrayUtil.drawSlotIcon(GameData.slotIcons[slot], slotLeft + 10, slotY + 5, 1);
					Draw2.drawImageRegion(330, slotLeft + 25, slotY, 30, 0, 15, 15, 20, 0, 2000);
					Draw2.drawText(GameData.slotNames[slot], slotLeft + 5, slotY + 15, 0, 0, 2000);
					// An item value of -1 means the item is absent; the three item names are drawn
					// 20 px apart.
					if (GameData.slotFirstItem[slot] != -1) {
						Draw2.drawText(ItemData.itemName(GameData.slotFirstItem[slot]),
								slotLeft + 5, slotY + 35, 20, 0, 2000);
					}
					if (GameData.slotSecondItem[slot] != -1) {
						Draw2.drawText(ItemData.itemName(GameData.slotSecondItem[slot]),
								slotLeft + 5 + 20, slotY + 35, 20, 0, 2000);
					}
					if (GameData.slotThirdItem[slot] != -1) {
						Draw2.drawText(ItemData.itemName(GameData.slotThirdItem[slot]),
								slotLeft + 5 + 40, slotY + 35, 20, 0, 2000);
					}
				}
			}
			return;
		}
		// Volume panel: on a 240-wide screen i8 is 70, and the panel frame is drawn 4 px left of
		// it.
		case 3: {
			MenuScreen menuScreen = this;
			int i6 = Screen.width;
			int i7 = Screen.height;
			menuScreen.contentX = 10;
			menuScreen.contentY = i7 * 3 / 4 + 10;
			menuScreen.contentWidth = i6 - 2 * menuScreen.contentX;
			int i8 = menuScreen.contentX + menuScreen.contentWidth / 2 - 50;
			int i9 = (i7 - 65) / 2 - 65;
			if (menuScreen.highlightPainter == null) {
				menuScreen.highlightPainter = new RectPainter(Draw2.drawCtx);
			}
			menuScreen.highlightPainter.setColor(2118508);
			menuScreen.highlightPainter.drawRect(i8 - 4, i9 + 65, 108, 85);
			int i10 = 263;
			int i11 = i8 + 2;
			int i12 = i9 + 65 + 65 - 15;
			int i13 = 20;
			int i14 = 0;
			int i15 = 2000;
			Draw2.drawSprite(i10, i11, i12, i13, i14, i15);
			int i16 = 263;
			int i17 = i8 + 100 - 15;
			int i18 = i9 + 65 + 65 - 15;
			int i19 = 20;
			int i20 = 2;
			int i21 = 2000;
			Draw2.drawSprite(i16, i17, i18, i19, i20, i21);
			int i22 = Draw2.imageHeight(304);
			Draw2.drawText("关", i8 + 2 + 16, i9 + 65 + 65 - 15, 20, 9267975, 2000);
			for (int i24 = 0; i24 < 3; i24++) {
				// The shift applies after the addition, so the bars sit 32, 48 and 64 px right of
				// i8+2, each one block taller than the last.
				int barX = i8 + 2 + (4 + (i24 << 1) << 3);
				Draw2.drawPanelBox(0, barX, i9 + 65 + 65 - 15 + Draw2.imageHeight(263),
						8, i22 * (i24 + 1) + 4, 2, 2, false, 36, 8977663, 2000);
				Draw2.drawPanelBox(0, barX + 1, i9 + 65 + 65 - 15 + Draw2.imageHeight(263) - 1,
						6, i22 * (i24 + 1) + 2, 2, 2, false, 36, 7502150, 2000);
				// fill the bars up to the current volume step
				if (Screen.energy != 0 && Screen.energy / 30 >= i24 + 1) {
					// With energy 60, energy/30 is 2, so bars 0 and 1 are filled, bar i stacking
					// i+1 blocks.
					for (int i25 = 0; i25 <= i24; i25++) {
						Draw2.drawImage(304, barX + 3,
								i9 + 65 + 65 - 15 + Draw2.imageHeight(263) - 2
										- Draw2.imageHeight(304) * i25, 36);
					}
				}
			}
			break;
		}
		// States 4 and 5 clear the screen through layoutContent, then draw the help text or the
		// script text with a return label.
		case 4:
			layoutContent();
			if (helpText != null) {
				ArrayUtil.drawParagraph(helpText, 20, 15, 200, Screen.height - 15,
						0, 0xFFFFFF);
			}
			Draw2.drawText("返回", Screen.width - 39, Screen.height - 28,
					20, 0xFFFFFF, 2000);
			break;
		case 5:
			layoutContent();
			if (textContent != null) {
				ArrayUtil.drawParagraph(textContent, 10, 10, 220, Screen.height - 20, 0,
						0xFFFFFF);
			}
			Draw2.drawText("返回", Screen.width - 39, Screen.height - 28,
					20, 0xFFFFFF, 2000);
			break;
		// Exit confirmation, with its two choices drawn in the bottom corners.
		case 6:
			Draw2.fillRect((byte) 1, 0, 0, Screen.width, Screen.height, true,
					0, 0, 2000);
			Draw2.drawText("确认退出", Screen.width / 2, Screen.height / 2,
					17, 0xFFFFFF, 2000);
			Draw2.drawText("否", 2, Screen.height - Screen.lineHeight - 2,
					0, 0xFFFFFF, 2000);
			Draw2.drawText("是", Screen.width - Screen.buttonWidth - 2,
					Screen.height - Screen.lineHeight - 2,
					0, 0xFFFFFF, 2000);
			break;
		// States 7 and 8 show the same promotional text; state 8 also draws a centred image behind
		// it.
		case 7: {
			g.setClip(0, 0, Screen.width, Screen.height);
			g.setColor(0x000000);
			Draw2.fillRect((byte) 1, 0, 0, Screen.width, Screen.height, true,
					0, 0, 2000);
			g.setColor(-1);
			int TOP_DOWN = 33;
			Draw2.drawText("更多精彩游戏", Screen.width / 2,
					Screen.height / 2 - 25, TOP_DOWN, -1, 2000);
			Draw2.drawText("尽在游戏频道", Screen.width / 2,
					Screen.height / 2 - 25 + Screen.lineHeight, TOP_DOWN,
					-1, 2000);
			Draw2.drawText("wap.portal.example", Screen.width / 2,
					Screen.height / 2 - 25 + Screen.lineHeight * 2, TOP_DOWN,
					-1, 2000);
			Draw2.drawText("确认", 2, Screen.height - Screen.lineHeight,
					20, -1, 2000);
			Draw2.drawText("退出", Screen.width
					- (Screen.buttonWidth << 1), Screen.height
					- Screen.lineHeight,
					20, -1, 2000);
			break;
		}
		case 8: {
			Draw2.fillRect((byte) 1, 0, 0, Screen.width, Screen.height, true,
					0, 0, 2000);
			g.setColor(0xFFFFFF);
			int imageWidth = Draw2.imageWidth(Draw2.loadImageId("/syspic/b.png"));
			int imageHeight = Draw2.imageHeight(Draw2.loadImageId("/syspic/b.png"));
			Draw2.drawImage(Draw2.loadImageId("/syspic/b.png"), (Screen.width - imageWidth) / 2,
					(Screen.height - imageHeight) / 2,
					20);
			int TOP_DOWN = 33;
			Draw2.drawText("更多精彩游戏", Screen.width / 2,
					Screen.height / 2 - 25, TOP_DOWN, -1, 2000);
			Draw2.drawText("尽在游戏频道", Screen.width / 2, Screen.height / 2
					- 25 + Screen.lineHeight, TOP_DOWN, -1, 2000);
			Draw2.drawText("wap.portal.example", Screen.width / 2,
					Screen.height / 2 - 25 + Screen.lineHeight * 2, TOP_DOWN,
					-1, 2000);
			Draw2.drawText("确认", 2, Screen.height - Screen.lineHeight - 2,
					0, 0xFFFFFF, 2000);
			Draw2.drawText("退出", Screen.width - Screen.buttonWidth / 2,
					Screen.height - 2, 40, 0xFFFFFF, 2000);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Recomputes the content box, 10 px in from each side and starting 10 px below three quarters
	 * of the height, then clears the whole screen.
	 */
	private void layoutContent() {
		contentX = 10;
		contentWidth = Screen.width - 2 * contentX;
		contentY = (Screen.height * 3) / 4 + 10;
		Draw2.clearPainter.drawRect(0, 0, Screen.width,
				Screen.height);
	}

	/**
	 * While loading, each tick loads slot slotIndex instead of advancing the menu sprite.
	 */
	@Override
	public final void animate() {
		if (loading) {
			GameData.loadSlot(slotIndex);
			return;
		}
		if (menuSprite != null) {
			menuSprite.advance();
		}
	}

	@Override
	public final void handleInput() {
		if (!titleShown) {
			return;
		}
		if (loading) {
			return;
		}
		switch (state) {
		case 1:
			// The selection wraps around. With four words, moving to index 3 sets frame 5 and next
			// frame 6; wrapping to 0 sets frame 13, which exceeds 6, so the next frame is 0.
			if (KeyState.isPressed(0x10080)) {
				if (selectedIndex < menuWords.length - 1) {
					selectedIndex++;
				} else {
					selectedIndex = 0;
				}
				if (selectedIndex == 0) {
					menuFrame = 13;
				} else {
					menuFrame = (selectedIndex << 1) - 1;
				}
				if (menuFrame > 2 * (menuWords.length - 1)) {
					nextMenuFrame = 0;
				} else {
					nextMenuFrame = menuFrame + 1;
				}
				if (menuSprite != null) {
					menuSprite.setFrame(menuFrame);
				} else {
					return;
				}
			} else if (KeyState.isPressed(0x08020)) {
				if (selectedIndex > 0) {
					selectedIndex--;
				} else {
					selectedIndex = menuWords.length - 1;
				}
				if (selectedIndex == 0) {
					menuFrame = 1;
				} else {
					menuFrame = (selectedIndex << 1) + 1;
				}
				if (menuFrame < 0) {
					menuFrame = 0;
				}
				nextMenuFrame = menuFrame - 1;
				if (nextMenuFrame < 0) {
					nextMenuFrame = 2 * (menuWords.length - 1) + 1;
				}
				if (menuSprite != null) {
					menuSprite.setFrame(menuFrame);
				} else {
					return;
				}
			} else if (KeyState.isPressed(0x20040)) {
				if (selectedIndex == 1 && lastSlot == -1) {
					BeginMidlet.showMessage("没有存档", 0, 500);
					return;
				}
				if (selectedIndex == 0) {
					clearAll();
				}
				menuRouter.select(routeTable, selectedIndex, 0);
				openSubMenu("main");
				return;
			}
			return;
		// Confirming an empty slot does nothing more than clear loading; otherwise loading starts,
		// and drawScreen and animate carry it on.
		case 2: {
			MenuScreen menuScreen = this;
			if (KeyState.isPressed(0x20040)) {
				if (GameData.slotNames[menuScreen.slotIndex].equals("")) {
					menuScreen.loading = false;
				} else {
					GameData.selectedSlot = 0;
					menuScreen.loading = true;
					Screen.setLoading(true);
					Draw2.resetDraw();
				}
				return;
			} else if (KeyState.isPressed(0x04200)) {
				// Slot movement wraps between 0 and lastSlot.
				menuScreen.slotIndex++;
				if (menuScreen.slotIndex > menuScreen.lastSlot) {
					menuScreen.slotIndex = 0;
				} else {
					return;
				}
			} else if (KeyState.isPressed(0x02008)) {
				menuScreen.slotIndex--;
				if (menuScreen.slotIndex < 0) {
					menuScreen.slotIndex = menuScreen.lastSlot;
				} else {
					return;
				}
			} else if (KeyState.isPressed(0x80000)) {
				menuScreen.setState(1);
				return;
			}
			return;
		}
		// Volume steps 0 to 3 map to 0, 30, 60 and 100.
		case 3: {
			MenuScreen menuScreen = this;
			if (KeyState.isPressed(0x20040)) {
				if (volumeLevel == 3) {
					return;
				}
			} else if (KeyState.isPressed(0x10080)) {
				if (++volumeLevel > 3) {
					volumeLevel = 3;
				}
				if (volumeLevel == 3) {
					Screen.setVolume(100);
				} else {
					Screen.setVolume(volumeLevel * 30);
				}
			} else if (KeyState.isPressed(0x08020)) {
				if (--volumeLevel < 0) {
					volumeLevel = 0;
				}
				if (volumeLevel == 3) {
					Screen.setVolume(100);
				} else {
					Screen.setVolume(volumeLevel * 30);
				}
			} else if (KeyState.isPressed(0x80000)) {
				menuScreen.setState(1);
				return;
			}
			return;
		}
		case 4: {
			MenuScreen menuScreen = this;
			if (KeyState.isPressed(0x80000)) {
				menuScreen.setState(1);
				return;
			} else {
				return;
			}
		}
		// Return sets state 1 directly, so setState's side effect does not run here. textScroll
		// rises only while negative; setText resets it to 0.
		case 5:
			if (KeyState.isPressed(0x80000)) {
				state = 1;
			}
			if (textScroll < 0 && KeyState.isPressed(0x02008)) {
				textScroll++;
				return;
			}
			break;
		case 6:
			// In state 6, mask 262144 returns to the menu and 0x80000 moves to prompt 8.
			if (KeyState.isPressed(262144)) {
				setState(1);
			}
			if (KeyState.isPressed(0x80000)) {
				setState(8);
				return;
			}
			break;
		case 7:
			// In state 7, mask 262144 restarts the script at "main" and 0x80000 exits.
			if (KeyState.isPressed(262144)) {
				openSubMenu("main");
			}
			if (KeyState.isPressed(0x80000)) {
				Screen.exitGame();
				return;
			}
			break;
		case 8:
			// In state 8, mask 262144 exits with the link set to open in the browser, and 0x80000
			// simply exits.
			if (KeyState.isPressed(262144)) {
				Screen.targetUrl = "http://portal.example/more";
				Screen.openInBrowser = true;
				Screen.exitGame();
			}
			if (KeyState.isPressed(0x80000)) {
				Screen.exitGame();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Loads the script lazily from menuPath, falling back to the default path, and registers this
	 * screen for callbacks; then it starts the named entry.
	 */
	private void openSubMenu(String entryName) {
		if (menuScript == null) {
			if (menuPath == null) {
				menuPath = "/gamess/mainmenu.s";
			}
			menuScript = Draw2.loadMenuData(menuPath, this);
		}
		menuScript.start(entryName);
	}

	/**
	 * Dispatches on the command name. Each branch reads its arguments from data in a fixed order,
	 * so reading more or fewer values would misalign what the script passes next. Unknown commands
	 * are ignored.
	 */
	@Override
	public final void handleCommand(MenuDataStream data, String command) {
		if (command.equals("setText")) {
			// The six ints after the text are read and discarded.
			textContent = data.readString();
			data.readInt();
			data.readInt();
			data.readInt();
			data.readInt();
			data.readInt();
			data.readInt();
			textActive = false;
			textScroll = 0;
			state = 5;
			return;
		}
		if (command.equals("setMoreMenu")) {
			data.readFlag();
			data.readString();
			return;
		}
		if (command.equals("setHelp")) {
			helpText = data.readString();
			state = 4;
			return;
		}
		if (command.equals("initSystemMenu")) {
			return;
		}
		if (command.equals("setMenuBg")) {
			backgroundPath = data.readString();
			return;
		}
		if (command.equals("setOptionSpx")) {
			return;
		}
		if (command.equals("getSelect")) {
			data.writeInt(selectedIndex);
			return;
		}
		if (command.equals("getOptionAction")) {
			return;
		}
		// Clears the item data, resets the session, saves and reloads it, then counts one more
		// session.
		if (command.equals("initGame")) {
			ItemData.itemList.clearItems();
			ItemData.itemCache.clear();
			BeginMidlet.midletSession.reset();
			GameSession.saveSession();
			GameSession.loadSession();
			GameData.sessionCount++;
			return;
		}
		if (command.equals("clearMenu")) {
			resetToMain();
			return;
		}
		// Script states are zero-based and shifted up by one. Value 6, which would be state 7,
		// opens the link and exits instead.
		if (command.equals("setState")) {
			int newValue = data.readInt();
			if (newValue + 1 == 7) {
				openUrl("http://portal.example/more");
				return;
			}
			state = newValue + 1;
			return;
		}
		if (command.equals("getState")) {
			data.writeInt(state);
			return;
		}
		if (command.equals("initMenuWord")) {
			int count = data.readInt();
			menuWords = new String[count];
			// Words are filled from the end, so with count 3 the first string read lands at index
			// 2.
			for (int i = count - 1; i >= 0; i--) {
				menuWords[i] = data.readString();
			}
			return;
		}
		// Clears the stream's waiting flag and stores the number and message text.
		if (command.equals("sendSMS")) {
			data.waiting = false;
			smsNumber = data.readString();
			smsContent = data.readString();
			return;
		}
		if (command.equals("more")) {
			data.readFlag();
			String url = data.readString();
			openUrl(url);
			return;
		}
	}

	/**
	 * Entering state 3 sets slotIndex from Screen.energy/30; energy 65 gives 2.
	 */
	public final void setState(int nextState) {
		state = nextState;
		if (state != 2 && state == 3) {
			slotIndex = Screen.energy / 30;
		}
	}

	/**
	 * Leaves sprites in place; clearAll does the same reset and also drops every sprite, so
	 * drawScreen and resetState reload them.
	 */
	public final void resetToMain() {
		loading = false;
		GameData.selectedSlot = 0;
		menuScript = null;
		state = 0;
	}

	public final void clearAll() {
		loading = false;
		GameData.selectedSlot = 0;
		menuScript = null;
		state = 0;
		birdSprite = null;
		birdSprite2 = null;
		birdSprite3 = null;
		cloudSprite = null;
		cloudSprite2 = null;
		menuSprite = null;
	}

	/**
	 * Stores the link, flags it for the browser, then exits the game.
	 */
	private static void openUrl(String string) {
		Screen.targetUrl = string;
		Screen.openInBrowser = true;
		Screen.exitGame();
	}
}

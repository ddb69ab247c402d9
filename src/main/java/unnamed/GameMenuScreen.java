/*
 * Runs an in-game menu as a state machine on the int state field. paint and handleInput each
 * switch on state, and the MenuPanel objects, which have this object as their listener, report
 * choices back through onEvent, which switches on state again to move to the next screen.
 * openItemList and openConfirm save the state to come back to in returnState or savedState, and
 * openSubMenu saves it in baseState; the back branches restore it. Shop lists from loadItemList
 * (buy, state 19) and loadInventoryList (sell, state 20) share itemIds, itemPrices, listType and
 * itemMode with the confirm handler, which changes gold and the static item and equipment stores.
 * The pause screens, states 11 to 15, read keys in handleInput directly and never reach onEvent.
 */
package unnamed;

import basic.BeginMidlet;

import javax.microedition.lcdui.Graphics;

public class GameMenuScreen extends BaseScene implements MessageListener {
    /**
     * Becomes 1 when a shop list is left while manager is present; callers read it with
     * getPendingResult.
     */
    private int pendingResult;
	/**
	 * Resets the flag and returns 0, the value of the assignment.
	 */
	public int clearResult() {
		return pendingResult = 0;
	}

	public int getPendingResult() {
		return pendingResult;
	}

	/**
	 * No switch here has a case 0, so state 0 paints nothing and ignores keys until another open
	 * method runs.
	 */
	int state = 0;

	/**
	 * The main-menu event last confirmed in state 1. Later role and list picks read it to decide
	 * their meaning: 3 stats, 4 equipment, 5 role inventory, 6 items, 7 tasks.
	 */
	int lastIndex = 0;

	public GameMenuScreen() {
		// openEquipMenu builds equipMenu but also sets state 4, so state is put back to 0 to stay
		// idle.
		openEquipMenu();
		state = 0;
	}

	/**
	 * Builds the panel only on the first call. Later calls only move the cursor back to the first
	 * entry.
	 */
	public void openMainMenu() {
		state = 1;
		if (mainMenu == null) {
			mainMenu = new MenuPanel();
			mainMenu.buildMainMenu();
			mainMenu.setListener(this);
		}
		mainMenu.selectAt(0);
	}

	/**
	 * State that was current when openItemList ran. The values 19 and 20 also mark the buy and
	 * sell shop lists.
	 */
	int returnState;
	/**
	 * Kind of the open list. -1 hides the detail box; 0 and 1 select the physic and equip tables
	 * for detail text and prices; 5 is a role inventory; 10 is an empty sell list.
	 */
	int itemMode;
	/**
	 * openConfirm saves these three, the dialog and the screen under it, so back or bid 101 can
	 * rebuild that dialog or return to that screen.
	 */
	String[] pendingOptions;
	int savedState;
	int pendingSelect;
	/**
	 * Set when a dialog opens while another one is showing; back then rebuilds the saved dialog
	 * instead of leaving state 10.
	 */
	boolean reopenPending;

	/**
	 * The panel is cleared and rebuilt with the role list each time. baseState keeps the caller's
	 * state so that back in case 2 can restore it.
	 */
	public void openSubMenu() {
		if (subMenu == null) {
			subMenu = new MenuPanel();
			subMenu.setListener(this);
		}
		subMenu.clear();
		subMenu.buildRoleMenu();
		baseState = state;
		state = 2;
	}

	/**
	 * Unlike openMainMenu this does not reset the cursor; the back branch of case 4 does that with
	 * selectAt(0).
	 */
	public void openEquipMenu() {
		state = 4;
		if (equipMenu == null) {
			equipMenu = new MenuPanel();
			equipMenu.buildEquipMenu();
			equipMenu.setListener(this);
		}
	}

	/**
	 * One line of description painted at the bottom of state 9 while itemMode is not -1.
	 */
	String detailText = "";
	/**
	 * Right-hand column of state 9, matched to itemMenu rows by index: prices, counts or sell
	 * labels.
	 */
	String[] itemLabels;
	int padding = 4;
	int baseState;

	/**
	 * Id picked in a list and kept for the confirm handler, which buys, sells or uses it.
	 */
	int selectedId;

	MenuPanel mainMenu;
	MenuPanel subMenu;
	MenuPanel equipMenu;
	MenuPanel itemMenu;
	MenuPanel confirmMenu;
	/**
	 * Cache of the hero's equipment names for state 4. It is set to null after equipping so that
	 * the next paint reads it again.
	 */
	String[] equipNames;
	/**
	 * Set when a role is picked in state 2; states 3 and 4 paint from it.
	 */
	RoleSprite hero;
	/**
	 * Parallel arrays for the pause menu built by initMenuItems; menuIndex is the highlighted row.
	 */
	public static int[] menuX;
	public static int[] menuY;
	public static String[] menuLabels;
	public static byte menuIndex;
	public String infoText;
	/**
	 * Help scroll position in lines, kept between -hiddenLines and 0 by case 14 of handleInput.
	 */
	public int scrollOffset;
	public boolean canScroll;
	public int listHeight;
	public int bgRed = 0;
	public int bgGreen = 0;
	public int bgBlue = 0;
	public int fontRed = 255;
	public int fontGreen = 255;
	public int fontBlue = 255;
	/**
	 * Paints the help page. The text is shifted up by fontHeight + 1 for each step of scrollOffset
	 * and clipped to a band from y 20 that is listHeight tall, with a scroll track at the right.
	 */
	public void drawHelp(Graphics g){
		g.setColor(bgRed, bgGreen, bgBlue);//设置为黑色
		g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        int x = 15;
        // With fontHeight 12 and scrollOffset -2, the first line starts at 20 - 26 = -6, above the
        // clip band.
        int y = 20+scrollOffset*(GameCanvas.fontHeight + 1);
        listHeight = GameCanvas.screenHeight-40;
        int visibleLines = listHeight/(GameCanvas.fontHeight+1);
        Resources.palettePrimary.paintStyled(g, 0,  0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.fillTriangle(GameCanvas.screenWidth-20, 20, GameCanvas.screenWidth-25, 25, GameCanvas.screenWidth-15, 25);
        g.fillTriangle(GameCanvas.screenWidth-20, GameCanvas.screenHeight-20, GameCanvas.screenWidth-25, GameCanvas.screenHeight-25, GameCanvas.screenWidth-15, GameCanvas.screenHeight-25);
        g.fillRect(GameCanvas.screenWidth-24, 30, 8, listHeight-20);
        g.setClip(0, 20, GameCanvas.screenWidth, listHeight);
        g.setColor(fontRed, fontGreen, fontBlue);
        GameUtils.drawWrappedText(g, infoText, x, y, GameCanvas.screenWidth-40,Graphics.LEFT|Graphics.TOP);
        g.setColor(0x00ff00);
        // hiddenLines counts the lines that do not fit, and the thumb height splits the track
        // (listHeight - 20) into hiddenLines + 1 positions. With listHeight 280 and fontHeight 12,
        // 21 lines are visible; 31 text lines give hiddenLines 10 and a 23 px thumb, which starts
        // at y 76 for an offset of -2.
        int hiddenLines = GameUtils.lineCount-visibleLines;
        if(hiddenLines<0)hiddenLines = 0;
        int thumbHeight = (listHeight-20)/(hiddenLines+1);
        
        g.fillRect(GameCanvas.screenWidth-24, -scrollOffset*thumbHeight+30, 8, thumbHeight+1);
        // GameUtils.lineCount is read after the text is drawn. Scrolling stays allowed while
        // lineCount + scrollOffset > visibleLines: with 31 lines and 21 visible it stops at offset
        // -10, which equals hiddenLines.
        if((GameUtils.lineCount+scrollOffset)*(GameCanvas.fontHeight + 1)>(GameCanvas.fontHeight + 1)*visibleLines)canScroll = true;
        else canScroll = false;
        g.setColor(0x5A3808);
        g.drawString("返回", GameCanvas.screenWidth-2, GameCanvas.screenHeight-2, Graphics.BOTTOM|Graphics.RIGHT);        
	}
	/**
	 * Builds the pause menu: four rows, including music settings, when BeginMidlet.started is
	 * true, otherwise three.
	 */
	public void initMenuItems() {
		state = 12;//切换为菜单绘制的状态
		menuIndex = 0;
		if (BeginMidlet.started) {
			menuX = new int[4];
			menuY = new int[4];
			for (int i = 0; i < menuY.length; i++) {
				menuX[i] = GameCanvas.getInstance().getWidth()/2;
			}
			// Rows sit 35 px apart. The three-row form drops the top row, so the remaining rows
			// keep the same positions.
			menuY = new int[]{100,135,170,205,};
			menuLabels = new String[] { "游戏帮助","音乐设置","返回游戏","返回主菜单",};
		}else {
			menuX = new int[3];
			menuY = new int[3];
			for (int i = 0; i < menuY.length; i++) {
				menuX[i] = GameCanvas.getInstance().getWidth()/2;
			}
			menuY = new int[]{135,170,205,};
			menuLabels = new String[] { "游戏帮助","返回游戏","返回主菜单",};
		}
	}
	/**
	 * Reuses one panel for every list. Callers set state before the call so that returnState
	 * records it (19 or 20 for shop lists). itemMode, detailText and itemLabels are reset here, so
	 * callers must set them after the call.
	 */
	public void openItemList(final int ids[ ], final String names[ ], int taskType) {
		if (itemMenu == null) {
			itemMenu = new MenuPanel();
			itemMenu.setListener(this);
		}
		itemMenu.clear();
		itemMenu.buildDefaultItemList(ids, names, taskType);
		returnState = state;
		state = 9;
		itemMode = -1;
		detailText = "";
		itemLabels = null;
	}

	/**
	 * There are three cases. From the role picker (state 2) it enters state 10 without saving, so
	 * the dialog that led there stays saved. From any other state it saves the dialog and the
	 * state. Inside state 10 it only replaces the shown options and marks reopenPending, so
	 * savedState still points at the screen under the first dialog.
	 */
	public void openConfirm(final String[] options, final int select) {
		if (confirmMenu == null) {
			confirmMenu = new MenuPanel();
			confirmMenu.setListener(this);
		}
		confirmMenu.clear();
		confirmMenu.buildTextMenu(options, select);
		if (state == 2) {
			state = 10;
			reopenPending = false;
		} else if (state != 10) {
			pendingOptions = options;
			pendingSelect = select;
			savedState = state;

			state = 10;
			reopenPending = false;
		} else {
			reopenPending = true;
		}
	}

	@Override
	public void paint(Graphics g) {
		switch (state) {

		case 1:
			mainMenu.paint(g);
			break;
		case 2:
			subMenu.paint(g);
			break;
		case 3:
			Resources.palettePrimary.paintStyled(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			g.setColor(0x5A3808);
			g.drawString("返回", GameCanvas.screenWidth - 4, GameCanvas.screenHeight - 6, Graphics.BOTTOM | Graphics.RIGHT);

			g.setColor(0x5A3808);
			int cx = 30;
			int cx2 = GameCanvas.screenWidth / 2;
			int textY = 25;
			int startY = 20;
			int textGap1 = 23;
			// The stats alternate columns: two on row y 20, then one per 23 px step from y 48 to y
			// 163.
			g.drawString("等级 " + hero.getLevel(), cx, startY, 0);
			g.drawString("银两 " + RoleSprite.gold, cx2, startY, 0);
			g.drawString("血气 " + hero.getHp() + "/" + hero.getMaxHp(), cx, textY + textGap1, 0);
			g.drawString("攻击 " + hero.getAttack(), cx2, textY + 2 * textGap1, 0);
			g.drawString("法力 " + hero.getMp() + "/" + hero.getMaxMp(), cx, textY + 3 * textGap1, 0);
			g.drawString("防御 " + hero.getDefense(), cx2, textY + 4 * textGap1, 0);
			g.drawString("经验 " + hero.getExp() + "/" + hero.expToNextLevel(), cx, textY + 5 * textGap1, 0);
			g.drawString("迅捷 " + hero.getSpeed(), cx2, textY + 6 * textGap1, 0);

			break;

		case 4:
			equipMenu.paint(g);
			// hero must be set before this state is painted; a role pick in state 2 sets it.
			if (equipNames == null)
				equipNames = hero.getEquipNames();
			for (int i = 0; i < equipMenu.getItemCount(); i++) {
				Brick it = equipMenu.getItem(i);
				g.setColor(it.shadowColor);
				if (it.equals(equipMenu.getSelected()))
					g.setColor(it.highlightColor);
				g.drawString(equipNames[i], GameCanvas.screenWidth / 2, it.getY(), 0);
			}
			break;

		case 9:
			itemMenu.paint(g);
			// Labels are right-aligned 20 px from the edge. Hidden rows are skipped and the
			// selected row uses its highlight color.
			if (itemLabels != null) {
				for (int i = 0; i < itemMenu.getItemCount(); i++) {
					Brick it = itemMenu.getItem(i);
					if (!it.isVisible())
						continue;
					g.setColor(it.shadowColor);
					if (it.equals(itemMenu.getSelected()))
						g.setColor(it.highlightColor);
					g.drawString(itemLabels[i], GameCanvas.screenWidth - 20, it.getY(), Graphics.RIGHT | Graphics.TOP);
				}
			}
			// The gold banner appears only on shop lists.
			if (returnState == 19 || returnState == 20) {
				Resources.palettePrimary.paintStyled(g, GameCanvas.screenWidth / 2, 0, GameCanvas.screenWidth / 2, GameCanvas.fontHeight + 8);
				g.setColor(0x5A3808);
				g.drawString("银两 " + RoleSprite.gold, GameCanvas.screenWidth - 4, 4, Graphics.TOP | Graphics.RIGHT);
			}
			if (itemMode != -1) {
				Resources.palettePrimary.paintStyled(g, 0, GameCanvas.screenHeight - GameCanvas.cjkCharWidth - 12, GameCanvas.screenWidth, GameCanvas.fontHeight + 12);
				g.setColor(0x5A3808);
				g.drawString(detailText, 6, GameCanvas.screenHeight - GameCanvas.cjkCharWidth - 6, 0);
			}
			break;

		case 10:
			confirmMenu.paint(g);
			break;


		case 11 ://音量状态的绘制


			int boxX = GameCanvas.screenWidth / 2 - 30;
			int boxY = GameCanvas.screenHeight / 2 - (GameCanvas.fontHeight + padding * 2) / 2;
			int boxWidth = 60;
			int boxHeight = GameCanvas.fontHeight + padding * 2;
			Resources.palettePrimary.paintStyled(g, boxX, boxY, boxWidth, boxHeight);
			g.setColor(0x00ff00);
			// Draws one 4 px bar every 5 px; at volume 10 the last bar ends 54 px into the 60 px
			// box.
			for (int i = 0; i < SoundPlayer.volume; i++) {
				g.fillRect(boxX + 5 + 5 * i, boxY + 6, 4, boxHeight - 12);

			}

			break;
		case 12 :
			Resources.palettePrimary.paintStyled(g, 0,  0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			g.setColor(0xA4D9C3);

			// Labels are drawn bottom-anchored at menuY, so the 100 px highlight spans from menuY
			// - fontHeight - 3 to menuY + 3.
			g.fillRect(GameCanvas.getInstance().getWidth()/2-50, menuY[menuIndex]-GameCanvas.fontHeight-3, 100, GameCanvas.fontHeight+6);
			g.setColor(0x5A3808);

			for (int i = 0; i < menuX.length; i++) {
				g.drawString(menuLabels[i], menuX[i], menuY[i], Graphics.HCENTER|Graphics.BOTTOM);
			}
			g.drawString("返回", GameCanvas.screenWidth-4, GameCanvas.screenHeight-4, Graphics.RIGHT|Graphics.BOTTOM);
			g.drawString("确定", 4, GameCanvas.screenHeight-4, Graphics.LEFT|Graphics.BOTTOM);
			break;
		case 13 :
			Resources.palettePrimary.paintStyled(g, 0,  0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			int centerX = GameCanvas.getInstance().getWidth()/2;
			int centerY = GameCanvas.getInstance().getHeight()/2;
			g.setColor(0xA4D9C3);
			// The highlight sits behind the "音乐开" (music on) row when music is on, otherwise
			// behind "音乐关" (music off); the rows are 50 px apart.
			if(GameCanvas.musicOn){
				g.fillRect(centerX-GameCanvas.cjkCharWidth*2, centerY-GameCanvas.fontHeight-4-25, GameCanvas.cjkCharWidth*4, GameCanvas.cjkCharWidth+8);

			}else{
				g.fillRect(centerX-GameCanvas.cjkCharWidth*2, centerY-GameCanvas.fontHeight-4+25, GameCanvas.cjkCharWidth*4, GameCanvas.cjkCharWidth+8);		
			}
			g.setColor(0);
			g.drawString("音乐开", centerX, centerY-25, Graphics.BOTTOM|Graphics.HCENTER);
			g.drawString("音乐关", centerX, centerY+25, Graphics.BOTTOM|Graphics.HCENTER);
			g.setColor(0x5A3808);
			g.drawString("返回", GameCanvas.screenWidth-4, GameCanvas.screenHeight-4, Graphics.RIGHT|Graphics.BOTTOM);			
			break;
		case 14:
			drawHelp(g);
			break;
		case 15:
			Resources.palettePrimary.paintStyled(g, 0,  0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			g.drawString("确定返回主菜单？", GameCanvas.screenWidth/2, GameCanvas.screenHeight/2, Graphics.BOTTOM|Graphics.HCENTER);
			g.drawString("返回", GameCanvas.screenWidth-4, GameCanvas.screenHeight-4, Graphics.RIGHT|Graphics.BOTTOM);
			g.drawString("确定", 4, GameCanvas.screenHeight-4, Graphics.LEFT|Graphics.BOTTOM);
			break;
		}
	}
	@Override
	public void update() {
		switch (state) {
		}
	}
	/**
	 * Panel states pass keys to their panel, which calls onEvent. The pause states 11 to 15 read
	 * KeyState here.
	 */
	@Override
	public void handleInput() {
		switch (state) {
		case 1:
			mainMenu.handleKeys();
			break;
		case 2:
			subMenu.handleKeys();
			break;
		case 3:
			if (KeyState.consumeKey(524288))
				state = 2;
			break;

		case 4:
			equipMenu.handleKeys();
			break;

		case 9:
			itemMenu.handleKeys();
			break;

		case 10 :
			confirmMenu.handleKeys();
			break;
		case 11:

			// isKeyDown is polled, not consumed, so holding a key changes the volume once per
			// call. The volume is clamped to 0..10 and passed to the player scaled to 0..100.
			if (KeyState.isKeyDown(65536)) {
				SoundPlayer.volume++;
				if (SoundPlayer.volume > 10) {
					SoundPlayer.volume = 10;
				}
				SoundPlayer.getInstance().setVolume(SoundPlayer.volume * 10);
			} else if (KeyState.isKeyDown(32768)) {
				SoundPlayer.volume--;
				if (SoundPlayer.volume < 0) {
					SoundPlayer.volume = 0;
				}
				SoundPlayer.getInstance().setVolume(SoundPlayer.volume * 10);
			} else if (KeyState.consumeKey(655360))
				state = 10;
			break;
			
		case 12:
			if (KeyState.consumeKey(524288)) {
				// Closing the pause menu turns monster AI back on and removes this layer.
				MonsterSprite.aiEnabled = true;
				GameCanvas.removeLayer(BeginMidlet.gameMenu);
			}else if (KeyState.consumeKey(16896)) {
				// Key 16896 steps forward and 8200 steps back, both wrapping: with four rows, 3
				// goes to 0 and 0 goes to 3.
				menuIndex++;
				if(menuIndex>menuX.length-1){
					menuIndex = 0;
				}
	        }else if (KeyState.consumeKey(8200)) {
	        	menuIndex--;
	        	if(menuIndex<0){
	        		menuIndex = (byte) (menuX.length-1);
	        	}
	        }else if (KeyState.consumeKey(131136)||KeyState.consumeKey(262144)) {
	        	if (menuLabels[menuIndex].equals("游戏帮助")){
	        		state = 14;
				}else if (menuLabels[menuIndex].equals("音乐设置")) {
					state = 13;
				}else if(menuLabels[menuIndex].equals("返回游戏")){
					MonsterSprite.aiEnabled = true;
					GameCanvas.removeLayer(BeginMidlet.gameMenu);
				}else if(menuLabels[menuIndex].equals("返回主菜单")){
					state = 15;
				}
			}
			break;
		case 13:
        	if (KeyState.consumeKey(524288)) {
				state = 12;
			}else if (KeyState.consumeKey(16896)) {
				// Key 16896 only turns music off; 8200 turns it on and sets both request flags, as
				// the sound option of the save dialog does.
				if(GameCanvas.musicOn){
					GameCanvas.musicOn = false;
					SoundPlayer.getInstance().stop();
				}
			}else if (KeyState.consumeKey(8200)) {
				GameCanvas.musicOn = true;
				GameCanvas.musicPending = true;
				GameCanvas.musicRequested = true;
			}
			break;
		case 14 ://游戏帮助
        	if (KeyState.consumeKey(524288)) {
				state = 12;
			}
        	// canScroll comes from the last drawHelp call. Moving down is allowed only while
        	// canScroll is true and moving up only while the offset is below 0, which keeps the
        	// offset between -hiddenLines and 0.
        	if(canScroll){
        		if (KeyState.consumeKey(16896)) {
        			scrollOffset--;
        		}
        	}
        	if(scrollOffset<0){
        		if (KeyState.consumeKey(8200)) {
        			scrollOffset++;
        		}
        	}
			break;
        case 15://返回主菜单
        	// Confirming removes this layer and shows the main menu screen.
        	if (KeyState.consumeKey(131136)||KeyState.consumeKey(262144)) {
				MonsterSprite.aiEnabled = true;
				GameCanvas.removeLayer(BeginMidlet.gameMenu);
				BeginMidlet.getInstance().showMenuScreen();
			}else if (KeyState.consumeKey(524288)) {
				state = 12;
			}
			break;
		}
	}

	/**
	 * As used here, event is the chosen row index. bid is the row's item id in state 9 (-1 for the
	 * unequip row) and the select tag given to openConfirm in state 10.
	 */
	public void onEvent(int key, int event, int bid, String command) {
		switch (state) {
		case 1:
			// Events 3, 4 and 5 all open the role picker, and lastIndex then decides what the pick
			// means. Event 6 asks items or equipment, 8 asks save, load or sound, and 9 passes
			// code 1 to manager.
			if (key == 131136) {
				if (event == 3 || event == 4 || event == 5)
					openSubMenu();
				else if (event == 6)
					openConfirm(new String[] { "药品", "装备" }, 6);
				else if (event == 7)
					BeginMidlet.showProgress(BeginMidlet.taskView.findTask(0).getDescription(), 0,500);
				else if (event == 8)
					openConfirm(new String[] { "存档", "读档", "声音" }, 8);
				else if (event == 9) {
					System.out.println("");
					manager.onEvent(sceneId,1,0,"");
				}
				lastIndex = event;
			} else if (key == 524288) {
				state = 0;
				lastIndex = 0;
				manager.onEvent(sceneId,0,0,"");
			}
			break;
		case 2:
			if (key == 131136) {
				// For lastIndex 6 the use/cancel dialog opens from state 2 and so saves nothing;
				// pendingOptions still hold the items/equipment dialog, which bid 101 rebuilds.
				hero = BeginMidlet.getRoles()[event];
				if (lastIndex == 5) {
					openItemList(hero.getInventoryIds(), hero.getInventory().getNames(), 17);
					if (hero.getInventoryIds().length > 0){
						detailText = Skill.lookupText(hero.getInventoryIds()[0]);
					}
					itemMode = 5;
					itemMenu.setInputMode(1);
				} else if (lastIndex == 6)
					openConfirm(new String[] { "使用", "取消" }, 101);
				else
					state = lastIndex;
			} else if (key == 524288) {
				// Going back to an item list refreshes the counts, since a use may have changed
				// them.
				state = baseState;
				if (lastIndex == 6) {
					itemLabels = GameUtils.intArrayToStrings(RoleSprite.items.getValues());
				}
			}
			break;

		case 4:
			if (key == 131136) {
				// Builds the list for the chosen slot with an extra first row, id -1, that
				// unequips. For usable ids 12 and 15 the ids are {-1,12,15} and the count labels
				// are {"", count12, count15}.
				int[] items = collectUsableItems(hero, event);
				int[] ids = new int[items.length + 1];
				ids[0] = -1;
				for (int i = 0; i < items.length; i++) {
					ids[i + 1] = items[i];
				}
				String[] fullLabels = new String[ids.length];
				fullLabels[0] = "卸下装备";
				for (int i = 1; i < fullLabels.length; i++) {
					fullLabels[i] = EquipEntry.getName(ids[i]);
				}

				openItemList(ids, fullLabels, 0);
				detailText = "";
				itemMode = 1;
				String[] subLabels = GameUtils.intArrayToStrings(getUsableItems(hero, event));
				itemLabels = new String[ids.length + 1];
				itemLabels[0] = "";
				for (int i = 0; i < subLabels.length; i++) {
					itemLabels[i + 1] = subLabels[i];
				}
			} else if (key == 524288) {
				state = 2;

				// Clearing the cache makes the next paint of state 4 read the hero's names again.
				equipNames = null;
				equipMenu.selectAt(0);
			}
			break;

		case 5:
			if (key == 524288) {
				state = 2;
				equipMenu.selectAt(0);
			}
			break;

		case 9:

			if (key == 131136) {

				// Equipment lists return to state 4. The unequipped slot is the anchorX of the
				// selected row in equipMenu. The shop checks below run for every lastIndex.
				if (lastIndex == 4) {
					if (bid == -1) {
						state = lastIndex;
						hero.unequipSlot(equipMenu.getSelected().getAnchorX());
						equipNames = null;
					} else {
						state = lastIndex;
						hero.equip(bid);
						equipNames = null;
					}
				}else if(lastIndex == 7){
					BeginMidlet.showProgress(BeginMidlet.taskView.findTask(bid).getDescription(), 0,500);
				} else if (lastIndex == 6) {
					if (itemMode == 0 && RoleSprite.items.getKeys().length > 0) {
						// Picking a consumable opens the role picker, and selectedId keeps the
						// item for the use dialog (bid 101).
						openSubMenu();
						selectedId = bid;
					}
				}
				// returnState 19 marks the list opened by loadItemList. If the price would take
				// gold below zero, a message shows and no confirm opens. Otherwise the
				// confirm's select of 19 routes the answer to the purchase branch.
				if (returnState==19) {
					int value = 0;
					if (listType == 0) {
						value = PhysicRecord.getPrice(bid);
					} else{
						value = EquipEntry.getPrice(bid);
					}
					if ((RoleSprite.gold - value) < 0) {
						BeginMidlet.showProgress("金钱不够", 1,500);
						return;
					}
					openConfirm(new String[] { "确定", "取消" }, returnState);
					selectedId = bid;
				}
				else if(returnState==20){
					// Selling is confirmed only when the list is not empty.
					if (this.itemIds.length > 0) {
						openConfirm(new String[] { "确定", "取消" }, returnState);
					}else{
						return;
					}					
					selectedId = bid;
				}
			} else if (key == 8200 || key == 16896) {
				// On each cursor move the detail text is looked up in the table chosen by
				// itemMode; the unequip row (bid -1) clears it.
				GameUtils.updateItemLayout(itemMenu, key, event);
				if (bid != -1) {
					if (itemMode == 0) {
						detailText = PhysicRecord.getText(bid);
					} else if (itemMode == 1) {
						detailText = EquipEntry.getText(bid);
					} else if (itemMode == 2) {
						detailText = TaskDb.getTaskText(bid);
					} else if(itemMode == 5){
						if (hero.getInventoryIds().length > 0)
							detailText = Skill.lookupText(bid);
						else
							detailText = "";						
					}
				} else
					detailText = "";
			} else if (key == 524288) {
				state = returnState;

				// Leaving a shop list shows the dialog and sets pendingResult to 1, which is read
				// through getPendingResult. Nothing happens if manager is null.
				if (returnState==19||returnState==20) {
					if (manager != null) {
						manager.onEvent(sceneId,0,0,"");
						pendingResult = 1;
					}
				}
			}

			break;

		case 10 : {

			if (key == 131136) {
				// event 0 saves and event 1 loads slot 0. A successful load also passes code 0 to
				// manager.
				if (bid == 8) {
					if (event == 0) {
						SaveManager.saveRecord(0);

						BeginMidlet.showProgress("存档成功", 0,500);

					} else if (event == 1) {
						if(BeginMidlet.rmsStore.loadRecord(0)){
							manager.onEvent(sceneId,0,0,"");
							BeginMidlet.showProgress("读档成功", 0,500);
						}else{
							BeginMidlet.showProgress("没有存档", 0,500);
						}

					} else if (event == 2) {
						if (GameCanvas.musicOn) {
							GameCanvas.musicOn = false;
							SoundPlayer.getInstance().stop();
							BeginMidlet.showProgress("音乐关", 0,500);
						} else {
							GameCanvas.musicOn = true;
							GameCanvas.musicPending = true;
							GameCanvas.musicRequested = true;			
							BeginMidlet.showProgress("音乐开", 0,500);
						}
					}
				} else if (bid == 81) {
					SaveManager.saveRecord(event);

					BeginMidlet.showProgress("存档成功", 0,500);

				} else if (bid == 82) {
					if(BeginMidlet.rmsStore.loadRecord(event)){
						manager.onEvent(sceneId,0,0,"");
						BeginMidlet.showProgress("读档成功", 0,500);
					}else{
						BeginMidlet.showProgress("没有存档", 0,500);
					}
				} else if (bid == 6) {
					// event is the chosen row; for rows 0 and 1 it also becomes itemMode. An empty
					// store shows a message and leaves the dialog open.
					if (event == 0) {
						if (RoleSprite.items.getKeys().length > 0) {
							openItemList(RoleSprite.items.getKeys(), RoleSprite.items.getNames(),0);
							itemLabels = GameUtils.intArrayToStrings(RoleSprite.items.getValues());
							detailText = PhysicRecord.getText(RoleSprite.items.getKeys()[0]);
							itemMode = event;
							itemMenu.setInputMode(1);
						} else {
							BeginMidlet.showProgress("没有物品", 0,500);
						}
					} else if (event == 1) {
						if (RoleSprite.equips.getKeys().length > 0) {
							openItemList(RoleSprite.equips.getKeys(), RoleSprite.equips.getNames(),0);
							itemLabels = GameUtils.intArrayToStrings(RoleSprite.equips.getValues());
							detailText = EquipEntry.getText(RoleSprite.equips.getKeys()[0]);
							itemMode = event;
							itemMenu.setInputMode(1);
						} else {
							BeginMidlet.showProgress("没有装备", 0,500);
						}
					} else if (event == 2) {
						openItemList(RoleSprite.tasks.getKeys(), RoleSprite.tasks.getNames(),17);
						 if (RoleSprite.tasks.getKeys().length > 0)
						detailText =TaskDb.getTaskText(RoleSprite.tasks.getKeys()[0]);
					}
                    
				} else if (bid == 100) {

					hero = BeginMidlet.getRoles()[event];
					hero.applyItemEffect(selectedId);
					RoleSprite.items.subtract(selectedId, 1);
				}
                else if(bid == 19){
                	// event 0 is the confirm row. savedState is 9 here, because the dialog was
                	// opened from the list, so the buy list stays open. Gold 100 with price 30
                	// leaves 70; the check in case 9 keeps gold from going negative.
                	if(event==0){
                		if(itemMode == 0){
                			RoleSprite.items.add(selectedId, 1);
                			RoleSprite.gold -= PhysicRecord.getPrice(selectedId);
                			state = savedState;
                		}else if(itemMode == 1){
                			RoleSprite.equips.add(selectedId, 1);
                			RoleSprite.gold -= EquipEntry.getPrice(selectedId);
                			state = savedState;
                		}
                		
                	}else{
                		state = savedState;
                	}
                }
				else if(bid == 20){
                	if(event==0){
                		if(itemMode == 0){
                			RoleSprite.items.subtract(selectedId, 1);
                			// A sale pays half the price with integer division: a price of 25
                			// returns 12.
                			RoleSprite.gold += PhysicRecord.getPrice(selectedId)/2;
							state = savedState;
							
							int count = RoleSprite.items.get(selectedId);
							if(count<=0){
								// When the last unit is sold, the whole list is rebuilt so the row
								// disappears. Otherwise only the label of the selected row is
								// updated, using itemPrices in row order.
								loadInventoryList(listType);
								
							}else{
								itemLabels[itemMenu.selectedIndex] = String.valueOf(itemPrices[itemMenu.selectedIndex]/2) +"  x" +count;
								
							}
							
                		}else if(itemMode == 1){
                			RoleSprite.equips.subtract(selectedId, 1);
                			RoleSprite.gold += EquipEntry.getPrice(selectedId)/2;
                			state = savedState;
                			int count = RoleSprite.equips.get(selectedId);
                			if(RoleSprite.equips.get(selectedId)<=0){
                				loadInventoryList(listType);
                			}else{
								itemLabels[itemMenu.selectedIndex] = String.valueOf(itemPrices[itemMenu.selectedIndex]/2) +"  x" +count;
                            }
                			
                		}
                		
                	}else{
                		state = savedState;
                	}
                }
				else if(bid == 200){
					// Handles the single-option dialog from showContinue. The music request flags
					// follow musicOn, and event picks manager code 0, code 1 or an exit request.
					GameCanvas.active = true;
					if (GameCanvas.musicOn) {
						GameCanvas.musicPending = true;
						GameCanvas.musicRequested = true;			
					}else{
						GameCanvas.musicPending = false;
						GameCanvas.musicRequested = false;			
					}
					if (event == 0){
						manager.onEvent(sceneId,0,0,"");
					}else if (event == 1){
						manager.onEvent(sceneId,1,0,"");
					}else if(event == 2){
						BeginMidlet.getInstance().requestExit();
					}
				} else if (bid == 101) {
					if (event == 0) {
						// After use the items/equipment dialog is rebuilt under state 2. If that
						// was the last unit, the list in baseState is rebuilt and shown instead.
						hero.applyItemEffect(selectedId);
						RoleSprite.items.subtract(selectedId, 1);
						
						state = 2;
						confirmMenu.clear();
						confirmMenu.buildTextMenu(pendingOptions, pendingSelect);
						
						if (RoleSprite.items.get(selectedId) <= 0) {

							state = baseState;
							itemMenu.clear();
							itemMenu.buildDefaultItemList(RoleSprite.items.getKeys(), RoleSprite.items.getNames(),0);
							itemLabels = GameUtils.intArrayToStrings(RoleSprite.items.getValues());
							detailText = "";
							if (RoleSprite.items.getKeys().length > 0)
								detailText = PhysicRecord.getText(RoleSprite.items.getKeys()[0]);
						}
					} else {
						state = 2;
						confirmMenu.clear();
						confirmMenu.buildTextMenu(pendingOptions, pendingSelect);
					}
				}
			} else if (key == 524288) {

				// Back is ignored for bid 200, so the continue dialog can only be confirmed.
				if (bid != 200){
					if (bid == 101) {
						state = 2;
						confirmMenu.clear();
						confirmMenu.buildTextMenu(pendingOptions, pendingSelect);
					}else if(reopenPending){
						openConfirm(pendingOptions, pendingSelect);
						reopenPending = false;
					}else{
						state = savedState;
					}
				}
			}
		}
		}
	}

	/**
	 * Keeps the equipment keys whose group matches, in store order, growing the array by one for
	 * each match.
	 */
	public int[] getIdsOfType(int group) {
		int[] keys = RoleSprite.equips.getKeys();
		int[] values = new int[0];
		for (int i = 0; i < keys.length; i++) {
			int cat = EquipEntry.getGroup(keys[i]);
			if (cat == group) {
				int[] temp = values;
				values = new int[temp.length + 1];
				for (int j = 0; j < temp.length; j++) {
					values[j] = temp[j];
				}
				values[temp.length] = keys[i];
			}
		}
		return values;
	}

	/**
	 * Applies the same filter as getIdsOfType but returns the counts, so both results match index
	 * for index.
	 */
	public int[] getCountsOfType(int group) {
		int[] keyArr = RoleSprite.equips.getKeys();
		int[] valArr = RoleSprite.equips.getValues();
		int[] filtered = new int[0];
		for (int i = 0; i < keyArr.length; i++) {
			int cat = EquipEntry.getGroup(keyArr[i]);
			if (cat == group) {
				int[] temp = filtered;
				filtered = new int[temp.length + 1];
				for (int j = 0; j < temp.length; j++) {
					filtered[j] = temp[j];
				}
				filtered[temp.length] = valArr[i];
			}
		}
		return filtered;
	}

	/**
	 * Keeps the counts of items whose category is the hero's id mod 100, the hero's stage, or 5;
	 * an id of 102 matches category 2. It filters in the same order as collectUsableItems, so the
	 * counts line up with those ids.
	 */
	public int[] getUsableItems(RoleSprite hero, int equipType) {
		int[] ids = getIdsOfType(equipType);
		int[] counts = getCountsOfType(equipType);
		int[] list = new int[0];
		for (int i = 0; i < counts.length; i++) {

			int cat = EquipEntry.getCategory(ids[i]);
			if (cat == hero.getId() % 100 || cat == hero.getStage() || cat == 5) {
				int[] tmp = list;
				list = new int[tmp.length + 1];
				for (int j = 0; j < tmp.length; j++) {
					list[j] = tmp[j];
				}
				list[tmp.length] = counts[i];
			}
		}
		return list;
	}

	/**
	 * Returns the ids that pass the same category test as getUsableItems.
	 */
	public int[] collectUsableItems(RoleSprite hero, int equipType) {
		int[] pool = getIdsOfType(equipType);
		int[] tmp = new int[0];
		for (int i = 0; i < pool.length; i++) {

			int cat = EquipEntry.getCategory(pool[i]);
			if (cat == hero.getId() % 100 || cat == hero.getStage() || cat == 5) {
				tmp = GameUtils.growArray(tmp, 1);
				tmp[tmp.length - 1] = pool[i];
			}
		}
		return tmp;
	}


	public void showContinue() {
		// Opens a single-option dialog tagged 200, which the confirm handler treats as "continue".
		openConfirm(new String[] { "继续游戏", }, 200);
	}

	/**
	 * Source of the shop list: 0 consumables, 1 equipment of group 0, 2 the other groups, 3 all
	 * equipment.
	 */
	int listType;
	/**
	 * Replaced by each load; the sell branch in case 9 checks it for emptiness.
	 */
	int itemIds[] = new int[] {0,1,2,3,4,5,6,7,8};
	/**
	 * Full prices for the sell list, in row order; only loadInventoryList sets them.
	 */
	int itemPrices[];

	/**
	 * Builds the buy list from the id column of the data file and shows the full price next to
	 * each row.
	 */
	public void loadItemList(int type) {
		listType = type;

		if (listType == 0) {
			itemIds = GameUtils.parseIntArray(TableReader.readColumn("/gamedb/physic.db", 0));
		} else {
			String[] col0 = TableReader.readColumn("/gamedb/equip.db", 0);
			int[] filtered1 = new int[0];
			for (int i = 0; i < col0.length; i++) {
				if (listType == 1) {
					int num = Integer.parseInt(col0[i]);
					int cat = EquipEntry.getGroup(num);
					if (cat == 0) { 
						filtered1 = GameUtils.appendInt(filtered1, num);
					}
				}else if(listType == 2){
					int num = Integer.parseInt(col0[i]);
					int cat = EquipEntry.getGroup(num);
					if (cat != 0) { 
						filtered1 = GameUtils.appendInt(filtered1, num);
					}
				}
				else if(listType == 3){
					// For type 3 the whole column is taken as it stands; an empty file leaves the
					// list empty.
					filtered1 = GameUtils.parseIntArray(col0);
				}
			}
			itemIds = filtered1;
		}


		int[] prices = new int[itemIds.length];
		String[] str = new String[itemIds.length];
		for (int i = 0; i < itemIds.length; i++) {
			if (listType == 0) {
				prices[i] = PhysicRecord.getPrice(itemIds[i]);
				str[i] = PhysicRecord.getName(itemIds[i]);
			} else{
				prices[i] = EquipEntry.getPrice(itemIds[i]);
				str[i] = EquipEntry.getName(itemIds[i]);
			}

		}
		// Set before openItemList so returnState becomes 19, which marks the buy list for paint
		// and onEvent.
		state = 19;
		openItemList(itemIds, str,0);
		// With no rows, itemMode stays -1 and the detail box is hidden.
		if (itemIds.length > 0){
			
			if(listType == 0){
				detailText = PhysicRecord.getText(itemIds[0]);
				itemMode = 0;
			} else{
				itemMode = 1;
				detailText = EquipEntry.getText(itemIds[0]);
			}
		}

		itemLabels = GameUtils.intArrayToStrings(prices);
		itemMenu.setInputMode(1);
	}

	/**
	 * Builds the sell list from the player's own stores, keeping counts alongside ids.
	 */
	public void loadInventoryList(int type){
		listType = type;
		int[] counts = new int[0];
		itemIds = new int[0];
		if (listType == 0) {
			int[] keys = RoleSprite.items.getKeys();
			int[] values = RoleSprite.items.getValues();
			for(int i = 0 ;i<keys.length;i++){
				itemIds = GameUtils.appendInt(itemIds, keys[i]);
				counts = GameUtils.appendInt(counts, values[i]);
				
			}

		} else {
			int[] keys = RoleSprite.equips.getKeys();
			int[] values = RoleSprite.equips.getValues();
			for (int i = 0; i < keys.length; i++) {
				if (listType == 1) {
					int cat = EquipEntry.getGroup(keys[i]);
					if (cat == 0) { 
						itemIds = GameUtils.appendInt(itemIds, keys[i]);
						counts = GameUtils.appendInt(counts, values[i]);
						
					}
				}else if(listType == 2){
					int cat = EquipEntry.getGroup(keys[i]);
					if (cat != 0) { 
						itemIds = GameUtils.appendInt(itemIds, keys[i]);
						counts = GameUtils.appendInt(counts, values[i]);
						
					}
				}
				else if(listType == 3){
					// For type 3 every key is taken with its count.
					itemIds = keys;
					counts = values;
				}
			}

		}


		itemPrices = new int[itemIds.length];
		String[] str = new String[itemIds.length];
		for (int i = 0; i < itemIds.length; i++) {
			if (listType == 0) {
				itemPrices[i] = PhysicRecord.getPrice(itemIds[i]);
				str[i] = PhysicRecord.getName(itemIds[i]);
			} else{
				itemPrices[i] = EquipEntry.getPrice(itemIds[i]);
				str[i] = EquipEntry.getName(itemIds[i]);
			}

		}
		// Set before openItemList so returnState becomes 20, the sell marker.
		state = 20;
		openItemList(itemIds, str,0);
		if (itemIds.length > 0){
			
			if(listType == 0){
				detailText = PhysicRecord.getText(itemIds[0]);
				itemMode = 0;
			} else {
				itemMode = 1;
				detailText = EquipEntry.getText(itemIds[0]);
			}
		}else{
			// An empty list keeps the detail box visible with "无" (none).
			itemMode = 10;
			detailText = "无";
		}

		itemLabels = new String[itemIds.length];
		for(int i = 0;i<itemLabels.length;i++){
			// Each label shows half the price and the count: a price of 25 and a count of 3 give
			// "12  x3".
			itemLabels[i] = String.valueOf(itemPrices[i]/2) +"  x" +counts[i];
			
		}
		itemMenu.setInputMode(1);

	}
}

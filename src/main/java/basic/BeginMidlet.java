/*
 * Boots the game and acts as the bridge between scripts and screens. The constructor registers the
 * shared managers by name with the ResourceManager singleton, starts the canvas thread, builds the
 * note and progress screens, then calls startGame, which sets up the item counters, loads saved
 * lists and runs the begin script. Scripts call handle with a command name; many commands store
 * the calling script in a static field, call setWaiting(false) on it and bring a screen to the
 * front of the canvas. Each screen gets this object as manager plus a scene id, and onEvent
 * dispatches on that id to call setWaiting(true) on the stored script, remove the layer and turn
 * monster AI back on.
 */
package basic;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.MapController;
import unnamed.MonsterSprite;
import unnamed.MessageListener;
import unnamed.KeyState;
import unnamed.ScriptCall;
import unnamed.NoteScreen;
import unnamed.TaskList;
import unnamed.CommandHandler;
import unnamed.SelectMenu;
import unnamed.SaveManager;
import unnamed.RoleSprite;
import unnamed.SoundPlayer;
import unnamed.PlayerSprite;
import unnamed.GameUtils;
import unnamed.MessageBox;
import unnamed.BattleScene;
import unnamed.GameCanvas;
import unnamed.MainMenuScreen;
import unnamed.BoxState;
import unnamed.EquipEntry;
import unnamed.Resources;
import unnamed.ScreenTransition;
import unnamed.DebugLog;
import unnamed.TextBox;
import unnamed.ScriptManager;
import unnamed.GameMenuScreen;
import unnamed.PhysicRecord;
import unnamed.ResourceManager;
import unnamed.SplashScene;
import unnamed.TaskDb;
import unnamed.ItemCounter;

public class BeginMidlet extends MIDlet implements MessageListener, CommandHandler {
	/**
	 * Set by the constructor; pauseApp reaches showContinuePrompt through it, and getInstance
	 * returns it.
	 */
	private static BeginMidlet instance;
	
	public static GameCanvas canvas;
	
	public static NoteScreen noteView;
	
	/**
	 * Private and never reassigned in this class, so startApp always compares it against 1.
	 */
	private static int displayMode = 1;
	
	public static boolean stopped = false;
	
	/**
	 * Set by pauseApp and requestExit, cleared by startApp, which reads it first to decide whether
	 * music may resume.
	 */
	public static boolean paused = false;
	
	public static SplashScene logoScreen;
	
	public static MainMenuScreen menuScreen;
	
	/**
	 * onEvent compares incoming ids against these. logoBackId is given to no screen here; it can
	 * arrive only through a scene id that a script passes to addSpriteLogo, addImageLogo or
	 * addMusicLogo.
	 */
	private final int logoScreenId=1001, logoBackId=1002,menuScreenId=1101;
	
	public static MapController mapScene = new MapController();
	
	private final int mapScreenId=1201;
	
	private static TextBox dialogBox;
	
	private final int dialogScreenId=1301;

	/**
	 * Registry shared by every script; the constructor registers objects under the names "main",
	 * "temp", "map", "event", "task" and "note", and showMenuScreen adds "menu".
	 */
	private static ResourceManager scriptManager;
	
	private static ScriptManager scriptStack;
	
	private static ScriptCall sayScript;
	
	private static BoxState roles;
	
	private static SelectMenu selectPanel;
	 
	private final int selectScreenId=1401;
	
	/**
	 * Written by the select branch of onEvent before the select script is released, and read back
	 * by the getSelect command.
	 */
	private static int selectedIndex;
	
	private static ScriptCall selectScript;
	
	private static ScreenTransition levelPrompt;
	
	private final int levelScreenId=1501;
	
	public static ScriptCall effectScript;
	
	public static SaveManager rmsStore;
	
	public static ScriptCall logoScript;
	
	public static ScriptCall rewardScript; 
	
	public static boolean started = true;
	
	public static MessageBox progressView;

	public static TaskList taskView;

	public static BattleScene fightScene;

	public static int tickCount;

	/**
	 * Reset to 0 on each showFightScreen call.
	 */
	public static int fightTurn;

	public static boolean debugMode = false;

	/**
	 * Only set here, by requestExit, together with stopped and paused; this class never reads it.
	 */
	public static boolean quitRequested = false;

	public static GameMenuScreen gameMenu;

	public static ScriptCall fightScript;
	
	/**
	 * The constructor calls this last, so any command the begin script reaches through handle
	 * finds noteView, progressView and gameMenu already built. Each counter is created and given
	 * its kind before the saved lists are loaded.
	 */
	public void startGame() {
		RoleSprite.items = new ItemCounter();
		RoleSprite.items.setKind(ItemCounter.KIND_ITEM);
		RoleSprite.equips = new ItemCounter();
		RoleSprite.equips.setKind(ItemCounter.KIND_EQUIP);
		RoleSprite.tasks = new ItemCounter();
		RoleSprite.tasks.setKind(ItemCounter.KIND_TASK);
		SaveManager.loadRmsList();
		SaveManager.loadBuyRecord();
		// 1601 is 0x641, the id that onEvent handles for every use of this shared menu.
		gameMenu =new GameMenuScreen();
		gameMenu.setSceneId(1601);
		gameMenu.setManager(this);
		ScriptCall script = Resources.loadScene("/gamess/begin.s", this);
		script.run("main");
		SoundPlayer.play("/music/huanshan.mid");
	}
	
	
	
	
	/**
	 * Forwards to updateAll on the shared registry, so everything registered in the constructor is
	 * updated in a single call.
	 */
	public static void tickScripts() {
		BeginMidlet.scriptManager.updateAll();
	}

	public BeginMidlet() {
		instance = this;
		KeyState.loadKeyConfig();
		Resources.init();
		BeginMidlet.scriptManager = ResourceManager.getInstance();
		BeginMidlet.scriptManager.register(this, "main");
		BeginMidlet.scriptStack = new ScriptManager();
		BeginMidlet.scriptManager.register(BeginMidlet.scriptStack, "temp");
		BeginMidlet.mapScene = new MapController();
		BeginMidlet.scriptManager.register(BeginMidlet.mapScene, "map");
		BeginMidlet.roles = new BoxState();
		BeginMidlet.scriptManager.register(BeginMidlet.roles, "event");
		// The static guard keeps a single canvas and render thread even if the constructor runs
		// again.
		if (BeginMidlet.canvas == null) {
			BeginMidlet.canvas = new GameCanvas();
			BeginMidlet.canvas.startThread();
		}
		BeginMidlet.rmsStore = new SaveManager();
		BeginMidlet.taskView = new TaskList();
		BeginMidlet.scriptManager.register(BeginMidlet.taskView, "task");

		BeginMidlet.noteView = new NoteScreen();
		// 0x76d is 1901; the matching onEvent branch clears the note's choice lists and removes
		// its layer.
		BeginMidlet.noteView.setSceneId(0x76d);
		BeginMidlet.noteView.setManager(this);
		NoteScreen.setImageSet(Resources.palettePrimary);
		BeginMidlet.scriptManager.register(BeginMidlet.noteView, "note");
		BeginMidlet.progressView = new MessageBox();
		// 0x6a5 is 1701; the matching onEvent branch releases rewardScript and removes this layer.
		BeginMidlet.progressView.setSceneId(0x6a5);
		BeginMidlet.progressView.setManager(this);
		this.startGame();
	}

	/**
	 * Created on first use and reused. Each call sets the transition type from the script's id and
	 * brings the prompt forward.
	 */
	public void showLevelScreen(final int id) {
		if (BeginMidlet.levelPrompt == null) {
			BeginMidlet.levelPrompt = new ScreenTransition();
			// Monster AI stays off until onEvent handles that id.
			BeginMidlet.levelPrompt.setSceneId(this.levelScreenId);
			BeginMidlet.levelPrompt.setManager(this);
		}
		MonsterSprite.aiEnabled = false;
		BeginMidlet.levelPrompt.setTransitionType(id);
		BeginMidlet.canvas.bringToFront(BeginMidlet.levelPrompt);
	}

	/**
	 * text is split on commas into one row per item. Item width is one CJK character per character
	 * of the longest item plus one spare character. Height is fontHeight*4/3+4. The block is
	 * centred on screen. Example: cjkCharWidth 12, longest item 6 characters and fontHeight 12
	 * give 84x20. With three items on a 240x320 screen the origin is (78,130).
	 */
	public void showSelectScreen(final String text) {
		if (BeginMidlet.selectPanel == null) {
			BeginMidlet.selectPanel = new SelectMenu();
			BeginMidlet.selectPanel.setSceneId(this.selectScreenId);
			BeginMidlet.selectPanel.setManager(this);
		}
		final String[] items = GameUtils.splitString(text, ',');
		BeginMidlet.selectPanel.setItemSize(
				GameCanvas.cjkCharWidth * GameUtils.maxLength(items)
						+ GameCanvas.cjkCharWidth,
				GameCanvas.fontHeight * 4 / 3 + 4);
		BeginMidlet.selectPanel.setOrigin(
				(GameCanvas.screenWidth - BeginMidlet.selectPanel.itemWidth) / 2,
				(GameCanvas.screenHeight - BeginMidlet.selectPanel.itemHeight
						* items.length) / 2);
		BeginMidlet.selectPanel.setItems(items);
		BeginMidlet.selectPanel.pauseTicks = 8;
		BeginMidlet.canvas.bringToFront(BeginMidlet.selectPanel);
	}

	/**
	 * Built once with scene id 0x709 (1801). Map resources are released before the fight, and the
	 * 0x709 branch of onEvent later reloads or resets the map depending on the outcome.
	 */
	public void showFightScreen() {
		if (BeginMidlet.fightScene == null) {
			BeginMidlet.fightScene = new BattleScene();
			BeginMidlet.fightScene.setSceneId(0x709);
			BeginMidlet.fightScene.setManager(this);
		}
		MonsterSprite.aiEnabled = false;
		BeginMidlet.fightTurn = 0;
		MapController.releaseMapResources();
		BeginMidlet.canvas.bringToFront(BeginMidlet.fightScene);
	}

	public void showLogoScreen() {
		if (BeginMidlet.logoScreen == null) {
			BeginMidlet.logoScreen = new SplashScene();
			BeginMidlet.logoScreen.setSceneId(this.logoScreenId);
			BeginMidlet.logoScreen.setManager(this);
		}
		BeginMidlet.canvas.bringToFront(BeginMidlet.logoScreen);
	}

	/**
	 * Needs no lazy creation, because mapScene is built both at field initialisation and in the
	 * constructor. The draw list is rebuilt before the map is shown again.
	 */
	public void showMapScreen() {
		BeginMidlet.mapScene.setSceneId(this.mapScreenId);
		BeginMidlet.mapScene.setManager(this);
		MapController.rebuildDrawList();
		BeginMidlet.canvas.bringToFront(BeginMidlet.mapScene);
	}

	/**
	 * Registered as "menu" only when newly built. The onEvent menu branch with option 0 nulls
	 * menuScreen, so the next call builds and registers a fresh one. clearLayers drops every other
	 * layer before the menu goes on top.
	 */
	public void showMenuScreen() {
		if (BeginMidlet.menuScreen == null) {
			BeginMidlet.menuScreen = new MainMenuScreen();
			BeginMidlet.menuScreen.setSceneId(this.menuScreenId);
			BeginMidlet.menuScreen.setManager(this);
			BeginMidlet.scriptManager.register(BeginMidlet.menuScreen, "menu");
		}
		BeginMidlet.menuScreen.reset();
		BeginMidlet.canvas.clearLayers();
		BeginMidlet.canvas.bringToFront(BeginMidlet.menuScreen);
	}

	/**
	 * Main menu, system menu, shop and continue prompt all share gameMenu. Each of them turns
	 * monster AI off, and the 0x641 branch of onEvent turns it back on.
	 */
	public void showGameMenu() {
		gameMenu.openMainMenu();
		MonsterSprite.aiEnabled = false;
		BeginMidlet.canvas.bringToFront(gameMenu);
	}

	public void showSystemMenu() {
		gameMenu.initMenuItems();
		MonsterSprite.aiEnabled = false;
		BeginMidlet.canvas.bringToFront(gameMenu);
	}

	/**
	 * Shows whatever list toBuy or toSale has just loaded into gameMenu.
	 */
	public void showShopScreen() {
		MonsterSprite.aiEnabled = false;
		BeginMidlet.canvas.bringToFront(gameMenu);
	}

	public void showContinuePrompt() {
		MonsterSprite.aiEnabled = false;
		gameMenu.showContinue();
		BeginMidlet.canvas.bringToFront(BeginMidlet.gameMenu);
	}

	/**
	 * The box spans the screen width at the bottom: two text lines of fontHeight+1 plus 12 pixels.
	 * Example: fontHeight 12 gives height 38, so on a 320-high screen y is 282. The bounds are
	 * fixed when the box is first built and are not recomputed on later calls.
	 */
	public void showDialog(String name) {
		if (BeginMidlet.dialogBox == null) {
			BeginMidlet.dialogBox = new TextBox();
			BeginMidlet.dialogBox.setBounds(0,GameCanvas.screenHeight - (GameCanvas.fontHeight + 1) * 2 - 12,GameCanvas.screenWidth, (GameCanvas.fontHeight + 1) * 2 + 12);
			BeginMidlet.dialogBox.setCustomDrawer(Resources.palettePrimary);
			BeginMidlet.dialogBox.setSceneId(this.dialogScreenId);
			BeginMidlet.dialogBox.setManager(this);
		}
		BeginMidlet.dialogBox.setText(name);
		BeginMidlet.dialogBox.delay = 8;
		BeginMidlet.canvas.bringToFront(BeginMidlet.dialogBox);
	}

	
	protected void startApp() {
		
		// Music is re-armed only when resuming from a pause with the note view on top and the
		// music switch on. Every other path leaves both music flags false. GameCanvas.active is
		// set true only on that resume path.
		if (BeginMidlet.paused
				&& GameCanvas.isTopLayer(BeginMidlet.noteView)) {
			System.out.println("    " + SoundPlayer.currentMusic);
			GameCanvas.active = true;
			if (GameCanvas.musicOn) { // 恢复游戏时按音乐开关设置
				GameCanvas.musicPending = (GameCanvas.musicRequested = true);
			} else {
				GameCanvas.musicPending = false;
				GameCanvas.musicRequested = false;
			}
		} else {
			GameCanvas.musicPending = false;
			GameCanvas.musicRequested = false;
		}
		BeginMidlet.paused = false;
		// The canvas is shown only when displayMode is 1 and not shown already: MicroEmulator
		// answers a setCurrent of the shown canvas with showNotify then hideNotify, which pauses
		// the game again.
		if (BeginMidlet.displayMode == 1 && Display.getDisplay(this).getCurrent() != BeginMidlet.canvas) {
			Display.getDisplay(this).setCurrent(BeginMidlet.canvas);
		}
		
	}

	
	/**
	 * Unless the note view or logo is on top, pausing deactivates the canvas and brings the game
	 * menu forward through showContinuePrompt.
	 */
	protected void pauseApp() {
		
		// Both branches end with musicPending and musicRequested false; they differ only in
		// whether the player is stopped first.
		BeginMidlet.paused = true;
		if (GameCanvas.musicOn) { // 控制是否把音乐关掉
			SoundPlayer.getInstance().stop();
			GameCanvas.musicPending = (GameCanvas.musicRequested = false);
		} else {
			GameCanvas.musicPending = false;
			GameCanvas.musicRequested = false;
		}
		if (!GameCanvas.isTopLayer(BeginMidlet.noteView)
				&& !GameCanvas
						.isTopLayer(BeginMidlet.logoScreen)) {
			GameCanvas.active = false;
			BeginMidlet.instance.showContinuePrompt();
		}
		
	}

	
	/**
	 * Calls notifyDestroyed whatever the value of b.
	 */
	protected void destroyApp(final boolean b) {
		this.notifyDestroyed();
	}

	/**
	 * Only sets flags; it neither calls quit nor destroys the MIDlet.
	 */
	public static void requestExit() {
		BeginMidlet.quitRequested = true;
		BeginMidlet.stopped = true;
		BeginMidlet.paused = true;
	}

	public static final BeginMidlet getInstance() {
		return BeginMidlet.instance;
	}

	/**
	 * Any exception from destroyApp is logged and swallowed, so callers never see it.
	 */
	public void quit() {
		try {
			this.destroyApp(true);
		} catch (Exception e) {
			DebugLog.log("BeginMidlet destroyApp wrong");
			e.printStackTrace();
		}

	}
	
	/**
	 * Dispatches on the scene id a screen was given. Each branch undoes what the matching show
	 * method or command did: it releases the stored script, removes the layer and re-enables AI
	 * where it was turned off. Ids that match no branch are ignored.
	 */
	public void onEvent(final int id, final int option, final int selectedIndex,
			final String s) {
		// logoScreen is nulled after reset, so showLogoScreen builds a new one next time.
		// logoScript is released but kept, unlike in the logoBackId branch. With music on,
		// musicDelayTimer is set to 1 instead of stopping the player.
		if (id == this.logoScreenId) {
			if (BeginMidlet.logoScript != null) {
				BeginMidlet.logoScript.setWaiting(true);
			}
			GameCanvas.removeLayer(BeginMidlet.logoScreen);
			BeginMidlet.logoScreen.reset();
			BeginMidlet.logoScreen = null;
			if (GameCanvas.musicOn) {
				GameCanvas.musicDelayTimer = 1;
			} else {
				SoundPlayer.getInstance().stop();
				GameCanvas.musicOn = false;
				GameCanvas.musicPending = false;
				GameCanvas.musicRequested = false;
			}
		}else if(id==this.logoBackId) {
			if(BeginMidlet.logoScript!=null) {
				BeginMidlet.logoScript.setWaiting(true);
				BeginMidlet.logoScript = null;
			}
		}else if(id==this.menuScreenId) {
			// Only option 0 discards the menu screen; both music flags are cleared for every
			// option.
			if(option==0){
				GameCanvas.removeLayer(BeginMidlet.menuScreen);
				BeginMidlet.menuScreen = null;
				this.hookEmpty();
			}
			GameCanvas.musicPending = false;
			GameCanvas.musicRequested = false;
		}else if(id==dialogScreenId){
			if(BeginMidlet.sayScript!=null)
			BeginMidlet.sayScript.setWaiting(true);
            GameCanvas.removeLayer(BeginMidlet.dialogBox);
		}else if(id==this.selectScreenId){
            GameCanvas.removeLayer(BeginMidlet.selectPanel);
            BeginMidlet.selectedIndex=selectedIndex;
            if(BeginMidlet.selectScript!=null){
				BeginMidlet.selectScript.setWaiting(true);
			}
		} else if (id == this.levelScreenId) {
			if (BeginMidlet.effectScript != null) {
				BeginMidlet.effectScript.setWaiting(true);
				BeginMidlet.effectScript = null;
			}
			// Even options remove the prompt layer and odd ones leave it in place, for example 0
			// and 2 remove it while 1 keeps it. AI is re-enabled in both cases.
			if (option % 2 == 0) {
				GameCanvas.removeLayer(BeginMidlet.levelPrompt);
			}
			MonsterSprite.aiEnabled = true;
		} else if (id == 0x641) {
			MonsterSprite.aiEnabled = true;
			GameCanvas.removeLayer(BeginMidlet.gameMenu);
			// Option 1 returns to the main menu; every other option just closes gameMenu.
			if (option == 1) {
				this.showMenuScreen();
			}
		} else if (id == 0x6a5) {
			if (BeginMidlet.rewardScript != null) {
				BeginMidlet.rewardScript.setWaiting(true);
				BeginMidlet.rewardScript = null;
			}
			GameCanvas.removeLayer(BeginMidlet.progressView);
		} else if (id == 0x709) {
			if (BeginMidlet.fightScript != null) {
				BeginMidlet.fightScript.setWaiting(true);
			}
			SoundPlayer.play(BeginMidlet.fightScene.bgm);
			MapController.imageCache.removeAllElements();
			MonsterSprite.aiEnabled = true;
			if (BeginMidlet.fightScene.isWon()) {
				BeginMidlet.mapScene.reloadMap();
				this.showMapScreen();
			} else if (BeginMidlet.fightScene.type != 0 && BeginMidlet.fightScene.type != 2) {
				BeginMidlet.mapScene.reloadMap();
				this.showMapScreen();
			} else if (!BeginMidlet.fightScene.fleeing && BeginMidlet.fightScene.type == 2) {
				if (BeginMidlet.fightScript != null) {
					BeginMidlet.fightScript.setWaiting(false);
					BeginMidlet.clearCache();
				}
				MapController.resetMap();
				this.showMenuScreen();
			} else if (!BeginMidlet.fightScene.fleeing) {
				MapController.resetMap();
				this.showMenuScreen();
			} else {
				BeginMidlet.mapScene.reloadMap();
				this.showMapScreen();
			}
			// Cleared after every outcome, so a new toFight always stores a fresh script.
			BeginMidlet.fightScript = null;
			GameCanvas.removeLayer(BeginMidlet.fightScene);
		}else if(id==0x76d) {
			// enabled2 is cleared only while a note request is pending, so a later addNoteTest has
			// to set it again.
			if(NoteScreen.currentRequest != null && NoteScreen.enabled2) {
				NoteScreen.enabled2 = false;
				System.out.println("清脚本");
			}
			if(BeginMidlet.noteView.choices!=null) 
			BeginMidlet.noteView.choices.removeAllElements();
			if(BeginMidlet.noteView.menuItems!=null) 
			BeginMidlet.noteView.menuItems.removeAllElements();
			GameCanvas.removeLayer(BeginMidlet.noteView);
		}
	}

	public void hookEmpty() {
	}

	/**
	 * Returns null after logging if opening fails, so callers must check the result.
	 */
	public static ScriptCall loadScript(final String path,
			final CommandHandler handler) {
		ScriptCall script = null;
		try {
			script = BeginMidlet.scriptManager.open(path, handler);
		} catch (Exception ex) {
			DebugLog.log("载入脚本错误:" + path);
			ex.printStackTrace();
		}
		return script;
	}

	/**
	 * Commands are matched by exact string. Arguments are read in a fixed order from the script,
	 * and each read consumes the next one, so every branch must read exactly what the script
	 * wrote. Unknown names and the empty branches do nothing and set no result.
	 */
	public void handle(final ScriptCall script, final String command) {

		System.out.println("main callApi:" + command);
		System.out.println(script.getName() + " " + script.name);

		if (command.equals("initPlayer")) {
			final String playerFile = script.readString();
			final String playerName = script.readString();
			// Set first: the new player takes its sprite paths from them.
			PlayerSprite.playerName = playerName;
			PlayerSprite.playerFile = playerFile;
			PlayerSprite player = new PlayerSprite();
			player.setSprite(Resources
					.loadSpriteWithPng(playerName, playerFile));
			player.name = PlayerSprite.playerName;
			player.file = PlayerSprite.playerFile;
			MapController.setPlayer(player);
		}

		else if (command.equals("toBackGround")) {

		} else if (command.equals("clearScript")) {
			BeginMidlet.clearScript(script);
		} else if (command.equals("say")) {
			// The trailing int is read only to consume it; showDialog gets just the string.
			BeginMidlet.sayScript = script;
			BeginMidlet.sayScript.setWaiting(false);
			String name = script.readString();
			script.readInt();
			this.showDialog(name);
		} else if (command.equals("return")) {
			if (BeginMidlet.mapScene != null) {
				BeginMidlet.mapScene.restoreState();
			}
		} else if (command.equals("showMap")) {
			this.showMapScreen();
		} else if (command.equals("toSelect")) {
			// The script is stored before the panel is shown, so the select branch of onEvent can
			// release it.
			BeginMidlet.selectScript=script;
			BeginMidlet.selectScript.setWaiting(false);
			this.showSelectScreen(script.readString());
		} else if (command.equals("getSelect")) {
			  script.setResult(BeginMidlet.selectedIndex);
		} else if (command.equals("toEffect")) {
			BeginMidlet.effectScript = script;
			BeginMidlet.effectScript.setWaiting(false);
			this.showLevelScreen(script.readInt());
		} else if (command.equals("saveRMS")) {
			SaveManager.saveRecord(script.readInt());
		} else if (command.equals("loadRMS")) {
			// The result is true only when the slot loaded. Either way a progress cue is shown for
			// 500.
			final int slot = script.readInt();
			final boolean loadRecord = SaveManager
					.loadRecord(slot);
			if (loadRecord) {
				this.showProgress("读档成功", 0, 500);
			} else {
				this.showProgress("没有存档", 0, 500);
			}
			script.setResult(loadRecord);
		} else if (command.equals("addSpriteLogo")) {
			// These logo commands use logoScreen, which within this class exists only from
			// showLogoScreen until the logo branch of onEvent nulls it.
			int sceneId = script.readInt();
			BeginMidlet.logoScreen.setSceneId(sceneId);
			String name=script.readString();
			String file = script.readString();
			BeginMidlet.logoScreen.showScene(Resources
					.loadSpriteWithPng(file, name),
					GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 + 25);
			script.setWaiting(false);
			BeginMidlet.logoScript = script;
		} else if (command.equals("addImageLogo")) {
			final int sceneId = script.readInt();
			BeginMidlet.logoScreen.setSceneId(sceneId);
			final int mode = script.readInt();
			String fileName=script.readString();
			BeginMidlet.logoScreen.showImage(
					Resources.loadImage(fileName), GameCanvas.screenWidth / 2,
					GameCanvas.screenHeight / 2, mode);
			script.setWaiting(false);
			BeginMidlet.logoScript = script;
		} else if (command.equals("addMusicLogo")) {
			final int sceneId = script.readInt();
			BeginMidlet.logoScreen.setSceneId(sceneId);
			BeginMidlet.logoScreen.showMusicPrompt();
			script.setWaiting(false);
			BeginMidlet.logoScript = script;
		} else if (command.equals("setLogoBgColor")) {
			// Read as blue, green, red and passed on as red, green, blue.
			final int blue = script.readInt();
			final int green = script.readInt();
			final int red = script.readInt();
			BeginMidlet.logoScreen.setBackground(red, green, blue);
		} else if (command.equals("toLogo")) {
			BeginMidlet.logoScript = script;
			this.showLogoScreen();
		} else if (command.equals("toMenu")) {
			MainMenuScreen.setEntryKey(script.readString());
			this.showMenuScreen();
		} else if (command.equals("toBuy")) {
			BeginMidlet.gameMenu.loadItemList(script.readInt());
			this.showShopScreen();
		} else if (command.equals("toSale")) {
			final int listType = script.readInt();
			BeginMidlet.gameMenu.loadInventoryList(listType);
			this.showShopScreen();
		} else if (command.equals("toFight")) {
			// The script is stored and the scene built before reading arguments, because onType
			// and setup need fightScene to exist. Arguments come in as type, exp, gold,
			// spareCount, level and are passed to setup in reverse order.
			script.setWaiting(false);
			BeginMidlet.fightScript = script;
			this.showFightScreen();
			final int type = script.readInt();
			final int exp = script.readInt();
			final int gold = script.readInt();
			final int spareCount = script.readInt();
			final int level = script.readInt();
			BeginMidlet.fightScene.onType(type);
			BeginMidlet.fightScene.setup(level, spareCount, gold,exp);
		} else if (command.equals("setFightBg")) {

		} else if (command.equals("goFight")) {
		} else if (command.equals("getFightIsWin")) {
			script.setResult(BeginMidlet.fightScene.isWon());
		} else if (command.equals("fullPlayerState")) {
			// Null entries in the party snapshot are skipped.
			final RoleSprite[] roles = getRoles();
			for (int i = 0; i < roles.length; i++) {
				if (roles[i] != null) {
					roles[i].setHp(roles[i].getMaxHp());
					roles[i].setMp(roles[i].getMaxMp());
				}
			}
		} else if (command.equals("getRoleResNum")) {
		} else if (command.equals("getMoney")) {
			script.setResult(RoleSprite.gold);
		} else if (command.equals("NpcPropObtain")) {
			// obtain 0 adds and any other value subtracts. Item types 0 and 3 both change the
			// items counter and differ only in the name shown. Type 2 is ignored, and type 4
			// changes gold. The script waits only when a cue is shown, and onEvent for 0x6a5
			// releases it.
			boolean showCue = script.readBoolean();//是否显示提示
			final int obtain = script.readInt();// 0 获得 1 除去
			final int count = script.readInt();
			final int id = script.readInt();
			final int itemType = script.readInt();
			if (itemType == 0) {
				if (obtain == 0) {
					RoleSprite.items.add(id, count);
					if(showCue){
						this.showProgress("获得“"+PhysicRecord.getName(id)+"”x"+count, 0, 500);
					    rewardScript=script;
					    script.setWaiting(false);
					}
				} else {
					RoleSprite.items.subtract(id, count);
				}
			} else if (itemType == 1) {
				if (obtain == 0) {
					RoleSprite.equips.add(id, count);
					if(showCue){
						this.showProgress("获得“"+EquipEntry.getName(id)+"”x"+count, 0, 500);
					    rewardScript=script;
					    script.setWaiting(false);
					}
				} else {
					RoleSprite.equips.subtract(id, count);
				}
			} else if (itemType == 2) {

			} else if (itemType == 3) {
				if (obtain == 0) {
					RoleSprite.items.add(id, count);
					if(showCue){
						this.showProgress("获得“"+TaskDb.getTaskName(id)+"”x"+count, 0, 500);
					    rewardScript=script;
					    script.setWaiting(false);
					}
				} else {
					RoleSprite.items.subtract(id, count);
				}
			} else if (itemType == 4) {
				if (obtain == 0) {
					RoleSprite.gold += count;
					if(showCue){
						this.showProgress("获得游戏币"+count, 0, 500);
					    script.setWaiting(false);
					    rewardScript=script;
					}
				} else {
					RoleSprite.gold -= count;
				}
			}
		} else if (command.equals("addRole")) {
			final int level = script.readInt();
			final int roleId = script.readInt();
			this.addRole(roleId, level);
		} else if (command.equals("deleteRole")) {
			final int roleId = script.readInt();
			this.deleteRole(roleId);
		} else if (command.equals("addRoleExp")) {
			final int value = script.readInt();
			// Both arrays are sized to the party at this moment and indexed by member position.
			// alertUpgrade compares them later, so the party should not change between the two
			// commands.
			levelBefore = new int[BoxState.members.size()];
			levelAfter = new int[BoxState.members.size()];
			RoleSprite[] roles=getRoles();
			for (int j = 0; j < BoxState.members.size(); j++) {
				levelBefore[j] = roles[j].getLevel();
				BoxState.getRole(j).addExp(value);
				BoxState.getRole(j).levelUpIfReady();
				levelAfter[j] = roles[j].getLevel();
			}
		} else if (command.equals("alertUpgrade")) {
			RoleSprite[] roles=getRoles();
			boolean shown = false;
			for (int j = 0; j < BoxState.members.size(); j++) {
				if(levelAfter[j]>levelBefore[j]){//判断升级没有
					BeginMidlet.noteView.showNote((byte)3, roles[j].getName()+"升到"+levelAfter[j]+"级");
					shown = true;
				}
			}
			// The note counts its 2 s only on top, then choice "6" closes it and resumes the
			// script. With no level gained there is nothing to wait for.
			if (shown) {
				BeginMidlet.noteView.choices.removeAllElements();
				BeginMidlet.noteView.choices.addElement("6");
				script.setWaiting(false);
				NoteScreen.currentRequest=script;
				BeginMidlet.canvas.bringToFront(BeginMidlet.noteView);
			}
		} else if (command.equals("toCueRim")) {
			// Unlike NpcPropObtain, the script is stored in rewardScript only when the flag is
			// false, and onEvent for 0x6a5 then releases it. When the flag is true the cue still
			// shows but the script is not held.
			boolean showProgress=script.readBoolean();//是否显示提示字符串
			final int delay = script.readInt();
			final int foreground = script.readInt();
			final String msg = script.readString();
			this.showProgress(msg, foreground, delay);
			if(!showProgress){
				script.setWaiting(false);
    			rewardScript=script;
			}
		} else if (command.equals("gameExit")) {
		// Three arguments are always read to keep the stream aligned. The second boolean sets
		// openLinkOnExit. This needs menuScreen to exist, and its state is set to 4 before it is
		// brought forward if it is not already on top.
		boolean showTip=script.readBoolean();//是否显示提示字符串
		boolean showMoreGame=script.readBoolean();//是否显示更多精彩游戏
		MainMenuScreen.marketUrl=script.readString();//更多游戏链接
		MainMenuScreen.marketUrl="http://moregames.example/go";
		GameCanvas.openLinkOnExit=showMoreGame;
		BeginMidlet.menuScreen.setState(4);
		if(!GameCanvas.isTopLayer(BeginMidlet.menuScreen)) {
			BeginMidlet.canvas.bringToFront(BeginMidlet.menuScreen);
		}
		}else if(command.equals("setSound")){
			String name = script.readString();
			SoundPlayer.play(name);
			
		}else if(command.equals("setExpMultiple")||command.equals("setMoneyMultiple")
				||command.equals("getExpMultiple")||command.equals("getMoneyMultiple")||command.equals("setCanFly")){
			
		}else if(command.equals("getLevelRestrict")) {
			// Returns RoleSprite.bonusCount as the level restriction.
			script.setResult(RoleSprite.bonusCount);
		}else if(command.equals("roleWearEquip")) {
			// The layout is a count, that many ids, then the role id. All ids are read before the
			// role lookup, so the stream stays aligned even when the role is missing.
			int length = script.readInt();//数目
			int[] equips=new int[length];
			for (int i = 0; i < length; i++) {
				equips[i]=script.readInt();//装备
			}
			int roleId= script.readInt();//角色id
			int index = BoxState.indexOf(roleId);
			if (index!=-1) {
				for (int i = 0; i < length; i++) {
					BoxState.getRole(index).equip(equips[i]);
				}
			}else {
				DebugLog.log("脚本加角色装备 无 "+roleId);
			}
		}else if(command.equals("roleAddMagic")) {
			int length = script.readInt();//数目
			int[] equips=new int[length];
			for (int i = 0; i < length; i++) {
				equips[i]=script.readInt();//magicId
			}
			int roleId= script.readInt();//角色id
			int index = BoxState.indexOf(roleId);
			if (index!=-1) {
				for (int i = 0; i < length; i++) {
					BoxState.getRole(index).addInventory(equips[i]);
				}
			}else {
				DebugLog.log("脚本加角色魔法 无 "+roleId);
			}
		}else if(command.equals("roleDeleteMagic")) {
			int length = script.readInt();//数目
			int[] equips=new int[length];
			for (int i = 0; i < length; i++) {
				equips[i]=script.readInt();//magicId
			}
			int roleId= script.readInt();//角色id
			int index = BoxState.indexOf(roleId);
			if (index!=-1) {
				for (int i = 0; i < length; i++) {
					BoxState.getRole(index).removeInventory(equips[i]);
				}
			}else {
				DebugLog.log("脚本加角色魔法 无 "+roleId);
			}
		}else if(command.equals("roleDoffEquip")) {
			int length = script.readInt();//数目
			int[] equips=new int[length];
			for (int i = 0; i < length; i++) {
				equips[i]=script.readInt();//装备
			}
			int roleId= script.readInt();//角色id
			int index = BoxState.indexOf(roleId);
			if (index!=-1) {
				for (int i = 0; i < length; i++) {
					BoxState.getRole(index).unequipId(equips[i]);
					RoleSprite.equips.subtract(equips[i], 1);
				}
			}else {
				DebugLog.log("脚本加角色装备 无 "+roleId);
			}
		}else if(command.equals("setRoleLevelLimit")) {
			
		}else if(command.equals("getScreenWidth")) {
			script.setResult(GameCanvas.screenWidth);
		}else if(command.equals("getScreenHeight")) {
			script.setResult(GameCanvas.screenHeight);
		}else if(command.equals("getRoleLevel")) {
			// Answers 0 when no party member has the given id.
			int index = BoxState.indexOf(script.readInt());
			if(index!=-1) {
				script.setResult(BoxState.getRole(index).getLevel());
			}else {
				script.setResult(0);//要选的角色不存在
			}
		}else if(command.equals("addNoteTest")) {
			// Builds and registers a note view if none exists. Text is wrapped to screenWidth
			// minus 32, for example 208 on a 240-wide screen. The script is stored in
			// currentRequest and held until the note closes.
			if(BeginMidlet.noteView==null) {
				BeginMidlet.noteView = new NoteScreen();
				BeginMidlet.scriptManager.register(BeginMidlet.noteView, "note");
			}
			NoteScreen.enabled2 = true;
			BeginMidlet.noteView.setRoleId((byte)script.readInt());
			BeginMidlet.noteView.setRoleLevel((byte)script.readInt());
			String msg=script.readString();
			BeginMidlet.noteView.noteLines.removeAllElements();
			NoteScreen.splitText(msg,BeginMidlet.noteView.font,GameCanvas.screenWidth-2*16,GameCanvas.screenWidth-2*16,BeginMidlet.noteView.noteLines);
			BeginMidlet.noteView.state=2;
			// A new note starts at its first line.
			BeginMidlet.noteView.scrollOffset=0;
			BeginMidlet.noteView.subState=1;
			NoteScreen.currentRequest=script;
			script.setWaiting(false);
			BeginMidlet.canvas.bringToFront(BeginMidlet.noteView);
		}else if(command.equals("toGateNote")) {
			// Any previous map script is unloaded before smsmenu.s replaces it, and the note
			// view's lists are emptied before the single choice "6" is added.
			MonsterSprite.aiEnabled = false;
			if(MapController.scriptRunner!=null) {
				BeginMidlet.unloadScript(MapController.scriptRunner);
			}
			MapController.scriptRunner= Resources.loadScene("/gamess/smsmenu.s", this);
			BeginMidlet.noteView.choices.removeAllElements();
			BeginMidlet.noteView.menuItems.removeAllElements();
			BeginMidlet.noteView.state=0;
			BeginMidlet.noteView.subState=0;
			BeginMidlet.noteView.choices.addElement("6");
			MapController.scriptRunner.run("main");
			BeginMidlet.canvas.bringToFront(BeginMidlet.noteView);
		}else if(command.equals("isAllPlayerFullLevel")) {
			// Answers 0 only when there is at least one role and every non-null role is at
			// maxLevel; otherwise 1. Example: three roles with two at max give c1=3, c2=2, so the
			// answer is 1. An empty party also gives 1.
			int c1=0;int c2=0;//相同即所有都满级
			RoleSprite[] roles=getRoles();
			for (int i = 0; i < getRoles().length; i++) {
				if(roles[i]!=null) {
					c1++;
					if(roles[i].getLevel()==RoleSprite.maxLevel) {
						c2++;
					}
				}
			}
			if(c1==c2&&c2!=0) {
				script.setResult(0);
			}else {
				script.setResult(1);
			}
		}else if(command.equals("setAllRoleFullLevel")) {
			RoleSprite[] roles=getRoles();
			for (int i = 0; i < getRoles().length; i++) {
				if(roles[i]!=null&&roles[i].getLevel()!=RoleSprite.maxLevel) {
					roles[i].advanceLevels(RoleSprite.maxLevel);
				}
			}
		}else if(command.equals("showTouchPanel")) {
			GameCanvas.needsRepaint=true;
		}else if(command.equals("addG")) {
			BeginMidlet.getInstance();
			SplashScene.mode = 4;
		}else if(command.equals("getModel")) {
			// Always answers 5.
			script.setResult(5);
		}

	}

	/**
	 * The temp stack is emptied even when scriptCall is null. Otherwise only scriptCall is kept in
	 * the registry, then a collection is requested.
	 */
	public static void clearScript(final ScriptCall scriptCall) {
		ScriptManager.tempStack.removeAllElements();
		if (scriptCall == null) {
			return;
		}
		ResourceManager.keepOnly(scriptCall);
		System.gc();
	}

	/**
	 * A null script is ignored.
	 */
	public static void unloadScript(final ScriptCall scriptCall) {
		if (scriptCall == null) {
			return;
		}
		ResourceManager.release(scriptCall);
	}

	/**
	 * Empties the temp stack and clears the whole registry, keeping no script at all.
	 */
	public static void clearCache() {
		ScriptManager.tempStack.removeAllElements();
		ResourceManager.clearAll();
	}
	/**
	 * Copies the member references into a new array, so the result is a snapshot in party order.
	 * Removing a member later does not shrink an array already returned.
	 */
	public static RoleSprite[] getRoles() {
		final RoleSprite[] array = new RoleSprite[BoxState.members.size()];
		BoxState.members.copyInto(array);
		return array;
	}
    /**
     * The role's data is saved before its removal. Only the first match is removed, and an absent
     * id changes nothing.
     */
    public void deleteRole(final int roleId) {
        for (int i = 0; i < BoxState.members.size(); ++i) {
            if (BoxState.getRole(i).getId() == roleId) {
                SaveManager.saveRoleData(roleId);
                BoxState.members.removeElementAt(i);
                break;
            }
        }
    }
    /**
     * Level 0 means restore the role from saved data. Otherwise a new sprite is levelled up,
     * replaces the member with the same id or is appended, and then records its final party index
     * as its slot.
     */
    public void addRole(final int id, final int level) {
        if (level != 0) {
            final RoleSprite roleSprite = new RoleSprite();
            roleSprite.setId(id);
            roleSprite.advanceLevels(level);
            final int index = BoxState.indexOf(id);
            if (index != -1) {
                BoxState.members.setElementAt(roleSprite, index);
            }
            else {
                BoxState.addRole(roleSprite);
            }
            roleSprite.setSlot(BoxState.indexOf(id));
        }
        else {
            SaveManager.loadRoleData(id);
        }
    }

    /**
     * Static and shared by every cue. Each call re-applies the painter and brings the single
     * progress view to the front.
     */
    public static void showProgress(final String text, final int textForeground, final int introDelay) {
        BeginMidlet.progressView.show(text, textForeground, introDelay);
        BeginMidlet.progressView.setPainter(Resources.palettePrimary);
        BeginMidlet.canvas.bringToFront(BeginMidlet.progressView);
    }
    /**
     * Null until the first addRoleExp, which fills both arrays for alertUpgrade to read.
     */
    int[] levelAfter;
    int[] levelBefore;

}

/*
 * Runs the walking map scene: one shared map, the player, and static lists of NPCs, boxes,
 * enemies, arrows and script trigger tiles, all held in static fields that every instance reads
 * and writes. Each frame, update moves the camera and handleInput drives a small state machine. In
 * state 1 the game waits for keys, in state 2 the player glides toward a target tile, and in state
 * 0 input is ignored while a script started by saveState runs. Drawing sorts the sprite array by Y
 * so lower sprites paint on top, and scripts drive the scene through handle. The save and load
 * methods write each list with a count prefix, in a fixed order that the readers must follow.
 */
package unnamed;

import basic.BeginMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 地图场景
 */
public class MapController extends BaseScene implements SpawnListener, Comparer, CommandHandler, Renderer {

	//地图所有图层
	public static Background map;
	//摄像机镜头移动速度 毫秒换算 
	public static int scrollSpeedX = 4000;
	public static int scrollSpeedY = 4000;
	//地图中所有精灵
	public static Widget drawables[];
	//玩家
	public static PlayerSprite player;
	private static boolean ready = true;
	public static boolean mapLoading = false;
	//npc
	private static Vector npcs = new Vector();
	//箱子
	private static Vector boxes = new Vector();
	//怪物
	private static Vector enemies = new Vector();
	//箭头
	private static Vector arrows = new Vector();
	//地图状态 0 非控制状态 1 控制状态 2 移动中
	public static int state;
	//镜头模式  0 不动 1 移动到玩家 2 移动到npc
	public static int cameraMode;
	//镜头跟随
	private static NpcSprite cameraTarget;
	//指定的镜头回调
	public static ScriptCall cameraCallback;
	/**
	 * Scene started by triggerTileAt. The previous one is unloaded before another tile's scene is
	 * loaded, so at most one is kept here.
	 */
	private static ScriptCall triggerScript;
	/**
	 * Scene of the box last touched. interactBox unloads it before loading the next box's scene.
	 */
	private static ScriptCall boxScript;
	public static ScriptCall scriptRunner;
	/**
	 * Position in the boxes Vector of the box whose scene was last started. It is not an id.
	 */
	private static int boxIndex;
	//保存地图原有状态
	private static int savedState;
	//原有镜头模式
	private static int savedCameraMode;
	//箭头图片
	public static Image arrowImage;
	private static Image boxImage;
	public static String arrowSpritePath = "/npcpic/jiantou.sprite";
	public static String arrowImagePath = "/npcpic/jiantou.png";
	public static String boxSpritePath = "/npcpic/box.sprite";
	public static String boxImagePath = "/npcpic/box.png";
	//宝箱id
	private static int openedBoxId;
	//图片缓存
	public static Vector imageCache = new Vector();
	//普通控制
	public static boolean controlEnabled;
	//观视状态激活
	private static boolean npcLookActive;
	/**
	 * Each ScriptTile: target is the scene to load, and x and y are the tile x and y it fires
	 * on.
	 */
	private static Vector scriptTiles = new Vector();
	private static ObjectSpawner spawner;
	//交互模式 1 按键交互 2 碰撞时交互
	private static int walkMode = 2;
	public static String mapName = "";
	public static String mapFile = "";
	public static ScriptCall fScript;
	public static String fScriptPath = "";
	/**
	 * Counted down once per movement step in updatePlayer. When it drops below zero the scene at
	 * fScriptPath runs, and the count is redrawn between fScriptMinInterval and
	 * fScriptMaxInterval.
	 */
	public static int fScriptCountdown = 50;
	public static int fScriptMinInterval = 50;
	public static int fScriptMaxInterval = 100;
	public static boolean fScriptEnabled;
	public static boolean enemiesVisible = true;
	/**
	 * Created on the first showMapName command, then painted and updated every frame while it
	 * exists.
	 */
	public MessageBox mapNameBanner;
	public static boolean mapReady = true;
	int tickCount = 0;
	public static boolean mapPaused = false;

	public MapController() {
	}

	public void addScriptTile(ScriptTile t) {
		scriptTiles.addElement(t);
	}

	/**
	 * Removes every tile whose target equals id, not just the first one. The loop runs backward so
	 * that removing an element does not shift the next candidate past the index.
	 */
	public void removeScriptTile(String id) {
		for (int i = scriptTiles.size() - 1; i >= 0; i--) {
			ScriptTile t = (ScriptTile) scriptTiles.elementAt(i);
			if (t.target.equals(id)) {
				scriptTiles.removeElementAt(i);
			}
		}
	}

	public void setCameraTarget(NpcSprite target) {
		cameraTarget = target;
	}

	public static void addCachedImage(ResourceHolder h) {
		imageCache.addElement(h);
	}

	/**
	 * Returns the cached image with this name, searching the newest entries first, and otherwise
	 * loads and caches it. A null name finds no match, because equals(null) is false, and returns
	 * null without caching. The cache lasts until resetMap, releaseMemory or releaseMapResources
	 * empties it.
	 */
	public Image loadImage(String name) {
		for (int j = imageCache.size() - 1; j >= 0; j--) {
			ResourceHolder h = (ResourceHolder) imageCache.elementAt(j);
			if (h.name.equals(name)) {
				return h.image;
			}
		}
		if (name != null) {
			ResourceHolder c = new ResourceHolder(this);
			c.name = name;
			c.image = Resources.loadImage(name);
			MapController.addCachedImage(c);
			return c.image;
		} else {
			return null;
		}
	}

	/**
	 * Puts back the state and camera mode recorded by saveState.
	 */
	public void restoreState() {
		state = savedState;
		cameraMode = savedCameraMode;
	}

	/**
	 * Records the current state and camera mode, then zeroes both so that input is ignored and the
	 * camera stops while a script runs. A second call before restoreState records those zeros and
	 * overwrites the first snapshot.
	 */
	public static void saveState() {
		savedState = state;
		state = 0;
		savedCameraMode = cameraMode;
		cameraMode = 0;
	}

	public static void setState(int s) {
		state = s;
	}

	public static void setCameraMode(int mode) {
		cameraMode = mode;
	}

	/**
	 * Duplicates are not filtered here, unlike addEnemy.
	 */
	public static void addNpc(NpcSprite sprite) {
		npcs.addElement(sprite);
		rebuildDrawList();
	}

	public static void removeNpc(NpcSprite sprite) {
		sprite.releaseSprite();
		npcs.removeElement(sprite);
		rebuildDrawList();
	}

	/**
	 * Scans from the newest NPC down, so when two NPCs share an id the one added last is returned.
	 * Returns null when none matches.
	 */
	public static NpcSprite findNpcById(int npcId) {
		for (int i = npcs.size() - 1; i >= 0; i--) {
			NpcSprite s = (NpcSprite) npcs.elementAt(i);
			if (s.getNpcId() == npcId) {
				return s;
			}
		}
		return null;
	}

	public static void addBox(TextItem b) {
		boxes.addElement(b);
		rebuildDrawList();
	}

	/**
	 * Adding the same object twice is ignored, and the draw list is then left as it was.
	 */
	public static void addEnemy(MonsterSprite e) {
		if (!enemies.contains(e)) {
			enemies.addElement(e);
			rebuildDrawList();
		}
	}

	/**
	 * Arrows stay out of drawables and are painted separately by paintArrows, so the draw list is
	 * not rebuilt here.
	 */
	public static void addArrow(LevelUnit arrow) {
		arrows.addElement(arrow);
	}

	public static void setPlayer(PlayerSprite p) {
		player = p;
	}

	/**
	 * Every placement in this class converts a tile to its anchor pixel the same way: the
	 * horizontal centre and the bottom edge of the tile. With a tileSize of 16, tile (3,2) becomes
	 * pixel (56,48).
	 */
	public static void placePlayer(int tx, int ty) {
		player.setSize(tx, ty);
		player.setPosition(tx * Background.tileSize + Background.tileSize / 2, (ty + 1) * Background.tileSize);
	}

	/**
	 * This code treats getWidth() and getHeight() on sprites as the tile column and row. So this
	 * returns the player's tile column, not a pixel x.
	 */
	public static int getPlayerX() {
		return player.getWidth();
	}

	public static int getPlayerY() {
		return player.getHeight();
	}

	/**
	 * Lays out the array as the player, then the NPCs, boxes and enemies in their list order. The
	 * player takes slot 0 only when its state is 0. A mounted player (state 1), or a null player,
	 * is left out and drawn separately by drawLayer or drawAll. For example, 2 NPCs, 1 box, 0
	 * enemies and a player on foot give a length of 4, with NPCs at 1 and 2 and the box at 3.
	 */
	public static void rebuildDrawList() {
		int extra = 1;


		if (player == null || player.state == 1) {
			extra = 0;
		}
		int n = npcs.size();
		int b = boxes.size();
		int e = enemies.size();
		drawables = new Widget[n + b + e + extra];
		if (player != null && player.state == 0) {
			drawables[0] = player;
		}
		for (int i = 0; i < n; i++) {
			drawables[i + extra] = (Widget) npcs.elementAt(i);
		}
		for (int i = 0; i < b; i++) {
			drawables[i + extra + n] = (Widget) boxes.elementAt(i);
		}
		for (int i = 0; i < e; i++) {
			drawables[i + extra + n + b] = (Widget) enemies.elementAt(i);
		}
	}

	/**
	 * Releases the old map and its shared tile image before loading, so only one map is held at a
	 * time. This scene is passed in as both listeners.
	 */
	public void loadMap(String mapName) {
		if (map != null) {
			map.release();
			Background.tileImage = null;
			map = null;
		}
		map = Resources.loadBackground(mapName, this, this);
		map.setViewSize(GameCanvas.screenWidth, GameCanvas.screenHeight);
		MonsterSprite.aiEnabled = true;
	}

	/**
	 * The order here is NPCs, arrows, boxes, then script tiles. loadAll reads in the same order,
	 * and each section starts with its count.
	 */
	public void saveAll(RecordStream out) {
		saveNpcs(out);
		saveArrows(out);
		saveBoxes(out);
		saveScriptTiles(out);
	}

	public void saveScriptTiles(RecordStream out) {
		try {
			int len = scriptTiles.size();
			out.writeInt(len);
			for (int i = 0; i < len; i++) {
				ScriptTile t = (ScriptTile) scriptTiles.elementAt(i);
				out.writeUTF(t.target);
				out.writeInt(t.x);
				out.writeInt(t.y);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each NPC record holds the id, the script name, the tile column and row, sitePinned,
	 * hasTempSite, and the temp site x and y. loadNpcs reads these fields in exactly this order.
	 */
	public void saveNpcs(RecordStream out) {
		try {
			int n = npcs.size();
			out.writeInt(n);
			for (int i = 0; i < n; i++) {
				NpcSprite s = (NpcSprite) npcs.elementAt(i);
				out.writeInt(s.getNpcId());
				out.writeUTF(s.scriptName);
				out.writeInt(s.getWidth());
				out.writeInt(s.getHeight());
				out.writeBoolean(s.sitePinned);
				out.writeBoolean(s.hasTempSite);
				out.writeInt(s.tempSiteX);
				out.writeInt(s.tempSiteY);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Arrows are stored by pixel position, not by tile, followed by frame and level.
	 */
	public void saveArrows(RecordStream out) {
		try {
			int n = arrows.size();
			out.writeInt(n);
			for (int i = 0; i < n; i++) {
				LevelUnit u = (LevelUnit) arrows.elementAt(i);
				out.writeInt(u.getX());
				out.writeInt(u.getY());
				out.writeInt(u.getFrame());
				out.writeInt(u.getLevel());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each box record holds the index, the caption (its scene name), the tile column and row, and
	 * the frame.
	 */
	public void saveBoxes(RecordStream out) {
		try {
			int n = boxes.size();
			out.writeInt(n);
			for (int i = 0; i < n; i++) {
				TextItem b = (TextItem) boxes.elementAt(i);
				out.writeInt(b.getIndex());
				out.writeUTF(b.caption);
				out.writeInt(b.getWidth());
				out.writeInt(b.getHeight());
				out.writeInt(b.getFrame());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any section that throws is caught inside its own method. The following sections still read
	 * from wherever the stream stopped, and items read before the failure stay added.
	 */
	public void loadAll(RecordStream in) {
		loadNpcs(in);
		loadArrows(in);
		loadBoxes(in);
		loadScriptTiles(in);
	}

	public void loadScriptTiles(RecordStream in) {
		try {
			int len = in.readInt();
			for (int i = 0; i < len; i++) {
				String target = in.readUTF();
				int tx = in.readInt();
				int ty = in.readInt();
				ScriptTile tile = new ScriptTile(this, target, tx, ty);
				addScriptTile(tile);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reverses saveNpcs. The NPC's scene is loaded and its "main" runs before the saved tile, pin
	 * and temp-site values are read and applied.
	 */
	public void loadNpcs(RecordStream in) {
		try {
			int n = in.readInt();
			for (int i = 0; i < n; i++) {
				NpcSprite s = new NpcSprite();
				s.setNpcId(in.readInt());
				s.scriptName = in.readUTF();
				s.setScript(Resources.loadScene(s.scriptName, s));
				s.runScript("main");
				int tx = in.readInt();
				int ty = in.readInt();
				boolean prevSite = in.readBoolean();
				s.setSize(tx, ty);
				s.setPosition(tx * Background.tileSize + Background.tileSize / 2, (ty + 1) * Background.tileSize);
				s.sitePinned = prevSite;
				s.hasTempSite = in.readBoolean();
				s.tempSiteX = in.readInt();
				s.tempSiteY = in.readInt();
				addNpc(s);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The shared arrow image is loaded only when at least one arrow exists and no image is cached.
	 */
	public void loadArrows(RecordStream in) {
		try {
			int n = in.readInt();
			if (n > 0 && MapController.arrowImage == null) {
				arrowImage = Resources.loadImage(arrowImagePath);
			}
			for (int i = 0; i < n; i++) {
				LevelUnit unit = new LevelUnit();
				unit.setSprite(Resources.loadSprite(arrowSpritePath, MapController.arrowImage));
				// Java evaluates arguments left to right, so the first int read is x and the
				// second is y, matching saveArrows.
				unit.setPosition(in.readInt(), in.readInt());
				unit.setFrame(in.readInt());
				unit.setLevel(in.readInt());
				addArrow(unit);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The same lazy image load and field order as saveBoxes. The TextItem constructor takes the
	 * saved index.
	 */
	public void loadBoxes(RecordStream in) {
		try {
			int n = in.readInt();
			if (n > 0 && MapController.boxImage == null) {
				boxImage = Resources.loadImage(boxImagePath);
			}
			for (int i = 0; i < n; i++) {
				TextItem b = new TextItem(in.readInt());
				b.setSprite(Resources.loadSprite(boxSpritePath, MapController.boxImage));
				b.setCaption(in.readUTF());
				int tx = in.readInt();
				int ty = in.readInt();
				b.setSize(tx, ty);
				b.setPosition(tx * Background.tileSize + Background.tileSize / 2, (ty + 1) * Background.tileSize);
				b.setFrame(in.readInt());
				addBox(b);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Saves the global box ids and opened flags as two separate length-prefixed arrays.
	 * loadMapData replaces both arrays with whatever lengths it reads.
	 */
	public void saveMapData(RecordStream out) {
		try {
			int n = BoxState.boxIds.length;
			out.writeInt(n);
			for (int i = 0; i < n; i++) {
				out.writeInt(BoxState.boxIds[i]);
			}
			int m = BoxState.boxStates.length;
			out.writeInt(m);
			for (int i = 0; i < m; i++) {
				out.writeBoolean(BoxState.boxStates[i]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The arrays are replaced before they are filled. A stream that fails midway leaves them
	 * partly zero or false.
	 */
	public void loadMapData(RecordStream in) {
		try {
			int len = in.readInt();
			BoxState.boxIds = new int[len];
			for (int i = 0; i < len; i++) {
				BoxState.boxIds[i] = in.readInt();
			}
			int mLen = in.readInt();
			BoxState.boxStates = new boolean[mLen];
			for (int i = 0; i < mLen; i++) {
				BoxState.boxStates[i] = in.readBoolean();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the screen to black first, so any area the map does not cover stays black. The banner
	 * is painted over the map.
	 */
	public void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		if (map != null) {
			map.paint(g);
		}
		if (mapNameBanner != null) {
			mapNameBanner.paint(g);
		}
	}

	/**
	 * Off-screen arrows are skipped before update(), so they do not animate while out of view.
	 */
	public void paintArrows(Graphics g) {
		for (int i = arrows.size() - 1; i >= 0; i--) {
			LevelUnit u = (LevelUnit) arrows.elementAt(i);
			if (isOutsideView(u.getX(), u.getY())) {
				continue;
			}
			u.update();
			u.paint(g, u.getX() - map.getScrollX(), u.getY() - map.getScrollY());
		}
	}

	/**
	 * Positions are bottom-centre anchors, so the view is widened by one tile on the right and two
	 * tiles at the bottom. With a scroll of (0,0), a 240x320 screen and 16-pixel tiles, x in
	 * 0..256 and y in 0..352 count as inside. The left and top edges get no margin.
	 */
	public boolean isOutsideView(int x, int y) {
		if (x >= map.getScrollX() && x <= map.getScrollX() + GameCanvas.screenWidth + Background.tileSize && y >= map.getScrollY() && y <= map.getScrollY() + GameCanvas.screenHeight + Background.tileSize * 2) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * The camera moves before the map and player update, so this frame's scroll uses the previous
	 * frame's positions.
	 */
	public void update() {
		updateCamera();
		if (map != null) {
			map.update();
		}
		if (player != null) {
			player.update();
		}
		if (mapNameBanner != null) {
			mapNameBanner.update();
		}
	}

	/**
	 * Mode 1 follows the player and mode 2 follows cameraTarget. Any other mode leaves the scroll
	 * alone.
	 */
	public void updateCamera() {
		if (cameraMode == 1) {
			if (player == null) {
				return;
			}
			// The target scroll centres the followed sprite and is clamped between 0 and the map
			// size minus the screen size. On a map narrower than the screen the upper bound is
			// negative: a 160-pixel-wide map on a 240-pixel screen gives -80.
			int px = player.getX() - GameCanvas.screenWidth / 2;
			int py = player.getY() - GameCanvas.screenHeight / 2;
			px = Math.max(px, 0);
			py = Math.max(py, 0);
			px = Math.min(px, map.getWidthTiles() * Background.tileSize - GameCanvas.screenWidth);
			py = Math.min(py, map.getHeightTiles() * Background.tileSize - GameCanvas.screenHeight);
			// Each axis moves at most scrollSpeed/1000 pixels per frame and never past the target.
			// The default 4000 gives 4 pixels per frame, and a speed below 1000 gives 0, so the
			// camera never moves.
			if (map.getScrollY() < py) {
				map.scrollBy(0, Math.min(scrollSpeedY / 1000, py - map.getScrollY()));
			} else if (map.getScrollY() > py) {
				map.scrollBy(0, Math.max(-scrollSpeedY / 1000, py - map.getScrollY()));
			}
			if (map.getScrollX() < px) {
				map.scrollBy(Math.min(scrollSpeedX / 1000, px - map.getScrollX()), 0);
			} else if (map.getScrollX() > px) {
				map.scrollBy(Math.max(-scrollSpeedX / 1000, px - map.getScrollX()), 0);
			}
			// A negative target also counts as arrival, so a waiting script is released even when
			// the camera cannot centre. The callback gets setWaiting(true) once and is then dropped.
			if (((map.getScrollX() == px) && (map.getScrollY() == py)) || (px < 0) || (py < 0)) {
				if (cameraCallback != null) {
					cameraCallback.setWaiting(true);
					cameraCallback = null;
				}
			}
		} else if (cameraMode == 2) {
			if (cameraTarget == null) {
				return;
			}
			// Same clamped stepping as mode 1, aimed at the NPC set by setCameraTarget.
			int px = cameraTarget.getX() - GameCanvas.screenWidth / 2;
			int py = cameraTarget.getY() - GameCanvas.screenHeight / 2;
			px = Math.max(px, 0);
			py = Math.max(py, 0);
			px = Math.min(px, map.getWidthTiles() * Background.tileSize - GameCanvas.screenWidth);
			py = Math.min(py, map.getHeightTiles() * Background.tileSize - GameCanvas.screenHeight);
			if (map.getScrollY() < py) {
				map.scrollBy(0, Math.min(scrollSpeedY / 1000, py - map.getScrollY()));
			} else if (map.getScrollY() > py) {
				map.scrollBy(0, Math.max(-scrollSpeedY / 1000, py - map.getScrollY()));
			}
			if (map.getScrollX() < px) {
				map.scrollBy(Math.min(scrollSpeedX / 1000, px - map.getScrollX()), 0);
			} else if (map.getScrollX() > px) {
				map.scrollBy(Math.max(-scrollSpeedX / 1000, px - map.getScrollX()), 0);
			}
			if (((map.getScrollX() == px) && (map.getScrollY() == py)) || (px < 0) || (py < 0)) {
				if (cameraCallback != null) {
					cameraCallback.setWaiting(true);
					cameraCallback = null;
				}
			}
		}
	}

	/**
	 * Applies the same clamped centre as camera mode 1, but jumps there in one step instead of
	 * scrolling.
	 */
	public static void centerCameraOnPlayer() {
		if (player == null) {
			return;
		}
		int px = player.getX() - GameCanvas.screenWidth / 2;
		int py = player.getY() - GameCanvas.screenHeight / 2;
		px = Math.max(px, 0);
		py = Math.max(py, 0);
		px = Math.min(px, map.getWidthTiles() * Background.tileSize - GameCanvas.screenWidth);
		py = Math.min(py, map.getHeightTiles() * Background.tileSize - GameCanvas.screenHeight);
		map.setScroll(px, py);
	}

	/**
	 * Frames 4 to 7 are used while walking: 4 is down, 5 left, 6 up and 7 right. If the target
	 * tile is open, a glide to its anchor pixel starts and the state becomes 2.
	 */
	public void moveLeft() {
		int nx = player.getWidth() - 1;
		int ny = player.getHeight();
		if (isWalkable(nx, ny)) {
			player.setTileTarget(nx, ny);
			player.setPixelTarget(nx * Background.tileSize + Background.tileSize / 2, (ny + 1) * Background.tileSize);
			player.setFrame(5);
			setState(2);
			return;
		}
		// An NPC or box in the way stops the player. When walkMode is 2, bumping into something
		// interacts with it.
		if (!isFreeOfNpc(nx, ny) || !isFreeOfBox(nx, ny)) {
			player.setFrame(5);
			stopPlayerMove();
			if (walkMode == 2) {
				pushBox();
			}
			return;
		}
		// When only terrain blocks the way, the player slides around the corner. For example, from
		// tile (5,5) with (4,5) blocked, if both (4,6) and (5,6) are open, moveDown is called. Its
		// own target (5,6) was just checked, so it succeeds at once and the calls do not recurse
		// further.
		if (isWalkable(nx, ny + 1) && isWalkable(nx + 1, ny + 1)) {
			moveDown();
			return;
		}
		if (isWalkable(nx, ny - 1) && isWalkable(nx + 1, ny - 1)) {
			moveUp();
			return;
		}
		player.setFrame(5);
		stopPlayerMove();
		if (walkMode == 2) {
			pushBox();
		}
	}

	/**
	 * The mirror of moveLeft. The side-step checks the tile diagonal to the target and the tile
	 * beside the player, so the moveDown or moveUp it calls always finds its target open.
	 */
	public void moveRight() {
		int nx = player.getWidth() + 1;
		int ny = player.getHeight();
		if (isWalkable(nx, ny)) {
			player.setTileTarget(nx, ny);
			player.setPixelTarget(nx * Background.tileSize + Background.tileSize / 2, (ny + 1) * Background.tileSize);
			player.setFrame(7);
			setState(2);
			return;
		}
		if (!isFreeOfNpc(nx, ny) || !isFreeOfBox(nx, ny)) {
			player.setFrame(7);
			stopPlayerMove();
			if (walkMode == 2) {
				pushBox();
			}
			return;
		}
		if (isWalkable(nx, ny + 1) && isWalkable(nx - 1, ny + 1)) {
			moveDown();
			return;
		}
		if (isWalkable(nx, ny - 1) && isWalkable(nx - 1, ny - 1)) {
			moveUp();
			return;
		}
		player.setFrame(7);
		stopPlayerMove();
		if (walkMode == 2) {
			pushBox();
		}
	}

	/**
	 * Blocked upward by terrain, the player steps left or right. This happens only when that side
	 * tile and the tile above it are both open, and the chosen moveLeft or moveRight then succeeds
	 * directly.
	 */
	public void moveUp() {
		int nx = player.getWidth();
		int ny = player.getHeight() - 1;
		if (isWalkable(nx, ny)) {
			player.setTileTarget(nx, ny);
			player.setPixelTarget(nx * Background.tileSize + Background.tileSize / 2, (ny + 1) * Background.tileSize);
			player.setFrame(6);
			setState(2);
			return;
		}
		if (!isFreeOfNpc(nx, ny) || !isFreeOfBox(nx, ny)) {
			player.setFrame(6);
			stopPlayerMove();
			if (walkMode == 2) {
				pushBox();
			}
			return;
		}
		if (isWalkable(nx - 1, ny) && isWalkable(nx - 1, ny + 1)) {
			moveLeft();
			return;
		}
		if (isWalkable(nx + 1, ny) && isWalkable(nx + 1, ny + 1)) {
			moveRight();
			return;
		}
		player.setFrame(6);
		stopPlayerMove();
		if (walkMode == 2) {
			pushBox();
		}
	}

	/**
	 * The mirror of moveUp, with frame 4 and the side-step checked against the row below.
	 */
	public void moveDown() {
		int nx = player.getWidth();
		int ny = player.getHeight() + 1;
		if (isWalkable(nx, ny)) {
			player.setTileTarget(nx, ny);
			player.setPixelTarget(nx * Background.tileSize + Background.tileSize / 2, (ny + 1) * Background.tileSize);
			player.setFrame(4);
			setState(2);
			return;
		}
		if (!isFreeOfNpc(nx, ny) || !isFreeOfBox(nx, ny)) {
			player.setFrame(4);
			stopPlayerMove();
			if (walkMode == 2) {
				pushBox();
			}
			return;
		}
		if (isWalkable(nx - 1, ny) && isWalkable(nx - 1, ny - 1)) {
			moveLeft();
			return;
		}
		if (isWalkable(nx + 1, ny) && isWalkable(nx + 1, ny - 1)) {
			moveRight();
			return;
		}
		player.setFrame(4);
		stopPlayerMove();
		if (walkMode == 2) {
			pushBox();
		}
	}

	public void stopPlayerMove() {
		player.toStandFrame();
	}

	/**
	 * While mounted (state 1), any tile inside the map is accepted, with no check for terrain,
	 * boxes or NPCs. Enemies never block a tile here.
	 */
	public static boolean isWalkable(int tx, int ty) {
		if (tx < 0 || tx >= map.getWidthTiles() || ty < 0 || ty >= map.getHeightTiles()) {
			return false;
		}
		if (player.state == 1) {
			return true;
		}
		if (!isTerrainPassable(tx, ty)) {
			return false;
		}
		if (!isFreeOfBox(tx, ty)) {
			return false;
		}
		if (!isFreeOfNpc(tx, ty)) {
			return false;
		}
		return true;
	}

	/**
	 * The same checks as isWalkable, but without the mounted shortcut.
	 */
	public static boolean isPassable(int tx, int ty) {
		if (tx < 0 || tx >= map.getWidthTiles() || ty < 0 || ty >= map.getHeightTiles()) {
			return false;
		}
		if (!isTerrainPassable(tx, ty)) {
			return false;
		}
		if (!isFreeOfBox(tx, ty)) {
			return false;
		}
		if (!isFreeOfNpc(tx, ty)) {
			return false;
		}
		return true;
	}

	/**
	 * Compares each NPC's tile column and row, as read through getWidth and getHeight, against the
	 * tile. The scan is linear.
	 */
	public static boolean isFreeOfNpc(int tx, int ty) {
		for (int i = npcs.size() - 1; i >= 0; i--) {
			NpcSprite s = (NpcSprite) npcs.elementAt(i);
			if (s.getWidth() == tx && s.getHeight() == ty) {
				return false;
			}
		}
		return true;
	}

	public static boolean isFreeOfBox(int tx, int ty) {
		for (int i = boxes.size() - 1; i >= 0; i--) {
			TextItem b = (TextItem) boxes.elementAt(i);
			if (b.getWidth() == tx && b.getHeight() == ty) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Any layer's obstacle makes the tile impassable unless its isPassable() returns true and,
	 * when costBlocks is set, its cost is 0. Layers with no obstacle are skipped.
	 */
	public static boolean isTerrainPassable(int tx, int ty) {
		if (tx < 0 || tx >= map.getWidthTiles() || ty < 0 || ty >= map.getHeightTiles()) {
			return false;
		}
		int layers = map.getLayerCount();
		for (int i = 0; i < layers; i++) {
			Obstacle t = map.getObstacle(i, tx, ty);
			if (t != null) {
				if (!t.isPassable()) {
					return false;
				}
				if (Background.costBlocks && t.getCost() > 0) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Switches the player to state 1 and the mount sprite and doubles the step speed to 8 pixels.
	 * The facing frame is carried across the sprite swap. Rebuilding the draw list removes the
	 * player from the sorted sprites.
	 */
	public void mountVehicle() {
		if (player.state != 1) {
			player.state = 1;
			int dir = player.getFrame();
			player.setSprite(Resources.loadSprite(player.mountSpritePath, BeginMidlet.mapScene.loadImage(player.mountImagePath)));
			player.spritePath = player.mountSpritePath;
			player.imagePath = player.mountImagePath;
			player.setFrame(dir);
			scrollSpeedX = 8000;
			scrollSpeedY = 8000;
			rebuildDrawList();
		}
	}

	/**
	 * The reverse of mountVehicle: state 0, the land sprite, a 4-pixel step, and the player back
	 * at drawables[0].
	 */
	public void dismountVehicle() {
		if (player.state != 0) {
			player.state = 0;
			int dir = player.getFrame();
			player.setSprite(Resources.loadSprite(player.landSpritePath, BeginMidlet.mapScene.loadImage(player.landImagePath)));
			player.spritePath = player.landSpritePath;
			player.imagePath = player.landImagePath;
			player.setFrame(dir);
			scrollSpeedX = 4000;
			scrollSpeedY = 4000;
			rebuildDrawList();
		}
	}

	/**
	 * Only one direction applies per call, tested left, right, up, then down. With no direction
	 * held the player goes to its standing frame.
	 */
	public void handleControlKeys() {
		if (KeyState.isKeyDown(32800)) {
			moveLeft();
		} else if (KeyState.isKeyDown(65664)) {
			moveRight();
		} else if (KeyState.isKeyDown(8200)) {
			moveUp();
		} else if (KeyState.isKeyDown(16896)) {
			moveDown();
		} else {
			stopPlayerMove();
		}
		// The && short-circuits only on its second operand, so this key is consumed even when
		// walkMode is not 1, and the chain then moves on to test the next key. Further down, empty
		// branches just consume their key.
		if (KeyState.consumeKey(131136) && walkMode == 1) {
			pushBox();
		} else if (KeyState.consumeKey(1024)) {
			// The state is briefly set to 0 so that isWalkable runs its full checks on the current
			// tile. If the tile is open, the state goes back to 1 so that the state != 0 guard in
			// dismountVehicle lets it run. Otherwise the player stays mounted.
			if (player.state != 0) {
				player.state = 0;
				if (isWalkable(player.getWidth(), player.getHeight())) {
					player.state = 1;
					dismountVehicle();
				} else {
					player.state = 1;
				}
			}
		} else if (KeyState.consumeKey(2048)) {
		} else if (KeyState.consumeKey(262148)) {
			BeginMidlet.getInstance().showGameMenu();
		} else if (KeyState.consumeKey(256)) {
			BeginMidlet.showProgress(BeginMidlet.taskView.findTask(0).getDescription(), 0, 500);
		} else if (KeyState.consumeKey(524288)) {
			BeginMidlet.getInstance().showSystemMenu();
		} else if (KeyState.consumeKey(16)) {
		}
	}

	/**
	 * Interacts with whatever lies one tile ahead in the facing direction, which is read from the
	 * current frame.
	 */
	public void pushBox() {
		if (player.moveLock == 1) {
			return;
		}
		int dir = player.getFrame();
		int tx;
		int ty;
		// Only frames 0 to 3 map to a direction: 0 is down, 1 left, 2 up and 3 right. Any other
		// frame returns without doing anything.
		switch (dir) {
		case 1: {
			tx = player.getWidth() - 1;
			ty = player.getHeight();
			break;
		}
		case 3: {
			tx = player.getWidth() + 1;
			ty = player.getHeight();
			break;
		}
		case 2: {
			tx = player.getWidth();
			ty = player.getHeight() - 1;
			break;
		}
		case 0: {
			tx = player.getWidth();
			ty = player.getHeight() + 1;
			break;
		}
		default:
			return;
		}
		// A box takes priority over an NPC on the same tile.
		if (!isFreeOfBox(tx, ty)) {
			interactBox(tx, ty);
			return;
		} else if (!isFreeOfNpc(tx, ty)) {
			interactNpc(tx, ty, dir);
			return;
		} else {
			return;
		}
	}

	/**
	 * Acts on the newest NPC on the tile, passing the player's facing direction to NpcSprite.
	 */
	public void interactNpc(int tx, int ty, int dir) {
		for (int i = npcs.size() - 1; i >= 0; i--) {
			NpcSprite s = (NpcSprite) npcs.elementAt(i);
			if (s.getWidth() == tx && s.getHeight() == ty) {
				// Pauses the map input and camera before the NPC's scene runs.
				saveState();
				NpcSprite.setPlayerDirection(dir);
				// Without a touchKey the NPC's own "touch" entry runs. Otherwise the named scene
				// is loaded once, cached in touchScene, and its "main" runs.
				if (s.touchKey == null) {
					s.runScript("touch");
				} else {
					if (s.touchScene == null) {
						s.touchScene = Resources.loadScene(s.touchKey, this);
					}
					s.touchScene.run("main");
				}
				return;
			}
		}
	}

	/**
	 * Looks up the newest box on the tile.
	 */
	public void interactBox(int tx, int ty) {
		for (int i = boxes.size() - 1; i >= 0; i--) {
			TextItem b = (TextItem) boxes.elementAt(i);
			if (b.getWidth() == tx && b.getHeight() == ty) {
				// An opened box only shows a short message and starts no scene.
				if (BoxState.isOpened(b.getIndex())) {
					BeginMidlet.showProgress("空箱子", 0, 500);
					return;
				}
				// Unloading the previous box scene keeps at most one loaded. If the new scene
				// fails to load, nothing is paused and openedBoxId keeps its old value.
				if (boxScript != null) {
					BeginMidlet.unloadScript(boxScript);
				}
				boxScript = Resources.loadScene(b.getCaption(), this);
				if (boxScript != null) {
					// openedBoxId is set before the scene runs so that its getBoxId command can
					// read the box's id.
					boxIndex = i;
					saveState();
					openedBoxId = b.getIndex();
					boxScript.run("main");
				}
				return;
			}
		}
	}

	/**
	 * Moves the player up to scrollSpeed/1000 pixels per axis toward the pixel target, clamped so
	 * it never overshoots. An axis counts as arrived only on a call where it did not move. So with
	 * a step of 4 from x 40 to 56, four calls move the player and the fifth detects arrival.
	 */
	public void updatePlayer() {
		boolean arrivedX = false;
		boolean arrivedY = false;
		boolean reachedTarget = false;
		if (player.getX() < PlayerSprite.getPixelTargetX()) {
			int nx = Math.min(player.getX() + scrollSpeedX / 1000, PlayerSprite.getPixelTargetX());
			player.setPosition(nx, player.getY());
		} else if (player.getX() > PlayerSprite.getPixelTargetX()) {
			int nx = Math.max(player.getX() - scrollSpeedX / 1000, PlayerSprite.getPixelTargetX());
			player.setPosition(nx, player.getY());
		} else {
			arrivedX = true;
		}
		if (player.getY() < PlayerSprite.getPixelTargetY()) {
			int ny = Math.min(PlayerSprite.getPixelTargetY(), player.getY() + scrollSpeedY / 1000);
			player.setPosition(player.getX(), ny);
		} else if (player.getY() > PlayerSprite.getPixelTargetY()) {
			int ny = Math.max(PlayerSprite.getPixelTargetY(), player.getY() - scrollSpeedY / 1000);
			player.setPosition(player.getX(), ny);
		} else {
			arrivedY = true;
		}
		// The countdown runs only while not mounted. When it fires, the script runs and this call
		// returns without checking arrival. A path that does not load runs nothing.
		if (fScriptEnabled && player.state != 1) {
			fScriptCountdown--;
			if (fScriptCountdown < 0) {
				if (fScript == null) {
					fScript = Resources.loadScene(fScriptPath, this);
				}
				if (fScript != null) {
					fScript.run("main");
				}
				fScriptCountdown = GameUtils.randomBetween(fScriptMinInterval, fScriptMaxInterval);
				return;
			}
		}
		if (arrivedX && arrivedY) {
			stepPlayer();
		}
	}

	/**
	 * Loading goes through a fresh scene each time, and saveState is called only when a scene
	 * actually loads.
	 */
	public void triggerTileAt(int tx, int ty) {
		if (triggerScript != null) {
			BeginMidlet.unloadScript(triggerScript);
			triggerScript = null;
		}
		// tx and ty are the tile x and y, as stepPlayer passes the target tile. Map entries
		// take priority over script tiles, and among script tiles the most recently added match
		// wins.
		EntryRecord e = map.getEntryAt(tx, ty);
		if (e != null) {
			triggerScript = Resources.loadScene(e.getLabel(), this);
		}
		if (triggerScript != null) {
			saveState();
			triggerScript.run("main");
		} else {
			for (int i = scriptTiles.size() - 1; i >= 0; i--) {
				ScriptTile t = (ScriptTile) scriptTiles.elementAt(i);
				if (t.x == tx && t.y == ty) {
					triggerScript = Resources.loadScene(t.target, this);
					if (triggerScript != null) {
						saveState();
						triggerScript.run("main");
					}
					return;
				}
			}
		}
	}

	/**
	 * Uses the same lookup as triggerTileAt but loads nothing, so stepPlayer can stop the player
	 * only where something will fire.
	 */
	public boolean hasObjectAt(int tx, int ty) {
		EntryRecord mapTrigger = map.getEntryAt(tx, ty);
		if (mapTrigger != null) {
			return true;
		}
		for (int i = scriptTiles.size() - 1; i >= 0; i--) {
			ScriptTile t = (ScriptTile) scriptTiles.elementAt(i);
			if (t.x == tx && t.y == ty) {
				return true;
			}
		}
		return false;
	}

	public void stepPlayer() {
		// Snap exactly onto the target and take the tile position from PlayerSprite before checking for
		// triggers.
		player.setPosition(PlayerSprite.getPixelTargetX(), PlayerSprite.getPixelTargetY());
		player.setSize(PlayerSprite.getTileTargetX(), PlayerSprite.getTileTargetY());
		setState(1);
		// A trigger on the tile just reached stops the walk and fires its scene. Key input waits
		// until the script is done.
		if (hasObjectAt(player.getWidth(), player.getHeight())) {
			stopPlayerMove();
			triggerTileAt(PlayerSprite.getTileTargetX(), PlayerSprite.getTileTargetY());
			return;
		}
		// Reading keys right after arrival lets a held direction choose the next tile in the same
		// frame. If a new target was set, updatePlayer starts the glide now, so the walk does not
		// pause for a frame.
		handleControlKeys();
		if (PlayerSprite.getPixelTargetX() == player.getX() && PlayerSprite.getPixelTargetY() == player.getY()) {
			return;
		}
		updatePlayer();
	}

	/**
	 * State 1 reads keys only while controlEnabled is true, state 2 continues the glide, and any
	 * other state, including the 0 set by saveState, ignores input.
	 */
	public void handleInput() {
		switch (state) {
		case 1: {
			if (controlEnabled) {
				handleControlKeys();
			}
			break;
		}
		case 2: {
			updatePlayer();
			break;
		}
		default: {
			break;
		}
		}
	}

	/**
	 * Background.costBlocks selects between two drawing paths. drawAll draws everything in one
	 * call, while drawLayer draws only on certain combinations of the three layer arguments.
	 */
	public void render(Graphics g, int drawItem, int drawObject, int drawRole, Background m) {
		if (Background.costBlocks == true) {
			drawAll(g, drawItem, drawObject, drawRole, m);
		} else {
			drawLayer(g, drawItem, drawObject, drawRole, m);
		}
	}

	/**
	 * When all three arguments are -1, only the mounted player and the look overlays are drawn.
	 */
	public void drawLayer(Graphics g, int drawItem, int drawObject, int drawRole, Background m) {
		if (drawItem == -1 && drawObject == -1 && drawRole == -1) {
			if (player != null && player.state == 1) {
				player.paint(g, player.getX() - m.getScrollX(), player.getY() - m.getScrollY());
			}
			drawNpcs(g);
			return;
		}
		// && binds tighter than ||, so there are three cases: item 1 with object above 0, item 1
		// with object -1 and role 0 or below, or all three equal to 100.
		if (drawItem == 1 && drawObject > 0 || drawItem == 1 && drawObject == -1 && drawRole <= 0 || drawItem == 100 && drawObject == 100 && drawRole == 100) {
			paintArrows(g);
			if (drawables != null) {
				// Sorts by Y ascending through compare, so sprites lower on the screen are painted
				// later and appear in front.
				GameUtils.quickSort(drawables, 0, drawables.length - 1, false, 0, this);
				for (int i = 0, n = drawables.length; i < n; i++) {
					// update() runs before the visibility test, so off-screen sprites keep
					// updating. Null entries are not skipped on this path, unlike in drawAll.
					drawables[i].update();
					if (isOutsideView(drawables[i].getX(), drawables[i].getY())) {
						continue;
					}
					drawables[i].paint(g, drawables[i].getX() - m.getScrollX(), drawables[i].getY() - m.getScrollY());
				}
			}
			return;
		}
		return;
	}

	/**
	 * Draws arrows, the sorted sprites, the mounted player and the look overlays in one pass, and
	 * only when all three arguments are -1.
	 */
	public void drawAll(Graphics g, int drawItem, int drawObject, int drawRole, Background m) {
		if (drawItem == -1 && drawObject == -1 && drawRole == -1) {
			paintArrows(g);
			if (drawables != null) {
				GameUtils.quickSort(drawables, 0, drawables.length - 1, false, 0, this);
				for (int i = 0, n = drawables.length; i < n; i++) {
					if (drawables[i] == null) {
						continue;
					}
					drawables[i].update();
					if (isOutsideView(drawables[i].getX(), drawables[i].getY())) {
						continue;
					}
					drawables[i].paint(g, drawables[i].getX() - m.getScrollX(), drawables[i].getY() - m.getScrollY());
				}
			}
			if (player != null && player.state == 1) {
				player.paint(g, player.getX() - m.getScrollX(), player.getY() - m.getScrollY());
			}
			drawNpcs(g);
		}
	}

	/**
	 * Draws the look overlays for the player and for every NPC that has a look controller set.
	 */
	public void drawNpcs(Graphics g) {
		if (player != null) {
			if (player.lookController != null) {
				player.drawAt(g, player.getX() - map.getScrollX(), player.getY() - map.getScrollY());
			}
		}
		if (!npcLookActive) {
			return;
		}
		boolean empty = true;
		for (int i = npcs.size() - 1; i >= 0; i--) {
			NpcSprite s = (NpcSprite) npcs.elementAt(i);
			if (s.lookController != null) {
				s.drawAt(g, s.getX() - map.getScrollX(), s.getY() - map.getScrollY());
				empty = false;
			}
		}
		// Once no NPC has a look controller, the flag clears and later frames skip the scan until
		// setNpcLook sets it again.
		if (empty == true) {
			npcLookActive = false;
		}
	}

	/**
	 * Creates the spawner on first use and passes the request on, reordering the arguments to
	 * type, definition, x, y. It returns true for every request.
	 */
	public boolean canSpawn(int type, int x, int y, int definition, String name, int direction) {
		if (spawner == null) {
			spawner = new ObjectSpawner();
		}
		spawner.spawnEntity(type, definition, x, y, name, direction);
		return true;
	}

	/**
	 * Runs script commands by name. Each branch reads its arguments in the exact order shown,
	 * which is usually row before column, so the script must push them to match. A name that
	 * matches no branch does nothing.
	 */
	public void handle(ScriptCall call, String command) {
		System.out.println("mapDraw callApi:" + command);
		if (command.equals("addArrow")) {
			if (arrowImage == null) {
				arrowImage = Resources.loadImage(arrowImagePath);
			}
			// An arrow is placed on the anchor pixel of its tile, and its direction becomes the
			// sprite frame.
			int dir = call.readInt();
			int ty = call.readInt();
			int tx = call.readInt();
			LevelUnit arrow = new LevelUnit();
			arrow.setPosition(tx * Background.tileSize + Background.tileSize / 2, (ty + 1) * Background.tileSize);
			arrow.setSprite(Resources.loadSprite(arrowSpritePath, arrowImage));
			arrow.setFrame(dir);
			addArrow(arrow);
		} else if (command.equals("addBox")) {
			if (boxImage == null) {
				boxImage = Resources.loadImage(boxImagePath);
			}
			int ty = call.readInt();
			int tx = call.readInt();
			String file = call.readString();
			int id = call.readInt();
			TextItem b = new TextItem(id);
			b.setSize(tx, ty);
			b.setPosition(tx * Background.tileSize + Background.tileSize / 2, (ty + 1) * Background.tileSize);
			b.setSprite(Resources.loadSprite(boxSpritePath, boxImage));
			b.setCaption(file);
			// Frame 1 shows an opened box and frame 0 a closed one, so a box that was opened
			// before reappears open.
			if (BoxState.isOpened(id) == true) {
				b.setFrame(1);
			} else {
				b.setFrame(0);
			}
			addBox(b);
		} else if (command.equals("openBox")) {
			int id = call.readInt();
			// The box is marked opened globally even when no box with this id is on the current
			// map. In that case only a log line follows.
			BoxState.markOpened(id);
			for (int i = boxes.size() - 1; i >= 0; i--) {
				TextItem b = (TextItem) boxes.elementAt(i);
				if (b.getIndex() == id) {
					b.setFrame(1);
					return;
				}
			}
			DebugLog.log("openBox :" + id + "没有找到");
		} else if (command.equals("setMapView")) {
			int ty = call.readInt();
			int tx = call.readInt();
			// Centres the view on the middle of the tile. Only py is capped at the bottom edge,
			// and px is used as computed.
			int px = tx * Background.tileSize + Background.tileSize / 2 - GameCanvas.screenWidth / 2;
			int py = ty * Background.tileSize + Background.tileSize / 2 - GameCanvas.screenHeight / 2;
			py = Math.min(py, map.getHeightTiles() * Background.tileSize - GameCanvas.screenHeight);
			map.setScroll(px, py);
			Background.refresh(map);
			// Camera mode 0 keeps updateCamera from pulling the view back.
			setCameraMode(0);
		} else if (command.equals("addNpc")) {
			int ty = call.readInt();
			int tx = call.readInt();
			String f = call.readString();
			int v = call.readInt();
			NpcSprite s = new NpcSprite();
			s.setNpcId(v);
			s.scriptName = f;
			s.setSize(tx, ty);
			s.setPosition(tx * Background.tileSize + Background.tileSize / 2, (ty + 1) * Background.tileSize);
			s.setScript(Resources.loadScene(f, s));
			s.runScript("main");
			addNpc(s);
		} else if (command.equals("removeNpc")) {
			int id = call.readInt();
			NpcSprite s = findNpcById(id);
			if (s != null) {
				removeNpc(s);
			}
		} else if (command.equals("setNpcSite")) {
			int ty = call.readInt();
			int tx = call.readInt();
			int id = call.readInt();
			NpcSprite s = findNpcById(id);
			if (s != null) {
				s.setSize(tx, ty);
				s.setPosition(tx * Background.tileSize + Background.tileSize / 2, (ty + 1) * Background.tileSize);
			}
		} else if (command.equals("addEnemy")) {
			int ty = call.readInt();
			int tx = call.readInt();
			String f = call.readString();
			int s = call.readInt();
			MonsterSprite e = new MonsterSprite();
			e.setSpriteId(s);
			e.setSize(tx, ty);
			e.setHome(tx, ty);
			e.setPosition(tx * Background.tileSize + Background.tileSize / 2, (ty + 1) * Background.tileSize);
			e.setListener(Resources.loadScene(f, e));
			e.fireEvent("main");
			addEnemy(e);
		} else if (command.equals("getBoxId")) {
			call.setResult(openedBoxId);
		} else if (command.equals("setViewToNpc")) {
			boolean wait = call.readBoolean();
			int id = call.readInt();
			NpcSprite s = findNpcById(id);
			if (s == null) {
				DebugLog.log("setViewToNpc id 错误：" + id);
				return;
			}
			setCameraMode(2);
			setCameraTarget(s);
			if (wait == true) {
				// The calling script is told to wait (setWaiting(false)). updateCamera sets it
				// back to true once the camera reaches the NPC.
				cameraCallback = call;
				cameraCallback.setWaiting(false);
			} else {
				cameraCallback = null;
			}
		} else if (command.equals("setViewToPlayer")) {
			setCameraMode(1);
			if (call.readBoolean() == true) {
				cameraCallback = call;
				cameraCallback.setWaiting(false);
			} else {
				cameraCallback = null;
			}
		} else if (command.equals("setNpcAction")) {
			int id = call.readInt();
			NpcSprite s = findNpcById(id);
			if (s == null) {
				DebugLog.log("setNpc id :" + id);
				DebugLog.log("setNpcAction wrong:" + id);
				return;
			}
			s.handle(call, "setAction");
		} else if (command.equals("setNpcRoute")) {
			int id = call.readInt();
			NpcSprite s = findNpcById(id);
			if (s == null) {
				DebugLog.log("setNpcRoute wrong:" + id);
				return;
			}
			s.handle(call, "setRoute");
		} else if (command.equals("setControl")) {
			// Enabling control also puts the map in the key-reading state and makes the camera
			// follow the player. Disabling only clears the flag.
			if ((call.readBoolean() == false)) {
				controlEnabled = false;
			} else {
				controlEnabled = true;
				setState(1);
				cameraMode=1;
			}
		} else if (command.equals("loadMap")) {
			mapFile = call.readString();
			// Clears every object list and cache before the new map loads. The player object is
			// kept.
			resetMap();
			loadMap(mapFile);
		} else if (command.equals("setPlayerTo")) {
			boolean keepCamera = call.readBoolean();
			int ty = call.readInt();
			int tx = call.readInt();
			placePlayer(tx, ty);
			// Unless keepCamera is true, the view jumps straight to the player with no scroll.
			if (keepCamera != true) {
				centerCameraOnPlayer();
			}
		} else if (command.equals("setPlayerAction")) {
			int dir = call.readInt();
			player.setFrame(dir);
		} else if (command.equals("toLand")) {
			dismountVehicle();
		} else if (command.equals("setPlayerRoute")) {
			player.handle(call, "setRoute");
		} else if (command.equals("setNpcLook")) {
			int val = call.readInt();
			int id = call.readInt();
			NpcSprite s = findNpcById(id);
			if (s == null) {
				DebugLog.log("setNpcLook id wrong:" + id);
				return;
			}
			// The look sprite and its image come from the player's look paths, even when the
			// target is an NPC.
			npcLookActive = true;
			s.setLookController(Resources.loadSprite(player.lookSpritePath, loadImage(player.lookImagePath)));
			s.setLookAction(val);
		} else if (command.equals("closeNpcLook")) {
			int id = call.readInt();
			NpcSprite s = findNpcById(id);
			if (s == null) {
				DebugLog.log("closeNpcLook id wrong:" + id);
				return;
			}
			s.setLookController(null);
		} else if (command.equals("setPlayerLook")) {
			int val = call.readInt();
			if (player != null) {
				player.setLookController(Resources.loadSprite(player.lookSpritePath, loadImage(player.lookImagePath)));
				player.setLookAction(val);
			}
		} else if (command.equals("closePlayerLook")) {
			if (player != null) {
				player.setLookController(null);
			}
		} else if (command.equals("addScriptTile")) {
			int ty = call.readInt();
			int tx = call.readInt();
			String target = call.readString();
			ScriptTile t = new ScriptTile(this, target, tx, ty);
			addScriptTile(t);
		} else if (command.equals("delectScriptTile")) {
			removeScriptTile(call.readString());
		} else if (command.equals("hideEnemy")) {
			enemiesVisible = false;
		} else if (command.equals("showEnemy")) {
			enemiesVisible = true;
		} else if (command.equals("moveNpcTo")) {
			int id = call.readInt();
			NpcSprite s = findNpcById(id);
			if (s == null) {
				DebugLog.log("moveNpcTo id wrong:" + id);
				return;
			}
			s.handle(call, "moveTo");
		} else if (command.equals("movePlayerTo")) {
			player.handle(call, "moveTo");
		} else if (command.equals("setNpcSpeed")) {
			int id = call.readInt();
			NpcSprite s = findNpcById(id);
			if (s == null) {
				DebugLog.log("setNpcSpeed id wrong:" + id);
				return;
			}
			s.handle(call, "setSpeed");
		} else if (command.equals("setPlayerSpeed")) {
			int ySpeed = call.readInt();
			int xSpeed = call.readInt();
			player.setMoveSpeed(xSpeed, ySpeed);
		} else if (command.equals("setCameraSpeed")) {
			int vy = call.readInt();
			int vx = call.readInt();
			scrollSpeedX = vx;
			scrollSpeedY = vy;
		} else if (command.equals("clearMemory")) {
			BeginMidlet.clearScript(call);
			releaseMemory();
		} else if (command.equals("showMapName")) {
			mapName = call.readString();
			if (mapNameBanner == null) {
				mapNameBanner = new MessageBox();
				mapNameBanner.setPainter(Resources.palettePrimary);
			}
			mapNameBanner.show(mapName, 2, 2000);
		} else if (command.equals("setfScript")) {
			// The maximum is read before the minimum. Both are scaled by 5 into countdown steps,
			// so 10 and 20 become 50 and 100.
			fScriptMaxInterval = call.readInt() * 5;
			fScriptMinInterval = call.readInt() * 5;
			fScriptPath = call.readString();
			fScriptEnabled = true;
		} else if (command.equals("setIsf")) {
			fScriptEnabled = call.readBoolean();
		} else if (command.equals("hidePlayer")) {
			player.setEnabled(false);
		} else if (command.equals("showPlayer")) {
			player.setEnabled(true);
		}
	}

	/**
	 * Axis 0 orders by Y, and reverse flips the sign. Any other axis, and equal Y values, give 0.
	 */
	public int compare(Object a, Object b, int axis, boolean reverse) {
		if (axis == 0) {
			Widget wa = (Widget) a;
			Widget wb = (Widget) b;
			if (wa.getY() < wb.getY()) {
				if (reverse == true) {
					return 1;
				}
				return -1;
			}
			if (wa.getY() > wb.getY()) {
				if (reverse == true) {
					return -1;
				}
				return 1;
			}
		}
		return 0;
	}

	/**
	 * Empties every list and cache, releases the sprite of every drawable except the player, and
	 * drops any loaded scenes. The map itself is left for loadMap to release.
	 */
	public static void resetMap() {
		npcs.removeAllElements();
		boxes.removeAllElements();
		enemies.removeAllElements();
		arrows.removeAllElements();
		imageCache.removeAllElements();
		scriptTiles.removeAllElements();
		boxScript = null;
		triggerScript = null;
		fScript = null;
		if (drawables != null) {
			for (int i = 0; i < drawables.length; i++) {
				if (drawables[i] != null && drawables[i] != player) {
					drawables[i].releaseSprite();
				}
			}
			drawables = null;
		}
		mapReady = true;
	}

	/**
	 * Calls map.release() with no null check, so a map must be loaded. It sets the state to 0 and
	 * drops every list, image and camera target, but does not release individual sprites.
	 */
	public static void releaseMemory() {
		state = 0;
		map.release();
		map = null;
		drawables = null;
		npcs.removeAllElements();
		boxes.removeAllElements();
		enemies.removeAllElements();
		arrows.removeAllElements();
		cameraTarget = null;
		arrowImage = null;
		boxImage = null;
		imageCache.removeAllElements();
		scriptTiles.removeAllElements();
	}

	/**
	 * Frees the map graphics and every drawable's sprite, including the player's, but keeps the
	 * lists and mapFile so reloadMap can rebuild them. mapReady stays false until then.
	 */
	public static void releaseMapResources() {
		mapReady = false;
		map.release();
		if (drawables != null) {
			for (int i = 0; i < drawables.length; i++) {
				if (drawables[i] != null) {
					drawables[i].releaseSprite();
				}
			}
		}
		imageCache.removeAllElements();
		boxImage = null;
		arrowImage = null;
	}

	/**
	 * Reloads the current map file, re-centres the camera, and rebuilds the sprite of each
	 * drawable that has a tip image path.
	 */
	public void reloadMap() {
		loadMap(mapFile);
		centerCameraOnPlayer();
		if (drawables != null) {
			for (int i = 0; i < drawables.length; i++) {
				if (drawables[i] != null && drawables[i].tip != null) {
					Image image = BeginMidlet.mapScene.loadImage(drawables[i].tip);
					// name is used as the sprite path and tip as the image path. The frame is set
					// again after setSprite so the sprite keeps the frame it had.
					drawables[i].setSprite(Resources.loadSprite(drawables[i].name, image));
					drawables[i].setFrame(drawables[i].getFrame());
				}
			}
		}
		mapReady = true;
	}
} // map scene

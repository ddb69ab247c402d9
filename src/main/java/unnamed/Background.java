package unnamed;

// Map file: an ini read by ConfigReader (CRLF lines): tiles=<png of 16x16 cells, numbered row by row>,
// layers=<TileMap "BLAY" files, comma separated, 16 px tiles>, and optional entries=<EntryRecord "BEVE" file:
// x, y, unused, script name>, prefix=<put before entry names, default /gamess/>, costBlocks=1, and optional
// objects=<type,x,y,definition,script,direction;...>: the map's own objects for the SpawnListener, x and y in
// pixels (a script that is not used is written -).

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The map: tile layers (TileMap), a scrolling view (TileMapView), obstacles and trigger entries.
 * Layers 0 and 1 are drawn through the view below the sprites, layers 2 and up over them. In every
 * layer the tile attribute is 0 for an empty cell, 1 for a plain tile, 2 for a wall and 3 to 15
 * for a passable tile of cost attribute-2 (see getObstacle); all tiles come from the one PNG.
 */
public class Background {
	/** Tile edge in pixels. NpcSprite hard-codes the same 16. */
	public static int tileSize = 16;
	public static Image tileImage;
	/** When set, tiles with a cost block as well, and MapController draws all sprites in one pass. */
	public static boolean costBlocks;
	private static String resourcePrefix = "/gamess/";

	public int tileWidth = tileSize, tileHeight = tileSize;

	private Renderer renderer;
	private SpawnListener spawnListener;
	private TileMap[] layers = new TileMap[0];
	private TileSet tileSet;
	private TileMapView view;
	private EntryRecord[] entries;
	private Obstacle[] obstacles = new Obstacle[16];
	private String[] objects;

	private int widthTiles, heightTiles;
	private int viewWidth, viewHeight;
	private int scrollX, scrollY;

	public Background() {
		for (int a = 2; a < obstacles.length; a++) {
			obstacles[a] = new Obstacle(a != 2, a == 2 ? 0 : a - 2);
		}
	}

	public static String getResourcePrefix() {
		return resourcePrefix;
	}

	/** Makes the next paint redraw every tile of the view, as after a jump. */
	public static void refresh(Background map) {
		if (map != null && map.view != null) {
			map.view.initTileInfo();
		}
	}

	public void setRenderer(Renderer renderer) {
		this.renderer = renderer;
	}

	/** Takes the map file's objects (see update). */
	public void setSpawnListener(SpawnListener spawnListener) {
		this.spawnListener = spawnListener;
	}

	public void load(String path) {
		ConfigReader ini = Resources.loadConfig(path);
		resourcePrefix = ini.getString("prefix", "/gamess/");
		costBlocks = ini.getInt("costBlocks", 0) != 0;
		String[] names = GameUtils.splitString(ini.getString("layers", ""), ',');
		if (names == null) {
			names = new String[0];
		}
		TileMap[] list = new TileMap[names.length];
		int n = 0;
		for (int i = 0; i < names.length; i++) {
			list[n] = TileMap.loadFromResource(names[i].trim());
			if (list[n] == null) {
				DebugLog.log("Background layer wrong:" + names[i]);
				continue;
			}
			n++;
		}
		layers = new TileMap[n];
		System.arraycopy(list, 0, layers, 0, n);
		if (n == 0) {
			DebugLog.log("Background no layer:" + path);
			return;
		}
		widthTiles = layers[0].getWidthTiles();
		heightTiles = layers[0].getHeightTiles();
		tileWidth = layers[0].getTileWidth();
		tileHeight = layers[0].getTileHeight();
		tileImage = Resources.loadImage(ini.getString("tiles", ""));
		tileSet = new TileSet(tileImage, tileWidth, tileHeight);
		// A map reloaded after a battle or read from a save (MapController.mapReady false) keeps the objects it has.
		objects = MapController.mapReady ? GameUtils.splitString(ini.getString("objects", null), ';') : null;
		String entryPath = ini.getString("entries", null);
		if (entryPath != null) {
			entries = EntryRecord.loadEntries(entryPath);
		}
		view = new TileMapView(this);
		view.setAnimated(n > 1);
		if (viewWidth > 0) {
			setViewSize(viewWidth, viewHeight);
		}
	}

	public void release() {
		layers = new TileMap[0];
		tileSet = null;
		view = null;
		entries = null;
		tileImage = null;
	}

	public TileMap layerAt(int i) {
		return layers[i];
	}

	/** Every tile attribute draws from the one tile PNG. */
	public TileSet getTileSet(int i) {
		return tileSet;
	}

	public void setViewSize(int width, int height) {
		viewWidth = width;
		viewHeight = height;
		if (view != null) {
			view.setViewport(0, 0, width, height);
			view.allocBuffer(width, height);
			view.initTileInfo();
			// Blacks out the buffer, so a map smaller than the view shows black beyond its edge.
			view.redrawAll();
		}
	}

	/**
	 * Ground layers, then the Renderer's sprite pass (1,-1,0), then layers 2 and up, then the
	 * Renderer's top pass (-1,-1,-1) for the mounted player and the look overlays.
	 */
	public void paint(Graphics g) {
		if (view != null) {
			view.setPosition(scrollX, scrollY);
			view.updateView();
			view.paint(g);
		}
		g.setClip(0, 0, viewWidth, viewHeight);
		if (renderer != null) {
			renderer.render(g, 1, -1, 0, this);
		}
		for (int i = 2; i < layers.length; i++) {
			paintLayer(g, layers[i]);
		}
		g.setClip(0, 0, viewWidth, viewHeight);
		if (renderer != null) {
			renderer.render(g, -1, -1, -1, this);
		}
	}

	private void paintLayer(Graphics g, TileMap layer) {
		g.setClip(0, 0, viewWidth, viewHeight);
		int c0 = scrollX / tileWidth, r0 = scrollY / tileHeight;
		int c1 = Math.min(widthTiles, (scrollX + viewWidth) / tileWidth + 1);
		int r1 = Math.min(heightTiles, (scrollY + viewHeight) / tileHeight + 1);
		for (int r = r0; r < r1; r++) {
			for (int c = c0; c < c1; c++) {
				int tile = layer.tileAt(c, r);
				if (layer.getAttribute(tile) != 0 && tileSet != null) {
					tileSet.draw(g, c * tileWidth - scrollX, r * tileHeight - scrollY, layer.getIndex(tile) - 1,
							layer.getGroup(tile));
				}
			}
		}
	}

	/**
	 * Hands the map file's objects to the SpawnListener at the first update, once MapController
	 * holds this map, which the spawned objects read.
	 */
	public void update() {
		for (int i = 0; objects != null && spawnListener != null && i < objects.length; i++) {
			String[] f = GameUtils.splitString(objects[i], ',');
			spawnListener.canSpawn(Integer.parseInt(f[0].trim()), Integer.parseInt(f[1].trim()),
					Integer.parseInt(f[2].trim()), Integer.parseInt(f[3].trim()), f[4].trim(),
					Integer.parseInt(f[5].trim()));
		}
		objects = null;
	}

	public int getScrollX() {
		return scrollX;
	}

	public int getScrollY() {
		return scrollY;
	}

	public void scrollBy(int dx, int dy) {
		setScroll(scrollX + dx, scrollY + dy);
	}

	/** Kept inside the map: 0 to map size minus view size (0 when the map is smaller). */
	public void setScroll(int x, int y) {
		scrollX = Math.max(0, Math.min(x, widthTiles * tileWidth - viewWidth));
		scrollY = Math.max(0, Math.min(y, heightTiles * tileHeight - viewHeight));
	}

	public int getWidthTiles() {
		return widthTiles;
	}

	public int getHeightTiles() {
		return heightTiles;
	}

	public int getLayerCount() {
		return layers.length;
	}

	/**
	 * Null for an empty or plain tile (attribute 0 or 1). Attribute 2 is a wall; 3 to 15 are
	 * passable with cost attribute-2.
	 */
	public Obstacle getObstacle(int layer, int tx, int ty) {
		return obstacles[layers[layer].getAttribute(layers[layer].tileAt(tx, ty))];
	}

	/** The entry whose first two fields are tx and ty, or null. */
	public EntryRecord getEntryAt(int tx, int ty) {
		if (entries == null) {
			return null;
		}
		for (int i = 0; i < entries.length; i++) {
			if (entries[i] != null && entries[i].x == tx && entries[i].y == ty) {
				return entries[i];
			}
		}
		return null;
	}
}

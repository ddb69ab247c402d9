package unnamed;

/**
 * The player on the map. As in NpcSprite, width and height hold its tile column and row and x, y
 * its pixel position (tile centre, tile bottom). A step begun by MapController.moveLeft..moveDown
 * stores the next tile (getTileTargetX/Y) and its pixel anchor (getPixelTargetX/Y); updatePlayer walks x, y
 * to the anchor and stepPlayer then takes the tile. Scripted walks (setRoute, moveTo) are
 * NpcSprite's. state is 0 on foot and 1 mounted; moving is 1 while a step or a scripted walk runs.
 */
public class PlayerSprite extends NpcSprite {
	/** Sprite path and png path of the player, given by main.initPlayer. */
	public static String playerName, playerFile;
	private static int pixelTargetX, pixelTargetY;
	private static int tileTargetX, tileTargetY;

	public String file;
	public int state;
	public int moving;
	public int moveLock;
	public String spritePath, imagePath;
	public String landSpritePath, landImagePath;
	public String mountSpritePath = "/npcpic/ride.sprite", mountImagePath = "/npcpic/ride.png";
	public String lookSpritePath = "/npcpic/look.sprite", lookImagePath = "/npcpic/look.png";

	/**
	 * Takes the walking sprite from playerName and playerFile; tip and name let
	 * MapController.reloadMap give the sprite back after a battle.
	 */
	public PlayerSprite() {
		name = playerName;
		file = playerFile;
		tip = playerFile;
		spritePath = landSpritePath = playerName;
		imagePath = landImagePath = playerFile;
	}

	public static int getPixelTargetX() {
		return pixelTargetX;
	}

	public static int getPixelTargetY() {
		return pixelTargetY;
	}

	public static int getTileTargetX() {
		return tileTargetX;
	}

	public static int getTileTargetY() {
		return tileTargetY;
	}

	public void setTileTarget(int tx, int ty) {
		tileTargetX = tx;
		tileTargetY = ty;
	}

	public void setPixelTarget(int x, int y) {
		pixelTargetX = x;
		pixelTargetY = y;
	}

	/** Speed of scripted walks, in thousandths of a pixel per update. */
	public void setMoveSpeed(int x, int y) {
		speedX = x;
		speedY = y;
	}

	public void update() {
		super.update();
		moving = MapController.state == 2 || action != 0 ? 1 : 0;
	}
}

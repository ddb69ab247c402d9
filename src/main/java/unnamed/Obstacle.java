package unnamed;

/**
 * What a map tile means for walking, read from the tile's attribute bits by
 * {@link Background#getObstacle(int, int, int)}. As MapController.isTerrainPassable reads it,
 * isPassable() answers true for a tile that may be walked on: false for a wall (attribute 2), true
 * for a tile of attribute 3 to 15, passable at cost attribute-2 (which blocks while
 * {@link Background#costBlocks} is set).
 */
public class Obstacle {
	private boolean passable;
	private int cost;

	public Obstacle(boolean passable, int cost) {
		this.passable = passable;
		this.cost = cost;
	}

	/** False for a wall, true for a cost tile. */
	public boolean isPassable() {
		return passable;
	}

	public int getCost() {
		return cost;
	}
}

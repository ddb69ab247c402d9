package unnamed;

/**
 * What a map tile means for walking, read from the tile's attribute bits by
 * {@link Background#getObstacle(int, int, int)}: attribute 2 blocks, attribute 3 to 15 is passable
 * at cost attribute-2 (it blocks too while {@link Background#costBlocks} is set).
 */
public class Obstacle {
	private boolean blocking;
	private int cost;

	public Obstacle(boolean blocking, int cost) {
		this.blocking = blocking;
		this.cost = cost;
	}

	/** True when nothing may walk onto the tile. */
	public boolean isBlocking() {
		return blocking;
	}

	public int getCost() {
		return cost;
	}
}

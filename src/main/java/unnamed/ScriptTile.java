package unnamed;

/**
 * A target name with a tile x and y, bound to its MapController.
 */
class ScriptTile{

	String target;
	int x;
	int y;
	private final MapController owner;
	public ScriptTile(MapController owner, String target, int x, int y){
		this.owner = owner;
		this.target = target;
		this.x = x;
		this.y = y;
	}
}

package unnamed;

/**
 * A target name with a type and amount, bound to its MapController.
 */
class Command{

	String target;
	int type;
	int amount;
	private final MapController owner;
	public Command(MapController owner, String target, int type, int amount){
		this.owner = owner;
		this.target = target;
		this.type = type;
		this.amount = amount;
	}
}

/*
 * Holds public stat, price and text fields for one item, filled in by callers; the constructor
 * only stores the given ScriptCall as owner.
 */
package unnamed;

public class ItemInfo {
	public int level;
	public int exp;
	public int cost;
	public String name;
	public int attack;
	public int defense;
	public int hp;
	public int mp;
	public int speed;
	public int rank;
	public int count;
	public String description;
	public String iconName;
	public String effectName;
	public int price;
	public String tip;
	public int star;
	private final ScriptCall owner;

	public ItemInfo(final ScriptCall owner) {
		this.owner = owner;
	}
}

/*
 * Loads one row of the /gamedb/equip.db table into fields, keyed by the decimal text of the type
 * number, and gives static getters that read a single cell without a full load. Each getter calls
 * lookup, which hands the table path, key and column to TableReader.lookupCell. load reads columns
 * 1 to 11 in turn and then calls TableReader.closeTable. The static getters never call closeTable.
 */
package unnamed;

public class EquipEntry extends GameObject {
	private int	variant;

	private int	category;

	private int	maxHp;

	private int	maxMp;

	private int	attack;

	private int	defense;

	private int	speed;

	private int	magicId;

	public void load(int type) {
		String id = String.valueOf(type);
		this.id = type;
		this.name = lookup(id, 1);
		this.kind = Integer.parseInt(lookup(id, 2));
		this.price = Integer.parseInt(lookup(id, 3));
		// Column 4 packs two values. For a cell of 305, variant is 305 % 100 = 5 and category is
		// 305 / 100 = 3; getCategory uses the same division.
		this.variant = Integer.parseInt(lookup(id, 4)) % 100;
		this.category = Integer.parseInt(lookup(id, 4)) / 100;
		this.maxHp = Integer.parseInt(lookup(id, 5));
		this.maxMp = Integer.parseInt(lookup(id, 6));
		// Columns 7, 8 and 9 go to defense, speed and attack, which is not the order the fields
		// are declared in.
		this.defense = Integer.parseInt(lookup(id, 7));
		this.speed = Integer.parseInt(lookup(id, 8));
		this.attack = Integer.parseInt(lookup(id, 9));
		this.magicId = Integer.parseInt(lookup(id, 10));
		this.text = lookup(id, 11);
		TableReader.closeTable();
	}

	public static String lookup(String type, int index) {
		return TableReader.lookupCell("/gamedb/equip.db", type, index);
	}

	public int getMaxHp() {
		return maxHp;
	}

	public int getMaxMp() {
		return maxMp;
	}

	public int getAttack() {
		return attack;
	}

	public int getDefense() {
		return defense;
	}

	public int getSpeed() {
		return speed;
	}

	public int getMagicId() {
		return magicId;
	}

	/**
	 * Column 3, the cell load stores in price.
	 */
	public static int getPrice(int type) {
		return Integer.parseInt(lookup(String.valueOf(type), 3));
	}

	/**
	 * A null cell gives -1 instead of being parsed. load does no such check, so parsing a null
	 * cell there throws NumberFormatException.
	 */
	public static int getGroup(int type) {
		String ret = lookup(String.valueOf(type), 2);
		if(ret != null) {
			return Integer.parseInt(ret);
		}
		return -1;
	}

	/**
	 * Column 11, the cell load stores in text.
	 */
	public static String getText(int type) {
		return lookup(String.valueOf(type), 11);
	}

	/**
	 * A missing name comes back as an empty string, not null.
	 */
	public static String getName(int type) {
		String ret = lookup(String.valueOf(type), 1);
		if(ret != null) {
			return ret;
		}
		return "";
	}

	public static int getCategory(int type) {
		String ret = lookup(String.valueOf(type), 4);
		if(ret != null) {
			return Integer.parseInt(ret) / 100;
		}
		return -1;
	}
}

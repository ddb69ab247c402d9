/*
 * Keeps a count for each integer key in two parallel arrays, ordered by ascending key. add merges
 * into an existing key, or appends the key and sorts the new entry into place. subtract drops an
 * entry once its count reaches zero or below. The kind set by setKind picks which table getNames
 * reads names from.
 */
package unnamed;

public class ItemCounter {
	public static final int KIND_ITEM = 1;
	public static final int KIND_EQUIP = 2;
	public static final int KIND_TASK = 3;

	private int keys[] = new int[0];
	private int values[] = new int[0];
	private int kind;

	public void clear() {
		keys = new int[0];
		values = new int[0];
	}

	// Moves the last appended entry to its place in ascending key order
	public void insertSorted() {
		int lastKey = keys[keys.length - 1];
		int insertIndex = -1;
		// A new key larger than every existing key leaves insertIndex at -1, so nothing moves.
		for (int i = 0; i < keys.length - 1; i++) {
			if (lastKey < keys[i]) {
				insertIndex = i;
				break;
			}
		}

		if (insertIndex != -1) {
			int lastValue = values[values.length - 1];
			// Example: with keys {2,5,9,4}, insertIndex is 1; 9 and 5 shift right and 4 lands at
			// index 1, giving {2,4,5,9}.
			for (int i = keys.length - 1; i > insertIndex; --i) {
				keys[i] = keys[i - 1];
				values[i] = values[i - 1];
			}

			keys[insertIndex] = lastKey;
			values[insertIndex] = lastValue;
		}
	}

	public int count() {
		return keys.length;
	}

	public int[] getKeys() {
		return keys;
	}

	public int[] getValues() {
		return values;
	}

	public void add(int key, int value) {
		for (int i = 0; i < keys.length; i++) {
			if (keys[i] == key) {
				values[i] += value;
				return;
			}
		}

		keys = GameUtils.appendInt(keys, key);
		values = GameUtils.appendInt(values, value);
		insertSorted();
	}

	public void subtract(int key, int value) {
		for (int i = 0; i < keys.length; i++) {
			if (keys[i] == key) {
				values[i] -= value;
				// A count taken to zero or below removes the key entirely; an unknown key is
				// ignored.
				if (values[i] <= 0) {
					keys = GameUtils.removeAt(keys, i);
					values = GameUtils.removeAt(values, i);
				}

				break;
			}
		}
	}

	public int size() {
		return keys.length;
	}

	public void setKind(int kind) {
		this.kind = kind;
	}

	public String[] getNames() {
		String acc[] = new String[keys.length];

		for (int i = 0; i < keys.length; i++) {
			// With kind unset or any other value, that entry stays null.
			if (kind == KIND_ITEM) acc[i] = PhysicRecord.getName(keys[i]);
			else if (kind == KIND_EQUIP) acc[i] = EquipEntry.getName(keys[i]);
			else if (kind == KIND_TASK) acc[i] = TaskDb.getTaskName(keys[i]);
		}
		return acc;
	}

	public int get(int key) {
		for (int i = 0; i < keys.length; i++) {
			if (keys[i] == key) {
				return values[i];
			}
		}

		// A key that is not present counts as zero.
		return 0;
	}
}

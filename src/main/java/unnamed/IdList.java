/*
 * Keeps a set of ids in ascending order, with no duplicates and no -1. add appends each new id and
 * sortLast slides it into place. getNames maps each id to a label through Skill.lookupLabel.
 */
package unnamed;

public class IdList {
	private int[] items = new int[0];

	public void add(int itemId) {
		if(itemId == -1) {
			return;
		}
		for(int i = 0; i < items.length; i++) {
			if(items[i] == itemId) {
				return;
			}
		}
		items = GameUtils.appendInt(items, itemId);
		sortLast();
	}

	public void remove(int itemId) {
		for(int i = 0; i < items.length; i++) {
			if(items[i] == itemId) {
				items = GameUtils.removeAt(items, i);
				break;
			}
		}
	}

	public String[] getNames() {
		String[] names = new String[items.length];
		for(int i = 0; i < items.length; i++) {
			names[i] = Skill.lookupLabel(items[i]);
		}
		return names;
	}

	/**
	 * Returns the backing array itself, so a caller that writes into it changes the list.
	 */
	public int[] getItems() {
		return items;
	}

	/**
	 * Needs a non-empty array that is sorted except for its last element. For [2,5,9,4], the first
	 * item above 4 is 5 at index 1. Elements shift right from there and 4 is placed at index 1,
	 * giving [2,4,5,9].
	 */
	public void sortLast() {
		int last = items[items.length - 1];
		int pos = -1;
		for(int i = 0; i < items.length; i++) {
			if(last < items[i]) {
				pos = i;
				break;
			}
		}
		if(pos != -1) {
			for(int i = items.length - 1; i > pos; i--) {
				items[i] = items[i - 1];
			}
			items[pos] = last;
		}
	}
}

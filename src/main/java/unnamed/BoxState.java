package unnamed;

import java.util.Vector;

/**
 * The party and the record of opened boxes, kept in statics so saves and screens reach them. It is
 * registered as the script target "event" and handles no command.
 */
public class BoxState implements CommandHandler {
	/** The party's RoleSprites in member order. */
	public static Vector members = new Vector();

	/** Ids of the boxes met so far and, at the same index, whether each is opened. */
	public static int[] boxIds = new int[0];

	public static boolean[] boxStates = new boolean[0];

	public static int[] rmsNumbers;

	public static RoleSprite getRole(int index) {
		return (RoleSprite) members.elementAt(index);
	}

	/** The party index of the role with this id, or -1. */
	public static int indexOf(int roleId) {
		for(int i = 0; i < members.size(); i++) {
			if(getRole(i).getId() == roleId) {
				return i;
			}
		}
		return -1;
	}

	public static void addRole(RoleSprite role) {
		members.addElement(role);
	}

	public static void clearRoles() {
		members.removeAllElements();
	}

	public static boolean isOpened(int id) {
		for(int i = 0; i < boxIds.length; i++) {
			if(boxIds[i] == id) {
				return boxStates[i];
			}
		}
		return false;
	}

	public static void markOpened(int id) {
		for(int i = 0; i < boxIds.length; i++) {
			if(boxIds[i] == id) {
				boxStates[i] = true;
				return;
			}
		}
		int[] ids = new int[boxIds.length + 1];
		boolean[] states = new boolean[ids.length];
		System.arraycopy(boxIds, 0, ids, 0, boxIds.length);
		System.arraycopy(boxStates, 0, states, 0, boxStates.length);
		ids[boxIds.length] = id;
		states[boxIds.length] = true;
		boxIds = ids;
		boxStates = states;
	}

	/** Empties the party for a new game. */
	public static void reset() {
		clearRoles();
	}

	/** Forgets the opened boxes for a new game. */
	public static void init() {
		boxIds = new int[0];
		boxStates = new boolean[0];
	}

	public void handle(ScriptCall call, String command) {
	}
}

package unnamed;

import java.util.Vector;

/**
 * One running instance of a loaded script. run executes at once up to the first pause or end;
 * update continues a resumed script. Arguments of a call are pushed left to right and read back
 * last first. Calls go to the handler registered under the target name, or to the owner for
 * "this".
 */
public class ScriptCall {
	/** Shared by run and update, which the MIDlet and the game thread both call. */
	private static final Object lock = new Object();

	public String name;

	private ScriptFile store;

	private CommandHandler owner;

	private int handle, slot;

	private int pc = -1;

	private boolean running;

	private boolean busy;

	private Vector args = new Vector();

	private int result;

	public ScriptCall(ScriptFile store, CommandHandler owner) {
		this.store = store;
		this.owner = owner;
		this.name = store.name;
	}

	public String getName() {
		return name;
	}

	/**
	 * A missing label ends the script. Called from one of its own commands, it only moves the
	 * position and the running loop goes on from there.
	 */
	public void run(String label) {
		synchronized(lock) {
			jump(label);
			running = true;
			execute();
		}
	}

	public void update() {
		synchronized(lock) {
			execute();
		}
	}

	private void execute() {
		if(busy) {
			return;
		}
		busy = true;
		try {
			// The cap keeps a goto loop from holding the game thread.
			for(int steps = 0; running && pc >= 0 && pc < store.code.size() && steps < 1000; steps++) {
				Object[] op = (Object[]) store.code.elementAt(pc++);
				String kind = (String) op[0];
				if(kind.equals("call")) {
					call((String) op[1], (String) op[2], (Object[]) op[3]);
				} else if(kind.equals("end")) {
					pc = -1;
				} else if(kind.equals("goto")) {
					jump((String) op[1]);
				} else if((result == ((Integer) op[1]).intValue()) == kind.equals("if")) {
					jump((String) op[2]);
				}
			}
		} finally {
			busy = false;
		}
	}

	private void jump(String label) {
		Integer at = (Integer) store.labels.get(label);
		pc = at == null ? -1 : at.intValue();
	}

	private void call(String target, String command, Object[] values) {
		args.removeAllElements();
		for(int i = 0; i < values.length; i++) {
			args.addElement(values[i]);
		}
		result = 0;
		try {
			if(target.equals("this")) {
				owner.handle(this, command);
			} else {
				ResourceManager.getInstance().dispatch(this, target, command);
			}
		} catch(Throwable e) {
			DebugLog.log("script " + name + " " + target + "." + command + " wrong");
			e.printStackTrace();
		}
		args.removeAllElements();
	}

	private Object pop() {
		int size = args.size();
		if(size == 0) {
			return null;
		}
		Object value = args.elementAt(size - 1);
		args.removeElementAt(size - 1);
		return value;
	}

	public int readInt() {
		Object value = pop();
		if(value instanceof Boolean) {
			return ((Boolean) value).booleanValue() ? 1 : 0;
		}
		return value == null ? 0 : Integer.parseInt(value.toString());
	}

	public String readString() {
		Object value = pop();
		return value == null ? "" : value.toString();
	}

	public boolean readBoolean() {
		Object value = pop();
		if(value instanceof Integer) {
			return ((Integer) value).intValue() != 0;
		}
		return value != null && value.equals(Boolean.TRUE);
	}

	public void setResult(int value) {
		result = value;
	}

	public void setResult(boolean value) {
		result = value ? 1 : 0;
	}

	/** false pauses the script after the current command, true lets update continue it. */
	public void setWaiting(boolean running) {
		this.running = running;
	}

	public void setHandle(int handle) {
		this.handle = handle;
	}

	public int getHandle() {
		return handle;
	}

	public void setSlot(int slot) {
		this.slot = slot;
	}

	public int getSlot() {
		return slot;
	}
}

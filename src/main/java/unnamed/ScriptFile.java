package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * One loaded .s script file, shared by the ScriptCalls opened on it. The file is UTF-8 text, one
 * statement a line: "@label", "target.command(arg, ...)", "if N label", "ifnot N label",
 * "goto label" and "end"; "#" starts a comment line.
 */
public class ScriptFile {
	public String name;

	public int index;

	private int refCount;

	/** Statements in file order: {op, ...}; a call is {"call", target, command, Object[] args}. */
	Vector code = new Vector();

	/** Label name to the index of the statement after it. */
	Hashtable labels = new Hashtable();

	/**
	 * The name is set first, since ResourceManager compares it. A failed load frees the slot and
	 * throws, so the opener logs it and returns null.
	 */
	public void loadFile(String path) {
		name = path;
		try {
			String[] lines = GameUtils.splitString(Resources.readText(path).replace('\r', '\n'), '\n');
			for(int i = 0; i < lines.length; i++) {
				parse(lines[i].trim());
			}
		} catch(Exception e) {
			name = "";
			ResourceManager.slotUsed[index] = false;
			throw new RuntimeException("script " + path + ": " + e);
		}
	}

	private void parse(String line) {
		if(line.length() > 0 && line.charAt(0) == '\uFEFF') {
			line = line.substring(1).trim();
		}
		if(line.length() == 0 || line.charAt(0) == '#') {
			return;
		}
		if(line.charAt(0) == '@') {
			labels.put(line.substring(1).trim(), new Integer(code.size()));
			return;
		}
		int open = line.indexOf('(');
		if(open > 0 && line.endsWith(")")) {
			String call = line.substring(0, open).trim();
			int dot = call.indexOf('.');
			code.addElement(new Object[] { "call", call.substring(0, dot), call.substring(dot + 1),
			        parseArgs(line.substring(open + 1, line.length() - 1)) });
			return;
		}
		String[] words = GameUtils.splitString(line, ' ');
		if(words[0].equals("if") || words[0].equals("ifnot")) {
			code.addElement(new Object[] { words[0], new Integer(Integer.parseInt(words[1])), words[2] });
		} else if(words[0].equals("goto")) {
			code.addElement(new Object[] { "goto", words[1] });
		} else if(words[0].equals("end")) {
			code.addElement(new Object[] { "end" });
		} else {
			throw new IllegalArgumentException(line);
		}
	}

	/** Arguments are ints, true/false or "strings" with \" \\ and \n escapes. */
	private static Object[] parseArgs(String text) {
		Vector args = new Vector();
		int i = 0, n = text.length();
		while(i < n) {
			char c = text.charAt(i);
			if(c == ' ' || c == ',') {
				i++;
			} else if(c == '"') {
				StringBuffer sb = new StringBuffer();
				for(i++; i < n && text.charAt(i) != '"'; i++) {
					char ch = text.charAt(i);
					if(ch == '\\' && i + 1 < n) {
						ch = text.charAt(++i);
						sb.append(ch == 'n' ? '\n' : ch);
					} else {
						sb.append(ch);
					}
				}
				i++;
				args.addElement(sb.toString());
			} else {
				int end = text.indexOf(',', i);
				if(end < 0) {
					end = n;
				}
				String word = text.substring(i, end).trim();
				if(word.equals("true") || word.equals("false")) {
					args.addElement(new Boolean(word.equals("true")));
				} else {
					args.addElement(new Integer(Integer.parseInt(word)));
				}
				i = end;
			}
		}
		Object[] array = new Object[args.size()];
		args.copyInto(array);
		return array;
	}

	public ScriptCall open(CommandHandler handler) {
		refCount++;
		return new ScriptCall(this, handler);
	}

	public void release() {
		refCount--;
	}

	public int getRefCount() {
		return refCount;
	}

	public void setRefCount(int refCount) {
		this.refCount = refCount;
	}
}

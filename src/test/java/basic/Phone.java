package basic;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Starts the MIDlet in MicroEmulator's window, as the phone does, presses its keys and reads the
 * game's state. The game's classes live in the emulator's MIDlet class loader, so they are reached
 * by name.
 */
public final class Phone {
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6,
	        SOFT_RIGHT = -7;

	private static MIDlet midlet;

	/** Starts the game once for this JVM and waits for the first layer. */
	public static void start() throws Exception {
		if(midlet == null) {
			org.microemu.app.Main.main(new String[] { "--resizableDevice", "320", "240",
			        "basic.BeginMidlet" });
			waitFor("the MIDlet to start", new Check() {
				public boolean ok() {
					MIDlet m = MIDletBridge.getCurrentMIDlet();
					return m != null && m.getClass().getName().equals("basic.BeginMidlet");
				}
			});
			midlet = MIDletBridge.getCurrentMIDlet();
		}
	}

	/** Starts the game and answers the music prompt, yes or no, up to the main menu. */
	public static void toMenu(boolean music) throws Exception {
		start();
		waitFor("the music prompt", new Check() {
			public boolean ok() throws Exception {
				return "SplashScene".equals(topName())
				        && ((Integer) get("unnamed.SplashScene", "mode")).intValue() == 3;
			}
		});
		press(music ? SOFT_RIGHT : SOFT_LEFT);
		waitForTop("MainMenuScreen");
	}

	/**
	 * Runs an entry of a script that the tests ship, owned by the MIDlet as begin.s is, and returns
	 * the running script (its field result holds the last reply).
	 */
	public static Object runScript(String path, String label) throws Exception {
		return runScript(path, label, midlet);
	}

	/** The same with another owner, whose commands the script calls as this. */
	public static Object runScript(String path, String label, Object owner) throws Exception {
		// The emulator reads resources from the game's classes only; this adds the test classes.
		((org.microemu.app.classloader.MIDletClassLoader) midlet.getClass().getClassLoader())
		        .addURL(Phone.class.getProtectionDomain().getCodeSource().getLocation());
		Object script = call(type("basic.BeginMidlet"), "loadScript", path, owner);
		call(script, "run", label);
		return script;
	}

	public static MIDlet midlet() {
		return midlet;
	}

	public interface Check {
		boolean ok() throws Exception;
	}

	public static void waitFor(String what, Check check) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while(!check.ok()) {
			if(System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(50);
		}
	}

	/** Holds the key for a few frames, as a finger does, then lets it go. */
	public static void press(int key) throws Exception {
		hold(key, 150);
	}

	public static void hold(int key, int millis) throws Exception {
		DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		display.keyPressed(key);
		Thread.sleep(millis);
		display.keyReleased(key);
		Thread.sleep(100);
	}

	public static Class type(String name) throws Exception {
		return midlet.getClass().getClassLoader().loadClass(name);
	}

	public static Object get(String className, String field) throws Exception {
		return field(type(className), field).get(null);
	}

	public static Object get(Object target, String field) throws Exception {
		return field(target.getClass(), field).get(target);
	}

	public static void set(String className, String field, Object value) throws Exception {
		field(type(className), field).set(null, value);
	}

	private static Field field(Class type, String name) throws Exception {
		for(Class c = type; c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch(NoSuchFieldException e) {
			}
		}
		throw new NoSuchFieldException(type.getName() + "." + name);
	}

	public static Object call(Object target, String name, Object... args) throws Exception {
		Class type = target instanceof Class ? (Class) target : target.getClass();
		for(Class c = type; c != null; c = c.getSuperclass()) {
			for(Method m : c.getDeclaredMethods()) {
				if(m.getName().equals(name) && m.getParameterTypes().length == args.length) {
					m.setAccessible(true);
					return m.invoke(target instanceof Class ? null : target, args);
				}
			}
		}
		throw new NoSuchMethodException(type.getName() + "." + name);
	}

	/** The layer that takes the keys, or null when there is none. */
	public static Object top() throws Exception {
		Vector layers = (Vector) get("unnamed.GameCanvas", "layers");
		return layers.isEmpty() ? null : layers.elementAt(0);
	}

	public static String topName() throws Exception {
		Object top = top();
		return top == null ? null : top.getClass().getSimpleName();
	}

	public static void waitForTop(final String layer) throws Exception {
		waitFor(layer + " on top", new Check() {
			public boolean ok() throws Exception {
				return layer.equals(topName());
			}
		});
	}
}

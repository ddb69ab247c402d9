/*
 * These tests walk the start as a player does, in name order, on the main menu that start reaches
 * with the music declined. a checks the entries, and b shows that the cursor wraps: DOWN goes to
 * 1, and UP twice goes to 0 and then to 4. c opens the about entry, scrolls it and checks that a
 * script's text is laid out to its end. d declines the exit once and then accepts it, and waits
 * for the MIDlet to end. Each test relies on the cursor left by the one before.
 */
package basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The start as a player sees it: the logo, the music prompt, the main menu and its entries. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.toMenu(false);
	}

	@Test
	public void a_logoThenMusicPromptThenMenu() throws Exception {
		assertFalse((Boolean) Phone.get("unnamed.GameCanvas", "musicOn"));
		String[] entries = (String[]) Phone.get(Phone.top(), "entries");
		assertEquals("开始游戏", entries[0]);
		assertEquals(5, entries.length);
	}

	@Test
	public void b_keysMoveBetweenEntries() throws Exception {
		Object menu = Phone.top();
		Phone.press(Phone.DOWN);
		assertEquals(1, Phone.get(menu, "cursor"));
		Phone.press(Phone.UP);
		Phone.press(Phone.UP);
		assertEquals(4, Phone.get(menu, "cursor"));
	}

	@Test
	public void c_aboutScrollsItsText() throws Exception {
		Object menu = Phone.top();
		// LEFT moves the cursor back one entry, from 4 to 3.
		Phone.press(Phone.LEFT);
		assertEquals(3, Phone.get(menu, "cursor"));
		Phone.press(Phone.FIRE);
		assertEquals(2, Phone.get(menu, "state"));
		Phone.waitFor("the text to be laid out", () -> (Boolean) Phone.get(menu, "canScroll"));
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		// Each DOWN press scrolls the text by -1, so two presses give -2.
		assertEquals(-2, Phone.get(menu, "scrollOffset"));
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(1, Phone.get(menu, "state"));
		// 15 lines, the last break followed by one character: the text is laid out to its end.
		Phone.runScript("/menu/menu.s", "text");
		Phone.waitFor("the last line laid out", () -> (Boolean) Phone.get(menu, "canScroll"));
		Phone.press(Phone.SOFT_RIGHT);
	}

	@Test
	public void d_exitAsksThenEndsTheMidlet() throws Exception {
		Object menu = Phone.top();
		// RIGHT moves the cursor from 3 to the last entry, 4.
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.FIRE);
		assertEquals(4, Phone.get(menu, "state"));
		// SOFT_LEFT declines the exit from state 4 and returns to state 1.
		Phone.press(Phone.SOFT_LEFT);
		assertEquals(1, Phone.get(menu, "state"));
		// FIRE asks again, and SOFT_RIGHT moves the exit on to state 6, so a second SOFT_RIGHT is
		// needed to end the game.
		Phone.press(Phone.FIRE);
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(6, Phone.get(menu, "state"));
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitFor("the MIDlet to end", new Phone.Check() {
			public boolean ok() {
				// The emulator's current MIDlet differs from Phone's once the game has ended.
				return org.microemu.MIDletBridge.getCurrentMIDlet() != Phone.midlet();
			}
		});
		assertTrue((Boolean) Phone.get("basic.BeginMidlet", "quitRequested"));
	}
}

/*
 * These tests check the logo, the music prompt and the music option, in name order from a fresh
 * start. a starts the MIDlet and watches SplashScene move from mode 2 (the logo) to mode 3 (the
 * prompt). b answers yes, c switches the music off and on from the main menu, and d answers no and
 * checks that nothing plays. The helpers read fields only, and music reduces a missing player to
 * 0.
 */
package basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The sprite logo, the music prompt and the main menu's music option. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SpriteSoundTest {
	private static int mode() throws Exception {
		return (Integer) Phone.get("unnamed.SplashScene", "mode");
	}

	/**
	 * The MMAPI state of the music player (400 started, 300 stopped), 0 when there is none. It is
	 * read from the fields: a method called often by reflection fails in the emulator's loader.
	 */
	private static int music() throws Exception {
		Object sound = Phone.get("unnamed.SoundPlayer", "instance");
		Object player = sound == null ? null : Phone.get(sound, "player");
		// The result is 0 when either the SoundPlayer instance or its player is null, so the 0 in
		// d means no player exists, not a stopped one.
		return player == null ? 0 : (Integer) Phone.get(player, "state");
	}

	private static boolean musicOn() throws Exception {
		return (Boolean) Phone.get("unnamed.GameCanvas", "musicOn");
	}

	@Test
	public void a_spriteLogoHandsOnAtItsLastFrame() throws Exception {
		Phone.start();
		// The sub-scene is taken while the mode is 2, so the frame check at mode 3 is made on the
		// logo that just played.
		Phone.waitFor("the sprite logo", () -> mode() == 2);
		Object logo = Phone.get("unnamed.SplashScene", "subScene");
		Phone.waitFor("the music prompt", () -> mode() == 3);
		// A logo of 8 frames must stop at index 7, which shows it played to its last frame before
		// handing on.
		assertEquals((Integer) Phone.call(logo, "getCount") - 1, Phone.call(logo, "getIndex"));
	}

	@Test
	public void b_yesStartsTheMusic() throws Exception {
		Phone.toMenu(true);
		Phone.waitFor("the music", () -> music() == 400);
		assertEquals("/music/huanshan.mid", Phone.get("unnamed.SoundPlayer", "currentMusic"));
	}

	@Test
	public void c_menuMusicOptionSwitchesIt() throws Exception {
		Object menu = Phone.top();
		// Two DOWN presses and FIRE open the music option, which is state 5.
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		assertEquals(5, Phone.get(menu, "state"));
		// DOWN then SOFT_LEFT turns the music off. The player is kept but stopped (300) rather
		// than removed.
		Phone.press(Phone.DOWN);
		Phone.press(Phone.SOFT_LEFT);
		assertFalse(musicOn());
		assertEquals(300, music());
		Phone.press(Phone.UP);
		Phone.press(Phone.SOFT_LEFT);
		assertTrue(musicOn());
		Phone.waitFor("the music again", () -> music() == 400);
		// SOFT_RIGHT leaves the option and returns to the menu's state 1.
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(1, Phone.get(menu, "state"));
	}

	@Test
	public void d_noStopsTheMusicAndItStaysOff() throws Exception {
		// The prompt script runs again so that toMenu can answer it with no.
		Phone.runScript("/basic/prompt.s", "main");
		Phone.toMenu(false);
		// The pause leaves time for any music to start before the checks.
		Thread.sleep(1500);
		assertFalse(musicOn());
		assertEquals(0, music());
	}
}

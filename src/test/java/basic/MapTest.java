package basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.DisplayAccess;

/**
 * The town of /map/town.map as a player meets it from "new game": walking, its walls, the view,
 * the NPC's dialog and choice, the box and the two doors. Each test goes on from where the last
 * one left the player.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.toMenu(false);
	}

	private static void assertPlayerAt(int tx, int ty) throws Exception {
		Object player = Phone.get("unnamed.MapController", "player");
		assertEquals(tx + "," + ty, Phone.call(player, "getWidth") + "," + Phone.call(player, "getHeight"));
	}

	private static int scroll(String axis) throws Exception {
		return (Integer) Phone.call(Phone.get("unnamed.MapController", "map"), "getScroll" + axis);
	}

	/** Holds the arrow key until the layer comes on top, as a player walks into something. */
	private static void walkInto(int key, String layer) throws Exception {
		DisplayAccess display = MIDletBridge.getMIDletAccess(Phone.midlet()).getDisplayAccess();
		display.keyPressed(key);
		Phone.waitForTop(layer);
		display.keyReleased(key);
	}

	/** Waits out the frames in which the top layer drops the keys. */
	private static void waitForKeys(final String field) throws Exception {
		final Object top = Phone.top();
		Phone.waitFor(field + " over", new Phone.Check() {
			public boolean ok() throws Exception {
				return ((Integer) Phone.get(top, field)).intValue() == 0;
			}
		});
	}

	/** The script's closing main.return() gives the keys back to the map. */
	private static void waitForControl() throws Exception {
		Phone.waitFor("the map to take the keys", new Phone.Check() {
			public boolean ok() throws Exception {
				return Phone.get("unnamed.MapController", "state").equals(1);
			}
		});
	}

	@Test
	public void a_newGameShowsTheMapWithThePlayer() throws Exception {
		Phone.press(Phone.FIRE);
		Phone.waitForTop("MapController");
		assertPlayerAt(3, 3);
		assertEquals("小镇", Phone.get("unnamed.MapController", "mapName"));
	}

	/** The map file's own objects: an arrow at pixel (296,216) and a monster at home on (18,6). */
	@Test
	public void a_theMapFileAddsItsArrowAndMonster() throws Exception {
		final Vector arrows = (Vector) Phone.get("unnamed.MapController", "arrows");
		Phone.waitFor("the map's arrow", () -> arrows.size() == 1);
		assertEquals("296,224", Phone.call(arrows.elementAt(0), "getX") + "," + Phone.call(arrows.elementAt(0), "getY"));
		Vector enemies = (Vector) Phone.get("unnamed.MapController", "enemies");
		Object monster = enemies.lastElement();
		assertEquals("18,6", Phone.get(monster, "homeX") + "," + Phone.get(monster, "homeY"));
	}

	@Test
	public void b_arrowsWalkAWallStopsAndTheViewFollows() throws Exception {
		Phone.hold(Phone.RIGHT, 1000);
		assertPlayerAt(4, 3);
		assertEquals(0, scroll("Y"));
		// The way down crosses (4,10), a cost tile, which lets him through.
		Phone.hold(Phone.DOWN, 4000);
		assertPlayerAt(4, 18);
		// 20 rows of 16 px under a 240 px view: the view stops at the bottom, 80.
		assertEquals(80, scroll("Y"));
	}

	@Test
	public void c_walkingIntoTheNpcOpensItsDialogAndChoice() throws Exception {
		walkInto(Phone.RIGHT, "TextBox");
		assertPlayerAt(9, 18);
		waitForKeys("delay");
		Phone.press(Phone.FIRE);
		Phone.waitForTop("SelectMenu");
		waitForKeys("pauseTicks");
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		Phone.waitForTop("MapController");
		assertEquals(6, Phone.get("basic.BeginMidlet", "selectedIndex"));
		waitForControl();
	}

	@Test
	public void d_theBoxGivesItsItemOnce() throws Exception {
		walkInto(Phone.UP, "MessageBox");
		assertEquals("获得“止血草”x1", Phone.get(Phone.top(), "text"));
		Phone.hold(Phone.FIRE, 600);
		Phone.waitForTop("MapController");
		Object items = Phone.get("unnamed.RoleSprite", "items");
		assertEquals(1, Phone.call(items, "get", 1));
		waitForControl();
		Phone.press(Phone.UP);
		Phone.waitForTop("MessageBox");
		assertEquals("空箱子", Phone.get(Phone.top(), "text"));
		Phone.hold(Phone.FIRE, 600);
		Phone.waitForTop("MapController");
		assertEquals(1, Phone.call(items, "get", 1));
		assertPlayerAt(9, 13);
	}

	@Test
	public void e_doorsPlayTheTransitionAndMoveHim() throws Exception {
		// The door of the map's entry file, then the one map.addScriptTile added.
		walkInto(Phone.RIGHT, "ScreenTransition");
		Phone.waitForTop("MapController");
		assertPlayerAt(28, 3);
		assertEquals(160, scroll("X"));
		walkInto(Phone.LEFT, "ScreenTransition");
		Phone.waitForTop("MapController");
		assertPlayerAt(1, 13);
		assertEquals(0, scroll("X"));
		waitForControl();
	}

	/** An NPC's this.setTempScriptSite(x, y), then a periodic script that does not load. */
	@Test
	public void f_tempSiteAndAnUnloadablePeriodicScript() throws Exception {
		Object npc = ((Vector) Phone.get("unnamed.MapController", "npcs")).elementAt(0);
		Phone.runScript("/gamess/maptest.s", "site", npc);
		assertEquals("3,5", Phone.get(npc, "tempSiteX") + "," + Phone.get(npc, "tempSiteY"));
		Phone.runScript("/gamess/maptest.s", "noScript");
		Phone.set("unnamed.MapController", "fScriptCountdown", 0);
		Phone.hold(Phone.RIGHT, 600);
		waitForControl();
		assertTrue((Integer) Phone.call(Phone.get("unnamed.MapController", "player"), "getWidth") > 1);
		Phone.runScript("/gamess/maptest.s", "off");
	}
}

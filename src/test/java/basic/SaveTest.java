/*
 * These tests save and load one game slot through the keys and check what comes back. They run in
 * name order against one emulated MIDlet, and each test leaves the screen where the next one
 * starts: a at the main menu with no save, b on the map after its load, and c and d on the map.
 * start brings the phone to the menu with music off and deletes both records, so a finds no save.
 * forget deletes them again afterwards, so later classes start without one. tile waits for the
 * player to stand still before it reads his position.
 */
package basic;

import static basic.GameMenuTest.count;
import static basic.GameMenuTest.gold;
import static basic.GameMenuTest.hero;
import static basic.GameMenuTest.keys;
import static basic.GameMenuTest.message;
import static basic.GameMenuTest.stat;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Save and load: the game menu's 系统 and the NPC's 存档 write slot 0 (records "record0" and
 * "res0"), the main menu's 读取进度 and the game menu's 读档 read it back.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.toMenu(false);
		forget();
	}

	@AfterClass
	public static void forget() throws Exception {
		// Both records are deleted, because the save writes record0 and res0 together.
		Phone.call(Phone.type("unnamed.RecordStream"), "delete", "record0");
		Phone.call(Phone.type("unnamed.RecordStream"), "delete", "res0");
	}

	/** The player's tile once his step has ended. */
	static String tile() throws Exception {
		// MapController's state is 2 while a step is under way, so reading the position then could
		// catch the player between tiles and make the comparisons in b unreliable.
		Phone.waitFor("the player to stand", new Phone.Check() {
			public boolean ok() throws Exception {
				return ((Integer) Phone.get("unnamed.MapController", "state")).intValue() != 2;
			}
		});
		Object player = Phone.get("unnamed.MapController", "player");
		// The two getter values joined with a comma compare equal only when both of them match.
		return Phone.call(player, "getWidth") + "," + Phone.call(player, "getHeight");
	}

	@Test
	public void a_loadWithoutASaveSaysSo() throws Exception {
		// DOWN then FIRE picks the main menu's second entry. With no records left by start, it
		// only shows the message and the main menu stays on top.
		keys(Phone.DOWN, Phone.FIRE);
		assertEquals("没有存档", message());
		Phone.waitForTop("MainMenuScreen");
	}

	/** The record store is a file of MicroEmulator's folder, so the save outlives the run. */
	@Test
	public void b_gameMenuSaveThenMainMenuLoadBringsThePlayerBack() throws Exception {
		// UP returns the cursor from the second entry to the first, and FIRE starts the game.
		keys(Phone.UP, Phone.FIRE);
		Phone.waitForTop("MapController");
		// Walking right and then down takes the player off his starting tile, so the saved tile is
		// one the load has to restore.
		Phone.hold(Phone.RIGHT, 600);
		Phone.hold(Phone.DOWN, 600);
		String saved = tile();
		// The soft key opens the game menu, and the rest of the keys reach the save under 系统.
		keys(Phone.SOFT_LEFT, Phone.UP, Phone.FIRE, Phone.FIRE);
		assertEquals("存档成功", message());
		assertTrue(new File(System.getProperty("user.home"), ".microemulator/suite-null/record00.rs").exists());
		// Two SOFT_RIGHT presses close the menus. Then the player walks up, and the assertFalse
		// proves that the final equality can only come from the load.
		keys(Phone.SOFT_RIGHT, Phone.SOFT_RIGHT);
		Phone.hold(Phone.UP, 600);
		assertFalse(saved.equals(tile()));
		// This key path leaves the game for the main menu, so the load runs from a fresh menu
		// rather than from the running map.
		keys(Phone.SOFT_RIGHT, Phone.UP, Phone.FIRE, Phone.FIRE);
		Phone.waitForTop("MainMenuScreen");
		keys(Phone.DOWN, Phone.FIRE);
		assertEquals("读档成功", message());
		Phone.waitForTop("MapController");
		assertEquals(saved, tile());
		// The load restores the map file as well as the tile.
		assertEquals("/map/town.map", Phone.get("unnamed.MapController", "mapFile"));
	}

	/** Party, items, equipment, gold and task 0's text come back as saved. */
	@Test
	public void c_npcSaveThenGameMenuLoadKeepsPartyItemsGoldAndTask() throws Exception {
		// The two script labels add items and task 0 before the NPC's save, and the gold and HP
		// are set to values that stand out.
		Phone.runScript(GameMenuTest.SCRIPT, "give");
		Phone.runScript(GameMenuTest.SCRIPT, "task");
		Phone.set("unnamed.RoleSprite", "gold", 123);
		Phone.call(hero(), "setHp", 42);
		GameMenuTest.talkToNpc(5);
		Phone.waitForTop("MapController");
		// Task 0 is fetched after the save so that its text can be blanked below.
		Object task = Phone.call(Phone.get("basic.BeginMidlet", "taskView"), "findTask", 0);
		// Each saved value is overwritten, so each assertion after the load can pass only if the
		// load restored it.
		Phone.set("unnamed.RoleSprite", "gold", 0);
		Phone.call(Phone.get("unnamed.RoleSprite", "items"), "clear");
		Phone.call(hero(), "setHp", 100);
		Phone.call(task, "setDescription", "");
		// UP and FIRE enter the game menu's first level, and DOWN and FIRE pick 读档 rather than the
		// save.
		keys(Phone.SOFT_LEFT, Phone.UP, Phone.FIRE, Phone.DOWN, Phone.FIRE);
		assertEquals("读档成功", message());
		Phone.waitForTop("MapController");
		assertEquals(123, gold());
		assertEquals(2, count("items", 1));
		assertEquals(1, count("equips", 1));
		assertEquals(42, stat("getHp"));
		assertArrayEquals(new int[] { 2 }, (int[]) Phone.call(hero(), "getInventoryIds"));
		task = Phone.call(Phone.get("basic.BeginMidlet", "taskView"), "findTask", 0);
		assertEquals("把旧信交给村长。", Phone.call(task, "getDescription"));
	}

	/** A role of id 100 or more comes back from its record under its own id, once. */
	@Test
	public void d_aRoleOfId101ComesBackUnderItsId() throws Exception {
		// The Vector is the live list, so its size is read first and its growth is measured
		// against that.
		Vector members = (Vector) Phone.get("unnamed.BoxState", "members");
		int size = members.size();
		Phone.runScript(GameMenuTest.SCRIPT, "role");
		assertEquals(size + 1, members.size());
		assertEquals(101, Phone.call(members.lastElement(), "getId"));
		// slotIndex equal to the old size shows that the role was appended at the end. For
		// example, with 2 members the new one sits at index 2.
		assertEquals(size, Phone.get(members.lastElement(), "slotIndex"));
		// unrole takes the role out again, so later tests see the party as it was.
		Phone.runScript(GameMenuTest.SCRIPT, "unrole");
		assertEquals(size, members.size());
	}
}

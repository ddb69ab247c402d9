package basic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * The menus of the map (left soft key: the game menu, right soft key: the system menu), the NPC's
 * shop, the tasks and a pause, from "new game" on. Each test goes on from the map.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameMenuTest {
	static final String SCRIPT = "/menu/menu.s";

	@BeforeClass
	public static void start() throws Exception {
		Phone.toMenu(false);
		Phone.press(Phone.FIRE);
		Phone.waitForTop("MapController");
	}

	static Object menu() throws Exception {
		return Phone.get("basic.BeginMidlet", "gameMenu");
	}

	static int state() throws Exception {
		return (Integer) Phone.get(menu(), "state");
	}

	static Object hero() throws Exception {
		return ((Vector) Phone.get("unnamed.BoxState", "members")).elementAt(0);
	}

	static int stat(String getter) throws Exception {
		return (Integer) Phone.call(hero(), getter);
	}

	static int gold() throws Exception {
		return (Integer) Phone.get("unnamed.RoleSprite", "gold");
	}

	/** How many of id the counter "items" (medicines) or "equips" (equipment) holds. */
	static int count(String counter, int id) throws Exception {
		return (Integer) Phone.call(Phone.get("unnamed.RoleSprite", counter), "get", id);
	}

	static void keys(int... keys) throws Exception {
		for(int key : keys) {
			Phone.press(key);
		}
	}

	/** The text of the message box on top; a held key closes it once its delay is over. */
	static String message() throws Exception {
		Phone.waitForTop("MessageBox");
		String text = (String) Phone.get(Phone.top(), "text");
		Phone.hold(Phone.FIRE, 600);
		return text;
	}

	static void waitForZero(final Object layer, final String field) throws Exception {
		Phone.waitFor(field + " over", new Phone.Check() {
			public boolean ok() throws Exception {
				return (Integer) Phone.get(layer, field) == 0;
			}
		});
	}

	/**
	 * Walks into the NPC from its left, reads its line and picks each choice in turn (0 买 ... 5
	 * 存档; after 买 or 卖, 0 药品 or 1 装备).
	 */
	static void talkToNpc(int... choices) throws Exception {
		Object npc = ((Vector) Phone.get("unnamed.MapController", "npcs")).elementAt(0);
		Phone.call(Phone.type("unnamed.MapController"), "placePlayer",
		        (Integer) Phone.call(npc, "getWidth") - 1, Phone.call(npc, "getHeight"));
		DisplayAccess display = MIDletBridge.getMIDletAccess(Phone.midlet()).getDisplayAccess();
		display.keyPressed(Phone.RIGHT);
		Phone.waitForTop("TextBox");
		display.keyReleased(Phone.RIGHT);
		waitForZero(Phone.top(), "delay");
		Phone.press(Phone.FIRE);
		for(int n : choices) {
			Phone.waitForTop("SelectMenu");
			waitForZero(Phone.top(), "pauseTicks");
			for(int i = 0; i < n; i++) {
				Phone.press(Phone.DOWN);
			}
			Phone.press(Phone.FIRE);
		}
	}

	@Test
	public void a_statusPageOfTheChosenRole() throws Exception {
		keys(Phone.SOFT_LEFT, Phone.FIRE, Phone.FIRE);
		assertEquals(3, state());
		assertEquals(hero(), Phone.get(menu(), "hero"));
		keys(Phone.SOFT_RIGHT, Phone.SOFT_RIGHT, Phone.SOFT_RIGHT);
		Phone.waitForTop("MapController");
	}

	/** 道具, 药品, 止血草, the role, 使用: item 1 heals 50. */
	@Test
	public void b_potionHealsTheRoleItIsUsedOn() throws Exception {
		Phone.runScript(SCRIPT, "give");
		Phone.call(hero(), "setHp", 10);
		keys(Phone.SOFT_LEFT, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.FIRE);
		assertEquals("恢复五十点气血。", Phone.get(menu(), "detailText"));
		keys(Phone.FIRE, Phone.FIRE, Phone.FIRE);
		assertEquals(60, stat("getHp"));
		assertEquals(1, count("items", 1));
		keys(Phone.SOFT_RIGHT, Phone.SOFT_RIGHT, Phone.SOFT_RIGHT, Phone.SOFT_RIGHT);
		Phone.waitForTop("MapController");
	}

	/** 装备, the role, 武器: 木剑 adds 8 attack and leaves the bag; 卸下装备 undoes it. */
	@Test
	public void c_weaponWornAndTakenOff() throws Exception {
		keys(Phone.SOFT_LEFT, Phone.DOWN, Phone.FIRE, Phone.FIRE, Phone.FIRE);
		Object list = Phone.get(menu(), "itemMenu");
		assertEquals("卸下装备", Phone.get(Phone.call(list, "getItem", 0), "text"));
		assertEquals("木剑", Phone.get(Phone.call(list, "getItem", 1), "text"));
		keys(Phone.DOWN, Phone.FIRE);
		assertEquals(23, stat("getAttack"));
		assertEquals(0, count("equips", 1));
		assertEquals("木剑", ((String[]) Phone.call(hero(), "getEquipNames"))[0]);
		keys(Phone.FIRE, Phone.FIRE);
		assertEquals(15, stat("getAttack"));
		assertEquals(1, count("equips", 1));
		keys(Phone.SOFT_RIGHT, Phone.SOFT_RIGHT, Phone.SOFT_RIGHT);
		Phone.waitForTop("MapController");
	}

	@Test
	public void d_spellsListTheRolesSpells() throws Exception {
		keys(Phone.SOFT_LEFT, Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.FIRE);
		Object list = Phone.get(menu(), "itemMenu");
		assertEquals("回春术", Phone.get(Phone.call(list, "getItem", 0), "text"));
		assertEquals("恢复一个同伴三成气血。", Phone.get(menu(), "detailText"));
		keys(Phone.SOFT_RIGHT, Phone.SOFT_RIGHT, Phone.SOFT_RIGHT);
		Phone.waitForTop("MapController");
	}

	/** Key 7 and the game menu's 任务 show task 0's explanation; task 0 cannot be deleted. */
	@Test
	public void e_taskShownWithKey7AndInTheGameMenu() throws Exception {
		Object tasks = Phone.get("basic.BeginMidlet", "taskView");
		Phone.runScript(SCRIPT, "task");
		assertEquals(2, Phone.call(tasks, "getTaskCount"));
		Phone.press('7');
		assertEquals("把旧信交给村长。", message());
		keys(Phone.SOFT_LEFT, Phone.UP, Phone.UP, Phone.FIRE);
		assertEquals("把旧信交给村长。", message());
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForTop("MapController");
		Phone.runScript(SCRIPT, "untask");
		assertEquals(1, Phone.call(tasks, "getTaskCount"));
		assertEquals("诛仙", Phone.get(Phone.call(tasks, "findTask", 0), "name"));
	}

	/** The NPC's 买, 药品 lists physic.db with its prices; a purchase takes the price. */
	@Test
	public void f_npcShopSellsAnItemForItsPrice() throws Exception {
		Phone.set("unnamed.RoleSprite", "gold", 50);
		talkToNpc(0, 0);
		Phone.waitForTop("GameMenuScreen");
		assertArrayEquals(new String[] { "20", "30", "80" }, (String[]) Phone.get(menu(), "itemLabels"));
		keys(Phone.FIRE, Phone.FIRE);
		assertEquals(30, gold());
		assertEquals(2, count("items", 1));
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForTop("MapController");
	}

	/** Too little gold is refused; 卖 pays half the price; 装备 buys and sells equip.db's rows. */
	@Test
	public void g_refusalSaleAtHalfPriceAndEquipment() throws Exception {
		Phone.set("unnamed.RoleSprite", "gold", 19);
		talkToNpc(0, 0);
		Phone.waitForTop("GameMenuScreen");
		Phone.press(Phone.FIRE);
		assertEquals("金钱不够", message());
		assertEquals(19, gold());
		assertEquals(2, count("items", 1));
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForTop("MapController");
		talkToNpc(1, 0);
		Phone.waitForTop("GameMenuScreen");
		assertEquals("10  x2", ((String[]) Phone.get(menu(), "itemLabels"))[0]);
		keys(Phone.FIRE, Phone.FIRE);
		assertEquals(29, gold());
		assertEquals("10  x1", ((String[]) Phone.get(menu(), "itemLabels"))[0]);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForTop("MapController");
		Phone.set("unnamed.RoleSprite", "gold", 100);
		talkToNpc(0, 1);
		Phone.waitForTop("GameMenuScreen");
		assertArrayEquals(new String[] { "50", "40", "120" }, (String[]) Phone.get(menu(), "itemLabels"));
		keys(Phone.DOWN, Phone.FIRE, Phone.FIRE);
		assertEquals(60, gold());
		assertEquals(1, count("equips", 2));
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForTop("MapController");
		talkToNpc(1, 1);
		Phone.waitForTop("GameMenuScreen");
		assertEquals("25  x1", ((String[]) Phone.get(menu(), "itemLabels"))[0]);
		keys(Phone.FIRE, Phone.FIRE);
		assertEquals(85, gold());
		assertEquals(0, count("equips", 1));
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForTop("MapController");
	}

	/** The MMAPI state of the music player (400 started), 0 when there is none. */
	static int music() throws Exception {
		Object player = Phone.get(Phone.get("unnamed.SoundPlayer", "instance"), "player");
		return player == null ? 0 : (Integer) Phone.get(player, "state");
	}

	@Test
	public void h_systemMenuHelpMusicAndBackToTheGame() throws Exception {
		keys(Phone.SOFT_RIGHT, Phone.FIRE);
		assertEquals(14, state());
		assertTrue(((String) Phone.get(menu(), "infoText")).startsWith("游戏帮助/n"));
		keys(Phone.SOFT_RIGHT, Phone.DOWN, Phone.FIRE, Phone.UP);
		assertTrue((Boolean) Phone.get("unnamed.GameCanvas", "musicOn"));
		Phone.waitFor("the music", () -> music() == 400);
		Phone.press(Phone.DOWN);
		assertFalse((Boolean) Phone.get("unnamed.GameCanvas", "musicOn"));
		assertEquals(0, music());
		keys(Phone.SOFT_RIGHT, Phone.DOWN, Phone.FIRE);
		Phone.waitForTop("MapController");
	}

	/** Minimising MicroEmulator pauses the MIDlet: it shows 继续游戏, which goes back to the map. */
	@Test
	public void i_pauseOffersToContinue() throws Exception {
		MIDletBridge.getMIDletAccess(Phone.midlet()).pauseApp();
		Phone.waitForTop("GameMenuScreen");
		assertFalse((Boolean) Phone.get("unnamed.GameCanvas", "active"));
		Object confirm = Phone.get(menu(), "confirmMenu");
		assertEquals("继续游戏", Phone.get(Phone.call(confirm, "getItem", 0), "text"));
		MIDletBridge.getMIDletAccess(Phone.midlet()).startApp();
		Phone.press(Phone.FIRE);
		Phone.waitForTop("MapController");
		assertTrue((Boolean) Phone.get("unnamed.GameCanvas", "active"));
	}

	@Test
	public void j_backToTheMainMenu() throws Exception {
		keys(Phone.SOFT_RIGHT, Phone.UP, Phone.FIRE);
		assertEquals(15, state());
		Phone.press(Phone.FIRE);
		Phone.waitForTop("MainMenuScreen");
	}
}

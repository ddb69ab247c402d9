package basic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * The party commands, then fights as a player meets them (a monster on the map, a random
 * encounter, a script's main.toFight) and fights them with the keys: attack, spell, item and
 * flee, and the rules under them. The numbers come from role.db 1 (林枫: HP 100, MP 30, defense
 * 5, attack 15; a level adds 6 HP, 5 MP and 4 defense) and 101 (山贼: HP 60, defense 3, attack 12,
 * exp 15, gold 20), magic.db 1 and physic.db 1.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleTest {
	static final String SCRIPT = "/battle/fight.s";

	static Object fight;

	@BeforeClass
	public static void start() throws Exception {
		Phone.toMenu(false);
	}

	static Object role(int index) throws Exception {
		return ((Vector) Phone.get("unnamed.BoxState", "members")).elementAt(index);
	}

	static Object get(Object target, String getter) throws Exception {
		return Phone.call(target, getter);
	}

	static Object scene() throws Exception {
		return Phone.get("basic.BeginMidlet", "fightScene");
	}

	static Object enemy(int index) throws Exception {
		return ((Object[]) Phone.get(scene(), "units"))[index];
	}

	/** Waits until target.getter() (or the field of that name) stops being, or starts being, value. */
	static void until(final Object target, final String name, final Object value, final boolean is)
	        throws Exception {
		Phone.waitFor(name + (is ? " " : " not ") + value, new Phone.Check() {
			public boolean ok() throws Exception {
				Object now = name.startsWith("get") ? get(target, name) : target instanceof String
				        ? Phone.get((String) target, name) : Phone.get(target, name);
				return value.equals(now) == is;
			}
		});
	}

	/** Waits for the role's command bar, then picks the command that many steps to the right. */
	static void command(int right) throws Exception {
		until(scene(), "commanding", true, true);
		for(int i = 0; i < right; i++) {
			Phone.press(Phone.RIGHT);
		}
		Phone.press(Phone.FIRE);
	}

	static void attackUntilWon() throws Exception {
		until(scene(), "commanding", true, true);
		for(Object hp; !(hp = get(enemy(0), "getHp")).equals(0);) {
			command(0);
			Phone.press(Phone.FIRE);
			until(enemy(0), "getHp", hp, false);
		}
	}

	static boolean shows(Object unit, int value) throws Exception {
		for(int shown : (int[]) Phone.get(unit, "floatValues")) {
			if(shown == value) {
				return true;
			}
		}
		return false;
	}

	/** Every later random number the game draws is this one. */
	static void random(final int value) throws Exception {
		Phone.set("unnamed.GameUtils", "random", new Random() {
			public int nextInt() {
				return value;
			}
		});
	}

	@Test
	public void a_expLevelsThePartyAndTheNoteTellsIt() throws Exception {
		Object script = Phone.runScript(SCRIPT, "party");
		Phone.waitForTop("NoteScreen");
		// 40 exp: level 1 needs more than 13, level 2 more than 22, so both reach 3; one note.
		assertEquals("苏青升到3级", ((Vector) Phone.get(Phone.top(), "noteLines")).elementAt(0));
		Phone.waitForTop("MainMenuScreen");
		until(script, "result", 3, true);
		assertEquals(5, get(role(0), "getExp"));
		// Nobody levels: no note, no wait.
		assertEquals(3, Phone.get(Phone.runScript(SCRIPT, "noLevel"), "result"));
		assertEquals("MainMenuScreen", Phone.topName());
	}

	/** 苏青 learns 回春术 and 雷暴 and forgets 回春术; 布衣 put on and taken off is gone. */
	@Test
	public void b_spellsAndEquipmentComeAndGo() throws Exception {
		Phone.runScript(SCRIPT, "gear");
		Object su = role(1);
		assertArrayEquals(new String[] { "雷暴" }, (String[]) get(get(su, "getInventory"), "getNames"));
		assertEquals(92, get(su, "getMaxHp"));
		assertEquals(11, get(su, "getBaseDefense"));
		assertEquals(0, Phone.call(Phone.get("unnamed.RoleSprite", "equips"), "get", 2));
	}

	@Test
	public void c_fullLevelAndLeavingTheParty() throws Exception {
		assertEquals(1, Phone.get(Phone.runScript(SCRIPT, "isFull"), "result"));
		Phone.runScript(SCRIPT, "setFull");
		assertEquals(30, get(role(1), "getLevel"));
		assertEquals(0, Phone.get(Phone.runScript(SCRIPT, "isFull"), "result"));
		// deleteRole keeps her level and spells for addRole with level 0.
		Phone.runScript(SCRIPT, "leave");
		assertEquals(1, ((Vector) Phone.get("unnamed.BoxState", "members")).size());
		Phone.runScript(SCRIPT, "back");
		assertEquals(30, get(role(1), "getLevel"));
		assertArrayEquals(new String[] { "雷暴" }, (String[]) get(get(role(1), "getInventory"), "getNames"));
	}

	@Test
	public void d_aMonsterOnTheMapStartsAFightThatAttacksWin() throws Exception {
		Phone.runScript(SCRIPT, "town");
		Phone.runScript(SCRIPT, "monster");
		Phone.press(Phone.DOWN);
		Phone.waitForTop("BattleScene");
		attackUntilWon();
		until(scene(), "state", 12, true);
		assertArrayEquals(new String[] { "林枫获得经验 : 15", "林枫升到了2级", "获得金钱 : 20" },
		        (String[]) Phone.get(scene(), "msg"));
		Phone.press(Phone.FIRE);
		Thread.sleep(500);
		Phone.press(Phone.FIRE);
		Phone.waitForTop("MapController");
		assertEquals(20, Phone.get("unnamed.RoleSprite", "gold"));
		assertEquals(2, get(role(0), "getLevel"));
		assertEquals(2, get(role(0), "getExp"));
		// monster1.s ends with main.return(), which gives the map its control back.
		until("unnamed.MapController", "state", 1, true);
	}

	/** 火球术 hits for 15 * 150% - 3 = 19 and costs 5 MP; 止血草 is used up. */
	@Test
	public void e_spellAndItemFromTheirMenus() throws Exception {
		Object lin = role(0);
		Phone.call(lin, "setHp", 10);
		Phone.runScript(SCRIPT, "spells");
		assertEquals(106, get(lin, "getHp"));
		Object script = Phone.runScript(SCRIPT, "fight");
		Phone.waitForTop("BattleScene");
		command(1);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		until(enemy(0), "getHp", 60, false);
		assertEquals(41, get(enemy(0), "getHp"));
		assertEquals(30, get(lin, "getMp"));
		command(2);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		until(scene(), "state", 7, true);
		assertEquals(0, Phone.call(Phone.get("unnamed.RoleSprite", "items"), "get", 1));
		attackUntilWon();
		Phone.waitForTop("MapController");
		until(script, "result", 1, true);
	}

	@Test
	public void f_aRandomEncounterAndAFlee() throws Exception {
		Phone.runScript(SCRIPT, "town");
		Phone.runScript(SCRIPT, "encounter");
		random(0);
		DisplayAccess display = MIDletBridge.getMIDletAccess(Phone.midlet()).getDisplayAccess();
		display.keyPressed(Phone.DOWN);
		Phone.waitForTop("BattleScene");
		display.keyReleased(Phone.DOWN);
		command(3);
		until(scene(), "state", 12, true);
		assertEquals("逃跑成功", ((String[]) Phone.get(scene(), "msg"))[0]);
		Phone.waitForTop("MapController");
		assertFalse((Boolean) get(scene(), "isWon"));
	}

	/**
	 * Gauges fill by attack + 50 a frame from a random start (0 here), so 林枫 (15) comes before
	 * the two 山贼 (12), whose gauges stand while he picks. A hit takes attack - defense.
	 */
	@Test
	public void g_turnOrderTargetsAndDamage() throws Exception {
		fight = Phone.runScript(SCRIPT, "fight2");
		Phone.waitForTop("BattleScene");
		until(scene(), "commanding", true, true);
		Object gauge = Phone.get(enemy(0), "animFrame");
		Thread.sleep(300);
		assertEquals(gauge, Phone.get(enemy(0), "animFrame"));
		Object lin = role(0);
		assertEquals(100, get(lin, "getHp"));
		Phone.press(Phone.FIRE);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		until(enemy(1), "getHp", 60, false);
		assertEquals(48, get(enemy(1), "getHp"));
		assertEquals(60, get(enemy(0), "getHp"));
		until(lin, "getHp", 100, false);
		assertEquals(93, get(lin, "getHp"));
		assertTrue(shows(lin, -7));
	}

	/** A flee fails on a roll of 70 or more; a fallen party ends the fight at the main menu. */
	@Test
	public void h_aFailedFleeFightsOnAndALossGoesToTheMenu() throws Exception {
		random(99);
		command(3);
		until(scene(), "state", 12, true);
		assertEquals("逃跑失败", ((String[]) Phone.get(scene(), "msg"))[0]);
		until(scene(), "state", 12, false);
		assertEquals("BattleScene", Phone.topName());
		Phone.call(role(0), "setHp", 1);
		while(!"MainMenuScreen".equals(Phone.topName())) {
			if(Boolean.TRUE.equals(Phone.get(scene(), "commanding"))) {
				command(3);
			}
			Thread.sleep(50);
		}
		assertEquals("战斗失败", ((String[]) Phone.get(scene(), "msg"))[0]);
		until(fight, "result", 0, true);
	}

	/** Two of three 山贼 fall, as an action's end removes them, while 林枫 aims at the third. */
	@Test
	public void i_theTargetCursorFollowsTheShrunkenEnemyList() throws Exception {
		Phone.runScript(SCRIPT, "fight3");
		Phone.waitForTop("BattleScene");
		command(0);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Object last = enemy(2);
		Phone.call(enemy(0), "setHp", 0);
		Phone.call(enemy(1), "setHp", 0);
		Phone.call(scene(), "delDead");
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		until(last, "getHp", 60, false);
	}
}

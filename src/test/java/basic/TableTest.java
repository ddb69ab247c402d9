/*
 * These tests check the values taken from the /gamedb tables through script labels in SCRIPT and
 * the classes that read them. role keeps the party member built by a, so b to d depend on running
 * in name order. cue runs a label and returns the text that the progressView is left showing. d
 * checks that missing rows and tables come back as the placeholders the callers use.
 */
package basic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The /gamedb tables read through the commands and classes that use them. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TableTest {
	static final String SCRIPT = "/gamess/tabletest.s";
	static Object role;

	@BeforeClass
	public static void start() throws Exception {
		Phone.toMenu(false);
	}

	static Object get(Object target, String getter) throws Exception {
		return Phone.call(target, getter);
	}

	static String cue(String label) throws Exception {
		Phone.runScript(SCRIPT, label);
		// The cue is read from the progressView's text field right after the script runs.
		return (String) Phone.get(Phone.get("basic.BeginMidlet", "progressView"), "text");
	}

	/** addRole(1, 3): role.db row 1 at level 1, raised two levels (+6 HP, +5 MP each). */
	@Test
	public void a_addRoleBuildsTheRoleFromRoleDb() throws Exception {
		Phone.runScript(SCRIPT, "role");
		Vector members = (Vector) Phone.get("unnamed.BoxState", "members");
		assertEquals(1, members.size());
		role = members.elementAt(0);
		assertEquals("林枫", get(role, "getName"));
		assertEquals(3, get(role, "getLevel"));
		// Level 3 is two raises from level 1. At +6 HP and +5 MP each, 112 HP and 40 MP mean the
		// row itself gives 100 HP and 30 MP.
		assertEquals(112, get(role, "getHp"));
		assertEquals(40, get(role, "getMp"));
	}

	@Test
	public void b_obtainCuesNameItemsFromTheirTables() throws Exception {
		assertEquals("获得“止血草”x2", cue("item"));
		assertEquals("获得“旧信”x1", cue("task"));
		assertEquals("获得“布衣”x1", cue("equip"));
	}

	/** Equip 3 adds 10 MP, 2 speed and spell 1. */
	@Test
	public void c_equipItemAndSpellApplyTheirRows() throws Exception {
		Phone.runScript(SCRIPT, "wear");
		// Max MP of 50 is 40 plus the equip's 10. Speed of 16 implies 14 before, plus 2.
		assertEquals(50, get(role, "getMaxMp"));
		assertEquals(16, get(role, "getSpeed"));
		assertArrayEquals(new String[] { "火球术" }, (String[]) get(get(role, "getInventory"), "getNames"));
	}

	/** A missing row or table gives null, which the callers turn into "无", "" or -1. */
	@Test
	public void d_missingRowsAndTables() throws Exception {
		// Empty slots come back from the table lookup as 无, and the last slot holds the worn
		// equip.
		assertArrayEquals(new String[] { "无", "无", "无", "无", "火灵符" },
		        (String[]) get(role, "getEquipNames"));
		Class equip = Phone.type("unnamed.EquipEntry");
		// Group 9 has no row, so the result is -1. The call for group 2 shows the same method
		// returning a real value from an existing row.
		assertEquals(-1, Phone.call(equip, "getGroup", 9));
		assertNull(Phone.call(Phone.type("unnamed.TableReader"), "lookupCell", "/gamedb/none.db", "1", 1));
		assertEquals(1, Phone.call(equip, "getGroup", 2));
	}
}

package basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorAdapter;

/**
 * The gate note of /gamess/smsmenu.s, opened by main.toGateNote as the NPC's choice does: its text
 * view, the purchase by text message and the settings it keeps in the record store "buyRecord".
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NoteTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.toMenu(false);
	}

	/** The record store lives on in the phone's folder; a test purchase must not. */
	@AfterClass
	public static void forgetPurchase() throws Exception {
		Phone.call(Phone.type("unnamed.RecordStream"), "delete", "buyRecord");
	}

	private static Object openNote() throws Exception {
		Phone.runScript("/gamess/gatenote.s", "main");
		Phone.waitForTop("NoteScreen");
		return Phone.top();
	}

	private static void waitForState(final Object note, final int state) throws Exception {
		Phone.waitFor("note state " + state, new Phone.Check() {
			public boolean ok() throws Exception {
				return ((Byte) Phone.get(note, "state")).intValue() == state;
			}
		});
	}

	private static String line(Object note) throws Exception {
		return (String) ((Vector) Phone.get(note, "noteLines")).elementAt(0);
	}

	@Test
	public void a_noteShowsItsTextScrollsAndCloses() throws Exception {
		final Object note = openNote();
		waitForState(note, 2);
		assertEquals("开启仙门", line(note));
		Phone.waitFor("the text drawn", new Phone.Check() {
			public boolean ok() throws Exception {
				return ((Integer) Phone.get(note, "lineCount")).intValue() > 0;
			}
		});
		// 15 lines, 14 rows on the 320x240 screen: one step down reaches the last line.
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		assertEquals(1, Phone.get(note, "scrollOffset"));
		Phone.press(Phone.UP);
		assertEquals(0, Phone.get(note, "scrollOffset"));
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForTop("MainMenuScreen");
	}

	@Test
	public void b_buyingFailsUnderMicroEmulatorAndKeepsTheGateClosed() throws Exception {
		Object note = openNote();
		Phone.press(Phone.SOFT_LEFT);
		waitForState(note, 3);
		assertEquals("短信发送失败，仙门未能开启。", line(note));
		Phone.waitForTop("MainMenuScreen");
		assertEquals(0, Phone.get("unnamed.NoteScreen", "gate"));
		assertEquals(1, Phone.get("unnamed.NoteScreen", "expMultiple"));
		assertEquals(1, Phone.get("unnamed.NoteScreen", "moneyMultiple"));
		assertEquals(0, ((byte[]) Phone.get("unnamed.NoteScreen", "settings"))[5]);
	}

	/** A phone that sends: the message goes out after a moment, as when the player confirms it. */
	@Test
	public void c_aSentMessageOpensTheGate() throws Exception {
		final Vector sent = new Vector();
		final InvocationHandler phone = new InvocationHandler() {
			public Object invoke(Object proxy, Method m, Object[] args) throws Exception {
				if(m.getName().equals("newMessage")) {
					return Proxy.newProxyInstance(getClass().getClassLoader(),
					        new Class[] { TextMessage.class }, this);
				} else if(m.getName().startsWith("set")) {
					sent.addElement(args[0]);
				} else if(m.getName().equals("send")) {
					Thread.sleep(600);
				}
				return null;
			}
		};
		ConnectorAdapter sms = new ConnectorAdapter() {
			public Connection open(String name, int mode, boolean timeouts) {
				return (Connection) Proxy.newProxyInstance(getClass().getClassLoader(),
				        new Class[] { MessageConnection.class }, phone);
			}
		};
		ImplFactory.registerGCF("sms", sms);
		try {
			Object note = openNote();
			Phone.press(Phone.SOFT_LEFT);
			waitForState(note, 3);
			assertEquals("购买成功，仙门已开启。", line(note));
		} finally {
			ImplFactory.unregistedGCF("sms", sms);
		}
		assertEquals("[sms://00000, KQXM]", sent.toString());
		assertEquals(1, Phone.get("unnamed.NoteScreen", "gate"));
		assertEquals(2, Phone.get("unnamed.NoteScreen", "expMultiple"));
		assertEquals(2, Phone.get("unnamed.NoteScreen", "moneyMultiple"));
		Phone.waitForTop("MainMenuScreen");
	}

	/**
	 * A note of one line scrolled down, then another and the gate note: each starts at its first
	 * line. Two queued notes are shown in turn; a sub-menu of two roles gives the one chosen.
	 */
	@Test
	public void e_shortNoteQueuedNotesAndRoleChoice() throws Exception {
		final Object note = openNote();
		Phone.runScript("/gamess/gatenote.s", "short");
		Phone.waitFor("the short note drawn", () -> (Integer) Phone.get(note, "lineCount") == 1);
		Phone.press(Phone.DOWN);
		Phone.runScript("/gamess/gatenote.s", "test");
		assertEquals(0, Phone.get(note, "scrollOffset"));
		Phone.press(Phone.DOWN);
		openNote();
		assertEquals(0, Phone.get(note, "scrollOffset"));
		java.lang.reflect.Field queue = note.getClass().getDeclaredField("pendingNotes");
		queue.setAccessible(true);
		queue.set(note, new Vector(java.util.Arrays.asList("甲", "乙")));
		Phone.runScript("/gamess/gatenote.s", "queue");
		Phone.waitFor("the second queued note", () -> "乙".equals(line(note)));
		Phone.waitForTop("MainMenuScreen");
		openNote();
		Object script = Phone.runScript("/gamess/gatenote.s", "roles");
		Phone.press(Phone.DOWN);
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitFor("the role chosen", () -> (Integer) Phone.get(script, "result") == 1);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForTop("MainMenuScreen");
	}

	/** A restart loads buyRecord from the emulator's record store file, as startGame does. */
	@Test
	public void d_purchaseSurvivesARestart() throws Exception {
		assertTrue(new File(System.getProperty("user.home"), ".microemulator/suite-null/buyRecord0.rs")
		        .exists());
		Phone.set("unnamed.NoteScreen", "settings", new byte[] { 1, 1, 0, 0, 20, 0, 0 });
		Phone.set("unnamed.NoteScreen", "gate", 0);
		Phone.set("unnamed.NoteScreen", "expMultiple", 1);
		Phone.set("unnamed.NoteScreen", "moneyMultiple", 1);
		Phone.call(Phone.type("unnamed.SaveManager"), "loadBuyRecord");
		assertEquals(1, Phone.get("unnamed.NoteScreen", "gate"));
		assertEquals(2, Phone.get("unnamed.NoteScreen", "expMultiple"));
		assertEquals(2, Phone.get("unnamed.NoteScreen", "moneyMultiple"));
	}
}

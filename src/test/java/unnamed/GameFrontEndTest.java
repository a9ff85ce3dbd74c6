package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The front-end jobs of the game, played through the keys on one running MIDlet: the sound prompt
 * answered "no", the main menu, help, records, options, the replay list (once bought, after a
 * restart) and finally the exit dialog. Each job starts and ends on the main menu.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameFrontEndTest {

	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, YES = -6, BACK = -7;

	/** The scene on the game canvas, or null while another canvas shows. */
	static RaceScene scene() {
		return Emu.current() instanceof GameCanvas2 ? (RaceScene) ((GameCanvas2) Emu.current()).screen : null;
	}

	/**
	 * Presses a key on the game canvas as the host does, held for two frames.
	 */
	static void key(int code) {
		if (Emu.current() instanceof GameCanvas2) {
			GameCanvas2 canvas = (GameCanvas2) Emu.current();
			canvas.keyPressed(code);
			Emu.sleep(250);
			canvas.keyReleased(code);
		} else {
			// the prompt canvas reacts to presses only
			((BaseCanvas) Emu.current()).keyPressed(code);
		}
		Emu.sleep(150);
	}

	static Object get(Object target, String name) {
		try {
			Field f = RaceScene.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(target);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static int getInt(Object target, String name) {
		return ((Integer) get(target, name)).intValue();
	}

	static boolean waitMode(final int mode) {
		return Emu.waitFor(new Emu.Condition() {
			public boolean holds() {
				return scene() != null && scene().mode == mode && RaceScene.screenState == 1;
			}
		}, 30000);
	}

	/** Waits until the menu takes keys (the back key needs more than 20 menu frames). */
	static void waitMenu() {
		assertTrue(waitMode(1));
		assertTrue(Emu.waitFor(new Emu.Condition() {
			public boolean holds() { return getInt(scene(), "frameCounter") > 21; }
		}, 10000));
	}

	/** Moves the menu cursor to the entry with the given id. */
	static void moveTo(int id) {
		RaceScene s = scene();
		for (int i = 0; i < s.menuIds.length && s.menuIds[s.selected] != id; i++) {
			key(DOWN);
		}
		assertEquals("menu mode " + s.mode + " state " + RaceScene.screenState, id, s.menuIds[s.selected]);
	}

	public static class StartBody implements Runnable {
		public void run() {
			assertTrue(Emu.waitFor(new Emu.Condition() {
				public boolean holds() { return Emu.current() instanceof LogoScreen && BaseCanvas.state == 2; }
			}, 10000));
			// "No" at the sound prompt turns the music off.
			key(BACK);
			waitMenu();
			assertEquals(0, Sound.volume);
		}
	}

	@BeforeClass
	public static void start() {
		Emu.start("unnamed.InitialD");
		Emu.run(StartBody.class);
	}

	public static class MenuBody implements Runnable {
		public void run() {
			RaceScene s = scene();
			// With nothing bought, only the story mode (on trial), the three web entries, records,
			// options, about and help are offered.
			assertArrayEquals(new int[] { 0, 10, 11, 12, 6, 7, 8, 9 }, s.menuIds);
			assertEquals(0, s.selected);
			key(DOWN);
			assertEquals(1, s.selected);
			key(UP);
			key(UP);
			assertEquals(s.menuIds.length - 1, s.selected);
			key(DOWN);
			assertEquals(0, s.selected);
			// Once the three trial plays are used up, choosing the story mode stays on the menu.
			for (int i = 0; i < 3; i++) {
				Guide.getPlayCount(0);
			}
			key(SELECT);
			Emu.sleep(500);
			assertEquals(1, s.mode);
			assertEquals(1, RaceScene.screenState);
		}
	}

	@Test
	public void a_menuMovesAndKeepsLockedModesShut() {
		Emu.run(MenuBody.class);
	}

	public static class MoreGamesBody implements Runnable {
		public void run() {
			RaceScene s = scene();
			Uploader.started = false;
			moveTo(10);
			key(SELECT);
			// The page request went out through Uploader and the menu still takes keys.
			assertTrue(Uploader.started);
			assertEquals(1, s.mode);
			assertEquals(1, RaceScene.screenState);
			int at = s.selected;
			key(DOWN);
			assertEquals(at + 1, s.selected);
		}
	}

	@Test
	public void b_moreGamesRequestsAPageAndMenuGoesOn() {
		Emu.run(MoreGamesBody.class);
	}

	public static class HelpBody implements Runnable {
		public void run() {
			moveTo(9);
			key(SELECT);
			assertTrue(waitMode(6));
			RaceScene s = scene();
			String[] pages = (String[]) get(s, "pages");
			assertTrue(pages.length > 1);
			assertEquals(0, s.pageIndex);
			key(RIGHT);
			assertEquals(1, s.pageIndex);
			key(LEFT);
			key(LEFT);
			assertEquals(pages.length - 1, s.pageIndex);
			key(BACK);
			waitMenu();
		}
	}

	@Test
	public void c_helpPagesTurnAndGoBack() {
		Emu.run(HelpBody.class);
	}

	public static class RecordsBody implements Runnable {
		public void run() {
			moveTo(6);
			key(SELECT);
			assertTrue(waitMode(5));
			RaceScene s = scene();
			Image image = Image.createImage(240, 320);
			Graphics g = image.getGraphics();
			// A first start has no records; every page draws (summary, time attack, missions).
			for (int i = 0; i < RaceScene.stageRecords.length; i++) {
				assertEquals(0, RaceScene.stageRecords[i][2]);
			}
			s.drawRecordPanel(g);
			// Left and right change the table, up and down the page within it.
			key(RIGHT);
			assertEquals(1, getInt(s, "row"));
			s.drawRecordPanel(g);
			key(DOWN);
			assertEquals(1, getInt(s, "column"));
			s.drawRecordPanel(g);
			key(BACK);
			waitMenu();
		}
	}

	@Test
	public void d_recordsShowAndGoBack() {
		Emu.run(RecordsBody.class);
	}

	public static class OptionsBody implements Runnable {
		public void run() {
			moveTo(7);
			key(SELECT);
			assertTrue(waitMode(7));
			RaceScene s = scene();
			int[] options = (int[]) get(s, "optionValues");
			int[] values = (int[]) options.clone();
			for (int row = 0; row < 5; row++) {
				key(RIGHT);
				key(DOWN);
			}
			for (int row = 0; row < 5; row++) {
				assertNotEquals(values[row], options[row]);
			}
			assertEquals(options[0], Sound.volume);
			int[] chosen = (int[]) options.clone();
			// Leaving saves SysData.
			key(BACK);
			waitMenu();
			// The scene's own load routine reads the options back as a restart would.
			RaceScene fresh = new RaceScene();
			try {
				Method load = RaceScene.class.getDeclaredMethod("loadState", new Class[0]);
				load.setAccessible(true);
				load.invoke(fresh, new Object[0]);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			assertEquals(chosen[1], getInt(fresh, "curveHints"));
			assertEquals(chosen[2], getInt(fresh, "overtakeHints"));
			assertEquals(chosen[3], getInt(fresh, "viewMode"));
			assertEquals(chosen[4], getInt(fresh, "screenEffects"));
			byte[] data = RecordStore2.fileReadBytes("SysData", 0, 4);
			assertEquals("SysD", new String(data));
		}
	}

	@Test
	public void e_optionsChangeAndAreSaved() {
		Emu.run(OptionsBody.class);
	}

	public static class ReplaysBody implements Runnable {
		public void run() {
			// The replay entry (id 5) is offered only once the game is bought: only test code pays,
			// and the game is started again (a new scene) as a player would after buying.
			Guide.paid = true;
			final RaceScene old = scene();
			Game.s_setScreenId = 0;
			assertTrue(Emu.waitFor(new Emu.Condition() {
				public boolean holds() { return scene() != null && scene() != old; }
			}, 10000));
			waitMenu();
			assertEquals(13, scene().menuIds.length);
			moveTo(5);
			key(SELECT);
			assertTrue(waitMode(4));
			RaceScene s = scene();
			String[][] rows = (String[][]) get(s, "archiveEntries");
			assertEquals(5, rows.length);
			assertNotNull(rows[0][7]);
			for (int i = 1; i < 5; i++) {
				assertNull(rows[i][7]);
			}
			// An empty slot cannot be opened.
			key(DOWN);
			key(SELECT);
			assertEquals(4, s.mode);
			assertEquals(1, RaceScene.screenState);
			key(BACK);
			waitMenu();
		}
	}

	@Test
	public void f_replayListShowsFourEmptySlots() {
		Emu.run(ReplaysBody.class);
	}

	public static class ExitBody implements Runnable {
		public void run() {
			key(BACK);
			assertEquals(5, RaceScene.screenState);
			key(UP);
			key(SELECT);
			// The loop ends and the exit screen shows; its "no" key lets the MIDlet go.
			assertTrue(Emu.waitFor(new Emu.Condition() {
				public boolean holds() { return Emu.current() instanceof LogoScreen; }
			}, 10000));
			assertFalse(Game.running);
			Emu.sleep(500);
			key(BACK);
			assertTrue(Emu.waitFor(new Emu.Condition() {
				public boolean holds() { return org.microemu.MIDletBridge.getCurrentMIDlet() == null; }
			}, 10000));
		}
	}

	@Test
	public void z_exitDialogQuitsTheMidlet() {
		Emu.run(ExitBody.class);
	}
}

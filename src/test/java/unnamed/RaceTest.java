package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The race jobs in the running game, one MIDlet start shared by the tests in order: story stage
 * select with its talk, the purchase gate and the tutorial demo; the pause menu; a story race to
 * its results, record and saved replay; after a restart as bought (Guide.paid, test code only) the
 * record on the records screen and the replay list playing the race back. Keys go in as the canvas
 * hands them on (KeyState.setKey). A first-time menu offers only the story and the records,
 * options and help.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RaceTest {

	static final int LSK = -6, RSK = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

	/** Samples (frame -> player x, z) of the recorded race, compared with the playback. */
	static Hashtable raced = new Hashtable();

	static Object get(Object o, String n) {
		try {
			Class c = o instanceof Class ? (Class) o : o.getClass();
			Field f = c.getDeclaredField(n);
			f.setAccessible(true);
			return f.get(o instanceof Class ? null : o);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static void set(Object o, String n, Object v) {
		try {
			Class c = o instanceof Class ? (Class) o : o.getClass();
			Field f = c.getDeclaredField(n);
			f.setAccessible(true);
			f.set(o instanceof Class ? null : o, v);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static int i(Object o, String n) {
		return ((Number) get(o, n)).intValue();
	}

	static RaceScene scene() {
		return (RaceScene) ((GameCanvas2) Emu.current()).screen;
	}

	static int state() {
		return ((Integer) get(RaceScene.class, "screenState")).intValue();
	}

	static Car car(int n) {
		return ((Car[]) get(scene(), "cars"))[n];
	}

	static void press(int key) {
		KeyState.setKey(key, true);
		Emu.sleep(150);
		KeyState.setKey(key, false);
		Emu.sleep(150);
	}

	/** Waits for the top mode and race screen state; -1 matches any state. */
	static void await(final int mode, final int ss, long millis) {
		boolean ok = Emu.waitFor(new Emu.Condition() {
			public boolean holds() {
				return Emu.current() instanceof GameCanvas2 && ((GameCanvas2) Emu.current()).screen instanceof RaceScene
						&& scene().mode == mode && (ss < 0 || state() == ss);
			}
		}, millis);
		assertTrue("mode " + mode + " state " + ss + " (now " + Emu.current() + " " + state() + ")", ok);
	}

	/** Presses fire until the condition holds. */
	static void fireUntil(Emu.Condition c, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!c.holds()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			press(FIRE);
		}
	}

	static void paint() {
		Image image = Image.createImage(240, 320);
		scene().paint(image.getGraphics());
	}

	static int lastSteer;

	/** The test's driver: steers with the left and right keys for the road centre ahead. */
	static void pilot() {
		Track tr = (Track) get(scene(), "track");
		Car c = car(0);
		int[] v = tr.vertices;
		int seg = Math.max(0, Math.min(v.length / 16 - 1, c.segment + 3));
		float tx = (v[seg * 16] + v[seg * 16 + 3]) / 8192f - c.position.x;
		float tz = (v[seg * 16 + 2] + v[seg * 16 + 5]) / 8192f - c.position.z;
		float len = (float) Math.sqrt(tx * tx + tz * tz);
		float cross = len == 0 ? 0 : (c.velocity.x * tz - c.velocity.z * tx) / len;
		int want = Math.abs(cross) > 0.05f ? (cross > 0 ? 1 : -1) : 0;
		if (want != lastSteer) {
			KeyState.setKey(LEFT, want == -1);
			KeyState.setKey(RIGHT, want == 1);
			lastSteer = want;
		}
	}

	@BeforeClass
	public static void start() {
		Emu.start("unnamed.InitialD");
		Emu.run(Start.class);
	}

	public static class Start implements Runnable {
		public void run() {
			Emu.waitFor(new Emu.Condition() {
				public boolean holds() { return Emu.current() instanceof GameCanvas2; }
			}, 10000);
			Emu.sleep(1500);
			Emu.press(LSK);
			await(1, 1, 20000);
			Emu.sleep(800);
		}
	}

	public static class StoryGateTutorial implements Runnable {
		public void run() {
			assertFalse(Billing.paid);
			press(FIRE);
			await(2, 1, 10000);
			assertEquals(0, i(scene(), "gameMode"));
			Emu.sleep(500);
			// stage 2 of the story is past the unlock rules: confirm does nothing
			press(RIGHT);
			assertEquals(1, i(scene(), "cursor"));
			press(FIRE);
			Emu.sleep(300);
			assertEquals(1, state());
			press(LEFT);
			press(FIRE);
			// the pre-race talk of story stage 1
			await(3, 3, 15000);
			assertTrue(((Boolean) get(scene(), "cutscenePlaying")).booleanValue());
			assertEquals("今晚这条山路是我们的。", ((String[]) get(scene(), "dialogLines"))[0]);
			paint();
			Emu.sleep(500);
			press(FIRE);
			// unpaid: the purchase prompt replaces the story race
			await(3, 31, 5000);
			paint();
			press(FIRE);
			// the tutorial on free stage 0: its talk, then the demo race of demo.dat
			Emu.waitFor(new Emu.Condition() {
				public boolean holds() { return state() == 3; }
			}, 5000);
			assertEquals(2, i(scene(), "gameMode"));
			assertEquals(1, i(scene(), "tutorialStep"));
			Emu.sleep(500);
			fireUntil(new Emu.Condition() {
				public boolean holds() { return state() == 33; }
			}, 10000);
			assertEquals(5, i(scene(), "gameMode"));
			assertEquals(2, car(0).flags & 7);
			try {
				InputStream in = RaceTest.class.getResourceAsStream("/unnamed/demo.dat");
				byte[] demo = new byte[in.available()];
				in.read(demo);
				in.close();
				byte[] replay = (byte[]) get(car(0), "replay");
				byte[] block = new byte[RaceScene.readInt(demo, 10)];
				System.arraycopy(demo, 14, block, 0, block.length);
				assertArrayEquals(block, replay);
			} catch (java.io.IOException e) {
				throw new RuntimeException(e);
			}
			final int from = car(0).segment;
			assertTrue(Emu.waitFor(new Emu.Condition() {
				public boolean holds() { return car(0).segment > from; }
			}, 5000));
			paint();
		}
	}

	@Test
	public void a_storyStageSelectTalkPurchaseGateAndTutorialDemo() {
		Emu.run(StoryGateTutorial.class);
	}

	public static class PauseMenu implements Runnable {
		public void run() {
			// the tutorial's lessons lead to the free run on its stage
			fireUntil(new Emu.Condition() {
				public boolean holds() { return state() == 5 && i(scene(), "gameMode") == 2 && i(scene(), "pauseState") == 0; }
			}, 30000);
			Emu.waitFor(new Emu.Condition() {
				public boolean holds() { return i(scene(), "raceTime") > 100; }
			}, 5000);
			RaceScene s = scene();
			press(RSK);
			assertTrue(((Boolean) get(s, "halted")).booleanValue());
			paint();
			int t = i(s, "raceTime");
			Emu.sleep(300);
			assertEquals(t, i(s, "raceTime"));
			press(FIRE); // resume
			assertFalse(((Boolean) get(s, "halted")).booleanValue());
			press(RSK);
			press(DOWN);
			press(FIRE); // help
			assertEquals(1, i(s, "menuKind"));
			paint();
			press(RSK);
			assertEquals(0, i(s, "menuKind"));
			press(DOWN);
			press(FIRE); // options
			assertEquals(2, i(s, "menuKind"));
			paint();
			press(RSK);
			press(DOWN);
			press(FIRE); // retry
			assertEquals(3, i(s, "menuKind"));
			press(UP);
			press(FIRE);
			Emu.waitFor(new Emu.Condition() {
				public boolean holds() { return state() == 5 && i(scene(), "raceTime") < 0; }
			}, 5000);
			assertEquals(5, state());
			Emu.waitFor(new Emu.Condition() {
				public boolean holds() { return i(scene(), "raceTime") > 0; }
			}, 5000);
			press(RSK);
			for (int k = 0; k < 5 && i(s, "pauseMenuRow") != 4; k++) {
				press(DOWN);
			}
			press(FIRE); // back to title
			assertEquals(4, i(s, "menuKind"));
			press(UP);
			press(FIRE);
			// back on the main menu
			await(1, 1, 5000);
			Emu.sleep(800);
		}
	}

	@Test
	public void b_pauseMenuResumeHelpOptionsRetryAndBackToTitle() {
		Emu.run(PauseMenu.class);
	}

	public static class Race implements Runnable {
		public void run() {
			// only test code may pay: the story race then runs to its end
			Billing.paid = true;
			await(1, 1, 5000);
			press(FIRE);
			await(2, 1, 10000);
			Emu.sleep(500);
			press(FIRE);
			await(3, 3, 15000);
			Emu.sleep(500);
			fireUntil(new Emu.Condition() {
				public boolean holds() { return state() == 5; }
			}, 5000);
			final RaceScene s = scene();
			assertTrue(i(s, "raceTime") < 0);
			assertFalse(car(0).active);
			Emu.waitFor(new Emu.Condition() {
				public boolean holds() { return car(0).active; }
			}, 6000);
			assertTrue(i(s, "raceTime") >= 0);
			assertNotNull(car(1));
			// the rival is held at the line so that the player wins
			car(1).startDelay = 100000;
			long end = System.currentTimeMillis() + 3000;
			while (System.currentTimeMillis() < end) {
				pilot();
				sample(false);
				Emu.sleep(20);
			}
			assertTrue(car(0).speed > 0);
			assertTrue(car(0).segment > ((Track) get(s, "track")).startSegment);
			paint();
			// the goal is brought near so the test need not drive the whole course
			((Track) get(s, "track")).goalSegment = car(0).segment + 3;
			while (state() == 5) {
				pilot();
				sample(false);
				Emu.sleep(20);
			}
			KeyState.setKey(LEFT, false);
			KeyState.setKey(RIGHT, false);
			final int time = i(s, "raceTime");
			int result = i(s, "raceResult");
			assertTrue(result == 2 || result == 3);
			await(3, 7, 3000);
			paint();
			// results, the closing talk and the replay, then the save-slot picker
			fireUntil(new Emu.Condition() {
				public boolean holds() { return state() >= 12 && state() <= 15; }
			}, 30000);
			// the picker takes fire at once, so no key is pressed while it opens
			await(3, 15, 10000);
			assertEquals(time, ((int[][]) get(s, "stageRecords"))[0][2]);
			press(FIRE); // slot 1
			Emu.waitFor(new Emu.Condition() {
				public boolean holds() { return state() != 15 && state() != 16; }
			}, 5000);
			byte[] slot = RecordStore2.fileReadBytes("RepData", 0, 15360);
			assertEquals(0, slot[0]);
			assertEquals(time, RaceScene.readInt(slot, 6));
			// a new scene reads the stored record back, as after a restart
			RaceScene restarted = new RaceScene();
			try {
				Method load = RaceScene.class.getDeclaredMethod("loadState", new Class[0]);
				load.setAccessible(true);
				load.invoke(restarted, new Object[0]);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			assertEquals(time, ((int[][]) get(restarted, "stageRecords"))[0][2]);
			recordTime = time;
			fireUntil(new Emu.Condition() {
				public boolean holds() { return scene().mode == 2; }
			}, 15000);
			await(2, 1, 10000);
			Emu.sleep(400);
			press(RSK);
			await(1, 1, 10000);
			Emu.sleep(800);
		}
	}

	static int recordTime;

	/** Moves the main menu cursor to the entry with the given id. */
	static void moveTo(int id) {
		RaceScene s = scene();
		for (int k = 0; k < s.menuIds.length && s.menuIds[s.selected] != id; k++) {
			press(DOWN);
		}
		assertEquals(id, s.menuIds[s.selected]);
	}

	/** Records (or, in playback, checks) the player's position per frame of its recording. */
	static int matched, compared;

	static void sample(boolean playback) {
		Car c = car(0);
		Integer frame = (Integer) get(c, playback ? "replayFrame" : "recordFrames");
		float[] at = { c.position.x, c.position.z };
		if (!playback) {
			raced.put(frame, at);
		} else if (raced.containsKey(frame)) {
			float[] was = (float[]) raced.get(frame);
			compared++;
			if (Math.abs(was[0] - at[0]) < 0.001f && Math.abs(was[1] - at[1]) < 0.001f) {
				matched++;
			}
		}
	}

	@Test
	public void c_storyRaceToResultsRecordAndSavedReplay() {
		Emu.run(Race.class);
	}

	public static class Playback implements Runnable {
		public void run() {
			// the replay list is offered once the game is bought: only test code pays, and the game
			// is started again (a new scene) as a player would after buying
			Guide.paid = true;
			final RaceScene old = scene();
			RaceScene.stageRecords[0][2] = 0;
			Game.s_setScreenId = 0;
			assertTrue(Emu.waitFor(new Emu.Condition() {
				public boolean holds() {
					return ((GameCanvas2) Emu.current()).screen != old && ((GameCanvas2) Emu.current()).screen != null
							&& scene().mode == 1 && state() == 1;
				}
			}, 15000));
			Emu.sleep(800);
			assertEquals(13, scene().menuIds.length);
			// the records screen reads the race's record back from SysData
			moveTo(6);
			press(FIRE);
			await(5, 1, 5000);
			assertEquals(recordTime, RaceScene.stageRecords[0][2]);
			paint();
			Emu.sleep(300);
			press(RSK);
			await(1, 1, 5000);
			Emu.sleep(800);
			moveTo(5);
			press(FIRE);
			await(4, 1, 5000);
			String[][] rows = (String[][]) get(scene(), "archiveEntries");
			assertNotNull(rows[1][7]);
			paint();
			Emu.sleep(300);
			press(DOWN);
			press(FIRE);
			await(3, 12, 15000);
			assertEquals(5, i(scene(), "gameMode"));
			assertEquals(2, car(0).flags & 7);
			long end = System.currentTimeMillis() + 4000;
			while (System.currentTimeMillis() < end) {
				sample(true);
				Emu.sleep(15);
			}
			assertTrue(compared > 5);
			assertTrue(matched + " of " + compared, matched * 10 >= compared * 8);
			paint();
		}
	}

	@Test
	public void d_replayListPlaysTheSavedRaceAsDriven() {
		Emu.run(Playback.class);
	}
}

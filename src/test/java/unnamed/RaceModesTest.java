package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Stage select of the four game types a bought copy offers (Guide.paid, set by test code only
 * before the menu is built): time attack, mission/free, challenge and VS special. For each, the
 * stages past the unlock rule (maxUnlockedIndex) refuse confirm, and the first stage starts its
 * race, or on free stage 0 its tutorial talk. Keys go in as the canvas hands them on (KeyState.setKey).
 */
public class RaceModesTest {

	static final int LSK = -6, RSK = -7, UP = -1, LEFT = -3, RIGHT = -4, FIRE = -5;

	@BeforeClass
	public static void start() {
		Emu.start("unnamed.InitialD");
	}

	static RaceScene scene() {
		return RaceTest.scene();
	}

	static int i(String name) {
		return RaceTest.i(scene(), name);
	}

	/**
	 * From the first entry, left wraps to the last one, past the unlock rule: confirm there neither
	 * moves the column nor starts. Right wraps back to the first entry.
	 */
	static void lastLockedThenFirst(int last) {
		RaceScene s = scene();
		assertEquals(0, i("cursor"));
		assertTrue(last > s.maxUnlockedIndex);
		int column = i("cursorColumn");
		RaceTest.press(LEFT);
		assertEquals(last, i("cursor"));
		RaceTest.paint();
		RaceTest.press(FIRE);
		assertEquals(column, i("cursorColumn"));
		assertEquals(1, RaceTest.state());
		assertEquals(2, s.mode);
		RaceTest.press(RIGHT);
		assertEquals(0, i("cursor"));
	}

	/** Waits past the first frames in which a screen ignores keys. */
	static void settle(final int frames) {
		assertTrue(Emu.waitFor(new Emu.Condition() {
			public boolean holds() { return i("frameCounter") > frames + 2; }
		}, 5000));
	}

	/** Opens the stage select of the main menu entry id. */
	static void open(int id) {
		RaceTest.moveTo(id);
		RaceTest.press(FIRE);
		RaceTest.await(2, 1, 10000);
		assertEquals(id, i("gameMode"));
		settle(2);
	}

	/** Confirms the current column and waits until the race scene runs its first state. */
	static void startRace(int mode, int ss) {
		RaceTest.press(FIRE);
		RaceTest.await(3, ss, 15000);
		assertEquals(mode, i("gameMode"));
	}

	/** Presses fire through what comes before the race until it runs (state 5). */
	static void toRace() {
		Emu.sleep(300);
		RaceTest.fireUntil(new Emu.Condition() {
			public boolean holds() { return RaceTest.state() == 5; }
		}, 10000);
	}

	/** Leaves a race (state 5) through the pause menu's back to title. */
	static void backToTitle() {
		Emu.waitFor(new Emu.Condition() {
			public boolean holds() { return i("pauseState") == 0; }
		}, 5000);
		RaceTest.press(RSK);
		for (int k = 0; k < 5 && i("pauseMenuRow") != 4; k++) {
			RaceTest.press(UP);
		}
		RaceTest.press(FIRE);
		assertEquals(4, i("menuKind"));
		RaceTest.press(UP);
		RaceTest.press(FIRE);
		RaceTest.await(1, 1, 8000);
		settle(5);
	}

	public static class Body implements Runnable {
		public void run() {
			// only test code may pay: a copy bought before this start, set while the sound prompt
			// shows and before the menu scene is built
			Guide.paid = true;
			assertTrue(Emu.waitFor(new Emu.Condition() {
				public boolean holds() { return Emu.current() instanceof LogoScreen && BaseCanvas.state == 2; }
			}, 10000));
			Emu.press(LSK);
			RaceTest.await(1, 1, 20000);
			settle(5);
			assertEquals(5, scene().maxUnlockedIndex);

			// time attack: driver, then course; its four courses all lie within the rule
			open(1);
			assertEquals(0, i("cursorColumn"));
			RaceTest.press(FIRE);
			assertEquals(1, i("cursorColumn"));
			assertEquals(4, ((short[][]) RaceTest.get(scene(), "layoutA")).length);
			assertEquals(0, i("cursor"));
			startRace(1, 255);
			RaceTest.await(3, 5, 15000);
			// a lone car at the start line, the countdown running
			assertEquals(-1, i("rivalIndex"));
			assertNull(RaceTest.car(1));
			assertTrue(i("raceTime") < 0);
			backToTitle();

			// challenge: stage, then car
			open(3);
			assertEquals(1, i("cursorColumn"));
			lastLockedThenFirst(21);
			RaceTest.press(FIRE);
			assertEquals(2, i("cursorColumn"));
			// the challenge's briefing comes first, then its race
			startRace(3, 3);
			RaceTest.paint();
			toRace();
			backToTitle();

			// VS special: driver, rival, course; rival 6 lies past the rule
			open(4);
			RaceTest.press(FIRE);
			assertEquals(1, i("cursorColumn"));
			RaceTest.press(LEFT);
			lastLockedThenFirst(6);
			RaceTest.press(RIGHT);
			RaceTest.press(FIRE);
			assertEquals(2, i("cursorColumn"));
			assertEquals(0, i("trackIndex"));
			startRace(4, -1);
			toRace();
			assertEquals(1, i("rivalIndex"));
			assertTrue(RaceTest.car(1) != null);
			backToTitle();

			// mission/free: stage, then car; free stage 0 opens with the tutorial's talk
			open(2);
			assertEquals(1, i("cursorColumn"));
			lastLockedThenFirst(19);
			RaceTest.press(FIRE);
			assertEquals(2, i("cursorColumn"));
			startRace(2, 3);
			assertEquals(1, i("tutorialStep"));
			RaceTest.paint();
		}
	}

	@Test
	public void stageSelectOfEachBoughtModeStartsItsFirstStage() {
		Emu.run(Body.class);
	}
}

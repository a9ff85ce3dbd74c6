package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameStartTest {

	public static class Body implements Runnable {
		public void run() {
			assertTrue(Emu.waitFor(new Emu.Condition() {
				public boolean holds() { return Emu.current() instanceof GameCanvas2; }
			}, 10000));
			final GameCanvas2 canvas = (GameCanvas2) Emu.current();
			Emu.sleep(1500);
			Emu.press(-6);
			assertTrue(Emu.waitFor(new Emu.Condition() {
				public boolean holds() { return canvas.screen instanceof RaceScene && ((RaceScene) canvas.screen).mode == 1; }
			}, 20000));
			// "Yes" at the sound prompt leaves the music on.
			assertTrue(Sound.volume > 0);
		}
	}

	@Test
	public void startReachesTheMainMenu() {
		Emu.start("unnamed.InitialD");
		Emu.run(Body.class);
	}
}

package unnamed;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class GameStartTest {

	public static class Body implements Runnable {
		public void run() {
			// The splash runs first and stops at the sound prompt.
			assertTrue(Emu.waitFor(new Emu.Condition() {
				public boolean holds() { return Emu.current() instanceof LogoScreen && BaseCanvas.state == 2; }
			}, 30000));
			((BaseCanvas) Emu.current()).keyPressed(-6);
			// Then the opening, the title and the main menu of the scene on the game canvas.
			assertTrue(Emu.waitFor(new Emu.Condition() {
				public boolean holds() {
					return Emu.current() instanceof GameCanvas2 && ((GameCanvas2) Emu.current()).screen instanceof RaceScene
							&& ((RaceScene) ((GameCanvas2) Emu.current()).screen).mode == 1;
				}
			}, 30000));
			// "Yes" at the sound prompt leaves the music on.
			assertTrue(Sound.volume > 0);
			// The orientation notice of the other version paints its text on this portrait screen.
			final OrientationWarningCanvas notice = new OrientationWarningCanvas();
			notice.setFullScreenMode(true);
			Display.getDisplay(Emu.midlet).setCurrent(notice);
			assertTrue(Emu.waitFor(new Emu.Condition() {
				public boolean holds() { return notice.isShown() && notice.getWidth() < notice.getHeight(); }
			}, 5000));
			notice.paint(Image.createImage(240, 320).getGraphics());
		}
	}

	@Test
	public void startReachesTheMainMenu() {
		Emu.start("unnamed.InitialD");
		Emu.run(Body.class);
	}
}

package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/**
 * Job 9: the game's records screen uploads the score through Uploader -> GameBridge -> GameData to
 * the community stand-in, shows the success prompt and saves the high score; a score that does
 * not beat the saved one is not sent.
 */
public class ScoreUploadTest {

	/** Presses FIRE (256 * 512) on the records summary and answers the prompt it shows. */
	static String upload(final RaceScene scene) throws Exception {
		Thread press = new Thread() {
			public void run() {
				scene.onRecordsKey(256 * 512);
			}
		};
		press.start();
		assertTrue(Emu.waitFor(new Emu.Condition() {
			public boolean holds() { return Emu.current() instanceof PromptCanvas && PromptCanvas.lines != null; }
		}, 5000));
		String shown = PromptCanvas.lines[0];
		PromptCanvas.instance.keyPressed(PromptCanvas.keyRight);
		press.join(5000);
		return shown;
	}

	public static class Body implements Runnable {
		public void run() {
			// Past the splash and the sound prompt (left soft key), to the game's scene.
			Emu.Condition inScene = new Emu.Condition() {
				public boolean holds() { return Emu.current() instanceof GameCanvas2 && ((GameCanvas2) Emu.current()).screen instanceof RaceScene; }
			};
			for (int i = 0; i < 5 && !Emu.waitFor(inScene, 3000); i++) {
				Emu.press(-6);
			}
			assertTrue(Emu.waitFor(inScene, 10000));
			RaceScene scene = (RaceScene) ((GameCanvas2) Emu.current()).screen;
			try {
				// The records summary, row 0 column 0, after a finished run of six stages.
				for (String name : new String[] { "row", "column" }) {
					Field f = RaceScene.class.getDeclaredField(name);
					f.setAccessible(true);
					f.setInt(scene, 0);
				}
				RaceScene.hasStageTimes = true;
				for (int i = 0; i < 6; i++) {
					RaceScene.levelScores[i] = 20000;
				}
				CommunityServer.load("stubs/community.txt");

				RaceScene.screenState = 1;
				assertEquals("上传成功", upload(scene));
				assertEquals(24000, CommunityServer.bestScore(GameData.user.id, GameData.gameId));
				assertEquals(24000, InitialD.loadScore());

				// The same score again does not beat the saved best: nothing is sent.
				CommunityServer.load("stubs/community.txt");
				RaceScene.screenState = 1;
				assertEquals("您此次的分数未超", upload(scene));
				assertEquals(-1, CommunityServer.bestScore(GameData.user.id, GameData.gameId));
				assertEquals(24000, InitialD.loadScore());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	@Test
	public void recordsScreenUploadsABetterScoreOnly() {
		System.setProperty("community.data", "stubs/community.txt");
		Emu.start("unnamed.InitialD");
		Emu.run(Body.class);
	}
}

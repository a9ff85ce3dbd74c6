package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/**
 * The unlock tiers the menu and the stage select rest on, as the licence service answers for a
 * copy that was never bought.
 */
public class FrontEndRulesTest {

	@Test
	public void nothingBoughtKeepsOnlyTheFirstTierOpen() throws Exception {
		RaceScene scene = new RaceScene();
		scene.updateTier();
		Field tier = RaceScene.class.getDeclaredField("maxUnlockedIndex");
		tier.setAccessible(true);
		assertEquals(0, tier.getInt(scene));
		assertTrue(scene.checkTierAvailable(0));
		for (int t = 1; t <= 3; t++) {
			assertFalse(scene.checkTierAvailable(t));
		}
		// The menu offers none of the game modes 1 to 5; story (0) stays, on trial.
		int[] ids = RaceScene.buildIndexTable();
		for (int i = 0; i < ids.length; i++) {
			assertFalse(ids[i] >= 1 && ids[i] <= 5);
		}
		assertEquals(0, ids[0]);
	}
}

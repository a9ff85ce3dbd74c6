package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.SequenceInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;

/**
 * The rules the race rests on, through the real classes without the emulator: result ranks,
 * the mission pass rule, the licence gates of the menus and stage select, the replay round trip,
 * the stage's checkpoints and wrong-way test, the chase camera, and the resource and sound loaders.
 */
public class RaceRulesTest {

	private static Object call(Object target, String name, Object[] args) throws Exception {
		for (Method m : target.getClass().getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
				m.setAccessible(true);
				return m.invoke(target, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	private static Object field(Object target, String name) throws Exception {
		Field f = target.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(target);
	}

	private static int rank(RaceScene scene, String method, int mode, int stage, int value) throws Exception {
		return ((Integer) call(scene, method, new Object[] { mode, stage, value })).intValue();
	}

	@Test
	public void ranksFollowTheStageThresholds() throws Exception {
		RaceScene scene = new RaceScene();
		short[][] story = (short[][]) field(scene, "stageLayout");
		// bonus: columns 3 and 4, higher is better; no bonus gives no rank
		int low = story[0][3], high = story[0][4];
		assertEquals(-1, rank(scene, "rankFromThresholds", 0, 0, 0));
		assertEquals(3, rank(scene, "rankFromThresholds", 0, 0, low));
		assertEquals(0, rank(scene, "rankFromThresholds", 0, 0, high + 1));
		assertTrue(rank(scene, "rankFromThresholds", 0, 0, (low + high) / 2 + 1) < 3);
		// time: columns 6 and 5, lower is better
		int fast = story[0][6], slow = story[0][5];
		assertEquals(3, rank(scene, "rankFromThresholdsDesc", 0, 0, slow));
		assertEquals(0, rank(scene, "rankFromThresholdsDesc", 0, 0, fast - 1));
		// a mission with rule 0 fails (7) below its bonus target in column 2
		short[][] missions = (short[][]) field(scene, "costTable");
		assertEquals(7, ((Integer) call(scene, "evaluateResult", new Object[] { 0, 0, missions[0][2] - 1 })).intValue());
		assertEquals(6, ((Integer) call(scene, "evaluateResult", new Object[] { 0, 0, (int) missions[0][2] })).intValue());
	}

	@Test
	public void aFirstTimePlayerReachesOnlyTheStoryAndItsFirstStage() throws Exception {
		int[] menu = RaceScene.buildIndexTable();
		for (int i = 0; i < menu.length; i++) {
			assertFalse("menu offers game type " + menu[i], menu[i] >= 1 && menu[i] <= 5);
		}
		assertEquals(0, menu[0]);
		RaceScene scene = new RaceScene();
		scene.updateTier();
		assertEquals(0, scene.maxUnlockedIndex);
		assertFalse(scene.checkTierAvailable(1));
		assertFalse(scene.checkTierAvailable(3));
		assertTrue(scene.checkTierAvailable(0));
	}

	private static Track stage0(RaceScene scene) {
		Track track = new Track(scene, null);
		track.load(0, 0);
		track.setStage(0);
		Track.applyStage(track);
		return track;
	}

	@Test
	public void theStageHasCheckpointsAndKnowsTheWrongWay() throws Exception {
		Track track = stage0(new RaceScene());
		int[][] checkpoints = Track.checkpoints(track);
		assertEquals(8, track.startSegment);
		assertEquals(335, track.goalSegment);
		assertEquals(track.goalSegment, checkpoints[checkpoints.length - 1][0]);
		assertEquals(6600, checkpoints[0][1]);
		Vec3 ahead = track.vectorAt(50, 1);
		int x = (int) (ahead.x * 4096), z = (int) (ahead.z * 4096);
		assertTrue(track.directionDot(50, x, z, 1) > 0);
		assertTrue(track.directionDot(50, -x, -z, 1) < 0);
	}

	/** Drives a car for a while with the given keys per frame; returns its positions. */
	private static float[] drive(Car car, Track track, int[] keys) {
		float[] out = new float[keys.length * 2];
		for (int i = 0; i < keys.length; i++) {
			car.control(track, null, keys[i]);
			car.move(track, null);
			out[i * 2] = car.position.x;
			out[i * 2 + 1] = car.position.z;
		}
		return out;
	}

	private static Car newCar(RaceScene scene, Track track, int mode) {
		Car car = new Car(scene, 0);
		car.load(false);
		car.position = track.vectorAt(track.startSegment, 0);
		car.velocity = track.vectorAt(track.startSegment, 1);
		car.setState(mode, track, track.startSegment);
		Car.setSteering(car, true);
		Car.setThrottle(car, true);
		Car.setBraking(car, true);
		Car.setDriftControl(car, true);
		car.active = true;
		return car;
	}

	@Test
	public void aReplayDrivesTheCarAsRecorded() throws Exception {
		RaceScene scene = new RaceScene();
		Track track = stage0(scene);
		Car driver = newCar(scene, track, 3);
		driver.steer = 600;
		driver.startRace(100, 4, -1);
		driver.active = true;
		int[] keys = new int[120];
		for (int i = 0; i < keys.length; i++) {
			// gas, then left, right and the brake key in turn
			keys[i] = i < 40 ? 0 : (i < 70 ? 0x2000 : (i < 90 ? 0x4000 | 32768 : 0));
		}
		float[] driven = drive(driver, track, keys);
		assertTrue(driver.segment > track.startSegment);

		Car ghost = newCar(scene, track, 0);
		ghost.setReplay(driver.getReplay());
		ghost.setState(2, track, track.startSegment);
		float[] replayed = drive(ghost, track, new int[keys.length]);
		assertArrayEquals(driven, replayed, 0.0005F);
		assertEquals(driver.segment, ghost.segment);
	}

	@Test
	public void aCarThatRacedReplaysThatRaceNotAnOlderReplay() throws Exception {
		RaceScene scene = new RaceScene();
		Track track = stage0(scene);
		Car other = newCar(scene, track, 3);
		other.startRace(100, 4, -1);
		other.active = true;
		drive(other, track, new int[60]);
		// the car keeps the replay it was given for an earlier race (a demo) and races again
		Car driver = newCar(scene, track, 3);
		driver.setReplay(other.getReplay());
		driver.accelRate = 16;
		driver.steer = 600;
		driver.startRace(100, 4, -1);
		driver.active = true;
		int[] keys = new int[80];
		for (int i = 40; i < 70; i++) {
			keys[i] = 0x2000;
		}
		float[] driven = drive(driver, track, keys);
		// the replay after the race drives it as it raced
		driver.setState(2, track, track.startSegment);
		float[] replayed = drive(driver, track, new int[keys.length]);
		assertArrayEquals(driven, replayed, 0.0005F);
	}

	@Test
	public void theCameraTiltsWhenItMovesAlongItsViewOnZ() {
		CameraRig rig = new CameraRig();
		rig.reset();
		rig.setSegment(0, 0, 0, 0, 0, 1);
		rig.setSegment(0, 0, 1, 0, 0, 2);
		assertTrue(rig.pitchVelocity < 0);
	}

	@Test
	public void aResourceIsReadWholeWhateverTheStreamHandsOutAtOnce() {
		// the first part is all the stream reports available and all that one read returns
		RecordStore2.dis = new DataInputStream(new SequenceInputStream(new ByteArrayInputStream(new byte[] { 1, 2 }),
				new ByteArrayInputStream(new byte[] { 3, 4, 5 })));
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 5 }, RecordStore2.fileReadAll());
	}

	@Test
	public void aClipThePlatformCannotPlayIsSkipped() {
		Sound.loadSounds(new byte[][] { "not a sound clip".getBytes() });
		Sound.setVolume(2);
		Sound.playLooped(0, 0);
		Sound.playLooped(0, 0);
	}
}

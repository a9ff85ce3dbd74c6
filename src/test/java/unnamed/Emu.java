package unnamed;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts a MIDlet in MicroEmulator's headless host (240x320 full-screen canvas, record
 * stores in memory) inside the test JVM, and presses keys on the current canvas as the host does.
 */
public final class Emu {

	interface Condition {
		boolean holds();
	}

	/** The running MIDlet, as the copy of this class in the MIDlet's class loader sees it. */
	public static MIDlet midlet;

	static MIDlet start(String midletClass) {
		Headless.main(new String[] { "--resizableDevice", "240", "320", "--rms", "memory", midletClass });
		midlet = MIDletBridge.getCurrentMIDlet();
		return midlet;
	}

	/**
	 * Runs a test body inside the MIDlet's class loader, so that it sees the same classes and
	 * statics as the running MIDlet (the host loads the MIDlet's classes through its own loader).
	 */
	static void run(Class body) {
		try {
			ClassLoader loader = midlet.getClass().getClassLoader();
			loader.loadClass(Emu.class.getName()).getDeclaredField("midlet").set(null, midlet);
			((Runnable) loader.loadClass(body.getName()).newInstance()).run();
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static Displayable current() {
		return Display.getDisplay(midlet).getCurrent();
	}

	/** Presses and releases a key on the current canvas, holding it for the given time. */
	static void press(int keyCode, long holdMillis) {
		Displayable d = current();
		call(d, "keyPressed", keyCode);
		sleep(holdMillis);
		call(d, "keyReleased", keyCode);
		sleep(150);
	}

	static void press(int keyCode) {
		press(keyCode, 150);
	}

	/** Waits until the condition holds; false when it did not within the time given. */
	static boolean waitFor(Condition condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			sleep(50);
		}
		return true;
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static void call(Object target, String name, Object arg) {
		try {
			for (Class c = target.getClass(); c != null; c = c.getSuperclass()) {
				for (Method m : c.getDeclaredMethods()) {
					if (m.getName().equals(name) && m.getParameterTypes().length == 1) {
						m.setAccessible(true);
						m.invoke(target, new Object[] { arg });
						return;
					}
				}
				if (c == Canvas.class) {
					break;
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}

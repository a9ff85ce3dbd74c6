/*
 * Tracks keypad state as bit masks and turns raw press and release events into pressed, held and
 * released sets for each frame. setKey records events at any time, while update must run once per
 * frame to compute the edges. The queries read only the results of the last update and return
 * false while input is disabled. suspend disables input until a later frame sees no keys held.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public class KeyState {
	static boolean pendingSync = false;

	static boolean enabled = true;

	static byte pendingReset = 0;

	private static int heldKeys = 0;

	static int pressedKeys = 0;

	static int currentKeys = 0;

	static int releasedKeys = 0;

	private static int lastKeys = 0;

static void suspend() {
		enabled = false;
		clearKeys();
		pendingReset = 1;
	}

	static void clearKeys() {
		heldKeys = 0;
		pressedKeys = 0;
		currentKeys = 0;
		releasedKeys = 0;
		lastKeys = 0;
	}

	static boolean isPressed(int mask) {
		if (((mask & pressedKeys) != 0) && (enabled)) {
			return true;
		}

		return false;
	}

	static boolean isHeld(int mask) {
		if (((mask & currentKeys) != 0) && (enabled)) {
			return true;
		}

		return false;
	}

	static void update() {
		currentKeys = heldKeys;
		// New presses are bits set now but not last frame, and releases are the reverse. For
		// example, last 0x1000 and now 0x3000 give pressed 0x2000 and released 0.
		pressedKeys = ((lastKeys ^ 0xFFFFFFFF) & currentKeys);
		releasedKeys = ((currentKeys ^ 0xFFFFFFFF) & lastKeys);
		lastKeys = currentKeys;

		enabled = true;

		// A suspend requested since the last frame clears everything this frame and starts waiting
		// for all keys to come up.
		if (pendingReset != 0) {
			pendingReset = 0;
			pendingSync = true;
			enabled = false;
			clearKeys();
			return;
		}

		// stay disabled until every key has been released
		if (pendingSync) {
			enabled = false;
			if (currentKeys == 0) {
				pendingSync = false;
				clearKeys();
			}

		}

	}

	static void setKey(int keyCode, boolean state) {
		if (state)
			heldKeys |= keyMask(keyCode);
		else
			heldKeys &= (0xFFFFFFFF ^ keyMask(keyCode));
	}

	private static final int keyMask(int keyCode) {
		// Keypad digits 2, 4, 5, 6 and 8 share masks with the negative codes, so each pair acts as
		// one key. Digits 1, 3 and 7 and any unknown code map to 0 and are ignored.
		switch (keyCode) {
		case -6:
			return 131072;
		case -7:
			return 262144;
		case -1:
			return 4096;
		case -2:
			return 32768;
		case -3:
			return 8192;
		case -4:
			return 16384;
		case -5:
			return 65536;
		case Canvas.KEY_STAR:
			return 64;
		case Canvas.KEY_POUND:
			return 128;
		case Canvas.KEY_NUM0:
			return 32;
		case Canvas.KEY_NUM1:
			return 0;
		case Canvas.KEY_NUM2:
			return 4096;
		case Canvas.KEY_NUM3:
			return 0;
		case Canvas.KEY_NUM4:
			return 8192;
		case Canvas.KEY_NUM5:
			return 65536;
		case Canvas.KEY_NUM6:
			return 16384;
		case Canvas.KEY_NUM7:
			return 0;
		case Canvas.KEY_NUM8:
			return 32768;
		case Canvas.KEY_NUM9:
			return 16;
		}
		return 0;
	}
}

/*
 * STAND-IN for the phone's application state (incoming calls, foreground), which the emulator does
 * not report: never interrupted, always in the foreground.
 */
package unnamed;

final class AppState {
	static boolean isInterrupted() {
		return false;
	}

	static boolean isForeground() {
		return true;
	}
}

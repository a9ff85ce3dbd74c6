/*
 * Static facade that forwards calls to GameData's static state and operations.
 */
package unnamed;

public final class GameBridge {
    public static boolean isEnabled(int i) {
        return GameData.isEnabled(i);
    }

    public static void reset() {
        GameData.clearState();
    }

    public static void writeEntry(String str, int i, String str2, String str3, String str4) {
        GameData.writeEntry(str, i, str2, str3, str4);
    }

    public static void setKeys(int i, int i2) {
        // Both arguments are ignored; the soft-key codes -6 and -7 are always passed.
        GameData.setKeys(-6, -7);
    }

    public static boolean hasData() {
        if (GameData.store != null) {
            return true;
        }
        return false;
    }

    public static boolean isPaused() {
        return GameData.paused;
    }
}

/*
 * Static facade that forwards calls to GameData's static state and operations.
 */
package unnamed;

public final class GameBridge {
    public static boolean uploadScore(int score) {
        return GameData.uploadScore(score);
    }

    public static void reset() {
        GameData.login();
    }

    public static void configure(String first, int id, String second, String third, String icon) {
        GameData.configure(first, id, second, third, icon);
    }

    public static void setKeys(int left, int right) {
        // Both arguments are ignored; the soft-key codes -6 and -7 are always passed.
        GameData.setKeys(-6, -7);
    }

    public static boolean isLoggedIn() {
        if (GameData.user != null) {
            return true;
        }
        return false;
    }

    public static boolean isPaused() {
        return GameData.paused;
    }
}

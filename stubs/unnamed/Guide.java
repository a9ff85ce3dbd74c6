/*
 * STAND-IN for the phone's licence and trial service, which cannot be had here. It answers as for a
 * copy that was never bought: nothing is unlocked, unlockable or activated, and plays are counted
 * in memory so the three-play trial limit stays in force. Only test code may set paid, which makes
 * isUnlocked answer as for a bought copy; everything else stays locked.
 */
package unnamed;

final class Guide {
	static boolean paid = false;

	private static final int[] plays = new int[8];

	// Whether the licence for item id was bought.
	static boolean isUnlocked(int id) {
		return paid;
	}

	// Whether item id could be unlocked now.
	static boolean canUnlock(int id) {
		return false;
	}

	// Trial plays of item id so far; each question counts as one play.
	static int getPlayCount(int id) {
		return plays[id]++;
	}

	// Whether item id was activated with a code.
	static boolean isActivated(int id) {
		return false;
	}

	// Whether the full version of item id is enabled.
	static boolean isEnabled(int id) {
		return false;
	}
}

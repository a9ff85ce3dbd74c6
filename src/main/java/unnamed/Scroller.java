/*
 * Scroll stepping for lists: moves an offset toward a limit without passing it.
 */
package unnamed;

final class Scroller {
	/**
	 * Moves current toward target by delta times range pixels (range 0 counts as 1), but never
	 * more than half the view size and never past target.
	 */
	static int step(int target, int current, int delta, int range, int size) {
		int move = delta * (range > 0 ? range : 1);
		int max = size > 1 ? size >> 1 : 1;
		if (move > max) {
			move = max;
		} else if (move < -max) {
			move = -max;
		}
		int next = current + move;
		if (move < 0 ? next < target : next > target) {
			next = target;
		}
		return next;
	}
}

/*
 * One line of a player's feed.
 */
package unnamed;

public final class ActivityRecord {
	public String text;
}

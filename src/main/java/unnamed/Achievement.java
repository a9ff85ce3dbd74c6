/*
 * One achievement of a player; the friend's achievements page lists only the unlocked ones.
 */
package unnamed;

public final class Achievement {
	public boolean unlocked;
	public String title;
	public int points;
	public String description;
	/** When it was unlocked, in milliseconds. */
	public long unlockTime;
}

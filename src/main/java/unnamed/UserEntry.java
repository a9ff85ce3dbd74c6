/*
 * A community user: a friend, a friend request's sender, a search result or the logged-in user.
 */
package unnamed;

public final class UserEntry {
	public String id;
	/** Nickname. */
	public String name;
	public String province;
	public String city;
	public String signature;
}

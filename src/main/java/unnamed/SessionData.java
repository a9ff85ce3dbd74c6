/*
 * A comment (or a reply to one): who said it and what. A null name means the current user.
 */
package unnamed;

public final class SessionData {
	public String id;
	public String name;
	public String message;
}

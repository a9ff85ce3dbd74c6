/*
 * A message: title, content and the time it was sent, in milliseconds.
 */
package unnamed;

public final class Note {
	public String id;
	public String title;
	public String content;
	public long time;
}

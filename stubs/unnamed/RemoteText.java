/*
 * STAND-IN for the text the operator's server could send to replace the caption list of init.txt.
 * No server here, so there is no such text.
 */
package unnamed;

final class RemoteText {
	static String text = null;
}

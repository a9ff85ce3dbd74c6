/*
 * Confirmation dialog that calls CommentScreen.deleteConfirmed only when the result is 1.
 */
package unnamed;

final class FriendReloadCommand extends ConfirmDialog {
	private CommentScreen screen;

	FriendReloadCommand(CommentScreen screen) {
		this.screen = screen;
	}

	public final void onClose() {
		if (this.result == 1) {
			CommentScreen.deleteConfirmed(this.screen);
		}
	}
}

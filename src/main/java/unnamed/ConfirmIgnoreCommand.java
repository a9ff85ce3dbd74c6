/*
 * Confirmation dialog that, on result 1, ignores the request held in
 * FriendRequestScreen.selectedFriend and reloads the page.
 */
package unnamed;

final class ConfirmIgnoreCommand extends ConfirmDialog {
	private FriendRequestScreen screen;

	ConfirmIgnoreCommand(FriendRequestScreen screen) {
		this.screen = screen;
	}

	public final void onClose() {
		if (this.result == 1) {
			FriendRequestScreen.ignoreRequest(this.screen, FriendRequestScreen.selectedFriend);
		}
	}
}

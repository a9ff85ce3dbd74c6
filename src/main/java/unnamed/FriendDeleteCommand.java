/*
 * Confirmation dialog that removes the selected friend once GameData.deleteFriend succeeds, relying
 * on list index matching friends-vector index, and reloads the friends when the list becomes
 * empty.
 */
package unnamed;

final class FriendDeleteCommand extends ConfirmDialog {
	private FriendListScreen screen;

	FriendDeleteCommand(FriendListScreen screen) {
		this.screen = screen;
	}

	public final void onClose() {
		if (this.result == 1 && GameData.deleteFriend(FriendListScreen.selectedFriend.id)) {
			FriendListScreen.friends.removeElementAt(this.screen.friendList.selectedIndex);
			this.screen.friendList.removeSelected();
			if (FriendListScreen.friends.size() == 0) {
				FriendListScreen.loadFriends();
				this.screen.setFriends(FriendListScreen.friends);
			}
		}
	}
}

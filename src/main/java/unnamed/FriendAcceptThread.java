/*
 * Background refresh of the friend list: it reloads the shared friends vector, prepares the
 * screen, installs the friends, marks only the friend list for redraw, rebuilds it and notifies
 * GameData.
 */
package unnamed;

final class FriendAcceptThread extends Thread {
	private FriendListScreen screen;

	FriendAcceptThread(FriendListScreen screen) {
		this.screen = screen;
	}

	public final void run() {
		FriendListScreen.loadFriends();
		FriendListScreen.buildLinks(this.screen);
		this.screen.setFriends(FriendListScreen.friends);
		this.screen.bottomLinks.active = false;
		this.screen.topLinks.active = false;
		this.screen.topLinks.active = false;
		this.screen.friendList.active = true;
		this.screen.friendList.layoutItems();
		GameData.hideLoading();
	}
}

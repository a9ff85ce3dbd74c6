/*
 * Runs the request screen's buildList off the frame loop, then notifies GameData.
 */
package unnamed;

final class FriendListRefreshThread extends Thread {
	private FriendRequestScreen screen;

	FriendListRefreshThread(FriendRequestScreen screen) {
		this.screen = screen;
	}

	public final void run() {
		this.screen.buildList();
		GameData.hideLoading();
	}
}

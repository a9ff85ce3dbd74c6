/*
 * Loads details and swaps lists: both lists are removed, the new detail list is appended to
 * items directly, and only the detail list is made active.
 */
package unnamed;

final class FriendMoveThread extends Thread {
	private CommentScreen screen;

	FriendMoveThread(CommentScreen screen) {
		this.screen = screen;
	}

	public final void run() {
		CommentScreen.loadDetails(this.screen);
		CommentScreen.buildDetailList(this.screen);
		this.screen.items.removeElement(this.screen.detailList);
		this.screen.items.removeElement(this.screen.commentList);
		this.screen.items.addElement(this.screen.detailList);
		this.screen.commentList.active = false;
		this.screen.detailList.active = true;
		GameData.hideLoading();
	}
}

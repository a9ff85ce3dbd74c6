/*
 * Loads replies and swaps lists: both lists are removed, the new reply list is appended to
 * items directly, and only the reply list is made active.
 */
package unnamed;

final class FriendMoveThread extends Thread {
	private CommentScreen screen;

	FriendMoveThread(CommentScreen screen) {
		this.screen = screen;
	}

	public final void run() {
		CommentScreen.loadReplies(this.screen);
		CommentScreen.buildReplyList(this.screen);
		this.screen.items.removeElement(this.screen.replyList);
		this.screen.items.removeElement(this.screen.commentList);
		this.screen.items.addElement(this.screen.replyList);
		this.screen.commentList.active = false;
		this.screen.replyList.active = true;
		GameData.hideLoading();
	}
}

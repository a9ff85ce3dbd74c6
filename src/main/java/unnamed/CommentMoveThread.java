/*
 * Background reload of the reply list: it loads replies, replaces the old reply list with a
 * fresh one, marks only that list for redraw, rebuilds it and notifies GameData.
 */
package unnamed;

final class CommentMoveThread extends Thread {
	private CommentScreen screen;

	CommentMoveThread(CommentScreen screen) {
		this.screen = screen;
	}

	public final void run() {
		CommentScreen.loadReplies(this.screen);
		this.screen.items.removeElement(this.screen.replyList);
		CommentScreen.buildReplyList(this.screen);
		this.screen.addItem(this.screen.replyList);
		this.screen.replyList.active = true;
		this.screen.commentList.active = false;
		this.screen.replyList.layoutItems();
		GameData.hideLoading();
	}
}

/*
 * Background reload of the detail list: it loads details, replaces the old detail list with a
 * fresh one, marks only that list for redraw, rebuilds it and notifies GameData.
 */
package unnamed;

final class CommentMoveThread extends Thread {
	private CommentScreen screen;

	CommentMoveThread(CommentScreen screen) {
		this.screen = screen;
	}

	public final void run() {
		CommentScreen.loadDetails(this.screen);
		this.screen.items.removeElement(this.screen.detailList);
		CommentScreen.buildDetailList(this.screen);
		this.screen.addItem(this.screen.detailList);
		this.screen.detailList.active = true;
		this.screen.commentList.active = false;
		this.screen.detailList.layoutItems();
		GameData.hideLoading();
	}
}

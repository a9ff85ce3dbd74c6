package unnamed;

final class ReloadThread extends Thread {
  private CommentPage owner;

  ReloadThread(CommentPage owner) {
    this.owner = owner;
  }

  /**
   * Runs off the UI thread. The loading indicator shown before start is hidden only at the end.
   */
  public final void run() {
    CommentPage.loadReplies(owner);
    CommentPage.buildReplies(owner);
    // Both lists are removed and only the reply list is re-added, so the comment list leaves the
    // screen and input goes to the replies.
    owner.components.removeElement(owner.replyList);
    owner.components.removeElement(owner.commentList);
    owner.components.addElement(owner.replyList);
    owner.commentList.active = false;
    owner.replyList.active = true;
    GameController controller = GameController.instance;
    GameController.hideLoading();
  }
}

package unnamed;

final class CommentPostThread extends Thread {
  private CommentPage owner;
  
  CommentPostThread(CommentPage owner) {
    this.owner = owner;
  }
  
  /**
   * Refetches and rebuilds the replies, then moves input from the comment list to the reply list
   * before hiding the loading indicator.
   */
  public final void run() {
    CommentPage.loadReplies(owner);
    owner.components.removeElement(owner.replyList);
    CommentPage.buildReplies(owner);
    owner.add(owner.replyList);
    owner.replyList.active = true;
    owner.commentList.active = false;
    owner.replyList.layoutItems();
    GameController controller = GameController.instance;
    GameController.hideLoading();
  }
}

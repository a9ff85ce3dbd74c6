/*
 * Background task that fetches replies, rebuilds the reply list and makes it the active list of
 * the comment screen in place of the comment list, then hides the loading indicator.
 */
package unnamed;

final class ReloadThread extends Thread {
  private CommentScreen owner;

  ReloadThread(CommentScreen owner) {
    this.owner = owner;
  }

  public final void run() {
    CommentScreen.loadReplies(owner);
    CommentScreen.buildReplyList(owner);
    owner.items.removeElement(owner.replyList);
    owner.items.removeElement(owner.commentList);
    owner.items.addElement(owner.replyList);
    owner.commentList.active = false;
    owner.replyList.active = true;
    GameData.hideLoading();
  }
}

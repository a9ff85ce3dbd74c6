/*
 * Background task that fetches replies, rebuilds the reply list and puts it back on the comment
 * screen. It moves input from the comment list to the reply list before hiding the loading
 * indicator.
 */
package unnamed;

final class CommentPostThread extends Thread {
  private CommentScreen owner;
  
  CommentPostThread(CommentScreen owner) {
    this.owner = owner;
  }
  
  public final void run() {
    CommentScreen.loadReplies(owner);
    owner.items.removeElement(owner.replyList);
    CommentScreen.buildReplyList(owner);
    owner.addItem(owner.replyList);
    owner.replyList.active = true;
    owner.commentList.active = false;
    owner.replyList.layoutItems();
    GameData.hideLoading();
  }
}

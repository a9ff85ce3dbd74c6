/*
 * Background task that refetches comments, swaps the comment list for a rebuilt one and gives it
 * input, then hides the loading indicator last.
 */
package unnamed;

final class CommentReloadThread extends Thread {
  private CommentScreen owner;
  
  CommentReloadThread(CommentScreen owner) {
    this.owner = owner;
  }
  
  public final void run() {
    CommentScreen.loadComments(owner);
    owner.items.removeElement(owner.commentList);
    CommentScreen.buildComments(owner);
    System.out.println("reload_Comments .....1");
    owner.addItem(owner.commentList);
    System.out.println("reload_Comments .....2");
    owner.commentList.active = true;
    // The reply list may not exist yet when comments are reloaded, so it is deactivated only when
    // present.
    if(owner.replyList!=null)
    	owner.replyList.active = false;
    owner.commentList.layoutItems();
    GameData.hideLoading();
  }
}

package unnamed;

final class CommentReloadThread extends Thread {
  private CommentPage owner;
  
  CommentReloadThread(CommentPage owner) {
    this.owner = owner;
  }
  
  /**
   * Rebuilds the comment list off the UI thread. The old list is removed before the new one is
   * added, so only one copy stays on screen.
   */
  public final void run() {
    CommentPage.loadComments(owner);
    owner.components.removeElement(owner.commentList);
    CommentPage.buildComments(owner);
    System.out.println("reload_Comments .....1");
    owner.add(owner.commentList);
    System.out.println("reload_Comments .....2");
    owner.commentList.active = true;
    // replyList is null until a reply view has been built.
    if(owner.replyList!=null)
    	owner.replyList.active = false;
    owner.commentList.layoutItems();
    GameController controller = GameController.instance;
    GameController.hideLoading();
  }
}

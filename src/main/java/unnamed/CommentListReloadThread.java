package unnamed;

final class CommentListReloadThread extends Thread {
  private CommentList owner;
  
  CommentListReloadThread(CommentList owner) {
    this.owner = owner;
  }
  
  /**
   * Reloads the comment page. Header and footer panels are made inactive so only the list takes
   * input.
   */
  public final void run() {
    CommentList.loadComments(owner);
    CommentList.buildList(owner);
    owner.setItems(CommentList.comments);
    owner.footerPanel.active = false;
    owner.headerPanel.active = false;
    owner.headerPanel.active = false;
    owner.list.active = true;
    owner.list.layoutItems();
    GameController controller = GameController.instance;
    GameController.hideLoading();
  }
}

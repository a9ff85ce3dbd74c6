package unnamed;

final class CommentPostThread extends Thread {
  private CommentScreen owner;
  
  CommentPostThread(CommentScreen owner) {
    this.owner = owner;
  }
  
  /**
   * Refetches and rebuilds the replies, then moves input from the comment list to the reply list
   * before hiding the loading indicator.
   */
  public final void run() {
    CommentScreen.loadDetails(owner);
    owner.items.removeElement(owner.detailList);
    CommentScreen.buildDetailList(owner);
    owner.addItem(owner.detailList);
    owner.detailList.active = true;
    owner.commentList.active = false;
    owner.detailList.layoutItems();
    GameData.hideLoading();
  }
}

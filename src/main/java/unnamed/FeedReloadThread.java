package unnamed;

final class FeedReloadThread extends Thread {
  private PlayerFeedPage owner;
  
  FeedReloadThread(PlayerFeedPage owner) {
    this.owner = owner;
  }
  
  /**
   * Old list out before the rebuilt one goes in, so only one copy is on screen; loading is hidden
   * last.
   */
  public final void run() {
    PlayerFeedPage.loadFeedsFor(owner);
    owner.components.removeElement(owner.feedList);
    PlayerFeedPage.buildFeedFor(owner);
    owner.add(owner.feedList);
    owner.feedList.active = true;
    owner.feedList.layoutItems();
    GameController controller = GameController.instance;
    GameController.hideLoading();
  }
}

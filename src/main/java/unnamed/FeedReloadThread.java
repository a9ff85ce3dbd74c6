/*
 * Background task that refetches the feed page chosen in PlayerFeedPage, puts a rebuilt list in
 * place of the old one and hides the loading indicator last.
 */
package unnamed;

final class FeedReloadThread extends Thread {
  private PlayerFeedPage owner;
  
  FeedReloadThread(PlayerFeedPage owner) {
    this.owner = owner;
  }
  
  public final void run() {
    PlayerFeedPage.loadFeedsFor(owner);
    owner.items.removeElement(owner.feedList);
    PlayerFeedPage.buildFeedFor(owner);
    owner.addItem(owner.feedList);
    owner.feedList.active = true;
    owner.feedList.layoutItems();
    GameData.hideLoading();
  }
}

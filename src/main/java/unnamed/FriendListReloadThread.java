/*
 * Reload thread of FriendRequestPage: runs the page's buildList off the frame loop, then hides
 * the loading indicator.
 */
package unnamed;

final class FriendListReloadThread extends Thread {
  private FriendRequestPage owner;

  FriendListReloadThread(FriendRequestPage owner) {
    this.owner = owner;
  }

  public final void run() {
    owner.buildList();
    GameData.hideLoading();
  }
}

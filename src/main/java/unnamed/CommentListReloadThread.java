package unnamed;

final class CommentListReloadThread extends Thread {
  private FriendListScreen owner;
  
  CommentListReloadThread(FriendListScreen owner) {
    this.owner = owner;
  }
  
  /**
   * Reloads the friends page. Header and footer panels are made inactive so only the list takes
   * input.
   */
  public final void run() {
    FriendListScreen.loadFriends();
    FriendListScreen.buildLinks(owner);
    owner.setFriends(FriendListScreen.friends);
    owner.bottomLinks.active = false;
    owner.topLinks.active = false;
    owner.topLinks.active = false;
    owner.friendList.active = true;
    owner.friendList.layoutItems();
    GameData.hideLoading();
  }
}

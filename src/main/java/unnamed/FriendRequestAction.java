/*
 * Confirm dialog that, when closed with result 1, ignores the selected friend request and reloads
 * the request list.
 */
package unnamed;

final class FriendRequestAction extends ConfirmDialog {
  private FriendRequestPage owner;

  FriendRequestAction(FriendRequestPage owner) {
    this.owner = owner;
  }

  public final void onClose() {
    
    if (result == 1) {
      FriendRequestPage.ignoreRequest(owner, FriendRequestPage.selectedFriend);
    }
  }
}

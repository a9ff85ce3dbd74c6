package unnamed;

final class ItemRemoveAction extends ConfirmDialog {
  private FriendListScreen owner;

  ItemRemoveAction(FriendListScreen owner) {
    this.owner = owner;
  }

  public final void onClose() {
   if( result==1){
	   // Rows are removed only after the delete call succeeds. They go from the data vector and
	   // the list at the same index, so the two stay aligned.
	   if(GameData.deleteFriend(FriendListScreen.selectedFriend.id)){
		   FriendListScreen.friends.removeElementAt(owner.friendList.selectedIndex);
		   owner.friendList.removeSelected();
		   // When the last friend on the page goes, the page is fetched again instead of showing
		   // an empty list.
		   if(FriendListScreen.friends.size()==0){
			   FriendListScreen.loadFriends();
			   owner.setFriends(FriendListScreen.friends);
		   }
	   }
   }
  }
}

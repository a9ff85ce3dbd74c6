package unnamed;

final class ItemRemoveAction extends CommandAction {
  private CommentList owner;

  ItemRemoveAction(CommentList owner) {
    this.owner = owner;
  }

  public final void onSelect() {
   if( result==1){
	   // Rows are removed only after the delete call succeeds. They go from the data vector and
	   // the list at the same index, so the two stay aligned.
	   if(GameController.deleteComment(CommentList.selectedComment.id)){
		   CommentList.comments.removeElementAt(owner.list.selectedIndex);
		   owner.list.removeSelected();
		   // When the last comment on the page goes, the page is fetched again instead of showing
		   // an empty list.
		   if(CommentList.comments.size()==0){
			   CommentList.loadComments(owner);
			   owner.setItems(CommentList.comments);
		   }
	   }
   }
  }
}

package unnamed;

final class RefreshAction extends CommandAction {
  private CommentPage owner;
  
  RefreshAction(CommentPage owner) {
    this.owner = owner;
  }
  
  /**
   * Only a result of 1 is passed on to CommentPage.onConfirmed.
   */
  public final void onSelect() {
    
    if (result == 1) {
      CommentPage.onConfirmed(owner);
    }
  }
}

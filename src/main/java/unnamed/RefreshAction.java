package unnamed;

final class RefreshAction extends ConfirmDialog {
  private CommentScreen owner;
  
  RefreshAction(CommentScreen owner) {
    this.owner = owner;
  }
  
  /**
   * Only a result of 1 is passed on to CommentScreen.deleteConfirmed.
   */
  public final void onClose() {
    
    if (result == 1) {
      CommentScreen.deleteConfirmed(owner);
    }
  }
}

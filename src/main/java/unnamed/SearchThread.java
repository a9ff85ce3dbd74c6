package unnamed;

final class SearchThread extends Thread {
  private SearchPage owner;
  
  SearchThread(SearchPage owner) {
    this.owner = owner;
  }
  
  /**
   * Null text fields become empty strings, so search always gets trimmed, non-null values.
   */
  public final void run() {
    String nick = null;
    
    if (owner.nickField.text != null)
      nick = owner.nickField.text.trim();
    
    if (nick == null)
      nick = "";
    
    String phone = (owner.phoneField.text == null) ?
        "" : owner.phoneField.text.trim();
    
    SearchResultScreen.setQuery(nick, phone);
    // The state switch happens only after the query is set, and the loading indicator is hidden
    // after that.
    GameData.mainScreen.pendingState = 8;
    GameData.hideLoading();
  }
}

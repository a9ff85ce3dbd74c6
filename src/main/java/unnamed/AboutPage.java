package unnamed;

import engine.base.DeviceState;

/**
 * Shows one message under a "who said" title. comment and mode are static and must be set before
 * the page is built.
 */
public final class AboutPage extends MenuScreen {
  public static SessionData comment;
  public static int mode;
  private LabelItem messageView;

  public AboutPage() {
    int startY = contentY;
    String name = "";
    
    // Mode 0 falls back to the player's own name when the comment has none. Any mode other than 0
    // or 1 leaves the speaker empty.
    if (mode == 0)
      name = (comment.name == null) ? GameData.user.name : comment.name;
    else if (mode == 1)
      name = "我";
    
    addTextItem(name + "说:", 25, startY, 10);
    // Text wraps at ten elevenths of the page width, e.g. 176 wide gives 160.
    messageView = LabelItem.createWrapped(comment.message, contentWidth * 10 / 11, 0);
    messageView.font = Theme.defaultFont;
    messageView.setBounds(contentX, contentY + 25, contentWidth, contentHeight);
    addItem(messageView);
    messageView.active = true;
    messageView.selectedIndex = 0;
  }

  public final void update() {
    super.update();
    
    // Command 98 switches the controller to state 4 and skips the exit check for this frame.
    if (DeviceState.currentAction == 98) {
      GameData.mainScreen.pendingState = 4;
      return;
    }
    
    if (DeviceState.currentAction == 99) {
      GameData.close();
    }
  }
}

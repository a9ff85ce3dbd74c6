package unnamed;

import engine.base.DeviceState;

/**
 * Shows one message under a "who said" title. session and mode are static and must be set before
 * the page is built.
 */
public final class AboutPage extends MenuScreen {
  public static SessionData session;
  public static int mode;
  private LabelItem messageView;

  public AboutPage() {
    int i = contentY;
    String str = "";
    
    // Mode 0 falls back to the player's own name when the session has none. Any mode other than 0
    // or 1 leaves the speaker empty.
    if (mode == 0)
      str = (session.name == null) ? GameData.user.name : session.name;
    else if (mode == 1)
      str = "我";
    
    addTextItem(str + "说:", 25, i, 10);
    // Text wraps at ten elevenths of the page width, e.g. 176 wide gives 160.
    messageView = LabelItem.createWrapped(session.message, contentWidth * 10 / 11, 0);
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
      GameData controller = GameData.mainScreen;
      int k = 4;
      controller.pendingState = k;
      return;
    }
    
    if (DeviceState.currentAction == 99) {
      GameData.close();
    }
  }
}

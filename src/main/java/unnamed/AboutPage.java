package unnamed;

import engine.base.InputState;

/**
 * Shows one message under a "who said" title. session and mode are static and must be set before
 * the page is built.
 */
public final class AboutPage extends BaseScreen {
  public static SessionData session;
  public static int mode;
  private TextItem messageView;

  public AboutPage() {
    int i = top;
    String str = "";
    
    // Mode 0 falls back to the player's own name when the session has none. Any mode other than 0
    // or 1 leaves the speaker empty.
    if (mode == 0)
      str = (session.name == null) ? GameController.player.name : session.name;
    else if (mode == 1)
      str = "我";
    
    addTitle(str + "说:", 25, i, 10);
    // Text wraps at ten elevenths of the page width, e.g. 176 wide gives 160.
    messageView = TextItem.create(session.message, width * 10 / 11, 0);
    messageView.font = Resources.defaultFont;
    messageView.setBounds(left, top + 25, width, height);
    add(messageView);
    messageView.active = true;
    messageView.selectedIndex = 0;
  }

  public final void onUpdate() {
    super.onUpdate();
    
    // Command 98 switches the controller to state 4 and skips the exit check for this frame.
    if (InputState.lastCommand == 98) {
      GameController controller = GameController.instance;
      int k = 4;
      controller.state = k;
      return;
    }
    
    if (InputState.lastCommand == 99) {
      GameController.handleExit();
    }
  }
}

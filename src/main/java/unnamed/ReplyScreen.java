/*
 * Shows one message as a "说:" header with the sender's name above the wrapped text of the static
 * comment entry; the right soft key queues main-screen state 4 and the left one leaves the community.
 */
package unnamed;

import engine.base.DeviceState;

public final class ReplyScreen extends MenuScreen {
	public static SessionData comment;
	public static int mode;
	private LabelItem messageView;

	public ReplyScreen() {
		int startY = this.contentY;
		String name = "";
		// mode and comment must be set before construction. Mode 0 uses the entry's name, or
		// GameData.user's name if that is null; mode 1 uses a fixed label; any other mode leaves
		// the name empty.
		if (mode == 0) {
			name = comment.name == null ? GameData.user.name : comment.name;
		} else if (mode == 1) {
			name = "我";
		}

		addTextItem(name + "说:", 25, startY, 10);
		this.messageView = LabelItem.createWrapped(comment.message, this.contentWidth * 10 / 11, 0);
		this.messageView.font = Theme.defaultFont;
		this.messageView.setBounds(this.contentX, this.contentY + 25, this.contentWidth, this.contentHeight);
		this.addItem(this.messageView);
		this.messageView.active = true;
		this.messageView.selectedIndex = 0;
	}

	public final void update() {
		super.update();
		if (DeviceState.currentAction == 98) {
			GameData.mainScreen.pendingState = 4;
		} else if (DeviceState.currentAction == 99) {
			GameData.close();
		}

	}
}

/*
 * Shows one message as a "说:" header with the sender's name above the wrapped text of the static
 * gameData entry; the right soft key queues main-screen state 4 and the left one opens the menu.
 */
package unnamed;

import engine.base.DeviceState;

public final class ReplyScreen extends MenuScreen {
	public static SessionData gameData;
	public static int mode;
	private LabelItem contentBox;

	public ReplyScreen() {
		int startY = this.contentY;
		String name = "";
		// mode and gameData must be set before construction. Mode 0 uses the entry's name, or
		// GameData.user's name if that is null; mode 1 uses a fixed label; any other mode leaves
		// the name empty.
		if (mode == 0) {
			name = gameData.name == null ? GameData.user.name : gameData.name;
		} else if (mode == 1) {
			name = "我";
		}

		addTextItem(name + "说:", 25, startY, 10);
		this.contentBox = LabelItem.createWrapped(gameData.message, this.contentWidth * 10 / 11, 0);
		this.contentBox.font = Theme.defaultFont;
		this.contentBox.setBounds(this.contentX, this.contentY + 25, this.contentWidth, this.contentHeight);
		this.addItem(this.contentBox);
		this.contentBox.active = true;
		this.contentBox.selectedIndex = 0;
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

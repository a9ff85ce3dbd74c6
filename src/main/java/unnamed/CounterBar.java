/*
 * List view in which left and right actions step the selected index and report it to the listener;
 * it is drawn over a solid fill of its bounds.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import engine.base.DeviceState;

final class CounterBar extends ListView {
	public final void handleKey() {
		if (this.updater != null) {
			this.updater.update();
		}

		int action = DeviceState.currentAction;
		// In keyMode the action comes from pressedAction instead of currentAction.
		if (this.keyMode) {
			action = DeviceState.pressedAction;
		}

		// Left/right change the value and notify the listener.
		if (action == Canvas.LEFT || action == Canvas.RIGHT) {
			if (action == Canvas.LEFT) {
				--this.selectedIndex;
			} else {
				++this.selectedIndex;
			}

			this.relayout();
			this.listener.onChoice(this, this.selectedIndex);
		}
	}

	public final void paint(Graphics g) {
		// The fill is drawn before super.paint so that the list contents appear on top of it.
		g.setColor(12105912);
		g.fillRect(this.x, this.y, this.width, this.height);
		super.paint(g);
	}
}

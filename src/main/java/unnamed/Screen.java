/*
 * Base of the community pages and dialogs (MenuScreen): the screen rectangle, the content
 * rectangle between the bars, the elements painted over the title bar, the soft-key label
 * indexes and the page font. update is the per-frame hook; pages update their own lists.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import engine.base.DeviceState;

public class Screen {
	public int x;
	public int y;
	public int width;
	public int height;
	public int contentX;
	public int contentY;
	public int contentWidth;
	public int contentHeight;
	public Vector items = new Vector();
	public int leftKey;
	public int rightKey;
	public Font font = Theme.defaultFont;
	/** The screen width, the unit pages size spacing from. */
	public int unit;

	public Screen() {
		this.width = DeviceState.screenWidth;
		this.height = DeviceState.screenHeight;
		this.unit = this.width;
		this.contentWidth = this.width;
		this.contentHeight = this.height;
	}

	/** Sets the screen rectangle to a centred popup: 1 a small box, 4 a large one, else full screen. */
	public void setMode(byte mode) {
		int sw = DeviceState.screenWidth;
		int sh = DeviceState.screenHeight;
		if (mode == 1) {
			this.width = sw * 2 / 3;
			this.height = sh / 4;
		} else if (mode == 4) {
			this.width = sw - 20;
			this.height = sh / 2;
		} else {
			this.width = sw;
			this.height = sh;
		}
		this.x = sw - this.width >> 1;
		this.y = sh - this.height >> 1;
	}

	public void update() {
	}

	public void paintTitleBar(Graphics g) {
	}

	/** The title bar, then the elements in the order they were added. */
	public void paintScreen(Graphics g) {
		paintTitleBar(g);
		TextMetrics[] els;
		synchronized (this.items) {
			els = new TextMetrics[this.items.size()];
			this.items.copyInto(els);
		}
		for (int i = 0; i < els.length; i++) {
			g.setFont(this.font);
			els[i].paint(g);
		}
	}
}

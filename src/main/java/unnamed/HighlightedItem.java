/*
 * Item that fills its background with a fixed color before drawing its normal content.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class HighlightedItem extends BaseItem {
	HighlightedItem(int linkIdx, int textIdx) {
		super(linkIdx, textIdx);
	}

	public final void drawContent(Graphics g) {
		this.paintBackground(g, 15527148);
		super.drawContent(g);
	}
}

/*
 * Item that fills its background with a fixed color before drawing its normal content.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class HighlightedItem extends ItemBox {
	HighlightedItem(int linkIdx, int textIdx) {
		super(linkIdx, textIdx);
	}

	public final void paint(Graphics g) {
		this.paintBackground(g, 15527148);
		super.paint(g);
	}
}

/*
 * Item that fills its background with a fixed color before drawing its normal content.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class HighlightedItem extends ItemBox {
	HighlightedItem(int y, int width) {
		super(y, width);
	}

	public final void paint(Graphics g) {
		this.paintBackground(g, 15527148);
		super.paint(g);
	}
}

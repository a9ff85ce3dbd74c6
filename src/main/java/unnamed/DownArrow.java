/*
 * Image item that outlines itself with a one-pixel rectangle in the given color, fitted inside its
 * own bounds.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class DownArrow extends ImageItem {
    DownArrow(Image image) {
        super(0, image);
    }

    public final void paintBorder(Graphics g, int color) {
        g.setColor(color);
        g.drawRect(this.x, this.y, this.width - 1, this.height - 1);
    }
}

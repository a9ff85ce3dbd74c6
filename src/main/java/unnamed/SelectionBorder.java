/*
 * Item box whose selection outline is drawn five pixels narrower than its width.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class SelectionBorder extends ItemBox { //选择框
    public final void paintBorder(Graphics g, int color) {
        g.setColor(color);
        g.drawRect(this.x, this.y, this.width - 6, this.height - 1);
    }
}

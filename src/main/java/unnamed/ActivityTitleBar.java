/*
 * Header row for the activity page; it fills its background with a fixed colour before its
 * children paint on top.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 标题栏区域
 */
final class ActivityTitleBar extends ItemBox {

    ActivityTitleBar(int top, int width) {
        super(top, width);
    }

    /**
     * 绘制
     */
    @Override
    public final void paint(Graphics g) {
        this.paintBackground(g, 0xECECEC);
        super.paint(g);
    }
}

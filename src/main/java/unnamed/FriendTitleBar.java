package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 标题栏区域
 */
final class FriendTitleBar extends ItemBox {

    FriendTitleBar(int top, int width) {
        super(top, width);
    }

    /**
     * 绘制
     */
    @Override
    public final void paint(Graphics paramGraphics) {
        this.paintBackground(paramGraphics, 0xECECEC);
        super.paint(paramGraphics);
    }
}

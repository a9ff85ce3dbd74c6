/*
 * Base screen with 25-pixel banded bars at top and bottom, soft-key labels in the bottom bar, and
 * helpers that add list items and label/value rows. The content area sits between the two bars.
 * The leftKey and rightKey fields index softKeys to choose the labels painted. update closes
 * GameData when the current device action is 99, and subclasses override the painting and onChoice
 * hooks.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import engine.base.DeviceState;

public class MenuScreen extends Screen implements ActionListener
{
    public String[] softKeys;
    private static Image titleIcon;
	
	static {
  	  String[] newtabs = new String[]{ "排名", "成就", "挑战", "评论", "好友", "消息" };
	  // Loaded once for the class and drawn at the top-left corner of every title bar.
	  titleIcon = ImageUtil.loadImage("/res/title_icon.png");
	}
    
    public MenuScreen() {
        this.softKeys = new String[] { "返回游戏", "返回上一级" };
        this.contentX = 0;
        this.contentY = 25;
        this.contentWidth = width;
        // Leaves 25 pixels for each bar. A 320-pixel screen gets content from y 25 with height
        // 270.
        this.contentHeight = height - 25 - 25;
        this.leftKey = 0;
        this.rightKey = 1;
    }
    
    public void paintTitleBar(final Graphics graphics) {
        this.paintTitleBarBackground(graphics);
        final int barY = height - 25;
        graphics.setColor(16777215);
        // A 15-pixel font in the bar at 295 is drawn at y 300. The labels keep 9-pixel margins.
        graphics.drawString(this.softKeys[this.leftKey], 9, barY + (25 - graphics.getFont().getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
        graphics.drawString(this.softKeys[this.rightKey], this.width - 9, barY + (25 - graphics.getFont().getHeight() >> 1), Graphics.TOP | Graphics.RIGHT);
    }
    
    protected final void paintLeftLabel(final Graphics graphics) {
        final int barY = height - 25;
        graphics.setColor(16777215);
        graphics.drawString(this.softKeys[this.leftKey], 9, barY + (25 - graphics.getFont().getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
    }
    
    protected final void paintTitleBarBackground(final Graphics graphics) {
        // Opens the clip to the full screen first, since an earlier clip could hide the bars.
        graphics.setClip(this.x, this.y, width, height);
        graphics.setColor(16777215);
        graphics.fillRect(this.x, this.y, width, height);
        final int topBandY = this.y;
        graphics.setColor(6841958);
        graphics.fillRect(this.x, topBandY, width, 12);
        final int darkBandY = topBandY + 12;
        graphics.setColor(2499621);
        graphics.fillRect(this.x, darkBandY, width, 11);
        // The 12-, 11- and 2-pixel bands add up to the 25-pixel top bar that contentY skips.
        final int topLineY = darkBandY + 11;
        graphics.setColor(4159242);
        graphics.fillRect(this.x, topLineY, width, 2);
        graphics.drawImage(MenuScreen.titleIcon, 0, 0, Graphics.TOP | Graphics.LEFT);
        int iconRight = 0 + titleIcon.getWidth();
        final int textX = iconRight + 7;
        graphics.setColor(16777215);
        graphics.setFont(Theme.tinyFont);
        graphics.drawString("移动游戏圈圈", textX, 25 - graphics.getFont().getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
        // The bottom bar mirrors the top one upward from the bottom edge: an 11-pixel dark band, a
        // 12-pixel band above it and a 2-pixel line on top.
        final int bottomDarkY = this.y + height - 11;
        graphics.setColor(2499621);
        graphics.fillRect(this.x, bottomDarkY, width, 11);
        final int bottomBandY = bottomDarkY - 12;
        graphics.setColor(6841958);
        graphics.fillRect(this.x, bottomBandY, width, 12);
        final int bottomLineY = bottomBandY - 2;
        graphics.setColor(4159242);
        graphics.fillRect(this.x, bottomLineY, width, 2);
    }
    
    public void onChoice(final Object source, final int index) {
    	return;
    }
    
    public void update() {
        super.update();
        if (DeviceState.currentAction == 99) {
            GameData.close();
        }
    }
    
    public final void addItem(final TextMetrics item) {
        // Sets the listener before the item joins the list, so the item can reach this screen from
        // its first update.
        item.listener = this;
        this.items.addElement(item);
    }
    
    public final TextMetrics addTextItem(final String text, final int itemHeight, final int itemY, final int textX) {
        final ListItem item;
        (item = new ListItem(this, text, textX)).height = itemHeight;
        item.y = itemY;
        this.addItem(item);
        return item;
    }
    
    public final ListView addOptionRow(final String label, final String value, final int id, final int rowY) {
        final CounterBar counterBar;
        (counterBar = new CounterBar()).font = Theme.tinyFont;
        // The row is always 25 pixels tall and spans the full width. It is marked not selectable
        // and holds a label at x 10 with the value added after it, shifted 4 pixels right.
        counterBar.setBounds(0, rowY, this.width, 25);
        counterBar.selectable = false;
        final TitleItem labelItem;
        (labelItem = new TitleItem(label, counterBar.font)).height = 25;
        labelItem.y = rowY;
        counterBar.add(labelItem);
        labelItem.x = 10;
        final TitleItem valueItem;
        (valueItem = new TitleItem(value, counterBar.font)).height = 25;
        valueItem.y = rowY;
        counterBar.append(valueItem);
        valueItem.x += 4;
        counterBar.horizontal = true;
        counterBar.select(0);
        this.addItem(counterBar);
        return counterBar;
    }

}

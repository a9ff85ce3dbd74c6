/*
 * Row with an icon on the left and a LabelItem host to its right. Its height is the larger of the
 * icon and host heights plus vPad above and below. setIcon must come before layoutIn, since
 * layoutIn reads the icon width.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ItemBox extends TextMetrics
{
	private Image icon;
	public LabelItem host;
	private int iconX;
	public int textGap;
	private int rightPad;
	private int vPad;
	public boolean selected;

	public ItemBox() {
		iconX = 9;
		textGap = 9;
		rightPad = 4;
		vPad = 3;
	}
	
	public ItemBox(int y, int w) {
		this();
		this.y = y;
		width = w;
	}
	
	public final void setIcon(Image image)
	{
		icon = image;
		updateSize();
	}
	
	public final void layoutIn(LabelItem label)
	{
		host = label;
		updateSize();
		// Example: a 32-pixel icon gives hostX = 9 + 32 + 9 = 50, so the host is width - 54 wide.
		int hostX = iconX + icon.getWidth() + textGap;
		host.fitHeight(height);
		// The host is centred vertically.
		host.setBounds(hostX, y + (height - host.contentHeight >> 1), width - hostX - rightPad, height);
	}
	
	private void updateSize()
	{
		int hostHeight = 0;
		
		if(host != null)
			hostHeight = host.contentHeight;
		
		int iconHeight = 0;
		
		if(icon != null)
			iconHeight = icon.getHeight();
		
		// Example: a 32-high icon and a 20-high host give a height of 32 + 3 + 3 = 38.
		if(hostHeight > iconHeight)
			height = hostHeight + vPad + vPad;
		else
			height = iconHeight + vPad + vPad;
	}

	public void paint(Graphics g)
	{
		// When selected, a grey block 2 pixels larger than the icon on every side is drawn behind
		// it.
		if(selected)
			ImageUtil.fillRect(g, 0x989898, iconX - 2, y + (height - icon.getHeight() >> 1) - 2, icon.getWidth() + 4, icon.getHeight() + 4);
		super.paint(g);
		g.drawImage(icon, iconX, y + (height - icon.getHeight() >> 1), 0);

        host.y = y + (height - host.contentHeight >> 1);
		host.paint(g);
	}
}

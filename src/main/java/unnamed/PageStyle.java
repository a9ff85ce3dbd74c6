/*
 * Header row showing the player's profile. The static block loads shared icons once, when the
 * class is initialised; other screens also use them, such as achieveIconImage in the achievement
 * list. The constructor uses GameController.profile, or a fresh FriendEntry filled with fixed
 * strings when it is null. The avatar image falls back to the bundled head image. The text row
 * shows the profile's district and a selectable label after it. paintItem fills a light grey
 * background before the normal painting.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PageStyle extends ItemBox
{
	public FriendEntry profile;
	private Image image;
	private static Image headImage;
	public static Image achieveIconImage, headSmallImage, unreadMsgImage;
	public static Image lockImage;
	static 
	{
		headImage = ListFactory.loadImage("/res/head.png");
		headSmallImage = ListFactory.loadImage("/res/head_s.png");
		achieveIconImage = ListFactory.loadImage("/res/achieve_icon.png");
		unreadMsgImage = ListFactory.loadImage("/res/unreadMsg.png");
		// Stored already dimmed, so users draw it as it is.
		lockImage = ListFactory.dimmed(ListFactory.loadImage("/res/lock.png"));
	}
	
	public PageStyle(int y, int width)
	{
		super(y, width);
		if (GameController.profile == null) {
            profile = new FriendEntry();
            profile.district = "叮当";
            profile.province = "江苏";
            profile.city = "南京";
            profile.signature = "开心";
        } else {
            profile = GameController.profile;
        }
		image = ListFactory.loadImage(GameController.avatarPath);
		// The fallback guarantees an icon, because layoutIn measures the icon's width.
		if(image == null) {
			image = headImage;
		}
		setIcon(image);
		createNameText();
	}
	
	public final TextItem createNameText()
	{
		TextItem tab = new TextItem();
		tab.font = Resources.baseFont;
		layoutIn(tab);
		tab.gap = 10;
		ChoiceItem ci = tab.createLabel(profile.district, 0x3F760A);
		// selectable "(修改)" label placed right after the name
		ChoiceItem item = new ChoiceItem(0x3F760A, "(修改)");
		// The extra label is placed right after the name at the same y and height, and its width
		// comes from the font.
		item.x = ci.x + ci.width;
		item.y = ci.y;
		item.height = ci.height;
		item.width = tab.font.stringWidth("(修改)");
		tab.items.addElement(item);
		// Adding it to selectables as well as items lets focus reach it.
		tab.selectables.addElement(item);
		tab.active = false;
		// relayout and a second layoutIn make the box height and host bounds match the final row.
		tab.relayout();
		layoutIn(tab);
		return tab;
	}

	public final void paintItem(Graphics g)
	{
		paintBackground(g, 0xECECEC);
		super.paintItem(g);
	}
}

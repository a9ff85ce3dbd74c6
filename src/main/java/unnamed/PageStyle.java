/*
 * Header row showing the player's profile. The static block loads shared icons once, when the
 * class is initialised; other screens also use them, such as achieveIconImage in the achievement
 * list. The constructor uses GameData.user, or a fresh UserEntry filled with fixed
 * strings when it is null. The avatar image falls back to the bundled head image. The text row
 * shows the profile's name and a selectable label after it. paint fills a light grey
 * background before the normal painting.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PageStyle extends ItemBox
{
	public UserEntry profile;
	private Image avatar;
	private static Image headImage;
	public static Image achieveIconImage, headSmallImage, unreadMsgImage;
	public static Image lockImage;
	static 
	{
		headImage = ImageUtil.loadImage("/res/head.png");
		headSmallImage = ImageUtil.loadImage("/res/head_s.png");
		achieveIconImage = ImageUtil.loadImage("/res/achieve_icon.png");
		unreadMsgImage = ImageUtil.loadImage("/res/unreadMsg.png");
		// Stored already dimmed, so users draw it as it is.
		lockImage = ImageUtil.dimmed(ImageUtil.loadImage("/res/lock.png"));
	}
	
	public PageStyle(int y, int width)
	{
		super(y, width);
		if (GameData.user == null) {
            profile = new UserEntry();
            profile.name = "叮当";
            profile.province = "江苏";
            profile.city = "南京";
            profile.signature = "开心";
        } else {
            profile = GameData.user;
        }
		avatar = ImageUtil.loadImage(GameData.avatarPath);
		// The fallback guarantees an icon, because layoutIn measures the icon's width.
		if(avatar == null) {
			avatar = headImage;
		}
		setIcon(avatar);
		createNameText();
	}
	
	public final LabelItem createNameText()
	{
		LabelItem nameText = new LabelItem();
		nameText.font = Theme.baseFont;
		layoutIn(nameText);
		nameText.margin = 10;
		TextMetrics name = nameText.addText(profile.name, 0x3F760A);
		// selectable "(修改)" label placed right after the name
		TextMetrics editLabel = new TextMetrics(0x3F760A, "(修改)");
		// The extra label is placed right after the name at the same y and height, and its width
		// comes from the font.
		editLabel.x = name.x + name.width;
		editLabel.y = name.y;
		editLabel.height = name.height;
		editLabel.width = nameText.font.stringWidth("(修改)");
		nameText.items.addElement(editLabel);
		// Adding it to selectables as well as items lets focus reach it.
		nameText.focusables.addElement(editLabel);
		nameText.active = false;
		// layoutItems and a second layoutIn make the box height and host bounds match the final row.
		nameText.layoutItems();
		layoutIn(nameText);
		return nameText;
	}

	public final void paint(Graphics g)
	{
		paintBackground(g, 0xECECEC);
		super.paint(g);
	}
}

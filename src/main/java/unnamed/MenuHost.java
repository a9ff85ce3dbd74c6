/*
 * Builds a screen listing only the unlocked achievements of the friend given by the static
 * friendId and friendName, which must be set before construction. The constructor loads every
 * achievement for friendId through GameData.requestAchievements and keeps the unlocked ones. It
 * then stacks a header row with the current player's avatar and name, a title line built from
 * friendName, and a list panel with one row per achievement. update handles the two soft keys
 * first and then lets the list process input.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class MenuHost extends MenuScreen {
	/**
	 * Holds only the entries whose unlocked flag is set, in the order requestAchievements returned them.
	 */
	private Vector	achieves;
	private ItemBox	headerItem;

	private ListView listPanel;
	/**
	 * Static so the caller can assign it before creating the screen; the constructor reads it
	 * once.
	 */
	public static String friendId;
	public static String friendName;
	public MenuHost() {
		System.out.println("...........friend achieve init 1");
		achieves = new Vector();
		Vector all = GameData.requestAchievements(friendId);
		for(int i = 0;i < all.size();i++) {
			Achievement e = (Achievement) all.elementAt(i);
			if(e.unlocked)
                achieves.addElement(e);
        }
		System.out.println("...........friend achieve init 2");
		font = Theme.baseFont;
		listPanel = new TopAnchoredList(this);
        listPanel.setScrollUnit(unit);
        // The list stays inactive while its rows are added, and is activated and refreshed once at
        // the end.
        listPanel.active = false;
		// y tracks the next free vertical position: the header height is added first, then 25
		// pixels for the title, and the list takes whatever height remains.
		int y = contentY;
        {
            headerItem = new SearchHighlightBox(this, y, contentWidth);
            addItem(headerItem);
            headerItem.setIcon(ImageUtil.loadImage(GameData.avatarPath));

            LabelItem nameText = new LabelItem();
            nameText.font = Theme.baseFont;
            nameText.margin = 20;
            nameText.addText(GameData.nickname, 0x3F760A);
            headerItem.layoutIn(nameText);

            y += headerItem.height;

            Image starIcon = ImageUtil.loadImage("/res/star.png");
            Image lockIcon = ImageUtil.loadImage("/res/lock-open.png");
    		addTextItem("好友"+friendName+"的成就", 25, y, 6);
    		y += 25;
            // Example: top 20 and a header 40 high give y = 85 here, so the list starts at 85 and
            // is height - 65 tall.
            listPanel.setBounds(0, y, contentWidth, contentHeight - (y - contentY));
            for (int i = 0, n = achieves.size(); i < n; i++) {
            	System.out.println(".................1");
                Achievement achieveEntry = (Achievement) achieves.elementAt(i);

                ItemBox entry = new ItemBox();
                entry.selected = true;
                
                entry.setIcon(PageStyle.achieveIconImage);
                entry.width = listPanel.width;

                LabelItem entryHost = new LabelItem();
                // Stored as a byte; a 240-pixel screen gives a cell size of 6.
                entryHost.minLineHeight = (byte) (unit / 40);
                entryHost.paddingTop = 2;
                entryHost.margin = 2;
                entryHost.font = Theme.baseFont;
                entryHost.scrollable = false;
                entry.layoutIn(entryHost);

                TextMetrics nameItem = entryHost.addText(achieveEntry.title, 0);
                nameItem.font = Theme.boldSmallFont;
                entryHost.add(new ImageItem(0, starIcon));
                entryHost.addText(new StringBuffer().append(achieveEntry.points).toString(), 0);
                System.out.println(".................2");
                ImageUtil.appendWrappedText(entryHost, achieveEntry.description, entryHost.width, 0);
                entryHost.add(new ImageItem(0, lockIcon));
                entryHost.addText(ImageUtil.toText(achieveEntry.unlockTime), 0);

                entryHost.active = false;
                entryHost.select(0);
                // layoutIn is called again after the texts are added so the row height and the
                // host's bounds follow the filled host rather than the empty one.
                entry.layoutIn(entryHost);
                listPanel.add(entry);
                entry.layoutIn(entryHost);
            }

            int total = achieves.size();
            // With no unlocked achievements, a single empty placeholder row is added instead.
            if (total == 0) {
                listPanel.add(ImageUtil.createEmptyItem(listPanel.width, (byte) (unit / 40)));
            }
            addItem(listPanel);

            listPanel.active = true;
            listPanel.layoutItems();
        }

    }

	public final void update() {
		super.update();
		// Soft key 98 switches the game state to 2, and 99 returns to the previous screen; the
		// list still updates afterwards.
		if(engine.base.DeviceState.currentAction == 98) {
			GameData.mainScreen.pendingState = 2;
		} else if(engine.base.DeviceState.currentAction == 99) {
			GameData.close();
		}
		listPanel.update();
	}
}

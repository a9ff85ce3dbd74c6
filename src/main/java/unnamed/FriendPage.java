/*
 * Shows a friend's unlocked achievements. It fetches all achievements for friendId from GameData
 * and keeps only those whose unlocked flag is true. It then builds a header bar showing
 * GameData.nickname, a caption naming friendName, and a ScrollResetPanel with one row per kept
 * achievement. Each row holds the title in bold, a star icon with the points, the wrapped
 * description, and then an icon with the unlock time formatted by ImageUtil.toText. friendId and
 * friendName are static and must be set before construction.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import engine.base.DeviceState;

/**
 * 好友成就页
 */
public final class FriendPage extends MenuScreen {

    /**
     * 滚动面板
     */
    private ListView listPanel;

    public static String friendId;
    public static String friendName;

    private Vector achieves;


    private ItemBox headerItem;

    public FriendPage() {
        System.out.println("...........friend achieve init 1");
        this.achieves = new Vector<Object>();
        // Unfiltered list; only entries with unlocked set are copied into achieves.
        Vector all = GameData.requestAchievements(friendId);
        int size = all.size();
        for (int i = 0; i < size; i++) {
            Achievement f = (Achievement) all.elementAt(i);
            if (f.unlocked == true) {
                achieves.addElement(f);
            }
        }
        System.out.println("...........friend achieve init 2");

        // 字体
        this.font = Theme.defaultFont;

        // This panel zeroes its scroll offset whenever the first row is selected.
        this.listPanel = new ScrollResetPanel();
        this.listPanel.setScrollUnit(this.unit);
        // Kept inactive while rows are added, then activated after it is added to the screen.
        this.listPanel.active = false;

        int y = this.contentY;
        // 标题栏
        this.headerItem = new FriendTitleBar(y, this.contentWidth);
        this.addItem(headerItem);

        headerItem.setIcon(ImageUtil.loadImage(GameData.avatarPath));

        LabelItem nameText = new LabelItem();

        nameText.font = Theme.defaultFont;
        nameText.margin = 20;
        nameText.addText(GameData.nickname, 4158986);
        this.headerItem.layoutIn(nameText);
        y += this.headerItem.height;

        // 标题
        this.addTextItem("好友" + friendName + "的成就", 25, y, 6);
        // y += 25 runs before the height argument is evaluated, so the height uses the moved y.
        // With contentY 40 and a header 40 high, y becomes 105 and the height is contentHeight -
        // 65.
        this.listPanel.setBounds(0, y += 25, this.contentWidth, this.contentHeight - (y - this.contentY));

        // Both icons are loaded once and shared by every row.
        Image starIcon = ImageUtil.loadImage("/res/star.png");
        Image lockIcon = ImageUtil.loadImage("/res/lock-open.png");

        // 构造滚动列表元素
        size = achieves.size();
        // size now counts only unlocked achievements, so the empty placeholder below appears when
        // none are unlocked.
        for (int i = 0; i < size; i++) {
            System.out.println(".................1");
            Achievement e = (Achievement) achieves.elementAt(i);

            ItemBox baseItem = new ItemBox();
            baseItem.selectable = true;
            baseItem.setIcon(PageStyle.achieveIconImage);
            baseItem.width = this.listPanel.width;

            LabelItem label = new LabelItem();
            label.minLineHeight = (byte) (this.unit / 40);
            label.paddingTop = 2;
            label.margin = 2;
            label.font = Theme.defaultFont;
            label.scrollable = false;

            baseItem.layoutIn(label);

            // 名称
            label.addText(e.title, 0).font = Theme.boldSmallFont;

            label.add(new ImageItem(0, starIcon));
            label.append(new TextMetrics(0, e.points + "", label.font));


            System.out.println(".................2");
            ImageUtil.appendWrappedText(label, e.description, label.width, 0);

            label.add(new ImageItem(0, lockIcon));
            label.append(new TextMetrics(0, ImageUtil.toText(e.unlockTime), label.font));
            // The inner label is made non-selectable; the enclosing row carries the selectable
            // flag.
            label.selectable = false;
            label.layoutItems();


            baseItem.layoutIn(label);
            this.listPanel.add(baseItem);
            baseItem.layoutIn(label);
        }

        // 如果数据是空的
        if (size == 0) {
            this.listPanel.add(ImageUtil.createEmptyItem(this.listPanel.width, (byte) (this.unit / 40)));
        }

        this.addItem(this.listPanel);
        this.listPanel.active = true;
        this.listPanel.layoutItems();
    }


    @Override
    public final void update() {
        super.update();

        if (DeviceState.currentAction == 98) {
            GameData.mainScreen.pendingState = 2;
        } else if (DeviceState.currentAction == 99) {
            GameData.close();
        }

        this.listPanel.update();
    }

}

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
    private ListView panel;

    public static String friendsQuery;
    public static String friendName;

    private Vector friends;


    private ItemBox titleBar;

    // 构造方法
    public FriendPage() {
        System.out.println("...........friend achieve init 1");
        this.friends = new Vector<Object>();
        Vector allFriends = GameData.requestAchievements(friendsQuery);
        int size = allFriends.size();
        for (int i = 0; i < size; i++) {
            Achievement f = (Achievement) allFriends.elementAt(i);
            if (f.unlocked == true) {
                friends.addElement(f);
            }
        }
        System.out.println("...........friend achieve init 2");

        // 字体
        this.font = Theme.defaultFont;

        this.panel = new ScrollResetPanel();
        this.panel.setViewHeight(this.unit);
        this.panel.active = false;

        int N = this.contentY;
        // 标题栏
        this.titleBar = new FriendTitleBar(N, this.contentWidth);
        this.addItem(titleBar);

        titleBar.setIcon(ImageUtil.loadImage(GameData.avatarPath));

        LabelItem l2 = new LabelItem();

        l2.font = Theme.defaultFont;
        l2.margin = 20;
        l2.addText(GameData.nickname, 4158986);
        this.titleBar.layoutIn(l2);
        N += this.titleBar.height;

        // 标题
        this.addTextItem("好友" + friendName + "的成就", 25, N, 6);
        this.panel.setBounds(0, N += 25, this.contentWidth, this.contentHeight - (N - this.contentY));

        Image star = ImageUtil.loadImage("/res/star.png");
        Image lock = ImageUtil.loadImage("/res/lock-open.png");

        // 构造滚动列表元素
        size = friends.size();
        for (int i = 0; i < size; i++) {
            System.out.println(".................1");
            Achievement e = (Achievement) friends.elementAt(i);

            ItemBox baseItem = new ItemBox();
            baseItem.selectable = true;
            baseItem.setIcon(PageStyle.achieveIconImage);
            baseItem.width = this.panel.width;

            LabelItem label = new LabelItem();
            label.fontHeight = (byte) (this.unit / 40);
            label.lineGap = 2;
            label.margin = 2;
            label.font = Theme.defaultFont;
            label.scrollable = false;

            baseItem.layoutIn(label);

            // 名称
            label.addText(e.title, 0).font = Theme.boldSmallFont;

            label.add(new ImageItem(0, star));
            label.append(new TextMetrics(0, e.points + "", label.font));


            System.out.println(".................2");
            ImageUtil.appendWrappedText(label, e.description, label.width, 0);

            label.add(new ImageItem(0, lock));
            label.append(new TextMetrics(0, ImageUtil.toText(e.unlockTime), label.font));
            label.selectable = false;
            label.layoutItems();


            baseItem.layoutIn(label);
            this.panel.add(baseItem);
            baseItem.layoutIn(label);
        }

        // 如果数据是空的
        if (size == 0) {
            this.panel.add(ImageUtil.createEmptyItem(this.panel.width, (byte) (this.unit / 40)));
        }

        this.addItem(this.panel);
        this.panel.active = true;
        this.panel.layoutItems();
    }


    @Override
    public final void update() {
        super.update();

        if (DeviceState.currentAction == 98) {
            GameData.mainScreen.pendingState = 2;
        } else if (DeviceState.currentAction == 99) {
            GameData.close();
        }

        this.panel.update();
    }

}

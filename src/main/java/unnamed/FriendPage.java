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


    private BaseItem titleBar;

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
        this.font = Theme.normalFont;

        this.panel = new ScrollResetPanel();
        this.panel.setScreenHeight(screenHeight);
        this.panel.active = false;

        int N = top;
        // 标题栏
        this.titleBar = new FriendTitleBar(N, this.width);
        this.add(titleBar);

        titleBar.setImage(ImageUtil.loadImage(GameData.avatarPath));

        LabelItem l2 = new LabelItem();

        l2.font = Theme.normalFont;
        l2.paddingLeft = 20;
        l2.appendText(GameData.nickname, 4158986);
        this.titleBar.add(l2);
        N += this.titleBar.height;

        // 标题
        this.setTitle("好友" + friendName + "的成就", 25, N, 6);
        this.panel.setBounds(0, N += 25, this.width, this.height - (N - top));

        Image star = ImageUtil.loadImage("/res/star.png");
        Image lock = ImageUtil.loadImage("/res/lock-open.png");

        // 构造滚动列表元素
        size = friends.size();
        for (int i = 0; i < size; i++) {
            System.out.println(".................1");
            Achievement e = (Achievement) friends.elementAt(i);

            BaseItem baseItem = new BaseItem();
            baseItem.drawBackground = true;
            baseItem.setStyle(ItemStyles.achievementRow);
            baseItem.width = this.panel.width;

            LabelItem label = new LabelItem();
            label.lineSpacing = (byte) (screenHeight / 40);
            label.paddingTop = 2;
            label.paddingLeft = 2;
            label.font = Theme.normalFont;
            label.highlight = false;

            baseItem.add(label);

            // 名称
            label.appendText(e.title, 0).font = Theme.boldFont;

            label.appendImage(new ImageItem(0, star));
            label.appendValue(e.points + "", 0);


            System.out.println(".................2");
            ImageUtil.appendWrappedText(label, e.description, label.width, 0);

            label.appendImage(new ImageItem(0, lock));
            label.appendValue(ImageUtil.toText(e.unlockTime), 0);
            label.selectable = false;
            label.layout(0);


            baseItem.add(label);
            this.panel.add(baseItem);
            baseItem.add(label);
        }

        // 如果数据是空的
        if (size == 0) {
            this.panel.add(ImageUtil.createEmptyItem(this.panel.width, (byte) (screenHeight / 40)));
        }

        this.add(this.panel);
        this.panel.active = true;
        this.panel.relayout();
    }


    @Override
    public final void onEnter() {
        super.onEnter();

        if (DeviceState.resumeCode == 98) {
            GameData.screenState.currentScreen = 2;
        } else if (DeviceState.resumeCode == 99) {
            GameData.closeScreen();
        }

        this.panel.refresh();
    }

}

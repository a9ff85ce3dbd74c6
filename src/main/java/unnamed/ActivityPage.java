package unnamed;

import java.util.Vector;

import engine.base.DeviceState;

/**
 * 玩家动态页
 */
public final class ActivityPage extends MenuScreen {

    /** 页码 */
    private static int pageNo = 1;

    /** 每页显示行数 */
    private static int pageSize = 10;

    private static int originX;
    private static int originY;

    public static String dataPath;
    public static String playerName;

    public ListView contentPanel;
    private Vector entries;
    private BaseItem titleBar;
    private int cursorY;

    // 构造方法
    public ActivityPage() {
        this.loadData();

        // 字体
        this.font = Theme.normalFont;

        this.cursorY = this.top;

        // 标题栏
        this.titleBar = new ActivityTitleBar(this.cursorY, this.width);
        this.add(this.titleBar);

        this.titleBar.setImage(ImageUtil.loadImage(GameData.avatarPath));

        LabelItem l2 = new LabelItem();

        l2.font = Theme.normalFont;
        l2.paddingLeft = 20;
        l2.appendText(ActivityPage.playerName, 4158986);
        titleBar.add(l2);
        this.cursorY += this.titleBar.height;

        // 标题
        this.setTitle("玩家动态", 25, cursorY, 6);
        this.cursorY += 25;

        // 创建滚动列表
        buildList();

        this.add(this.contentPanel);
        this.contentPanel.active = true;
        this.contentPanel.relayout();
    }

    private void buildList() {
        // 列表
        this.contentPanel = new ActivityListView();

        this.contentPanel.setScreenHeight(screenHeight);
        this.contentPanel.scrollable = true;
        this.contentPanel.active = false;
        this.contentPanel.setBounds(0, cursorY, width, this.height - (cursorY - top));

        // 构造滚动列表元素
        int size = entries.size();
        for (int i = 0; i < size; i++) {
            ActivityRecord e = (ActivityRecord) entries.elementAt(i);

            BaseItem baseItem = new BaseItem();
            baseItem.drawBackground = true;
            baseItem.width = this.contentPanel.width;
            baseItem.setStyle(ItemStyles.activityRow);

            LabelItem label = new LabelItem();
            label.lineSpacing = (byte) (screenHeight / 40);
            label.paddingTop = 2;
            label.paddingLeft = 2;
            label.font = Theme.normalFont;
            label.highlight = false;

            baseItem.add(label);

            //拼接字符串
            ImageUtil.appendWrappedText(label, e.text, label.width, 0);

            //添加内容
            baseItem.add(label);

            this.contentPanel.add(baseItem);
            baseItem.add(label);
        }

        // 如果数据是空的
        if (size == 0) {
            this.contentPanel.add(ImageUtil.createEmptyItem(contentPanel.width, (byte) (screenHeight / 40)));
        } else {
            // 添加页信息
            ImageUtil.addPageNavigator(contentPanel, screenHeight, originX, originY);
        }
    }

    /**
     * 获取玩家动态数据
     */
    private void loadData() {
        this.entries = new Vector<Object>();

        // 获取玩家动态
        this.entries = GameData.requestActivities(ActivityPage.dataPath, ActivityPage.pageNo, ActivityPage.pageSize);

        originX = GameData.totalPages;
        pageNo = originY = GameData.currentPage;
    }

    static void loadDataFor(ActivityPage page) {
        page.loadData();
    }

    static void buildListFor(ActivityPage page) {
        page.buildList();
    }

    /**
     * 左右翻页
     */
    private void switchPage() {
        GameData.showLoading();
        new PageSwitchThread(this).start();
    }

    @Override
    public final void onEnter() {
        super.onEnter();

        if (DeviceState.resumeCode == 98) {
            GameData.screenState.currentScreen = 8;
        } else if (DeviceState.resumeCode == 99) {
            GameData.closeScreen();
        }
        this.contentPanel.refresh();
        this.contentPanel.active = true;
    }

    @Override
    public final void onEvent(Object commander, int paramInt) {
        super.onEvent(commander, paramInt);
        if (commander == this.contentPanel) {
            // 翻页操作
            ListItem selected = this.contentPanel.getSelectedItem();
            if (this.contentPanel.selectedIndex == this.contentPanel.items.size() - 1) {
                PageNavigator navigator = (PageNavigator) selected;
                ListItem sl = (ListItem) navigator.optionList.options.elementAt(navigator.optionList.selectedIndex);

                if (sl.text.equals("上一页")) {
                    System.out.println("...prePage");
                    pageNo--;
                    this.switchPage();
                } else {
                    System.out.println("...nextPage");
                    pageNo++;
                    this.switchPage();
                }
            }
        }
    }
}

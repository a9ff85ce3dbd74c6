package unnamed;

import java.util.Vector;

import engine.base.DeviceState;

/**
 * 玩家动态页
 */
public final class ActivityPage extends MenuScreen {

    /** 页码 */
    private static int pageIndex = 1;

    /** 每页显示行数 */
    private static int pageSize = 10;

    private static int totalPages;
    private static int currentPage;

    public static String dataPath;
    public static String playerName;

    public ListView contentPanel;
    private Vector entries;
    private ItemBox titleBar;
    private int cursorY;

    // 构造方法
    public ActivityPage() {
        // 每次打开都从第一页开始
        pageIndex = 1;
        this.loadData();

        // 字体
        this.font = Theme.defaultFont;

        this.cursorY = this.contentY;

        // 标题栏
        this.titleBar = new ActivityTitleBar(this.cursorY, this.contentWidth);
        this.addItem(this.titleBar);

        this.titleBar.setIcon(ImageUtil.loadImage(GameData.avatarPath));

        LabelItem l2 = new LabelItem();

        l2.font = Theme.defaultFont;
        l2.margin = 20;
        l2.addText(ActivityPage.playerName, 4158986);
        titleBar.layoutIn(l2);
        this.cursorY += this.titleBar.height;

        // 标题
        this.addTextItem("玩家动态", 25, cursorY, 6);
        this.cursorY += 25;

        // 创建滚动列表
        buildList();

        this.addItem(this.contentPanel);
        this.contentPanel.active = true;
        this.contentPanel.layoutItems();
    }

    private void buildList() {
        // 列表
        this.contentPanel = new ListContainer();

        this.contentPanel.setViewHeight(this.unit);
        this.contentPanel.cyclic = true;
        this.contentPanel.active = false;
        this.contentPanel.setBounds(0, cursorY, this.contentWidth, this.contentHeight - (cursorY - this.contentY));

        // 构造滚动列表元素
        int size = entries.size();
        for (int i = 0; i < size; i++) {
            ActivityRecord e = (ActivityRecord) entries.elementAt(i);

            ItemBox baseItem = new ItemBox();
            baseItem.selectable = true;
            baseItem.width = this.contentPanel.width;
            baseItem.setIcon(PageStyle.headSmallImage);

            LabelItem label = new LabelItem();
            label.fontHeight = (byte) (this.unit / 40);
            label.lineGap = 2;
            label.margin = 2;
            label.font = Theme.defaultFont;
            label.scrollable = false;

            baseItem.layoutIn(label);

            //拼接字符串
            ImageUtil.appendWrappedText(label, e.text, label.width, 0);

            //添加内容
            baseItem.layoutIn(label);

            this.contentPanel.add(baseItem);
            baseItem.layoutIn(label);
        }

        // 如果数据是空的
        if (size == 0) {
            this.contentPanel.add(ImageUtil.createEmptyItem(contentPanel.width, (byte) (this.unit / 40)));
        } else {
            // 添加页信息
            ImageUtil.addPageNavigator(contentPanel, this.unit, totalPages, currentPage);
        }
    }

    /**
     * 获取玩家动态数据
     */
    private void loadData() {
        this.entries = new Vector<Object>();

        // 获取玩家动态
        this.entries = GameData.requestActivities(ActivityPage.dataPath, ActivityPage.pageIndex, ActivityPage.pageSize);

        totalPages = GameData.pageCount;
        pageIndex = currentPage = GameData.currentPage;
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
    public final void update() {
        super.update();

        if (DeviceState.currentAction == 98) {
            GameData.mainScreen.pendingState = 8;
        } else if (DeviceState.currentAction == 99) {
            GameData.close();
        }
        this.contentPanel.update();
        this.contentPanel.active = true;
    }

    @Override
    public final void onChoice(Object commander, int paramInt) {
        super.onChoice(commander, paramInt);
        if (commander == this.contentPanel) {
            // 翻页操作
            TextMetrics selected = this.contentPanel.getSelectedItem();
            if (this.contentPanel.selectedIndex == this.contentPanel.items.size() - 1) {
                ItemRef navigator = (ItemRef) selected;
                TextMetrics sl = (TextMetrics) navigator.text.focusables.elementAt(navigator.text.selectedIndex);

                if (sl.text.equals("上一页")) {
                    System.out.println("...prePage");
                    pageIndex--;
                    this.switchPage();
                } else {
                    System.out.println("...nextPage");
                    pageIndex++;
                    this.switchPage();
                }
            }
        }
    }
}

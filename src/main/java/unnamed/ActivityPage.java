/*
 * Builds a paged screen of one player's activity entries: a header bar with an avatar and the
 * player's name, a caption, then a scrolling list filled from GameData. The constructor resets the
 * page to 1 and fetches entries with loadFeeds. buildFeed then turns each entry into a selectable
 * row and appends either an empty placeholder or a page navigator as the last row. The page fields
 * are static and shared by all instances; onChoice moves pageIndex when the last row is chosen,
 * and a PageSwitchThread does the refetch and rebuild. playerId and playerName must be set before
 * construction.
 */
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

    /**
     * Copied from GameData after each fetch and passed to the page navigator row built in
     * buildFeed.
     */
    private static int totalPages;
    private static int currentPage;

    /**
     * Read by loadFeeds and the constructor, so callers set both statics before creating the page.
     */
    public static String playerId;
    public static String playerName;

    public ListView feedList;
    private Vector feeds;
    private ItemBox header;
    /**
     * Running top edge used while stacking the header, caption and list downward; buildFeed reads
     * it to place the list.
     */
    private int cursorY;

    public ActivityPage() {
        // 每次打开都从第一页开始
        pageIndex = 1;
        // Must run before buildFeed, which reads feeds, totalPages and currentPage.
        this.loadFeeds();

        // 字体
        this.font = Theme.defaultFont;

        this.cursorY = this.contentY;

        // 标题栏
        this.header = new ActivityTitleBar(this.cursorY, this.contentWidth);
        this.addItem(this.header);

        this.header.setIcon(ImageUtil.loadImage(GameData.avatarPath));

        LabelItem headerText = new LabelItem();

        headerText.font = Theme.defaultFont;
        headerText.margin = 20;
        headerText.addText(ActivityPage.playerName, 4158986);
        header.layoutIn(headerText);
        this.cursorY += this.header.height;

        // 标题
        this.addTextItem("玩家动态", 25, cursorY, 6);
        // Moves past the caption row, matching the 25 passed to addTextItem above.
        this.cursorY += 25;

        // 创建滚动列表
        buildFeed();

        this.addItem(this.feedList);
        this.feedList.active = true;
        this.feedList.layoutItems();
    }

    private void buildFeed() {
        // 列表
        this.feedList = new ListContainer();

        this.feedList.setScrollUnit(this.unit);
        this.feedList.cyclic = true;
        this.feedList.active = false;
        // The height fills what is left of the content area below cursorY. For example, contentY
        // 40, cursorY 105 and contentHeight 300 give 300 - 65 = 235.
        this.feedList.setBounds(0, cursorY, this.contentWidth, this.contentHeight - (cursorY - this.contentY));

        // 构造滚动列表元素
        int size = feeds.size();
        for (int i = 0; i < size; i++) {
            ActivityRecord e = (ActivityRecord) feeds.elementAt(i);

            ItemBox baseItem = new ItemBox();
            baseItem.selectable = true;
            baseItem.width = this.feedList.width;
            baseItem.setIcon(PageStyle.headSmallImage);

            LabelItem label = new LabelItem();
            label.minLineHeight = (byte) (this.unit / 40);
            label.paddingTop = 2;
            label.margin = 2;
            label.font = Theme.defaultFont;
            label.scrollable = false;

            // Laid out before any text is added; label.width, used for wrapping just below, is
            // read after this call.
            baseItem.layoutIn(label);

            //拼接字符串
            ImageUtil.appendWrappedText(label, e.text, label.width, 0);

            //添加内容
            baseItem.layoutIn(label);

            this.feedList.add(baseItem);
            baseItem.layoutIn(label);
        }

        // 如果数据是空的
        if (size == 0) {
            this.feedList.add(ImageUtil.createEmptyItem(feedList.width, (byte) (this.unit / 40)));
        } else {
            // 添加页信息
            ImageUtil.addPageNavigator(feedList, this.unit, totalPages, currentPage);
        }
    }

    /**
     * 获取玩家动态数据
     */
    private void loadFeeds() {
        this.feeds = new Vector<Object>();

        // 获取玩家动态
        this.feeds = GameData.requestActivities(ActivityPage.playerId, ActivityPage.pageIndex, ActivityPage.pageSize);

        // pageIndex is overwritten with GameData.currentPage, so an out-of-range value set by
        // onChoice is replaced by what GameData reports after the request.
        totalPages = GameData.pageCount;
        pageIndex = currentPage = GameData.currentPage;
    }

    /**
     * Static bridges let PageSwitchThread reach these private methods from its own thread.
     */
    static void loadFeedsFor(ActivityPage page) {
        page.loadFeeds();
    }

    static void buildFeedFor(ActivityPage page) {
        page.buildFeed();
    }

    /**
     * 左右翻页
     */
    private void reloadFeeds() {
        // The loading indicator shown here is hidden by PageSwitchThread once the new list is in
        // place.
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
        this.feedList.update();
        // Reactivated every frame, which also covers a fresh list swapped in by PageSwitchThread.
        this.feedList.active = true;
    }

    @Override
    public final void onChoice(Object source, int actionType) {
        super.onChoice(source, actionType);
        if (source == this.feedList) {
            // 翻页操作
            TextMetrics selected = this.feedList.getSelectedItem();
            // Only the last row, where buildFeed puts the page navigator, triggers paging.
            if (this.feedList.selectedIndex == this.feedList.items.size() - 1) {
                ItemRef pager = (ItemRef) selected;
                // Picks the focused button inside the navigator row.
                TextMetrics button = (TextMetrics) pager.text.focusables.elementAt(pager.text.selectedIndex);

                // Any button not labelled as the previous-page button is treated as next page.
                if (button.text.equals("上一页")) {
                    System.out.println("...prePage");
                    // No bounds check happens here; loadFeeds replaces pageIndex with
                    // GameData.currentPage after fetching.
                    pageIndex--;
                    this.reloadFeeds();
                } else {
                    System.out.println("...nextPage");
                    pageIndex++;
                    this.reloadFeeds();
                }
            }
        }
    }
}

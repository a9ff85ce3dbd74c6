package unnamed;

import engine.base.DeviceState;

import java.util.Vector;

/**
 * Paged activity feed of one player, with a header block on top and a pager row at the end.
 */
public final class PlayerFeedPage extends MenuScreen {
  private static int pageIndex = 1;
  private static int pageSize = 10;
  private static int totalPages;
  private static int currentPage;
  /**
   * playerId and playerName are static and must be set before the page is constructed, since the
   * constructor fetches straight away.
   */
  public static String playerId;
  public static String playerName;
  public ListView feedList;
  private Vector feeds;
  private ItemBox header;
  private int cursorY;
  
  public PlayerFeedPage() {
    // The fetch comes first so feeds is filled before buildFeed reads it. Every opening starts
    // on the first page.
    pageIndex = 1;
    loadFeeds();
    font = Theme.defaultFont;
    cursorY = contentY;
    header = new FeedHeaderBox(this, cursorY, contentWidth);
    addItem(header);
    header.setIcon(ImageUtil.loadImage(GameData.avatarPath));
    LabelItem headerText = new LabelItem();
    headerText.font = Theme.defaultFont;
    headerText.margin = 20;
    headerText.addText(playerName, 4158986);
    header.layoutIn(headerText);
    // cursorY stacks downward: top, then the header height, then 25 for the title. For example,
    // top 20 and header 40 give 85.
    cursorY = cursorY + header.height;
    addTextItem("玩家动态", 25, cursorY, 6);
    cursorY = cursorY + 25;
    buildFeed();
    addItem(feedList);
    feedList.active = true;
    feedList.layoutItems();
  }
  
  private void buildFeed() {
    feedList = new ListContainer();
    feedList.setScrollUnit(unit);
    feedList.cyclic = true;
    feedList.active = false;
    // The height is whatever remains below the header and title. For example, height 280 with
    // cursorY 85 and top 20 gives 215.
    feedList.setBounds(0, cursorY, contentWidth, 
        contentHeight - (cursorY - contentY));
    int total = feeds.size();
    
    for (int i = 0; i < total; i++) {
      ActivityRecord f = (ActivityRecord) feeds.elementAt(i);
      ItemBox itemBox = new ItemBox();
      itemBox.selectable = true;
      itemBox.width = feedList.width;
      itemBox.setIcon(PageStyle.headSmallImage);
      LabelItem descLabel = new LabelItem();
      descLabel.minLineHeight = (byte) (unit / 40);
      descLabel.paddingTop = 2;
      descLabel.margin = 2;
      descLabel.font = Theme.defaultFont;
      descLabel.scrollable = false;
      itemBox.layoutIn(descLabel);
      ImageUtil.appendWrappedText(descLabel, f.text, 
          descLabel.width, 0);
      itemBox.layoutIn(descLabel);
      feedList.add(itemBox);
      itemBox.layoutIn(descLabel);
    }

    // An empty feed shows a placeholder row instead of the pager.
    if (total == 0) {
      feedList.add(ImageUtil.createEmptyItem(feedList.width, 
          (byte) (unit / 40)));
    } else {
      ImageUtil.addPageNavigator(feedList, unit, totalPages, currentPage);
    }
  }
  
  private void loadFeeds() {
    feeds = new Vector();
    feeds = GameData.requestActivities(playerId, pageIndex, pageSize);
    totalPages = GameData.pageCount;
    currentPage = GameData.currentPage;
    // The next request continues from the page the fetch reports, not the one asked for.
    pageIndex = currentPage;
  }
  
  /**
   * Fetch and rebuild run on FeedReloadThread, which hides the loading indicator when done.
   */
  private void reloadFeeds() {
    GameData.showLoading();
    new FeedReloadThread(this).start();
  }
  
  public final void onChoice(Object source, int actionType) {
    super.onChoice(source, actionType);
    
    // Only the last row, the pager, reacts to selection. Feed rows are display only.
    if (source == feedList) {
      TextMetrics selected = feedList.getSelectedItem();
      
      // the last row holds the page navigation
      if (feedList.selectedIndex == feedList.items.size() - 1) {
        ItemRef pager = (ItemRef) selected;
        TextMetrics button = (TextMetrics) pager.text.focusables.elementAt(pager.text.selectedIndex);
        
        if (button.text.equals("上一页")) {
          System.out.println("...prePage");
          pageIndex--;
          reloadFeeds();
        } else {
          System.out.println("...nextPage");
          pageIndex++;
          reloadFeeds();
        }
      }
    }
  }
  
  public final void update() {
    super.update();
    
    if (DeviceState.currentAction == 98) {
      GameData.mainScreen.pendingState = 8;
    } else if (DeviceState.currentAction == 99) {
      GameData.close();
    }
    
    feedList.update();
    feedList.active = true;
  }
  
  /**
   * Static bridges that let FeedReloadThread reach the private load and build steps.
   */
  static void loadFeedsFor(PlayerFeedPage page) {
    page.loadFeeds();
  }
  
  static void buildFeedFor(PlayerFeedPage page) {
    page.buildFeed();
  }
}

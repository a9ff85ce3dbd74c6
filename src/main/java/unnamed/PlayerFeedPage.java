package unnamed;

import engine.base.InputState;

import java.util.Vector;

/**
 * Paged activity feed of one player, with a header block on top and a pager row at the end.
 */
public final class PlayerFeedPage extends BaseScreen {
  private static int pageIndex = 1;
  private static int pageSize = 10;
  private static int listStart;
  private static int listEnd;
  /**
   * userId and title are static and must be set before the page is constructed, since the
   * constructor fetches straight away.
   */
  public static String userId;
  public static String title;
  public Component feedList;
  private Vector feeds;
  private ItemBox header;
  private int yOffset;
  
  public PlayerFeedPage() {
    // The fetch comes first so feeds is filled before buildFeed reads it.
    loadFeeds();
    font = Resources.defaultFont;
    yOffset = top;
    header = new FeedHeaderBox(this, yOffset, width);
    add(header);
    header.addChild(ListFactory.createHeader(GameController.viewedPlayer));
    TextItem headerText = new TextItem();
    headerText.font = Resources.defaultFont;
    headerText.padding = 20;
    headerText.addText(title, 4158986);
    header.addChild(headerText);
    // yOffset stacks downward: top, then the header height, then 25 for the title. For example,
    // top 20 and header 40 give 85.
    yOffset = yOffset + header.height;
    addTitle("玩家动态", 25, yOffset, 6);
    yOffset = yOffset + 25;
    buildFeed();
    add(feedList);
    feedList.active = true;
    feedList.layoutItems();
  }
  
  private void buildFeed() {
    feedList = new ListContainer();
    feedList.setViewHeight(screenHeight);
    feedList.scrollable = true;
    feedList.active = false;
    // The height is whatever remains below the header and title. For example, height 280 with
    // yOffset 85 and top 20 gives 215.
    feedList.setBounds(0, yOffset, width, 
        height - (yOffset - top));
    int total = feeds.size();
    
    for (int i = 0; i < total; i++) {
      FeedEntry f = (FeedEntry) feeds.elementAt(i);
      ItemBox itemBox = new ItemBox();
      itemBox.selectable = true;
      itemBox.width = feedList.width;
      itemBox.setStyle(PageStyle.itemStyle);
      TextItem descLabel = new TextItem();
      // This is cast to byte. screenHeight / 40 is 8 on a 320 high screen.
      descLabel.lineGap = (byte) (screenHeight / 40);
      descLabel.margin = 2;
      descLabel.padding = 2;
      descLabel.font = Resources.defaultFont;
      descLabel.showFrame = false;
      itemBox.addChild(descLabel);
      ListFactory.fillText(descLabel, f.text, 
          descLabel.width, 0);
      itemBox.addChild(descLabel);
      feedList.addItem(itemBox);
      itemBox.addChild(descLabel);
    }

    // An empty feed shows a placeholder row instead of the pager.
    if (total == 0) {
      feedList.addItem(ListFactory.emptyItem(feedList.width, 
          (byte) (screenHeight / 40)));
    } else {
      ListFactory.addPager(feedList, screenHeight, listStart, listEnd);
    }
  }
  
  private void loadFeeds() {
    feeds = new Vector();
    feeds = GameController.getPlayerFeeds(userId, pageIndex, pageSize);
    listStart = GameController.pageTotal;
    listEnd = GameController.pageNumber;
    // The next request continues from the page the fetch reports, not the one asked for.
    pageIndex = listEnd;
  }
  
  /**
   * Fetch and rebuild run on FeedReloadThread, which hides the loading indicator when done.
   */
  private void reloadFeeds() {
    GameController.instance.showLoading();
    FeedReloadThread t = new FeedReloadThread(this);
    t.start();
  }
  
  public final void onItemAction(Object source, int actionType) {
    super.onItemAction(source, actionType);
    
    // Only the last row, the pager, reacts to selection. Feed rows are display only.
    if (source == feedList) {
      ChoiceItem selected = feedList.getSelected();
      
      // the last row holds the page navigation
      if (feedList.selectedIndex == feedList.elements.size() - 1) {
        ItemRef descRef = (ItemRef) selected;
        ChoiceItem desc = (ChoiceItem) descRef.target.focusables.elementAt(descRef.target.selectedIndex);
        
        if (desc.text.equals("上一页")) {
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
  
  public final void onUpdate() {
    super.onUpdate();
    
    if (InputState.lastCommand == 98) {
      GameController controller = GameController.instance;
      int k = 8;
      controller.state = k;
    } else if (InputState.lastCommand == 99) {
      GameController.handleExit();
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

package unnamed;

import engine.base.DeviceState;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/**
 * Paged list of incoming friend requests, where each row offers accept and decline.
 */
public final class FriendRequestPage extends MenuScreen {
  /**
   * Paging state is static, so a reopened page resumes at the last page shown.
   */
  private static int listPage = 1;
  private static int listCount = 10;
  private static int totalPages;
  private static int currentPage;
  public static UserEntry selectedFriend = null;
  private ListView requestList;
  private static Vector requests;
  private int titleHeight = 25;
  
  public FriendRequestPage() {
    addTextItem("好友请求", titleHeight, contentY, 10);
    buildList();
  }
  
  public final void buildList() {
    requests = GameData.queryRequests(listPage, listCount);
    // totalPages and currentPage take the total and current page reported by the last fetch. The
    // next request continues from the reported page rather than the requested one.
    totalPages = GameData.pageCount;
    currentPage = GameData.currentPage;
    listPage = currentPage;

    requestList = new ListContainer();
    requestList.setScrollUnit(unit);
    requestList.cyclic = true;
    requestList.setBounds(contentX, contentY + titleHeight, contentWidth, 
        contentHeight-titleHeight - Theme.defaultFont.getHeight());

    int total = requests.size();
    for (int i = 0; i < total; i++) {
      UserEntry f = (UserEntry) requests.elementAt(i);
      ItemBox itemBox = new ItemBox();
      itemBox.selectable = true;
      itemBox.width = requestList.width;
      itemBox.setIcon(PageStyle.headSmallImage);
      LabelItem descLabel = new LabelItem();
      // This is cast to byte, so the gap holds only while unit / 12 is at most 127. A 240
      // wide screen gives 20.
      descLabel.minLineHeight = (byte) (unit / 12);
      descLabel.paddingTop = 2;
      descLabel.margin = 2;
      descLabel.font = Theme.defaultFont;
      descLabel.scrollable = false;
      itemBox.layoutIn(descLabel);
      descLabel.addText(f.name + " 想添加你为好友", 0).font = Theme.defaultFont;
      // "accept" and "decline" are the two selectable choices of each row
      descLabel.focusables.addElement(descLabel.addText("同意", 4158986));
      TextMetrics decline = new TextMetrics(4158986, "拒绝", descLabel.font);
      descLabel.append(decline);
      decline.x = decline.x + 10;
      descLabel.focusables.addElement(descLabel.items.lastElement());
      descLabel.active = false;
      descLabel.select(0);
      itemBox.layoutIn(descLabel);
      requestList.add(itemBox);
      itemBox.layoutIn(descLabel);
    }

    // An empty result shows a placeholder row instead of the pager.
    if (requests.size() == 0) {
      requestList.add(ImageUtil.createEmptyItem(requestList.width, 
          (byte) (unit / 40)));
    } else {
      ImageUtil.addPageNavigator(requestList, unit, totalPages, currentPage);
    }

    addItem(requestList);
    requestList.layoutItems();
    requestList.active = true;
  }
  
  private void reloadPage() {
    // The old list is removed before the reload thread builds a new one, so it is never drawn
    // alongside the replacement.
    items.removeElement(requestList);
    GameData.showLoading();
    (new FriendListReloadThread(this)).start();
  }
  
  public final void onChoice(Object source, int actionType) {
    super.onChoice(source, actionType);
    
    if (source == requestList) {
      TextMetrics selected = requestList.getSelectedItem();
      
      // the last row holds the page navigation
      if (requestList.selectedIndex == requestList.items.size() - 1) {
        ItemRef pager = (ItemRef) selected;
        TextMetrics button = (TextMetrics) pager.text.focusables.elementAt(pager.text.selectedIndex);
        
        if (button.text.equals("上一页")) {
          System.out.println("...prePage");
          listPage--;
          reloadPage();
        } else {
          System.out.println("...nextPage");
          listPage++;
          reloadPage();
        }
      } else {
        ItemBox itemBox = (ItemBox) requestList.getSelectedItem();
        // Data rows come first and the pager is last, so the list index is also the index into
        // requests.
        selectedFriend = (UserEntry) requests.elementAt(requestList.selectedIndex);
        
        // Focusable 0 of a row is accept, which takes effect at once. Decline first asks for
        // confirmation through popup slot 1.
        if (itemBox.host.selectedIndex == 0) {
          GameData.addFriend(selectedFriend.id);
          reloadPage();
        } else {
          FriendRequestAction cmd = new FriendRequestAction(this);
          cmd.showMessage("确认忽略?");
          GameData.popups[1] = cmd;
        }
      }
    }
  }
  
  public final void update() {
    super.update();
    
    // Handling a command does not end the frame here, so the list below still updates.
    if (DeviceState.currentAction == 98) {
      GameData.mainScreen.pendingState = 5;
    } else if (DeviceState.currentAction == 99) {
      GameData.close();
    }
    
    // With the first row selected, the up key is swallowed and the list is not updated, so the
    // selection cannot move above the top row.
    if (requestList.active & requestList.selectedIndex == 0 && 
        DeviceState.currentAction == Canvas.UP) {
      requestList.selectedIndex = 0;
      requestList.active = true;
      return;
    } else {
      requestList.active = true;
      requestList.update();
    }
  }
  
  /**
   * Static so FriendRequestAction can reject and reload once the decline is confirmed.
   */
  static void ignoreRequest(FriendRequestPage page, UserEntry user) {
    GameData.ignoreUser(user.id);
    page.reloadPage();
  }

}

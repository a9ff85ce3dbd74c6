package unnamed;

import engine.base.DeviceState;

import java.util.Vector;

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
  private ListView friendList;
  private static Vector friends;
  private int margin = 25;
  
  public FriendRequestPage() {
    int i = contentY;
    addTextItem("好友请求", margin, i, 10);
    buildList();
  }
  
  public final void buildList() {
    friends = GameData.queryRequests(listPage, listCount);
    // totalPages and currentPage take the total and current page reported by the last fetch. The next
    // request continues from the reported page rather than the requested one.
    totalPages = GameData.pageCount;
    currentPage = GameData.currentPage;
    listPage = currentPage;

    friendList = new ListContainer();
    friendList.setViewHeight(unit);
    friendList.cyclic = true;
    friendList.setBounds(contentX, contentY + margin, contentWidth, 
        contentHeight-margin - Theme.defaultFont.getHeight());

    int total = friends.size();
    for (int i = 0; i < total; i++) {
      UserEntry f = (UserEntry) friends.elementAt(i);
      ItemBox itemBox = new ItemBox();
      itemBox.selectable = true;
      itemBox.width = friendList.width;
      itemBox.setIcon(PageStyle.headSmallImage);
      LabelItem descLabel = new LabelItem();
      // This is cast to byte, so the gap holds only while unit / 12 is at most 127. A 240
      // wide screen gives 20.
      descLabel.fontHeight = (byte) (unit / 12);
      descLabel.lineGap = 2;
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
      friendList.add(itemBox);
      itemBox.layoutIn(descLabel);
    }

    // An empty result shows a placeholder row instead of the pager.
    if (friends.size() == 0) {
      friendList.add(ImageUtil.createEmptyItem(friendList.width, 
          (byte) (unit / 40)));
    } else {
      ImageUtil.addPageNavigator(friendList, unit, totalPages, currentPage);
    }

    addItem(friendList);
    friendList.layoutItems();
    friendList.active = true;
  }
  
  private void reloadPage() {
    // The old list is removed before the reload thread builds a new one, so it is never drawn
    // alongside the replacement.
    items.removeElement(friendList);
    GameData.mainScreen.showLoading();
    (new FriendListReloadThread(this)).start();
  }
  
  public final void onChoice(Object source, int actionType) {
    super.onChoice(source, actionType);
    
    if (source == friendList) {
      TextMetrics selected = friendList.getSelectedItem();
      
      // the last row holds the page navigation
      if (friendList.selectedIndex == friendList.items.size() - 1) {
        ItemRef descRef = (ItemRef) selected;
        TextMetrics desc = (TextMetrics) descRef.text.focusables.elementAt(descRef.text.selectedIndex);
        
        if (desc.text.equals("上一页")) {
          System.out.println("...prePage");
          listPage--;
          reloadPage();
        } else {
          System.out.println("...nextPage");
          listPage++;
          reloadPage();
        }
      } else {
        ItemBox respBox = (ItemBox) friendList.getSelectedItem();
        // Data rows come first and the pager is last, so the list index is also the index into
        // friends.
        selectedFriend = (UserEntry) friends.elementAt(friendList.selectedIndex);
        
        // Focusable 0 of a row is accept, which takes effect at once. Decline first asks for
        // confirmation through popup slot 1.
        if (respBox.host.selectedIndex == 0) {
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
      GameData controller = GameData.mainScreen;
      int k = 5;
      controller.pendingState = k;
    } else if (DeviceState.currentAction == 99) {
      GameData.close();
    }
    
    // With the first row selected, command 1 is swallowed and the list is not updated, so the
    // selection cannot move above the top row.
    if (friendList.active & friendList.selectedIndex == 0 && 
        DeviceState.currentAction == 1) {
      friendList.selectedIndex = 0;
      friendList.active = true;
      return;
    } else {
      friendList.active = true;
      friendList.update();
    }
  }
  
  /**
   * Static so FriendRequestAction can reject and reload once the decline is confirmed.
   */
  static void removeFriend(FriendRequestPage owner, UserEntry friend) {
    GameData.ignoreUser(friend.id);
    owner.reloadPage();
  }

}

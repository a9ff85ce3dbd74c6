package unnamed;

import engine.base.InputState;

import java.util.Vector;

/**
 * Paged list of incoming friend requests, where each row offers accept and decline.
 */
public final class FriendRequestPage extends BaseScreen {
  /**
   * Paging state is static, so a reopened page resumes at the last page shown.
   */
  private static int pageIndex = 1;
  private static int pageSize = 10;
  private static int listStart;
  private static int listEnd;
  public static FriendEntry selectedFriend = null;
  private Component friendList;
  private static Vector friends;
  private int margin = 25;
  
  public FriendRequestPage() {
    int i = top;
    addTitle("好友请求", margin, i, 10);
    buildList();
  }
  
  public final void buildList() {
    friends = GameController.getFriendRequests(pageIndex, pageSize);
    // listStart and listEnd take the total and current page reported by the last fetch. The next
    // request continues from the reported page rather than the requested one.
    listStart = GameController.pageTotal;
    listEnd = GameController.pageNumber;
    pageIndex = listEnd;

    friendList = new ListContainer();
    friendList.setViewHeight(screenHeight);
    friendList.scrollable = true;
    friendList.setBounds(left, top + margin, width, 
        height-margin - Resources.defaultFont.getHeight());

    int total = friends.size();
    for (int i = 0; i < total; i++) {
      FriendEntry f = (FriendEntry) friends.elementAt(i);
      ItemBox itemBox = new ItemBox();
      itemBox.selectable = true;
      itemBox.width = friendList.width;
      itemBox.setStyle(PageStyle.itemStyle);
      TextItem descLabel = new TextItem();
      // This is cast to byte, so the gap holds only while screenHeight / 12 is at most 127. A 320
      // high screen gives 26.
      descLabel.lineGap = (byte) (screenHeight / 12);
      descLabel.margin = 2;
      descLabel.padding = 2;
      descLabel.font = Resources.defaultFont;
      descLabel.showFrame = false;
      itemBox.addChild(descLabel);
      descLabel.addText(f.name + " 想添加你为好友", 0).font = Resources.defaultFont;
      // "accept" and "decline" are the two selectable choices of each row
      descLabel.focusables.addElement(descLabel.addText("同意", 4158986));
      ChoiceItem decline = new ChoiceItem(4158986, "拒绝", descLabel.font);
      descLabel.append(decline);
      decline.offsetX = decline.offsetX + 10;
      descLabel.focusables.addElement(descLabel.elements.lastElement());
      descLabel.active = false;
      descLabel.setSelected(0);
      itemBox.addChild(descLabel);
      friendList.addItem(itemBox);
      itemBox.addChild(descLabel);
    }

    // An empty result shows a placeholder row instead of the pager.
    if (friends.size() == 0) {
      friendList.addItem(ListFactory.emptyItem(friendList.width, 
          (byte) (screenHeight / 40)));
    } else {
      ListFactory.addPager(friendList, screenHeight, listStart, listEnd);
    }

    add(friendList);
    friendList.layoutItems();
    friendList.active = true;
  }
  
  private void reloadPage() {
    // The old list is removed before the reload thread builds a new one, so it is never drawn
    // alongside the replacement.
    components.removeElement(friendList);
    GameController.instance.showLoading();
    (new FriendListReloadThread(this)).start();
  }
  
  public final void onItemAction(Object source, int actionType) {
    super.onItemAction(source, actionType);
    
    if (source == friendList) {
      ChoiceItem selected = friendList.getSelected();
      
      // the last row holds the page navigation
      if (friendList.selectedIndex == friendList.elements.size() - 1) {
        ItemRef descRef = (ItemRef) selected;
        ChoiceItem desc = (ChoiceItem) descRef.target.focusables.elementAt(descRef.target.selectedIndex);
        
        if (desc.text.equals("上一页")) {
          System.out.println("...prePage");
          pageIndex--;
          reloadPage();
        } else {
          System.out.println("...nextPage");
          pageIndex++;
          reloadPage();
        }
      } else {
        ItemBox respBox = (ItemBox) friendList.getSelected();
        // Data rows come first and the pager is last, so the list index is also the index into
        // friends.
        selectedFriend = (FriendEntry) friends.elementAt(friendList.selectedIndex);
        
        // Focusable 0 of a row is accept, which takes effect at once. Decline first asks for
        // confirmation through popup slot 1.
        if (respBox.content.selectedIndex == 0) {
          GameController.acceptFriend(selectedFriend.id);
          reloadPage();
        } else {
          FriendRequestAction cmd = new FriendRequestAction(this);
          cmd.setPrompt("确认忽略?");
          GameController.popups[1] = cmd;
        }
      }
    }
  }
  
  public final void onUpdate() {
    super.onUpdate();
    
    // Handling a command does not end the frame here, so the list below still updates.
    if (InputState.lastCommand == 98) {
      GameController controller = GameController.instance;
      int k = 5;
      controller.state = k;
    } else if (InputState.lastCommand == 99) {
      GameController.handleExit();
    }
    
    // With the first row selected, command 1 is swallowed and the list is not updated, so the
    // selection cannot move above the top row.
    if (friendList.active & friendList.selectedIndex == 0 && 
        InputState.lastCommand == 1) {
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
  static void removeFriend(FriendRequestPage owner, FriendEntry friend) {
    GameController.rejectFriend(friend.id);
    owner.reloadPage();
  }

}

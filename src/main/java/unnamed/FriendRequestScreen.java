/*
 * Paged friend-request screen. buildList queries a page of requests, builds one row per request
 * with accept and ignore actions plus a navigation row, and adds the list to the screen. Page
 * state and the request vector are static and shared with FriendListRefreshThread and
 * ConfirmIgnoreCommand. Accepting, ignoring and paging all remove the current list and rebuild it
 * on a background thread, and ignoring first asks for confirmation through a dialog.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import engine.base.DeviceState;

public final class FriendRequestScreen extends MenuScreen {
	private static int listPage = 1;
	private static int listCount = 10;
	private static int totalPages;
	private static int currentPage;
	/**
	 * Set when a request row is chosen and read later by ConfirmIgnoreCommand, so it must stay
	 * valid until the dialog closes.
	 */
	public static UserEntry selectedFriend = null;
	private ListView requestList;
	private static Vector requests;
	private int titleHeight = 25;

	public FriendRequestScreen() {
		addTextItem("好友请求", this.titleHeight, this.contentY, 10);
		this.buildList();
	}

	public final void buildList() {
		requests = GameData.queryRequests(listPage, listCount);
		totalPages = GameData.pageCount;
		currentPage = GameData.currentPage;
		// listPage takes the page value GameData reports, replacing the one requested.
		listPage = currentPage;
		this.requestList = new ListContainer();
		this.requestList.setScrollUnit(this.unit);
		this.requestList.cyclic = true;
		// The list height leaves room for one line of the theme font below it.
		this.requestList.setBounds(this.contentX, this.contentY + this.titleHeight, this.contentWidth, this.contentHeight - this.titleHeight - Theme.defaultFont.getHeight());

		int i;
		for (i = 0; i < requests.size(); ++i) {
			UserEntry entry = (UserEntry) requests.elementAt(i);
			ItemBox item = new ItemBox();
			item.selectable = true;
			item.width = this.requestList.width;
			item.setIcon(PageStyle.headSmallImage);
			LabelItem content = new LabelItem();
			content.minLineHeight = (byte) (this.unit / 12);
			content.paddingTop = 2;
			content.margin = 2;
			content.font = Theme.defaultFont;
			content.scrollable = false;
			item.layoutIn(content);
			TextMetrics nameLabel = content.addText(entry.name + " 想添加你为好友", 0);
			nameLabel.font = Theme.defaultFont;
			// Button 0 is the accept label and button 1 the "拒绝" link; onChoice accepts on index 0
			// and asks for confirmation otherwise.
			content.focusables.addElement(content.addText("同意", 4158986));
			TextMetrics link = new TextMetrics(4158986, "拒绝", content.font);
			content.append(link);
			link.x += 10;
			content.focusables.addElement(content.items.lastElement());
			content.active = false;
			content.select(0);
			item.layoutIn(content);
			this.requestList.add(item);
			item.layoutIn(content);
		}

		if (requests.size() == 0) {
			this.requestList.add(ImageUtil.createEmptyItem(this.requestList.width, (byte) (this.unit / 40)));
		} else {
			ImageUtil.addPageNavigator(this.requestList, this.unit, totalPages, currentPage);
		}

		// Every call adds a new list to the screen, so callers must remove the old one first, as
		// reloadPage does.
		this.addItem(this.requestList);
		this.requestList.layoutItems();
		this.requestList.active = true;
	}

	private void reloadPage() {
		this.items.removeElement(this.requestList);
		GameData.showLoading();
		new FriendListRefreshThread(this).start();
	}

	public final void update() {
		super.update();
		if (DeviceState.currentAction == 98) {
			GameData.mainScreen.pendingState = 5;
		} else if (DeviceState.currentAction == 99) {
			GameData.close();
		}

		// Pressing up on the first row keeps it selected and skips this frame's list update, so
		// the list never sees that press.
		if (this.requestList.active & this.requestList.selectedIndex == 0 && DeviceState.currentAction == Canvas.UP) {
			this.requestList.selectedIndex = 0;
			this.requestList.active = true;
			return;
		}

		this.requestList.active = true;
		this.requestList.update();
	}

	public final void onChoice(Object source, int choiceIndex) {
		super.onChoice(source, choiceIndex);
		if (source == this.requestList) {
			TextMetrics selected = this.requestList.getSelectedItem();
			// The last entry is the page navigation bar.
			if (this.requestList.selectedIndex == this.requestList.items.size() - 1) {
				ItemRef pager = (ItemRef) selected;
				TextMetrics button = (TextMetrics) pager.text.focusables.elementAt(pager.text.selectedIndex);
				if (button.text.equals("上一页")) {
					System.out.println("...prePage");
					--listPage;
					this.reloadPage();
				} else {
					System.out.println("...nextPage");
					++listPage;
					this.reloadPage();
				}
			} else {
				ItemBox itemBox = (ItemBox) this.requestList.getSelectedItem();
				// Rows map to requests by index because only request rows come before the
				// navigation row.
				selectedFriend = (UserEntry) requests.elementAt(this.requestList.selectedIndex);
				if (itemBox.host.selectedIndex == 0) {
					GameData.addFriend(selectedFriend.id);
					this.reloadPage();
				} else {
					ConfirmIgnoreCommand command = new ConfirmIgnoreCommand(this);
					command.showMessage("确认忽略?");
					// The dialog is stored in slot 1 of GameData.popups; its onClose runs
					// ignoreRequest when the result is 1.
					GameData.popups[1] = command;
				}
			}

		}
	}

	static void ignoreRequest(FriendRequestScreen screen, UserEntry user) {
		GameData.ignoreUser(user.id);
		screen.reloadPage();
	}
}

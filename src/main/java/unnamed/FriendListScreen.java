/*
 * Friends page (state 5), the first page. A row of links above the list leads to the friend
 * requests (10) and search (7) pages, a row below it to the comments (4), messages (6) and
 * featured games (11) pages. The list holds the user's friends, paged, each with "成就" (the
 * friend's achievements, state 12) and "删除" (FriendDeleteCommand, after confirming). Up from
 * the first row and down from the last move the focus to the link rows. Paging reloads through
 * FriendAcceptThread.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import engine.base.DeviceState;

public final class FriendListScreen extends MenuScreen {
	private static int listPage = 1;
	private static int listCount = 10;
	private static int totalPages;
	/** The friends on the page; list row i is friend i. */
	public static Vector friends;
	/** Set when a friend row is chosen; read by FriendDeleteCommand. */
	public static UserEntry selectedFriend;
	public ListView friendList;
	public LabelItem topLinks;
	public LabelItem bottomLinks;
	private int titleHeight = 25;

	public FriendListScreen() {
		addTextItem("好友", this.titleHeight, this.contentY, 10);
		loadFriends();
		buildLinks(this);
		this.setFriends(friends);
	}

	static void loadFriends() {
		friends = GameData.queryFriends(listPage, listCount);
		totalPages = GameData.pageCount;
		listPage = GameData.currentPage;
	}

	/** Builds the two link rows. */
	static void buildLinks(FriendListScreen screen) {
		screen.items.removeElement(screen.topLinks);
		screen.items.removeElement(screen.bottomLinks);
		screen.topLinks = screen.linkRow(new String[] { "好友请求", "搜索" }, screen.contentY + screen.titleHeight);
		screen.bottomLinks = screen.linkRow(new String[] { "评论", "消息", "精品游戏" }, screen.contentY + screen.contentHeight - screen.titleHeight);
	}

	private LabelItem linkRow(String[] labels, int top) {
		LabelItem row = new LabelItem();
		row.font = Theme.defaultFont;
		row.focusables.addElement(row.addText(labels[0], 4158986));
		for (int i = 1; i < labels.length; ++i) {
			TextMetrics link = new TextMetrics(4158986, labels[i], row.font);
			row.append(link);
			link.x += 10;
			row.focusables.addElement(row.items.lastElement());
		}
		row.horizontal = true;
		row.active = false;
		row.setBounds(this.contentX + 10, top, this.contentWidth - 10, this.titleHeight);
		row.select(0);
		this.addItem(row);
		return row;
	}

	/** Replaces the friend list with one row per friend and the page navigator. */
	public final void setFriends(Vector list) {
		this.items.removeElement(this.friendList);
		this.friendList = new ListContainer();
		this.friendList.setScrollUnit(this.unit);
		this.friendList.cyclic = true;
		this.friendList.setBounds(this.contentX, this.contentY + this.titleHeight * 2, this.contentWidth, this.contentHeight - this.titleHeight * 3);
		for (int i = 0; i < list.size(); ++i) {
			UserEntry entry = (UserEntry) list.elementAt(i);
			ItemBox item = new ItemBox();
			item.selectable = true;
			item.width = this.friendList.width;
			item.setIcon(PageStyle.headSmallImage);
			LabelItem content = new LabelItem();
			content.font = Theme.defaultFont;
			content.scrollable = false;
			content.addText(entry.name, 0);
			// Button 0 opens the achievements, button 1 deletes.
			content.focusables.addElement(content.addText("成就", 4158986));
			TextMetrics link = new TextMetrics(4158986, "删除", content.font);
			content.append(link);
			link.x += 10;
			content.focusables.addElement(content.items.lastElement());
			content.active = false;
			content.select(0);
			item.layoutIn(content);
			this.friendList.add(item);
		}
		if (list.size() == 0) {
			this.friendList.add(ImageUtil.createEmptyItem(this.friendList.width, (byte) (this.unit / 40)));
		} else {
			ImageUtil.addPageNavigator(this.friendList, this.unit, totalPages, listPage);
		}
		this.addItem(this.friendList);
		this.friendList.active = true;
		this.friendList.layoutItems();
	}

	public final void update() {
		super.update();
		int action = DeviceState.pressedAction;
		if (this.topLinks.active) {
			if (action == Canvas.DOWN) {
				this.topLinks.active = false;
				this.friendList.active = true;
			} else {
				this.topLinks.update();
			}
		} else if (this.bottomLinks.active) {
			if (action == Canvas.UP) {
				this.bottomLinks.active = false;
				this.friendList.active = true;
			} else {
				this.bottomLinks.update();
			}
		} else if (action == Canvas.UP && this.friendList.selectedIndex == 0) {
			this.friendList.active = false;
			this.topLinks.active = true;
		} else if (action == Canvas.DOWN && this.friendList.selectedIndex == this.friendList.items.size() - 1) {
			this.friendList.active = false;
			this.bottomLinks.active = true;
		} else {
			this.friendList.update();
		}
	}

	public final void onChoice(Object source, int index) {
		super.onChoice(source, index);
		if (source == this.topLinks) {
			GameData.mainScreen.pendingState = this.topLinks.selectedIndex == 0 ? 10 : 7;
		} else if (source == this.bottomLinks) {
			GameData.mainScreen.pendingState = this.bottomLinks.selectedIndex == 0 ? 4 : this.bottomLinks.selectedIndex == 1 ? 6 : 11;
		} else if (source == this.friendList) {
			// The last entry is the page navigation bar.
			if (this.friendList.selectedIndex == this.friendList.items.size() - 1) {
				ItemRef ref = (ItemRef) this.friendList.getSelectedItem();
				TextMetrics button = (TextMetrics) ref.text.focusables.elementAt(ref.text.selectedIndex);
				listPage += button.text.equals("上一页") ? -1 : 1;
				this.items.removeElement(this.friendList);
				GameData.showLoading();
				new FriendAcceptThread(this).start();
			} else {
				selectedFriend = (UserEntry) friends.elementAt(this.friendList.selectedIndex);
				if (((ItemBox) this.friendList.getSelectedItem()).host.selectedIndex == 0) {
					FriendPage.friendId = selectedFriend.id;
					FriendPage.friendName = selectedFriend.name;
					GameData.mainScreen.pendingState = 12;
				} else {
					FriendDeleteCommand command = new FriendDeleteCommand(this);
					command.showMessage("确认删除?");
					GameData.popups[1] = command;
				}
			}
		}
	}
}

/*
 * Paged search-results screen. The nickname and phone given to setQuery drive a GameData query, each
 * returned user becomes a list row with two actions, and a navigation row at the end moves between
 * pages. Page state and results are static, so they persist across instances and are shared with
 * SearchRefreshThread, which re-queries and rebuilds the list off the frame loop. The right soft
 * key queues main-screen state 7 and the left one leaves the community.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import engine.base.DeviceState;

public final class SearchResultScreen extends MenuScreen {
	/**
	 * Page requested from GameData; after each query it is replaced by the page value that
	 * GameData reports.
	 */
	private static int listPage = 1;
	private static int listCount = 10;
	private static int totalPages;
	private static int currentPage;
	private static String searchNick;
	private static String searchPhone;
	public ListView resultList;
	private static Vector searchResults;
	private int titleHeight = 25;

	/**
	 * Must be called before the screen is constructed, because the constructor queries with these
	 * values.
	 */
	public static void setQuery(String nick, String phone) {
		searchNick = nick;
		searchPhone = phone;
	}

	public SearchResultScreen() {
		addTextItem("搜索结果", this.titleHeight, this.contentY, 10);
		loadResults();
		this.buildList();
		this.addItem(this.resultList);
		this.resultList.active = true;
		this.resultList.select(0);
	}

	private void buildList() {
		this.resultList = new ListContainer();
		this.resultList.setScrollUnit(this.unit);
		this.resultList.cyclic = true;
		// The list starts below the title row, which is titleHeight pixels tall.
		this.resultList.setBounds(this.contentX, this.contentY + this.titleHeight, this.contentWidth, this.contentHeight - this.titleHeight);

		int i;
		for (i = 0; i < searchResults.size(); ++i) {
			UserEntry entry = (UserEntry) searchResults.elementAt(i);
			ItemBox item = new ItemBox();
			item.selectable = true;
			item.width = this.resultList.width;
			item.setIcon(PageStyle.headSmallImage);
			LabelItem content = new LabelItem();
			content.minLineHeight = (byte) (this.unit / 12);
			content.paddingTop = 2;
			content.margin = 2;
			content.font = Theme.defaultFont;
			content.scrollable = false;
			item.layoutIn(content);
			// Button order matters: index 0 is the label added here and index 1 is the "查看" link.
			// onChoice maps index 0 to selecting the user and any other index to the activity
			// page.
			content.addText(entry.name, 0);
			content.focusables.addElement(content.addText("添加好友", 4158986));
			TextMetrics link = new TextMetrics(4158986, "查看", content.font);
			content.append(link);
			link.x += 10;
			content.focusables.addElement(content.items.lastElement());
			content.active = false;
			content.select(0);
			item.layoutIn(content);
			this.resultList.add(item);
			item.layoutIn(content);
		}

		// With no results, only a placeholder is added and no navigation row is laid out.
		if (searchResults.size() == 0) {
			this.resultList.add(ImageUtil.createEmptyItem(this.resultList.width, (byte) (this.unit / 40)));
			return;
		}

		ImageUtil.addPageNavigator(this.resultList, this.unit, totalPages, currentPage);
	}

	private void reloadPage() {
		GameData.showLoading();
		new SearchRefreshThread(this).start();
	}

	private static void loadResults() {
		searchResults = GameData.searchUsers(searchNick, searchPhone, listPage, listCount);
		totalPages = GameData.pageCount;
		currentPage = GameData.currentPage;
		// listPage takes the page value GameData reports, so the next prev or next step counts
		// from it.
		listPage = currentPage;
	}

	public final void update() {
		super.update();
		if (DeviceState.currentAction == 98) {
			GameData.mainScreen.pendingState = 7;
		} else if (DeviceState.currentAction == 99) {
			GameData.close();
		}

		if (this.resultList.active) {
			switch (DeviceState.pressedAction) {
				case Canvas.UP:
					// Moving up from the first entry wraps to the last one.
					if (this.resultList.selectedIndex == 0) {
						this.resultList.selectedIndex = (short) (this.resultList.items.size() - 1);
					}
					break;
			}
		}

		this.resultList.active = true;
		this.resultList.update();
	}

	public final void onChoice(Object source, int index) {
		super.onChoice(source, index);
		if (source == this.resultList) {
			TextMetrics selected = this.resultList.getSelectedItem();
			// The last entry is the page navigation bar.
			if (this.resultList.selectedIndex == this.resultList.items.size() - 1) {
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
			} else if (((ItemBox) this.resultList.getSelectedItem()).host.selectedIndex == 0) {
				GameData.addFriend(((UserEntry) searchResults.elementAt(this.resultList.selectedIndex)).id);
			} else {
				ActivityPage.playerId = ((UserEntry) searchResults.elementAt(this.resultList.selectedIndex)).id;
				ActivityPage.playerName = ((UserEntry) searchResults.elementAt(this.resultList.selectedIndex)).name;
				GameData.mainScreen.pendingState = 54;
			}
		}

	}

	/**
	 * Static helpers that give SearchRefreshThread access to the private loader and list builder.
	 */
	static void reloadResults() {
		loadResults();
	}

	static void buildListFor(SearchResultScreen screen) {
		screen.buildList();
	}
}

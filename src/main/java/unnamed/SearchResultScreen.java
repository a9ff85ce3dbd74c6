/*
 * Paged search-results screen. The keyword and type given to setQuery drive a GameData query, each
 * returned user becomes a list row with two actions, and a navigation row at the end moves between
 * pages. Page state and results are static, so they persist across instances and are shared with
 * SearchRefreshThread, which re-queries and rebuilds the list off the frame loop. The right soft
 * key queues main-screen state 7 and the left one opens the menu.
 */
package unnamed;

import java.util.Vector;

import engine.base.DeviceState;

public final class SearchResultScreen extends MenuScreen {
	/**
	 * Page requested from GameData; after each query it is replaced by the page value that
	 * GameData reports.
	 */
	private static int listPage = 1;
	private static int listCount = 10;
	private static int totalCount;
	private static int totalPages;
	private static String searchKeyword;
	private static String searchType;
	public ListView resultList;
	private static Vector searchResults;
	private int spacing = 25;

	/**
	 * Must be called before the screen is constructed, because the constructor queries with these
	 * values.
	 */
	public static void setQuery(String keyword, String type) {
		searchKeyword = keyword;
		searchType = type;
	}

	public SearchResultScreen() {
		addTextItem("搜索结果", this.spacing, this.y, 10);
		loadResults();
		this.buildList();
		this.addItem(this.resultList);
		this.resultList.needsRedraw = true;
		this.resultList.selectIndex(0);
	}

	private void buildList() {
		this.resultList = new ItemList();
		this.resultList.setSpacing(this.unit);
		this.resultList.cyclic = true;
		// The list starts below the title row, which is spacing pixels tall.
		this.resultList.setBounds(this.x, this.y + this.spacing, this.width, this.height - this.spacing);

		int i;
		for (i = 0; i < searchResults.size(); ++i) {
			UserEntry entry = (UserEntry) searchResults.elementAt(i);
			BaseItem item = new BaseItem();
			item.selectable = true;
			item.innerWidth = this.resultList.innerWidth;
			item.setIcon(Icons.defaultIcon);
			LabelItem content = new LabelItem();
			content.fontHeight = (byte) (this.unit / 12);
			content.lineGap = 2;
			content.margin = 2;
			content.font = Theme.font;
			content.scrollable = false;
			item.setContent(content);
			// Button order matters: index 0 is the label added here and index 1 is the "查看" link.
			// onChoice maps index 0 to selecting the user and any other index to the activity
			// page.
			content.addText(entry.name, 0);
			content.buttons.addElement(content.addText("添加好友", 4158986));
			TextMetrics link = new TextMetrics(4158986, "查看", content.font);
			content.append(link);
			link.offsetX += 10;
			content.buttons.addElement(content.items.lastElement());
			content.needsRedraw = false;
			content.selectIndex(0);
			item.setContent(content);
			this.resultList.addItem(item);
			item.setContent(content);
		}

		// With no results, only a placeholder is added and no navigation row is laid out.
		if (searchResults.size() == 0) {
			this.resultList.addItem(ImageUtil.createEmptyLabel(this.resultList.innerWidth, (byte) (this.unit / 40)));
			return;
		}

		i = totalCount;
		ImageUtil.layoutList(this.resultList, this.unit, i, totalPages);
	}

	private void reloadPage() {
		GameData.beginLoading();
		new SearchRefreshThread(this).start();
	}

	private static void loadResults() {
		searchResults = GameData.queryPage(searchKeyword, searchType, listPage, listCount);
		totalCount = GameData.totalCount;
		totalPages = GameData.currentPage;
		// listPage takes the page value GameData reports, so the next prev or next step counts
		// from it.
		listPage = totalPages;
	}

	public final void update() {
		super.update();
		if (DeviceState.currentAction == 98) {
			GameData.mainScreen.pendingState = 7;
		} else if (DeviceState.currentAction == 99) {
			GameData.showMenu();
		}

		if (this.resultList.needsRedraw) {
			switch (DeviceState.pressedAction) {
				case 1:
					// Moving up from the first entry wraps to the last one.
					if (this.resultList.selectedIndex == 0) {
						this.resultList.selectedIndex = (short) (this.resultList.items.size() - 1);
					}
					break;
			}
		}

		this.resultList.needsRedraw = true;
		this.resultList.update();
	}

	public final void onChoice(Object source, int index) {
		super.onChoice(source, index);
		if (source == this.resultList) {
			TextMetrics selectedTitle = this.resultList.selectedItem();
			// The last entry is the page navigation bar.
			if (this.resultList.selectedIndex == this.resultList.items.size() - 1) {
				ChoiceItem choice = (ChoiceItem) selectedTitle;
				TextMetrics selected = (TextMetrics) choice.item.buttons.elementAt(choice.item.selectedIndex);
				if (selected.text.equals("上一页")) {
					System.out.println("...prePage");
					--listPage;
					this.reloadPage();
				} else {
					System.out.println("...nextPage");
					++listPage;
					this.reloadPage();
				}
			} else if (((BaseItem) this.resultList.selectedItem()).owner.selectedIndex == 0) {
				GameData.selectUser(((UserEntry) searchResults.elementAt(this.resultList.selectedIndex)).id);
			} else {
				ActivityPage.dataPath = ((UserEntry) searchResults.elementAt(this.resultList.selectedIndex)).id;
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

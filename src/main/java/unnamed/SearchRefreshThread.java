/*
 * Background reload of a search page: it re-queries, removes the old list before buildList
 * replaces the field, adds the new list, rebuilds it and notifies GameData.
 */
package unnamed;

final class SearchRefreshThread extends Thread {
	private SearchResultScreen screen;

	SearchRefreshThread(SearchResultScreen screen) {
		this.screen = screen;
	}

	public final void run() {
		SearchResultScreen.reloadResults();
		this.screen.items.removeElement(this.screen.resultList);
		SearchResultScreen.buildListFor(this.screen);
		this.screen.addItem(this.screen.resultList);
		this.screen.resultList.active = true;
		this.screen.resultList.layoutItems();
		GameData.hideLoading();
	}
}

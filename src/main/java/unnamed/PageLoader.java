/*
 * Thread that swaps a GameListScreen's list view for a newly built page, then hides the loading
 * indicator.
 */
package unnamed;

final class PageLoader extends Thread {
    private GameListScreen owner;

    PageLoader(GameListScreen owner) {
        this.owner = owner;
    }

    public final void run() {        
        this.owner.items.removeElement(owner.listView);
        GameListScreen.rebuildList(this.owner);
        this.owner.addItem(this.owner.listView);
        GameData.hideLoading();
    }
}

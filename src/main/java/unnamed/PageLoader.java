package unnamed;

final class PageLoader extends Thread {
    private GameListScreen owner;

    PageLoader(GameListScreen owner) {
        this.owner = owner;
    }

    public final void run() {        
        this.owner.widgets.removeElement(owner.listView);
        GameListScreen.rebuildList(this.owner);//呼叫GameListScreen
        this.owner.addWidget(this.owner.listView);//呼叫MenuScreen
        GameData.hideLoading();
    }
}

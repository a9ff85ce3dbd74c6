/*
 * Background refresh for ActivityPage: it reloads the current pageIndex, swaps the owner's old
 * list for a rebuilt one, and then hides the loading indicator that reloadFeeds showed.
 */
package unnamed;

/**
 * 换页线程
 */
final class PageSwitchThread extends Thread {

    private ActivityPage owner;

    PageSwitchThread(ActivityPage owner) {
        this.owner = owner;
    }

    public final void run() {
        // 重新获取数据
        ActivityPage.loadFeedsFor(owner);

        this.owner.items.removeElement(this.owner.feedList);

        // 重新创建列表
        ActivityPage.buildFeedFor(owner);
        this.owner.addItem(this.owner.feedList);
        this.owner.feedList.active = true;
        this.owner.feedList.layoutItems();

        GameData.hideLoading();
    }
}

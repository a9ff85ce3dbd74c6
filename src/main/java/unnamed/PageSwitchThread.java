package unnamed;

/**
 * 换页线程
 */
final class PageSwitchThread extends Thread {

    private ActivityPage owner;

    PageSwitchThread(ActivityPage p) {
        this.owner = p;
    }

    public final void run() {
        // 重新获取数据
        ActivityPage.loadDataFor(owner);

        this.owner.items.removeElement(this.owner.contentPanel);

        // 重新创建列表
        ActivityPage.buildListFor(owner);
        this.owner.addItem(this.owner.contentPanel);
        this.owner.contentPanel.active = true;
        this.owner.contentPanel.layoutItems();

        GameData.hideLoading();
    }
}

/*
 * A list that, after every relayout, zeroes its scroll offset whenever the first row is selected.
 */
package unnamed;

/**
 * 选中第一项时滚动位置归零的列表
 */
final class ScrollResetPanel extends ListView {

    @Override
    public final void relayout() {
        super.relayout();

        if (this.selectedIndex == 0) {
            this.scrollOffset = 0;
        }
    }
}

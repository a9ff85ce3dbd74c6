/*
 * A row without an icon that holds one list of text elements, such as the pager row that
 * ImageUtil.addPageNavigator adds at the end of a paged list. The row is selectable; the list
 * that holds it moves the focus inside text with left/right (ListContainer).
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemRef extends TextMetrics {
	/** The held list (hides the element's own text, which a row has none of). */
	public ListView text;

	public ItemRef(ListView list) {
		this.text = list;
		this.selectable = true;
		this.width = list.width;
		this.height = list.height;
	}

	/** The held list is drawn centred in the row. */
	public void paint(Graphics g) {
		this.text.x = this.x + (this.width - this.text.width >> 1);
		this.text.y = this.y + (this.height - this.text.height >> 1);
		this.text.paint(g);
	}
}

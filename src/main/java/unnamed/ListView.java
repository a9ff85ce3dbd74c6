/*
 * Container element of the community toolkit. Elements are laid out in lines: add starts a new
 * line below the last one, append puts the element on the same line after the last one. Element
 * coordinates are relative to the list's own x and y; the list paints them clipped to its bounds
 * and shifted up by scrollOffset. Selectable elements (and those put in focusables) form the focus
 * order that selectedIndex counts in; up/down (left/right when horizontal) move the focus and
 * scroll it into view, and FIRE reports selectedIndex to the listener. Without focusables, up/down
 * scroll the content.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import engine.base.DeviceState;

public class ListView extends TextMetrics {
	/** Colour of the focus frame and the scroll bar. */
	private static final int FOCUS_COLOR = 4158986;
	public Vector items;
	public Vector focusables;
	/** Index into focusables of the focused element. */
	public int selectedIndex;
	/** Has input focus: update handles keys and the focused element is drawn framed. */
	public boolean active;
	public boolean horizontal;
	/** Focus wraps around at both ends. */
	public boolean cyclic;
	/** Draws a scroll bar when the content is taller than the list. */
	public boolean scrollable;
	/** Key handling reads pressedAction instead of currentAction. */
	public boolean keyMode;
	/** Updated before the keys are handled (CounterBar). */
	public TextMetrics updater;
	public int scrollOffset;
	public int scrollMin;
	public int scrollMax;
	/** Pixels per unit of a scroll step. */
	public int scrollStep;
	/** True when the content is taller than the list. */
	public boolean scrolling;
	/** Visible height, as given to setBounds. */
	public int viewHeight;
	/** Height of the content: lines plus top and bottom padding. */
	public int contentHeight;
	/** Least height of a line. */
	public int minLineHeight;
	/** Top padding. */
	public int paddingTop;
	/** Left padding. */
	public int margin;
	public int paddingBottom;
	public int paddingRight;
	/** Gap between lines. */
	public int spacing;
	/** Elements that start a line; the others continue the line before them. */
	private Vector lineStarts;
	private int lineTop;
	private int lineHeight;

	public ListView() {
		reset();
	}

	/** Initial state: empty, first focus, at the top, active. */
	public void reset() {
		this.items = new Vector();
		this.focusables = new Vector();
		this.lineStarts = new Vector();
		this.selectedIndex = 0;
		this.scrollOffset = 0;
		this.active = true;
		this.scrollable = true;
		this.cyclic = false;
		this.horizontal = false;
		this.scrollStep = 4;
		this.font = Theme.defaultFont;
		this.contentHeight = 0;
	}

	public void setBounds(int x, int y, int w, int h) {
		super.setBounds(x, y, w, h);
		this.viewHeight = h;
		updateLimits();
	}

	/** Sizes the scroll step from the screen size. */
	public void setScrollUnit(int unit) {
		this.scrollStep = unit / 80 > 0 ? unit / 80 : 1;
	}

	/** Lays the content out for a height of h; contentHeight then holds the content height. */
	public void fitHeight(int h) {
		this.height = h;
		this.viewHeight = h;
		layoutItems();
	}

	/** Adds el at the start of a new line. */
	public void add(TextMetrics el) {
		if (this.items.isEmpty()) {
			this.lineTop = this.paddingTop;
		} else {
			this.lineTop += this.lineHeight + this.spacing;
		}
		this.lineHeight = this.minLineHeight;
		el.x = this.margin;
		this.lineStarts.addElement(el);
		place(el);
	}

	/** Adds el on the current line, right after the last element. */
	public void append(TextMetrics el) {
		if (this.items.isEmpty()) {
			add(el);
			return;
		}
		TextMetrics last = (TextMetrics) this.items.lastElement();
		el.x = last.x + last.width;
		place(el);
	}

	private void place(TextMetrics el) {
		el.y = this.lineTop;
		if (el.height > this.lineHeight) {
			this.lineHeight = el.height;
		}
		el.index = this.items.size();
		this.items.addElement(el);
		if (el.selectable) {
			this.focusables.addElement(el);
		}
		this.contentHeight = this.lineTop + this.lineHeight + this.paddingBottom;
		updateLimits();
	}

	/** Adds a line of text in the list's font. */
	public TextMetrics addText(String text, int color) {
		TextMetrics el = new TextMetrics(color, text, this.font);
		add(el);
		return el;
	}

	public TextMetrics addLine(String text) {
		return addText(text, this.color);
	}

	public TextMetrics addLine(String text, int color) {
		return addText(text, color);
	}

	/** Makes an element already added focusable. */
	public void pinItem(TextMetrics el) {
		el.selectable = true;
		if (!this.focusables.contains(el)) {
			this.focusables.addElement(el);
		}
	}

	public TextMetrics getSelectedItem() {
		if (this.selectedIndex < 0 || this.selectedIndex >= this.focusables.size()) {
			return null;
		}
		return (TextMetrics) this.focusables.elementAt(this.selectedIndex);
	}

	public void select(int i) {
		this.selectedIndex = i;
		relayout();
	}

	/** Removes the focused element and lays the rest out again. */
	public void removeSelected() {
		TextMetrics el = getSelectedItem();
		if (el == null) {
			return;
		}
		int i = this.items.indexOf(el);
		// An element that continued the removed one's line now starts it.
		if (this.lineStarts.contains(el) && i + 1 < this.items.size()
				&& !this.lineStarts.contains(this.items.elementAt(i + 1))) {
			this.lineStarts.addElement(this.items.elementAt(i + 1));
		}
		this.lineStarts.removeElement(el);
		this.items.removeElement(el);
		this.focusables.removeElement(el);
		for (i = 0; i < this.items.size(); i++) {
			((TextMetrics) this.items.elementAt(i)).index = i;
		}
		layoutItems();
	}

	/** Places the lines again from the top (elements keep their x), then clamps the focus. */
	public void layoutItems() {
		int top = this.paddingTop;
		int lh = this.minLineHeight;
		int n = this.items.size();
		for (int i = 0; i < n; i++) {
			TextMetrics el = (TextMetrics) this.items.elementAt(i);
			if (i > 0 && this.lineStarts.contains(el)) {
				top += lh + this.spacing;
				lh = this.minLineHeight;
			}
			el.y = top;
			if (el.height > lh) {
				lh = el.height;
			}
		}
		this.lineTop = top;
		this.lineHeight = lh;
		this.contentHeight = n == 0 ? 0 : top + lh + this.paddingBottom;
		updateLimits();
		relayout();
	}

	/** Clamps the focus after it changed (wrapping when cyclic) and scrolls it into view. */
	public void relayout() {
		int n = this.focusables.size();
		if (n == 0) {
			this.selectedIndex = 0;
		} else if (this.selectedIndex < 0) {
			this.selectedIndex = this.cyclic ? n - 1 : 0;
		} else if (this.selectedIndex >= n) {
			this.selectedIndex = this.cyclic ? 0 : n - 1;
		}
		TextMetrics el = getSelectedItem();
		if (el != null) {
			if (el.y + el.height > this.scrollOffset + this.height) {
				this.scrollOffset = el.y + el.height - this.height;
			}
			if (el.y < this.scrollOffset) {
				this.scrollOffset = el.y;
			}
		}
		clampScroll();
	}

	private void updateLimits() {
		this.scrollMin = 0;
		this.scrollMax = this.contentHeight > this.height ? this.contentHeight - this.height : 0;
		this.scrolling = this.scrollMax > 0;
		clampScroll();
	}

	private void clampScroll() {
		if (this.scrollOffset > this.scrollMax) {
			this.scrollOffset = this.scrollMax;
		}
		if (this.scrollOffset < this.scrollMin) {
			this.scrollOffset = this.scrollMin;
		}
	}

	public boolean atTop() {
		return this.scrollOffset <= this.scrollMin;
	}

	public boolean atBottom() {
		return this.scrollOffset >= this.scrollMax;
	}

	public void update() {
		if (this.active) {
			handleKey();
		}
	}

	public void handleKey() {
		int action = this.keyMode ? DeviceState.pressedAction : DeviceState.currentAction;
		if (action == Canvas.FIRE) {
			if (this.listener != null && getSelectedItem() != null) {
				this.listener.onChoice(this, this.selectedIndex);
			}
		} else if (action == (this.horizontal ? Canvas.LEFT : Canvas.UP)) {
			moveFocus(-1);
		} else if (action == (this.horizontal ? Canvas.RIGHT : Canvas.DOWN)) {
			moveFocus(1);
		}
	}

	/**
	 * One step back (-1) or forward (1). Vertically, a focused element still partly out of view
	 * that way, or a list with nowhere to move the focus, scrolls instead.
	 */
	private void moveFocus(int dir) {
		if (this.horizontal) {
			this.selectedIndex += dir;
			relayout();
			return;
		}
		TextMetrics cur = getSelectedItem();
		int next = this.selectedIndex + dir;
		boolean canMove = cur != null && (this.cyclic || (next >= 0 && next < this.focusables.size()));
		if (cur != null && dir > 0 && cur.y + cur.height > this.scrollOffset + this.height) {
			int end = cur.y + cur.height - this.height;
			this.scrollOffset = Scroller.step(end < this.scrollMax ? end : this.scrollMax, this.scrollOffset, 4, this.scrollStep, this.height);
		} else if (cur != null && dir < 0 && cur.y < this.scrollOffset) {
			int start = cur.y > this.scrollMin ? cur.y : this.scrollMin;
			this.scrollOffset = Scroller.step(start, this.scrollOffset, -4, this.scrollStep, this.height);
		} else if (canMove) {
			this.selectedIndex = next;
			relayout();
		} else {
			this.scrollOffset = Scroller.step(dir > 0 ? this.scrollMax : this.scrollMin, this.scrollOffset, 4 * dir, this.scrollStep, this.height);
		}
	}

	/** Paints the elements that show in the list's bounds, the focus frame and the scroll bar. */
	public void paint(Graphics g) {
		TextMetrics[] els;
		synchronized (this.items) {
			els = new TextMetrics[this.items.size()];
			this.items.copyInto(els);
		}
		TextMetrics focused = this.active ? getSelectedItem() : null;
		int dy = this.y - this.scrollOffset;
		ImageUtil.pushClip(g);
		g.clipRect(this.x, this.y, this.width, this.height);
		g.translate(this.x, dy);
		for (int i = 0; i < els.length; i++) {
			TextMetrics el = els[i];
			if (el instanceof Item) {
				((Item) el).selected = el == focused;
			}
			if (el.y + el.height <= this.scrollOffset || el.y >= this.scrollOffset + this.height) {
				continue;
			}
			el.paint(g);
			if (el == focused && !(el instanceof Item)) {
				el.paintBorder(g, FOCUS_COLOR);
			}
		}
		g.translate(-this.x, -dy);
		if (this.scrollable && this.scrolling) {
			int barHeight = this.height * this.height / this.contentHeight;
			int barY = this.y + this.scrollOffset * this.height / this.contentHeight;
			g.setColor(FOCUS_COLOR);
			g.fillRect(this.x + this.width - 3, barY, 2, barHeight > 4 ? barHeight : 4);
		}
		ImageUtil.popClip(g);
	}
}

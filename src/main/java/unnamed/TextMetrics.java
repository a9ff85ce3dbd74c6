/*
 * Root element of the community toolkit: a rectangle with an optional line of text in one colour
 * and font. Lists (ListView) place elements, paint them and report the chosen one to the
 * listener. x and y are relative to the list that holds the element (to the screen for elements
 * added straight to a screen). Only selectable elements take part in focus navigation.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextMetrics {
	public int x;
	public int y;
	public int width;
	public int height;
	public String text;
	public Font font;
	public int color;
	/** Position in the holding list, set when the element is added. */
	public int index;
	/** Told of choices; set by the screen or list the element is added to. */
	public ActionListener listener;
	/** Takes part in focus navigation when added to a list. */
	public boolean selectable;

	public TextMetrics() {
	}

	public TextMetrics(int color, String text) {
		this(color, text, Theme.defaultFont);
	}

	/** A text element sized to its text in the given font. */
	public TextMetrics(int color, String text, Font font) {
		this.color = color;
		this.text = text;
		this.font = font;
		this.width = font.stringWidth(text);
		this.height = font.getHeight();
	}

	/** Text element factory (ConfirmDialog's buttons). */
	public static TextMetrics create(String text, Font font) {
		return new TextMetrics(0, text, font);
	}

	public void setBounds(int x, int y, int w, int h) {
		this.x = x;
		this.y = y;
		this.width = w;
		this.height = h;
	}

	public void update() {
	}

	public void paint(Graphics g) {
		paintContent(g);
	}

	public void paintContent(Graphics g) {
		if (this.text == null) {
			return;
		}
		if (this.font != null) {
			g.setFont(this.font);
		}
		g.setColor(this.color);
		g.drawString(this.text, this.x, this.y, Graphics.TOP | Graphics.LEFT);
	}

	public void paintBackground(Graphics g, int color) {
		g.setColor(color);
		g.fillRect(this.x, this.y, this.width, this.height);
	}

	/** Focus frame, drawn by the list over the focused element. */
	public void paintBorder(Graphics g, int color) {
		g.setColor(color);
		g.drawRect(this.x - 1, this.y - 1, this.width + 1, this.height + 1);
	}
}

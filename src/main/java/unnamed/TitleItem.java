/*
 * Text element of a fixed-height row (header and option rows, the empty-list placeholder): the
 * text is drawn centred in the element's bounds.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TitleItem extends TextMetrics {
	public TitleItem(String text, Font font) {
		super(0x393535, text, font);
	}

	public void paintContent(Graphics g) {
		g.setFont(this.font);
		g.setColor(this.color);
		g.drawString(this.text, this.x + (this.width - this.font.stringWidth(this.text) >> 1),
				this.y + (this.height - this.font.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
	}
}

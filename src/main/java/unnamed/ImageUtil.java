/*
 * Static helpers of the community client: logging, images, text
 * wrapping and time formatting, small drawing helpers with a clip stack, and the factories for
 * the rows that paged lists share (wrapped text, the empty placeholder, the pager row).
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class ImageUtil {
	/** Saved clip rectangles, four ints each. */
	private static int[] clipStack = new int[64];
	private static int clipDepth;

	public static void log(String s) {
		System.out.println(s);
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	/** Loads a resource image; null when it cannot be loaded. */
	public static Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch (Exception e) {
			return null;
		}
	}

	/** A half-transparent copy of img. */
	public static Image dimmed(Image img) {
		if (img == null) {
			return null;
		}
		int w = img.getWidth();
		int h = img.getHeight();
		int[] rgb = new int[w * h];
		img.getRGB(rgb, 0, w, 0, 0, w, h);
		for (int i = 0; i < rgb.length; i++) {
			rgb[i] = ((rgb[i] >>> 25) << 24) | (rgb[i] & 0xFFFFFF);
		}
		return Image.createRGBImage(rgb, w, h, true);
	}

	/** img scaled to w x h (nearest pixel). */
	public static Image scale(Image img, int w, int h) {
		if (img == null || w <= 0 || h <= 0) {
			return img;
		}
		int sw = img.getWidth();
		int sh = img.getHeight();
		int[] src = new int[sw * sh];
		img.getRGB(src, 0, sw, 0, 0, sw, sh);
		int[] dst = new int[w * h];
		for (int y = 0; y < h; y++) {
			int row = (y * sh / h) * sw;
			for (int x = 0; x < w; x++) {
				dst[y * w + x] = src[row + x * sw / w];
			}
		}
		return Image.createRGBImage(dst, w, h, true);
	}

	/** Breaks text into lines no wider than width; a newline always breaks. */
	public static String[] wrap(String text, Font font, int width) {
		Vector lines = new Vector();
		StringBuffer line = new StringBuffer();
		int lineWidth = 0;
		if (text == null) {
			text = "";
		}
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\n') {
				lines.addElement(line.toString());
				line.setLength(0);
				lineWidth = 0;
				continue;
			}
			int cw = font.charWidth(c);
			if (lineWidth + cw > width && line.length() > 0) {
				lines.addElement(line.toString());
				line.setLength(0);
				lineWidth = 0;
			}
			line.append(c);
			lineWidth += cw;
		}
		if (line.length() > 0 || lines.isEmpty()) {
			lines.addElement(line.toString());
		}
		String[] out = new String[lines.size()];
		lines.copyInto(out);
		return out;
	}

	/** Draws s centred on (cx, cy) in the current font. */
	public static void drawCentered(Graphics g, String s, int cx, int cy) {
		g.drawString(s, cx, cy - (g.getFont().getHeight() >> 1), Graphics.HCENTER | Graphics.TOP);
	}

	/** Fills a rectangle shading from white at the top to color at the bottom. */
	public static void fillGradient(Graphics g, int color, int x, int y, int w, int h) {
		for (int i = 0; i < h; i++) {
			int r = 255 - (255 - (color >> 16 & 0xFF)) * (i + 1) / h;
			int gr = 255 - (255 - (color >> 8 & 0xFF)) * (i + 1) / h;
			int b = 255 - (255 - (color & 0xFF)) * (i + 1) / h;
			g.setColor(r, gr, b);
			g.drawLine(x, y + i, x + w - 1, y + i);
		}
	}

	public static void fillRect(Graphics g, int color, int x, int y, int w, int h) {
		g.setColor(color);
		g.fillRect(x, y, w, h);
	}

	/** Saves the current clip; popClip restores it. Calls must pair. */
	public static void pushClip(Graphics g) {
		if (clipDepth * 4 >= clipStack.length) {
			int[] bigger = new int[clipStack.length * 2];
			System.arraycopy(clipStack, 0, bigger, 0, clipStack.length);
			clipStack = bigger;
		}
		int i = clipDepth * 4;
		clipStack[i] = g.getClipX();
		clipStack[i + 1] = g.getClipY();
		clipStack[i + 2] = g.getClipWidth();
		clipStack[i + 3] = g.getClipHeight();
		clipDepth++;
	}

	public static void popClip(Graphics g) {
		if (clipDepth == 0) {
			return;
		}
		clipDepth--;
		int i = clipDepth * 4;
		g.setClip(clipStack[i], clipStack[i + 1], clipStack[i + 2], clipStack[i + 3]);
	}

	/** Asks the phone to open url (a download page). */
	public static void openUrl(MIDlet midlet, String url) {
		try {
			midlet.platformRequest(url);
		} catch (Exception e) {
			log("openUrl failed: " + url);
		}
	}

	/** A time in milliseconds as "yyyy-MM-dd HH:mm". */
	public static String toText(long time) {
		Calendar c = Calendar.getInstance();
		c.setTime(new Date(time));
		return c.get(Calendar.YEAR) + "-" + two(c.get(Calendar.MONTH) + 1) + "-" + two(c.get(Calendar.DAY_OF_MONTH))
				+ " " + two(c.get(Calendar.HOUR_OF_DAY)) + ":" + two(c.get(Calendar.MINUTE));
	}

	private static String two(int n) {
		return n < 10 ? "0" + n : String.valueOf(n);
	}

	/** Adds text to list wrapped to width (less the list's paddings), one line per row. */
	public static void appendWrappedText(ListView list, String text, int width, int color) {
		String[] lines = wrap(text, list.font, width - list.margin - list.paddingRight);
		for (int i = 0; i < lines.length; i++) {
			list.addLine(lines[i], color);
		}
	}

	/** The row an empty list shows: not selectable, pad pixels above and below its text. */
	public static TextMetrics createEmptyItem(int width, byte pad) {
		TitleItem item = new TitleItem("暂无记录", Theme.defaultFont);
		item.width = width;
		item.height += pad * 2;
		return item;
	}

	/**
	 * Adds the pager row at the end of a paged list: "上一页", the page count and "下一页", the two
	 * links being the row's focusables (0 and 1). unit is the screen size the padding follows.
	 */
	public static void addPageNavigator(ListView list, int unit, int total, int current) {
		ListView nav = new ListView();
		nav.horizontal = true;
		nav.scrollable = false;
		nav.active = false;
		nav.margin = 1;
		nav.paddingTop = 1;
		nav.paddingBottom = 1;
		nav.font = Theme.defaultFont;
		nav.focusables.addElement(nav.addText("上一页", 4158986));
		TextMetrics count = new TextMetrics(0x393535, current + "/" + total, nav.font);
		nav.append(count);
		count.x += 10;
		TextMetrics next = new TextMetrics(4158986, "下一页", nav.font);
		nav.append(next);
		next.x += 10;
		nav.focusables.addElement(next);
		nav.setBounds(0, 0, next.x + next.width + 1, nav.contentHeight);
		nav.select(current < total ? 1 : 0);
		ItemRef row = new ItemRef(nav);
		row.width = list.width;
		row.height = nav.height + (unit / 40) * 2;
		list.add(row);
	}
}

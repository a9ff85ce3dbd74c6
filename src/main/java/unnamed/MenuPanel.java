/*
 * Wraps text into lines that fit a width and draws them with scrolling. In the input, '^' marks
 * allowed break points, '|' or a newline forces a break, and a "<...>" tag containing H, L or R
 * sets a line's alignment. Full-width punctuation never triggers a break, so it stays on the line
 * before. setText wraps to the panel width and resets topLine. scroll moves topLine with a hold
 * delay, and drawPanel draws from topLine until lines pass the height.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class MenuPanel
{
	private String lines[];
	private Font font;
	private int originX;
	private int originY;
	private int width;
	private int height;
	private int firstY;
	private int lineHeight;
	private int topLine;
	private boolean atEnd;
	private boolean atStart;
	private int holdTicks;
	private static final char punctuation[]; // 。，！：；？
	
	static {
		punctuation = new char[] {
			'\u3002', '\uFF0C', '\uFF01', '\uFF1A', '\uFF1B', '\uFF1F' 
		};
	}

	public String[] wrapText(String s, int maxWidth)
	{
		// 8 pixels of margin are removed when the width allows it.
		if (maxWidth > 8) {
			maxWidth -= 8;
		}
		
		Vector textVec = new Vector();
		String line = "";
		boolean hasTag = false;
		int pos = 0;
		int nextPos = 0;
		// breakPos is the source offset of the last '^' from the line start, and 0 means none.
		// extraMarks counts the later '^' marks, which are not copied into line. Example:
		// "ab^cd^ef" gives breakPos 5 and extraMarks 1, so the break falls at line offset 4.
		int breakPos = 0;
		int lineStart = 0;
		boolean curBlank = false;
		int extraMarks = 0;
		int markSeen = 0;
		
		nextChar:
		while(nextPos >= 0 && nextPos < s.length()) {
			nextPos++;
			String curChar = s.substring(pos, nextPos);
			if (curChar.equals("^")) {
				// '^' marks a position where the line may be broken
				if (markSeen != 0) {
					extraMarks++;
				}
				markSeen = 1;
				breakPos = pos - lineStart;
				curBlank = false;
			} else if (curChar.equals("|")||curChar.equals("\n")) {
				markSeen = 0;
				breakPos = 0;
				extraMarks = 0;
				lineStart = nextPos;
				textVec.addElement(line);
				line = "";
				hasTag = false;
			} else {
				line = new StringBuffer(String.valueOf(line)).append(curChar).toString();
				// A '<' opens a tag and skips the width check for this character.
				if (curChar.equals("<")) {
					// start of an inline "<...>" tag
					hasTag = true;
					pos = nextPos;
					continue;
				}
				for (int i=0; i<punctuation.length; i++) {
					if(curChar.charAt(0) == punctuation[i]) {
						pos = nextPos;
						if(nextPos == s.length()) {
							textVec.addElement(line);
						}
						// Punctuation skips the width check, so it is never moved to a new line;
						// it is emitted here if it ends the text.
						continue nextChar;
					}
				}
			}
			int w = font.stringWidth(line);
			// For tagged lines, the tag's own width is left out of the measurement.
			if (hasTag) {
				w -= font.stringWidth("<H>");
				int k = line.indexOf(">") + 1;
				if (k < line.length()) {
					w = font.stringWidth(line.substring(k));
				}
			}
			// Breaks never happen on the last character; the final line is emitted by the else
			// branch instead.
			if (w >= maxWidth && nextPos < s.length()) {
				// With no break mark, only the last character moves to the new line. Example:
				// "abcdef" overflowing at 'f' emits "abcde" and keeps "f".
				if (breakPos == 0) {
					try {
						textVec.addElement(line.substring(0, line.length() - 1));
						line = line.substring(line.length() - 1);
						lineStart = nextPos - 1;
					} catch (Exception exception) {
					}
					extraMarks = 0;
					markSeen = 0;
				} else {
					try {
						int p = breakPos - extraMarks;
						textVec.addElement(line.substring(0, p));
						line = line.substring((curBlank ? 1 : 0) + p);
						lineStart += (curBlank ? 1 : 0) + p;
					} catch (Exception exception) {
					}
					breakPos = 0;
				}
				hasTag = false;
			} else if (nextPos == s.length()) {
				textVec.addElement(line);
			}
			pos = nextPos;
		}
		String[] arr = new String[textVec.size()];
		textVec.copyInto(arr);
		return arr;
	}
	
	public void setText(String txt)
	{
		lines = wrapText(txt, width);
		topLine = 0;
	}
	
	/**
	 * Holding a direction steps once at once, waits while holdTicks counts from 4 to 0, then steps
	 * every call. Releasing both resets holdTicks to 5. Example: a held key steps on calls 1, 6, 7
	 * and so on.
	 */
	public void scroll(boolean down, boolean up)
	{
		if(down) {
			if(atEnd && (holdTicks == 5 || holdTicks == 0)) {
				topLine++;
			}
			if(holdTicks > 0) {
				holdTicks--;
			}
		} else if(up) {
			if(atStart && (holdTicks == 5 || holdTicks == 0)) {
				topLine--;
			}
			if(holdTicks > 0) {
				holdTicks--;
			}
		} else {
			holdTicks = 5;
		}
	}
	
	public void drawPanel(Graphics g)
	{
		if (lines == null) {
			return;
		}
		int x = originX;
		String text;
		String align = "";
		atEnd = false;
		if(topLine > 0) {
			atStart = true;
		} else {
			atStart = false;
		}
		for(int i=0; i<lines.length; i++) {
			// Drawing stops at the first line whose top would pass height, and atEnd records that
			// lines remain below.
			if((i - topLine) * lineHeight + firstY > height) {
				atEnd = true;
				break;
			}
			
			if (lines[i].indexOf("<") != -1 && lines[i].indexOf(">") != -1) {
				// align keeps the last tag seen, even on lines above topLine, so an alignment carries
				// over to later untagged lines.
				align = lines[i].substring(lines[i].indexOf("<") + 1, lines[i].indexOf(">"));
				text = lines[i].substring(lines[i].indexOf(">") + 1);
			} else {
				text = lines[i];
			}
			if(i < topLine) {
				continue;
			}
			if(align.indexOf("H") != -1) {
				x = originX + (width - font.stringWidth(text)) / 2;
			} else if(align.indexOf("L") != -1) {
				x = originX;
			} else if(align.indexOf("R") != -1) {
				x = (originX + width) - font.stringWidth(text);
			}
			g.drawString(text, x, originY + (i - topLine) * lineHeight, Graphics.TOP | Graphics.LEFT);
		}
	}

	public boolean isAtEnd()
	{
		// True when the last drawPanel found no lines past the bottom.
		return !atEnd;
	}

	public boolean isAtStart()
	{
		return !atStart;
	}
}

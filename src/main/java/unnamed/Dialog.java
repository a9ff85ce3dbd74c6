/*
 * A full-screen modal message box drawn on one shared canvas. init stores the MIDlet and builds
 * the instance. show puts it on the display and repaints it in a loop until a key or touch
 * sets finished, then restores the previous screen and returns which choice was taken. All state
 * is static, so only one dialog can be open at a time, and init must run before show. The
 * wait relies on key events arriving on another thread.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class Dialog extends Canvas {
   private static MIDlet midlet;
   private static Dialog instance;
   private static int keyLeft;
   private static int keyRight;
   private static int areaX;
   private static int areaY;
   private static int areaWidth;
   private static int areaHeight;
   private static Font font;
   private static boolean confirmed = false;
   private static boolean finished = false;
   private static String leftLabel = "";
   private static String rightLabel = "";
   private static String[] lines = null;

   private Dialog(int x, int y, int width, int height) {
      this.setFullScreenMode(true);
      areaX = x;
      areaY = y;
      areaWidth = width;
      areaHeight = height;
      font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
   }

   /**
    * The soft key codes are fixed at -6 and -7 and the area at 240 by 320, whatever is passed in.
    */
   public static void init(MIDlet owner, int left, int top, int width, int height, int leftKey, int rightKey) {
      midlet = owner;
      keyLeft = -6;
      keyRight = -7;
      instance = new Dialog(0, 0, 240, 320);
   }

   // Shows the dialog and blocks until a soft key is chosen; returns true for the left key
   public static boolean show(String[] messageLines, String left, String right) {
      Display display;
      // The screen shown before is kept so it can be put back when the loop ends.
      Displayable previous = (display = Display.getDisplay(midlet)).getCurrent();
      display.setCurrent(instance);
      finished = false;
      confirmed = false;
      lines = null;
      leftLabel = left;
      rightLabel = right;
      lines = messageLines;

      // Busy-waits, repainting about every millisecond, until keyPressed sets finished. Nothing
      // else ends the loop.
      while(!finished) {
         try {
            Thread.sleep(1L);
         } catch (Exception e) {
            e.printStackTrace();
         }

         instance.repaint();
         instance.serviceRepaints();
      }

      display.setCurrent(previous);
      return confirmed;
   }

   protected final void paint(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
      graphics.setColor(16777215);
      graphics.setFont(font);
      if(lines != null) {
         for(int i = 0; i < lines.length; ++i) {
            // Lines are stacked from the area's vertical centre minus half their total height. For
            // example, 3 lines of a 12-pixel font in a 320-high area start at 160-18=142 and sit
            // 12 pixels apart, each anchored HCENTER|TOP at mid-width.
            graphics.drawString(lines[i], areaWidth >> 1, (areaHeight >> 1) - (lines.length * font.getHeight() >> 1) + i * font.getHeight(), Graphics.HCENTER | Graphics.TOP);
         }
      }

      if(leftLabel != null && !leftLabel.equals("")) {
         graphics.drawString(leftLabel, 1, areaHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
      }

      if(rightLabel != null && !rightLabel.equals("")) {
         graphics.drawString(rightLabel, areaWidth - 1, areaHeight - 1, Graphics.BOTTOM | Graphics.RIGHT);
      }

   }

   protected final void keyPressed(int keyCode) {
      if(keyCode == keyLeft) {
         // A key whose label is null or empty is ignored, so a dialog with a single label can only
         // end through that choice.
         if(leftLabel == null || leftLabel.equals("")) {
            return;
         }

         finished = true;
         confirmed = true;
      } else if(keyCode == keyRight && rightLabel != null && !rightLabel.equals("")) {
         finished = true;
         confirmed = false;
         return;
      }

   }

   protected final void keyRepeated(int keyCode) {
   }

   private static boolean contains(int px, int py, int x, int y, int width, int height) {
      // An inclusive bounds test: a point exactly on the right or bottom edge, such as px == x +
      // width, still counts.
      return px < x?false:(px > x + width?false:(py < y?false:py <= y + height));
   }

   protected final void pointerPressed(int px, int py) {
      // Touches in the bottom 80 pixels act as soft keys. The left half maps to the left key and
      // the right half to the right key; the centre column, which both hold, is the left key's.
      if(contains(px, py, areaX, areaY + areaHeight - 80, areaWidth >> 1, 80)) {
         this.keyPressed(keyLeft);
      } else if(contains(px, py, areaX + (areaWidth >> 1), areaHeight - 80, areaWidth >> 1, 80)) {
         this.keyPressed(keyRight);
      }

   }

   protected final void pointerReleased(int px, int py) {
      if(contains(px, py, areaX, areaY, areaWidth, areaHeight)) {
         this.keyReleased(keyLeft);
         this.keyReleased(keyRight);
      }

   }
}

/*
 * Base drawable item. It fills its bounds, leaves the inner drawing to paintContent, and chooses
 * the focused or plain painter from the selected flag.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Item extends TextMetrics {
   /** Set by the holding list while this item has the focus. */
   public boolean selected;

   /** Items are the focusable widgets of forms. */
   public Item() {
      this.selectable = true;
   }

   public void paintPlain(Graphics graphics) {
      graphics.setColor(14013909);
      graphics.fillRect(this.x, this.y, this.width, this.height);
      this.paintContent(graphics);
   }

   public void paintFocused(Graphics graphics) {
      graphics.setColor(4158986);
      graphics.fillRect(this.x, this.y, this.width, this.height);
      this.paintContent(graphics);
   }

   public void paintBackground(Graphics graphics, int index) {
      graphics.setColor(4158986);
      graphics.fillRect(this.x, this.y, this.width, this.height);
   }

   /**
    * The selected branch fills the background before calling the focused painter, so the item's
    * own drawing lands on top. Both branches call paintContent again last.
    */
   public final void paint(Graphics graphics) {
      if(this.selected) {
         this.paintBackground(graphics, this.index);
         this.paintFocused(graphics);
         this.paintContent(graphics);
      } else {
         this.paintPlain(graphics);
         this.paintContent(graphics);
      }
   }
}

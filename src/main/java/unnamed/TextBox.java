/*
 * A boxed multi-line text area. setText wraps the text into a LabelItem placed 2 pixels inside the
 * box. The painters draw a filled field with a framed border and then that text. updateScroll
 * passes key handling to the layout, and isAtTop and isAtBottom report true whenever there is
 * nothing to scroll.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextBox extends Item {
   private LabelItem textLayout;

   public TextBox(int width, int height) {
      this.width = width;
      this.height = height;
   }

   public final void setText(String text) {
      // Null drops the layout so that no text is drawn, but the previous text field is kept.
      if(text == null) {
         this.textLayout = null;
      } else {
         this.text = text;
         // Lines are wrapped to the box width less 9, so a 120-wide box wraps at 111 pixels. The
         // layout is placed from the current x and y, so setText must be called again after the
         // box moves.
         this.textLayout = LabelItem.createWithFont(text, this.width - 5 - 2 - 2, Theme.tinyFont);
         this.textLayout.setBounds(this.x + 2, this.y + 2, this.width - 2 - 2, this.height - 2 - 2);
      }

   }

   public final void paintContent(Graphics graphics) {
      if(this.textLayout != null) {
         graphics.setColor(0);
         this.textLayout.paint(graphics);
      }

   }

   public final void paintPlain(Graphics graphics) {
      graphics.setColor(16777215);
      graphics.fillRect(this.x + 2, this.y + 2, this.width - 2 - 2, this.height - 2 - 2);
      graphics.setColor(13158600);
      graphics.drawRect(this.x + 2, this.y + 2, this.width - 2 - 2 - 1, this.height - 2 - 2 - 1);
      this.paintContent(graphics);
   }

   public final void paintFocused(Graphics graphics) {
      ImageUtil.fillGradient(graphics, Theme.gradientColors[0], this.x + 2, this.y + 2, this.width - 2 - 2, this.height - 2 - 2);
      graphics.setColor(16777215);
      graphics.fillRect(this.x + 2, this.y + 2, this.width - 2 - 2, this.height - 2 - 2);
      graphics.setColor(4158986);
      graphics.drawRect(this.x + 2, this.y + 2, this.width - 2 - 2 - 1, this.height - 2 - 2 - 1);
      // A second rectangle one pixel inside the first gives the focused state a double border.
      graphics.drawRect(this.x + 2 + 1, this.y + 2 + 1, this.width - 2 - 2 - 3, this.height - 2 - 2 - 3);
      this.paintContent(graphics);
   }

   public final void updateScroll() {
      if(this.textLayout != null) {
         this.textLayout.handleKey();
      }

   }

   public final boolean isAtTop() {
      // With no layout, or with one that does not scroll, the box counts as being both at the top
      // and at the bottom.
      return this.textLayout == null || !this.textLayout.scrolling?true:this.textLayout.atTop();
   }

   public final boolean isAtBottom() {
      return this.textLayout == null || !this.textLayout.scrolling?true:this.textLayout.atBottom();
   }
}

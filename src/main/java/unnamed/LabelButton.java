/*
 * A button item that sizes itself from its font and text and paints a centred label over a filled
 * box. The fill and text colours depend on whether it is drawn focused and on the highlighted
 * flag. The compact factory and the width constructor both run the main constructor and then
 * overwrite the width, so the height always comes from the font.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class LabelButton extends Item {
   /**
    * Set to true by the constructor. In the focused painter it switches both the fill and the text
    * colour; in the plain painter it switches only the text colour.
    */
   public boolean highlighted;

   public LabelButton(String text, Font font) {
      this.highlighted = true;
      this.text = text;
      this.font = font;
      int textWidth = this.font.stringWidth(text);
      this.height = this.font.getHeight() + 4;
      // The width is the text width plus 24, so a 40-pixel label gives a 64-pixel button. The
      // height is the font height plus 4.
      this.width = textWidth + 10 + 10 + 4;
   }

   public static LabelButton createCompact(String text, Font font) {
      int textWidth = font.stringWidth(text);
      LabelButton button;
      (button = new LabelButton(text, font)).width = textWidth + 2 + 2 + 4;
      return button;
   }

   public LabelButton(String text, Font font, int width) {
      this(text, font);
      this.width = width;
   }

   /**
    * Left empty, so the paintContent call in Item.paint adds nothing. The label is drawn by
    * paintPlain and paintFocused.
    */
   public void paintContent(Graphics graphics) {
   }

   public final void paintPlain(Graphics graphics) {
      if(this.font != null) {
         graphics.setFont(this.font);
      }

      graphics.setColor(14013909);
      graphics.fillRect(this.x, this.y, this.width, this.height);
      if(this.highlighted) {
         graphics.setColor(4158986);
      } else {
         graphics.setColor(6323083);
      }

      ImageUtil.drawCentered(graphics, this.text, this.x + (this.width >> 1), this.y + (this.height >> 1));
   }

   public final void paintFocused(Graphics graphics) {
      if(this.font != null) {
         graphics.setFont(this.font);
      }

      if(this.highlighted) {
         graphics.setColor(4158986);
      } else {
         graphics.setColor(9868950);
      }

      graphics.fillRect(this.x, this.y, this.width, this.height);
      if(this.highlighted) {
         graphics.setColor(16777215);
      } else {
         graphics.setColor(6323083);
      }

      ImageUtil.drawCentered(graphics, this.text, this.x + (this.width >> 1), this.y + (this.height >> 1));
   }

   public final void paintBackground(Graphics graphics, int index) {
   }
}

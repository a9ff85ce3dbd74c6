/*
 * A one-row field with an optional left label and a clipped value box. The constructor splits the
 * given width into a 5-pixel margin, the label, a gap and the value area. The painters frame only
 * the value area, then draw the label and the centred value text. setValueWidth can later resize
 * the value area and recomputes the total width from it.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class LabeledValueField extends Item {
   public String label;
   /**
    * Pixels between the label and the value box. It is used only when the constructor lays out a
    * label.
    */
   private byte gap = 4;
   private int labelX;
   public int valueX;
   public int valueWidth;

   public final void setValueWidth(int valueWidth) {
      this.valueWidth = valueWidth;
      // The width is recomputed from the value box's right edge, so the right margin left by the
      // constructor is not kept.
      this.width = this.valueX + this.valueWidth;
   }

   public LabeledValueField(String label, Font font, int width) {
      this.x = 0;
      this.label = label;
      this.width = width;
      this.font = font;
      if(label != null) {
         int labelWidth = font.stringWidth(label);
         // Example: with a width of 200 and a 60-pixel label, the value box starts at 5+60+4=69
         // and is 200-60-4-10=126 wide, which leaves 5 pixels on the right.
         this.valueWidth = width - labelWidth - this.gap - 10;
         this.labelX = 5;
         this.valueX = this.labelX + labelWidth + this.gap;
      } else {
         // Without a label, the value box spans the width less a 5-pixel margin on each side.
         this.valueWidth = width - 10;
         this.valueX = 5;
      }

      this.height = font.getHeight() + 4;
   }

   public final void paintContent(Graphics graphics) {
      if(this.font != null) {
         graphics.setFont(this.font);
      }

      if(this.label != null) {
         graphics.setColor(0);
         graphics.drawString(this.label, this.x + this.labelX, this.y + 3, 0);
      }

      // The clip is saved, narrowed to the value box so that long text is cut off there, and
      // restored afterwards. The push and pop calls must stay paired.
      ImageUtil.pushClip(graphics);
      graphics.setClip(this.x + this.valueX, this.y, this.valueWidth, this.height);
      graphics.setColor(Theme.shadeColors[0]);
      if(this.text != null) {
         // The text is centred on the middle of the value box, 2 pixels below the top.
         graphics.drawString(this.text, this.x + this.valueX + (this.valueWidth >> 1), this.y + 2, Graphics.HCENTER | Graphics.TOP);
      }

      ImageUtil.popClip(graphics);
   }

   public final void paintPlain(Graphics graphics) {
      graphics.setColor(16777215);
      graphics.fillRect(this.x + this.valueX, this.y, this.valueWidth, this.height);
      graphics.setColor(13158600);
      graphics.drawRect(this.x + this.valueX, this.y, this.valueWidth - 1, this.height - 1);
      this.paintContent(graphics);
   }

   public final void paintFocused(Graphics graphics) {
      graphics.setColor(16777215);
      graphics.fillRect(this.x + this.valueX, this.y, this.valueWidth, this.height);
      graphics.setColor(4158986);
      graphics.drawRect(this.x + this.valueX, this.y, this.valueWidth - 1, this.height - 1);
      // The inner rectangle, one pixel in, gives the focused state a double border.
      graphics.drawRect(this.x + this.valueX + 1, this.y + 1, this.valueWidth - 3, this.height - 3);
      this.paintContent(graphics);
   }

   /**
    * Left empty so that paint draws no full-width background behind the label.
    */
   public final void paintBackground(Graphics graphics, int index) {
   }
}

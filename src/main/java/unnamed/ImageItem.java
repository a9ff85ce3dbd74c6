/*
 * Shows a whole image at the item's position, with the item's bounds sized to the image when it is
 * built.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageItem extends TextMetrics {
   private Image image;
   private int imageWidth;
   private int imageHeight;
   private boolean visible = true;

   /**
    * The id argument is not stored. x starts at 0, and width and height match the image.
    */
   public ImageItem(int id, Image image) {
      this.x = 0;
      this.image = image;
      this.imageWidth = this.width = image.getWidth();
      this.imageHeight = this.height = image.getHeight();
   }

   public final void paintContent(Graphics graphics) {
      if(!this.visible) {
         return;
      } else {
         // Draws the full image with no transform and a top-left anchor, so x and y give its
         // top-left corner.
         graphics.drawRegion(this.image, 0, 0, this.imageWidth, this.imageHeight, 0, this.x, this.y, 0);
      }
   }
}

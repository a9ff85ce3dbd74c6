/*
 * Item box that fills its background with a fixed color before the base class draws its contents.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class HighlightBox extends ItemBox {
  HighlightBox(FriendListScreen owner, int y, int width) {
    super(y, width);
  }
  
  public final void paint(Graphics g) {
    paintBackground(g, 15527148);
    super.paint(g);
  }
}

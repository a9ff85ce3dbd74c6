/*
 * A non-selectable, non-circular list used as a block of text. The factories wrap a string to a
 * width and add one line entry per wrapped line. handleKey scrolls the block within the ListView
 * limits, moves the index, or reports a choice to the listener.
 */
package unnamed;

import engine.base.DeviceState;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

public final class LabelItem extends ListView {
   /**
    * Never changed after initialisation, so handleKey always reads DeviceState.gameAction rather
    * than pressedAction.
    */
   private boolean useHeldAction = true;

   public LabelItem() {
      this.reset();
      this.cyclic = false;
      this.scrollable = false;
      this.items = new Vector();
      this.font = Theme.baseFont;
      this.scrollable = false;
   }

   public final void handleKey() {
      int action = DeviceState.pressedAction;
      if(this.useHeldAction) {
         action = DeviceState.gameAction;
      }

      // Actions 1 and 6 scroll by 4 steps toward scrollMin or scrollMax, but only while
      // scrolling is on. Actions 2 and 5 step the index according to pressedAction, not the
      // switched value, then relayout. Action 8 reports the current index to the listener.
      switch(action) {
      case Canvas.UP:
         if(this.scrolling) {
            this.scrollOffset = Scroller.step(this.scrollMin, this.scrollOffset, -4, this.scrollStep, this.height);
         }
         break;
      case Canvas.LEFT:
      case Canvas.RIGHT:
         if(DeviceState.pressedAction == Canvas.LEFT) {
            --this.selectedIndex;
         } else if(DeviceState.pressedAction == Canvas.RIGHT) {
            ++this.selectedIndex;
         }

         this.relayout();
         break;
      case Canvas.DOWN:
         if(this.scrolling) {
            this.scrollOffset = Scroller.step(this.scrollMax, this.scrollOffset, 4, this.scrollStep, this.height);
         }
         break;
      case Canvas.FIRE:
         if(this.listener != null) {
            this.listener.onChoice(this, this.selectedIndex);
            return;
         }
      }

   }

   public static final LabelItem createWithFont(String text, int maxWidth, Font font) {
      LabelItem item;
      (item = new LabelItem()).font = font;
      String[] wrapped = ImageUtil.wrap(text, font, maxWidth);

      for(int i = 0; i < wrapped.length; ++i) {
         item.addLine(wrapped[i]).font = font;
      }

      return item;
   }

   public static final LabelItem createWrapped(String text, int maxWidth, int mode) {
      LabelItem item = new LabelItem();
      String[] wrapped = ImageUtil.wrap(text, Theme.tinyFont, maxWidth);

      // The mode parameter is reused as the loop counter, so its passed value has no effect. Every
      // line is added with 0.
      for(mode = 0; mode < wrapped.length; ++mode) {
         item.addLine(wrapped[mode], 0);
      }

      return item;
   }
}

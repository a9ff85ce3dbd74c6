/*
 * Modal yes/cancel popup built on MenuScreen, which sizes its message box from the text width and
 * reports the choice in result (1 for ok, 2 for cancel). showMessage must run before update,
 * because update and onChoice use the dialog item it creates. Closing clears GameData.popups[1],
 * either after a choice or on device actions 8, 98 and 99.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import engine.base.DeviceState;

public class ConfirmDialog extends MenuScreen
{
    private LabelItem dialog;
    public int result;
    public String okLabel;
    public String cancelLabel;
    
    public ConfirmDialog() {
        this.result = 0;
        this.okLabel = "确定";
        this.cancelLabel = "取消";
        this.setMode((byte)1);
        this.contentX = x;
        this.contentY = y;
        this.contentWidth = width;
        this.contentHeight = height;
        try {
            // Blocks the constructing thread for 600 ms before the dialog can be used.
            Thread.sleep(600L);
        }
        catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }
    
    public final void showMessage(final String message) {
    	final int textWidth;
    	// The limit is computed from the content width set before the reset below, 10/11 of it. A
    	// width of 240 gives 218. Text wider than that switches to mode 4 instead of 1.
    	if (Theme.tinyFont.stringWidth(message) > ((textWidth = this.contentWidth * 10 / 11))) {
    		this.setMode((byte)4);
    	} else {
    		this.setMode((byte)1);
    	}
        this.contentX = x;
        this.contentY = this.y;
        this.contentWidth = width;
        this.contentHeight = height;
        this.dialog = LabelItem.createWithFont(message, textWidth, Theme.tinyFont);
        this.dialog.font = Theme.tinyFont;
        this.dialog.add(TextMetrics.create(this.okLabel, Theme.tinyFont));
        // Each button is added to focusables right after it becomes the dialog's last child, so
        // focus index 0 is ok and 1 is cancel.
        this.dialog.focusables.addElement(this.dialog.items.lastElement());
        final TextMetrics cancelItem = TextMetrics.create(this.cancelLabel, Theme.tinyFont);
        this.dialog.append(cancelItem);
        cancelItem.x += 10;
        this.dialog.focusables.addElement(this.dialog.items.lastElement());
        this.dialog.horizontal = true;
        this.dialog.selectedIndex = 0;
        this.addItem(this.dialog);
        // Addition binds before the shift, so with contentX 0 and width 240 the dialog starts at x
        // 60.
        this.dialog.setBounds(this.contentX + this.contentWidth >> 2, this.contentY + 20, this.contentWidth, this.contentHeight);
    }
    
    public final void paintTitleBar(final Graphics graphics) {
        // Replaces the banded bars of MenuScreen with a white fill and a one-pixel frame.
        graphics.setClip(this.x, this.y, width, height);
        graphics.setColor(16777215);
        graphics.fillRect(this.x, this.y, width, height);
        graphics.setColor(4158986);
        graphics.drawRect(this.x, this.y, width - 1, height - 1);
        graphics.setColor(0);
    }
    
    public final void update() {
        super.update();
        this.dialog.update();
        // Clearing the popup slot on these actions closes the dialog without setting result or
        // calling onClose.
        if (DeviceState.pressedAction == Canvas.FIRE || DeviceState.pressedAction == 99 || DeviceState.pressedAction == 98) {
            GameData.popups[1] = null;
        }
    }
    
    public final void onChoice(final Object source, final int index) {
        if (source == this.dialog) {
            if (this.dialog.selectedIndex == 0) {
                this.result = 1;
            }
            else {
                this.result = 2;
            }
            // onClose runs while the popup slot is still set, and result is already final.
            this.onClose();
            GameData.popups[1] = null;
        }
    }
    
    public void onClose() {
    }

	public final void paintScreen(Graphics g) {
		super.paintScreen(g);
	}
}

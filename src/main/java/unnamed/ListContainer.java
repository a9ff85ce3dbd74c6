/*
 * List whose update sends input to the text host inside the current row. For ItemBox and ItemRef
 * rows, it deactivates the current host, lets super.update change the selection, then activates
 * the newly current host. Game actions 2 and 5 then step that host's focus down or up, and the
 * host is refreshed. Other rows move the selection manually: game action 6 moves to index + 1 and
 * game action 1 to index - 1.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

import engine.base.DeviceState;

public final class ListContainer extends ListView
{
	public final void update()
	{
		if(getSelectedItem() instanceof ItemBox) {
            ItemBox itemBox = (ItemBox) getSelectedItem();
			// Deactivating before super.update keeps the row being left from staying highlighted
			// if the selection changes.
			if(itemBox != null) {
                itemBox.host.active = false;
			}

            super.update();
			if((getSelectedItem() instanceof ItemBox) && (itemBox = (ItemBox) getSelectedItem()) != null) {
                itemBox.host.active = true;
				if(DeviceState.gameAction == Canvas.LEFT) {
                    itemBox.host.selectedIndex--;
				} else if(DeviceState.gameAction == Canvas.RIGHT) {
                    itemBox.host.selectedIndex++;
				}
				itemBox.host.relayout();
				return;
			}

		} else if(getSelectedItem() instanceof ItemRef) {
            ItemRef itemRef = (ItemRef) getSelectedItem();
			if(itemRef != null) {
                itemRef.text.active = false;
			}

            super.update();
			if((getSelectedItem() instanceof ItemRef) && (itemRef = (ItemRef) getSelectedItem()) != null) {
                itemRef.text.active = true;
				if(DeviceState.gameAction == Canvas.LEFT) {
                    itemRef.text.selectedIndex--;
				} else if(DeviceState.gameAction == Canvas.RIGHT) {
                    itemRef.text.selectedIndex++;
				}
				itemRef.text.relayout();
				return;
			}

		} else {
            if (DeviceState.gameAction == Canvas.DOWN) {
				select(selectedIndex + 1);
				return;
			}
			if(DeviceState.gameAction == Canvas.UP) {
				select(selectedIndex - 1);
			}
		}
	}
}

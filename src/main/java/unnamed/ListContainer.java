/*
 * List whose update sends input to the text host inside the current row. For ItemBox and ItemRef
 * rows, it deactivates the current host, lets super.update change the selection, then activates
 * the newly current host. Game actions 2 and 5 then step that host's focus down or up, and the
 * host is refreshed. Other rows move the selection manually: game action 6 moves to index + 1 and
 * game action 1 to index - 1.
 */
package unnamed;

public final class ListContainer extends Component
{
	public final void update()
	{
		if(getCurrent() instanceof ItemBox) {
            ItemBox itemBox = (ItemBox) getCurrent();
			// Deactivating before super.update keeps the row being left from staying highlighted
			// if the selection changes.
			if(itemBox != null) {
                itemBox.host.active = false;
			}

            super.update();
			if((getCurrent() instanceof ItemBox) && (itemBox = (ItemBox) getCurrent()) != null) {
                itemBox.host.active = true;
				if(engine.base.Input.gameAction == 2) {
                    itemBox.host.focus--;
				} else if(engine.base.Input.gameAction == 5) {
                    itemBox.host.focus++;
				}
				itemBox.host.refresh();
				return;
			}

		} else if(getCurrent() instanceof ItemRef) {
            ItemRef itemRef = (ItemRef) getCurrent();
			if(itemRef != null) {
                itemRef.text.active = false;
			}

            super.update();
			if((getCurrent() instanceof ItemRef) && (itemRef = (ItemRef) getCurrent()) != null) {
                itemRef.text.active = true;
				if(engine.base.Input.gameAction == 2) {
                    itemRef.text.focus--;
				} else if(engine.base.Input.gameAction == 5) {
                    itemRef.text.focus++;
				}
				itemRef.text.refresh();
				return;
			}

		} else {
            if (engine.base.Input.gameAction == 6) {
				moveTo(index + 1);
				return;
			}
			if(engine.base.Input.gameAction == 1) {
				moveTo(index - 1);
			}
		}
	}
}

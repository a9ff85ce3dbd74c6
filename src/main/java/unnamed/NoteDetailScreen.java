/*
 * Shows the note held in the static note field: a header with its title and formatted time, then
 * the body text with two selectable actions, reply and delete. Choosing reply, at focus 0, sets
 * GameData.returnState to 16 and the state to 17. Choosing delete installs a DeleteConfirmListener in
 * popups[1]; its confirmation calls deleteNote. Soft key 98 jumps to backState and 99 leaves the community.
 */
package unnamed;

import engine.base.DeviceState;

public final class NoteDetailScreen extends MenuScreen
{
	private LabelItem body;
	/**
	 * Both statics must be assigned before the screen is created, because the constructor and
	 * update read them.
	 */
	public static byte backState;
	public static Note note;
	public NoteDetailScreen()
	{
		try {
            Thread.sleep(600L);
        } catch(InterruptedException e) {
            e.printStackTrace();
        }
		String title = note.title;
		String time = "时间:" + ImageUtil.toText(note.time);
		int titleX = 10;
		int headerY = contentY;
		int headerHeight = 25;
		
		CounterBar header = new CounterBar();
		header.font = Theme.baseFont;
		header.setBounds(0, headerY, width, headerHeight);
		header.selectable = false;
		TitleItem titleItem = new TitleItem(title, Theme.tinyFont);
		titleItem.height = headerHeight;
		titleItem.y = headerY;
		header.add(titleItem);
		titleItem.x = titleX;
		TitleItem timeItem = new TitleItem(time, Theme.tinyFont);
		timeItem.height = headerHeight;
		timeItem.y = headerY;
		header.append(timeItem);
		header.active = false;
		this.addItem(header);
		
		// The body wraps at 10/11 of the width; a width of 220 gives 200.
		body = LabelItem.createWrapped(note.content, (contentWidth * 10) / 11, 0);
		body.font = Theme.baseFont;
		body.setBounds(contentX, contentY + 25, contentWidth, contentHeight);
		TextMetrics item = new TextMetrics(0x3F760A, "回复", body.font);
		body.add(item);
		item.x = (contentWidth * 3) / 8;
		// Appending each action to selectables right after adding it makes focus 0 reply and focus
		// 1 delete, which onChoice relies on.
		body.focusables.addElement(body.items.lastElement());
		item = new TextMetrics(0x3F760A, "删除", body.font);
		body.append(item);
		item.x += 10;
		body.focusables.addElement(body.items.lastElement());
		addItem(body);
		body.active = true;
		body.selectedIndex = 0;
	}
	
	public final void update()
	{
		super.update();
		if(DeviceState.currentAction == 98) {
			GameData.mainScreen.pendingState = backState;
		} else if(DeviceState.currentAction == 99) {
			GameData.close();
		} else if(body.active) {
			body.active = true;
			body.handleKey();
		}
	}

	public final void onChoice(Object source, int index)
	{
		super.onChoice(source, index);
		if(source == body) {
			if(body.selectedIndex == 0) {
				GameData.returnState = 16;
				GameData.mainScreen.pendingState = 17;
			} else {
				DeleteConfirmListener confirm = new DeleteConfirmListener(this);
				confirm.showMessage("确认删除?");
				GameData.popups[1] = confirm;
			}
		}
	}

	public static void deleteNote(NoteDetailScreen screen){		
		// The record is deleted and the state set to 6 only when removeNote reports success;
		// otherwise the screen stays as it is.
		if(GameData.removeNote(note.id)) {
			NoteListScreen.deleteRecord(note);
			GameData.mainScreen.pendingState = 6;
		}
	}
}

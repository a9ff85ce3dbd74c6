/*
 * Shows the note held in the static note field: a header with its title and formatted time, then
 * the body text with two selectable actions, reply and delete. Choosing reply, at focus 0, sets
 * ScreenCodes.code to 16 and the state to 17. Choosing delete installs a DeleteConfirmListener in
 * dialogs[1]; its confirmation calls deleteNote. Soft key 98 jumps to nextState and 99 goes back.
 */
package unnamed;

public final class NoteDetailScreen extends BaseScreen
{
	private TextItem menu;
	/**
	 * Both statics must be assigned before the screen is created, because the constructor and
	 * update read them.
	 */
	public static byte nextState;
	public static Note note;
	public NoteDetailScreen()
	{
		try {
            Thread.sleep(600L);
        } catch(InterruptedException e) {
            InterruptedException interruptedexception = e;
            interruptedexception.printStackTrace();
        }
		int startY = top;
		String title = note.title;
		String time = "时间:" + ListFactory.formatTime(note.time);
		int titleX = 10;
		int headerY = startY;
		int headerHeight = 25;
		String time1 = time;
		String title1 = title;
		NoteDetailScreen _par = this;
		
		HeaderBar header = new HeaderBar(_par);
		header.font = Resources.baseFont;
		header.setBounds(0, headerY, screenWidth, headerHeight);
		header.visible = false;
		TitleItem titleItem = new TitleItem(_par, 0, title1, Resources.labelFont, titleX);
		titleItem.height = headerHeight;
		titleItem.y = headerY;
		header.addItem(titleItem);
		titleItem.x = titleX;
		TimeItem timeItem = new TimeItem(_par, 0, time1, Resources.labelFont, titleX);
		timeItem.height = headerHeight;
		timeItem.y = headerY;
		header.addFixed(timeItem);
		header.active = false;
		_par.addItem(header);
		
		// The body wraps at 10/11 of the width; a width of 220 gives 200.
		menu = TextItem.createPlain(note.content, (width * 10) / 11, 0);
		menu.font = Resources.baseFont;
		menu.setBounds(left, top + 25, width, height);
		ChoiceItem item = new ChoiceItem(0x3F760A, "回复", menu.font);
		menu.addItem(item);
		item.x = (width * 3) / 8;
		// Appending each action to selectables right after adding it makes focus 0 reply and focus
		// 1 delete, which onEvent relies on.
		menu.selectables.addElement(menu.items.lastElement());
		item = new ChoiceItem(0x3F760A, "删除", menu.font);
		menu.addAction(item);
		item.x += 10;
		menu.selectables.addElement(menu.items.lastElement());
		addItem(menu);
		menu.active = true;
		menu.focus = 0;
	}
	
	public final void update()
	{
		super.update();
		if(engine.base.Input.softKey == 98) {
			GameController.base.state = nextState;
		} else if(engine.base.Input.softKey == 99) {
			GameController.goBack();
		} else if(menu.active) {
			menu.active = true;
			menu.handleKey();
		}
	}

	public final void onEvent(Object obj, int i)
	{
		super.onEvent(obj, i);
		if(obj == menu) {
			if(menu.focus == 0) {
				ScreenCodes.code = 16;
				GameController.base.state = 17;
			} else {
				DeleteConfirmListener confirm = new DeleteConfirmListener(this);
				confirm.setCaption("确认删除?");
				GameController.dialogs[1] = confirm;
			}
		}
	}

	public static void deleteNote(NoteDetailScreen screen){		
		// The record is deleted and the state set to 6 only when removeNote reports success;
		// otherwise the screen stays as it is.
		if(GameController.removeNote(note.id)) {
			ConfirmDialog.deleteRecord(note);
			GameController.base.state = 6;
		}
	}
}

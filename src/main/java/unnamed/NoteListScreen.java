/*
 * Messages page (state 6): the user's messages, paged, each with "查看" (NoteDetailScreen, state
 * 16, which returns here) and "删除" (ConfirmListener, after confirming). The right soft key goes
 * back to the friends page. Paging and deleting rebuild the page.
 */
package unnamed;

import java.util.Vector;

import engine.base.DeviceState;

public final class NoteListScreen extends MenuScreen {
	private static int listPage = 1;
	private static int listCount = 10;
	private static Vector notes;
	/** Row of the message to delete, set before the confirm dialog opens. */
	public static int deleteRow;
	private ListView noteList;
	private int titleHeight = 25;

	public NoteListScreen() {
		addTextItem("消息", this.titleHeight, this.contentY, 10);
		notes = GameData.queryNotes(listPage, listCount);
		listPage = GameData.currentPage;
		this.noteList = new ListContainer();
		this.noteList.setScrollUnit(this.unit);
		this.noteList.cyclic = true;
		this.noteList.setBounds(this.contentX, this.contentY + this.titleHeight, this.contentWidth, this.contentHeight - this.titleHeight);
		for (int i = 0; i < notes.size(); ++i) {
			Note note = (Note) notes.elementAt(i);
			ItemBox item = new ItemBox();
			item.selectable = true;
			item.width = this.noteList.width;
			item.setIcon(PageStyle.unreadMsgImage);
			LabelItem content = new LabelItem();
			content.font = Theme.defaultFont;
			content.scrollable = false;
			content.addText(note.title, 0);
			content.focusables.addElement(content.addText("查看", 4158986));
			TextMetrics link = new TextMetrics(4158986, "删除", content.font);
			content.append(link);
			link.x += 10;
			content.focusables.addElement(content.items.lastElement());
			content.active = false;
			content.select(0);
			item.layoutIn(content);
			this.noteList.add(item);
		}
		if (notes.size() == 0) {
			this.noteList.add(ImageUtil.createEmptyItem(this.noteList.width, (byte) (this.unit / 40)));
		} else {
			ImageUtil.addPageNavigator(this.noteList, this.unit, GameData.pageCount, listPage);
		}
		this.addItem(this.noteList);
		this.noteList.active = true;
		this.noteList.layoutItems();
	}

	/** Drops a deleted message from the page's list. */
	static void deleteRecord(Note note) {
		notes.removeElement(note);
	}

	/** Confirmed delete of the message in the given row. */
	static void handleResult(NoteListScreen page, int row) {
		Note note = (Note) notes.elementAt(row);
		if (GameData.removeNote(note.id)) {
			deleteRecord(note);
			GameData.mainScreen.pendingState = 6;
		}
	}

	public final void update() {
		super.update();
		if (DeviceState.currentAction == 98) {
			GameData.mainScreen.pendingState = 5;
		}
		this.noteList.update();
	}

	public final void onChoice(Object source, int index) {
		super.onChoice(source, index);
		if (source == this.noteList) {
			int row = this.noteList.selectedIndex;
			if (row >= notes.size()) {
				// The page navigation bar.
				ItemRef ref = (ItemRef) this.noteList.getSelectedItem();
				TextMetrics button = (TextMetrics) ref.text.focusables.elementAt(ref.text.selectedIndex);
				listPage += button.text.equals("上一页") ? -1 : 1;
				GameData.mainScreen.pendingState = 6;
			} else if (((ItemBox) this.noteList.getSelectedItem()).host.selectedIndex == 0) {
				NoteDetailScreen.note = (Note) notes.elementAt(row);
				NoteDetailScreen.backState = 6;
				GameData.mainScreen.pendingState = 16;
			} else {
				deleteRow = row;
				ConfirmListener confirm = new ConfirmListener(this);
				confirm.showMessage("确认删除?");
				GameData.popups[1] = confirm;
			}
		}
	}
}

/*
 * Confirmation callback that deletes its owner screen's note when result is 1.
 */
package unnamed;

final class DeleteConfirmListener extends ConfirmDialog{
	DeleteConfirmListener(NoteDetailScreen screen){
		owner = screen;
	}

	public final void onClose(){
		if(result==1){
			NoteDetailScreen.deleteNote(owner);
		}
	}

	private NoteDetailScreen owner;
}

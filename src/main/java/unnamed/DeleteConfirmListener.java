/*
 * Confirmation callback that deletes its owner screen's note when action is 1.
 */
package unnamed;

final class DeleteConfirmListener extends CommandAction{
	DeleteConfirmListener(NoteDetailScreen nds){
		owner = nds;
	}

	public final void execute(){
		if(action==1){
			NoteDetailScreen.deleteNote(owner);
		}
	}

	private NoteDetailScreen owner;
}

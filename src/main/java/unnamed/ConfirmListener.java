/*
 * Callback that, on result 1, passes its messages page and NoteListScreen.deleteRow to handleResult.
 */
package unnamed;

final class ConfirmListener extends ConfirmDialog
{
	ConfirmListener(NoteListScreen page)
	{
		owner = page;
	}
	
	public final void onClose()
	{
		if(result == 1)
			NoteListScreen.handleResult(owner, NoteListScreen.deleteRow);
	}

    private NoteListScreen owner;
}

/*
 * Callback that, on result 1, passes its messages page and NoteListScreen.deleteCode to handleResult.
 */
package unnamed;

final class ConfirmListener extends ConfirmDialog
{
	ConfirmListener(NoteListScreen ncd)
	{
		downState = ncd;
	}
	
	public final void onClose()
	{
		if(result == 1)
			NoteListScreen.handleResult(downState, NoteListScreen.deleteCode);
	}

    private NoteListScreen downState;
}

/*
 * Callback that, on action 1, passes its dialog and ConfirmDialog.deleteCode to handleResult.
 */
package unnamed;

final class ConfirmListener extends CommandAction
{
	ConfirmListener(ConfirmDialog ncd)
	{
		downState = ncd;
	}
	
	public final void execute()
	{
		if(action == 1)
			ConfirmDialog.handleResult(downState, ConfirmDialog.deleteCode);
	}

    private ConfirmDialog downState;
}

/*
 * Keeps the RaceScene passed to it and does nothing with keys sent to onKey.
 */
package unnamed;

class ScreenListener
implements Controller
{
	final RaceScene scene;

	ScreenListener( RaceScene scene )
	{
		this.scene = scene;
	}

	// -------------------------------------------------------------------------

	public void onKey( int key )
	{

	}

	// -------------------------------------------------------------------------
}

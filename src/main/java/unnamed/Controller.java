package unnamed;

/**
 * Listener handed to the billing canvas (GameCanvas.setListener): onKey receives the id of the
 * trade that was left. ScreenListener and NullAudioDriver implement it.
 */
interface Controller
{
	void onKey( int key );
}

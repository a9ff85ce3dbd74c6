package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A screen that GameCanvas2 drives: init once after a switch, update and paint once per frame,
 * pause when the canvas is hidden, destroy before the next screen is built.
 */
interface Scene
{
	void init();

	int update();

	void paint( Graphics g );

	void pause();

	void destroy();
}

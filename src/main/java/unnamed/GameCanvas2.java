/*
 * Runs the game on its own thread and paints it. The constructor defines the record files,
 * initialises Game, loads saved data and applies the sound settings. run shows the start prompt,
 * then loops while Game.running. Each pass sleeps 10 ms and handles suspension, pause, the frame
 * tick, input, the current screen, screen switches and storage or game updates. It then repaints
 * and waits for paint to set frameDone. sizeChanged and hideNotify set suspended and pauseState,
 * which run and paint both read. When the loop ends, sound is shut down and the owner exits.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

class GameCanvas2 extends Canvas implements Runnable
{

	InitialD owner  =  null;
	Sound sound = null;
	RecordStore2 storage = null;
	Scene screen = null;
	private static boolean keysLocked = false;
	private static final String[] keyNames;
	private static final int[] keyCodes;
	private static final int[][] buttonRects;
	private static final int[][] panelRects;
	byte pauseState;
	byte nextState = 1;
	boolean running = true;
	public static boolean exiting = false;
	public boolean frameDone;
	public static boolean suspended = false;

	public void setOwner( InitialD owner )
	{
		this.owner = owner;
	}
	
	public GameCanvas2( boolean unused )
	{
		super();
		setFullScreenMode( true );
		this.sound = new Sound();
		this.storage = new RecordStore2( this );
		// Every file is defined before loadAll reads them, and the Game settings are applied only
		// after loadAll.
		RecordStore2.define( "config0.dat", 1605 );
		RecordStore2.define( "config1.dat", 156 );
		RecordStore2.define( "SysData", 4096 );
		RecordStore2.define( "RepData", 61440 );
		Game.init( this );
		RecordStore2.loadAll();
		Game.loadSettings();
		Sound.volume = Game.settings[1];
		Game.sfxMode = Game.settings[2];
		this.pauseState = 0;
		this.nextState = 1;
		// This field is not the loop condition; run loops on Game.running.
		this.running = false;
	}

	
	static boolean animating;
	static boolean silentKeyboard;
	protected void showNotify()
	{
		// The two checks are independent, so when both hold the Uploader flag is cleared and sound
		// is resumed twice.
		if ( !AppState.isInterrupted() )
		{
			Uploader.started = false;
			Sound.resume();
		}

		if ( AppState.isForeground() )
		{
			Uploader.started = false;
			Sound.resume();
		}
	}

	public void markFrame()
	{
		this.nextState = 1;
		Game.lastTime = System.currentTimeMillis();
	}

	protected void hideNotify()
	{
		// Music pauses on every hide, but the game pauses only when neither Uploader nor exiting
		// is active.
		Sound.pause();

		if ( Uploader.started )
		{
			return;
		}
		if ( exiting )
		{
			return;
		}
		this.pauseState = 1;
		Game.pauseFlag = 1;

		if ( this.screen != null )
		{
			this.screen.pause();
		}
	}
	
	

	protected void keyPressed( int keyCode )
	{
		KeyState.setKey( keyCode, true );
	}

	protected void keyReleased( int keyCode )
	{
		KeyState.setKey( keyCode, false );
	}

	boolean switchScreen()
	{
		// Only the low byte of s_setScreenId counts. If it matches the current id, nothing is torn
		// down.
		if ( Game.s_screenId == ( Game.s_setScreenId & 0xff ) )
		{
			return false;
		}
		Game.s_screenId = ( Game.s_setScreenId & 0xff );
		Game.setFade( 3, 0, 0 );
		Game.setSoftKeys( -1, -1 );
		Game.setScroll( 0, 0 );
		Game.resetCaches();
		Sound.stopSound( 0 );

		if ( Renderer.ready )
		{
			Renderer.release();
		}

		if ( this.screen != null )
		{
			this.screen.destroy();
			this.screen = null;
		}

		if ( ( Game.s_setScreenId & 0xff ) == 1 )
		{
			RecordStore2.clear();
		}

		System.gc();        
		Game.setLoadProgress( 100, 0 );

		// Ids 0 and 2 both build a RaceScene. Id 1 (after the storage clear above) or any other id
		// leaves screen null, which stops Game.running and ends run's loop.
		switch ( Game.s_setScreenId & 0xff )
		{
		case 0:
			this.screen = new RaceScene();
			break;
		case 2:
			this.screen = new RaceScene();
			break;
		}

		if ( this.screen == null )
		{
			Game.running = false;
			return false;
		}
		this.screen.init();
		return true;
	}

	public synchronized void run()
	{
		// The current size is checked first, so a canvas started at the wrong width enters the
		// loop suspended.
		sizeChanged( getWidth(), getHeight() );
		// The splash and sound prompt run once, before the first screen: 2 turns sound off, 1
		// turns it on. Hiding this canvas behind the prompt is no pause.
		if ( BaseCanvas.runPrompt() == 2 )
		{
			Sound.setVolume( 0 );
		}
		else if ( Sound.volume == 0 )
		{
			Sound.setVolume( 2 );
		}
		this.pauseState = 0;
		Game.pauseFlag = 0;
		Game.setFrameRate( 8 );

		while ( Game.running )
		{
			try
			{
				Thread.sleep( 10L );
			}
			catch ( Exception ex )
			{
				ex.printStackTrace();
			}

			if ( suspended )
			{
				Sound.pause();
				repaint();
				serviceRepaints();
				continue;
			}
			else
			{
				if ( handlePause() ) // paused
				{
					continue;
				}

				if ( !Game.tickFrame() )
				{
					continue;
				}

				KeyState.update(); // update input devices.

				// Screen logic is skipped while RecordStore2 is blocking, but switching, storage
				// updates and painting still go ahead.
				if ( !RecordStore2.blocking && this.screen != null )
				{
					this.screen.update();
				}

				// After a switch, this pass ends without painting. The new screen's first update
				// and paint come on the next pass.
				if ( switchScreen() )
				{
					continue; // we have switched to new screen.
				}

				if ( !RecordStore2.update() )
				{
					Game.update();
					Game.lateUpdate();
				}
				Game.fullRedraw = 0;
				// paint sets frameDone in every branch, and the loop below waits for it before the
				// next pass.
				this.frameDone = false;
				repaint();
				serviceRepaints();

				while ( !this.frameDone )
				{
					try
					{
						Thread.sleep( 10L );
					}
					catch ( Exception e )
					{
						e.printStackTrace();
					}

				}
			}

			Sound.update();
		}

		Sound.shutdown();
		BaseCanvas.notifyStop();
		this.owner.exitApp();
	}

	boolean handlePause()
	{
		if ( this.pauseState != 0 )
		{
			KeyState.update();

			// Only this key check ends a pause. All other input is polled and ignored while
			// paused.
			if ( ( KeyState.isPressed( 327680 ) ) )
			{
				this.pauseState = 0;
				Sound.resume();
				KeyState.suspend();
				// drawGame counts these five fade frames down, one per painted game frame.
				Game.fadeFrames = 5;
				Game.fullRedraw = 1;				
				Game.pauseFlag = 0;
				markFrame();
			}

			repaint();
			serviceRepaints();

			return true;
		}
		return false;
	}

	void drawGame( Graphics g )
	{
		g.setFont( Game.font );
		g.translate( Game.offsetX, Game.offsetY );

		if ( !RecordStore2.paint( g ) )
		{
			if ( this.screen != null )
			{
				this.screen.paint( g );
			}
			Game.paintOverlay( g );
		}
		g.translate( -Game.offsetX, -Game.offsetY );

		// Counts fadeFrames down to zero, one per game frame painted. Paused and suspended frames
		// do not count.
		if ( Game.fadeFrames > 0 )
		{
			Game.fadeFrames -= 1;
		}
	}

	public void paint( Graphics g )
	{
		if ( suspended )
		{
			// While suspended, a black screen with four centred text lines replaces the game.
			g.setColor( 0 );
			g.fillRect( 0, 0, getWidth(), getHeight() );
			g.setColor( 0xFFFFFF );
			g.drawString( "\u672c\u5e94\u7528\u65e0\u6cd5\u5728", getWidth()/2 , getHeight()/2 - 4 - g.getFont().getHeight(), Graphics.BOTTOM | Graphics.HCENTER );
			g.drawString( "\u5f53\u524d\u753b\u9762\u65b9\u5411\u8fd0\u884c", getWidth()/2 , getHeight()/2 - 2, Graphics.BOTTOM | Graphics.HCENTER );
			g.drawString( "\u8bf7\u65cb\u8f6c\u624b\u673a\u753b\u9762", getWidth()/2 , getHeight()/2 + 2, Graphics.HCENTER | Graphics.TOP );
			g.drawString( "\u81f3\u6b63\u786e\u7684\u65b9\u5411", getWidth()/2 , getHeight()/2 + 4 + g.getFont().getHeight(), Graphics.HCENTER | Graphics.TOP );
		}
		else
		if ( this.pauseState != 0 )
		{
			g.setColor( 0 );
			// Fills from -100 to 400 on both axes, covering any canvas up to 400 by 400.
			g.fillRect( -100, -100, 500, 500 );
			g.setColor( 0xFFFFFF );
			g.drawString( "\u6682\u505c", Game.centerX, Game.centerY - 2, Graphics.BOTTOM
					| Graphics.HCENTER );
			g.setColor( 0xFF0000 );
			g.drawString( "\u8fd4\u56de\u6e38\u620f", Game.centerX, Game.centerY + 2, Graphics.TOP
					| Graphics.HCENTER );
			g.setColor( 0xFFFFFF );
			g.drawString( "\u8fd4\u56de", Game.screenWidth - 1, Game.screenHeight - 1, Graphics.BOTTOM | Graphics.RIGHT );
		}
		else
		{
			if ( Game.loading )
			{
				Game.drawLoading( g );
			}
			else
			{
				drawGame( g );
			}
		}
		this.frameDone = true;
	}

	public void sizeChanged( int width, int height )
	{
		// Only a width of exactly 240 runs the game; any other width suspends it through
		// hideNotify. hideNotify also sets pauseState unless Uploader or exiting is active.
		// Returning to 240 calls showNotify but does not clear pauseState, so the game stays
		// paused until the resume key.
		if( width == 240 )
		{
			if( suspended )
			{
				suspended = false;
				showNotify();
			}
		}
		else
		if( !suspended )
		{
			suspended = true;
			hideNotify();
		}
		return;
	}
	
	// Game.setLoadProgress waits while this holds: a suspended canvas paints no loading screen.
	boolean isBusy()
	{
		return suspended;
	}

	public final void pointerPressed( int x, int y )
	{
	}

	public final void pointerReleased( int x, int y )
	{
	}

	static
	{
		keyNames = new String[]
									{
				"key_up", "key_down", "key_left", "key_right", "key_ok"
									};
		keyCodes = new int[]
										{
				-1, -2, -3, -4, -5, -6, -7
										};
		buttonRects = new int[][]
												{
												{ 52, 48, 56, 56 },
				{ 52, 240, 56, 56 },
				{ 24, 132, 80, 80 },
				{ 532, 132, 80, 80 },
				{ 540, 240, 72, 72 },
				};
		panelRects = new int[][]
												{
												{ 200, 20, 240, 320 },
				{ 120, 0, 400, 360 }
												};
		animating = false;
		silentKeyboard = false;
	}
}

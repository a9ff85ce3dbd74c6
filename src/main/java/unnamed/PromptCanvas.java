/*
 * Shows a blocking full-screen prompt of centred text lines with optional left and right labels.
 * init stores the MIDlet and the two soft-key codes and creates the shared instance; it must run
 * before show. show puts that instance on the display, then sleeps 1 ms and repaints in a loop
 * until a key or tap sets finished. It then restores the previous displayable and returns
 * confirmed. All state is static and shared across calls.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class PromptCanvas
extends Canvas
{

	public static PromptCanvas		instance;

	protected static boolean		confirmed		= false;
	protected static boolean		finished	= false;
	protected static String			leftLabel	= "";
	protected static String			rightLabel	= "";
	protected static MIDlet			midlet;
	protected static int			keyLeft;
	protected static int			keyRight;
	protected static int			areaX;
	protected static int			areaY;
	protected static int			areaWidth;
	protected static int			areaHeight;
	protected static Font			font;
	protected static String			lines[]		= null;

	// ---------------------------------------------------------------------------------

	protected PromptCanvas( int originX, int originY, int width, int height )
	{
		super();
		setFullScreenMode( true );

		// These are static fields written through this, so each new instance replaces the area of
		// the last.
		this.areaX = originX;
		this.areaY = originY;
		this.areaWidth = width;
		this.areaHeight = height;
		// Small plain system font, whose height sets the line spacing in paint.
		font = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL );
	}

	// ---------------------------------------------------------------------------------

	public static void init( MIDlet midlet, int originX, int originY, int width, int height, int keyLeft, int keyRight )
	{
		PromptCanvas.midlet = midlet;
		PromptCanvas.keyLeft = keyLeft;
		PromptCanvas.keyRight = keyRight;
		PromptCanvas.instance = new PromptCanvas( originX, originY, width, height );
	}

	// ---------------------------------------------------------------------------------

	public static boolean show( String lines[], String left, String right )
	{
		Display	display			= Display.getDisplay( PromptCanvas.midlet );
		Displayable current		= display.getCurrent();

		display.setCurrent( PromptCanvas.instance );
		PromptCanvas.finished = false;
		PromptCanvas.confirmed = false;
		// lines is cleared before the labels change and set last, so paint shows no text until the
		// new lines are in place.
		PromptCanvas.lines = null;
		
		PromptCanvas.leftLabel = left;
		PromptCanvas.rightLabel = right;
		PromptCanvas.lines = lines;

		while ( !PromptCanvas.instance.finished )
		{
			try
			{
				Thread.sleep( 1L );
			}
			catch ( Exception e )
			{
				e.printStackTrace();
			}
			PromptCanvas.instance.repaint();
			PromptCanvas.instance.serviceRepaints();
		}

		display.setCurrent( current );

		// true when the left key ended the prompt, false when the right one did.
		return PromptCanvas.instance.confirmed;
	}

	// ---------------------------------------------------------------------------------

	protected void paint( Graphics g )
	{
		g.setColor( 0 );
		g.fillRect( 0, 0, getWidth(), getHeight() );
		g.setColor( 0xFFFFFF );
		g.setFont( font );

		// Once finished, or before any lines are set, only the black background is drawn.
		if ( lines != null && !finished )
		{
			for ( int i = 0; i < lines.length; i++ )
			{
				// Centres the block of lines on areaHeight/2. With 3 lines, a 14-pixel font and areaHeight
				// 320, the first line's top is 160 - 21 = 139. The horizontal centre is areaWidth/2
				// and does not add areaX.
				g.drawString( lines[i], areaWidth >> 1, ( areaHeight >> 1 ) - ( lines.length * font.getHeight() >> 1 ) + ( i * font.getHeight() ), Graphics.HCENTER
						| Graphics.TOP );
			}

			if ( leftLabel != null && !leftLabel.equals( "" ) )
				g.drawString( leftLabel, 1, areaHeight - 1, Graphics.BOTTOM | Graphics.LEFT );
			if ( rightLabel != null && ! rightLabel.equals( "" ) )
				g.drawString( rightLabel, areaWidth - 1, areaHeight - 1, Graphics.BOTTOM | Graphics.RIGHT );
		}
	}

	// ---------------------------------------------------------------------------------

	protected void keyPressed( int keyCode )
	{
		// The left key is checked first, so if both codes are equal it confirms. A key whose label
		// is null or empty does nothing, and the prompt keeps waiting.
		if( keyCode == keyLeft)
		{
			if ( leftLabel == null || leftLabel.equals( "" ) )
				return;
			confirmed = true;
			finished = true;
		}
		else if( keyCode == keyRight)
		{
			if ( rightLabel == null || rightLabel.equals( "" ) )
				return;
			confirmed = false;
			finished = true;
		}
	}

	// ---------------------------------------------------------------------------------

	protected void keyRepeated( int keyCode )
	{
	}

	public boolean contains( int px, int py, int x, int y, int width, int height )
	{
		// Both edges are inclusive, so the tested area is width+1 by height+1 pixels.
		if ( px >= x && px <= x + width && py >= y && py <= y + height )
			return true;
		else
			return false;
	}
	
	// ---------------------------------------------------------------------------------

	protected void pointerPressed( int x, int y )
	{
		// A tap on the left or right half of the bottom 80-pixel strip acts as the matching soft
		// key; the centre column, which both halves hold, counts as the left one.
		if ( contains( x, y, areaX, areaY + areaHeight - ( 80 ), ( areaWidth >> 1 ), 80 ) )
		{
			keyPressed( keyLeft );
		}
		else if ( contains( x, y, areaX + ( areaWidth >> 1 ), areaY + areaHeight - ( 80 ), ( areaWidth >> 1 ), 80 ) )
		{
			keyPressed( keyRight );
		}
	}

	// ---------------------------------------------------------------------------------

	protected void pointerReleased( int x, int y )
	{
		// keyReleased is not overridden here, so these calls reach Canvas's empty default.
		if( contains( x, y, areaX, areaY, areaWidth, areaHeight ) )
		{
			keyReleased( keyLeft );
			keyReleased( keyRight );
		}
	}

	// ---------------------------------------------------------------------------------
}

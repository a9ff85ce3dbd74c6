/*
 * A ListView of text lines with key handling and two builders. handleKey reads
 * DeviceState.gameAction, since useHeldAction starts true and is not changed in this class. FIRE
 * reports selectedIndex to the listener, LEFT and RIGHT move the selection and relayout, and UP
 * and DOWN scroll by 4 through Scroller when scrolling. createWrapped and createPlain wrap text to
 * a width and add one line per wrapped piece.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

import engine.base.DeviceState;

public final class TextItem extends ListView
{
	private boolean useHeldAction = true;
	public TextItem()
	{
		reset();
		this.cyclic = false;
		this.scrollable = false;
		this.items = new Vector();
		this.font = Theme.defaultFont;
		this.scrollable = false;
	}
	
	public final void handleKey()
	{
		int  action = this.useHeldAction ? DeviceState.gameAction : DeviceState.pressedAction;
		switch( action )
		{
		case Canvas.FIRE:
			if( listener != null )
				listener.onChoice( this, selectedIndex );
			break;
		case Canvas.LEFT:
		case Canvas.RIGHT:
			// The step follows pressedAction, not the held action, so a held LEFT or RIGHT without
			// a new press only relayouts. No bounds are applied to selectedIndex here.
			if( DeviceState.pressedAction == Canvas.LEFT )
				selectedIndex--;
			else
				if( DeviceState.pressedAction == Canvas.RIGHT )
					selectedIndex++;
			relayout();
			 break;
		case Canvas.UP:
			if( scrolling )
				scrollOffset = Scroller.step( scrollMin, scrollOffset, -4, scrollStep, height );
			break;
		case Canvas.DOWN:
			if( scrolling )
				scrollOffset = Scroller.step( scrollMax, scrollOffset, 4, scrollStep, height );
			break;
		}
	}

	public static final TextItem createWrapped( String text, int width, Font font )
	{
		TextItem item = new TextItem();
		item.font = font;
		String lines[] = ImageUtil.wrap( text, font, width );
		for( int i = 0; i < lines.length; i++ )
			item.addLine( lines[i] ).font = font;
		return item;
	}
	
	public static final TextItem createPlain( String text, int width, int font )
	{
		TextItem item = new TextItem();
		// The font argument is not read; lines are wrapped with Theme.tinyFont.
		String lines[] = ImageUtil.wrap( text, Theme.tinyFont, width );
		for( int i = 0; i < lines.length; i++ )
			item.addLine( lines[i], 0 );
		return item;
	}
	
}

package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

import engine.base.Assets;

public final class TextItem extends Component
{
	private boolean useHeldAction = true;
	public TextItem()
	{
		initDefaults();
		this.focusable = false;
		this.highlighted = false;
		this.items = new Vector();
		this.font = Resources.itemFont;
		this.highlighted = false;
	}
	
	/**
	 * Reads the held action while useHeldAction is set, otherwise the pressed action. Values other
	 * than 1, 2, 5, 6 and 8 are ignored.
	 */
	public final void handleKey()
	{
		int  mode = this.useHeldAction ? Assets.heldAction : Assets.pressedAction;
		switch( mode )
		{
		case 8:
			if( listener != null )
				listener.itemSelected( this, selectedIndex );
			break;
		case 2:
		case 5:
			// Direction comes from the pressed action, so a held 2 or 5 moves the selection only
			// on frames that also report a press.
			if( Assets.pressedAction == 2 )
				selectedIndex--;
			else
				if( Assets.pressedAction == 5 )
					selectedIndex++;
			clampSelection();
			 break;
		case 1:
			if( scrollEnabled )
				scrollOffset = Physics.approach( scrollMin, scrollOffset, -4, scrollRange, viewSize );
			break;
		case 6:
			if( scrollEnabled )
				scrollOffset = Physics.approach( scrollMax, scrollOffset, 4, scrollRange, viewSize );
			break;
		}
	}

	public static final TextItem createWrapped( String text, int width, Font font )
	{
		TextItem item = new TextItem();
		item.font = font;
		String lines[] = ListFactory.wrap( text, font, width );
		for( int i = 0; i < lines.length; i++ )
			item.addLine( lines[i] ).font = font;
		return item;
	}
	
	public static final TextItem createPlain( String text, int width, int font )
	{
		TextItem item = new TextItem();
		String lines[] = ListFactory.wrap( text, Resources.plainFont, width );
		for( int i = 0; i < lines.length; i++ )
			item.addLine( lines[i], 0 );
		return item;
	}
	
}

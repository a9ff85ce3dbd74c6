package unnamed;

import javax.microedition.lcdui.Graphics;

// List item class for MenuScreen

final class ListItem extends TextMetrics {
    // Reference to parent MenuScreen
    private MenuScreen owner;
    // Text-drawing x coordinate
    private final int originX;

    ListItem(MenuScreen screen, String text, int x) {
        super(0x393535, text);
        owner = screen;
        originX = x;
    }

    // Menu-item drawing method
    public final void paint(Graphics g) {
        draw(g);
    }

    // Menu-item drawing body
    public final void draw(Graphics g) {
        // Background color for the item
        g.setColor(0xb8b8b8);

        // Fill the item's row across the screen width
        g.fillRect(0,
                y,
                owner.width,
                height);
        // Text color
        g.setColor(0x393535);

        g.drawString(text,
                     // x coordinate
                     originX,
                     // text vertically centered within the item's row
                     y + (height - g.getFont().getHeight() >> 1),
                     // anchor point = top left
                     Graphics.TOP | Graphics.LEFT);

    }


}

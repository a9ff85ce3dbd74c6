/*
 * Contract for objects that can be updated, reset and painted.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Renderable {
    int update();

    void reset();

    void paint(Graphics graphics);
}

/*
 * Contract for objects that can be updated, reset, queried for a state code and painted.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Renderable {
    void update();

    void reset();

    int getState();

    void paint(Graphics graphics);
}

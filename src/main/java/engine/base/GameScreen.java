/*
 * Base for game screens that routes state changes from BaseScreen.update into enterState and paints
 * through drawContent, skipping drawing while lastState is -1.
 */
package engine.base;

import javax.microedition.lcdui.Graphics;

public abstract class GameScreen extends BaseScreen {
    public int height;
    public int width;
    public static int fontSize;

    public GameScreen() {
        // Captures the screen size at construction time; later size changes are not copied into
        // these fields.
        this.width = DeviceState.screenWidth;
        this.height = DeviceState.screenHeight;
    }

    public abstract void enterState(int state);

    public abstract void drawContent(Graphics graphics);

    public final void update() {
        super.update();
    }

    public final void applyState(int state) {
        enterState(state);
    }

    public final void paintScreen(Graphics graphics) {
        if (this.lastState == -1) {
            System.out.println("  myscreen  尚未初始化  !!!!");
        } else {
            drawContent(graphics);
        }
    }

    static {
        fontSize = 10;
    }
}

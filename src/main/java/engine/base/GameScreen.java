/*
 * Base for game screens that routes state changes from BaseScreen.update into onTick and paints
 * through drawContent, skipping drawing while lastState is -1.
 */
package engine.base;

import javax.microedition.lcdui.Graphics;

public abstract class GameScreen extends BaseScreen {
    public int subtitleIndex;
    public int titleIndex;
    public static int fontSize;

    public GameScreen() {
        // Captures the screen size at construction time; later size changes are not copied into
        // these fields.
        this.titleIndex = DeviceState.screenWidth;
        this.subtitleIndex = DeviceState.screenHeight;
    }

    public abstract void onTick(int i);

    public abstract void drawContent(Graphics graphics);

    public final void update() {
        super.update();
    }

    public final void applyState(int i) {
        onTick(i);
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

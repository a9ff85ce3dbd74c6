/*
 * Startup MIDlet that marks GameData as not embedded and ready, makes a new GameData the current screen,
 * and only then starts the canvas frame loop, so the first frame already has a screen.
 */
package unnamed;

import engine.base.DeviceState;
import engine.base.MyMidlet;

public class MainMidlet extends MyMidlet {
    private GameData screen;

    public MainMidlet() {
        GameData.embedded = false;
        GameData.ready = true;
        this.screen = new GameData();
        DeviceState.setScreen(this.screen);
        GameData.midlet = this;
        GameData.canvas = super.canvas;
        new Thread(super.canvas).start();
    }
}

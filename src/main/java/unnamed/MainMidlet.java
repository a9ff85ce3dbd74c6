/*
 * Startup MIDlet that marks GameData offline and ready, makes a new GameData the current screen,
 * and only then starts the canvas frame loop, so the first frame already has a screen.
 */
package unnamed;

import engine.base.DeviceState;
import engine.base.MyMidlet;

public class MainMidlet extends MyMidlet {
    private GameData mainModel;

    public MainMidlet() {
        GameData.online = false;
        GameData.ready = true;
        this.mainModel = new GameData();
        DeviceState.setScreen(this.mainModel);
        GameData.midlet = this;
        new Thread(super.canvas).start();
    }
}

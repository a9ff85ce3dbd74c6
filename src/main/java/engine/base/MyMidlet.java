/*
 * Application entry point that keeps one static instance, owns the display and a single
 * full-screen DeviceState canvas, and switches the display between that canvas and other screens.
 * The canvas is built in the constructor, so startApp and showGame only make it current, and
 * showGame also forces full-screen mode. Command events are handled only for the log form: its
 * back command returns to the game and its clear command empties the form.
 */
package engine.base;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import unnamed.ImageUtil;

public class MyMidlet extends MIDlet implements CommandListener {
    private Command backCommand;
    private Command clearCommand;
    public DeviceState canvas;
    public Display display;
    private Form logForm;
    /**
     * Set in the constructor so code without a reference to the MIDlet can reach it; it holds the
     * most recently constructed instance.
     */
    public static MyMidlet instance;

    public MyMidlet() {
        instance = this;
        this.display = Display.getDisplay(this);
        this.canvas = new DeviceState(this);
    }

    public void startApp() {
        Display.getDisplay(this).setCurrent(this.canvas);
    }

    public final void showGame() {
        Display.getDisplay(this).setCurrent(this.canvas);
        this.canvas.setFullScreenMode(true);
    }

    public final void showScreen(Displayable d) {
        Display.getDisplay(this).setCurrent(d);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    /**
     * Only events from the log form are acted on; events from any other source are logged and then
     * ignored.
     */
    public void commandAction(Command c, Displayable d) {
        ImageUtil.log(new StringBuffer(" commandAction     ").append(d).toString());
        if (d == this.logForm) {
            if (c == this.backCommand) {
                showGame();
            } else if (c == this.clearCommand) {
                // Builds the log form if it does not exist yet, adding the clear and back commands
                // (creating each only if it is still null) and registering this object as the
                // listener.
                if (this.logForm == null) {
                    this.logForm = new Form("LOG", null);
                    this.logForm.addCommand(this.clearCommand == null ? this.clearCommand = new Command("\u6e05\u9664", Command.OK, 0) : this.clearCommand);
                    this.logForm.addCommand(this.backCommand == null ? this.backCommand = new Command("\u8fd4\u56de", Command.BACK, 0) : this.backCommand);
                    this.logForm.setCommandListener(this);
                }
                // Clearing removes every item from the form but keeps its commands.
                this.logForm.deleteAll();
            }
        }
    }
}

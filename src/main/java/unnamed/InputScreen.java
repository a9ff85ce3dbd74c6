/*
 * Shows a native text-entry screen and reports the confirmed input back through an ActionListener.
 * showScreen sets up by type byte: types 1, 2, 4, 5, 6 give a Form with a free-text field, types
 * 3, 10, 12 a numeric field, and 9, 11, 13, 14 a TextBox preset from the static initialText. It
 * then shows the TextBox for the last group and the Form for every other type. It uses the
 * MIDlet's Display when GameData.embedded is set and MyMidlet otherwise. OK returns to the game
 * and passes the type to the listener, while Cancel only returns. The Form, TextBox, TextField and
 * Alert are created lazily and reused across calls.
 */
package unnamed;

import engine.base.MyMidlet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class InputScreen implements CommandListener, ItemCommandListener {
	private Command backCommand = new Command("返回", Command.BACK, 0);
    private Command okCommand = new Command("确定", Command.OK, 0);
    private Command cancelCommand = new Command("取消", Command.CANCEL, 0);
    private Form form;
    private TextBox textBox;
    private TextField textField;
    private Alert alert;
    /**
     * Remembers the requested screen type so the listener can tell which input was confirmed.
     */
    private byte type;
    public ActionListener listener;
    /**
     * Static text preset into the TextBox for types 9, 11, 13 and 14; null leaves it empty.
     */
    public static String initialText = null;

    public InputScreen() {
    }

    /**
     * Only the Form and TextBox get this as command listener; the TextField's OK and Cancel arrive
     * through the Form.
     */
    private Form getForm() {
        if (this.form == null) {
            (this.form = new Form(null)).setCommandListener(this);
        }

        return this.form;
    }

    public final TextBox getTextBox() {
        if (this.textBox == null) {
            (this.textBox = new TextBox(null, null, 100, TextField.ANY)).setCommandListener(this);
        }

        return this.textBox;
    }

    public final TextField getTextField() {
        if (this.textField == null) {
            this.textField = new TextField(null, null, 16, TextField.ANY);
        }

        return this.textField;
    }

    private Alert getAlert() {
        if (this.alert == null) {
            this.alert = new Alert(null);
        }

        return this.alert;
    }

    public final void showScreen(byte screenType) {
        this.type = screenType;
        switch(screenType) {
            case 1:
            case 2:
            case 4:
            case 5:
            case 6:
				setupTextInput(null, TextField.ANY);
                break;
            case 3:
            case 10:
            case 12:
                setupTextInput(null, TextField.NUMERIC);
                break;
            case 9:
            case 11:
            case 13:
            case 14:
                TextBox box = this.getTextBox();
                box.setString("");
                // Removing before adding keeps repeated showScreen calls from stacking the OK
                // command.
                box.removeCommand(this.okCommand);
                box.removeCommand(this.backCommand);
                this.textBox.setString("");
                this.textBox.setTitle("信息编辑");
                this.textBox.setMaxSize(50);
                if (initialText != null) {
                    this.textBox.setString(initialText);
                }

                this.textBox.addCommand(this.okCommand);
                this.textBox.addCommand(this.cancelCommand);
                break;
        }

        // Chooses which displayable to show once it has been prepared.
        switch(this.type) {
            case 9:
            case 11:
            case 13:
            case 14:
                if (GameData.embedded) {
                    Display.getDisplay(GameData.midlet).setCurrent(this.getTextBox());
                } else {
                    MyMidlet.instance.showScreen(this.getTextBox());
                }
                break;
            default:
                if (GameData.embedded) {
                    Display.getDisplay(GameData.midlet).setCurrent(this.getForm());
                } else {
                    MyMidlet.instance.showScreen(this.getForm());
                }
        }

    }

    /**
     * Empties the Form, resets the field to blank with a 16-character limit, applies the
     * constraint mode and re-adds the commands and field.
     */
    private void setupTextInput(String initialValue, int inputMode) {
		this.getForm().deleteAll();
		this.form.removeCommand(this.okCommand);
		this.form.removeCommand(this.backCommand);
		this.getTextField().setMaxSize(16);
		this.getTextField().setString("");

		try {
			// Any exception here is ignored, which leaves the field's previous constraints in
			// place.
			this.getTextField().setConstraints(inputMode);
		} catch (Exception e) {
		}

		this.form.addCommand(this.okCommand);
		this.form.addCommand(this.cancelCommand);
		this.form.append(this.textField);

	}

    public final void commandAction(Command command, Displayable displayable) {
        String input;
        if (command == this.okCommand) {
            // Input comes from the TextField whenever it has been created and from the TextBox
            // otherwise.
            if (this.textField != null) {
                input = this.textField.getString();
            } else {
                input = this.textBox.getString();
            }

            if (input != null) {
                boolean valid = true;
               	if (input.length() < 0) {
                    Form currentForm = this.form;
                    this.getAlert().setTitle("错误");
                    this.getAlert().setString("长度输入过短，正确输入为5-12位之间!");
                    this.getAlert().setTimeout(2000);
                    this.getAlert().setType(AlertType.INFO);
                    if (GameData.embedded) {
                        Display.getDisplay(GameData.midlet).setCurrent(this.alert, currentForm);
                    } else {
                        MyMidlet.instance.display.setCurrent(this.alert, currentForm);
                    }

                    valid = false;
                }

                // The game canvas is shown again before the listener is notified, full screen in
                // embedded mode.
                if (valid) {
                    if (GameData.embedded) {
                        Display.getDisplay(GameData.midlet).setCurrent(GameData.canvas);
                        ((Canvas) GameData.canvas).setFullScreenMode(true);
                    } else {
                        MyMidlet.instance.showGame();
                    }

                    if (this.listener != null) {
                        this.listener.onChoice(this, this.type);
                    }
                }
            }
        } else if (command == this.cancelCommand) {
            if (GameData.embedded) {
                Display.getDisplay(GameData.midlet).setCurrent(GameData.canvas);
                ((Canvas) GameData.canvas).setFullScreenMode(true);
            } else {
                MyMidlet.instance.showGame();
            }
        }

    }

    /**
     * An item command appends that item's label to the end of the TextBox contents.
     */
    public final void commandAction(Command command, Item item) {
        this.getTextBox().insert(item.getLabel(), this.getTextBox().size());
    }
}

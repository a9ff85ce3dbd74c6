/*
 * Shows a one-time splash and sound prompt on its own full-screen canvas, then returns the user's
 * answer. runPrompt blocks in showAndWait, which takes over the display and loops until
 * updateState sets finished. On each pass it recomputes the size, advances the static state
 * machine (0 loads images, 4 shows them in turn, 1 leads to 2, which waits for a yes or no), then
 * repaints through paint and drawScreen. Key and pointer handlers only set the yesPressed,
 * noPressed and okPressed flags that state 2 polls. The static state, screenMode and imagePaths
 * are shared with every caller through the static instance.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class BaseCanvas extends Canvas {
	public boolean paused = false;
	public Image[] images;
	private int loadIndex;
	private int elapsed;
	public static int state;
	private long lastTime;
	private long now;
	private long frameDelta;
	public MIDlet midlet;
	private Displayable returnScreen;
	private int yesKey;
	private int noKey;
	private int okKey;
	public static String[] imagePaths = new String[] { "/standard/sp.png",
			"/standard/cp.png" };
	private Font font;
	private int buttonHeight;
	public boolean yesPressed;
	public boolean noPressed;
	public boolean okPressed;
	public boolean finished;
	public static int screenMode = -1;
	public int width;
	public int height;
	public boolean hidden;
	public boolean landscape;
	public boolean showHint;
	public int sleepMs;
	public int volume;
	public static BaseCanvas instance;
	public boolean unsupportedOrientation;
	// Set through requestExit; the exit screen (onStop) then opens the home page.
	public boolean exitRequested;

	public BaseCanvas() {
		this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		// Height of the touch strip along the bottom edge that pointerPressed splits into yes and
		// no halves.
		this.buttonHeight = 80;
		this.yesPressed = false;
		this.noPressed = false;
		this.okPressed = false;
		this.finished = false;
		this.hidden = false;
		this.sleepMs = 1;
	}

	/**
	 * Must be called before runPrompt, since showAndWait needs the MIDlet to get the Display and
	 * needs returnScreen to restore afterwards.
	 */
	public final void setup(final MIDlet midlet,
			final Displayable returnScreen, final int yesKey, final int noKey,
			final int okKey, final boolean landscape, final boolean showHint,
			final int volume) {
		this.midlet = midlet;
		this.returnScreen = returnScreen;
		this.yesKey = yesKey;
		this.noKey = noKey;
		this.okKey = okKey;
		this.landscape = landscape;
		this.showHint = showHint;
		this.volume = volume;
	}

	public static int runPrompt() {
		// Blocks the calling thread until the prompt is answered, and returns 1 for yes or ok and
		// 2 for no.
		return BaseCanvas.instance.showAndWait();
	}

	public static void notifyStart() {
		BaseCanvas.instance.onStart();
	}

	public static void notifyStop() {
		BaseCanvas.instance.onStop();
	}

	public static void openHomePage() {
		BaseCanvas.instance.requestExit();
	}

	private int showAndWait() {
		int stateResult = -1;
		final Display display = Display.getDisplay(this.midlet);
		display.setCurrent(this);
		this.setFullScreenMode(true);
		this.width = this.getWidth();
		this.height = this.getHeight();
		// The orientation passes when it matches the landscape flag, and a square screen passes
		// either way. sizeChanged applies the same test later.
		if ((this.landscape && this.getWidth() >= this.getHeight())
				|| (!this.landscape && this.getWidth() <= this.getHeight())) {
			this.unsupportedOrientation = false;
		} else {
			this.unsupportedOrientation = true;
		}
		// Mode 1 makes paint route to drawScreen. Mode -1, set again on exit, makes paint draw
		// nothing.
		BaseCanvas.screenMode = 1;
		while (!this.finished) {
			try {
				Thread.sleep(this.sleepMs);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Puts the canvas back on screen if anything else became current while the prompt is
			// running.
			if (display.getCurrent() != this) {
				display.setCurrent(this);
			}
			if (this.hidden) {
				continue;
			}
			// Neither a hidden canvas nor a wrong orientation advances state, so splash time stops
			// accumulating. Because lastTime stays old, the first frame after resuming is capped
			// at 100 ms by updateState.
			if (this.unsupportedOrientation) {
				continue;
			}
			this.width = this.getWidth();
			this.height = this.getHeight();
			stateResult = this.updateState();
			if (stateResult == 3) {
				BaseCanvas.imagePaths = null;
			}
			this.repaint();
			this.serviceRepaints();
		}
		// Resets the instance and static state so a later runPrompt starts again from image
		// loading. The result returned is whatever the final updateState call gave, which is 1 or
		// 2 when finished ended the loop.
		this.finished = false;
		this.yesPressed = this.noPressed = this.okPressed = false;
		this.elapsed = 0;
		BaseCanvas.screenMode = -1;
		BaseCanvas.state = 0;
		display.setCurrent(this.returnScreen);
		return stateResult;
	}

	public int updateState() {
		this.now = System.currentTimeMillis();
		// On the first call lastTime is 0, so the delta is huge. The 100 ms cap also keeps one
		// slow frame from skipping a whole splash image.
		this.frameDelta = this.now - this.lastTime;
		if (this.frameDelta > 100L) {
			this.frameDelta = 100L;
		}
		switch (BaseCanvas.state) {
		case 0: {
			this.images = new Image[imagePaths.length];
			// A failed load leaves a null slot, which drawScreen skips, so the splash shows blank
			// for that image's 2000 ms.
			for (this.loadIndex = 0, this.elapsed = 0; this.loadIndex < this.images.length; ++this.loadIndex) {
				try {
					this.images[this.loadIndex] = Image
							.createImage(imagePaths[this.loadIndex]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			BaseCanvas.state = 4;
			break;
		}
        case 1: {
            BaseCanvas.state = 2;
            break;
        }
		case 2: {
			if (this.yesPressed || this.okPressed) {
				BaseCanvas.state = 6;
				this.finished = true;
				// Returns before lastTime is updated. That does not matter because finished ends
				// the loop.
				return 1;
			}
			if (!this.noPressed) {
				break;
			}
			BaseCanvas.state = 6;
			this.finished = true;
			return 2;
		}
		case 4: {
			this.elapsed += (int) this.frameDelta;
			// Each image gets 2000 ms. With two paths, image 1 shows from elapsed 2000 until just
			// after 4000, when the images are dropped and state moves to 1.
			if (this.elapsed > imagePaths.length * 2000) {
				for (int i = 0; i < this.images.length; ++i) {
					this.images[i] = null;
				}
				this.images = null;
				BaseCanvas.state = 1;
				break;
			}
			break;
		}
		case 6: {
			return 3;
		}
		}
		// Reached only by the break paths. States 2 and 6 return before the clock is recorded.
		this.lastTime = this.now;
		return 0;
	}

	public void drawScreen(final Graphics graphics) {
		graphics.setColor(16777215);
		graphics.fillRect(0, 0, this.width, this.height);
		// Every state starts from a white screen. States 0 and 4, and any value not listed, return
		// before the sound prompt, while states 1 and 2 fall through to draw it.
		switch (BaseCanvas.state) {
		default: {
			return;
		}
        case 0: {
            return;
        }
		case 4: {
			if (this.images != null
					&& this.elapsed < imagePaths.length * 2000
					&& this.images[this.elapsed / 2000] != null) {
				graphics.drawImage(this.images[this.elapsed / 2000],
						this.width / 2, this.height / 2, Graphics.VCENTER | Graphics.HCENTER);
			}
			return;
		}
        case 1: {
            break;
        }
		case 2: {
			graphics.setColor(0);
			// The yes and no labels are pinned to the corners over the pointer halves.
			graphics.drawString("是", 1, this.height - 2, Graphics.BOTTOM | Graphics.LEFT);
			graphics.drawString("否", this.width - 1, this.height - 2, Graphics.BOTTOM | Graphics.RIGHT);
			if (this.showHint) {
				graphics.drawString("此游戏", this.width / 2, this.height - 90, Graphics.TOP | Graphics.HCENTER);
				graphics
						.drawString("只适用于" + (this.landscape ? "横" : "竖") + "屏使用",
								this.width / 2, this.height - 60, Graphics.TOP | Graphics.HCENTER);
				break;
			}
			break;
		}
		}
		// sound prompt with a music note icon and its white offset copy
		graphics.setColor(0);
		graphics.drawString("开启声音?", this.width / 2, this.height / 2 + 20, Graphics.TOP | Graphics.HCENTER);
		int w = this.width;
		int h = this.height;
		// Centres the 64-pixel icon horizontally and places it above the prompt text. A 240x320
		// screen gives iconX 88 and iconY 112.
		final int iconX = (w >> 1) - 32;
		final int iconY = (h >> 1) - 48;
		graphics.setColor(5263440);
		graphics.fillRoundRect(iconX - 1, iconY - 1, 66, 66, 16, 16);
		graphics.setColor(16777215);
		graphics.fillRoundRect(iconX, iconY, 64, 64, 16, 16);
		graphics.setColor(22708);
		graphics.fillRoundRect(iconX + 2, iconY + 2, 60, 60, 16, 16);
		graphics.setColor(5263440);
		graphics.fillArc(iconX + 12, iconY + 2 + 36, 16, 16, 0, 360);
		graphics.fillArc(iconX + 36, iconY + 2 + 32, 16, 16, 0, 360);
		graphics.drawLine(iconX + 12 + 8, iconY + 2 + 36 + 8, iconX + 12 + 16, iconY + 2 + 36 + 8);
		graphics.drawLine(iconX + 36 + 8, iconY + 2 + 32 + 8, iconX + 36 + 16, iconY + 2 + 32 + 8);
		graphics.fillRect(iconX + 24, iconY + 2 + 12, 4, 34);
		graphics.fillRect(iconX + 24, iconY + 2 + 12, 24, 4);
		graphics.fillRect(iconX + 48, iconY + 2 + 12, 4, 26);
		// The white copy of the note is drawn 2 pixels up and left over the dark one, so the dark
		// shapes show as a shadow on the lower-right edges.
		graphics.setColor(16777215);
		graphics.fillArc(iconX + 12 - 2, iconY + 2 + 36 - 2, 16, 16, 0, 360);
		graphics.fillArc(iconX + 36 - 2, iconY + 2 + 32 - 2, 16, 16, 0, 360);
		graphics.fillRect(iconX + 24 - 2, iconY + 2 + 12 - 2, 4, 34);
		graphics.fillRect(iconX + 24 - 2, iconY + 2 + 12 - 2, 24, 4);
		graphics.fillRect(iconX + 48 - 2, iconY + 2 + 12 - 2, 4, 26);
	}

	public void onStart() {
	}

	public void drawOverlay(final Graphics graphics) {
	}

	public void onStop() {
	}

	public void requestExit() {
	}

	/**
	 * Yes and no keys are matched first, so a key that equals one of them never counts as ok.
	 */
	public void keyPressed(final int key) {
		if (key == this.yesKey) {
			this.yesPressed = true;
			return;
		}
		if (key == this.noKey) {
			this.noPressed = true;
			return;
		}
		// direction keys are ignored
		switch (key) {
		case -1:
		case Canvas.KEY_NUM2: {
			break;
		}
		case -2:
		case Canvas.KEY_NUM8: {
			break;
		}
		case -3:
		case Canvas.KEY_NUM4: {
			break;
		}
		default: {
			// KEY_NUM5 always counts as ok, in addition to the configured okKey.
			if (key == this.okKey || key == Canvas.KEY_NUM5) {
				this.okPressed = true;
			}
		}
		case -4:
		case Canvas.KEY_NUM6: {
			break;
		}
		}
	}

	public void keyRepeated(final int keyCode) {
	}

	/**
	 * The bottom buttonHeight strip is split into a left yes half and a right no half. On 240x320
	 * with height 80, yes covers x 0..120 and no covers x 120..240, both for y 240..320.
	 */
	public void pointerPressed(final int x, final int y) {
		if (inRect(x, y, 0, this.height - this.buttonHeight, this.width >> 1,
				this.buttonHeight)) {
			this.yesPressed = true;
			return;
		}
		if (inRect(x, y,
				this.width - (this.width >> 1),
				this.height - this.buttonHeight, this.width >> 1,
				this.buttonHeight)) {
			this.noPressed = true;
		}
	}

	private static boolean inRect(final int px, final int py, final int left,
			final int top, final int w, final int h) {
		// Both edges are inclusive, so a tap on the shared middle column matches the yes half
		// first.
		return px >= left && px <= left + w && py >= top && py <= top + h;
	}

	public void paint(final Graphics graphics) {
		graphics.setFont(this.font);
		// The rotation notice replaces all other drawing until sizeChanged reports an accepted
		// orientation.
		if (this.unsupportedOrientation) {
			graphics.setColor(255, 255, 255);
			graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
			graphics.setColor(0, 0, 0);
			graphics.drawString("【应用程序不支持", this.getWidth() >> 1,
					(this.getHeight() >> 1) - 60, Graphics.TOP | Graphics.HCENTER);
			graphics.drawString("该画面方向的显示，", this.getWidth() >> 1,
					(this.getHeight() >> 1) - 30, Graphics.TOP | Graphics.HCENTER);
			graphics.drawString("请旋转您的手机", this.getWidth() >> 1,
					this.getHeight() >> 1, Graphics.TOP | Graphics.HCENTER);
			graphics.drawString("至正确方向。】", this.getWidth() >> 1,
					(this.getHeight() >> 1) + 30, Graphics.TOP | Graphics.HCENTER);
			return;
		}
		switch (BaseCanvas.screenMode) {
		case 2: {
			return;
		}
		case 1: {
			this.drawScreen(graphics);
			return;
		}
		case -1: {
			return;
		}
		case 3: {
			this.drawOverlay(graphics);
			break;
		}
		}
	}

	public void showNotify() {
		this.hidden = false;
	}

	public void hideNotify() {
		this.hidden = true;
	}

	public void sizeChanged(final int width, final int height) {
		if ((this.landscape && width >= height)
				|| (!this.landscape && width <= height)) {
			this.unsupportedOrientation = false;
			return;
		}
		this.unsupportedOrientation = true;
	}
}

/*
 * Full-screen canvas that runs a fixed-rate frame loop and turns raw key, pointer and visibility
 * events into static fields that the current GameScreen reads. Event callbacks only record the
 * latest key or pointer data. Once per frame, the run loop on its own thread converts the pending
 * key into action codes, calls the screen's update, then repaints and sleeps out the rest of the
 * frame. All input fields are static, so every instance shares them, and setScreen chooses which
 * screen receives updates and paints.
 */
package engine.base;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import unnamed.ImageUtil;

public final class DeviceState extends Canvas implements Runnable {
    /**
     * Soft-key codes that both key mappers compare against; they are read at call time, so
     * reassigning them changes the mapping.
     */
    public static int KEY_SOFT_LEFT = -6;
    public static int KEY_SOFT_RIGHT = -7;
    /**
     * Target frame length in milliseconds; the loop sleeps so that each frame lasts at least this
     * long.
     */
    private static int frameDelay = 100;
    private static GameScreen currentScreen;
    public static short screenWidth;
    public static short screenHeight;
    public static short initialHeight;
    public static boolean paused;
    public static boolean stopped;
    public static long frameStartTime;
    public static long frameTime;
    public static int frameCount;
    public static String lastKey = null;
    public static int pressedAction;
    public static int currentAction;
    public static int gameAction;
    public static int actionState;
    private static boolean pointerDown;
    private static int pointerX;
    private static int pointerY;
    private static boolean dragging;
    private static int dragX;
    private static int dragY;
    private static int prevKey;
    private static int pendingKey;
    public static short holdCount;

    public DeviceState(MIDlet midlet) {
        // Both lookups are made only for their side effects; the results are discarded and any
        // exception is ignored.
        try {
            getGameAction(-6);
        } catch (Exception e) {
        }
        try {
            getGameAction(6);
        } catch (Exception e2) {
        }
        // Height is read before switching to full-screen mode; sizeChanged compares against it to
        // decide whether the dimensions may still be updated.
        initialHeight = (short) getHeight();
        setFullScreenMode(true);
        screenWidth = (short) getWidth();
        screenHeight = (short) getHeight();
    }

    public final void run() {
        while (!stopped) {
            frameCount++;
            // An exception in one frame is swallowed, so the loop keeps running until stopped is
            // set.
            try {
                frameStartTime = System.currentTimeMillis();
                currentAction = 0;
                pressedAction = 0;
                gameAction = 0;
                actionState = 0;
                // A pendingKey that differs from prevKey counts as a new press and produces a
                // currentAction for this frame only.
                if (prevKey != pendingKey) {
                    prevKey = pendingKey;
                    currentAction = mapKeyCode(pendingKey);
                    holdCount = (short) 0;
                } else if (pendingKey != 0) {
                    holdCount = (short) (holdCount + 1);
                } else {
                    holdCount = (short) 0;
                }
                actionState = mapKeyCode(pendingKey);
                gameAction = mapKeyAction(pendingKey);
                // pressedAction is non-zero only on the frame a new key is taken. For example, the
                // right soft key (-7) gives currentAction 98 and pressedAction 98 on that frame,
                // and 0 on the next unless it is pressed again.
                if (currentAction != 0) {
                    pressedAction = mapKeyAction(pendingKey);
                } else {
                    pressedAction = 0;
                }
                // Clearing both fields means a press is consumed by the first frame that sees it;
                // a held key is not reported again without another keyPressed call.
                prevKey = 0;
                pendingKey = 0;
                if (currentScreen != null) {
                    currentScreen.update();
                }
                // A tap is visible to screens for one update only.
                if (pointerDown) {
                    pointerDown = false;
                }
                // Nothing is drawn while hidden; serviceRepaints waits for paint to run, so the
                // measured frame time includes drawing.
                if (!paused) {
                    repaint();
                    serviceRepaints();
                }
                frameTime = System.currentTimeMillis() - frameStartTime;
                // Example: with a 100 ms delay and 30 ms of work, the loop sleeps 70 ms, giving
                // about ten frames per second; a frame slower than 100 ms does not sleep.
                if (frameTime < ((long) frameDelay)) {
                    ImageUtil.sleep(((long) frameDelay) - frameTime);
                }
                // Recomputed after the sleep so that frameTime holds the whole frame's length, not
                // only the work.
                frameTime = System.currentTimeMillis() - frameStartTime;
            } catch (Exception e) {
            }
        }
    }

    public static void setScreen(GameScreen screen) {
        currentScreen = screen;
    }

    protected final void sizeChanged(int w, int h) {
        super.sizeChanged(w, h);
        // Dimensions follow size changes only while screenHeight still equals the pre-full-screen
        // height; once the two differ, later callbacks leave them unchanged.
        if (initialHeight == screenHeight) {
            screenHeight = (short) h;
            screenWidth = (short) w;
        }
    }

    public final void paint(Graphics g) {
        if (paused || currentScreen == null) {
            return;
        }
        currentScreen.paintScreen(g);
    }

    /**
     * Both hiding and showing drop any pending key, so a press made around the visibility change
     * is never delivered afterwards.
     */
    public final void hideNotify() {
        paused = true;
        actionState = 0;
        prevKey = 0;
        pendingKey = 0;
    }

    public final void showNotify() {
        paused = false;
        actionState = 0;
        prevKey = 0;
        pendingKey = 0;
    }

    public final void keyPressed(int keyCode) {
        pendingKey = keyCode;
    }

    // Soft keys map to 98 (right) and 99 (left); other keys to their game action.
    private int mapKeyAction(int keyCode) {
        if (keyCode == 0) {
            return 0;
        }
        if (keyCode == KEY_SOFT_RIGHT) {
            return 98;
        }
        if (keyCode == KEY_SOFT_LEFT) {
            return 99;
        }
        return super.getGameAction(keyCode);
    }

    public final void keyReleased(int keyCode) {
        // Only the release of the key that is still pending clears it; releasing another key
        // leaves the newer press in place.
        if (keyCode == pendingKey) {
            pendingKey = 0;
            prevKey = 0;
        }
    }

    /**
     * Same mapping as mapKeyAction: 0 stays 0, the soft keys become 98 and 99, and any other code
     * goes through getGameAction.
     */
    private int mapKeyCode(int keyCode) {
        if (keyCode == 0) {
            return 0;
        }
        if (keyCode == KEY_SOFT_RIGHT) {
            return 98;
        }
        if (keyCode == KEY_SOFT_LEFT) {
            return 99;
        }
        return super.getGameAction(keyCode);
    }

    public final void keyRepeated(int keyCode) {
    }

    protected final void pointerPressed(int x, int y) {
        pointerDown = true;
        pointerX = x;
        pointerY = y;
    }

    protected final void pointerReleased(int x, int y) {
        pointerDown = false;
        dragging = false;
    }

    /**
     * Keeps only the latest drag position; dragging stays set until pointerReleased.
     */
    protected final void pointerDragged(int x, int y) {
        if (!dragging) {
            dragging = true;
        }
        dragX = x;
        dragY = y;
    }
}

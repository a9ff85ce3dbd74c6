/*
 * Static game core shared by every scene. It holds screen metrics, loaded tables and strings, the
 * save buffer and per-frame timing in static fields, and offers drawing helpers that scenes call
 * each frame. init runs initScreen before loadResources, because loadResources sizes the help list
 * from viewHeight and lineHeight; the sprite and menu helpers then read the spriteFrames and
 * init.txt strings that loadResources fills. tickFrame paces the frames, and its capped frameTime
 * drives the fade (setFade, updateFade, drawFade), the typewriter text box (startText,
 * advanceText, drawText) and the scrolling text. The in-game menu keeps its own state in menuOpen
 * and menuState: openMenu sets it up, handleInput changes it from KeyState and drawMenu paints it,
 * while loadSave and saveGame share one byte layout of the save buffer.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Game {
    /**
     * Kept by initScreen; setLoadProgress repaints through it and polls isBusy on it.
     */
    private static GameCanvas2 canvas = null;
    /**
     * Set by initScreen; handleInput clears it when quitting is confirmed in menu state 6 while
     * displayMode is not 2.
     */
    static boolean active = true;
    // The main loop of GameCanvas2 runs while this is set; a scene clears it to quit.
    static boolean running = true;
    // Screen shown by GameCanvas2 and the one asked for (255: none; 0 and 2: the race scene).
    static int s_screenId = 255;
    static int s_setScreenId = 255;
    // Settings record (config1.dat): [1] music volume 0-4, [2] sound effect mode.
    static byte[] settings = null;
    static int sfxMode;
    static int pauseFlag;
    static int fullRedraw;
    // Frames still to paint in full after a pause; scenes redraw everything while it is above 0.
    static int fadeFrames;
    /**
     * Raw font height in pixels; lineHeight is this plus a 2-pixel gap.
     */
    static int fontHeight;
    // Height of the band that fades over the screen (the whole view).
    static int laneHeight;
    static int previewTimer;
    // The opening animation plays once, before the first title screen.
    static boolean showOpening = true;
    static int pressedKey;
    static int touchCount;
    // Display mode a scene asks for when it starts (setMode); nothing else reads it.
    static int defaultMode = 0;
    /**
     * Written only through setMode.
     */
    static int mode;
    /**
     * Set to 255 by initScreen. In handleInput a value of 2 makes the help and options pages
     * return to the top list instead of closing, and sends a confirmed state-6 quit down the
     * pause-and-resume path instead of clearing active.
     */
    static int displayMode = 255;
    static int nextScreenId = 255;
    /**
     * Fifty general ints, zeroed by resetCaches on each call.
     */
    static int[] screenVars = null;
    private static String[] labels = null;
    /**
     * Image slots, 72 after resetCaches. drawSprite and drawSpriteFrame use slot n as the sheet
     * for spriteFrames[n]. advanceText loads portraits into slot 10, drawBitmapText reads its
     * glyph sheet from slot 5, drawScrollingBackground tiles slot 6, and drawLoading fills slots 2
     * and 6.
     */
    static Image[] images = null;
    /**
     * Offset of the view inside the physical screen, computed by initScreen and overwritten by
     * setScroll.
     */
    static int offsetX;
    static int offsetY;
    /**
     * Set to 240 by 320 in initScreen.
     */
    static int screenWidth;
    static int screenHeight;
    /**
     * View size; initScreen ends with it equal to the full screen.
     */
    static int viewWidth;
    static int viewHeight;
    static int centerX;
    static int centerY;
    /**
     * Half the pixel width of a two-character sample string, used as the width of one glyph.
     */
    static int charWidth;
    /**
     * Font height plus 2; used as the row pitch by the menus, the choice box and the scrolling
     * text.
     */
    static int lineHeight;
    /**
     * Added to y by drawLabel, moving labels one pixel down.
     */
    private static int textBaseline = 1;
    private static Font smallFont = null;
    static Font font = null;
    /**
     * Half the index of the matching entry in initScreen's size list, or 0 if no entry matches.
     */
    static int sizeIndex = 0;
    static int screenRequest;
    static int gameMode;
    static int selectedIndex;
    static int routeId;
    static int rivalId;
    static int playerId;
    static int menuPhase;
    /**
     * Incremented once per frame by lateUpdate; drawChoiceBox turns it into the pulsing red of the
     * selected choice.
     */
    static int pulse;
    static int headerHeight;
    static int counterA = 0;
    static int counterB = 0;
    static int counterC = 0;
    /**
     * Written little-endian at save offset 62 by saveGame.
     */
    static int checksum;
    /**
     * Six rows of seven shorts. Column 0 of this table, unitTable, stageTable and enemyTable runs
     * as one sequence: 0-5 here, then 6-9, 10-29 and 30-51 in the others.
     */
    static final short[][] speedTable;
    /**
     * Six rows of four bytes that number 0 to 23 in order.
     */
    static final byte[][] byteTable;
    static final short[][] unitTable;
    /**
     * Twenty rows; flags gets one byte per row, so this length is part of the save layout.
     */
    static final short[][] stageTable;
    static byte[] lookup;
    /**
     * Twenty-two rows; progress gets one int per row, so this length is part of the save layout.
     */
    static final short[][] enemyTable;
    /**
     * Seven rows of four shorts. Rows 1 to 5 hold the row number in columns 1 and 2, and row 6
     * holds -1 and 6.
     */
    static final short[][] dirTable;
    /**
     * Fifty-two rows of five shorts. Columns 2 and 3 hold -1 or a small index, and column 4 holds
     * a value from 15 to 80.
     */
    static final short[][] tileTable;
    /**
     * Milliseconds per frame, set by setFrameRate; while it is 0, tickFrame accepts every call.
     */
    private static int frameDelay;
    static long lastTime;
    /**
     * Count of the frames tickFrame has accepted.
     */
    private static int frameCount;
    /**
     * Milliseconds between the last two accepted frames, capped at 200; the fade, the text box
     * timer and the scrolling text advance by it.
     */
    private static int frameTime;
    static int mask;
    /**
     * Maps the transform index 0-3 taken by drawImageRegion to Sprite constants; entry 0 stays 0,
     * which is Sprite.TRANS_NONE.
     */
    private static int[] transforms;
    /**
     * Frame indices in sprite set 3 that are drawn as the left and right soft-key labels; -1 hides
     * that side.
     */
    private static int[] softKeyFrames;
    /**
     * Created on first use by randomInt.
     */
    private static Random random;
    private static int fadeTimer;
    /**
     * Fade length in milliseconds; setFade never leaves it at 0.
     */
    private static int fadeDuration;
    /**
     * 1 fades from opaque to clear, 2 fades from clear to opaque, and 3 is the opaque hold that
     * mode 2 reaches at its end. The starting value -1 differs from modes 0 to 3, so the first
     * setFade call is not skipped.
     */
    private static int fadeMode;
    private static int fadeAlpha;
    /**
     * A 32 by 32 ARGB tile (1024 pixels) whose alpha is rewritten each frame; it is null when no
     * fade is running.
     */
    private static int[] fadeBuffer;
    /**
     * Cleared by setFade, so that updateFade restarts the timer at 0 on its first call.
     */
    private static boolean fadeStarted;
    /**
     * Sixty-four 16-bit samples from resource table 0 that cover the first half of a 128-step
     * period; lookupSin negates them for the second half.
     */
    private static int[] sinTable;
    /**
     * Tables 2, 3, 5 and 6 of the first resource block, in that order.
     */
    static byte[][] dataBlocks;
    /**
     * For each sprite set and frame, the source rectangle (x, y, width, height) within
     * images[set].
     */
    static short[][][] spriteFrames;
    /**
     * Pieces of resource table 1, cut at each pair of 0xFF bytes.
     */
    static byte[][] segments;
    /**
     * Bytes from param.txt when that resource exists; otherwise resource table 4.
     */
    static byte[] paramBytes;
    /**
     * Image of save.dat, 2400 bytes. Byte 0 marks an existing save, bytes 10 and 11 hold the
     * values the options menu edits, offset 62 holds the checksum, and the stats written by
     * saveGame start at offset 72.
     */
    static byte[] saveData;
    /**
     * Value of the toggled option byte after its last change in the options menu.
     */
    static int lastToggle;
    /**
     * Help text in pages of 12 lines; the first line of each page is drawn as its title.
     */
    static String[] pageLines;
    /**
     * Number of rows that fit below a 40-pixel margin, at most 8; loadResources recomputes it.
     */
    private static int maxVisibleRows;
    /**
     * -1 means none. handleInput sets 41 when the state-5 confirmation is accepted and 255 on the
     * pause path of state 6.
     */
    static int pendingSound;
    /**
     * 16.16 fixed-point factors; initScreen sets both to 65536, a factor of one.
     */
    static int scaleX;
    static int scaleY;
    /**
     * The low four bits hold the text box phase: 0 hidden, 1 page start, 2 typing, 3 waiting after
     * a full page, 4 waiting at the end, and 5 the end in textMode 1. The value 128 marks a
     * finished text; its low bits are 0, so the box counts as hidden.
     */
    static int textState;
    private static int textTick;
    private static int textBoxX;
    private static int textBoxY;
    private static int textBoxWidth;
    private static int textBoxHeight;
    private static int textRows;
    private static int textColor;
    /**
     * Index of the next unread character in textChars.
     */
    private static int textPos;
    /**
     * Frames to wait between characters beyond the first; startText sets it to 0, so one character
     * is typed per frame.
     */
    private static int textDelay;
    private static int textPage;
    private static int textMode;
    private static int textRow;
    private static int textColumn;
    /**
     * When set, drawText skips one frame of drawing and state handling after a page turn.
     */
    private static byte skipFrame;
    private static byte arrowBlinkEnabled;
    private static byte arrowBlinkTick;
    private static byte arrowBlinkState;
    /**
     * 0 makes pages wait for a key. Any other value makes drawText turn pages on its own after
     * 1600 ms, and drawText sets it to 2 once the last page has waited.
     */
    static byte autoAdvance;
    private static char[] textChars;
    /**
     * Four rows of 40 characters that hold the visible page.
     */
    private static char[][] textLines;
    private static char fillChar;
    static byte[][] tileData;
    /**
     * 4, or 2 when the view is 128 pixels wide.
     */
    static byte columns;
    static byte compactLayout;
    static int scale;
    /**
     * Number of glyph columns; it sets the clip width in drawText.
     */
    static int textCols;
    /**
     * Set to 1 at the end of loadResources.
     */
    static int loaded;
    static byte courseImage;
    static byte chosenMode;
    static byte chosenIndex;
    /**
     * Glyph cell size; startText uses it to size and centre the text box.
     */
    static int cellWidth;
    static int cellHeight;
    /**
     * saveGame serializes the stats in this field order: levelStats, itemStats, flags, progress,
     * counters, options, extras.
     */
    static int[][] levelStats;
    static int[][] itemStats;
    static int[] counters;
    static byte[] flags;
    static int[] progress;
    static int[] options;
    static byte[] extras;
    /**
     * 1 while the menu is open; openMenu does nothing while it is set.
     */
    static byte menuOpen;
    /**
     * 0 top list, 1 help pages, 2 options, 3 and 30 close on the next handleInput, 4 scrolling
     * rows, 5 and 6 yes/no confirmations.
     */
    private static byte menuState;
    private static byte menuIndex;
    /**
     * drawMenu flips it every sixth frame to make the page and scroll arrows blink.
     */
    private static byte blinkToggle;
    /**
     * Selected options row: 0 for the volume, 1 for the toggle.
     */
    private static byte optionIndex;
    /**
     * Current help page.
     */
    private static int pageCursor;
    /**
     * Number of rows in the top list, taken from menuTexts when the menu is opened with id 0.
     */
    private static int itemCount;
    private static int menuId;
    static int pauseTimerInt;
    static int resumeFlag;
    static int spareAv;
    /**
     * true puts the highlight on the first choice of the confirmation box.
     */
    private static boolean confirmYesFlag;
    /**
     * Counts frames until the next blinkToggle flip.
     */
    private static byte blinkTick;
    private static String[] confirmText;
    private static String[] titleText;
    private static String[] yesNoText;
    /**
     * Milliseconds a finished page has waited when autoAdvance is set.
     */
    private static int dialogTick;
    /**
     * Portrait number read from the text; -1 means none.
     */
    private static byte portraitIndex;
    /**
     * Image slot drawn above the text box while a portrait is set; -1 draws nothing.
     */
    static byte iconIndex;
    static byte nextIcon;
    static byte[] carIds;
    static int phase;
    static byte phaseFlag;
    /**
     * Strings from init.txt section 5, with one fixed entry appended by loadResources.
     */
    static String[] menuItems;
    static String[][] stageInfo;
    static String[] optionLabels;
    static String[][] itemInfo;
    static String[][] extraInfo;
    static String[] unitNames;
    static String[] skillNames;
    private static String[] menuTexts;
    static String[] hintLabels;
    static String[] statLabels;
    static String[] tipLabels;
    static String[] endingLines;
    static String[][] statusLines;
    static String[] menuRows;
    static String[][] optionTable;
    static String[][] helpTable;
    static String[][] storyTable;
    /**
     * First row of menuRows shown in menu state 4.
     */
    private static int scrollIndex;
    /**
     * Number of rows shown in state 4: 9, or 7 when the view is under 240 pixels tall.
     */
    private static int visibleRows;
    /**
     * Percentage shown by drawLoading.
     */
    private static int loadPercent;
    private static Image logoImage;
    private static Image backgroundImage;
    private static int shownPercent;
    /**
     * setLoadProgress waits while this is true; drawLoading clears it after painting.
     */
    static boolean loading;
    /**
     * Scroll position of drawScrollingText, in 1/1024 of a pixel.
     */
    static int scrollOffset;

    static {
        // Each sparse row is built as a zeroed array with only its non-zero entries assigned, so
        // unlisted columns are 0.
        short[][] speedRows = new short[6][];
        short[] speedRow0 = new short[7]; speedRow0[2] = 4; speedRow0[3] = 7840; speedRow0[4] = 9408; speedRow0[5] = 1010; speedRow0[6] = 510; speedRows[0] = speedRow0;
        speedRows[1] = new short[] { 1, 1, 3, 16057, 18466, 5150, 2575 };
        speedRows[2] = new short[] { 2, 2, 4, 14279, 16508, 3620, 1810 };
        short[] speedRow3 = new short[7]; speedRow3[0] = 3; speedRow3[2] = 4; speedRow3[3] = 14572; speedRow3[4] = 16758; speedRow3[5] = 4230; speedRow3[6] = 2120; speedRows[3] = speedRow3;
        short[] speedRow4 = new short[7]; speedRow4[0] = 4; speedRow4[2] = 5; speedRow4[3] = 15401; speedRow4[4] = 17711; speedRow4[5] = 1990; speedRow4[6] = 1000; speedRows[4] = speedRow4;
        speedRows[5] = new short[] { 5, 1, 6, 8586, 9874, 1830, 915 };
        speedTable = speedRows;
        byte[][] byteRows = new byte[6][];
        byte[] byteRow0 = new byte[4]; byteRow0[1] = 1; byteRow0[2] = 2; byteRow0[3] = 3; byteRows[0] = byteRow0;
        byteRows[1] = new byte[] { 4, 5, 6, 7 };
        byteRows[2] = new byte[] { 8, 9, 10, 11 };
        byteRows[3] = new byte[] { 12, 13, 14, 15 };
        byteRows[4] = new byte[] { 16, 17, 18, 19 };
        byteRows[5] = new byte[] { 20, 21, 22, 23 };
        byteTable = byteRows;
        short[][] unitRows = new short[4][];
        short[] unitRow0 = new short[7]; unitRow0[0] = 6; unitRow0[3] = 13300; unitRow0[4] = 15295; unitRow0[5] = 3100; unitRow0[6] = 1550; unitRows[0] = unitRow0;
        short[] unitRow1 = new short[7]; unitRow1[0] = 7; unitRow1[3] = 15800; unitRow1[4] = 18170; unitRow1[5] = 3200; unitRow1[6] = 1600; unitRows[1] = unitRow1;
        short[] unitRow2 = new short[7]; unitRow2[0] = 8; unitRow2[3] = 14400; unitRow2[4] = 16560; unitRow2[5] = 2000; unitRow2[6] = 1000; unitRows[2] = unitRow2;
        short[] unitRow3 = new short[7]; unitRow3[0] = 9; unitRow3[3] = 14900; unitRow3[4] = 17135; unitRow3[5] = 2900; unitRow3[6] = 1450; unitRows[3] = unitRow3;
        unitTable = unitRows;
        short[][] stageRows = new short[20][];
        short[] stageRow0 = new short[7]; stageRow0[0] = 10; stageRow0[2] = 145; stageRow0[3] = 2831; stageRow0[4] = 3397; stageRow0[5] = 550; stageRow0[6] = 280; stageRows[0] = stageRow0;
        short[] stageRow1 = new short[7]; stageRow1[0] = 11; stageRow1[2] = 154; stageRow1[3] = 2541; stageRow1[4] = 3049; stageRow1[5] = 330; stageRow1[6] = 170; stageRows[1] = stageRow1;
        short[] stageRow2 = new short[7]; stageRow2[0] = 12; stageRow2[2] = 154; stageRow2[3] = 3333; stageRow2[4] = 4000; stageRow2[5] = 390; stageRow2[6] = 200; stageRows[2] = stageRow2;
        short[] stageRow3 = new short[7]; stageRow3[0] = 13; stageRow3[2] = 150; stageRow3[3] = 8635; stageRow3[4] = 10362; stageRow3[5] = 1540; stageRow3[6] = 770; stageRows[3] = stageRow3;
        short[] stageRow4 = new short[7]; stageRow4[0] = 14; stageRow4[2] = 160; stageRow4[3] = 2818; stageRow4[4] = 3382; stageRow4[5] = 540; stageRow4[6] = 270; stageRows[4] = stageRow4;
        short[] stageRow5 = new short[7]; stageRow5[0] = 15; stageRow5[2] = 160; stageRow5[3] = 4224; stageRow5[4] = 5069; stageRow5[5] = 270; stageRow5[6] = 140; stageRows[5] = stageRow5;
        short[] stageRow6 = new short[7]; stageRow6[0] = 16; stageRow6[2] = 160; stageRow6[3] = 4224; stageRow6[4] = 5069; stageRow6[5] = 390; stageRow6[6] = 200; stageRows[6] = stageRow6;
        short[] stageRow7 = new short[7]; stageRow7[0] = 17; stageRow7[2] = 160; stageRow7[3] = 2890; stageRow7[4] = 3468; stageRow7[5] = 550; stageRow7[6] = 280; stageRows[7] = stageRow7;
        short[] stageRow8 = new short[7]; stageRow8[0] = 18; stageRow8[2] = 160; stageRow8[3] = 3465; stageRow8[4] = 4158; stageRow8[5] = 790; stageRow8[6] = 400; stageRows[8] = stageRow8;
        short[] stageRow9 = new short[7]; stageRow9[0] = 19; stageRow9[2] = 160; stageRow9[3] = 15741; stageRow9[4] = 18102; stageRow9[5] = 3240; stageRow9[6] = 1620; stageRows[9] = stageRow9;
        short[] stageRow10 = new short[7]; stageRow10[0] = 20; stageRow10[2] = 160; stageRow10[3] = 4105; stageRow10[4] = 4926; stageRow10[5] = 500; stageRow10[6] = 250; stageRows[10] = stageRow10;
        short[] stageRow11 = new short[7]; stageRow11[0] = 21; stageRow11[2] = 160; stageRow11[3] = 2171; stageRow11[4] = 2605; stageRow11[5] = 340; stageRow11[6] = 170; stageRows[11] = stageRow11;
        short[] stageRow12 = new short[7]; stageRow12[0] = 22; stageRow12[2] = 160; stageRow12[3] = 13470; stageRow12[4] = 15491; stageRow12[5] = 3100; stageRow12[6] = 1550; stageRows[12] = stageRow12;
        short[] stageRow13 = new short[7]; stageRow13[0] = 23; stageRow13[2] = 163; stageRow13[3] = 2409; stageRow13[4] = 2891; stageRow13[5] = 270; stageRow13[6] = 140; stageRows[13] = stageRow13;
        short[] stageRow14 = new short[7]; stageRow14[0] = 24; stageRow14[2] = 140; stageRow14[3] = 4593; stageRow14[4] = 5512; stageRow14[5] = 830; stageRow14[6] = 420; stageRows[14] = stageRow14;
        short[] stageRow15 = new short[7]; stageRow15[0] = 25; stageRow15[2] = 110; stageRow15[3] = 3465; stageRow15[4] = 4158; stageRow15[5] = 460; stageRow15[6] = 230; stageRows[15] = stageRow15;
        short[] stageRow16 = new short[7]; stageRow16[0] = 26; stageRow16[2] = 160; stageRow16[3] = 15470; stageRow16[4] = 17791; stageRow16[5] = 5350; stageRow16[6] = 2680; stageRows[16] = stageRow16;
        short[] stageRow17 = new short[7]; stageRow17[0] = 27; stageRow17[2] = 130; stageRow17[3] = 2824; stageRow17[4] = 3389; stageRow17[5] = 640; stageRow17[6] = 320; stageRows[17] = stageRow17;
        short[] stageRow18 = new short[7]; stageRow18[0] = 28; stageRow18[2] = 133; stageRow18[3] = 2976; stageRow18[4] = 3571; stageRow18[5] = 500; stageRow18[6] = 250; stageRows[18] = stageRow18;
        short[] stageRow19 = new short[7]; stageRow19[0] = 29; stageRow19[2] = 160; stageRow19[3] = 14883; stageRow19[4] = 17115; stageRow19[5] = 2740; stageRow19[6] = 1370; stageRows[19] = stageRow19;
        stageTable = stageRows;
        // Six bytes: 0, 4, 8, 12, 17, 16.
        byte[] lookupBytes = new byte[6]; lookupBytes[1] = 4; lookupBytes[2] = 8; lookupBytes[3] = 12; lookupBytes[4] = 17; lookupBytes[5] = 16; lookup = lookupBytes;
        short[][] enemyRows = new short[22][];
        short[] enemyRow0 = new short[7]; enemyRow0[0] = 30; enemyRow0[2] = 540; enemyRow0[3] = 3036; enemyRow0[4] = 3643; enemyRow0[5] = 1080; enemyRow0[6] = 680; enemyRows[0] = enemyRow0;
        short[] enemyRow1 = new short[7]; enemyRow1[0] = 31; enemyRow1[2] = 1000; enemyRow1[3] = 4098; enemyRow1[4] = 4918; enemyRow1[5] = 1960; enemyRow1[6] = 1230; enemyRows[1] = enemyRow1;
        short[] enemyRow2 = new short[7]; enemyRow2[0] = 32; enemyRow2[2] = 1050; enemyRow2[3] = 4831; enemyRow2[4] = 5797; enemyRow2[5] = 2060; enemyRow2[6] = 1290; enemyRows[2] = enemyRow2;
        short[] enemyRow3 = new short[7]; enemyRow3[0] = 33; enemyRow3[2] = 590; enemyRow3[3] = 2844; enemyRow3[4] = 3413; enemyRow3[5] = 1180; enemyRow3[6] = 740; enemyRows[3] = enemyRow3;
        short[] enemyRow4 = new short[7]; enemyRow4[0] = 34; enemyRow4[2] = 1100; enemyRow4[3] = 3544; enemyRow4[4] = 4253; enemyRow4[5] = 2160; enemyRow4[6] = 1350; enemyRows[4] = enemyRow4;
        short[] enemyRow5 = new short[7]; enemyRow5[0] = 35; enemyRow5[2] = 1000; enemyRow5[3] = 3544; enemyRow5[4] = 4253; enemyRow5[5] = 1930; enemyRow5[6] = 1210; enemyRows[5] = enemyRow5;
        short[] enemyRow6 = new short[7]; enemyRow6[0] = 36; enemyRow6[2] = 1400; enemyRow6[3] = 6494; enemyRow6[4] = 7793; enemyRow6[5] = 2780; enemyRow6[6] = 1740; enemyRows[6] = enemyRow6;
        short[] enemyRow7 = new short[7]; enemyRow7[0] = 37; enemyRow7[2] = 2000; enemyRow7[3] = 7583; enemyRow7[4] = 9100; enemyRow7[5] = 4010; enemyRow7[6] = 2510; enemyRows[7] = enemyRow7;
        short[] enemyRow8 = new short[7]; enemyRow8[0] = 38; enemyRow8[2] = 3500; enemyRow8[3] = 15470; enemyRow8[4] = 17791; enemyRow8[5] = 6950; enemyRow8[6] = 4340; enemyRows[8] = enemyRow8;
        short[] enemyRow9 = new short[7]; enemyRow9[0] = 39; enemyRow9[2] = 3400; enemyRow9[3] = 17859; enemyRow9[4] = 20538; enemyRow9[5] = 6730; enemyRow9[6] = 4210; enemyRows[9] = enemyRow9;
        short[] enemyRow10 = new short[7]; enemyRow10[0] = 40; enemyRow10[2] = 3890; enemyRow10[3] = 15929; enemyRow10[4] = 18318; enemyRow10[5] = 7780; enemyRow10[6] = 4870; enemyRows[10] = enemyRow10;
        short[] enemyRow11 = new short[7]; enemyRow11[0] = 41; enemyRow11[2] = 4500; enemyRow11[3] = 16962; enemyRow11[4] = 19506; enemyRow11[5] = 9030; enemyRow11[6] = 5650; enemyRows[11] = enemyRow11;
        short[] enemyRow12 = new short[7]; enemyRow12[0] = 42; enemyRow12[1] = 1; enemyRow12[3] = 3201; enemyRow12[4] = 3841; enemyRow12[5] = 1200; enemyRow12[6] = 720; enemyRows[12] = enemyRow12;
        short[] enemyRow13 = new short[7]; enemyRow13[0] = 43; enemyRow13[1] = 1; enemyRow13[3] = 4428; enemyRow13[4] = 5314; enemyRow13[5] = 2000; enemyRow13[6] = 1200; enemyRows[13] = enemyRow13;
        short[] enemyRow14 = new short[7]; enemyRow14[0] = 44; enemyRow14[1] = 1; enemyRow14[3] = 2851; enemyRow14[4] = 3421; enemyRow14[5] = 800; enemyRow14[6] = 480; enemyRows[14] = enemyRow14;
        short[] enemyRow15 = new short[7]; enemyRow15[0] = 45; enemyRow15[1] = 1; enemyRow15[3] = 4111; enemyRow15[4] = 4933; enemyRow15[5] = 1900; enemyRow15[6] = 1140; enemyRows[15] = enemyRow15;
        short[] enemyRow16 = new short[7]; enemyRow16[0] = 46; enemyRow16[1] = 1; enemyRow16[3] = 3689; enemyRow16[4] = 4427; enemyRow16[5] = 1400; enemyRow16[6] = 840; enemyRows[16] = enemyRow16;
        short[] enemyRow17 = new short[7]; enemyRow17[0] = 47; enemyRow17[1] = 1; enemyRow17[3] = 4633; enemyRow17[4] = 5560; enemyRow17[5] = 2000; enemyRow17[6] = 1200; enemyRows[17] = enemyRow17;
        short[] enemyRow18 = new short[7]; enemyRow18[0] = 48; enemyRow18[1] = 1; enemyRow18[3] = 17292; enemyRow18[4] = 19886; enemyRow18[5] = 8500; enemyRow18[6] = 5100; enemyRows[18] = enemyRow18;
        short[] enemyRow19 = new short[7]; enemyRow19[0] = 49; enemyRow19[1] = 1; enemyRow19[3] = 19291; enemyRow19[4] = 22185; enemyRow19[5] = 9500; enemyRow19[6] = 5700; enemyRows[19] = enemyRow19;
        short[] enemyRow20 = new short[7]; enemyRow20[0] = 50; enemyRow20[1] = 1; enemyRow20[3] = 16447; enemyRow20[4] = 18914; enemyRow20[5] = 8000; enemyRow20[6] = 4800; enemyRows[20] = enemyRow20;
        short[] enemyRow21 = new short[7]; enemyRow21[0] = 51; enemyRow21[1] = 1; enemyRow21[3] = 18163; enemyRow21[4] = 20887; enemyRow21[5] = 8200; enemyRow21[6] = 4920; enemyRows[21] = enemyRow21;
        enemyTable = enemyRows;
        short[][] dirRows = new short[7][];
        dirRows[0] = new short[4];
        short[] dirRow1 = new short[4]; dirRow1[1] = 1; dirRow1[2] = 1; dirRows[1] = dirRow1;
        short[] dirRow2 = new short[4]; dirRow2[1] = 2; dirRow2[2] = 2; dirRows[2] = dirRow2;
        short[] dirRow3 = new short[4]; dirRow3[1] = 3; dirRow3[2] = 3; dirRows[3] = dirRow3;
        short[] dirRow4 = new short[4]; dirRow4[1] = 4; dirRow4[2] = 4; dirRows[4] = dirRow4;
        short[] dirRow5 = new short[4]; dirRow5[1] = 5; dirRow5[2] = 5; dirRows[5] = dirRow5;
        short[] dirRow6 = new short[4]; dirRow6[1] = -1; dirRow6[2] = 6; dirRows[6] = dirRow6;
        dirTable = dirRows;
        short[][] tileRows = new short[52][];
        short[] tileRow0 = new short[5]; tileRow0[2] = -1; tileRow0[3] = 3; tileRow0[4] = 55; tileRows[0] = tileRow0;
        short[] tileRow1 = new short[5]; tileRow1[1] = 1; tileRow1[2] = -1; tileRow1[3] = -1; tileRow1[4] = 65; tileRows[1] = tileRow1;
        short[] tileRow2 = new short[5]; tileRow2[2] = -1; tileRow2[3] = -1; tileRow2[4] = 60; tileRows[2] = tileRow2;
        short[] tileRow3 = new short[5]; tileRow3[0] = 1; tileRow3[2] = -1; tileRow3[3] = -1; tileRow3[4] = 65; tileRows[3] = tileRow3;
        short[] tileRow4 = new short[5]; tileRow4[0] = 1; tileRow4[2] = -1; tileRow4[3] = -1; tileRow4[4] = 65; tileRows[4] = tileRow4;
        short[] tileRow5 = new short[5]; tileRow5[2] = 2; tileRow5[3] = -1; tileRow5[4] = 65; tileRows[5] = tileRow5;
        short[] tileRow6 = new short[5]; tileRow6[2] = -1; tileRow6[3] = -1; tileRow6[4] = 50; tileRows[6] = tileRow6;
        short[] tileRow7 = new short[5]; tileRow7[1] = 1; tileRow7[2] = -1; tileRow7[3] = -1; tileRow7[4] = 50; tileRows[7] = tileRow7;
        short[] tileRow8 = new short[5]; tileRow8[0] = 1; tileRow8[2] = -1; tileRow8[3] = -1; tileRow8[4] = 45; tileRows[8] = tileRow8;
        tileRows[9] = new short[] { 1, 1, -1, -1, 55 };
        short[] tileRow10 = new short[5]; tileRow10[2] = -1; tileRow10[3] = 1; tileRow10[4] = 80; tileRows[10] = tileRow10;
        short[] tileRow11 = new short[5]; tileRow11[2] = 1; tileRow11[3] = 2; tileRow11[4] = 80; tileRows[11] = tileRow11;
        short[] tileRow12 = new short[5]; tileRow12[2] = 2; tileRow12[3] = 3; tileRow12[4] = 80; tileRows[12] = tileRow12;
        short[] tileRow13 = new short[5]; tileRow13[2] = -1; tileRow13[3] = 3; tileRow13[4] = 80; tileRows[13] = tileRow13;
        short[] tileRow14 = new short[5]; tileRow14[1] = 1; tileRow14[2] = -1; tileRow14[3] = 1; tileRow14[4] = 80; tileRows[14] = tileRow14;
        short[] tileRow15 = new short[5]; tileRow15[1] = 1; tileRow15[2] = 1; tileRow15[3] = 2; tileRow15[4] = 80; tileRows[15] = tileRow15;
        short[] tileRow16 = new short[5]; tileRow16[1] = 1; tileRow16[2] = 2; tileRow16[3] = 3; tileRow16[4] = 80; tileRows[16] = tileRow16;
        short[] tileRow17 = new short[5]; tileRow17[1] = 1; tileRow17[2] = 3; tileRow17[3] = 4; tileRow17[4] = 80; tileRows[17] = tileRow17;
        short[] tileRow18 = new short[5]; tileRow18[1] = 1; tileRow18[2] = 4; tileRow18[3] = 5; tileRow18[4] = 80; tileRows[18] = tileRow18;
        short[] tileRow19 = new short[5]; tileRow19[1] = 1; tileRow19[2] = -1; tileRow19[3] = -1; tileRow19[4] = 80; tileRows[19] = tileRow19;
        short[] tileRow20 = new short[5]; tileRow20[2] = 3; tileRow20[3] = 4; tileRow20[4] = 80; tileRows[20] = tileRow20;
        short[] tileRow21 = new short[5]; tileRow21[2] = 4; tileRow21[3] = 5; tileRow21[4] = 80; tileRows[21] = tileRow21;
        short[] tileRow22 = new short[5]; tileRow22[2] = -1; tileRow22[3] = -1; tileRow22[4] = 80; tileRows[22] = tileRow22;
        short[] tileRow23 = new short[5]; tileRow23[0] = 1; tileRow23[2] = -1; tileRow23[3] = 1; tileRow23[4] = 80; tileRows[23] = tileRow23;
        short[] tileRow24 = new short[5]; tileRow24[0] = 1; tileRow24[2] = 1; tileRow24[3] = 2; tileRow24[4] = 80; tileRows[24] = tileRow24;
        short[] tileRow25 = new short[5]; tileRow25[0] = 1; tileRow25[2] = 2; tileRow25[3] = 3; tileRow25[4] = 80; tileRows[25] = tileRow25;
        short[] tileRow26 = new short[5]; tileRow26[0] = 1; tileRow26[2] = -1; tileRow26[3] = -1; tileRow26[4] = 80; tileRows[26] = tileRow26;
        short[] tileRow27 = new short[5]; tileRow27[0] = 1; tileRow27[2] = 3; tileRow27[3] = 4; tileRow27[4] = 80; tileRows[27] = tileRow27;
        short[] tileRow28 = new short[5]; tileRow28[0] = 1; tileRow28[2] = 4; tileRow28[3] = 5; tileRow28[4] = 80; tileRows[28] = tileRow28;
        short[] tileRow29 = new short[5]; tileRow29[0] = 1; tileRow29[2] = -1; tileRow29[3] = -1; tileRow29[4] = 80; tileRows[29] = tileRow29;
        short[] tileRow30 = new short[5]; tileRow30[2] = 1; tileRow30[3] = 2; tileRow30[4] = 60; tileRows[30] = tileRow30;
        short[] tileRow31 = new short[5]; tileRow31[0] = 1; tileRow31[2] = 4; tileRow31[3] = 5; tileRow31[4] = 65; tileRows[31] = tileRow31;
        short[] tileRow32 = new short[5]; tileRow32[1] = 1; tileRow32[2] = 2; tileRow32[3] = 3; tileRow32[4] = 75; tileRows[32] = tileRow32;
        short[] tileRow33 = new short[5]; tileRow33[0] = 1; tileRow33[2] = -1; tileRow33[3] = 1; tileRow33[4] = 60; tileRows[33] = tileRow33;
        short[] tileRow34 = new short[5]; tileRow34[0] = 1; tileRow34[2] = 3; tileRow34[3] = 4; tileRow34[4] = 65; tileRows[34] = tileRow34;
        short[] tileRow35 = new short[5]; tileRow35[2] = -1; tileRow35[3] = 1; tileRow35[4] = 65; tileRows[35] = tileRow35;
        short[] tileRow36 = new short[5]; tileRow36[2] = -1; tileRow36[3] = 2; tileRow36[4] = 70; tileRows[36] = tileRow36;
        short[] tileRow37 = new short[5]; tileRow37[0] = 1; tileRow37[2] = 2; tileRow37[3] = 4; tileRow37[4] = 70; tileRows[37] = tileRow37;
        short[] tileRow38 = new short[5]; tileRow38[2] = -1; tileRow38[3] = -1; tileRow38[4] = 70; tileRows[38] = tileRow38;
        short[] tileRow39 = new short[5]; tileRow39[1] = 1; tileRow39[2] = -1; tileRow39[3] = -1; tileRow39[4] = 70; tileRows[39] = tileRow39;
        short[] tileRow40 = new short[5]; tileRow40[0] = 1; tileRow40[2] = -1; tileRow40[3] = -1; tileRow40[4] = 65; tileRows[40] = tileRow40;
        tileRows[41] = new short[] { 1, 1, -1, -1, 70 };
        short[] tileRow42 = new short[5]; tileRow42[2] = 1; tileRow42[3] = 2; tileRow42[4] = 17; tileRows[42] = tileRow42;
        short[] tileRow43 = new short[5]; tileRow43[2] = 3; tileRow43[3] = 4; tileRow43[4] = 21; tileRows[43] = tileRow43;
        short[] tileRow44 = new short[5]; tileRow44[0] = 1; tileRow44[2] = -1; tileRow44[3] = 1; tileRow44[4] = 19; tileRows[44] = tileRow44;
        short[] tileRow45 = new short[5]; tileRow45[0] = 1; tileRow45[2] = 2; tileRow45[3] = 3; tileRow45[4] = 21; tileRows[45] = tileRow45;
        short[] tileRow46 = new short[5]; tileRow46[0] = 1; tileRow46[2] = 3; tileRow46[3] = 4; tileRow46[4] = 16; tileRows[46] = tileRow46;
        short[] tileRow47 = new short[5]; tileRow47[0] = 1; tileRow47[2] = 4; tileRow47[3] = 5; tileRow47[4] = 15; tileRows[47] = tileRow47;
        short[] tileRow48 = new short[5]; tileRow48[2] = -1; tileRow48[3] = -1; tileRow48[4] = 18; tileRows[48] = tileRow48;
        short[] tileRow49 = new short[5]; tileRow49[1] = 1; tileRow49[2] = -1; tileRow49[3] = -1; tileRow49[4] = 25; tileRows[49] = tileRow49;
        short[] tileRow50 = new short[5]; tileRow50[0] = 1; tileRow50[2] = -1; tileRow50[3] = -1; tileRow50[4] = 18; tileRows[50] = tileRow50;
        tileRows[51] = new short[] { 1, 1, -1, -1, 18 };
        tileTable = tileRows;
        frameDelay = 0;
        lastTime = 0L;
        frameCount = 0;
        frameTime = 0;
        mask = 15;
        // Index 0 is left at 0 (TRANS_NONE); indices 1-3 are mirror, mirror-rotate-180 and
        // rotate-180.
        int[] transformArr = new int[4]; transformArr[1] = Sprite.TRANS_MIRROR; transformArr[2] = Sprite.TRANS_MIRROR_ROT180; transformArr[3] = Sprite.TRANS_ROT180; transforms = transformArr;
        softKeyFrames = new int[] { -1, -1 };
        random = null;
        fadeTimer = 0;
        fadeDuration = 0;
        fadeMode = -1;
        fadeBuffer = null;
        fadeStarted = false;
        // Left as zeros until loadResources fills it.
        sinTable = new int[64];
        dataBlocks = new byte[4][];
        spriteFrames = null;
        segments = null;
        paramBytes = null;
        saveData = null;
        lastToggle = 0;
        maxVisibleRows = 8;
        pendingSound = -1;
        // Four rows, matching the four-row clip height in drawText.
        textLines = new char[4][40];
        fillChar = ' ';
        tileData = null;
        levelStats = new int[6][10];
        itemStats = new int[24][10];
        counters = new int[7];
        // Sized from the table lengths, so loadSave and saveGame read and write 20 flag bytes and
        // 22 progress ints.
        flags = new byte[stageTable.length];
        progress = new int[enemyTable.length];
        options = new int[2];
        extras = new byte[7];
        pauseTimerInt = 0;
        resumeFlag = 0;
        blinkTick = 0;
        (new String[1])[0] = "\u7ed3\u675f\u6e38\u620f?";
        confirmText = new String[] { "\u518d\u8bd5\u4e00\u6b21?" };
        titleText = new String[] { "\u8fd4\u56de\u6807\u9898?" };
        yesNoText = new String[] { "\u662f", "\u5426" };
        dialogTick = 0;
        // -1 marks no portrait and no icon slot.
        portraitIndex = -1;
        iconIndex = -1;
        nextIcon = -1;
        byte[] carIdBytes = new byte[2]; carIdBytes[1] = 1; carIds = carIdBytes;
        phase = 0;
        phaseFlag = 0;
        menuItems = null;
        optionLabels = null;
        itemInfo = null;
        extraInfo = null;
        unitNames = null;
        skillNames = null;
        menuTexts = null;
        hintLabels = null;
        statLabels = null;
        tipLabels = null;
        endingLines = null;
        statusLines = null;
        menuRows = null;
        optionTable = null;
        helpTable = null;
        storyTable = null;
        scrollIndex = 0;
        visibleRows = 0;
        logoImage = null;
        backgroundImage = null;
    }

    // Sets up the screen, the resource reader, the image slots and resource.out, and asks for the
    // race scene, which shows the title and main menu first.
    static void init(GameCanvas2 gameCanvas) {
        initScreen(gameCanvas, gameCanvas.getWidth(), gameCanvas.getHeight());
        // The helper is created with the canvas and not stored here; later resource and record
        // calls go through static RecordStoreUtil methods.
        new RecordStoreUtil(gameCanvas);
        resetCaches();
        // Runs after initScreen, which has set the viewHeight and lineHeight that the help row
        // limit inside this call needs.
        loadResources();
        running = true;
        s_screenId = 255;
        s_setScreenId = 2;
    }

    static void loadSettings() {
        // Reads 156 bytes from offset 0 of config1.dat through RecordStore2.
        settings = RecordStore2.fileReadBytes("config1.dat", 0, 156);
    }

    static void setMode(int newMode) {
        mode = newMode;
    }

    /**
     * Overwrites the centring offsets computed by initScreen.
     */
    static void setScroll(int x, int y) {
        offsetX = x;
        offsetY = y;
    }

    // Once per frame after the scene: the screen fade advances.
    static void update() {
        updateFade();
    }

    // Once per frame after update: the pulse that highlights the chosen entry of a choice box.
    static void lateUpdate() {
        pulse++;
    }

    // Drawn over the scene each frame.
    static void paintOverlay(Graphics graphics) {
        drawFade(graphics);
    }

    // Random offset below range (0 for an empty range); tiles shake by half the range either way.
    static int randomOffset(int range) {
        // Without this guard randomInt would divide by zero for a range of 0; negative ranges also
        // give 0.
        if (range <= 0)
            return 0;
        return randomInt(range);
    }

    // Draws the srcW x srcH region of image at srcX, srcY scaled to w x h (nearest pixel).
    static void drawTile(Graphics graphics, Image image, int x, int y, int w, int h, int srcX, int srcY, int srcW, int srcH, int transform) {
        // A region of the same size needs no scaling, so it is drawn straight from the source
        // image.
        if (w == srcW && h == srcH) {
            drawImageRegion(graphics, image, x, y, srcX, srcY, srcW, srcH, transform);
            return;
        }
        // An empty target draws nothing, which also keeps the buffers below from having size 0.
        if (w <= 0 || h <= 0)
            return;
        // The source region is copied out as ARGB pixels, one int per pixel.
        int[] src = new int[srcW * srcH];
        image.getRGB(src, 0, srcW, srcX, srcY, srcW, srcH);
        int[] dst = new int[w * h];
        for (int row = 0; row < h; row++) {
            // Each target pixel takes the nearest source pixel by integer division. For srcW 16
            // and w 32, target column 5 reads source column 5*16/32 = 2, so each source column
            // appears twice.
            for (int col = 0; col < w; col++)
                dst[row * w + col] = src[row * srcH / h * srcW + col * srcW / w];
        }
        // The scaled pixels become a new image with their alpha kept, drawn from its origin with
        // the requested transform.
        drawImageRegion(graphics, Image.createRGBImage(dst, w, h, true), x, y, 0, 0, w, h, transform);
    }

    static void initScreen(GameCanvas2 gameCanvas, int width, int height) {
        // Stored so setLoadProgress can repaint.
        canvas = gameCanvas;
        Runtime.getRuntime();
        // The screen is set to 240 by 320.
        screenWidth = 240;
        screenHeight = 320;
        int size;
        if ((size = screenWidth) > screenHeight)
            size = screenHeight;
        viewWidth = size;
        viewHeight = size;
        viewHeight = screenHeight;
        // viewWidth becomes the screen width, and viewHeight was just set to the screen height.
        // The view therefore covers the whole screen: centre at 120,160 and both offsets 0.
        centerX = (viewWidth = screenWidth) >> 1;
        centerY = viewHeight >> 1;
        offsetX = screenWidth - viewWidth >> 1;
        offsetY = screenHeight - viewHeight >> 1;
        headerHeight = 38;
        // Width/height pairs. A match sets sizeIndex to half the pair's index, so pairs 0-1 give
        // 0, 2-3 give 1 and 4-5 give 2. With the 240 by 320 view no pair matches and sizeIndex
        // stays 0.
        short[][] sizes = { { 240, 240 }, { 208, 208 }, { 176, 220 }, { 176, 208 }, { 128, 160 }, { 128, 128 } };
        sizeIndex = 0;
        int idx = 0;
        while (idx < sizes.length) {
            if (sizes[idx][0] == viewWidth && sizes[idx][1] == viewHeight) {
                sizeIndex = idx >> 1;
                break;
            }
            idx++;
        }
        if (viewWidth > viewHeight)
            scaleX = (viewHeight << 16) / 240;
        else
            scaleX = (viewWidth << 16) / 240;
        // All three factors end at 65536, a scale of one in 16.16 fixed point.
        scaleX = 65536;
        scaleY = 65536;
        scale = 65536;
        columns = 4;
        compactLayout = 0;
        // The narrowest listed width gets two columns and the compact layout.
        if (viewWidth == 128) {
            columns = 2;
            compactLayout = 1;
        }
        // The small plain system font is used for all text.
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
        Font fontRef = smallFont;
        font = fontRef;
        // Half the width of a two-character sample gives the width of one glyph.
        charWidth = fontRef.stringWidth("\u554a\u554a") >> 1;
        lineHeight = font.getHeight() + 2;
        fontHeight = font.getHeight();
        // The fade band covers the whole view height.
        laneHeight = viewHeight;
        displayMode = 255;
        nextScreenId = 255;
        active = true;
        active = true;
    }

    static void loadSave() {
        // The buffer is read from save.dat. A zero first byte means no save exists yet, so
        // defaults are built.
        if ((saveData = RecordStoreUtil.readRecord("save.dat", 0, 2400))[0] == 0) {
            saveData = new byte[2400];
            for (int k = 0; k < 2400; k++)
                saveData[k] = 0;
            // Byte 0 becomes 1, so the next loadSave reads the stats instead of resetting them.
            saveData[0] = 1;
            // Byte 10 is the 0-4 volume that the options menu cycles, byte 11 is the toggle it
            // flips, and byte 12 starts at 0.
            saveData[10] = 2;
            saveData[11] = 1;
            saveData[12] = 0;
            options[0] = 2;
            // saveGame copies the current stats, including the options[0] default of 2, into the
            // buffer before the first write.
            saveGame();
            RecordStoreUtil.writeRecord("save.dat", 0, saveData);
            for (int j = 0; j < 6; j++)
                saveData[j + 52] = 0;
            return;
        }
        // Layout from offset 72: 6x10 level ints (240 bytes), 24x10 item ints (960), 20 flag
        // bytes, 22 progress ints (88), 7 counter ints (28), 2 option ints (8) and 7 extra bytes.
        // It ends at offset 1423, inside the 2400 bytes.
        int pos = 72;
        // Any exception stops reading; the fields read before it keep their loaded values and the
        // rest keep what they held.
        try {
            for (int i = 0; i < levelStats.length; i++) {
                for (int j = 0; j < levelStats[i].length; j++) {
                    levelStats[i][j] = readInt(saveData, pos);
                    pos += 4;
                }
            }
            for (int i = 0; i < itemStats.length; i++) {
                for (int j = 0; j < itemStats[i].length; j++) {
                    itemStats[i][j] = readInt(saveData, pos);
                    pos += 4;
                }
            }
            for (int i = 0; i < flags.length; i++) {
                flags[i] = saveData[pos];
                pos++;
            }
            for (int i = 0; i < progress.length; i++) {
                progress[i] = readInt(saveData, pos);
                pos += 4;
            }
            for (int i = 0; i < counters.length; i++) {
                counters[i] = readInt(saveData, pos);
                pos += 4;
            }
            for (int i = 0; i < options.length; i++) {
                options[i] = readInt(saveData, pos);
                pos += 4;
            }
            for (int i = 0; i < extras.length; i++) {
                extras[i] = saveData[pos];
                pos++;
            }
        } catch (Exception ex) {}
    }

    /**
     * On the first call the arrays are allocated (50 labels, 50 ints, 72 image slots). Later calls
     * clear them in place, so the same array objects are reused.
     */
    static void resetCaches() {
        if (labels == null)
            labels = new String[50];
        for (int i = 0; i < labels.length; i++)
            labels[i] = null;
        if (screenVars == null)
            screenVars = new int[50];
        for (int i = 0; i < screenVars.length; i++)
            screenVars[i] = 0;
        if (images == null) {
            for (int i = (images = new Image[72]).length - 1; i >= 0; i--)
                images[i] = null;
        } else {
            for (int i = images.length - 1; i >= 0; i--) {
                if (images[i] != null)
                    images[i] = null;
            }
        }
    }

    static void setFrameRate(int fps) {
        // Integer division: 20 fps gives 50 ms and 30 fps gives 33 ms; 0 fps throws
        // ArithmeticException.
        frameDelay = 1000 / fps;
    }

    static boolean tickFrame() {
        long now;
        long elapsed;
        // Too early: the method sleeps 10 ms and reports no frame, so the caller keeps calling
        // until frameDelay has passed.
        if ((elapsed = (now = System.currentTimeMillis()) - lastTime) < (long) frameDelay) {
            // If the clock has gone backwards, timing restarts from now, so the elapsed time does
            // not stay negative.
            if (now < lastTime)
                lastTime = System.currentTimeMillis();
            try {
                Thread.sleep(10L);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }
        // The 200 ms cap means a long stall advances fades and timers by at most a fifth of a
        // second; the first call, made with lastTime 0, is capped the same way.
        if ((frameTime = (int) (now - lastTime)) > 200)
            frameTime = 200;
        lastTime = now;
        frameCount++;
        return true;
    }

    static int elapsedPerUnit(int units) {
        // frameTime as a 16.16 fraction of units: 50 ms over 1000 units gives 3276800/1000 = 3276,
        // about 0.05.
        return (frameTime << 16) / units;
    }

    static int getFrameTime() {
        return frameTime;
    }

    static void drawImageRegion(Graphics graphics, Image image, int x, int y, int srcX, int srcY, int w, int h, int transform) {
        // A width or height of -1 means the whole image; without a transform, that is a plain
        // drawImage.
        if (transform == 0 && (w == -1 || h == -1)) {
            graphics.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
            return;
        }
        // With a transform, the whole image is drawn as a region from 0,0 at its full size.
        if (w == -1 || h == -1) {
            srcX = 0;
            srcY = 0;
            w = image.getWidth();
            h = image.getHeight();
        }
        // transform indexes the four-entry transforms table, so it must be 0 to 3.
        graphics.drawRegion(image, srcX, srcY, w, h, transforms[transform], x, y, Graphics.TOP | Graphics.LEFT);
    }

    static void drawImageAt(Graphics graphics, Image image, int x, int y, int anchor) {
        graphics.drawImage(image, x, y, anchor);
    }

    static void clearScreen(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, viewWidth, viewHeight);
    }

    /**
     * Unlike clearScreen, this blacks out the whole physical screen rather than only the view.
     */
    static void clearFullScreen(Graphics graphics, int unused) {
        graphics.translate(0, 0);
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
    }

    static void drawGradientPanel(Graphics graphics, int x, int y, int w, int h, int unused) {
        int rowY = y;
        int accR = 0;
        int accG = 0;
        int accB = 0;
        // Each colour channel steps down in 16.16 fixed point, by half its base value spread over
        // h-1 rows; h must be greater than 1 or this divides by zero.
        int diffR = (143 << 15) / (h - 1);
        int diffG = 0 / (h - 1);
        int diffB = (70 << 15) / (h - 1);
        int steps = h - 1;
        // The colour is set before each step, so the top row has the base colour. For h 51, red
        // drops by 93716 per row, and the last of the 50 rows gets 143 + (-4592084 >> 16) = 72,
        // with blue at 35; the panel darkens to about half.
        while (steps-- != 0) {
            graphics.setColor(143 + (accR >> 16), 0 + (accG >> 16), 70 + (accB >> 16));
            accR -= diffR;
            accG -= diffG;
            accB -= diffB;
            graphics.fillRect(x, rowY, w - 1, 1);
            rowY++;
        }
        // Three nested rectangles frame the panel: grey at the outer edge and at inset 2, light
        // grey at inset 1.
        graphics.setColor(128, 128, 128);
        graphics.drawRect(x, y, w, h);
        graphics.drawRect(x + 2, y + 2, w - 4, h - 4);
        graphics.setColor(198, 198, 198);
        graphics.drawRect(x + 1, y + 1, w - 2, h - 2);
    }

    /**
     * Same half-darkening gradient as drawGradientPanel, from base 107,0,49, filled from x 0 over
     * h-1 rows with no frame; h must be greater than 1.
     */
    static void drawGradientBar(Graphics graphics, int x, int y, int w, int h, int unused) {
        int rowY = y;
        int accR = 0;
        int accG = 0;
        int accB = 0;
        int diffR = (107 << 15) / (h - 1);
        int diffG = 0 / (h - 1);
        int diffB = (49 << 15) / (h - 1);
        int steps = h - 1;
        while (steps-- != 0) {
            graphics.setColor(107 + (accR >> 16), 0 + (accG >> 16), 49 + (accB >> 16));
            accR -= diffR;
            accG -= diffG;
            accB -= diffB;
            graphics.fillRect(0, rowY, w - 1, 1);
            rowY++;
        }
    }

    static void drawSoftKeys(Graphics graphics, boolean unused) {
        // Frame 0 of set 3 gives the label height, so both labels sit on the bottom edge; the
        // right label is anchored at the right edge.
        int baseY = viewHeight - spriteFrames[3][0][3];
        if (softKeyFrames[0] != -1)
            drawSprite(graphics, 3, softKeyFrames[0], 0, baseY, Graphics.TOP | Graphics.LEFT);
        if (softKeyFrames[1] != -1)
            drawSprite(graphics, 3, softKeyFrames[1], viewWidth, baseY, Graphics.TOP | Graphics.RIGHT);
    }

    static void setSoftKeys(int left, int right) {
        softKeyFrames[0] = left;
        softKeyFrames[1] = right;
    }

    static int randomInt(int bound) {
        if (random == null)
            random = new Random();
        int value;
        // Java's % keeps the sign of the dividend, so negative results are flipped: nextInt -17
        // with bound 5 gives -2, returned as 2. Results lie in 0..bound-1, and a bound of 0
        // throws.
        if ((value = random.nextInt() % bound) < 0)
            value = -value;
        return value;
    }

    /**
     * An interruption or other exception ends the sleep early without any report.
     */
    static void sleepMs(int ms) {
        try {
            Thread.sleep(ms);
        } catch (Exception ex) {}
    }

    static void fillInts(int[] arr, int value) {
        for (int idx = arr.length - 1; idx >= 0; idx--)
            arr[idx] = value;
    }

    static void setFade(int mode, int alpha, int duration) {
        // Asking for the mode already running does nothing, so calling this every frame does not
        // restart a fade.
        if (fadeMode == mode)
            return;
        fadeMode = mode;
        // Mode 0 drops the buffer, which ends any fade.
        if (mode == 0) {
            if (fadeBuffer != null)
                fadeBuffer = null;
            return;
        }
        fadeDuration = duration;
        // A zero duration becomes 1 ms, so updateFade never divides by zero.
        if (duration == 0)
            fadeDuration = 1;
        // The 32x32 buffer is allocated once and reused until mode 0, or the end of a mode-1 fade,
        // drops it.
        if (fadeBuffer == null && (fadeBuffer = new int[1024]) == null) {
            fadeMode = 0;
            return;
        }
        // updateFade resets the timer on its first call after this.
        fadeStarted = false;
        switch (mode) {
        // Mode 1 starts fully opaque black (alpha 255, colour 0); mode 2 starts fully transparent.
        case 1:
            fadeAlpha = 255;
            fillInts(fadeBuffer, fadeAlpha << 24);
            break;
        case 2:
            fadeAlpha = 0;
            fillInts(fadeBuffer, fadeAlpha << 24);
            break;
        case 3:
            fadeAlpha = 255;
            fillInts(fadeBuffer, fadeAlpha << 24);
            fadeTimer = 0;
            break;
        }
    }

    static int getFadeMode() {
        // Reports 0 whenever no buffer exists, for example after a mode-1 fade has completed.
        if (fadeBuffer == null)
            return 0;
        return fadeMode;
    }

    static void updateFade() {
        if (fadeMode == 0 || fadeBuffer == null)
            return;
        if (!fadeStarted) {
            fadeTimer = 0;
            fadeStarted = true;
        }
        // The timer is clamped so that progress stops at exactly 1.0 (65536).
        if (fadeTimer > fadeDuration)
            fadeTimer = fadeDuration;
        // Progress is computed before this frame's time is added, so the first frame shows the
        // starting alpha. With duration 500 and timer 250, progress is 32768: mode 1 gives alpha
        // 255-127 = 128 and mode 2 gives 127.
        int progress = (fadeTimer << 16) / fadeDuration;
        fadeTimer += frameTime;
        switch (fadeMode) {
        case 1:
            fadeAlpha = 255 - (progress * 255 >> 16);
            // Only the alpha byte changes; the RGB of the first pixel is kept for the whole tile.
            fillInts(fadeBuffer, fadeAlpha << 24 | fadeBuffer[0] & 0xFFFFFF);
            // Reached once the clamped timer equals the duration; mode 1 then frees the buffer and
            // stops.
            if (progress >> 16 == 1) {
                fadeBuffer = null;
                fadeMode = 0;
                return;
            }
            break;
        case 2:
        case 3:
            fadeAlpha = progress * 255 >> 16;
            fillInts(fadeBuffer, fadeAlpha << 24 | fadeBuffer[0] & 0xFFFFFF);
            // Mode 2 becomes mode 3 at full alpha. The timer stays clamped, so the screen stays
            // covered until setFade changes the mode.
            if (progress >> 16 == 1)
                fadeMode = 3;
            break;
        }
    }

    static void drawFade(Graphics graphics) {
        if (fadeMode == 0 || fadeBuffer == null)
            return;
        // A new image is built from the buffer each frame and tiled over the view.
        Image image = Image.createRGBImage(fadeBuffer, 32, 32, true);
        int rowY = 0;
        // The counters run from rows and cols down to 0 inclusive, one tile more than fits, so a
        // partial last row and column are covered: a 240 by 320 view gets 8 columns and 11 rows.
        int rows = viewHeight / 32;
        int i = rows;
        while (i >= 0) {
            int colX = 0;
            int cols = viewWidth / 32;
            int j = cols;
            while (j >= 0) {
                drawImageRegion(graphics, image, colX, rowY, 0, 0, 32, 32, 0);
                colX += 32;
                j--;
            }
            rowY += 32;
            i--;
        }
    }

    static Image loadImage(String path) {
        try {
            // Any failure, such as a missing file, returns null; drawSprite and drawLoading skip
            // empty slots.
            return Image.createImage(path);
        } catch (Exception ex) {
            return null;
        }
    }

    static int lookupSin(int angle, int offset) {
        int index;
        int wrapped;
        int value;
        // index = offset + angle*32, reduced by its low 7 bits to a 128-step period. The first 64
        // steps read the table directly and the last 64 read the same samples negated: angle 1
        // with offset 40 gives 72, so the result is -sinTable[8].
        if ((wrapped = (index = offset + (angle << 5)) & 0x7F) < 64) {
            // A stored 32767 is raised to 32768, exactly 1 << 15.
            if ((value = sinTable[wrapped]) == Short.MAX_VALUE)
                value++;
        } else {
            int mirrored;
            if ((mirrored = sinTable[wrapped & 0x3F]) == Short.MAX_VALUE)
                mirrored++;
            value = -mirrored;
        }
        return value;
    }

    static void loadResources() {
        // resource.out holds a list of byte arrays; block 0 is itself a list of tables, parsed
        // next.
        RecordStoreUtil.openResourceStream("resource.out");
        byte[][] blocks = RecordStoreUtil.readByteArrays();
        RecordStoreUtil.closeStreams();
        RecordStoreUtil.openBytesStream(blocks[0]);
        byte[][] tables = RecordStoreUtil.readByteArrays();
        RecordStoreUtil.closeStreams();
        for (int i = 0; i < sinTable.length; i++)
            sinTable[i] = (tables[0][(i << 1) + 1] & 0xFF) << 8 | tables[0][i << 1] & 0xFF;
        // Segments in table 1 are separated by a pair of 0xFF bytes.
        int segmentCount = 0;
        // Three passes over table 1: count the separators, size each segment, then copy the bytes.
        // For 01 02 FF FF 03 FF FF the result is {01,02} and {03}; each segment, the last
        // included, must be closed by its own pair.
        for (int pos = 0; pos < tables[1].length; pos++) {
            if ((tables[1][pos] & 0xFF) == 255 && (tables[1][pos + 1] & 0xFF) == 255) {
                segmentCount++;
                pos++;
            }
        }
        segments = new byte[segmentCount][];
        int segLen = 0;
        int segIdx = 0;
        for (int pos = 0; pos < tables[1].length; pos++) {
            if ((tables[1][pos] & 0xFF) == 255 && (tables[1][pos + 1] & 0xFF) == 255) {
                segments[segIdx] = new byte[segLen];
                segIdx++;
                segLen = 0;
                pos++;
            } else {
                segLen++;
            }
        }
        int segPos = 0;
        int segFill = 0;
        for (int pos = 0; pos < tables[1].length; pos++) {
            if ((tables[1][pos] & 0xFF) == 255 && (tables[1][pos + 1] & 0xFF) == 255) {
                segFill++;
                segPos = 0;
                pos++;
            } else {
                segments[segFill][segPos++] = tables[1][pos];
            }
        }
        dataBlocks[0] = tables[2];
        dataBlocks[1] = tables[3];
        dataBlocks[2] = tables[5];
        dataBlocks[3] = tables[6];
        byte[] paramData;
        if ((paramData = RecordStoreUtil.readResource("param.txt")) != null) {
            String[] paramParts;
            // Comma-separated numbers. Text that is not a number becomes 0, and each value is cut
            // to a byte, so 300 is stored as 44.
            paramBytes = new byte[(paramParts = splitString(new String(paramData), ',')).length];
            String paramLog = "param.txt ";
            for (int i = 0; i < paramBytes.length; i++) {
                paramBytes[i] = (byte) parseIntSafe(paramParts[i]);
                paramLog = new StringBuffer(String.valueOf(paramLog)).append(paramBytes[i] & 0xFF).append(",").toString();
            }
        } else {
            paramBytes = tables[4];
            String paramLog = "";
            for (int i = 0; i < paramBytes.length; i++)
                paramLog = new StringBuffer(String.valueOf(paramLog)).append(paramBytes[i] & 0xFF).append(",").toString();
        }
        // The parsed tables are released before the next resources load.
        for (int k = 0; k < tables.length; k++)
            tables[k] = null;
        System.gc();
        byte[] initData = RecordStoreUtil.readResource("init.txt");
        String[] initParts = null;
        try {
            // init.txt is decoded as UTF-8 and cut at '^' into sections; within a section, '|'
            // separates items and '~' separates the rows of a table.
            initParts = splitString(new String(initData, "UTF-8"), '^');
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        unitNames = splitString(initParts[1], '|');
        skillNames = splitString(initParts[2], '|');
        String[] optionRows;
        optionTable = new String[(optionRows = splitString(initParts[4], '~')).length][];
        for (int i = 0; i < optionRows.length; i++)
            optionTable[i] = splitString(optionRows[i], '|');
        // menuItems gets one fixed label appended as its last entry.
        String[] menuList = new String[(menuItems = splitString(initParts[5], '|')).length + 1];
        for (int j = 0; j < menuItems.length; j++)
            menuList[j] = menuItems[j];
        menuList[menuList.length - 1] = "\u66f4\u591a\u6e38\u620f";
        menuItems = menuList;
        String[] stageRows;
        stageInfo = new String[(stageRows = splitString(initParts[6], '~')).length][];
        for (int j = 0; j < stageRows.length; j++)
            stageInfo[j] = splitString(stageRows[j], '|');
        optionLabels = splitString(initParts[7], '|');
        String[] itemRows;
        itemInfo = new String[(itemRows = splitString(initParts[8], '~')).length][];
        for (int l = 0; l < itemRows.length; l++)
            itemInfo[l] = splitString(itemRows[l], '|');
        String[] extraRows;
        extraInfo = new String[(extraRows = splitString(initParts[9], '~')).length][];
        for (int l = 0; l < extraRows.length; l++)
            extraInfo[l] = splitString(extraRows[l], '|');
        String[] storyRows;
        storyTable = new String[(storyRows = splitString(initParts[10], '~')).length][];
        for (int l = 0; l < storyRows.length; l++)
            storyTable[l] = splitString(storyRows[l], '|');
        menuTexts = splitString(initParts[11], '|');
        tipLabels = splitString(initParts[12], '|');
        hintLabels = splitString(initParts[13], '|');
        statLabels = splitString(initParts[14], '|');
        menuRows = splitString(initParts[15], '~');
        pageLines = splitString(initParts[16], '|');
        // For example, a viewHeight of 320 with a lineHeight of 14 gives 20 rows, cut to 8.
        if ((maxVisibleRows = (viewHeight - 40) / lineHeight) > 8)
            maxVisibleRows = 8;
        String[] helpRows;
        helpTable = new String[(helpRows = splitString(initParts[17], '~')).length][];
        for (int j = 0; j < helpRows.length; j++)
            helpTable[j] = splitString(helpRows[j], '|');
        int lastIdx;
        // lastIdx is length-1, so the test holds and endingLines is the last section.
        if ((lastIdx = initParts.length - 1) < initParts.length)
            endingLines = splitString(initParts[lastIdx], '|');
        // The sound block is handed to Sound only when it is longer than 10 bytes.
        if (blocks[2].length > 10) {
            RecordStoreUtil.openBytesStream(blocks[2]);
            byte[][] soundBlocks;
            Sound.loadSounds(soundBlocks = RecordStoreUtil.readByteArrays());
            RecordStoreUtil.closeStreams();
            for (int k = 0; k < soundBlocks.length; k++)
                soundBlocks[k] = null;
            System.gc();
        }
        // Kept for drawLoading, which moves them into image slots 2 and 6.
        logoImage = loadImage("/if2.png");
        backgroundImage = loadImage("/kabegami.png");
        // Block 4 holds one frame table per sprite set: a count byte, then x, y, width and height
        // as unsigned bytes for each frame.
        RecordStoreUtil.openBytesStream(blocks[4]);
        byte[][] frameBlocks = RecordStoreUtil.readByteArrays();
        RecordStoreUtil.closeStreams();
        spriteFrames = new short[frameBlocks.length][][];
        for (int i = 0; i < spriteFrames.length; i++) {
            int frameCountLocal = frameBlocks[i][0] & 0xFF;
            // Set 3 always gets six slots; the sixth is built below from frame 4.
            if (i == 3)
                frameCountLocal = 6;
            // Sets with no frames stay null; drawSprite then catches the failed lookup and draws
            // nothing.
            if (frameCountLocal == 0)
                continue;
            spriteFrames[i] = new short[frameCountLocal][4];
            // The loop bound is the stored count, read as a signed byte.
            for (int j = 0; j < frameBlocks[i][0]; j++) {
                spriteFrames[i][j][0] = (short) (frameBlocks[i][1 + (j << 2)] & 0xFF);
                spriteFrames[i][j][1] = (short) (frameBlocks[i][1 + (j << 2) + 1] & 0xFF);
                spriteFrames[i][j][2] = (short) (frameBlocks[i][1 + (j << 2) + 2] & 0xFF);
                spriteFrames[i][j][3] = (short) (frameBlocks[i][1 + (j << 2) + 3] & 0xFF);
                // Set 3 (soft keys) gets an extra frame placed right below frame 4.
                if (i == 3 && j == 4) {
                    // Frame 5 reuses frame 4's x, width and height and starts at its bottom edge:
                    // frame 4 at y 20 with height 15 gives frame 5 at y 35. The loop then
                    // continues at 6, so a stored frame 5 is not read.
                    j++;
                    spriteFrames[i][j][0] = spriteFrames[i][j - 1][0];
                    spriteFrames[i][j][1] = (short) (spriteFrames[i][j - 1][1] + spriteFrames[i][j - 1][3]);
                    spriteFrames[i][j][2] = spriteFrames[i][j - 1][2];
                    spriteFrames[i][j][3] = spriteFrames[i][j - 1][3];
                }
            }
        }
        for (int i = 0; i < frameBlocks.length; i++)
            frameBlocks[i] = null;
        System.gc();
        for (int i = 0; i < blocks.length; i++)
            blocks[i] = null;
        System.gc();
        // Marks the resources as ready.
        loaded = 1;
    }

    /**
     * Only the buffer changes; writing it to save.dat is done by the caller, as loadSave and the
     * options menu do.
     */
    static void saveGame() {
        // Field order and widths must match loadSave, which starts reading at the same offset 72.
        writeInt(saveData, 62, checksum);
        int pos = 72;
        for (int i = 0; i < levelStats.length; i++) {
            for (int j = 0; j < levelStats[i].length; j++)
                pos = writeInt(saveData, pos, levelStats[i][j]);
        }
        for (int i = 0; i < itemStats.length; i++) {
            for (int j = 0; j < itemStats[i].length; j++)
                pos = writeInt(saveData, pos, itemStats[i][j]);
        }
        for (int j = 0; j < flags.length; j++) {
            saveData[pos] = flags[j];
            pos++;
        }
        for (int j = 0; j < progress.length; j++)
            pos = writeInt(saveData, pos, progress[j]);
        for (int j = 0; j < counters.length; j++)
            pos = writeInt(saveData, pos, counters[j]);
        for (int j = 0; j < options.length; j++)
            pos = writeInt(saveData, pos, options[j]);
        for (int j = 0; j < extras.length; j++) {
            saveData[pos] = extras[j];
            pos++;
        }
    }

    private static void drawLabel(Graphics graphics, String text, int x, int y, int color) {
        graphics.setColor(color);
        graphics.drawString(text, x, y + textBaseline, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws value as exactly digits digits with leading zeros. Glyph n is taken from the strip at
     * srcX + n*digitW, and the slots are spaced digitW+1 apart.
     */
    static void drawNumber(Graphics graphics, Image image, int x, int y, int srcX, int srcY, int digitW, int digitH, int value, int digits, int color) {
        int place = 1;
        // place starts at 10^(digits-1), so value 7 with 2 digits draws 0 and then 7.
        for (int i = 0; i < digits - 1; i++)
            place *= 10;
        // A colour other than -1 paints a background box under each digit, covering the old one.
        if (color != -1)
            graphics.setColor(color);
        int slot = 0;
        while (place != 0) {
            int digit = value / place;
            if (color != -1)
                graphics.fillRect(x + slot * (digitW + 1), y, digitW, digitH);
            drawImageRegion(graphics, image, x + slot * (digitW + 1), y, srcX + digit * digitW, srcY, digitW, digitH, 0);
            // Stops after the units digit.
            if (place == 1)
                break;
            value -= digit * place;
            place /= 10;
            slot++;
        }
    }

    static void drawElapsedTime(Graphics graphics, Image image, int x, int y, int time, int previous) {
        // Only the parts that changed since previous are redrawn; an equal time draws nothing.
        if (previous == time)
            return;
        int color = 0;
        // Passing -1879048193 as previous marks a first draw: every part differs from it, and no
        // background is filled.
        if (previous == -1879048193)
            color = -1;
        // time is in milliseconds: 83450 gives minutes 1, seconds 23 and hundredths 45. In digit
        // slots spaced by frame 3's width plus 1, minutes take slots 0-1, a frame-8 mark slot 2,
        // seconds slots 3-4, a frame-9 mark slot 5 and hundredths slots 6-7.
        int minutes;
        if ((minutes = time / 60000) != previous / 60000) {
            drawNumber(graphics, image, x, y, spriteFrames[0][3][0], spriteFrames[0][3][1], spriteFrames[0][3][2], spriteFrames[0][3][3], minutes, 2, color);
            drawImageRegion(graphics, image, x + (spriteFrames[0][3][2] + 1 << 1), y, spriteFrames[0][8][0], spriteFrames[0][8][1], spriteFrames[0][8][2], spriteFrames[0][8][3], 0);
        }
        int seconds;
        if ((seconds = (time - minutes * 60000) / 1000) != (previous - previous / 60000 * 60000) / 1000) {
            drawNumber(graphics, image, x + (spriteFrames[0][3][2] + 1) * 3, y, spriteFrames[0][3][0], spriteFrames[0][3][1], spriteFrames[0][3][2], spriteFrames[0][3][3], seconds, 2, color);
            drawImageRegion(graphics, image, x + (spriteFrames[0][3][2] + 1) * 5, y, spriteFrames[0][9][0], spriteFrames[0][9][1], spriteFrames[0][9][2], spriteFrames[0][9][3], 0);
        }
        int hundredths;
        if ((hundredths = time % 1000 / 10) != previous % 1000 / 10)
            drawNumber(graphics, image, x + (spriteFrames[0][3][2] + 1) * 6, y, spriteFrames[0][3][0], spriteFrames[0][3][1], spriteFrames[0][3][2], spriteFrames[0][3][3], hundredths, 2, color);
    }

    static void openMenu(int id) {
        // Ignored while a menu is open, so the open menu's state is not reset.
        if (menuOpen == 1)
            return;
        menuState = 0;
        menuIndex = 0;
        menuOpen = 1;
        blinkToggle = 0;
        setSoftKeys(5, 0);
        menuId = id;
        System.out.println(new StringBuffer("MenuOn ").append(id).toString());
        // Ids 2, 3 and 4 open straight into options, help pages and scrolling rows; ids 0 and 1
        // open the top list.
        if (menuId >= 2) {
            switch (menuId) {
            case 2:
                optionIndex = 0;
                menuState = 2;
                return;
            case 3:
                menuState = 1;
                pageCursor = 0;
                return;
            case 4:
                menuState = 4;
                scrollIndex = 0;
                visibleRows = 9;
                if (viewHeight < 240)
                    visibleRows = 7;
                break;
            }
            return;
        }
        // Only id 0 sets itemCount; id 1 reuses the count left from before.
        if (id == 0)
            itemCount = menuTexts.length;
        pageCursor = 0;
    }

    static void handleInput() {
        // Key codes are bit masks passed to KeyState; each call acts on at most one key branch of
        // the current state.
        switch (menuState) {
        case 0:
            // Key 262144 sets state 3, and the next call then closes the menu.
            if (KeyState.isPressed(262144)) {
                setSoftKeys(-1, 1);
                menuState = 3;
                return;
            }
            if (KeyState.isPressed(4096)) {
                if (menuIndex > 0) {
                    menuIndex--;
                    return;
                }
                // Moving up from the first row wraps to the last: with 5 rows, index 0 becomes 4.
                menuIndex = (byte) (itemCount - 1);
                return;
            }
            if (KeyState.isPressed(32768)) {
                if (menuIndex < itemCount - 1) {
                    menuIndex++;
                    return;
                }
                menuIndex = 0;
                return;
            }
            if (!KeyState.isPressed(131072) && !KeyState.isPressed(65536))
                break;
            // Row 0 closes, row 1 opens the help pages, row 2 the options, row 3 the state-6
            // confirmation and row 4 the state-5 confirmation; both confirmations start with the
            // highlight on the second choice.
            switch (menuIndex) {
            case 0:
                setSoftKeys(-1, 1);
                menuState = 3;
                break;
            case 1:
                menuState = 1;
                setSoftKeys(-1, 0);
                break;
            case 2:
                menuState = 2;
                break;
            case 3:
                menuState = 6;
                menuId = 6;
                confirmYesFlag = false;
                break;
            case 4:
                menuState = 5;
                menuId = 5;
                confirmYesFlag = false;
                break;
            }
            break;
        case 1:
            if (KeyState.isPressed(16384)) {
                // Pages count only full groups of 12: 36 lines give 3 pages, and page index 2 is
                // the last reachable.
                int pages = pageLines.length / 12;
                if (pageCursor < pages - 1)
                    pageCursor++;
            } else if (KeyState.isPressed(8192))
                if (pageCursor > 0)
                    pageCursor--;
            if (KeyState.isPressed(262144)) {
                pageCursor = 0;
                setSoftKeys(-1, 4);
                menuState = 3;
                // With displayMode 2, leaving the page returns to the top list instead of closing.
                if (displayMode == 2) {
                    setSoftKeys(5, 0);
                    menuState = 0;
                    return;
                }
            }
            break;
        case 2:
            if (KeyState.isPressed(4096)) {
                // Up and down switch rows only when optionTable has a header and at least two
                // option rows.
                if (optionTable.length > 2)
                    optionIndex ^= 1;
                break;
            }
            if (KeyState.isPressed(32768)) {
                if (optionTable.length > 2)
                    optionIndex ^= 1;
                break;
            }
            if (KeyState.isPressed(131072) || KeyState.isPressed(65536) || KeyState.isPressed(16384) || KeyState.isPressed(8192)) {
                // Row 0 steps the volume in saveData[10] up or down, wrapping 4 to 0 and 0 to 4,
                // and applies it at once; row 1 flips byte 11 between 0 and 1.
                if (optionIndex == 0) {
                    if (KeyState.isPressed(131072) || KeyState.isPressed(65536) || KeyState.isPressed(16384))
                        saveData[10]++;
                    if (KeyState.isPressed(8192))
                        saveData[10]--;
                    if (saveData[10] > 4)
                        saveData[10] = 0;
                    if (saveData[10] < 0)
                        saveData[10] = 4;
                    Sound.setVolume(saveData[10]);
                } else {
                    saveData[10 + optionIndex] ^= 1;
                    lastToggle = saveData[10 + optionIndex];
                }
                break;
            }
            if (KeyState.isPressed(262144)) {
                // Leaving the options writes the whole buffer to save.dat; this is where option
                // changes made in this menu are stored.
                RecordStoreUtil.writeRecord("save.dat", 0, saveData);
                setSoftKeys(-1, 4);
                menuState = 3;
                if (displayMode == 2) {
                    setSoftKeys(5, 0);
                    menuState = 0;
                    return;
                }
            }
            break;
        case 3:
        case 30:
            // Closing resumes sound.
            menuOpen = 0;
            Sound.resume();
            return;
        case 4:
            // Held keys scroll one row per call, kept within 0..menuRows.length-visibleRows.
            if (KeyState.isHeld(32768)) {
                if (scrollIndex < menuRows.length - visibleRows) {
                    scrollIndex++;
                    return;
                }
                break;
            }
            if (KeyState.isHeld(4096)) {
                if (scrollIndex > 0) {
                    scrollIndex--;
                    return;
                }
                break;
            }
            if (KeyState.isPressed(262144)) {
                setSoftKeys(-1, 4);
                menuState = 3;
                scrollIndex = 0;
                return;
            }
            break;
        case 5:
        case 6:
            if (KeyState.isPressed(4096) || KeyState.isPressed(32768)) {
                confirmYesFlag = !confirmYesFlag;
                break;
            }
            if (KeyState.isPressed(65536) || KeyState.isPressed(131072)) {
                // Yes in state 5 asks for sound 41 and closes. In state 6 with displayMode 2, it
                // ends the text, sets the pause flags, asks for sound 255 and sleeps 40 ms; in
                // state 6 otherwise, it clears active.
                if (confirmYesFlag) {
                    if (menuState == 5) {
                        pendingSound = 41;
                        menuOpen = 0;
                    } else if (displayMode == 2) {
                        pendingSound = 255;
                        menuState = 30;
                        resumeFlag = 1;
                        endText();
                        pauseTimerInt = 1;
                        sleepMs(40);
                    } else
                        active = false;
                    // Every yes branch then sets state 3, so the menu closes on the next call.
                    menuState = 3;
                    menuId = 0;
                } else {
                    // No returns to the top list.
                    menuState = 0;
                    menuId = 0;
                }
                break;
            }
            if (KeyState.isPressed(262144)) {
                menuState = 0;
                menuId = 0;
                break;
            }
            break;
        }
    }

    static void drawMenu(Graphics graphics) {
        if (menuOpen == 0)
            return;
        // The box width is the widest entry or a third of the view, plus 14. Its height is a title
        // row, a 10 px gap, rows of lineHeight+5 and a 16 px margin: with lineHeight 14 and 5
        // entries, 14+10+95+16 = 135.
        if (menuState == 0) {
            String[] menuTextsLocal = menuTexts;
            int boxW = viewWidth / 3;
            for (int idx = 0; idx < menuTextsLocal.length; idx++) {
                if (boxW < font.stringWidth(menuTextsLocal[idx]))
                    boxW = font.stringWidth(menuTextsLocal[idx]);
            }
            boxW += 14;
            int rowsLen = menuTextsLocal.length;
            int boxH = lineHeight + 10 + rowsLen * (lineHeight + 5) + 16;
            int boxX = viewWidth - boxW >> 1;
            int boxY = viewHeight - boxH >> 1;
            drawGradientPanel(graphics, boxX, boxY, boxW, boxH, 9371718);
            // Title from optionTable[0][0], centred, in yellow.
            drawLabel(graphics, optionTable[0][0], boxX + (boxW - font.stringWidth(optionTable[0][0]) >> 1), boxY + 4, 16776960);
            int selW = boxW - 10;
            for (int idx = 0; idx < menuTextsLocal.length; idx++) {
                drawLabel(graphics, menuTextsLocal[idx], boxX + (boxW - font.stringWidth(menuTextsLocal[idx]) >> 1), boxY + 4 + lineHeight + 10 + idx * (lineHeight + 5), 16777215);
                if (font.stringWidth(menuTextsLocal[idx]) + 4 > selW)
                    selW = font.stringWidth(menuTextsLocal[idx]) + 4;
            }
            if (selW > boxW - 2)
                selW = boxW - 2;
            graphics.setColor(16776960);
            // The selection frame starts at the box width less 10, widens to the widest entry plus
            // 4, stays no wider than the box less 2, and surrounds row menuIndex.
            graphics.drawRect(viewWidth - selW >> 1, boxY + 4 + lineHeight + 10 + menuIndex * (lineHeight + 5) - 1, selW, lineHeight + 2);
        }
        switch (menuState) {
        case 1: {
            // A fixed 218 by 270 panel centred in the view.
            int boxX = viewWidth - 218 >> 1;
            int boxY = viewHeight - 270 >> 1;
            drawGradientPanel(graphics, boxX, boxY, 218, 270, 9371718);
            boxY += 3;
            int pageLocal = pageCursor;
            int pages = pageLines.length / 12;
            // Up to 12 lines of the current page, stopping at the end of pageLines.
            for (int row = 0; row < 12 && pageLocal * 12 + row <= pageLines.length - 1; row++) {
                String line = pageLines[row + pageLocal * 12];
                if (row == 0) {
                    drawOutlinedText(graphics, line, boxX + 16, boxY, 20, 16776960, 8421504, 4210752);
                    graphics.setColor(16711680);
                    // The page number is shown as (current/total), right-aligned in red.
                    graphics.drawString(new StringBuffer("(").append(pageLocal + 1).append("/").append(pages).append(")").toString(), boxX + 218 - 6, boxY, Graphics.TOP | Graphics.RIGHT);
                    graphics.setColor(16777215);
                    boxY += 3;
                } else {
                    graphics.drawString(line, boxX + 16, boxY, Graphics.TOP | Graphics.LEFT);
                }
                boxY += lineHeight;
            }
            // blinkTick counts 0 to 5, so the arrows flip every sixth frame.
            if (blinkTick++ > 4) {
                blinkToggle ^= 1;
                blinkTick = 0;
            }
            if (blinkToggle == 0) {
                if (pageCursor > 0)
                    drawSprite(graphics, 1, 18, boxX - 4, (viewHeight >> 1) - 4, Graphics.TOP | Graphics.RIGHT);
                if (pageCursor < pages - 1)
                    drawSprite(graphics, 1, 19, boxX + 218 + 4, (viewHeight >> 1) - 4, Graphics.TOP | Graphics.LEFT);
            }
            break;
        }
        case 2: {
            int boxW = viewWidth - 10;
            int boxH;
            if ((boxH = viewHeight >> 2) < 50)
                boxH = 50;
            int boxX = viewWidth - boxW >> 1;
            int boxY = viewHeight - boxH >> 1;
            drawGradientPanel(graphics, boxX, boxY, boxW, boxH, 9371718);
            graphics.setColor(16777215);
            graphics.drawRect(boxX, boxY, boxW, boxH);
            graphics.setColor(16777215);
            int leftX = viewWidth >> 2;
            int rightInset = viewWidth / 3;
            for (int row = 0; row < optionTable.length - 1; row++) {
                int color;
                if (optionIndex == row)
                    color = 16711680;
                else
                    color = 16777215;
                String leftText = optionTable[row + 1][0];
                // The value text is column saveData[row+10]+1 of the option row, so volume 2 shows
                // column 3.
                String rightText = new StringBuffer().append(optionTable[row + 1][saveData[row + 10] + 1]).toString();
                graphics.setColor(color);
                // A single option is drawn on the centre line; with two, the first sits just above
                // the centre and the second just below.
                if (optionTable.length == 2) {
                    graphics.drawString(leftText, leftX, viewHeight - lineHeight >> 1, Graphics.TOP | Graphics.LEFT);
                    graphics.drawString(rightText, viewWidth - rightInset, viewHeight - lineHeight >> 1, Graphics.TOP | Graphics.LEFT);
                } else if (row == 0) {
                    graphics.drawString(leftText, leftX, (viewHeight >> 1) - 4, Graphics.BOTTOM | Graphics.LEFT);
                    graphics.drawString(rightText, viewWidth - rightInset, (viewHeight >> 1) - 4, Graphics.BOTTOM | Graphics.LEFT);
                } else {
                    graphics.drawString(leftText, leftX, (viewHeight >> 1) + 4, Graphics.TOP | Graphics.LEFT);
                    graphics.drawString(rightText, viewWidth - rightInset, (viewHeight >> 1) + 4, Graphics.TOP | Graphics.LEFT);
                }
            }
            break;
        }
        case 4: {
            int rowsHeight = visibleRows * lineHeight;
            int boxW = viewWidth - 10;
            int boxH = rowsHeight + 10;
            int boxY = viewHeight - boxH >> 1;
            drawGradientPanel(graphics, viewWidth - boxW >> 1, boxY, boxW, boxH, 9371718);
            boxY += 5;
            graphics.setColor(16777215);
            // Draws visibleRows entries starting at scrollIndex, so menuRows must hold at least
            // that many.
            for (int row = 0; row < visibleRows; row++) {
                graphics.drawString(menuRows[row + scrollIndex], viewWidth >> 1, boxY, Graphics.TOP | Graphics.HCENTER);
                boxY += lineHeight;
            }
            if (blinkTick++ > 4) {
                blinkToggle ^= 1;
                blinkTick = 0;
            }
            if (blinkToggle == 0) {
                int boxTop = viewHeight - boxH >> 1;
                if (scrollIndex > 0)
                    drawSprite(graphics, 0, 23, viewWidth >> 1, boxTop - 3, Graphics.BOTTOM | Graphics.HCENTER);
                if (scrollIndex < menuRows.length - visibleRows)
                    drawSprite(graphics, 0, 24, viewWidth >> 1, boxTop + boxH + 3, Graphics.TOP | Graphics.HCENTER);
            }
            break;
        }
        case 5:
            // Choice 0 is highlighted when confirmYesFlag is true.
            drawChoiceBox(graphics, titleText, yesNoText, confirmYesFlag ? 0 : 1, true);
            return;
        case 6:
            drawChoiceBox(graphics, confirmText, yesNoText, confirmYesFlag ? 0 : 1, true);
            break;
        }
    }

    static void startText(String text, int unused, int y, int cols, int rows, int unused2, int unused3, int unused4) {
        textChars = text.toCharArray();
        // A text made of a single repeated character is not shown.
        int allSame = 1;
        for (int idx = 1; idx < textChars.length; idx++) {
            if (textChars[0] != textChars[idx]) {
                allSame = 0;
                break;
            }
        }
        if (allSame != 0)
            return;
        // Rows are cut to fit the view: a cellHeight of 16 on a 320-pixel view allows at most 19.
        if (rows * cellHeight > viewHeight)
            rows = viewHeight / cellHeight - 1;
        // All four rows are blanked; each has 40 characters.
        for (int row = 0; row < textLines.length; row++) {
            for (int col = 0; col < textLines[textRow].length; col++)
                textLines[row][col] = fillChar;
        }
        // The box is cols cells plus 6 px wide and centred: cols 14 with cellWidth 14 gives width
        // 202 at x 19.
        textBoxX = 0 + viewWidth - (cols * cellWidth + 6) >> 1;
        textBoxY = y;
        textRows = rows;
        textBoxWidth = cols * cellWidth + 6;
        textBoxHeight = rows * cellHeight + 6;
        // State 1: drawText starts typing on its next frame.
        textState = 1;
        textRow = 0;
        textColumn = 0;
        textPos = 0;
        textPage = 0;
        textDelay = 0;
        textMode = 0;
        arrowBlinkEnabled = 0;
        skipFrame = 0;
        autoAdvance = 0;
        dialogTick = 0;
        arrowBlinkEnabled = 1;
        textColor = 16777215;
        portraitIndex = -1;
    }

    static void endText() {
        // Does nothing if no text is shown; otherwise hides the box and stops auto paging.
        if ((textState & 0xF) == 0)
            return;
        textState = 0;
        autoAdvance = 0;
    }

    // Consumes the next character: a circle pair selects the portrait, a square ends the line,
    // a down triangle waits for a key or ends the text.
    private static int advanceText(int unused) {
        int again;
        do {
            // A row is blanked when typing reaches its start.
            if (textColumn == 0) {
                for (int col = 0; col < textLines[textRow].length; col++)
                    textLines[textRow][col] = fillChar;
            }
            again = 0;
            if (textChars[textPos] == '\u25cb') {
                if (textChars[textPos + 1] == '\u25cb') {
                    portraitIndex = -1;
                } else {
                    // The character after the circle minus 65296 is the portrait number, so the
                    // fullwidth digits from U+FF10 give 0, 1 and so on. The image /f<number>l.png
                    // is loaded into slot 10.
                    portraitIndex = (byte) (textChars[textPos + 1] - 65296);
                    images[10] = loadImage(new StringBuffer("/f").append(portraitIndex).append("l.png").toString());
                }
                textPos += 2;
                again = 1;
            } else if (textChars[textPos] == '\u25a0' || textChars[textPos] == '\u25bc') {
                switch (textChars[textPos]) {
                case '\u25a0':
                    // An empty row does not start a new one. When the rows are full, typing stays
                    // on the last row and the page waits (state 3).
                    if (textColumn != 0) {
                        if (++textRow >= textRows) {
                            textRow = textRows - 1;
                            textState = 3;
                            dialogTick = 0;
                        } else {
                            textColumn = 0;
                        }
                    }
                    textPos++;
                    return 1;
                case '\u25bc':
                    // A triangle at the end of the text ends it (state 5 in textMode 1, otherwise
                    // state 4); anywhere else it is skipped and the page waits.
                    if (textChars.length - 1 <= textPos) {
                        if (textMode == 1)
                            textState = 5;
                        else
                            textState = 4;
                    } else {
                        textPos++;
                        textState = 3;
                    }
                    dialogTick = 0;
                    return 1;
                default: {
                    char[] markers = { '\u25a0', '\u25bc' };
                    for (int idx = 0; idx < markers.length; idx++) {
                        if (markers[idx] == textChars[textPos]) {
                            again = 1;
                            break;
                        }
                    }
                    break;
                }
                }
            }
        } while (again != 0);
        // One plain character is copied per call while the row has room. The method returns 0 for
        // a character and 1 for a marker.
        if (textColumn < textLines[textRow].length && textPos < textChars.length)
            textLines[textRow][textColumn++] = textChars[textPos++];
        return 0;
    }

    static void drawText(Graphics graphics) {
        if ((textState & 0xF) == 0)
            return;
        // The icon image is centred just above the box while a portrait is set.
        if (portraitIndex != -1 && iconIndex != -1 && images[iconIndex] != null)
            drawImageAt(graphics, images[iconIndex], viewWidth - images[iconIndex].getWidth() >> 1, textBoxY - images[iconIndex].getHeight(), 0);
        // With autoAdvance set, the panel is drawn 3 px higher.
        if (autoAdvance != 0)
            drawGradientPanel(graphics, textBoxX, textBoxY - 3, textBoxWidth, textBoxHeight + 2, 9371718);
        else
            drawGradientPanel(graphics, textBoxX, textBoxY, textBoxWidth, textBoxHeight + 2, 9371718);
        // The clip covers textCols cells and four rows plus borders. The translate puts drawing in
        // box coordinates and is undone after the labelled block.
        int clipW = textCols * cellWidth + 6;
        int clipH = 4 * cellHeight + 6 + 2;
        graphics.translate(textBoxX, textBoxY);
        graphics.setClip(0, 0, clipW, clipH);
        draw: {
            if ((textState & 0xF) != 0) {
                graphics.setFont(font);
                // While the menu is open, the text neither draws nor advances.
                if (menuOpen == 0) {
                    try {
                        // The frame after a page turn draws no text and runs no state step.
                        if (skipFrame != 0) {
                            skipFrame = 0;
                            break draw;
                        }
                        for (int row = 0; row <= textRow; row++) {
                            if (textLines[row] != null) {
                                String line = new String(textLines[row]);
                                graphics.setColor(textColor);
                                graphics.drawString(line, 4, cellHeight * row + 3, 0);
                            }
                        }
                    } catch (Exception ex) {
                        // Any drawing error hides the text.
                        textState = 0;
                    }
                    switch (textState & 0xF) {
                    case 1:
                        textTick = 0;
                        textState++;
                        break;
                    case 2:
                        // Key 65536 types the rest of the page at once and draws all rows,
                        // provided at least two characters of the row are typed and auto paging is
                        // off.
                        if (KeyState.isPressed(65536) && autoAdvance == 0 && textColumn >= 2) {
                            do {
                                advanceText(0);
                            } while (textState != 3 && textState != 4);
                            for (int row = 0; row < textRows; row++) {
                                if (textLines[row] != null) {
                                    String line = new String(textLines[row]);
                                    graphics.setColor(textColor);
                                    graphics.drawString(line, 4, cellHeight * row + 3, 0);
                                }
                            }
                            break;
                        }
                        // Otherwise one character is typed every textDelay+1 frames.
                        if (textTick++ >= textDelay) {
                            textTick = 0;
                            advanceText(0);
                        }
                        break;
                    case 3:
                    case 4:
                        if (autoAdvance != 0) {
                            // Auto paging waits 1600 ms. At the end, the text finishes (state 128)
                            // with autoAdvance set to 2; otherwise the next page starts.
                            if ((dialogTick += frameTime) > 1600) {
                                if ((textState & 0xF) == 4) {
                                    textState = 128;
                                    for (int row = 0; row < textLines.length; row++) {
                                        for (int col = 0; col < textLines[textRow].length; col++)
                                            textLines[row][col] = fillChar;
                                    }
                                    autoAdvance = 2;
                                    break;
                                }
                                for (int row = 0; row < textLines.length; row++) {
                                    for (int col = 0; col < textLines[textRow].length; col++)
                                        textLines[row][col] = fillChar;
                                }
                                textRow = 0;
                                textColumn = 0;
                                textPage++;
                                textState = 1;
                                skipFrame = 1;
                            }
                            break;
                        }
                        // Key 65536 turns the page, or at the end blanks the rows and finishes
                        // with state 128.
                        if (KeyState.isPressed(65536)) {
                            if ((textState & 0xF) != 4) {
                                for (int row = 0; row < textLines.length; row++) {
                                    for (int col = 0; col < textLines[textRow].length; col++)
                                        textLines[row][col] = fillChar;
                                }
                                textRow = 0;
                                textColumn = 0;
                                textPage++;
                                textState = 1;
                                skipFrame = 1;
                                break;
                            }
                            textState = 128;
                            for (int row = 0; row < textLines.length; row++) {
                                for (int col = 0; col < textLines[textRow].length; col++)
                                    textLines[row][col] = fillChar;
                            }
                        } else if (textMode == 2 && (textState & 0xF) == 3) {
                            // textMode 2 continues past a full page without waiting for a key.
                            textState = 1;
                        }
                        // The arrow flips every fifth frame.
                        if (arrowBlinkEnabled != 0 && arrowBlinkTick++ >= 4) {
                            arrowBlinkTick = 0;
                            arrowBlinkState ^= 1;
                        }
                        break;
                    default:
                        break;
                    }
                }
            }
        }
        graphics.translate(-textBoxX, -textBoxY);
        graphics.setClip(0, 0, viewWidth, viewHeight);
        // The down arrow shows below the box only while the text waits for a key.
        if (autoAdvance == 0 && (arrowBlinkState & 1) == 0 && ((textState & 0xF) == 3 || (textState & 0xF) == 4))
            drawSprite(graphics, 0, 24, viewWidth >> 1, textBoxY + textRows * cellHeight + 6, Graphics.TOP | Graphics.HCENTER);
    }

    private static String[] splitString(String text, char separator) {
        if (text == null)
            return null;
        int length = text.length();
        int count = 0;
        for (int idx = 0; idx < length; idx++) {
            if (text.charAt(idx) == separator)
                count++;
        }
        // One part per separator plus one; empty pieces become "", so "a||b" gives a, "", b and
        // "a|" gives a, "". A null text gives null.
        String[] parts = new String[count + 1];
        int start = 0;
        int part = 0;
        for (int idx = 0; idx < length; idx++) {
            if (text.charAt(idx) == separator) {
                if (start == idx)
                    parts[part] = "";
                else
                    parts[part] = text.substring(start, idx);
                part++;
                start = idx + 1;
            }
        }
        if (length > 0) {
            if (start == length)
                parts[part] = "";
            else
                parts[part] = text.substring(start, length);
        }
        return parts;
    }

    private static int parseIntSafe(String text) {
        // Text that is not an int, including null, gives 0.
        try {
            return Integer.parseInt(text);
        } catch (Exception ex) {
            return 0;
        }
    }

    protected static int readInt(byte[] data, int pos) {
        // Little-endian: the hex bytes 10 27 00 00 give 10000.
        return data[pos++] & 0xFF | (data[pos++] & 0xFF) << 8 | (data[pos++] & 0xFF) << 16 | (data[pos] & 0xFF) << 24;
    }

    private static int writeInt(byte[] data, int pos, int value) {
        // Same byte order as readInt. It returns the position after the four bytes, so calls can
        // be chained.
        data[pos++] = (byte) value;
        data[pos++] = (byte) (value >> 8);
        data[pos++] = (byte) (value >> 16);
        data[pos++] = (byte) (value >>> 24);
        return pos;
    }

    static void drawChoiceBox(Graphics graphics, String[] lines, String[] choices, int selected, boolean withPanel) {
        int midX = viewWidth >> 1;
        int midY = viewHeight >> 1;
        // The width is the widest line plus 8. The height holds one row per line and per choice
        // plus a blank row, each lineHeight+2, plus 10.
        int boxW = font.stringWidth(lines[0]) + 8;
        for (int idx = 1; idx < lines.length; idx++) {
            int lineW;
            if ((lineW = font.stringWidth(lines[idx]) + 8) > boxW)
                boxW = lineW;
        }
        int boxH = (lines.length + choices.length + 1) * (lineHeight + 2) + 10;
        int boxX = viewWidth - boxW >> 1;
        int boxY = viewHeight - boxH >> 1;
        if (withPanel)
            drawGradientPanel(graphics, boxX, boxY, boxW, boxH, 9371718);
        int rowY = midY - boxH / 2 + 4;
        graphics.setColor(16777215);
        for (int idx = 0; idx < lines.length; idx++) {
            graphics.drawString(lines[idx], midX, rowY, Graphics.TOP | Graphics.HCENTER);
            rowY += lineHeight + 2;
        }
        int choiceY = rowY + lineHeight;
        int choiceX = midX;
        for (int idx = 0; idx < choices.length; idx++) {
            if (idx == selected) {
                int level;
                // level runs from 50 up to 100 and back over 10 frames: pulse 3 gives |30-50|+50 =
                // 70 and a red of 70*255/100 = 178.
                if ((level = Math.abs(pulse * 10 % 100 - 50) + 50) > 100)
                    level = 100;
                else if (level < 0)
                    level = 0;
                graphics.setColor(level * 255 / 100 << 16 | level * 0 / 100 << 8 | level * 0 / 100);
                // The selected choice is drawn in brackets.
                graphics.drawString(new StringBuffer("[").append(choices[idx]).append("]").toString(), choiceX, choiceY, Graphics.TOP | Graphics.HCENTER);
            } else {
                graphics.setColor(16777215);
                graphics.drawString(choices[idx], choiceX, choiceY, Graphics.TOP | Graphics.HCENTER);
            }
            choiceY += lineHeight + 2;
        }
    }

    static void drawSprite(Graphics graphics, int set, int index, int x, int y, int anchor) {
        try {
            // Bad set or frame indices, a null set and drawing errors are caught and draw nothing;
            // a missing sheet image returns early.
            short[] frame = spriteFrames[set][index];
            if (images[set] == null)
                return;
            // The anchor is turned into a top-left corner from the frame size, because drawRegion
            // is given TOP|LEFT.
            if ((anchor & Graphics.HCENTER) == Graphics.HCENTER)
                x -= frame[2] / 2;
            else if ((anchor & Graphics.RIGHT) == Graphics.RIGHT)
                x -= frame[2];
            if ((anchor & Graphics.VCENTER) == Graphics.VCENTER)
                y -= frame[3] / 2;
            else if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM)
                y -= frame[3];
            graphics.drawRegion(images[set], frame[0], frame[1], frame[2], frame[3], Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
        } catch (Exception ex) {}
    }

    static void drawSpriteFrame(Graphics graphics, int set, int index, int x, int y, int anchor, int column) {
        try {
            short[] frame = spriteFrames[set][index];
            if (images[set] == null)
                return;
            if ((anchor & Graphics.HCENTER) == Graphics.HCENTER)
                x -= frame[2] / 2;
            else if ((anchor & Graphics.RIGHT) == Graphics.RIGHT)
                x -= frame[2];
            if ((anchor & Graphics.VCENTER) == Graphics.VCENTER)
                y -= frame[3] / 2;
            else if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM)
                y -= frame[3];
            // column shifts the source right by whole frame widths, picking the n-th cell of a
            // horizontal strip: x 0, width 8 and column 3 read from x 24.
            graphics.drawRegion(images[set], frame[0] + frame[2] * column, frame[1], frame[2], frame[3], Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
        } catch (Exception ex) {}
    }

    static void drawSpriteNumber(Graphics graphics, int unused, int spacing, int value, int x, int y, int unused2, int anchor) {
        // HCENTER shifts the number left by three and a half digit steps.
        if ((anchor & Graphics.HCENTER) != 0)
            x -= spacing * 7 / 2;
        int place = 1;
        // Negative values are drawn as their magnitude.
        if (value < 0)
            value = -value;
        // place starts at 10^7 and grows for larger values, so at least eight digits are drawn
        // with leading zeros: 42 shows as 00000042, using frame 3 of set 0.
        for (int i = 1; i < 8; i++)
            place *= 10;
        for (; value >= place * 10; place *= 10) {}
        int slot = 0;
        for (int divisor = place; divisor > 0; divisor /= 10) {
            int digit;
            if (value < divisor) {
                digit = 0;
            } else {
                digit = value / divisor;
                value -= digit * divisor;
            }
            drawSpriteFrame(graphics, 0, 3, x + slot * spacing, y, anchor, digit);
            slot++;
        }
    }

    static void drawSpriteDigits(Graphics graphics, int frameIndex, int unused, int value, int x, int y, int digits, int anchor) {
        // Digits are spaced by the frame width plus 1.
        int step = spriteFrames[0][frameIndex][2] + 1;
        int rest = value;
        // digits is cut down to the number of digits value actually has: 42 with digits 5 stops at
        // 2, and 0 gives 1. A value with more digits than asked for still draws all of them.
        for (int i = 0; i < digits; i++) {
            if ((rest /= 10) == 0)
                digits = i + 1;
        }
        // Centring shifts left by half the span between the first and last digit.
        if ((anchor & Graphics.HCENTER) != 0)
            x -= step * (digits - 1) / 2;
        int place = 1;
        if (value < 0)
            value = -value;
        for (int i = 1; i < digits; i++)
            place *= 10;
        for (; value >= place * 10; place *= 10) {}
        int slot = 0;
        for (int divisor = place; divisor > 0; divisor /= 10) {
            int digit;
            if (value < divisor) {
                digit = 0;
            } else {
                digit = value / divisor;
                value -= digit * divisor;
            }
            drawSpriteFrame(graphics, 0, frameIndex, x + slot * step, y, anchor, digit);
            slot++;
        }
    }

    public static void drawScrollingBackground(Graphics graphics, int offset) {
        if (images[6] != null) {
            // Only the low four bits of offset move the tiles, so the pattern repeats every 16
            // units of offset. Tiles start left of 0, repeat across the view and are centred
            // vertically.
            int shift = offset & 0xF;
            int bgY = viewHeight - images[6].getHeight() >> 1;
            int width = images[6].getWidth();
            for (int bgX = -shift; bgX < viewWidth; bgX += width)
                drawImageAt(graphics, images[6], bgX, bgY, 0);
        }
    }

    static void drawOutlinedText(Graphics graphics, String text, int x, int y, int unused, int color, int highlight, int shadow) {
        // Highlight copies go right and above, shadow copies left and below, and the text in color
        // is drawn on top.
        graphics.setColor(highlight);
        graphics.drawString(text, x + 1, y, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(text, x, y - 1, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(shadow);
        graphics.drawString(text, x - 1, y, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(text, x, y + 1, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(color);
        graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    static void drawBitmapText(Graphics graphics, String text, int x, int y, int unused) {
        byte[] bytes = text.getBytes();
        // The glyph sheet in images[5] has three rows of 6 by 12 cells, in the order of these
        // strings.
        String[] rows = { "ABCDEFGHIJKLMNOPQRSTUVWXYZ()[]/.,'\":;", "abcdefghijklmnopqrstuvwxyz", "0123456789" };
        byte[][] rowBytes = new byte[3][];
        rowBytes[0] = rows[0].getBytes();
        rowBytes[1] = rows[1].getBytes();
        rowBytes[2] = rows[2].getBytes();
        for (int idx = 0; idx < bytes.length; idx++) {
            // Bytes that are not found fall back to row 2, column 12, a cell past the ten digits.
            int row = 2;
            int col = 12;
            for (int r = 0; r < rows.length; r++) {
                for (int c = 0; c < rowBytes[r].length; c++) {
                    if (rowBytes[r][c] == bytes[idx]) {
                        row = r;
                        col = c;
                        break;
                    }
                }
            }
            // One cell per byte, 6 px apart: 'C' reads from x 12, y 0.
            drawImageRegion(graphics, images[5], x, y, col * 6, row * 12, 6, 12, 0);
            x += 6;
        }
    }

    static void drawScaledImage(Graphics graphics, Image image, int x, int y, int srcX, int srcY, int w, int h, int transform, int zoom) {
        int centerImgX = x + (w >> 1);
        int centerImgY = y + (h >> 1);
        // zoom is in 1/128ths: w 32 with zoom 64 gives halfW 8.
        int halfW = (w >> 1) * zoom >> 7;
        int halfH = (h >> 1) * zoom >> 7;
        int step = 0;
        try {
            // Four halfW by halfH corner pieces of the source are placed around the centre: with w
            // 32 and zoom 64, the outer 8 px corners meet in a 16 px square.
            if (transform == 0) {
                int left = centerImgX - halfW;
                int top = centerImgY - halfH;
                drawImageRegion(graphics, image, left, top, srcX, srcY, halfW, halfH, transform);
                step++;
                drawImageRegion(graphics, image, centerImgX, top, srcX + w - halfW, srcY, halfW, halfH, transform);
                step++;
                int lowerLeft = centerImgX - halfW;
                int lowerSrcY = srcY + h - halfH;
                drawImageRegion(graphics, image, lowerLeft, centerImgY, srcX, lowerSrcY, halfW, halfH, transform);
                step++;
                drawImageRegion(graphics, image, centerImgX, centerImgY, srcX + w - halfW, lowerSrcY, halfW, halfH, transform);
                step++;
                return;
            }
            // With a transform, the left and right pieces swap places.
            int top = centerImgY - halfH;
            drawImageRegion(graphics, image, centerImgX, top, srcX, srcY, halfW, halfH, transform);
            step++;
            drawImageRegion(graphics, image, centerImgX - halfW, top, srcX + w - halfW, srcY, halfW, halfH, transform);
            step++;
            int lowerSrcY = srcY + h - halfH;
            drawImageRegion(graphics, image, centerImgX, centerImgY, srcX, lowerSrcY, halfW, halfH, transform);
            step++;
            drawImageRegion(graphics, image, centerImgX - halfW, centerImgY, srcX + w - halfW, lowerSrcY, halfW, halfH, transform);
        } catch (Exception ex) {
            // step names the piece that failed.
            System.out.println(new StringBuffer("drawScaledImage ").append(step).append(" ").append(ex).toString());
        }
    }

    static void setLoadProgress(int percent, int unused) {
        // The percentage is capped at 100.
        if (percent > 100)
            percent = 100;
        loadPercent = percent;
        shownPercent = percent;
        loading = true;
        // At 100, memory is collected, and loading is cleared after a 100 ms pause.
        if (shownPercent == 100) {
            System.gc();
            sleepMs(100);
            loading = false;
        }
        canvas.repaint();
        canvas.serviceRepaints();
        // Blocks until the canvas is not busy and a paint through drawLoading has cleared loading,
        // sleeping 100 ms between checks.
        while (canvas.isBusy() || loading) {
            try {
                Thread.sleep(100L);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    static void drawLoading(Graphics graphics) {
        graphics.setClip(0, 0, viewWidth, viewHeight);
        graphics.setFont(font);
        graphics.setColor(0);
        graphics.fillRect(0, 0, viewWidth, viewHeight);
        // On first use, the loaded logo and wallpaper fill empty slots 2 and 6.
        if (logoImage != null && images[2] == null)
            images[2] = logoImage;
        if (backgroundImage != null && images[6] == null)
            images[6] = backgroundImage;
        drawScrollingBackground(graphics, 0);
        if (images[2] != null) {
            // 47% gives tenths 4: no dots, since 4 % 4 is 0, with cells 0 to 4 drawn in frame 5
            // and the rest in frame 4.
            int tenths = loadPercent / 10;
            int textY = viewHeight - 60 >> 1;
            graphics.setColor(16777215);
            String message = "\u8f7d\u5165\u4e2d ";
            for (int i = 0; i < tenths % 4; i++)
                message = new StringBuffer(String.valueOf(message)).append(".").toString();
            graphics.drawString(message, 60, textY, 0);
            textY += 20;
            for (int i = 0; i < 10; i++) {
                if (i > tenths)
                    drawSprite(graphics, 2, 4, 60 + i * 11, textY, Graphics.TOP | Graphics.LEFT);
                else
                    drawSprite(graphics, 2, 5, 60 + i * 11, textY, Graphics.TOP | Graphics.LEFT);
            }
            drawSprite(graphics, 2, 6, 0, 0, Graphics.TOP | Graphics.LEFT);
            drawSprite(graphics, 2, 7, 0, viewHeight, Graphics.BOTTOM | Graphics.LEFT);
            drawSprite(graphics, 2, 8, 10, 209, Graphics.TOP | Graphics.LEFT);
        }
        // Clearing loading lets a waiting setLoadProgress return.
        loading = false;
    }

    static void drawGradientBackground(Graphics graphics, int x, int y, int w, int h, int unused) {
        int rowY = 0;
        int accR = 0;
        int accG = 0;
        int accB = 0;
        // Like drawGradientPanel, but over h rows starting at y 0 and x 0, from base 101,0,74,
        // with no frame; h must not be 0.
        int diffR = (101 << 15) / h;
        int diffG = 0 / h;
        int diffB = (74 << 15) / h;
        int steps = h;
        while (steps-- != 0) {
            graphics.setColor(101 + (accR >> 16) << 16 | 0 + (accG >> 16) << 8 | 74 + (accB >> 16));
            graphics.fillRect(0, rowY, w, 1);
            accR -= diffR;
            accG -= diffG;
            accB -= diffB;
            rowY++;
        }
    }

    static void drawScrollingText(Graphics graphics, String[] lines, int x, int y, int w, int h) {
        // The clip is fixed at 90,54, and the text is drawn from x 91.
        graphics.setClip(90, 54, w - 3, h - 6);
        int scrolled;
        // scrollOffset is in 1/1024 px; the text stays still for the first lineHeight pixels of
        // offset.
        if ((scrolled = (scrollOffset >> 10) - lineHeight) < 0)
            scrolled = 0;
        int endY = 54 - scrolled;
        int rowY = 54 - scrolled;
        int totalH = lines.length * (lineHeight + 1) + 6;
        // Long text stops moving once its end reaches the bottom; text shorter than the area stays
        // at the top.
        if (endY + totalH < h + 51)
            rowY = h + 51 - totalH;
        if (totalH < h - 6)
            rowY = 54;
        for (int idx = 0; idx < lines.length; idx++) {
            graphics.drawString(lines[idx], 91, rowY, Graphics.TOP | Graphics.LEFT);
            endY += lineHeight + 1;
            rowY += lineHeight + 1;
        }
        // 8 units per ms is 8/1024 px per ms, about 7.8 px per second.
        scrollOffset += frameTime << 3;
        // Once the end of the text has passed, the offset returns to 0 and the scroll restarts.
        if (endY + lineHeight + 10 < h + 51)
            scrollOffset = 0;
        graphics.setClip(0, 0, viewWidth, viewHeight);
    }
}

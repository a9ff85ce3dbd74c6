/*
 * A vehicle, rival and course selection screen for a racing game, drawn with the MIDP lcdui
 * Graphics API. reset loads the fixed image slots and arms the screen; each frame update runs a
 * small state machine, then a menu phase machine that reads keys, moves the cursors and reloads
 * preview images when a choice changes; paint draws the current phase from the same fields.
 * moveCursor keeps the cursors in range for the current game mode and sets navFlags, which both
 * key handling and the arrow sprites read. Most data lives in Game static fields shared with the
 * rest of the program, so reset must run before update, and paint draws nothing until update has
 * left state 0xFF.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Instances keep cursor, timer and cached image-id state between frames, while tables, images and
 * the chosen result are read from and written to Game statics, so two screens would share that
 * global data.
 */
public final class RaceScreen implements Renderable {
    // screen state
    private int state = 0xFF;
    /**
     * Id of the looping music clip, or -1 when none is playing; it is set to 1 on open and cleared
     * when the screen stops the clip on leaving.
     */
    private int bgmId = -1;
    /**
     * Set to 1 after the one-shot sound on the first finished fade-in, so the cursor setup in menu
     * phase 0xFF does not replay it.
     */
    private int introPlayed = 0;

    // timers
    private int slideFrames;
    /**
     * Set to 6 when the menu becomes interactive and counted down to zero each update.
     */
    private int moveDelay;
    /**
     * Frames left before a confirmed choice is applied; it starts at 3 and the choice is applied
     * once it has dropped to -6.
     */
    private int exitCountdown;
    /**
     * Frame counter of the mode 0 intro animation, started at 0 when menu phase 3 begins and read
     * by paint to time the wipe, flash and label.
     */
    private int elapsedFrames;

    // cursor positions
    private int cursorPanel;
    /**
     * Per-panel horizontal cursors: A for panel 0, B for panel 1 and C for panel 2; their meaning
     * depends on the game mode, for example B is the table row in modes 0 to 3 but the dirTable
     * row in mode 4.
     */
    private int cursorA;
    private int cursorB;
    private int cursorC;
    /**
     * Value each cursor had before its last horizontal move, so paint can draw the outgoing card
     * beside the incoming one while slideFrames is nonzero.
     */
    private int savedA;
    private int savedB;
    private int savedC;

    /**
     * Direction bits: 1 allows left, 2 right, 4 up and 8 down; moveCursor rejects a move whose bit
     * is clear, and paint shows the up and down arrows from bits 4 and 8.
     */
    private int navFlags;

    // derived IDs for current rendering (car/front IDs and tile indices)
    private int playerCar = -1;
    private int rivalCar = -1;
    private int courseId = -1;
    /**
     * selectedIndex is the table row being previewed and previousIndex its value one frame
     * earlier; in mode 0 a difference forces the rival images to reload.
     */
    private int selectedIndex = -1;
    /**
     * Last course image numbers loaded into slots 18 and 19, kept so the "/ci" images are only
     * reloaded when the number changes.
     */
    private int courseImageId = -1;
    private int otherCourseImageId = -1;
    private int previousIndex = -1;
    private int pendingCode = 0;

    // rows above this index are shown as locked
    private static int unlockThreshold = 0;

    /**
     * Must run before the first update: it fills the image slots this screen draws from and ends
     * by setting both menu phase and state to 0xFF so that update performs the open-time setup.
     */
    public final void reset() {
        unlockThreshold = 5;
        // Progress is reported as a value out of 100 at fixed steps; the garbage collection calls
        // before and after the loads give the image decoder as much free heap as possible.
        Game.setLoadProgress(10, 100);
        Game.setLoadProgress(50, 100);
        System.gc();
        Game.setLoadProgress(70, 100);

        // Slot numbers are fixed because paint reads images by index, for example 27 is the
        // selection card frame, 28 the stage frame, 29 the description panel, 56 the title strip
        // and 24 the mode picture.
        Game.images[0] = Game.loadImage("/if0.png");
        Game.images[1] = Game.loadImage("/if1.png");
        Game.setLoadProgress(80, 100);

        Game.images[7] = Game.loadImage("/bg.png"); // background
        Game.images[2] = Game.loadImage("/soft.png");
        Game.images[54] = Game.loadImage("/font.png"); // font
        Game.images[51] = Game.loadImage("/kabegami.png"); // wallpaper
        Game.images[56] = Game.loadImage("/menutitle.png"); // menu title strip
        Game.images[27] = Game.loadImage("/selwaku.png"); // selection frame
        Game.images[28] = Game.loadImage("/stageselwaku.png"); // stage selection frame
        Game.images[22] = Game.loadImage("/charaselwaku2.png"); // chara selection frame
        Game.images[23] = Game.loadImage("/charaselwaku.png"); // chara selection frame alt
        Game.images[29] = Game.loadImage("/setumei.png"); // explanation panel
        Game.images[35] = Game.loadImage("/optc.png");
        Game.images[4] = Game.loadImage("/midashi.png");
        // Slot 24 gets a mode-specific picture only for modes 2 and 3, the only modes whose
        // description panel draws it at (6,72); other modes leave whatever the slot already held.
        if (Game.gameMode == 2) {
            Game.images[24] = Game.loadImage("/f0.png");
        }

        if (Game.gameMode == 3) {
            Game.images[24] = Game.loadImage("/f7.png");
        }

        Game.setLoadProgress(90, 100);
        System.gc();
        Game.setLoadProgress(100, 100);
        // Both markers go back to 0xFF so the next update reinitialises Game variables and the
        // menu waits for the fade-in again instead of resuming old cursor state.
        Game.menuPhase = 0xFF;
        state = 0xFF;
    }

    public final void release() {}

    /**
     * Runs once per frame and always returns 0; it requests screen changes by writing
     * Game.nextScreenId and Game.screenRequest rather than through the return value.
     */
    public final int update() {
        int nextScreen;
        switch (state) {
            // Open-time setup: it seeds Game fields, starts a fade-in over 700 units and the
            // looping music, then moves to state 0 so the next frame enters the selection loop.
            case 255: {
                // open stage initialization
                bgmId = -1;
                // A pending Game.nextIcon, when not -1, becomes the chosen index and is then
                // cleared, so it only applies to this one opening; otherwise the index starts at
                // 0.
                Game.chosenIndex = 0;
                if (Game.nextIcon != -1) {
                    Game.chosenIndex = Game.nextIcon;
                }
                Game.nextIcon = -1;
                Game.screenVars[2] = 0;
                Game.screenVars[3] = 0;
                Game.screenVars[4] = 0;
                // screenVars[10] is half the view width, for example 120 on a 240-pixel screen;
                // the other slots get fixed starting values.
                Game.screenVars[5] = 0x10000;
                Game.screenVars[6] = 8000;
                Game.screenVars[7] = 0;
                Game.screenVars[8] = 0;
                Game.screenVars[9] = 0;
                Game.screenVars[10] = Game.viewWidth >> 1;
                Game.screenVars[30] = 0;
                Game.phase = 0;
                state = 0;
                Game.setFade(1, 0, 700);
                bgmId = 1;
                Sound.playLooped(bgmId, 0);
                introPlayed = 0;
                Game.screenVars[31] = 0;
                break;
            }
            // Waits for key 65536, then hides the soft keys, starts a fade-out and switches to
            // state 10.
            case 20: {
                if (KeyState.isPressed(65536)) {
                    state = 10;
                    Game.setSoftKeys(-1, -1);
                    Game.setFade(2, 0, 700);
                }
                break;
            }
            // Once the fade reports mode 3, the next screen id is picked from screenVars[2]: 2
            // when it is 0, otherwise 0.
            case 10: {
                if (Game.getFadeMode() == 3) {
                    if (Game.screenVars[2] == 0) {
                        Game.nextScreenId = 2;
                    } else {
                        Game.nextScreenId = 0;
                    }
                }
                break;
            }
            case 0: {
                // main loop
                nextScreen = 2; // default next state at end
                // Keys are read only while the menu is interactive (phase 1); pressedKeys is
                // compared by equality, so two keys held together match none of the cases.
                if (Game.menuPhase == 1) {
                    keyHandling:
                    switch (KeyState.pressedKeys) {
                        // The return value of moveCursor is not used here: a blocked direction
                        // simply does nothing, and a successful move also starts the card slide.
                        case 16384: // PAD_RIGHT
                            if (!moveCursor(2)) {
                            }
                            break;
                        case 8192: // PAD_LEFT
                            if (!moveCursor(1)) {
                            }
                            break;
                        case 4096: // UP
                            if (!moveCursor(4)) {
                            }
                            break;
                        case 32768: // DOWN
                            if (!moveCursor(8)) {
                            }
                            break;
                        // Confirm first tries to move down a panel; only when the row is unlocked
                        // and down is blocked (moveCursor(8) returns false) is the focused panel
                        // the last one, so the key advances panels until then.
                        case 65536:
                        case 131072:
                            if (cursorB <= unlockThreshold && !moveCursor(8)) {
                                // confirm only from the last panel of the current mode
                                switch (Game.gameMode) {
                                    case 0: {
                                        break;
                                    }
                                    case 2:
                                    case 3: {
                                        if (cursorPanel != 2) {
                                            break keyHandling;
                                        }
                                        break;
                                    }
                                    case 4: {
                                        if (cursorPanel != 2) {
                                            break keyHandling;
                                        }
                                        break;
                                    }
                                    default: {
                                        if (cursorPanel == 1) {
                                            break;
                                        }
                                        break keyHandling;
                                    }
                                }
                                // Confirm enters phase 2 with a countdown of 3 and switches the
                                // soft keys; the choice is written to Game only when that
                                // countdown runs out.
                                Game.menuPhase = 2;
                                exitCountdown = 3;
                                Game.setSoftKeys(5, 0);
                            }
                            break;
                        // Key 262144 sets phase 4, which the switch below handles in this same
                        // frame by setting nextScreen to 1.
                        case 262144:
                            Game.menuPhase = 4;
                            break;
                        default: {
                            break;
                        }
                    }
                }

                // Both locals are assigned only in phase 1, which works out the preview course
                // image numbers.
                int courseImage, otherCourseImage;
                switch (Game.menuPhase) {
                    case 4: { // exit to main menu
                        nextScreen = 1;
                        break;
                    }
                    default: {
                        break;
                    }
                    // Decrement then test: from 3 the values 2 down to -5 each break out, so the
                    // choice is applied on the ninth update after confirm, when the counter
                    // reaches -6.
                    case 2: { // confirm selection animation
                        if (--exitCountdown >= -5) break;
                        // Each mode fills the route, rival and player ids from its own table row;
                        // mode 4 takes the course from unitTable at cursorC and the rival from
                        // column 2 of dirTable row cursorB, and modes 1 to 3 have no rival (-1).
                        switch (Game.gameMode) {
                            case 0: {
                                Game.selectedIndex = cursorB;
                                Game.routeId = Game.speedTable[Game.selectedIndex][0];
                                Game.rivalId = Game.speedTable[Game.selectedIndex][2];
                                Game.playerId = Game.speedTable[Game.selectedIndex][1];
                                break;
                            }
                            case 1: {
                                Game.selectedIndex = cursorB;
                                Game.routeId = Game.unitTable[Game.selectedIndex][0];
                                Game.rivalId = -1;
                                Game.playerId = cursorA;
                                break;
                            }
                            case 2: {
                                Game.selectedIndex = cursorB;
                                Game.routeId = Game.stageTable[Game.selectedIndex][0];
                                Game.rivalId = -1;
                                Game.playerId = cursorC;
                                break;
                            }
                            case 3: {
                                Game.selectedIndex = cursorB;
                                Game.routeId = Game.enemyTable[Game.selectedIndex][0];
                                Game.rivalId = -1;
                                Game.playerId = cursorC;
                                break;
                            }
                            case 4: {
                                Game.selectedIndex = cursorC;
                                Game.routeId = Game.unitTable[cursorC][0];
                                Game.rivalId = Game.dirTable[cursorB][2];
                                Game.playerId = cursorA;
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                        // Mode 0 plays an intro before leaving, so it loads the two face pictures,
                        // for example playerId 3 gives "/fa03.png", plus the wipe and tire images
                        // and restarts the frame counter; other modes request screen 3 at once.
                        if (Game.gameMode == 0) {
                            Game.menuPhase = 3;
                            Game.setSoftKeys(-1, -1);
                            Game.images[30] = Game.loadImage("/fa0" + Game.playerId + ".png");
                            Game.images[31] = Game.loadImage("/fa0" + Game.rivalId + ".png");
                            Game.images[32] = Game.loadImage("/wipe00.png");
                            Game.images[33] = Game.loadImage("/tirebg.png");
                            elapsedFrames = 0;
                        } else {
                            nextScreen = 3;
                        }
                        // The result is stored in byte fields, so each value keeps only its low 8
                        // bits, for example 200 would be stored as -56.
                        Game.chosenMode = (byte)Game.gameMode;
                        Game.courseImage = (byte)courseImageId;
                        Game.chosenIndex = (byte)Game.selectedIndex;
                        Game.carIds[0] = (byte)Game.playerId;
                        Game.carIds[1] = (byte)Game.rivalId;
                        break;
                    }
                    // Mode 0 intro: after 21 frames of animation (elapsedFrames above 20) the
                    // screen asks for screen 3.
                    case 3: { // playing loading animation / transition
                        ++elapsedFrames;
                        if (elapsedFrames <= 20) break;
                        nextScreen = 3;
                        break;
                    }
                    // Phase 1 works out what the cards show from the cursors every frame, then
                    // reloads only those image slots whose id changed or that are still empty.
                    case 1: { // menu navigation and preview handling
                        courseImage = 0;
                        otherCourseImage = 0;
                        switch (Game.gameMode) {
                            case 0: {
                                // Mode 0 records the last row first, so the rival reload check
                                // below sees a row change in the same frame it happens.
                                previousIndex = selectedIndex;
                                selectedIndex = cursorB;
                                courseId = Game.speedTable[selectedIndex][0];
                                rivalCar = Game.speedTable[selectedIndex][2];
                                playerCar = Game.speedTable[selectedIndex][1];
                                // The course image number is twice column 0 plus column 1 of the
                                // tile row, for example a row of {3, 1} gives 7 and loads
                                // "/ci7.png".
                                courseImage = (Game.tileTable[courseId][0] << 1) + Game.tileTable[courseId][1];
                                // The outgoing card uses the row remembered in savedB, so during a
                                // slide both the old and the new course picture can be drawn.
                                otherCourseImage = (Game.tileTable[Game.speedTable[savedB][0]][0] << 1) + Game.tileTable[Game.speedTable[savedB][0]][1];
                                // In mode 0 the car cursor is not moved by the player; it always
                                // follows column 1 of the selected row.
                                cursorA = Game.speedTable[cursorB][1];
                                break;
                            }
                            case 1: {
                                selectedIndex = cursorB;
                                courseId = Game.unitTable[selectedIndex][0];
                                rivalCar = -1;
                                playerCar = cursorA;
                                courseImage = (Game.tileTable[courseId][0] << 1) + Game.tileTable[courseId][1];
                                otherCourseImage = (Game.tileTable[Game.unitTable[savedB][0]][0] << 1) + Game.tileTable[Game.unitTable[savedB][0]][1];
                                break;
                            }
                            case 2: {
                                selectedIndex = cursorB;
                                courseId = Game.stageTable[selectedIndex][0];
                                rivalCar = -1;
                                playerCar = cursorC;
                                courseImage = (Game.tileTable[courseId][0] << 1) + Game.tileTable[courseId][1];
                                otherCourseImage = (Game.tileTable[Game.stageTable[savedB][0]][0] << 1) + Game.tileTable[Game.stageTable[savedB][0]][1];
                                break;
                            }
                            case 3: {
                                selectedIndex = cursorB;
                                courseId = Game.enemyTable[selectedIndex][0];
                                rivalCar = -1;
                                playerCar = cursorC;
                                courseImage = (Game.tileTable[courseId][0] << 1) + Game.tileTable[courseId][1];
                                otherCourseImage = (Game.tileTable[Game.enemyTable[savedB][0]][0] << 1) + Game.tileTable[Game.enemyTable[savedB][0]][1];
                                break;
                            }
                            case 4: {
                                selectedIndex = cursorC;
                                // Mode 4 selects the course with cursorC, so its outgoing course
                                // picture comes from savedC rather than savedB.
                                courseId = Game.unitTable[cursorC][0];
                                rivalCar = Game.dirTable[cursorB][2];
                                playerCar = cursorA;
                                courseImage = (Game.tileTable[courseId][0] << 1) + Game.tileTable[courseId][1];
                                otherCourseImage = (Game.tileTable[Game.unitTable[savedC][0]][0] << 1) + Game.tileTable[Game.unitTable[savedC][0]][1];
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                        // Before switching, the images of the car still in carIds[0] go into slots
                        // 12 and 13 for the outgoing card, then the new car's images fill slots 8
                        // and 9; the null check on slot 12 forces the first load.
                        if (playerCar != Game.carIds[0] || Game.images[12] == null) {
                            byte oldPlayerCar = Game.carIds[0];
                            Game.images[12] = Game.loadImage("/car" + Game.carIds[0] + ".png");
                            Game.images[13] = Game.loadImage("/f" + oldPlayerCar + ".png");
                            Game.carIds[0] = (byte)playerCar;
                            byte newPlayerCar = Game.carIds[0];
                            Game.images[8] = Game.loadImage("/car" + Game.carIds[0] + ".png");
                            Game.images[9] = Game.loadImage("/f" + newPlayerCar + ".png");
                        }
                        // The rival pair reloads when a real rival (id 0 or more) differs from
                        // carIds[1], when slot 14 is still empty, or in mode 0 whenever the row
                        // changed; the old rival goes to slots 14 and 15 and the new one to 10 and
                        // 11.
                        if (rivalCar != Game.carIds[1] && rivalCar >= 0 || Game.images[14] == null || (Game.gameMode == 0 && previousIndex != selectedIndex)) {
                            Game.images[15] = Game.loadImage("/f" + Game.carIds[1] + ".png");
                            Game.images[14] = Game.loadImage("/car" + Game.carIds[1] + ".png");
                            Game.carIds[1] = (byte)rivalCar;
                            Game.images[11] = Game.loadImage("/f" + Game.carIds[1] + ".png");
                            Game.images[10] = Game.loadImage("/car" + Game.carIds[1] + ".png");
                        }
                        // Slot 18 holds the current course picture and slot 19 the outgoing one;
                        // both are cached by number so scrolling back and forth does not reload
                        // unchanged images.
                        if (courseImage != courseImageId || Game.images[18] == null) {
                            Game.images[18] = Game.loadImage("/ci" + courseImage + ".png");
                            courseImageId = courseImage;
                        }
                        if (otherCourseImage != otherCourseImageId) {
                            Game.images[19] = Game.loadImage("/ci" + otherCourseImage + ".png");
                            otherCourseImageId = otherCourseImage;
                        }
                        break;
                    }
                    // Waits for the fade-in to finish (fade mode 0), then places the cursors from
                    // the last chosen values in Game so the menu reopens on the previous
                    // selection.
                    case 255: { // set up the cursors once the fade-in is done
                        if (Game.getFadeMode() == 0) {
                            if (introPlayed == 0) {
                                Sound.playOnce(1, 0);
                                introPlayed = 1;
                            }
                            // Each mode picks its starting panel: modes 1 and 4 start on panel 0,
                            // the others on panel 1, and modes 2 and 3 start cursorA at 0.
                            switch (Game.gameMode) {
                                case 0: {
                                    cursorPanel = 1;
                                    cursorB = Game.selectedIndex;
                                    cursorA = Game.speedTable[Game.selectedIndex][1];
                                    break;
                                }
                                case 1: {
                                    cursorPanel = 0;
                                    cursorA = Game.playerId;
                                    cursorB = Game.selectedIndex;
                                    break;
                                }
                                case 2: {
                                    cursorPanel = 1;
                                    cursorA = 0;
                                    cursorB = Game.selectedIndex;
                                    cursorC = Game.playerId;
                                    break;
                                }
                                case 3: {
                                    cursorPanel = 1;
                                    cursorA = 0;
                                    cursorB = Game.selectedIndex;
                                    cursorC = Game.playerId;
                                    break;
                                }
                                case 4: {
                                    cursorPanel = 0;
                                    cursorA = Game.playerId;
                                    cursorB = 1;
                                    cursorC = Game.selectedIndex;
                                    // Finds the first dirTable row whose rival column equals
                                    // Game.rivalId; if none matches, cursorB stays at row 1.
                                    for (int row = 0; row < Game.dirTable.length; row++) {
                                        if (Game.dirTable[row][2] == Game.rivalId) {
                                            cursorB = row;
                                            break;
                                        }
                                    }
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                            // Direction 0 skips the blocked check and moves nothing, so this only
                            // wraps the restored cursors into range and rebuilds navFlags; it
                            // returns false.
                            moveCursor(0);
                            Game.pulse = 0;
                            slideFrames = 0;
                            moveDelay = 6;
                            Game.setSoftKeys(5, 0);
                            // The menu becomes interactive, but the preview images are loaded on
                            // the next update, since this switch has already taken the 0xFF branch
                            // this frame.
                            Game.menuPhase = 1;
                            // Seeds the derived ids so the first phase 1 frame compares against
                            // them; courseImageId is set directly, and the null check on slot 18
                            // still triggers its first load.
                            switch (Game.gameMode) {
                                case 0: {
                                    selectedIndex = cursorB;
                                    previousIndex = selectedIndex;
                                    courseId = Game.speedTable[selectedIndex][0];
                                    rivalCar = Game.speedTable[selectedIndex][2];
                                    playerCar = Game.speedTable[selectedIndex][1];
                                    courseImageId = (Game.tileTable[courseId][0] << 1) + Game.tileTable[courseId][1];
                                    break;
                                }
                                case 1: {
                                    selectedIndex = cursorB;
                                    courseId = Game.unitTable[selectedIndex][0];
                                    rivalCar = -1;
                                    playerCar = cursorA;
                                    courseImageId = (Game.tileTable[courseId][0] << 1) + Game.tileTable[courseId][1];
                                    break;
                                }
                                case 2: {
                                    selectedIndex = cursorB;
                                    courseId = Game.stageTable[selectedIndex][0];
                                    rivalCar = -1;
                                    playerCar = cursorC;
                                    courseImageId = (Game.tileTable[courseId][0] << 1) + Game.tileTable[courseId][1];
                                    break;
                                }
                                case 3: {
                                    selectedIndex = cursorB;
                                    courseId = Game.enemyTable[selectedIndex][0];
                                    rivalCar = -1;
                                    playerCar = cursorC;
                                    courseImageId = (Game.tileTable[courseId][0] << 1) + Game.tileTable[courseId][1];
                                    break;
                                }
                                case 4: {
                                    selectedIndex = cursorC;
                                    courseId = Game.unitTable[cursorC][0];
                                    rivalCar = Game.dirTable[cursorB][2];
                                    playerCar = cursorA;
                                    courseImageId = (Game.tileTable[courseId][0] << 1) + Game.tileTable[courseId][1];
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                        }
                        break;
                    }
                }

                // pulse drives the blinking in paint; slideFrames moves one step toward zero from
                // either sign, so a slide of 6 lasts six frames.
                ++Game.pulse;
                if (slideFrames > 0) {
                    --slideFrames;
                }
                if (slideFrames < 0) {
                    ++slideFrames;
                }
                if (moveDelay > 0) {
                    --moveDelay;
                }
                // Leaving to screen 1 or 3 stops the looping clip, and bgmId is cleared so a later
                // stop has nothing to act on.
                if (nextScreen == 3 || nextScreen == 1) {
                    Sound.stopClip(bgmId, false);
                    bgmId = -1;
                }
                // screenRequest remembers the last value sent, so the next screen id is written
                // once per change instead of every frame: 3 maps to id 2, and 1 or 2 to id 0.
                if (nextScreen != Game.screenRequest) {
                    if (nextScreen == 3) {
                        Game.nextScreenId = 2;
                    } else {
                        Game.nextScreenId = 0;
                    }
                    Game.screenRequest = nextScreen;
                }
                break;
            }
            default: {
                break;
            }
        }
        return 0;
    }

    /**
     * Draws the screen from the same fields that update changes; it draws nothing during states
     * 240 to 255, and only the background, soft keys and lock overlay until the preview images
     * exist.
     */
    public final void paint(Graphics g) {
        // Masking with 0xF0 makes every state from 240 to 255, including the 0xFF setup state,
        // skip painting altogether.
        if ((state & 0xF0) == 240) {
            return;
        }
        Game.clearScreen(g);
        try {
            int x = 0;
            int y = 0;
            // The locals copy the cursors so the mode layouts below can redirect the car card to
            // another cursor without changing the real ones.
            if (Game.menuPhase != 0xFF) {
                int panel = cursorPanel;
                int carIndex = cursorA;
                int rowIndex = cursorB;
                int stageIndex = cursorC;
                // Slot 8 is first loaded by the frame after the menu becomes interactive, so this
                // check keeps the cards from drawing with missing images during that frame.
                if (Game.images[8] != null) {
                    Game.drawScrollingBackground(g, Game.pulse);
                    Game.drawSprite(g, 3, 6, 0, 0, Graphics.TOP | Graphics.LEFT); // Draw top tab
                    Game.drawSprite(g, 3, 7, 0, 320, Graphics.BOTTOM | Graphics.LEFT);
                    // The title strip holds one 20-pixel row per game mode, so the source
                    // rectangle starts at 20 times the mode, for example y 60 for mode 3.
                    Game.drawImageRegion(g, Game.images[56], 0, 20, 0, 20 * Game.gameMode, Game.images[56].getWidth(), 20, 0); // Draw menu label
                    if (Game.menuPhase == 1) {
                        // Three page regions are derived from the view height; with a height of
                        // 320, center[1] is 160, top and bottom are 47 to 145, 145 to 175 and 175
                        // to 273, and the centres are 96, 160 and 224.
                        int[] top = new int[3];
                        int[] bottom = new int[3];
                        int[] center = new int[3];
                        center[1] = Game.viewHeight >> 1;
                        top[1] = center[1] - 15;
                        bottom[1] = center[1] + 15;
                        top[0] = top[1] - 98;
                        bottom[0] = top[1];
                        center[0] = top[0] + 49;
                        top[2] = bottom[1];
                        bottom[2] = top[2] + 98;
                        center[2] = top[2] + 49;

                        // page slot (0 = upper, 2 = lower, -1 = hidden) of each panel
                        int carSlot = 0;
                        int rivalSlot = 1;
                        int courseSlot = 2;
                        int infoSlot = -1;
                        switch (Game.gameMode) {
                            case 0: {
                                carSlot = 0;
                                rivalSlot = 2;
                                courseSlot = -1;
                                break;
                            }
                            case 1: {
                                carSlot = 0;
                                rivalSlot = -1;
                                courseSlot = 2;
                                break;
                            }
                            case 2: {
                                // Modes 2 and 3 have two layouts: with the stage row focused the
                                // description sits above the course, and with the car row focused
                                // the course moves up and the car card takes the lower region.
                                if (cursorPanel == 1) {
                                    carSlot = -1;
                                    rivalSlot = -1;
                                    courseSlot = 2;
                                    infoSlot = 0;
                                    break;
                                }
                                carSlot = 2;
                                rivalSlot = -1;
                                courseSlot = 0;
                                infoSlot = -1;
                                // Forcing panel to 1 makes the lower car card get the focus colour
                                // and slide, carIndex switches to the stage cursor, and savedA
                                // takes savedC so the outgoing card shows the previous car.
                                panel = 1;
                                carIndex = cursorC;
                                savedA = savedC;
                                break;
                            }
                            case 3: {
                                if (cursorPanel == 1) {
                                    carSlot = -1;
                                    rivalSlot = -1;
                                    courseSlot = 2;
                                    infoSlot = 0;
                                    break;
                                }
                                carSlot = 2;
                                rivalSlot = -1;
                                courseSlot = 0;
                                infoSlot = -1;
                                panel = 1;
                                carIndex = cursorC;
                                savedA = savedC;
                                break;
                            }
                            case 4: {
                                // Mode 4 shows car and rival while panel 0 or 1 has focus; on
                                // panel 2 the rival moves up, the course takes the lower region
                                // and panel is treated as 1 so the lower card gets the focus.
                                if (cursorPanel < 2) {
                                    carSlot = 0;
                                    rivalSlot = 2;
                                    courseSlot = -1;
                                    break;
                                }
                                panel = 1;
                                carSlot = -1;
                                rivalSlot = 0;
                                courseSlot = 2;
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                        // my car panel
                        if (carSlot != -1 && Game.images[8] != null) {
                            if (carSlot == 0) {
                                g.setColor(130, 104, 130);
                                g.fillRect(0, 144, 240, 8); // draw the separator
                                // The filled band in colour 16315763 marks the panel that has
                                // focus, matched by the panel number against the region.
                                if (panel == 0) {
                                    g.setColor(16315763); // highlight when selected
                                    g.fillRect(0, 44, 240, 108);
                                }
                                y = 152;
                                g.setColor(100, 0, 50);
                                g.fillRect(0, 152, 240, 3);
                            } else if (carSlot == 2) {
                                g.setColor(130, 104, 130);
                                g.fillRect(0, 273, 240, 8);
                                if (panel == 1) {
                                    g.setColor(16315763);
                                    g.fillRect(0, 174, 240, 107);
                                }
                                y = 281;
                                g.setColor(100, 0, 50);
                                g.fillRect(0, 281, 240, 3);
                            }
                            // card start position
                            if (carSlot == 0) {
                                x = 18;
                                y = 48;
                            } else if (carSlot == 2) {
                                x = 18;
                                y = 178;
                            }
                            int slide = 0;
                            int slideOther = 0;
                            int sliding = 0;
                            // The card slides when panel is 0, or when panel is 1 and the card is
                            // in the lower region; any other card is drawn once at its rest
                            // position.
                            if (panel != 0 && (panel != 1 || carSlot != 2)) {
                                g.drawImage(Game.images[27], x, y, 0);
                            } else {
                                // The offset is slideFrames times 32, modulo 240: at +6 the new
                                // card is at +192 and the old one at -48, so it slides in from the
                                // right; at -6 Java's signed remainder gives -192 and the old card
                                // sits at +48.
                                slide = (slideFrames << 5) % 240;
                                if (slideFrames > 0) {
                                    slideOther = slide - 240;
                                }
                                if (slideFrames < 0) {
                                    slideOther = slide + 240;
                                }
                                g.drawImage(Game.images[27], x + slide, y, 0);
                                // The second copy is drawn only while sliding, since slideOther
                                // stays 0 once slideFrames reaches zero.
                                if (slideOther != 0) {
                                    g.drawImage(Game.images[27], x + slideOther, y, 0);
                                }
                                sliding = 1;
                            }
                            if (carSlot == 0) {
                                x = 70;
                                y = 49;
                            } else if (carSlot == 2) {
                                x = 70;
                                y = 179;
                            }
                            Game.drawSprite(g, 4, 1, x + slide, y, 0);
                            if (slideOther != 0) {
                                Game.drawSprite(g, 4, 1, x + slideOther, y, 0);
                            }
                            if (carSlot == 0) {
                                x = 18;
                                y = 48;
                            } else if (carSlot == 2) {
                                x = 18;
                                y = 178;
                            }
                            // The car picture sits 30 right and 22 below the card corner; its
                            // source rectangle is entry 3 of sprite frame 6 plus the car id.
                            x += 30;
                            y += 22;
                            int frame = 6 + Game.carIds[0];
                            Game.drawImageRegion(g, Game.images[8], x + slide, y, Game.spriteFrames[frame][3][0], Game.spriteFrames[frame][3][1], Game.spriteFrames[frame][3][2],
                                    Game.spriteFrames[frame][3][3], 0);
                            // The outgoing car is drawn from slot 12, which holds the images of
                            // the previous car.
                            if (slideOther != 0) {
                                Game.drawImageRegion(g, Game.images[12], x + slideOther, y, Game.spriteFrames[6][3][0], Game.spriteFrames[6][3][1], Game.spriteFrames[6][3][2],
                                        Game.spriteFrames[6][3][3], 0);
                            }
                            // name + year
                            x = 100;
                            if (carSlot == 0) {
                                y = 127;
                            } else if (carSlot == 2) {
                                y = 257;
                            }
                            g.setColor(255, 247, 115);
                            // The label is column 1 of the car's stageInfo row, followed by column
                            // 0 in brackets, centred at x 100 plus the slide offset.
                            g.drawString(new StringBuffer(String.valueOf(Game.stageInfo[carIndex][1])).append("(").append(Game.stageInfo[carIndex][0]).append(")").toString(), slide + 100, y, Graphics.HCENTER | Graphics.TOP);
                            if (slideOther != 0) {
                                g.drawString(new StringBuffer(String.valueOf(Game.stageInfo[savedA][1])).append("(").append(Game.stageInfo[savedA][0]).append(")").toString(), slideOther + 100, y, Graphics.HCENTER | Graphics.TOP);
                            }
                            // small car icon on the right
                            if (carSlot == 0) {
                                x = slide + 156;
                                y = 72;
                            } else if (carSlot == 2) {
                                x = slide + 156;
                                y = 201;
                            }
                            // Slot 9 holds the icon of the current car and slot 13 that of the
                            // previous one, which rides along with the outgoing card.
                            g.drawImage(Game.images[9], x, y, 0);
                            if (slideOther != 0) {
                                x = slideOther + 156;
                                g.drawImage(Game.images[13], x, y, 0);
                            }
                            // L/R arrows
                            int arrows = 3;
                            if (Game.gameMode == 0) {
                                arrows = 0;
                            }
                            if (carSlot == 0) {
                                y = 48;
                            } else if (carSlot == 2) {
                                y = 179;
                            }
                            // A focused card shows the highlighted arrow frames only at rest
                            // (slide 0) and on odd pulses, so they blink and vanish while sliding;
                            // cards without focus always show the plain frames.
                            if (sliding == 1 && Game.pulse % 2 != 0 && slide == 0) {
                                if ((arrows & 1) != 0) {
                                    Game.drawSprite(g, 3, 2, 2, y, 0);
                                }
                                if ((arrows & 2) != 0) {
                                    Game.drawSprite(g, 3, 3, 166, y, 0);
                                }
                            } else if (sliding == 0) {
                                if ((arrows & 1) != 0) {
                                    Game.drawSprite(g, 3, 0, 2, y, 0);
                                }
                                if ((arrows & 2) != 0) {
                                    Game.drawSprite(g, 3, 1, 166, y, 0);
                                }
                            }
                        }
                        // description panel (quest or course details)
                        if (infoSlot != -1) {
                            y = top[infoSlot];
                            if (Game.gameMode == 2) {
                                int width = Game.images[29].getWidth();
                                int height = Game.images[29].getHeight();
                                x = 81;
                                g.drawImage(Game.images[29], 81, 49, Graphics.TOP | Graphics.LEFT);
                                g.setClip(81, 49, width, height);
                                x += 6;
                                g.setColor(0);
                                // Entry 0 of the row is the title, which the course card uses, so
                                // only the remaining entries are copied as text lines; a row of
                                // four strings gives three lines.
                                String[] list = new String[Game.extraInfo[rowIndex].length - 1];
                                for (int n = 0; n < list.length; n++) {
                                    list[n] = Game.extraInfo[rowIndex][n + 1];
                                }
                                Game.drawScrollingText(g, list, 87, 51, width - 10, height - 2);
                                g.setClip(0, 0, 240, 320);
                                g.setColor(130, 104, 130);
                                g.fillRect(0, 144, 240, 8);
                                y = 152;
                                g.setColor(100, 0, 50);
                                g.fillRect(0, 152, 240, 3);
                                g.drawImage(Game.images[24], 6, 72, 0);
                            } else if (Game.gameMode == 3) {
                                int width = Game.images[29].getWidth();
                                int height = Game.images[29].getHeight();
                                x = 81;
                                g.drawImage(Game.images[29], 81, 49, Graphics.TOP | Graphics.LEFT);
                                g.setClip(81, 49, width, height);
                                x += 6;
                                g.setColor(0);
                                String[] list = new String[Game.storyTable[rowIndex].length - 1];
                                for (int n = 0; n < list.length; n++) {
                                    list[n] = Game.storyTable[rowIndex][n + 1];
                                }
                                Game.drawScrollingText(g, list, 87, 51, width - 10, height - 2);
                                g.setClip(0, 0, 240, 320);
                                g.setColor(130, 104, 130);
                                g.fillRect(0, 144, 240, 8);
                                y = 152;
                                g.setColor(100, 0, 50);
                                g.fillRect(0, 152, 240, 3);
                                g.drawImage(Game.images[24], 6, 72, 0);
                            }
                        }

                        // opponent / direction panel
                        if (rivalSlot != -1 && Game.images[10] != null) {
                            if (rivalSlot == 0) {
                                g.setColor(130, 104, 130);
                                g.fillRect(0, 144, 240, 8);
                                if (panel == 0) {
                                    g.setColor(16315763);
                                    g.fillRect(0, 44, 240, 108);
                                }
                                y = 152;
                                g.setColor(100, 0, 50);
                                g.fillRect(0, 152, 240, 3);
                            } else if (rivalSlot == 2) {
                                g.setColor(130, 104, 130);
                                g.fillRect(0, 273, 240, 8);
                                if (panel == 1) {
                                    g.setColor(16315763);
                                    g.fillRect(0, 174, 240, 107);
                                }
                                y = 281;
                                g.setColor(100, 0, 50);
                                g.fillRect(0, 281, 240, 3);
                            }
                            if (rivalSlot == 0) {
                                x = 18;
                                y = 48;
                            } else if (rivalSlot == 2) {
                                x = 18;
                                y = 178;
                            }
                            int slide = 0;
                            int slideOther = 0;
                            int sliding = 0;
                            // is the selection in this page region?
                            if (panel == 0 && rivalSlot == 0 || panel == 1 && rivalSlot == 2) {
                                slide = (slideFrames << 5) % 240;
                                if (slideFrames > 0) {
                                    slideOther = slide - 240;
                                }
                                if (slideFrames < 0) {
                                    slideOther = slide + 240;
                                }
                                g.drawImage(Game.images[27], x + slide, y, 0);
                                if (slideOther != 0) {
                                    g.drawImage(Game.images[27], x + slideOther, y, 0);
                                }
                                sliding = 1;
                            } else {
                                g.drawImage(Game.images[27], x, y, 0);
                            }
                            // Mode 0 draws a rank next to the rival: rows 0, 1 and 2 get sprites
                            // 4, 5 and 6 and any later row gets 7, beside frame number row plus
                            // one; the outgoing card repeats this for savedB.
                            if (Game.gameMode == 0) {
                                y = 179;
                                int rankSprite = 7;
                                if (cursorB == 0) {
                                    rankSprite = 4;
                                }
                                if (cursorB == 1) {
                                    rankSprite = 5;
                                }
                                if (cursorB == 2) {
                                    rankSprite = 6;
                                }
                                Game.drawSpriteFrame(g, 4, 8, slide + 62, 179, Graphics.TOP | Graphics.LEFT, cursorB + 1);
                                Game.drawSprite(g, 4, rankSprite, slide + 73, 179, Graphics.TOP | Graphics.LEFT);
                                Game.drawSprite(g, 4, 0, slide + 90, 179, Graphics.TOP | Graphics.LEFT);
                                if (slideOther != 0) {
                                    int otherRankSprite = 7;
                                    if (savedB == 0) {
                                        otherRankSprite = 4;
                                    }
                                    if (savedB == 1) {
                                        otherRankSprite = 5;
                                    }
                                    if (savedB == 2) {
                                        otherRankSprite = 6;
                                    }
                                    Game.drawSpriteFrame(g, 4, 8, slideOther + 62, 179, Graphics.TOP | Graphics.LEFT, savedB + 1);
                                    Game.drawSprite(g, 4, otherRankSprite, slideOther + 73, 179, Graphics.TOP | Graphics.LEFT);
                                    Game.drawSprite(g, 4, 0, slideOther + 90, 179, Graphics.TOP | Graphics.LEFT);
                                }
                            } else {
                                if (rivalSlot == 0) {
                                    y = 49;
                                } else if (rivalSlot == 2) {
                                    y = 179;
                                }
                                // Other modes show sprite 3 at x 54 in the matching region instead
                                // of the rank.
                                Game.drawSprite(g, 4, 3, slide + 54, y, 0);
                                if (slideOther != 0) {
                                    Game.drawSprite(g, 4, 3, slideOther + 54, y, 0);
                                }
                            }
                            // car picture
                            if (rivalSlot == 0) {
                                x = 18;
                                y = 48;
                            } else if (rivalSlot == 2) {
                                x = 18;
                                y = 178;
                            }
                            x += 30;
                            y += 22;
                            // The rival picture uses the same frame rule as the car, 6 plus the
                            // rival id, and the outgoing card uses slot 14.
                            int frame = 6 + Game.carIds[1];
                            Game.drawImageRegion(g, Game.images[10], x + slide, y, Game.spriteFrames[frame][3][0], Game.spriteFrames[frame][3][1], Game.spriteFrames[frame][3][2],
                                    Game.spriteFrames[frame][3][3], 0);
                            if (slideOther != 0) {
                                Game.drawImageRegion(g, Game.images[14], x + slideOther, y, Game.spriteFrames[6][3][0], Game.spriteFrames[6][3][1], Game.spriteFrames[6][3][2],
                                        Game.spriteFrames[6][3][3], 0);
                            }
                            // name + year
                            short[] speedRow = Game.gameMode == 0 ? Game.speedTable[rowIndex] : Game.dirTable[rowIndex];
                            short[] otherRow = Game.gameMode == 0 ? Game.speedTable[savedB] : Game.dirTable[savedB];
                            x = 100;
                            if (rivalSlot == 0) {
                                y = 127;
                            } else if (rivalSlot == 2) {
                                y = 257;
                            }
                            short nameIndex = speedRow[2];
                            g.setColor(255, 247, 115);
                            g.drawString(new StringBuffer(String.valueOf(Game.stageInfo[nameIndex][1])).append("(").append(Game.stageInfo[nameIndex][0]).append(")").toString(), slide + 100, y, Graphics.HCENTER | Graphics.TOP);
                            if (slideOther != 0) {
                                short otherNameIndex = otherRow[2];
                                g.drawString(new StringBuffer(String.valueOf(Game.stageInfo[otherNameIndex][1])).append("(").append(Game.stageInfo[otherNameIndex][0]).append(")").toString(), slideOther + 100, y, Graphics.HCENTER | Graphics.TOP);
                            }
                            // small car on right
                            if (rivalSlot == 0) {
                                x = slide + 156;
                                y = 72;
                            } else if (rivalSlot == 2) {
                                x = slide + 156;
                                y = 201;
                            }
                            // The outgoing rival icon is always drawn at y 201.
                            g.drawImage(Game.images[11], x, y, 0);
                            if (slideOther != 0) {
                                x = slideOther + 156;
                                y = 201;
                                g.drawImage(Game.images[15], x, 201, 0);
                            }
                            // L/R arrow of this card
                            if (rivalSlot == 0) {
                                y = 48;
                            } else if (rivalSlot == 2) {
                                y = 179;
                            }
                            // The rival card always draws both side arrows, blinking when focused
                            // and at rest, like the car card.
                            if (sliding == 1 && Game.pulse % 2 != 0 && slide == 0) {
                                Game.drawSprite(g, 3, 2, 2, y, 0);
                                Game.drawSprite(g, 3, 3, 166, y, 0);
                            } else if (sliding == 0) {
                                Game.drawSprite(g, 3, 0, 2, y, 0);
                                Game.drawSprite(g, 3, 1, 166, y, 0);
                            }
                        }
                        // course panel
                        if (courseSlot != -1) {
                            String name;
                            String otherName;
                            switch (Game.gameMode) {
                                case 1: {
                                    name = Game.itemInfo[rowIndex][0];
                                    otherName = Game.itemInfo[savedB][0];
                                    break;
                                }
                                case 2: {
                                    name = Game.extraInfo[rowIndex][0];
                                    otherName = Game.extraInfo[savedB][0];
                                    break;
                                }
                                case 3: {
                                    name = Game.storyTable[rowIndex][0];
                                    otherName = Game.storyTable[savedB][0];
                                    break;
                                }
                                default: {
                                    name = Game.itemInfo[stageIndex][0];
                                    otherName = Game.itemInfo[savedC][0];
                                    break;
                                }
                            }
                            // Only a focused region gets the highlight band: the upper one when
                            // panel is 0, the lower one when panel is 1.
                            if (courseSlot == 0) {
                                if (panel == 0) {
                                    y = 44;
                                    g.setColor(16315763);
                                    g.fillRect(0, 44, 240, 107);
                                }
                            } else if (courseSlot == 2 && panel == 1) {
                                y = 174;
                                g.setColor(16315763);
                                g.fillRect(0, 174, 240, 107);
                            }
                            int slide = 0;
                            int slideOther = 0;
                            int sliding = 0;
                            // Only a course card in the lower region with panel 1 slides; in the
                            // upper region it is always drawn at rest.
                            if (courseSlot == 2 && panel == 1) {
                                slide = (slideFrames << 5) % 240;
                                if (slideFrames > 0) {
                                    slideOther = slide - 240;
                                }
                                if (slideFrames < 0) {
                                    slideOther = slide + 240;
                                }
                                sliding = 1;
                            }
                            if (courseSlot == 0) {
                                x = 20;
                                y = 46;
                            } else if (courseSlot == 2) {
                                x = 20;
                                y = 182;
                            }
                            // The stage frame from slot 28 is drawn with the course picture from
                            // slot 18 inset by 9 and 25 pixels; the outgoing pair uses slot 19.
                            g.drawImage(Game.images[28], x + slide, y, 0);
                            g.drawImage(Game.images[18], x + 9 + slide, y + 25, 0);
                            if (slideOther != 0) {
                                g.drawImage(Game.images[28], x + slideOther, y, 0);
                                g.drawImage(Game.images[19], x + 9 + slideOther, y + 25, 0);
                            }
                            if (courseSlot == 0) {
                                y = 107;
                            } else if (courseSlot == 2) {
                                y = 243;
                            }
                            if (Game.gameMode != 2 && Game.gameMode != 3) {
                                if (Game.gameMode == 1) {
                                    // Mode 1 stats hold six entries per row, so row 2 with car 3
                                    // reads entry 15, and column 0 is shown as a time; the
                                    // outgoing card keeps the same car with row savedB.
                                    int record = Game.itemStats[cursorB * 6 + carIndex][0];
                                    int otherRecord = Game.itemStats[savedB * 6 + carIndex][0];
                                    drawHudText(g, "\u8bb0\u5f55 ", slide + 30, 239, 0, 16744576, 10485760, 4194304);
                                    drawHudText(g, kmanStrTime(record), slide + 30, 255, 0, 16744576, 10485760, 4194304);
                                    if (slideOther != 0) {
                                        drawHudText(g, "\u8bb0\u5f55 ", slideOther + 30, 239, 0, 16744576, 10485760, 4194304);
                                        drawHudText(g, kmanStrTime(otherRecord), slideOther + 30, 255, 0, 16744576, 10485760, 4194304);
                                    }
                                } else if (Game.gameMode == 4) {
                                    y = 241;
                                    short rivalId = Game.dirTable[rowIndex][2];
                                    int clearedMask;
                                    // In mode 4 each car has a bit mask with one bit per rival and
                                    // course pair: the bit index is rivalId times the unitTable
                                    // length plus the stage, so with 4 courses, rival 2 and stage
                                    // 1 it tests bit 9 and draws sprite 27 when set.
                                    if (((clearedMask = Game.counters[carIndex]) & 1 << rivalId * Game.unitTable.length + stageIndex) != 0) {
                                        Game.drawSprite(g, 1, 27, slide + 31, 241, 0);
                                    }
                                    if (slideOther != 0 && (clearedMask & 1 << rivalId * Game.unitTable.length + savedC) != 0) {
                                        Game.drawSprite(g, 1, 27, slideOther + 31, 241, 0);
                                    }
                                }
                            } else {
                                // Modes 2 and 3 show a result badge: mode 2 reads Game.flags by
                                // row, while mode 3 takes the top byte of the row's progress value
                                // with an unsigned shift by 24.
                                int result = 0;
                                int otherResult = 0;
                                if (Game.gameMode == 2) {
                                    result = Game.flags[rowIndex];
                                    otherResult = Game.flags[savedB];
                                }
                                if (Game.gameMode == 3) {
                                    result = Game.progress[rowIndex] >>> 24;
                                    otherResult = Game.progress[savedB] >>> 24;
                                }
                                if (result > 0) {
                                    int resultSprite = 0;
                                    // Results 1 and 2 use sprite 26, 3 uses 25, 4 to 6 use 24 and
                                    // 7 uses 23; result 5 adds one extra sprite 37 and result 6
                                    // adds two, and any other value draws no badge.
                                    switch (result) {
                                        case 1:
                                        case 2: {
                                            resultSprite = 26;
                                            break;
                                        }
                                        case 3: {
                                            resultSprite = 25;
                                            break;
                                        }
                                        case 4: {
                                            resultSprite = 24;
                                            break;
                                        }
                                        case 5: {
                                            resultSprite = 24;
                                            break;
                                        }
                                        case 6: {
                                            resultSprite = 24;
                                            break;
                                        }
                                        case 7: {
                                            resultSprite = 23;
                                            break;
                                        }
                                        default: {
                                            break;
                                        }
                                    }
                                    if (resultSprite > 0) {
                                        Game.drawSprite(g, 1, resultSprite, slide + 29, y, 0);
                                        if (result == 6) {
                                            Game.drawSprite(g, 1, 37, slide + 50, y + 1, 0);
                                            Game.drawSprite(g, 1, 37, slide + 61, y + 1, 0);
                                        }
                                        if (result == 5) {
                                            Game.drawSprite(g, 1, 37, slide + 50, y + 1, 0);
                                        }
                                    }
                                }
                                // The outgoing card maps its own result the same way while the
                                // slide runs.
                                if (slideOther != 0 && otherResult > 0) {
                                    int resultSprite = 0;
                                    switch (otherResult) {
                                        case 1:
                                        case 2: {
                                            resultSprite = 26;
                                            break;
                                        }
                                        case 3: {
                                            resultSprite = 25;
                                            break;
                                        }
                                        case 4: {
                                            resultSprite = 24;
                                            break;
                                        }
                                        case 5: {
                                            resultSprite = 24;
                                            break;
                                        }
                                        case 6: {
                                            resultSprite = 24;
                                            break;
                                        }
                                        case 7: {
                                            resultSprite = 23;
                                            break;
                                        }
                                        default: {
                                            break;
                                        }
                                    }
                                    Game.drawSprite(g, 1, resultSprite, slideOther + 29, y, 0);
                                    if (otherResult == 6) {
                                        Game.drawSprite(g, 1, 37, slideOther + 50, y + 1, 0);
                                        Game.drawSprite(g, 1, 37, slideOther + 61, y + 1, 0);
                                    }
                                    if (otherResult == 5) {
                                        Game.drawSprite(g, 1, 37, slideOther + 50, y + 1, 0);
                                    }
                                }
                            }
                            if (courseSlot == 0) {
                                y = 50;
                            } else if (courseSlot == 2) {
                                y = 186;
                            }
                            // The course title is centred at x 120 plus the slide offset.
                            g.setColor(255, 247, 115);
                            g.drawString(name, slide + 120, y, Graphics.HCENTER | Graphics.TOP);
                            if (slideOther != 0) {
                                g.drawString(otherName, slideOther + 120, y, Graphics.HCENTER | Graphics.TOP);
                            }
                            if (courseSlot == 0) {
                                y = 48;
                            } else if (courseSlot == 2) {
                                y = 184;
                            }
                            // The course card's arrows sit at x 2 and 224 and follow the same
                            // blink rule as the other cards.
                            if (sliding == 1 && Game.pulse % 2 != 0 && slide == 0) {
                                Game.drawSprite(g, 3, 2, 2, y, 0);
                                Game.drawSprite(g, 3, 3, 224, y, 0);
                            } else if (sliding == 0) {
                                Game.drawSprite(g, 3, 0, 2, y, 0);
                                Game.drawSprite(g, 3, 1, 224, y, 0);
                            }
                        }
                        // blinking up/down arrows
                        if ((Game.pulse & 3) != 0 && slideFrames == 0) {
                            int downArrowY = 287;
                            if (Game.gameMode == 1) {
                                downArrowY = 159;
                            }
                            if (Game.gameMode == 4 && panel == 0) {
                                downArrowY = 159;
                            }
                            if ((navFlags & 4) != 0) {
                                Game.drawSprite(g, 3, 9, 96, 159, 0);
                            }
                            if ((navFlags & 8) != 0) {
                                Game.drawSprite(g, 3, 10, 96, downArrowY, 0);
                            }
                        }
                    }
                    if (Game.menuPhase != 2 && Game.menuPhase != 3) {
                        // Dialog size is 180 by at most 240, shrunk to fit the view: on 240 by 320
                        // the box is 180 by 240 at (30, 40).
                        int boxWidth = 180;
                        if (180 > Game.viewWidth) {
                            boxWidth = Game.viewWidth - 8;
                        }
                        int boxHeight;
                        if ((boxHeight = Game.viewHeight - 20) > 240) {
                            boxHeight = 240;
                        }
                        // --- popup dialogs ---
                        if (Game.menuPhase == 5) {
                            String[] title = Game.helpTable[0];
                            String[] body = Game.helpTable[1];
                            if (Game.options[0] == 1) {
                                title = Game.helpTable[11];
                            }
                            Game.drawGradientPanel(g, Game.viewWidth - boxWidth >> 1, Game.viewHeight - boxHeight >> 1, boxWidth, boxHeight, 9371718);
                            Game.drawChoiceBox(g, title, body, 0, false);
                        } else if (Game.menuPhase == 6) {
                            String[] title = Game.helpTable[2];
                            String[] body = Game.helpTable[3];
                            Game.drawGradientPanel(g, Game.viewWidth - boxWidth >> 1, Game.viewHeight - boxHeight >> 1, boxWidth, boxHeight, 9371718);
                            Game.drawChoiceBox(g, title, body, 0, false);
                        } else if (Game.menuPhase == 7) {
                            // Phase 7 draws the lines itself, 20 pixels apart from 10 below the
                            // box top, with sprite 22 blinking at the right of the box.
                            String[] lines = Game.helpTable[8];
                            Game.drawGradientPanel(g, Game.viewWidth - boxWidth >> 1, Game.viewHeight - boxHeight >> 1, boxWidth, boxHeight, 9371718);
                            int lineY = Game.viewHeight - boxHeight >> 1;
                            if ((Game.pulse & 3) != 0) {
                                Game.drawSprite(g, 0, 22, Game.viewWidth + boxWidth + 6 >> 1, lineY + (boxHeight >> 1), Graphics.VCENTER | Graphics.RIGHT);
                            }
                            lineY += 10;
                            g.setColor(16777215);
                            for (int n = 0; n < lines.length; n++) {
                                g.drawString(lines[n], Game.viewWidth >> 1, lineY, Graphics.HCENTER | Graphics.TOP);
                                lineY += 20;
                            }
                        } else if (Game.menuPhase == 8) {
                            String[] title = Game.helpTable[9];
                            String[] body = Game.helpTable[10];
                            Game.drawGradientPanel(g, Game.viewWidth - boxWidth >> 1, Game.viewHeight - boxHeight >> 1, boxWidth, boxHeight, 9371718);
                            int boxTop = Game.viewHeight - boxHeight >> 1;
                            if ((Game.pulse & 3) != 0) {
                                // Phase 8 puts a blinking sprite 21 at the left edge of the box,
                                // mid-height, before drawing the choice box.
                                Game.drawSprite(g, 0, 21, Game.viewWidth - boxWidth - 6 >> 1, boxTop + (boxHeight >> 1), Graphics.VCENTER | Graphics.LEFT);
                            }
                            Game.drawChoiceBox(g, title, body, 0, false);
                        } else if (Game.menuPhase == 9) {
                            String[] title = Game.helpTable[4];
                            String[] body = Game.helpTable[5];
                            Game.drawGradientPanel(g, Game.viewWidth - boxWidth >> 1, Game.viewHeight - boxHeight >> 1, boxWidth, boxHeight, 9371718);
                            Game.drawChoiceBox(g, title, body, 0, false);
                        }
                        // --- interstitial ---
                    } else if (Game.menuPhase == 3) {
                        int wipeFrames;
                        if ((wipeFrames = elapsedFrames) >= 0) {
                            Game.drawSprite(g, 4, 9, 0, 48, Graphics.TOP | Graphics.LEFT);
                            Game.drawSpriteFrame(g, 4, 11, 80, 48, Graphics.TOP | Graphics.LEFT, Game.selectedIndex);
                            int wipeH = Game.images[30].getHeight();
                            int wipeX;
                            // The wipe advances one third of the view width per frame and stops at
                            // the full width, so on a 240-pixel screen it is at 80, 160 and 240
                            // and is done by frame 3.
                            if ((wipeX = wipeFrames * (Game.viewWidth / 3)) > Game.viewWidth) {
                                wipeX = Game.viewWidth;
                            }
                            // The upper row ends 8 pixels above a 34-pixel middle band: with a
                            // height of 320 upperY is 135, and the lower row below starts at 185.
                            int upperY = (Game.viewHeight - 34 >> 1) - 8;
                            // The upper images are anchored at their right edge on wipeX, so they
                            // slide in from the left, while the lower ones are anchored left on
                            // width minus wipeX and slide in from the right; the names appear from
                            // frame 4.
                            g.drawImage(Game.images[32], wipeX, upperY - wipeH - 8, Graphics.TOP | Graphics.RIGHT);
                            g.drawImage(Game.images[32], wipeX, upperY - 8, Graphics.TOP | Graphics.RIGHT);
                            g.drawImage(Game.images[30], wipeX, upperY, Graphics.BOTTOM | Graphics.RIGHT);
                            if (wipeFrames > 3) {
                                g.setColor(255, 247, 115);
                                g.drawString(Game.stageInfo[Game.playerId][1], (Game.viewWidth >> 1) - 16, upperY, Graphics.TOP | Graphics.RIGHT);
                            }
                            int lowerY = (Game.viewHeight + 34 >> 1) + 8;
                            g.drawImage(Game.images[32], Game.viewWidth - wipeX, lowerY - 8, Graphics.TOP | Graphics.LEFT);
                            g.drawImage(Game.images[32], Game.viewWidth - wipeX, lowerY + wipeH - 8, Graphics.TOP | Graphics.LEFT);
                            g.drawImage(Game.images[31], Game.viewWidth - wipeX, lowerY, Graphics.TOP | Graphics.LEFT);
                            if (wipeFrames > 3) {
                                g.setColor(255, 247, 115);
                                g.drawString(Game.stageInfo[Game.rivalId][1], (Game.viewWidth >> 1) + 16, lowerY, Graphics.BOTTOM | Graphics.LEFT);
                            }
                        }
                        // wipe flash
                        int flashFrames;
                        // The flash starts after frame 3 and grows 2 pixels a frame up to 8
                        // pixels, centred on the view; sprite 10 appears in its middle from frame
                        // 7.
                        if ((flashFrames = elapsedFrames - 3) > 0) {
                            int barHeight;
                            if ((barHeight = flashFrames << 1) > 8) {
                                barHeight = 8;
                            }
                            g.setColor(15009655);
                            g.fillRect(0, Game.viewHeight - barHeight >> 1, Game.viewWidth, barHeight);
                            if (flashFrames > 3) {
                                Game.drawSprite(g, 4, 10, Game.viewWidth >> 1, Game.viewHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                            }
                        }
                        // bottom label
                        int labelFrames;
                        // The label starts after frame 6 and is centred at width minus half its
                        // progress, so it moves from the right edge to the centre; the tire strip
                        // behind it appears from frame 10.
                        if ((labelFrames = elapsedFrames - 6) > 0) {
                            String labelText = Game.optionLabels[rowIndex];
                            int labelX;
                            if ((labelX = labelFrames * (Game.viewWidth / 3)) > Game.viewWidth) {
                                labelX = Game.viewWidth;
                            }
                            g.setColor(16777215);
                            if (labelFrames > 3) {
                                g.drawImage(Game.images[33], 0, 260, 0);
                            }
                            // The text is centred in the 34-pixel strip at y 260: with a line
                            // height of 16 it is drawn at y 269.
                            int labelY = 260 + (34 - Game.lineHeight >> 1);
                            g.drawString(labelText, Game.viewWidth - (labelX >> 1), labelY, Graphics.HCENTER | Graphics.TOP);
                        }
                    }
                }
            }
            // The soft keys are drawn last inside the try, so they sit on top of every phase.
            Game.drawSoftKeys(g, false);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // locked row overlay
        if (cursorB > unlockThreshold) {
            g.setColor(0xFF);
            int h = g.getFont().getHeight();
            // Stripes: h lines, where h is the font height, every second pixel from 160 minus h,
            // across the full width.
            int lineY = 160 - h;
            for (int n = 0; n < h; n++) {
                g.drawLine(0, lineY, 240, lineY);
                lineY += 2;
            }
            // The red label is drawn at the eight positions around the centre as an outline, then
            // the white one goes on top; anchor 24 is TOP plus RIGHT, so the text ends at x 236.
            g.setColor(0xFF0000);
            g.drawString("-未开启-", 235, 159 - h / 2, 24);
            g.drawString("-未开启-", 235, 160 - h / 2, 24);
            g.drawString("-未开启-", 235, 161 - h / 2, 24);
            g.drawString("-未开启-", 236, 159 - h / 2, 24);
            g.drawString("-未开启-", 236, 161 - h / 2, 24);
            g.drawString("-未开启-", 237, 159 - h / 2, 24);
            g.drawString("-未开启-", 237, 160 - h / 2, 24);
            g.drawString("-未开启-", 237, 161 - h / 2, 24);
            g.setColor(0xFFFFFF);
            g.drawString("-未开启-", 236, 160 - h / 2, 24);
            return;
        }
    }

    /**
     * Draws embossed text: copies shifted one pixel right and up in topColor, one left and down in
     * bottomColor, then the text itself in mainColor, each with anchor 0 (top left).
     */
    private static void drawHudText(Graphics g, String text, int x, int y, int anchor, int mainColor, int topColor, int bottomColor) {
        g.setColor(topColor); g.drawString(text, x + 1, y, 0); g.drawString(text, x, y - 1, 0);
        g.setColor(bottomColor); g.drawString(text, x - 1, y, 0); g.drawString(text, x, y + 1, 0);
        g.setColor(mainColor); g.drawString(text, x, y, 0);
    }

    /**
     * Moves the focus or the current cursor for direction 1 left, 2 right, 4 up or 8 down, then
     * wraps the cursors for the game mode and rebuilds navFlags; it returns true for an allowed
     * move and false for a blocked move or direction 0.
     */
    private boolean moveCursor(int dir) {
        // Direction 0 skips this check, which lets setup run the wrap and flag logic without
        // moving anything.
        if (dir != 0 && (navFlags & dir) == 0) {
            return false;
        }
        // Left and right save the old value of the focused cursor for the outgoing card and start
        // a six-frame slide (-6 for left, +6 for right); up and down change the panel and stop any
        // slide.
        switch (dir) {
            case 1: {
                switch (cursorPanel) {
                    case 0: {
                        slideFrames = -6;
                        savedA = cursorA;
                        --cursorA;
                        break;
                    }
                    case 1: {
                        slideFrames = -6;
                        savedB = cursorB;
                        --cursorB;
                        break;
                    }
                    case 2: {
                        slideFrames = -6;
                        savedC = cursorC;
                        --cursorC;
                    }
                }
                break;
            }
            case 2: {
                switch (cursorPanel) {
                    case 0: {
                        slideFrames = 6;
                        savedA = cursorA;
                        ++cursorA;
                        break;
                    }
                    case 1: {
                        slideFrames = 6;
                        savedB = cursorB;
                        ++cursorB;
                        break;
                    }
                    case 2: {
                        slideFrames = 6;
                        savedC = cursorC;
                        ++cursorC;
                    }
                }
                break;
            }
            case 4: {
                slideFrames = 0;
                --cursorPanel;
                break;
            }
            case 8: {
                slideFrames = 0;
                ++cursorPanel;
                break;
            }
        }
        // Left is first cleared when the focused cursor is 0; the mode branches below set bit 1
        // again, so this result stays only where a branch leaves bit 1 untouched.
        if (cursorPanel == 0 && cursorA == 0 || (cursorPanel == 1 && cursorB == 0) || (cursorPanel == 2 && cursorC == 0)) {
            navFlags &= -2;
        } else {
            navFlags |= 1;
        }
        switch (Game.gameMode) {
            // Mode 0 has a single row: up and down are cleared, the panel is pinned to 1, and
            // cursorB wraps over every speedTable row, so one left from row 0 lands on the last
            // row.
            case 0: {
                navFlags &= -5;
                navFlags &= -9;
                navFlags |= 2;
                navFlags |= 1;
                cursorPanel = 1;
                int rowCount = Game.speedTable.length;
                if (cursorB + 1 > rowCount) {
                    cursorB = 0;
                }
                if (cursorB < 0) {
                    cursorB = rowCount - 1;
                }
                break;
            }
            // Mode 1 has two rows: panel 0 wraps cursorA over 0 to 5 and allows down, panel 1
            // wraps cursorB over 0 to 3 and allows up, and any other panel is forced back to 1.
            case 1: {
                switch (cursorPanel) {
                    case 0: {
                        navFlags &= -5;
                        navFlags |= 8;
                        navFlags |= 2;
                        navFlags |= 1;
                        if (cursorA + 1 > 6) {
                            cursorA = 0;
                        }
                        if (cursorA >= 0) break;
                        cursorA = 5;
                        break;
                    }
                    case 1: {
                        navFlags &= -9;
                        navFlags |= 4;
                        navFlags |= 2;
                        navFlags |= 1;
                        if (cursorB + 1 > 4) {
                            cursorB = 0;
                        }
                        if (cursorB >= 0) break;
                        cursorB = 3;
                        break;
                    }
                    default: {
                        cursorPanel = 1;
                        break;
                    }
                }
                break;
            }
            // Modes 2 and 3 use panels 1 and 2: panel 1 wraps cursorB over its table and allows
            // only down, panel 2 wraps cursorC over 0 to 5 and allows only up, and both reset
            // Game.scrollOffset.
            case 2: {
                if (cursorPanel == 1) {
                    navFlags |= 8;
                    navFlags &= -5;
                    navFlags |= 2;
                    navFlags |= 1;
                    if (cursorB < 0) {
                        cursorB = Game.stageTable.length - 1;
                    }
                    if (cursorB > Game.stageTable.length - 1) {
                        cursorB = 0;
                    }
                    Game.scrollOffset = 0;
                } else if (cursorPanel == 2) {
                    navFlags &= -9;
                    navFlags |= 4;
                    navFlags |= 2;
                    navFlags |= 1;
                    if (cursorC + 1 > 6) {
                        cursorC = 0;
                    }
                    if (cursorC < 0) {
                        cursorC = 5;
                    }
                }
                Game.scrollOffset = 0;
                break;
            }
            case 3: {
                if (cursorPanel == 1) {
                    navFlags &= -5;
                    navFlags |= 8;
                    navFlags |= 2;
                    navFlags |= 1;
                    if (cursorB < 0) {
                        cursorB = Game.enemyTable.length - 1;
                    }
                    if (cursorB > Game.enemyTable.length - 1) {
                        cursorB = 0;
                    }
                } else if (cursorPanel == 2) {
                    navFlags |= 4;
                    navFlags &= -9;
                    navFlags |= 2;
                    navFlags |= 1;
                    if (cursorC + 1 > 6) {
                        cursorC = 0;
                    }
                    if (cursorC < 0) {
                        cursorC = 5;
                    }
                }
                Game.scrollOffset = 0;
                break;
            }
            // Mode 4 has three rows: cursorA wraps over 0 to 5 on panel 0, cursorB over 0 to 6 on
            // panel 1 with both up and down allowed, and cursorC over 0 to 3 on panel 2, which
            // allows only up.
            case 4: {
                switch (cursorPanel) {
                    case 0: {
                        navFlags &= -5;
                        navFlags |= 8;
                        navFlags |= 2;
                        navFlags |= 1;
                        if (cursorA < 0) {
                            cursorA = 5;
                        }
                        if (cursorA <= 5) break;
                        cursorA = 0;
                        break;
                    }
                    case 1: {
                        navFlags |= 8;
                        navFlags |= 4;
                        navFlags |= 2;
                        navFlags |= 1;
                        if (cursorB + 1 > 7) {
                            cursorB = 0;
                        }
                        if (cursorB >= 0) break;
                        cursorB = 6;
                        break;
                    }
                    case 2: {
                        navFlags &= -9;
                        navFlags |= 4;
                        navFlags |= 2;
                        navFlags |= 1;
                        if (cursorC + 1 > 4) {
                            cursorC = 0;
                        }
                        if (cursorC >= 0) break;
                        cursorC = 3;
                    }
                }
                break;
            }
        }
        // A non-zero direction gets here only when its navFlags bit was set, so true means the
        // move happened.
        return dir != 0;
    }

    /**
     * Formats a time as mm'ss"hh after dividing the input by 10; negative values show as 00'00"00,
     * and minutes of 100 or more get no padding.
     */
    private static String kmanStrTime(int value) {
        if (value < 0) {
            value = 0;
        }
        int centis;
        // For example 83450 gives 8345 hundredths, so 1 minute, 23 seconds and 45 hundredths,
        // printed as 01'23"45.
        int minutes = (centis = value / 10) / 6000; // mm
        int seconds = centis % 6000 / 100; // ss
        int hundredths = centis % 100; // hh
        return new StringBuffer(String.valueOf(minutes < 10 ? "0" : "")).append(minutes).append(seconds < 10 ? "'0" : "'").append(seconds).append(hundredths < 10 ? "\"0" : "\"").append(hundredths).toString();
    }
}

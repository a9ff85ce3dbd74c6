package unnamed;

import javax.microedition.lcdui.Graphics;

public class RaceScene
implements Scene {
    Controller controller = new DefaultState(this);
    int animTick2 = 0;

    public static int dialogDelay;
    public static int mainStage;
    public static int centerX;
    String[] labels = null;
    int[] animFrames = null;
    int selected = 0;
    static int tipIndex = 0;
    static String[][] tipRows = null;

    private String[] captions;

    private final short[][] cardDataShort;

    private Actor[] carModels;

    private int[] cursorSlots;

    private CameraRig background2;

    private int hintTimer;

    private int pressTimer;

    private int introTimer;

    private int introStep;

    private int holdTimer;

    private int cursorColumn;

    private int cursorRowA;

    private int cursor;

    private int cellSize;

    private int rightIndex;

    private int rightCursor;

    private int rightSlot;

    /**
     * Recomputed by every handleInput call. A move is accepted only while its bit is set.
     */
    private int cursorFlags;

    int animFrame;
    int[] frameIndex;
    int[][][] frameData;
    int anchorX;
    boolean confirmSelected;
    static String[] yesNoLabels = new String[]{"\u662f", "\u5426"};

    int finishState;

    int continueFlag;

    /**
     * 255 loads the scene, 1 runs the menu, 2 waits out the confirm delay, 3 is the mode 0 intro
     * wait and 4 leaves. States 0 and 255 draw only the black clear.
     */
    public static int screenState = 0;

    public static final short[][] stageLayout;

    private final short[][] layoutA;

    private final short[][] layoutB;

    private final short[][] costTable;

    private int frameCounter;

    private int focus2;

    private int count;

    private int mode;

    private int cursorStage;

    private int counter;

    private int idleFlag;

    private int bonusCount;

    private int counterA;

    private int counterB;

    private int flags;

    int musicId;

    int blinkCounter;

    private int animDir;

    int focus;

    int maxUnlockedIndex;

    public void renderFrame(Graphics g, int deltaTime) {
        // Clears to black first, even in states that then draw nothing else.
        g.setClip(0, 0, dialogDelay, mainStage);
        g.setColor(0);
        g.fillRect(0, 0, dialogDelay, mainStage);
        int x = 0;
        int y = 0;
        if (screenState == 255 || screenState == 0) return;
        if (screenState == 12) {
            int i;
            g.setClip(0, 0, Game.fullWidth, Game.fullHeight);
            g.setColor(0);
            g.fillRect(0, 0, Game.fullWidth, Game.fullHeight);
            int frame = animFrame;
            // Clamping makes the last animation frame hold once playback runs past the end.
            if (frame > frameData.length - 1) {
                frame = frameData.length - 1;
            }
            // Frame 82 fills the whole screen white beneath its sprites.
            if (frame == 82) {
                g.setColor(0xFFFFFF);
                g.fillRect(0, 0, Game.fullWidth, Game.fullHeight);
            }
            int[][] frameRects = frameData[frame];
            for (i = 0; i < frameRects.length; ++i) {
                // Only entries of kind 1 are drawn. Image ids are offset by 10 into Game.images,
                // and missing images are skipped.
                if (frameRects[i][0] != 1) continue;
                int imageId = frameRects[i][1];
                x = frameRects[i][2];
                y = frameRects[i][3];
                int handle = imageId + 10;
                if (Game.images[handle] == null) continue;
                // The anchor 2 | 1 centres each image on its x, y.
                g.drawImage(Game.images[handle], x, y, 2 | 1);
            }
            if (frame > this.frameIndex.length - 1) {
                frame = this.frameIndex.length - 1;
            }
            int index = this.frameIndex[frame];
            return;
        }
        if (frameCounter > 0) {
            drawSlot(g, 8, 0, 0, 4 | 0x10);
        }
        if (frameCounter > 0) {
            // The top image widens by 48 pixels per frame from the centre of a 240 pixel span. At
            // frameCounter 3 it is 144 wide from x 48, and it is fully shown from frame 5 on.
            int size = frameCounter * 48;
            if (size > 240) {
                size = 240;
            }
            Game.drawRegion(g, Game.images[9], 240 - size >> 1, 0, 240 - size >> 1, 0, size, Game.images[9].getHeight(), 0);
        }
        if (frameCounter > 5) {
            // After frame 5 the bottom image is revealed upward by 32 pixels per frame over 320
            // rows. At frame 6 it shows rows 128 to 319, and it is fully shown from frame 10 on.
            int size = frameCounter * 32;
            if (size > 320) {
                size = 320;
            }
            Game.drawRegion(g, Game.images[10], 0, 320 - size, 0, 320 - size, Game.images[10].getWidth(), size, 0);
        }
        if (screenState == 9) {
            int i;
            int rows = 8;
            // Eight rows of 25 pixels plus a 20 pixel margin give a 220 pixel high panel, centred
            // vertically.
            int listHeight = rows * 25;
            int boxWidth = listHeight + 20;
            drawGradientPanel(g, 10, Game.screenHeight - boxWidth >> 1, Game.screenWidth - 20, boxWidth, 9371718);
            g.setColor(0xFFFFFF);
            y = (Game.screenHeight - listHeight >> 1) + (20 - Game.fontHeight >> 1);
            int first = anchorX;
            // Shows captions from anchorX on, so anchorX + 8 must not exceed captions.length.
            for (i = 0; i < rows; ++i) {
                String s = captions[i + first];
                g.drawString(s, Game.screenWidth >> 1, y, 1 | 0x10);
                y += 25;
            }
            // scroll arrows blink every fourth frame
            if (frameCounter % 4 == 0) {
                // The up arrow sits 3 pixels above the panel's top edge, and the down arrow 3
                // pixels below its bottom edge.
                int leftX = Game.screenHeight - boxWidth >> 1;
                if (anchorX > 0) {
                    Game.drawSprite(g, 2, 9, Game.screenWidth >> 1, leftX - 3, 1 | 0x20);
                }
                int rightEdge = Game.screenHeight + boxWidth >> 1;
                if (anchorX < captions.length - 9) {
                    Game.drawSprite(g, 2, 10, Game.screenWidth >> 1, rightEdge + 3, 1 | 0x10);
                }
            }
            return;
        }
        if (screenState == 5) {
            drawMessageBox(g, "\u7ed3\u675f\u6e38\u620f?");
            return;
        }
        if (screenState == 6) return;
        if (screenState == 1000) return;
        if (screenState == 888) {
            this.drawMessageBox(g, "\u9000\u51fa\u6e38\u620f\u6253\u5f00\u7f51\u9875?");
        }
        if (frameCounter > 5) {
            int fade = frameCounter - 5;
            drawSlot(g, 11, Game.screenWidth >> 1, Game.screenHeight, 1 | 0x20);
            x = Game.screenWidth >> 1;
            y = 250;
            int baseY = 260;
            int rowHeight = Math.max(Game.spriteFrames[2][12][3], Game.fontHeight);
            Game.drawSprite(g, 2, 11, Game.screenWidth >> 1, baseY, 1 | 2);
            Game.images[16].getWidth();
            int gap = 20;
            int midX = Game.screenWidth >> 1;
            int current = animFrames[selected];
            // dark outline behind the selected label
            g.setColor(0x202020);
            g.drawString(this.labels[current], (Game.screenWidth >> 1) + 1, baseY + (Game.fontHeight >> 1), 1 | 0x20);
            g.drawString(labels[current], Game.screenWidth >> 1, baseY + (Game.fontHeight >> 1) + 1, 1 | 0x20);
            g.drawString(labels[current], (Game.screenWidth >> 1) - 1, baseY + (Game.fontHeight >> 1), 1 | 0x20);
            g.drawString(labels[current], Game.screenWidth >> 1, baseY + (Game.fontHeight >> 1) - 1, 1 | 0x20);
            g.setColor(0xFFFFFF);
            // Labels 10, 11 and 12 are drawn in red, both here and in the neighbouring rows.
            if (animFrames[this.selected] == 10 || animFrames[selected] == 11 || animFrames[this.selected] == 12) {
                g.setColor(0xFF0000);
            }
            g.drawString(labels[current], Game.screenWidth >> 1, baseY + (Game.fontHeight >> 1), 1 | 0x20);
            g.setColor(0xFFFFFF);
            // Adding length - 1 instead of subtracting 1 keeps the index non-negative. With 5
            // entries, selected 0 gives 4.
            int prev = (selected + (animFrames.length - 1)) % animFrames.length;
            int prevY = baseY - (rowHeight >> 1) - 4;
            int prevId = animFrames[prev];
            if (prevId == 10 || prevId == 11 || prevId == 12) {
                g.setColor(0xFF0000);
            }
            g.drawString(labels[prevId], Game.screenWidth >> 1, prevY, 1 | 0x20);
            g.setColor(0xFFFFFF);
            // The neighbouring rows sit half a row height plus 4 pixels above and below the centre
            // line.
            int nextY = baseY + (rowHeight >> 1) + 4;
            int next = (selected + 1) % animFrames.length;
            int nextId = animFrames[next];
            if (animFrames[next] == 10 || animFrames[next] == 11 || animFrames[next] == 12) {
                g.setColor(0xFF0000);
            }
            g.drawString(labels[nextId], Game.screenWidth >> 1, nextY, 1 | 0x10);
        }
    }

    public void drawMessageBox(Graphics g, String message) {
        // Three rows of 25 plus 20 give a 95 pixel panel. The message sits 10 pixels below its
        // top, and the two choices follow in 25 pixel steps.
        int rows = 3;
        int listHeight = rows * 25;
        int boxWidth = listHeight + 20;
        int pos = Game.screenHeight - boxWidth >> 1;
        drawGradientPanel(g, 10, pos, Game.screenWidth - 20, boxWidth, 9371718);
        drawOutlinedText(g, message, centerX, pos += 10, 1 | 0x10, 0xFFFFFF, 8388608, 0x400000);
        pos += 25;
        for (int i = 0; i < 2; ++i) {
            // confirmSelected true highlights choice 0, and false highlights choice 1.
            if (this.confirmSelected && i == 0 || !this.confirmSelected && i == 1) {
                // The last argument is a triangle wave between 50 and 100 with a 10 frame period.
                // frameCounter 0 gives 100, and 5 gives 50.
                drawFadedText(g, new StringBuffer().append("[").append(yesNoLabels[i]).append("]").toString(), centerX, pos + i * 25, 1 | 0x10, 16711680, Math.abs(frameCounter * 10 % 100 - 50) + 50);
                continue;
            }
            drawOutlinedText(g, yesNoLabels[i], centerX, pos + i * 25, 1 | 0x10, 0xFFFFFF, 8388608, 0x400000);
        }
    }

    public int update() {
        int result = 2;
        if (frameCounter > 2) {
            // Keys are ignored for the first three frames, so a press left over from the previous
            // screen does not move the cursor at once.
            this.onKeyPressed(KeyState.pressedKeys);
        }
        switch (screenState) {
            case 1: {
                try {
                    switch (this.mode) {
                        case 0: {
                            // While the menu runs, the current choice is copied into cursorSlots
                            // every frame, according to the mode.
                            this.cursorSlots[0] = stageLayout[this.cursor][1];
                            this.cursorSlots[1] = stageLayout[this.cursor][2];
                            this.cursorSlots[2] = stageLayout[this.rightCursor][2];
                            this.cursorRowA = stageLayout[this.cursor][1];
                            this.rightIndex = stageLayout[this.rightCursor][1];
                            break;
                        }
                        case 1: {
                            this.cursorSlots[1] = -1;
                            this.cursorSlots[0] = this.cursorRowA;
                            if (this.cursorColumn == 0) {
                                this.cursorSlots[2] = this.rightIndex;
                            }
                            break;
                        }
                        case 2: {
                            this.cursorSlots[1] = -1;
                            this.cursorSlots[0] = this.cellSize;
                            if (this.cursorColumn == 2) {
                                this.cursorSlots[2] = this.rightSlot;
                            }
                            break;
                        }
                        case 3: {
                            this.cursorSlots[1] = -1;
                            this.cursorSlots[0] = this.cellSize;
                            if (this.cursorColumn == 2) {
                                this.cursorSlots[2] = this.rightSlot;
                            }
                            break;
                        }
                        case 4: {
                            this.cursorSlots[1] = this.cardDataShort[this.cursor][2];
                            this.cursorSlots[0] = this.cursorRowA;
                            if (this.cursorColumn == 0) {
                                this.cursorSlots[2] = this.rightIndex;
                            }
                            if (this.cursorColumn == 1) {
                                this.cursorSlots[2] = this.cardDataShort[this.rightCursor][2];
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    if (this.carModels != null) {}
                    break;
                }
                catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }
            case 2: {
                Game.setSoftKeys(-1, -1);
                // introTimer starts at 3 on confirm, so the selection is committed on the ninth
                // update after it, once 3 has counted down to -6.
                if (--this.introTimer < -5) {
                    this.counterB = 0;
                    this.counterA = 0;
                    this.continueFlag = 0;
                    this.bonusCount = 0;
                    switch (this.mode) {
                        case 0: {
                            this.counter = this.cursor;
                            this.cursorStage = stageLayout[this.counter][0];
                            this.focus2 = stageLayout[this.counter][2];
                            this.count = stageLayout[this.counter][1];
                            break;
                        }
                        case 1: {
                            this.counter = this.cursor;
                            this.cursorStage = this.layoutA[this.counter][0];
                            this.focus2 = -1;
                            this.count = this.cursorRowA;
                            break;
                        }
                        case 2: {
                            this.counter = this.cursor;
                            this.cursorStage = this.layoutB[this.counter][0];
                            this.focus2 = -1;
                            this.count = this.cellSize;
                            // In mode 2 the first layoutB entry also sets counterB to 1.
                            if (this.counter != 0) break;
                            this.counterB = 1;
                            break;
                        }
                        case 3: {
                            this.counter = this.cursor;
                            this.cursorStage = this.costTable[this.counter][0];
                            this.focus2 = -1;
                            this.count = this.cellSize;
                            this.bonusCount = this.costTable[this.counter][1];
                            break;
                        }
                        case 4: {
                            this.counter = this.cellSize;
                            this.cursorStage = this.layoutA[this.cellSize][0];
                            this.focus2 = this.cardDataShort[this.cursor][2];
                            this.count = this.cursorRowA;
                            break;
                        }
                        default:
                            break;
                    }
                    if (this.mode == 0) {
                        screenState = 3;
                        this.introStep = 0;
                        MusicPlayer.stop(musicId, false);
                        musicId = -1;
                        // Only mode 0 loads the images named by the committed count and focus2
                        // before its intro wait. Other modes leave at once with result 3.
                        loadSlotImage(63, new StringBuffer().append("/fa0").append(count).toString(), true);
                        loadSlotImage(64, new StringBuffer().append("/fa0").append(focus2).toString(), true);
                        loadSlotImage(70, "/wipe00", true);
                        loadSlotImage(49, "/tirebg", true);
                    } else {
                        result = 3;
                    }
                }
                break;
            }
            case 3: {
                // introStep starts at 0 when mode 0 enters this state, so the scene ends on the
                // 21st update here.
                ++this.introStep;
                if (this.introStep <= 20) break;
                result = 3;
                break;
            }
            case 4: {
                result = 1;
                break;
            }
            case 255: {
                // first frame: load resources and set up the selection menu
                tipIndex = (tipIndex + 1) % tipRows.length;
                Game.showLoadingProgress(0, 100);
                Renderer.setLights(new Vec3(0.0f, 60.0f, 150.0f), null);
                if (this.background2 == null) {
                    this.background2 = new CameraRig();
                    this.background2.reset();
                }
                Game.showLoadingProgress(10, 100);
                Game.showLoadingProgress(20, 100);
                int slotCount = 7;
                this.cursorSlots[0] = -1;
                this.cursorSlots[1] = -1;
                this.cursorSlots[2] = 0;
                // Seven pairs: f0 to f6 go to slots 18 to 24, and car0 to car6 go to slots 38 to
                // 44.
                for (int s2 = 0; s2 < slotCount; ++s2) {
                    this.loadSlotImage(18 + s2, new StringBuffer().append("/f").append(s2).toString(), true);
                    this.loadSlotImage(38 + s2, new StringBuffer().append("/car").append(s2).toString(), true);
                }
                this.loadSlotImage(25, "/f9", true);
                Game.showLoadingProgress(86, 100);
                switch (this.mode) {
                    case 1: 
                    case 4: {
                        // Each layoutA entry loads into slot 27 + i2 from folder i2 / 2 and file
                        // ci(i2 % 2). For example, i2 = 3 gives /map/1/ci1 in slot 30.
                        for (int i2 = 0; i2 < this.layoutA.length; ++i2) {
                            String folder = new StringBuffer().append(i2 / 2).toString();
                            this.loadSlotImage(27 + i2, new StringBuffer().append("/map/").append(folder).append("/ci").append(i2 % 2).toString(), true);
                        }
                        break;
                    }
                    case 2: 
                    case 3: {
                        // Three folders fill slots 27 to 32, two images each.
                        for (int i2 = 0; i2 < 3; ++i2) {
                            String folder = new StringBuffer().append(i2).toString();
                            this.loadSlotImage(27 + (i2 << 1) + 0, new StringBuffer().append("/map/").append(folder).append("/ci0").toString(), true);
                            this.loadSlotImage(27 + (i2 << 1) + 1, new StringBuffer().append("/map/").append(folder).append("/ci1").toString(), true);
                        }
                        this.loadSlotImage(26, "/f7", true);
                        break;
                    }
                    default:
                        break;
                }
                this.loadSlotImage(12, "/optc", true);
                this.loadSlotImage(45, "/setumei", true);
                Game.showLoadingProgress(95, 100);
                // Restores the cursors from the last committed selection (counter, count), so the
                // menu reopens on the previous pick.
                switch (this.mode) {
                    case 0: {
                        this.cursorColumn = 1;
                        this.cursor = this.counter;
                        this.cursorRowA = stageLayout[this.counter][1];
                        break;
                    }
                    case 1: {
                        this.cursorColumn = 0;
                        this.cursorRowA = this.count;
                        this.cursor = this.counter;
                        break;
                    }
                    case 2: {
                        this.cursorColumn = 1;
                        this.cursorRowA = 0;
                        this.cursor = this.counter;
                        this.cellSize = this.count;
                        break;
                    }
                    case 3: {
                        this.cursorColumn = 1;
                        this.cursorRowA = 0;
                        this.cursor = this.counter;
                        this.cellSize = this.count;
                        break;
                    }
                    case 4: {
                        this.cursorColumn = 0;
                        this.cursorRowA = this.count;
                        // Falls back to entry 1 when no card's third value equals focus2.
                        this.cursor = 1;
                        this.cellSize = this.counter;
                        for (int index = 0; index < this.cardDataShort.length; ++index) {
                            if (this.cardDataShort[index][2] == this.focus2) {
                                this.cursor = index;
                                break;
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
                // Key 0 sets cursorFlags for the restored column and wraps the restored cursors
                // into range before they are copied into the right* fields below.
                this.handleInput(0);
                this.loadSlotImage(7, "/menutitle", true);
                this.loadSlotImage(33, "/selwaku", true);
                this.loadSlotImage(34, "/stageselwaku", true);
                Game.images[33].getHeight();
                this.loadSlotImage(4, "/midashi", true);
                // The previous-position fields are made equal to the current ones, so the first
                // menu frame shows no slide from an earlier position.
                this.rightIndex = this.cursorRowA;
                this.rightCursor = this.cursor;
                this.rightSlot = this.cellSize;
                Game.showLoadingProgress(100, 100);
                this.frameCounter = 0;
                this.hintTimer = 0;
                this.holdTimer = 0;
                this.pressTimer = 0;
                Game.setSoftKeys(5, 0);
                this.musicId = 3;
                MusicPlayer.play(musicId, 0);
                this.blinkCounter = 0;
                this.counterB = 0;
                this.counterA = 0;
                Renderer.camera.setPerspective(70.0f, (float)Game.screenWidth / Game.screenHeight, 0.012207031f, 4.8828125f);
                screenState = 1;
                this.animDir = -1;
                this.idleFlag = 0;
                this.finishState = 0;
                break;
            }
            default:
                break;
        }
        // A move sets hintTimer to -4 or 4, and it steps one toward 0 each frame. Its sign gives
        // the slide direction and its size gives the frames left.
        ++this.frameCounter;
        if (hintTimer > 0) {
            this.hintTimer--;
        }
        if (hintTimer < 0) {
            this.hintTimer++;
        }
        // Results 3 and 1 leave this scene, so the soft keys are cleared and the music is stopped
        // here. Result 2 keeps the scene running.
        if (result == 3 || result == 1) {
            Game.setSoftKeys(-1, -1);
            MusicPlayer.stop(this.musicId, false);
            this.musicId = -1;
        }
        return result;
    }

    // key bits: 1 = previous, 2 = next, 4 = column left, 8 = column right; 0 only refreshes the allowed moves
    public boolean handleInput(int key) {
        // A nonzero key is refused unless its bit is set in cursorFlags, so the flags computed at
        // the end of the previous call decide which moves are allowed now. Key 0 skips this check
        // and only recomputes the flags and wraps the cursors.
        if (key != 0 && (cursorFlags & key) == 0) {
            return false;
        }
        switch (key) {
        case 1:
            switch (this.cursorColumn) {
            case 0:
                hintTimer = -4;
                rightIndex = cursorRowA;
                cursorRowA --;
                break;
            case 1:
                hintTimer = -4;
                rightCursor = cursor;
                cursor --;
                break;
            case 2:
                hintTimer = -4;
                rightSlot = cellSize;
                cellSize --;
                break;
            default:
                break;
            }
            break;
        case 2:
            switch (this.cursorColumn) {
            case 0:
                hintTimer = 4;
                rightIndex = cursorRowA;
                cursorRowA ++;
                break;
            case 1:
                hintTimer = 4;
                rightCursor = cursor;
                cursor ++;
                break;
            case 2:
                hintTimer = 4;
                rightSlot = cellSize;
                cellSize ++;
                break;
            default:
                break;
            }
            break;
        case 4:
            hintTimer = 0;
            cursorColumn --;
            break;
        case 8:
            hintTimer = 0;
            cursorColumn ++;
            break;
        default:
            break;
        }
        // Bit 1 is cleared when the active column sits at index 0.
        if ((cursorColumn == 0 && cursorRowA == 0)
            || (cursorColumn == 1 && cursor == 0)
            || (cursorColumn == 2 && cellSize == 0)) {
            cursorFlags &= ~1;
        }else {
            cursorFlags |= 1;
        }
        // For each mode and column, sets which neighbouring columns are reachable (4 left, 8
        // right) and wraps the active index at both ends.
        switch (mode) {
        case 0:
            cursorFlags &= ~0x4;
            cursorFlags &= ~0x8;
            // Mode 0 has a single column, so left and right are always disabled and the column is
            // pinned to 1.
            cursorColumn = 1;
            cursorFlags |= 2;
            cursorFlags |= 1;
            if (cursor + 1 > stageLayout.length) {
                cursor = 0;
            }
            if (cursor < 0) {
                cursor = stageLayout.length - 1;
            }
            break;
        case 1:
            switch (cursorColumn) {
            case 0:
                cursorFlags &= ~0x4;
                cursorFlags |= 0x8;
                cursorFlags |= 2;
                cursorFlags |= 1;
                // Six rows, 0 to 5. Stepping past either end wraps to the other.
                if (cursorRowA + 1 > 6) {
                    cursorRowA = 0;
                }
                if (cursorRowA < 0) {
                    cursorRowA = 5;
                }
                break;
            case 1:
                cursorFlags &= ~0x8;
                cursorFlags |= 0x4;
                cursorFlags |= 2;
                cursorFlags |= 1;
                if (cursor + 1 > layoutA.length) {
                    cursor = 0;
                }
                if (cursor < 0) {
                    cursor = layoutA.length - 1;
                }
                break;
            default:
                // Mode 1 has only columns 0 and 1, so any other column snaps back to 1.
                cursorColumn = 1;
            }
            break;
        case 2:
            if (cursorColumn == 1) {
                cursorFlags |= 0x8;
                cursorFlags &= ~0x4;
                cursorFlags |= 2;
                cursorFlags |= 1;
                if (cursor < 0) {
                    cursor = layoutB.length - 1;
                }
                if (cursor > layoutB.length - 1) {
                    cursor = 0;
                }
                Game.previewTimer = 0;
            } else if (cursorColumn == 2) {
                cursorFlags &= ~0x8;
                cursorFlags |= 0x4;
                cursorFlags |= 2;
                cursorFlags |= 1;
                if (cellSize + 1 > 6) {
                    cellSize = 0;
                }
                if (cellSize < 0) {
                    cellSize = 5;
                }
            }
            break;
        case 3:
            if (cursorColumn == 1) {
                cursorFlags &= ~0x4;
                cursorFlags |= 0x8;
                cursorFlags |= 2;
                cursorFlags |= 1;
                if (cursor < 0) {
                    cursor = costTable.length - 1;
                }
                if (cursor > costTable.length - 1) {
                    cursor = 0;
                }
            } else if (cursorColumn == 2) {
                cursorFlags |= 0x4;
                cursorFlags &= ~0x8;
                cursorFlags |= 2;
                cursorFlags |= 1;
                if (cellSize + 1 > 6) {
                    cellSize = 0;
                }
                if (cellSize < 0) {
                    cellSize = 5;
                }
            }
            Game.previewTimer = 0;
            break;
        case 4:
            switch (cursorColumn) {
            case 0:
                cursorFlags &= ~0x4;
                cursorFlags |= 0x8;
                cursorFlags |= 2;
                cursorFlags |= 1;
                if (cursorRowA + 1 > 6) {
                    cursorRowA = 0;
                }
                if (cursorRowA < 0) {
                    cursorRowA = 5;
                }
                break;
            case 1:
                cursorFlags |= 0x8;
                cursorFlags |= 0x4;
                cursorFlags |= 2;
                cursorFlags |= 1;
                // Seven entries, 0 to 6, wrapping at both ends.
                if (cursor + 1 > 7) {
                    cursor = 0;
                }
                if (cursor < 0) {
                    cursor = 6;
                }
                break;
            case 2:
                cursorFlags &= ~0x8;
                cursorFlags |= 0x4;
                cursorFlags |= 2;
                cursorFlags |= 1;
                // Wraps over the layoutA entries.
                if (cellSize + 1 > layoutA.length) {
                    cellSize = 0;
                }
                if (cellSize < 0) {
                    cellSize = layoutA.length - 1;
                }
                break;
            default:
                break;
            }
            break;
        default:
            break;
        }

        // Returns true only for a nonzero key that passed the flag check. Callers use this to set
        // animDir.
        if (key == 0) {
            return false;
        }
        return true;
    }

    public void onKeyPressed(int key) {
        if (screenState != 1) {
            return;
        }
        switch (key) {
            // Key codes map to move bits: 8192 previous, 16384 next, 4096 column left, 32768
            // column right.
            case 8192: {
                if (!this.handleInput(1)) break;
                this.animDir = 1;
                break;
            }
            case 16384: {
                if (!this.handleInput(2)) break;
                this.animDir = 1;
                break;
            }
            case 4096: {
                if (!this.handleInput(4)) break;
                this.animDir = 1;
                break;
            }
            case 32768: {
                if (!this.handleInput(8)) break;
                this.animDir = 2;
                break;
            }
            case 65536: 
            case 0x20000: {
                // Entries past maxUnlockedIndex can neither be confirmed nor advance the column.
                if (this.cursor > this.maxUnlockedIndex) {
                    return;
                }
                // Confirm first acts as a move to the next column. Only when bit 8 is clear, so no
                // column lies to the right, does it go on to start the intro.
                if (this.handleInput(8)) {
                    this.animDir = 2;
                    return;
                }
                // confirm only from the last column of the current mode
                switch (this.mode) {
                    case 0:
                        break;
                    case 2: 
                    case 3: {
                        if (this.cursorColumn != 2) {
                            return;
                        }
                        break;
                    }
                    case 4: {
                        if (this.cursorColumn != 2) {
                            return;
                        }
                        break;
                    }
                    default: {
                        if (this.cursorColumn != 1) {
                            return;
                        }
                        break;
                    }
                }
                this.animDir = 2;
                // Confirm does not leave at once: state 2 counts introTimer down before the choice
                // is committed.
                RaceScene.screenState = 2;
                this.introTimer = 3;
                break;
            }
            // 0x40000 requests leaving. update then returns 1 and stops the music.
            case 0x40000: {
                RaceScene.screenState = 4;
                break;
            }
            default:
                break;
        }
    }

}

package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * Hosts several menu screens, each driven by screenState: 255 loads assets, 1 handles keys, and
 * the other values signal leaving or starting play.
 */
public class RaceScene implements Scene {
    Controller controller = new DefaultState(this);

    // set once any stage time has been recorded, enables the score upload
    public static boolean paused = false;
    public int scoreLimit = 144000;
    public static int currentScore = 0;
    public static int[] buffer2 = new int[20];

    public static int areaWidth;
    public static int screenHeight;
    public static int screenWidth;
    public static int mainStage;
    public static int centerX;
    public static int centerY;
    public static int leftX;
    public static int rightX;
    public static int lineHeight;

    public Random random;
    public int defaultLevel = 2;
    String[] optionLabels = null;
    int[] titleRows = null;
    int animIndex = 0;
    private String[][] cardNamesA;
    private int selectedRow;
    private int[] optionValues;
    private String[][] itemTable;
    private int dialogDelay;
    public String[] pendingLines;
    private int cursorFlags;
    private int column;
    private int row;
    private String archiveTitle;
    private String[][] archiveEntries;
    private int archivePage;
    private byte[] demoData;
    int mode;
    public int helpPage;
    public String[] helpPages;
    public static int[][] stageStats;
    private int[][] carStats;
    private int[] bestTimes;

    public static int screenState = 0;

    private int cellWidth;
    private int alarm;
    private int bgmOption;
    private int defaultOption2;
    private int viewMode;
    public static final short[][] stageLayout;
    private int frameCounter;
    private int replayRival;
    private int replayPlayer;
    private int replaySource;
    private int replayParam;
    private String[][] nameList;
    int musicId;
    private int animDir;
    int counter;
    byte[] recordData;

    private void handleKeyPress(int input) {
        if (screenState != 1) return;
        switch (input)
        {
        case 4096:
            // Adding length - 1 before the modulo keeps the page non-negative, e.g. 5 entries:
            // page 0 goes back to 4.
            archivePage = ((archivePage + archiveEntries.length - 1) % archiveEntries.length);
            animDir = 1;
            break;
        case 32768:
            archivePage = ((archivePage + 1) % archiveEntries.length);
            animDir = 1;
            break;
        case 65536:
        case 131072:
            // Only rows whose entry 7 is set can be opened: the random demo row and slots with a
            // readable replay.
            if (archiveEntries[archivePage][7] != null) {
                screenState = 3;
                animDir = 2;
            }
            break;
        case 262144:
            screenState = 2;
            break;
        }
    }

    /**
     * Returns 4 to stay on the replay list, 1 to leave, and 3 to start the replay picked by
     * archivePage.
     */
    public int updateReplayMenu() {
        int i = 4;
        switch (screenState) {
        case 1:
            handleKeyPress(Settings.pressedKey);
            ++frameCounter;
            break;
        case 2:
            i = 1;
            MusicPlayer.setPlaying(musicId, false);
            musicId = -1;
            Assets.setSoftKeys(-1, -1);
            break;
        case 3:
            i = 3;
            MusicPlayer.setPlaying(musicId, false);
            musicId = -1;
            Assets.setSoftKeys(-1, -1);
            break;
        case 255:
            loadSlotImage(71, "/replay", true);
            archiveTitle = "\u9009\u62e9\u56de\u653e";
            archiveEntries = new String[5][];
            archivePage = 0;
            archiveEntries[0] = new String[8];
            archiveEntries[0][0] = "-";
            archiveEntries[0][2] = "\u968f\u673a\u64ad\u653e";
            archiveEntries[0][3] = "\u81ea\u52a8\u6f14\u793a";
            archiveEntries[0][5] = "---";
            archiveEntries[0][6] = "---";
            archiveEntries[0][7] = "";
            for (int j = 1; j < archiveEntries.length; j++) {
                archiveEntries[j] = loadReplayInfo(j - 1);
            }
            frameCounter = 0;
            Assets.setSoftKeys(5, 0);
            System.gc();
            screenState = 1;
            break;
        }
        frameCounter++;
        if (dialogDelay > 0) {
            --dialogDelay;
        }
        if (i == 3) {
            if (archivePage > 0) {
                try {
                    // Replay slot n is stored at byte offset 15360 * (n - 1) in "RepData". Page 1
                    // reads offset 0, the same slot loadReplayInfo(0) listed. Any read failure
                    // drops the replay and leaves the menu (returns 1).
                    demoData = RecordStore2.read("RepData", 15360 * (archivePage - 1), 15360);
                    byte param = demoData[2];
                    byte player = demoData[3];
                    byte rival = demoData[4];
                    replayParam = param;
                    replayPlayer = player;
                    replayRival = rival;
                    replaySource = 5;
                    i = 3;
                } catch (Exception localException) {
                    demoData = null;
                    i = 1;
                }
            } else {
                // Page 0 plays a fixed demo: player 0 against rival 1, source 6.
                int j = random.nextInt() & 0x7FFFFFFF;
                replayParam = 0;
                replayPlayer = 0;
                replayRival = 1;
                replaySource = 6;
                i = 3;
            }
            releaseImages();
        }
        return i;
    }

    public void drawScreen(Graphics p1, int paramInt) {
        p1.setClip(0, 0, screenWidth, mainStage);
        p1.setColor(0);
        p1.fillRect(0, 0, screenWidth, mainStage);
        if (screenState == 1) {
            drawReplayList(p1);
            Assets.drawRegion(p1, Assets.images[7], 0, 0xF, 0, (20 * titleRows[animIndex]), Assets.images[7].getWidth(), 20, 0);
        }
    }

    /**
     * Row 7 stays null when the slot can't be read or its stored time is not positive, which marks
     * the slot as not playable.
     */
    private String[] loadReplayInfo(int paramInt) {
        try {
            byte[] arrayOfByte = RecordStore2.read("RepData", 15360 * paramInt, 15360);
            if ((arrayOfByte != null) && (readInt(arrayOfByte, 6) > 0))
            {
                // Header bytes: 0 mode, 1 stage or card index, 3 and 5 shown names and grade, int
                // at offset 6 the time; byte 2 is only read when the replay starts.
                return buildReplayRow(paramInt, arrayOfByte[0], arrayOfByte[1], arrayOfByte[3], arrayOfByte[4], arrayOfByte[5], readInt(arrayOfByte, 6));
            }
        }
        catch (Exception localException) {
        }
        return new String[] { "", "---------", "----", "----", "----", "\u8bc4\u4ef7 --", "--'--\"--", null };
    }

    private String[] buildReplayRow(int i, int mode, int point, int rank, int position, int path, int track) {
        String text;
        String[] entry = new String[8];
        entry[0] = String.valueOf(i + 1);
        switch (mode)
        {
        case 0:
            // Stored stage index is zero-based; it is shown plus one.
            int lap = point;
            String lapText = new StringBuffer().append(lap + 1).toString();

            entry[1] = "VS \u5267\u60c5";
            entry[2] = new StringBuffer("\u5173\u5361").append(lapText).toString();
            entry[3] = nameList[rank][0];
            entry[4] = nameList[position][0];
            break;
        case 1:
            entry[1] = "\u65f6\u95f4\u6311\u6218";
            entry[2] = cardNamesA[point][1];
            entry[3] = nameList[rank][0];
            break;
        case 4:
            int stage = point;
            entry[1] = "VS \u7279\u522b";
            entry[2] = cardNamesA[stage][1];
            entry[3] = nameList[rank][0];
            entry[4] = nameList[position][0];
            break;
        case 2:
        case 3:
        default:
            // Modes 2, 3 and unknown values throw here; loadReplayInfo catches this and shows the
            // placeholder row instead.
            throw new NullPointerException();
        }

        // Grade from path: 6 S, 5 A++, 4 A+, 3 A, 2 B, anything else C.
        switch (path)
        {
        default:
            {
                text = "C";
            }
            break;
        case 6:
            {
                text = "S";
            }
            break;
        case 5:
            {
                text = "A++";
            }
            break;
        case 4:
            {
                text = "A+";
            }
            break;
        case 3:
            {
                text = "A";
            }
            break;
        case 2:
            {
                text = "B";
            }
            break;
        }

        entry[5] = new StringBuffer("\u8bc4\u4ef7 ").append(text).toString();
        entry[6] = formatTime(track);
        entry[7] = "";
        return entry;
    }

    private void drawReplayList(Graphics paramLoader) {
        try {
            Assets.drawBackground(paramLoader, frameCounter);
            Assets.drawSprite(paramLoader, 2, 6, 0, 0, 0x10 | 0x4);
            Assets.drawSprite(paramLoader, 2, 7, 0, screenHeight, 0x20 | 0x4);

            int i = archivePage;
            int j = Assets.images[71].getWidth();
            int k = 168;
            int m = centerX - j / 2;
            int n = centerX + j / 2;
            int i1 = centerY - 84;
            int i2 = lineHeight;
            int i3 = centerY - 94;
            if (archiveTitle != null) {
                drawOutlinedText(paramLoader, archiveTitle, centerX, i3, 0x10 | 0x1, 16777215, 8421504, 4210752);
            }
            i3 += 32;
            if (archiveEntries == null) return;
            for (int i4 = 0; i4 < archiveEntries.length; i4++) {
                String[] arrayOfString = archiveEntries[i4];
                // The selected row uses the tall 56-pixel region and advances 58 pixels, other
                // rows 20 pixels and 22.
                if (i4 == i)
                    Assets.drawRegion(paramLoader, Assets.images[71], m, i3, 0, 40, Assets.images[71].getWidth(), 56, 0);
                else {
                    Assets.drawRegion(paramLoader, Assets.images[71], m, i3, 0, 20, Assets.images[71].getWidth(), 20, 0);
                }
                int i5 = 0;
                i3 += i5;
                // slots without a recorded replay are greyed out
                if (arrayOfString[7] != null)
                    paramLoader.setColor(0);
                else {
                    paramLoader.setColor(5263440);
                }
                paramLoader.drawString(arrayOfString[0], m + 3, i3, 0x10 | 0x4);
                // Entry 4 is set only for modes with an opponent; otherwise only the name in entry
                // 3 is drawn.
                if (arrayOfString[4] != null) {
                    paramLoader.drawString(arrayOfString[3] + " " + "\u5bf9" + " " + arrayOfString[4], m + 20, i3, 0x10 | 0x4);
                }
                else if (arrayOfString[3] != null) {
                    paramLoader.drawString(arrayOfString[3], m + 18, i3, 0x10 | 0x4);
                }
                if (i4 == i) {
                    paramLoader.drawString(arrayOfString[6], m + 10, i3 + 36, 0x10 | 0x4);
                    paramLoader.drawString(arrayOfString[2], m + 10, i3 + 17, 0x10 | 0x4);
                    paramLoader.drawString(arrayOfString[5], m + 216, i3 + 36, 0x10 | 0x8);
                    i3 += 58;
                } else {
                    i3 += 22;
                }
            }
        }
        catch (Exception localException) {
            localException.printStackTrace();
        }
    }

    // cursorFlags bits: 1 = row up, 2 = row down, 4 = column left, 8 = column right allowed
    public boolean moveCursor(int direction)
    {
        // A move is taken only when its bit is set in cursorFlags; the negative masks clear a
        // single bit, e.g. -5 is ~4.
        if ((direction == 0) || ((cursorFlags & direction) != 0)) {
            switch (direction) {
            case 1:
                row -= 1;
                break;
            case 2:
                row += 1;
                break;
            case 4:
                column -= 1;
                break;
            case 8:
                column += 1;
                break;
            }
            int i = 0;
            if (column <= i)
            {
                cursorFlags &= -5;
            }
            else cursorFlags |= 4;

            i = 3;
            if (row == 0)
            {
                cursorFlags &= -2;
                cursorFlags |= 2;
                if (column > 6) column = 6;
                if (column < 6)
                {
                    cursorFlags |= 8;
                } else
                {
                    cursorFlags &= -9;
                }
            }
            else
            {
                int i1;
                if (row == 5)
                {
                    cursorFlags |= 1;
                    cursorFlags &= -3;
                    if (column < 3)
                    {
                        cursorFlags |= 8;
                    }
                    else
                    {
                        cursorFlags &= -9;
                        column = 3;
                    }
                }
                else
                {
                    i1 = (row - 1) * 7 + column;
                    cursorFlags |= 1;
                    cursorFlags |= 2;
                    if (column > 5) column = 5;
                    if (column < 5)
                    {
                        cursorFlags |= 8;
                    }
                    else
                    {
                        cursorFlags &= -9;
                    }
                }
            }
            Assets.setSoftKeys(-1, 0);

            return direction != 0;
        }
        return false;
    }

    public void drawPanel(Graphics paramLoader) {
        int i = Assets.images[13].getWidth();
        int j = Assets.images[13].getHeight();
        int n = i;
        int i2 = Assets.fontHeight;
        // Centers the panel; the matching translate at the end must undo exactly this offset.
        paramLoader.translate(areaWidth - i >> 1, screenHeight - j >> 1);
        paramLoader.drawImage(Assets.images[13], 0, 0, 0x10 | 0x4);
        int i3 = row == 0 ? 0 : 1;
        int i4 = column;
        // Row 0 column 0 gives -1, which selects the all-stages summary; other row 0 columns index
        // stageStats[column - 1]. Rows 1..4 use carStats[(row - 1) * 7 + column], and row 5 pages
        // bestTimes.
        int i5 = i3 == 0 ? column - 1 : row - 1;
        if (row == 5)
        {
            i3 = 3;
        }
        int i6 = 20;
        if ((i3 == 0) && (i5 == -1))
        {
            drawOutlinedText(paramLoader, optionLabels[0], 16, 12 + (i6 - i2 >> 1), 0x10 | 0x4, 16777215, 8421504, 4210752);
            int i8 = 80;
            int i13 = 0;
            int i10 = 40;
            for (int i15 = 0; i15 < stageStats.length; i15++) {
                Assets.drawSprite(paramLoader, 1, 7, i8 - 20, i10, 0x10 | 0x8);
                Assets.drawIndexedSprite(paramLoader, 0, 5, i8 - 19, i10, 0x10 | 0x4, 1 + i15);
                int[] arrayOfInt1 = stageStats[i15];
                i13 += arrayOfInt1[3];
                drawTime(paramLoader, i8, i10, arrayOfInt1[2]);
                currentScore = arrayOfInt1[2];
                // Each stage time is copied into buffer2 for the upload, so stageStats may hold at
                // most 20 stages.
                buffer2[i15] = currentScore;
                drawPoints(paramLoader, i8 + 60, i10, arrayOfInt1[3], 8);
                i10 += i6;
            }
            // Only the first six stages are checked and uploaded.
            for (int i15 = 0; i15 < 6; i15++)
            {
                if (buffer2[i15] != 0)
                {
                    paused = true;
                    break;
                }
            }
            if (paused)
            {
                paramLoader.drawImage(IniD_3D_RESTORE.uploadIcon, -11, 285, 0x24);
            }
            i10 += 8;
        } else if (i3 == 3)
        {
            drawOutlinedText(paramLoader, "\u4efb\u52a1\u6a21\u5f0f ", 16, 12 + (i6 - i2 >> 1), 0x10 | 0x4, 16777215, 8421504, 4210752);
            int i8 = 80;
            // Column c shows bestTimes entries 6c..6c+5, numbered from 1; only the low 24 bits are
            // shown as points.
            int i7 = 6 * column;
            int i11 = 40;
            for (int i10 = 0; (i10 < 6) && (i7 + i10 <= bestTimes.length - 1); i10++)
            {
                Assets.drawSprite(paramLoader, 1, 44, i8 - 20, i11, 0x10 | 0x8);
                drawNumber(paramLoader, 5, 12, i7 + i10 + 1, i8 - 19, i11, 2, 0x10 | 0x4);
                drawPoints(paramLoader, i8 + 60, i11, bestTimes[(i7 + i10)] & 0xFFFFFF, 8);
                i11 += i6;
            }
            i11 += 8;
        }
        else
        {
            String title;
            String str1;
            int[] arrayOfInt2;
            if (i3 == 0)
            {
                i4 = stageLayout[i5][2];
                title = optionLabels[0];
                str1 = null;
                arrayOfInt2 = stageStats[i5];
            }
            else
            {
                title = optionLabels[1];
                str1 = cardNamesA[i5][0];
                arrayOfInt2 = carStats[i5 * 7 + i4];
            }
            int i15 = 16;
            paramLoader.setColor(16777215);
            drawOutlinedText(paramLoader, title, i15, 12 + (i6 - i2 >> 1), 0x10 | 0x4, 16777215, 8421504, 4210752);
            int i10 = 32;
            drawOutlinedText(paramLoader, nameList[i4][1], i15, i10, 0x10 | 0x4, 16777215, 8421504, 4210752);
            i10 += i2;
            drawOutlinedText(paramLoader, nameList[i4][0], i15, i10, 0x10 | 0x4, 16777215, 8421504, 4210752);
            if (str1 != null)
            {
                i10 += i2;
                paramLoader.setColor(16711680);
                // The card name must contain "(": the part before it and the part from it are
                // drawn on two lines.
                drawOutlinedText(paramLoader, str1.substring(0, str1.indexOf("(")), n - 12, i10, 0x10 | 0x8, 16711680, 8388608, 4194304);
                i10 += i2;
                drawOutlinedText(paramLoader, str1.substring(str1.indexOf("(")), n - 12, i10, 0x10 | 0x8, 16711680, 8388608, 4194304);
            }
            i10 += i2 + 10;
            int i7 = 80;
            if (arrayOfInt2 != null)
            {
                for (int i14 = 0; i14 < 5; i14++)
                {
                    paramLoader.setColor(8421504);

                    Assets.drawSprite(paramLoader, 0, 10 + i14, i7, i10, 0x10 | 0x8);

                    // Per-entry stats are (time, points) pairs from index 2: time at 2 + 2k,
                    // points at 3 + 2k, for k = 0..4.
                    drawTime(paramLoader, i7 + 4, i10, arrayOfInt2[(2 + i14 * 2 + 0)]);

                    drawPoints(paramLoader, i7 + 60, i10, arrayOfInt2[(2 + i14 * 2 + 1)], 8);

                    i10 += i6;
                }
            }
        }
        paramLoader.translate(-(areaWidth - i >> 1), -(screenHeight - j >> 1));
    }

    public void onKeyPressed2(int paramInt)
    {
        switch (screenState) {
            case 3:
            case 4:
                if ((paramInt == 131072) || (paramInt == 65536)) {
                    screenState = 1;
                    pendingLines = null;
                    moveCursor(0);
                }
                break;
            case 1:
                switch (paramInt) {
                    case (8 * 512):
                        if (moveCursor(4)) animDir = 1;
                        break;
                    case (16 * 512):
                        if (moveCursor(1)) animDir = 1;
                        break;
                    case (32 * 512):
                        if (moveCursor(2)) animDir = 1;
                        break;
                    case (64 * 512):
                        if (moveCursor(8)) animDir = 1;
                        break;
                    case (512 * 512):
                        screenState = 5;
                        break;
                    case (256 * 512):
                        // The upload runs only from the summary page at row 0, column 0, and only
                        // once some stage time is recorded. Score = scoreLimit minus six stage
                        // times in hundredths of a second. For example, six times of 20000 give
                        // 144000 - 120000 = 24000, and no recorded times give 0.
                        if (row == 0 && column == 0 && paused) {
                            int[] scores = new int[6];

                            // stages without a recorded time count as 4 minutes
                            for (int i = 0; i < 6; i++) {
                                if (buffer2[i] == 0) {
                                    scores[i] = 4 * 6000;
                                } else {
                                    scores[i] = buffer2[i];
                                }
                            }

                            for (int i = 0; i < 6; i++) {
                                scoreLimit -= scores[i];
                            }

                            IniD_3D_RESTORE.bestScore = IniD_3D_RESTORE.loadBestScore();

                            // The score is sent only when it beats the stored best, and it is
                            // saved as the new best only after a successful upload.
                            if (IniD_3D_RESTORE.bestScore < scoreLimit) {

                                boolean status = Navigator.upload(2, scoreLimit);
                                if (status) {
                                    Navigator.busy = true;
                                    PromptCanvas.show(new String[] { "\u4e0a\u4f20\u6210\u529f" }, "", "\u8fd4\u56de\u6e38\u620f");
                                    Navigator.busy = false;
                                    MusicPlayer.resume();
                                    IniD_3D_RESTORE.saveBestScore(scoreLimit);
                                } else {
                                    Navigator.busy = true;
                                    PromptCanvas.show(new String[] { "\u7f51\u7edc\u5f02\u5e38\uff0c\u4e0a\u4f20\u5931\u8d25\uff01" }, "", "\u8fd4\u56de\u6e38\u620f");
                                    Navigator.busy = false;
                                    MusicPlayer.resume();
                                }
                            } else {
                                Navigator.busy = true;
                                PromptCanvas.show(new String[] { "\u60a8\u6b64\u6b21\u7684\u5206\u6570\u672a\u8d85", "\u8fc7\u524d\u6b21\uff0c\u4e0a\u4f20\u5931\u8d25\u3002" }, "", "\u8fd4\u56de\u6e38\u620f");
                                Navigator.busy = false;
                                MusicPlayer.resume();
                            }
                            // scoreLimit is subtracted from in place, so it must be put back to
                            // 144000 before the next press.
                            scoreLimit = 48000 * 3;
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Returns 5 while the stage select is shown and 1 once it is left.
     */
    public int updateStageSelect() {
        int i = 5;

        switch (screenState) {
        case 255:
            row = 0;
            column = 0;
            // 10 is 2 | 8: down and right are allowed at the start position, then moveCursor(0)
            // recomputes them.
            cursorFlags = 10;

            loadSlotImage(13, "/plate00", true);

            moveCursor(0);
            frameCounter = 0;
            screenState = 1;
            break;
        case 1:
            onKeyPressed2(Settings.pressedKey);
            frameCounter += 1;
            break;
        }

        if (screenState == 5) {
            Assets.setSoftKeys(-1, -1);
            i = 1;
            MusicPlayer.setPlaying(musicId, false);
            musicId = -1;
        }
        return i;
    }

    public void drawCursorHints(Graphics paramLoader, int paramInt)
    {
        int i = row == 0 ? 0 : 1;
        int j = i == 0 ? column - 1 : row - 1;

        Assets.drawBackground(paramLoader, frameCounter);
        Assets.drawSprite(paramLoader, 2, 6, 0, 0, 0x10 | 0x4);
        Assets.drawSprite(paramLoader, 2, 7, 0, screenHeight, 0x20 | 0x4);
        Assets.drawRegion(paramLoader, Assets.images[7], 0, 15, 0, (20 * titleRows[animIndex]), Assets.images[7].getWidth(), 20, 0);
        Assets.images[13].getWidth();
        int k = Assets.images[13].getHeight();
        drawPanel(paramLoader);

        // arrows blink on every other frame
        if (frameCounter % 2 != 0) {
            if ((cursorFlags & 0x1) != 0)
            {
                Assets.drawSprite(paramLoader, 1, 18, leftX + 1 + 1, centerY + 20, 0x4 | 0x2);
            }
            if ((cursorFlags & 0x2) != 0)
            {
                Assets.drawSprite(paramLoader, 1, 19, rightX - 1 - 1, centerY + 20, 0x8 | 0x2);
            }
            if ((cursorFlags & 0x4) != 0)
            {
                // Column-left and column-right hints go above and below the panel, so the panel
                // height k sets their y position.
                Assets.drawSprite(paramLoader, 1, 20, centerX, (Assets.canvasHeight - k >> 1) - 1 - 1, 0x1 | 0x20);
            }
            if ((cursorFlags & 0x8) != 0)
            {
                Assets.drawSprite(paramLoader, 1, 21, centerX, (Assets.canvasHeight + k >> 1) + 1 + 1, 0x1 | 0x10);
            }
        }
    }

    /**
     * Time is in hundredths of a second with 6000 per minute, e.g. 12345 is drawn as 02'03"45.
     */
    public void drawTime(Graphics paramLoader, int paramInt1, int paramInt2, int paramInt3) {
        int i = paramInt3 / 6000;
        String str1 = new StringBuffer().append(i < 10 ? "0" : "").append(i).toString();
        int j = paramInt3 % 6000 / 100;
        String str2 = new StringBuffer().append(j < 10 ? "0" : "").append(j).toString();
        int k = paramInt3 % 100;
        String str3 = new StringBuffer().append(k < 10 ? "0" : "").append(k).toString();
        String str4 = new StringBuffer().append(str1).append("'").append(str2).append("\"").append(str3).toString();
        Assets.drawFontString(paramLoader, str4, paramInt1, paramInt2, 0, 0);
    }

    /**
     * Zero-pads to paramInt4 digits and keeps only the last ones, e.g. 1234 with 8 gives
     * 00001234pt. Longer values lose their leading digits.
     */
    public void drawPoints(Graphics paramLoader, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
    {
        String str1 = new StringBuffer().append("0000000000").append(paramInt3).toString();
        String str2 = str1.substring(str1.length() - paramInt4, str1.length());
        Assets.drawFontString(paramLoader, new StringBuffer().append(str2).append("pt").toString(), paramInt1, paramInt2, 0, 0);
    }

    /**
     * Both 8192 and 4096 go back and both 16384 and 32768 go forward; the page index wraps at
     * either end.
     */
    public void onHelpKey(int paramInt) {
        if (screenState == 1) {
            if (paramInt == 8192 || paramInt == 4096) {
                if (helpPage - 1 < 0) {
                    helpPage = helpPages.length - 1;
                } else {
                    helpPage--;
                }
            } else if (paramInt == 16384 || paramInt == 32768) {
                if (helpPage + 1 >= helpPages.length) {
                    helpPage = 0;
                } else {
                    helpPage++;
                }
            } else if (paramInt == 262144) {
                helpPage = 0;
                screenState = 2;
            }
        }
    }

    /**
     * Returns 6 while help is shown and 1 once it is left.
     */
    public int updateExtraMenu() {
        int i = 6;
        switch (screenState) {
        case 1:
            onHelpKey(Settings.pressedKey);
            frameCounter++;
            break;
        case 255:
            Assets.setSoftKeys(-1, 0);
            frameCounter = 0;
            loadSlotImage(15, "/plate02", true);
            screenState = 1;
            break;
        }

        if (screenState == 2) {
            Assets.setSoftKeys(-1, -1);
            i = 1;
            MusicPlayer.setPlaying(musicId, false);
            musicId = -1;
        }
        return i;
    }

    public void drawExtraMenu(Graphics paramLoader, int paramInt) {
        if (screenState != 1) return;
        int i1 = 218;
        int i2 = 232;
        int i3 = centerX - 109;
        int i4 = centerX + 109;
        int i5 = centerY - 124;
        int y = Assets.fontHeight;
        Assets.drawBackground(paramLoader, frameCounter);
        Assets.drawSprite(paramLoader, 2, 6, 0, 0, 0x10 | 0x4);
        Assets.drawSprite(paramLoader, 2, 7, 0, screenHeight, 0x20 | 0x4);
        Assets.drawRegion(paramLoader, Assets.images[7], 0, 15, 0, 180, Assets.images[7].getWidth(), 20, 0);
        // frame: top edge, four middle tiles, bottom edge
        Assets.drawRegion(paramLoader, Assets.images[15], i3, i5, 0, 0, 218, 16, 0);
        int i6 = i5 + 16;
        for (int i7 = 0; i7 < 4; i7++) {
            Assets.drawRegion(paramLoader, Assets.images[15], i3, i6, 0, 16, 218, 58, 0);
            i6 += 58;
        }
        // The frame is 16 + 4 * 58 + 16 = 264 pixels high; the bottom edge is the last 16 rows of
        // the image.
        Assets.drawRegion(paramLoader, Assets.images[15], i3, i5 + 232 + 16, 0, Assets.images[15].getHeight() - 16, 218, 16, 0);
        int i7 = i5 + 3;
        int page = helpPage;
        // Pages are '|'-separated lines; the first line is the outlined heading.
        String[] lines = split(helpPages[page], '|');
        paramLoader.setColor(16711680);
        i7 += 3;
        paramLoader.drawString(new StringBuffer("(").append(page + 1).append("/").append(helpPages.length).append(")").toString(),
                i4 - 8, i7, 0x10 | 0x8);
        drawOutlinedText(paramLoader, lines[0], i3 + 12, i7, 0x10 | 0x4, 16776960, 8421504, 4210752);
        int i8 = i7 + y;
        paramLoader.setColor(16777215);
        for (int i9 = 1; i9 < lines.length; i9++) {
            paramLoader.drawString(lines[i9], i3 + 12, i8, 0x10 | 0x4);
            i8 += y;
        }
        if (frameCounter % 2 != 0) {
            Assets.drawSprite(paramLoader, 2, 2, i3 - 10, centerY, 0x4 | 0x2);
            Assets.drawSprite(paramLoader, 2, 3, i4 + 10, centerY, 0x8 | 0x2);
        }
    }

    private void onRowKey(int paramInt) {
        if (screenState == 1) switch (paramInt) {
        case 4096:
        case 32768:
            int i = 5;
            // Adding 5 before the modulo keeps the row in 0..4 when moving up from row 0.
            selectedRow = (selectedRow + (paramInt == 4096 ? -1 : 1) + i) % i;
            animDir = 1;
            break;
        case 8192:
        case 16384:
        case 65536:
        case 131072:
            if (selectedRow < 5)
            {
                if (paramInt == 8192)
                    optionValues[selectedRow] = ((optionValues[selectedRow] + itemTable[selectedRow].length - 2) % (itemTable[selectedRow].length - 1));
                else {
                    optionValues[selectedRow] = ((optionValues[selectedRow] + 1) % (itemTable[selectedRow].length - 1));
                }

                switch (selectedRow) {
                case 0:
                    // Row 0 also applies the value to the music level at once.
                    defaultLevel = optionValues[selectedRow];
                    MusicPlayer.setLevel(defaultLevel);
                    break;
                case 1:
                    alarm = optionValues[selectedRow];
                    break;
                case 2:
                    defaultOption2 = optionValues[selectedRow];
                    break;
                case 3:
                    viewMode = optionValues[selectedRow];
                    break;
                case 4:
                    bgmOption = optionValues[selectedRow];
                    // A non-zero bgmOption resets cellWidth to 0.
                    if (bgmOption != 0)
                        cellWidth = 0;
                    break;
                }
            }
            animDir = 2;
            break;
        case 262144:
            screenState = 2;
            break;
        }
    }
}

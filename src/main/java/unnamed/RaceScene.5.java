package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Draws the race selection screens, the loading progress and the pre-race intro. Which of these
 * appears depends on the shared screenState.
 */
public class RaceScene
    implements Scene
{

    Behavior controller = new ScreenListener(this);

    public static boolean paused = false;
    public static int areaWidth;
    public static int screenHeight;
    public static int leftX;
    public static int clipX;
    public static int clipY;
    public static int areaTop;
    int[] animFrames = null;
    int focus = 0;
    private String[] titles = null;
    private String[][] trackNames;
    private String[][] dialogTexts;
    private String[][] missionTexts;
    private String[][] challengeTexts;
    private final short[][] cardDataShort;
    private int[] cursorSlots;
    private int wheelOffset;   // 列表滚动偏移（0=停）
    private int loadStep;
    private int introTimer;
    private int focusRow;      // 当前焦点所在行 0上/1下
    private int driverIndex;
    private int cursor;
    private int trackIndex;
    private int prevDriverIndex;
    private int prevCursor;
    private int prevTrackIndex;
    private int cursorFlags;   // 方向箭头显示位
    int dialogState;
    int dlgChoice;
    private int[][] recordTable;
    private int[] unlockFlags;
    private byte[] cardLevels;
    private int[] bestTimes;
    /**
     * 255 draws nothing, 2 is loading, 3 is the intro, 9 adds a dialog, and any other value shows
     * the selection panels.
     */
    public static int screenState = 0;
    private short[][] carVariants;
    public static final short[][] freeRaceTable;
    private final short[][] trackTable;
    private final short[][] missionTable;
    private final short[][] challengeTable;
    private int frameCounter;
    private int bottomDriver;
    private int topDriver;
    private int mode;
    private int counter;
    String[][] nameList;
    int raceCount;
    /**
     * Cursor positions beyond this index are drawn hatched with a label.
     */
    int maxUnlockedIndex;

    /**
     * Draws one frame for the current screenState. It reads the selection fields and only writes
     * prevDriverIndex.
     */
    public void drawSelectScreen(Graphics graphics, int i) {
        // These locals shadow the fields so that the mode switch below can redirect focusRow and
        // driverIndex for this frame only, without changing the stored selection.
        int focusRow = this.focusRow;
        int driverIndex = this.driverIndex;
        int cursor = this.cursor;
        int trackIndex = this.trackIndex;
        int rowTop = 60;
        int x = 0;
        int y = 0;
        // State 255 draws nothing at all, not even the background.
        if (screenState == 255) {
            return;
        }
        RaceScreen.drawBackground(graphics, frameCounter);
        RaceScreen.drawFrame(graphics, 2, 6, 0, 0, 4 | 0x10);
        RaceScreen.drawFrame(graphics, 2, 7, 0, screenHeight, 4 | 0x20);
        // The header strip is cut from a sheet of 20 px tall frames. animFrames[focus] picks the
        // frame, so frame 3 starts at source y 60.
        RaceScreen.drawRegion(graphics, RaceScreen.images[7], 0, 15, 0, 20 * animFrames[focus], RaceScreen.images[7].getWidth(), 20, 0);
        // States 2 (loading) and 3 (intro) replace the selection panels entirely.
        if (screenState != 2 && screenState != 3) {
            int sideWidth = 98;
            int[] tops = new int[3];
            int[] bottoms = new int[3];
            int[] centers = new int[3];
            int middleWidth = 30;
            // Three horizontal bands: a 30 px middle band centred on the screen, with a 98 px band
            // above and below. With a height of 320 the bounds are 47/145, 145/175 and 175/273.
            centers[1] = RaceScreen.height >> 1;
            tops[1] = centers[1] - (middleWidth >> 1);
            bottoms[1] = centers[1] + (middleWidth >> 1);
            tops[0] = tops[1] - sideWidth;
            bottoms[0] = tops[1];
            centers[0] = tops[0] + (sideWidth >> 1);
            tops[2] = bottoms[1];
            bottoms[2] = tops[2] + sideWidth;
            centers[2] = tops[2] + (sideWidth >> 1);
            // 各面板所在行（-1 = 不显示）
            int driverRow = 0;
            int carRow = 1;
            int trackRow = 2;
            int infoRow = -1;
            // Row layout per mode, with -1 hiding a panel. Mode 0 shows driver and car. Mode 1
            // shows driver and track. Modes 2 and 3 show info and track, or track and driver. Mode
            // 4 shows driver and car until focusRow reaches 2, then car and track with focus
            // forced to the lower row.
            switch (mode) {
                case 0:
                    driverRow = 0;
                    carRow = 2;
                    trackRow = -1;
                    break;
                case 1:
                    driverRow = 0;
                    carRow = -1;
                    trackRow = 2;
                    break;
                case 2:
                    if (this.focusRow == 1) {
                        driverRow = -1;
                        carRow = -1;
                        trackRow = 2;
                        infoRow = 0;
                        break;
                    }
                    driverRow = 2;
                    carRow = -1;
                    trackRow = 0;
                    infoRow = -1;
                    focusRow = 1;
                    // In modes 2 and 3, while the track row is not focused, the lower panel is
                    // drawn with the track index in place of a driver index. The outgoing panel
                    // follows prevTrackIndex.
                    driverIndex = this.trackIndex;
                    this.prevDriverIndex = prevTrackIndex;
                    break;
                case 3:
                    if (this.focusRow == 1) {
                        driverRow = -1;
                        carRow = -1;
                        trackRow = 2;
                        infoRow = 0;
                        break;
                    }
                    driverRow = 2;
                    carRow = -1;
                    trackRow = 0;
                    infoRow = -1;
                    focusRow = 1;
                    driverIndex = this.trackIndex;
                    this.prevDriverIndex = prevTrackIndex;
                    break;
                case 4:
                    if (this.focusRow < 2) {
                        driverRow = 0;
                        carRow = 2;
                        trackRow = -1;
                        break;
                    }
                    focusRow = 1;
                    driverRow = -1;
                    carRow = 0;
                    trackRow = 2;
                    break;
                default:
                    break;
            }
            // The layout is 240 px wide. Strips start at -offsetX and span the whole width so they
            // reach both edges of a wider screen; a width of 320 gives offsetX 40.
            int offsetX = RaceScreen.width - 240 >> 1;
            if (driverRow != -1) {
                if (driverRow == 0) {
                    int stripY = 144;
                    graphics.setColor(130, 104, 130);
                    graphics.fillRect(-offsetX, stripY, RaceScreen.width, 8);
                    // The highlight fill marks the focused row: y 44 to 152 for the top row and
                    // 174 to 281 for the bottom row.
                    if (focusRow == 0) {
                        int fillY = 44;
                        graphics.setColor(16315763);
                        graphics.fillRect(-offsetX, fillY, RaceScreen.width, 108);
                    }
                    y = 152;
                    graphics.setColor(100, 0, 50);
                    graphics.fillRect(-offsetX, y, RaceScreen.width, 3);
                } else if (driverRow == 2) {
                    int stripY = 273;
                    graphics.setColor(130, 104, 130);
                    graphics.fillRect(-offsetX, stripY, RaceScreen.width, 8);
                    if (focusRow == 1) {
                        int fillY = 174;
                        graphics.setColor(16315763);
                        graphics.fillRect(-offsetX, fillY, RaceScreen.width, 107);
                    }
                    y = 281;
                    graphics.setColor(100, 0, 50);
                    graphics.fillRect(-offsetX, y, RaceScreen.width, 3);
                }
                if (driverRow == 0) {
                    x = 18;
                    y = 48;
                } else if (driverRow == 2) {
                    x = 18;
                    y = 178;
                }
                int slide = 0;
                int nextSlide = 0;
                int sliding = 0;
                // The driver panel scrolls only when it has focus: focus on row 0, or focus on row
                // 1 with the panel in the bottom row. Otherwise it is drawn still at x.
                if (focusRow != 0 && (focusRow != 1 || driverRow != 2)) {
                    graphics.drawImage(RaceScreen.images[33], x, y, 0);
                } else {
                    // The wheel offset moves 64 px per unit. Java's remainder keeps the sign, so
                    // offset 2 gives slide 128 and offset -1 gives -64. The neighbouring panel
                    // sits one full width (240) away, so offset 2 puts it at -112 and offset -1 at
                    // 176.
                    slide = (wheelOffset << 6) % 240;
                    // nextSlide stays 0 only when the wheel is at rest. That is why every
                    // "nextSlide != 0" check below means that a second panel is scrolling through.
                    if (wheelOffset > 0) {
                        nextSlide = slide - 240;
                    }
                    if (wheelOffset < 0) {
                        nextSlide = slide + 240;
                    }
                    graphics.drawImage(RaceScreen.images[33], x + slide, y, 0);
                    if (nextSlide != 0) {
                        graphics.drawImage(RaceScreen.images[33], x + nextSlide, y, 0);
                    }
                    sliding = 1;
                }
                if (driverRow == 0) {
                    x = 70;
                    y = 49;
                } else if (driverRow == 2) {
                    x = 70;
                    y = 179;
                }
                RaceScreen.drawFrame(graphics, 4, 1, x + slide, y, 0);
                if (nextSlide != 0) {
                    RaceScreen.drawFrame(graphics, 4, 1, x + nextSlide, y, 0);
                }
                if (driverRow == 0) {
                    x = 18;
                    y = 48;
                } else if (driverRow == 2) {
                    x = 18;
                    y = 178;
                }
                x += 30;
                y += 22;
                // A slot value of -1 hides the overlay for the current panel. The scrolling
                // neighbour always uses slot 2.
                if (cursorSlots[0] != -1) {
                    graphics.drawImage(RaceScreen.images[38 + cursorSlots[0]], x + slide, y, 0);
                }
                if (nextSlide != 0) {
                    graphics.drawImage(RaceScreen.images[38 + cursorSlots[2]], x + nextSlide, y, 0);
                }
                y = bottoms[driverRow];
                int shownDriver = driverIndex;
                int prevDriver = this.prevDriverIndex;
                x = 100;
                if (driverRow == 0) {
                    y = 127;
                } else if (driverRow == 2) {
                    y = 257;
                }
                graphics.setColor(255, 247, 115);
                // Names are shown as column 1, a dash, then column 0 of nameList.
                graphics.drawString(new StringBuffer(String.valueOf(nameList[driverIndex][1])).append("-").append(nameList[driverIndex][0]).toString(),
                        x + slide, y, 1 | 0x10);
                if (nextSlide != 0) {
                    graphics.drawString(new StringBuffer(String.valueOf(nameList[this.prevDriverIndex][1])).append("-")
                            .append(nameList[this.prevDriverIndex][0]).toString(), x + nextSlide, y, 1 | 0x10);
                }
                if (driverRow == 0) {
                    x = 156 + slide;
                    y = 72;
                } else if (driverRow == 2) {
                    x = 156 + slide;
                    y = 201;
                }
                drawPortrait(graphics, 18 + shownDriver, x, y, 4 | 0x10);
                if (nextSlide != 0) {
                    x = 156 + nextSlide;
                    drawPortrait(graphics, 18 + prevDriver, x, y, 4 | 0x10);
                }
                int arrowBase = 0;
                int arrowSheet = 6;
                int arrowFlags = arrowBase | 1 | 2;
                // Mode 0 shows no side arrows on the driver panel.
                if (mode == 0) {
                    arrowFlags = 0;
                }
                if (driverRow == 0) {
                    y = 48;
                } else if (driverRow == 2) {
                    y = 179;
                }
                // The focused, sliding panel blinks its side arrows (frames 2 and 3) on odd
                // frames, and only once the slide has settled at 0. Unfocused panels show the
                // static frames 0 and 1 instead.
                if (sliding == 1 && frameCounter % 2 != 0 && slide == 0) {
                    if ((arrowFlags & 1) != 0) {
                        RaceScreen.drawFrame(graphics, 2, 2, 2, y, 0);
                    }
                    if ((arrowFlags & 2) != 0) {
                        RaceScreen.drawFrame(graphics, 2, 3, 166, y, 0);
                    }
                } else if (sliding == 0) {
                    if ((arrowFlags & 1) != 0) {
                        RaceScreen.drawFrame(graphics, 2, 0, 2, y, 0);
                    }
                    if ((arrowFlags & 2) != 0) {
                        RaceScreen.drawFrame(graphics, 2, 1, 166, y, 0);
                    }
                }
            }
            if (infoRow != -1) {
                y = tops[infoRow];
                if (mode == 2) {
                    int width = RaceScreen.images[45].getWidth();
                    int height = RaceScreen.images[45].getHeight();
                    x = 80;
                    int boxY = 49;
                    graphics.drawImage(RaceScreen.images[45], x, boxY, 4 | 0x10);
                    int topLimit = areaTop - 1;
                    // The clip limits the wrapped text to the box image. It must then be restored
                    // to the full area before the strips and portrait below are drawn.
                    graphics.setClip(x, boxY, width, height);
                    boxY += 2;
                    x += 6;
                    graphics.setColor(0);
                    // Entry 0 of each text row is the title drawn in the track panel, so only
                    // entries 1 onward are wrapped here. A row holding only a title gives an empty
                    // body.
                    String[] lines = new String[missionTexts[cursor].length - 1];
                    for (int index = 0; index < lines.length; index++) {
                        lines[index] = missionTexts[cursor][index + 1];
                    }
                    RaceScreen.drawWrappedText(graphics, lines, x, boxY, width - 10, height - 2);
                    graphics.setClip(clipX, clipY, areaWidth, screenHeight);
                    int stripY = 144;
                    graphics.setColor(130, 104, 130);
                    graphics.fillRect(-offsetX, stripY, RaceScreen.width, 8);
                    y = 152;
                    graphics.setColor(100, 0, 50);
                    graphics.fillRect(-offsetX, y, RaceScreen.width, 3);
                    drawPortrait(graphics, 18, 0, 72, 0);
                } else if (mode == 3) {
                    int width = RaceScreen.images[45].getWidth();
                    int height = RaceScreen.images[45].getHeight();
                    x = 80;
                    int boxY = 49;
                    graphics.drawImage(RaceScreen.images[45], x, boxY, 4 | 0x10);
                    int topLimit = areaTop - 1;
                    graphics.setClip(x, boxY, width, height);
                    boxY += 2;
                    x += 6;
                    graphics.setColor(0);
                    String[] lines = new String[challengeTexts[cursor].length - 1];
                    for (int index = 0; index < lines.length; index++) {
                        lines[index] = challengeTexts[cursor][index + 1];
                    }
                    RaceScreen.drawWrappedText(graphics, lines, x, boxY, width - 10, height - 2);
                    graphics.setClip(clipX, clipY, areaWidth, screenHeight);
                    int stripY = 144;
                    graphics.setColor(130, 104, 130);
                    graphics.fillRect(-offsetX, stripY, RaceScreen.width, 8);
                    y = 152;
                    graphics.setColor(100, 0, 50);
                    graphics.fillRect(-offsetX, y, RaceScreen.width, 3);
                    drawPortrait(graphics, 26, 0, 72, 0);
                }
            }
            if (carRow != -1) {
                if (carRow == 0) {
                    int stripY = 144;
                    graphics.setColor(130, 104, 130);
                    graphics.fillRect(-offsetX, stripY, RaceScreen.width, 8);
                    if (focusRow == 0) {
                        int fillY = 44;
                        graphics.setColor(16315763);
                        graphics.fillRect(-offsetX, fillY, RaceScreen.width, 108);
                    }
                    y = 152;
                    graphics.setColor(100, 0, 50);
                    graphics.fillRect(-offsetX, y, RaceScreen.width, 3);
                } else if (carRow == 2) {
                    int stripY = 273;
                    graphics.setColor(130, 104, 130);
                    graphics.fillRect(-offsetX, stripY, RaceScreen.width, 8);
                    if (focusRow == 1) {
                        int fillY = 174;
                        graphics.setColor(16315763);
                        graphics.fillRect(-offsetX, fillY, RaceScreen.width, 107);
                    }
                    y = 281;
                    graphics.setColor(100, 0, 50);
                    graphics.fillRect(-offsetX, y, RaceScreen.width, 3);
                }
                if (carRow == 0) {
                    x = 18;
                    y = 48;
                } else if (carRow == 2) {
                    x = 18;
                    y = 178;
                }
                int slide = 0;
                int nextSlide = 0;
                int sliding = 0;
                // The car panel scrolls only while its row holds focus. Unlike the driver panel,
                // it wraps on the real screen width instead of 240.
                if (focusRow == 0 && carRow == 0 || focusRow == 1 && carRow == 2) {
                    slide = (wheelOffset << 6) % RaceScreen.width;
                    if (wheelOffset > 0) {
                        nextSlide = slide - RaceScreen.width;
                    }
                    if (wheelOffset < 0) {
                        nextSlide = slide + RaceScreen.width;
                    }
                    graphics.drawImage(RaceScreen.images[33], x + slide, y, 0);
                    if (nextSlide != 0) {
                        graphics.drawImage(RaceScreen.images[33], x + nextSlide, y, 0);
                    }
                    sliding = 1;
                } else {
                    graphics.drawImage(RaceScreen.images[33], x, y, 0);
                }
                if (mode == 0) {
                    y = 179;
                    int classFrame = 7;
                    // Frames 4, 5 and 6 mark cursor 0, 1 and 2, and every later entry uses frame
                    // 7. The number drawn beside the frame is one-based.
                    if (this.cursor == 0) {
                        classFrame = 4;
                    }
                    if (this.cursor == 1) {
                        classFrame = 5;
                    }
                    if (this.cursor == 2) {
                        classFrame = 6;
                    }
                    RaceScreen.drawFrameNumber(graphics, 4, 8, 62 + slide, y, 4 | 0x10, this.cursor + 1);
                    RaceScreen.drawFrame(graphics, 4, classFrame, 73 + slide, y, 4 | 0x10);
                    RaceScreen.drawFrame(graphics, 4, 0, 90 + slide, y, 4 | 0x10);
                    if (nextSlide != 0) {
                        int prevClassFrame = 7;
                        if (prevCursor == 0) {
                            prevClassFrame = 4;
                        }
                        if (prevCursor == 1) {
                            prevClassFrame = 5;
                        }
                        if (prevCursor == 2) {
                            prevClassFrame = 6;
                        }
                        RaceScreen.drawFrameNumber(graphics, 4, 8, 62 + nextSlide, y, 4 | 0x10, prevCursor + 1);
                        RaceScreen.drawFrame(graphics, 4, prevClassFrame, 73 + nextSlide, y, 4 | 0x10);
                        RaceScreen.drawFrame(graphics, 4, 0, 90 + nextSlide, y, 4 | 0x10);
                    }
                } else {
                    if (carRow == 0) {
                        y = 49;
                    } else if (carRow == 2) {
                        y = 179;
                    }
                    RaceScreen.drawFrame(graphics, 4, 3, 54 + slide, y, 0);
                    if (nextSlide != 0) {
                        RaceScreen.drawFrame(graphics, 4, 3, 54 + nextSlide, y, 0);
                    }
                }
                if (carRow == 0) {
                    x = 18;
                    y = 48;
                } else if (carRow == 2) {
                    x = 18;
                    y = 178;
                }
                x += 30;
                y += 22;
                if (cursorSlots[1] != -1) {
                    graphics.drawImage(RaceScreen.images[38 + cursorSlots[1]], x + slide, y, 0);
                }
                if (nextSlide != 0) {
                    graphics.drawImage(RaceScreen.images[38 + cursorSlots[2]], x + nextSlide, y, 0);
                }
                // Mode 0 reads free-race rows and all other modes read card rows. Column 2 is the
                // driver shown, indexing nameList and portrait image 18 + driver.
                short[] current = mode == 0 ? freeRaceTable[cursor] : cardDataShort[cursor];
                short[] previous = mode == 0 ? freeRaceTable[prevCursor] : cardDataShort[prevCursor];
                x = 100;
                if (carRow == 0) {
                    y = 127;
                } else if (carRow == 2) {
                    y = 257;
                }
                short driver = current[2];
                graphics.setColor(255, 247, 115);
                graphics.drawString(new StringBuffer(String.valueOf(nameList[driver][1])).append("-").append(nameList[driver][0]).toString(),
                        x + slide, y, 1 | 0x10);
                if (nextSlide != 0) {
                    short prevDriver = previous[2];
                    graphics.drawString(new StringBuffer(String.valueOf(nameList[prevDriver][1])).append("-").append(nameList[prevDriver][0])
                            .toString(), x + nextSlide, y, 1 | 0x10);
                }
                if (carRow == 0) {
                    x = 156 + slide;
                    y = 72;
                } else if (carRow == 2) {
                    x = 156 + slide;
                    y = 201;
                }
                drawPortrait(graphics, 18 + current[2], x, y, 0);
                if (nextSlide != 0) {
                    x = 156 + nextSlide;
                    y = 201;
                    drawPortrait(graphics, 18 + previous[2], x, y, 0);
                }
                int arrowBase = 0;
                int arrowSheet = 7;
                if (mode == 0) {
                    int modeSheet = 6;
                }
                int arrowFlags = arrowBase | 1 | 2;
                if (carRow == 0) {
                    y = 48;
                } else if (carRow == 2) {
                    y = 179;
                }
                if (sliding == 1 && frameCounter % 2 != 0 && slide == 0) {
                    if ((arrowFlags & 1) != 0) {
                        RaceScreen.drawFrame(graphics, 2, 2, 2, y, 0);
                    }
                    if ((arrowFlags & 2) != 0) {
                        RaceScreen.drawFrame(graphics, 2, 3, 166, y, 0);
                    }
                } else if (sliding == 0) {
                    if ((arrowFlags & 1) != 0) {
                        RaceScreen.drawFrame(graphics, 2, 0, 2, y, 0);
                    }
                    if ((arrowFlags & 2) != 0) {
                        RaceScreen.drawFrame(graphics, 2, 1, 166, y, 0);
                    }
                }
            }
            if (trackRow != -1) {
                int firstIcon = -1;
                int secondIcon = -1;
                String firstTitle = "";
                String secondTitle = "";
                int arrowBase = 0;
                int icon;
                int prevIcon;
                String title;
                String prevTitle;
                int arrowFlags;
                switch (mode) {
                    case 1:
                        icon = 27 + cursor;
                        prevIcon = 27 + prevCursor;
                        title = trackNames[cursor][0];
                        prevTitle = trackNames[prevCursor][0];
                        arrowFlags = arrowBase | 2 | 1;
                        break;
                    case 2:
                        // A mission or challenge icon comes from its car variant as 27 +
                        // variant[0] * 2 + variant[1]. Variant {1, 1} gives image 30. The table
                        // row's column 0 selects the variant.
                        icon = 27 + (carVariants[missionTable[cursor][0]][0] << 1) + carVariants[missionTable[cursor][0]][1];
                        prevIcon = 27 + (carVariants[missionTable[prevCursor][0]][0] << 1) + carVariants[missionTable[prevCursor][0]][1];
                        title = missionTexts[cursor][0];
                        prevTitle = missionTexts[prevCursor][0];
                        arrowFlags = arrowBase | 2 | 1;
                        break;
                    case 3:
                        icon = 27 + (carVariants[challengeTable[cursor][0]][0] << 1) + carVariants[challengeTable[cursor][0]][1];
                        prevIcon = 27 + (carVariants[challengeTable[prevCursor][0]][0] << 1) + carVariants[challengeTable[prevCursor][0]][1];
                        title = challengeTexts[cursor][0];
                        prevTitle = challengeTexts[prevCursor][0];
                        arrowFlags = arrowBase | 2 | 1;
                        break;
                    default:
                        icon = 27 + trackIndex;
                        prevIcon = 27 + prevTrackIndex;
                        title = trackNames[trackIndex][0];
                        prevTitle = trackNames[prevTrackIndex][0];
                        arrowFlags = arrowBase | 2 | 1;
                        break;
                }
                if (trackRow == 0) {
                    if (focusRow == 0) {
                        y = 44;
                        graphics.setColor(16315763);
                        graphics.fillRect(-offsetX, y, RaceScreen.width, 108);
                    }
                } else if (trackRow == 2 && focusRow == 1) {
                    y = 174;
                    graphics.setColor(16315763);
                    graphics.fillRect(-offsetX, y, RaceScreen.width, 107);
                }
                int slide = 0;
                int nextSlide = 0;
                int sliding = 0;
                if (trackRow == 2 && focusRow == 1) {
                    slide = (wheelOffset << 6) % RaceScreen.width;
                    if (wheelOffset > 0) {
                        nextSlide = slide - RaceScreen.width;
                    }
                    if (wheelOffset < 0) {
                        nextSlide = slide + RaceScreen.width;
                    }
                    sliding = 1;
                }
                if (trackRow == 0) {
                    x = 20;
                    y = 46;
                } else if (trackRow == 2) {
                    x = 20;
                    y = 182;
                }
                graphics.drawImage(RaceScreen.images[34], x + slide, y, 0);
                if (icon > 0) {
                    graphics.drawImage(RaceScreen.images[icon], x + 9 + slide, y + 25, 0);
                }
                // The neighbour's frame and icon are drawn only when its icon index is positive.
                if (nextSlide != 0 && prevIcon > 0) {
                    graphics.drawImage(RaceScreen.images[34], x + nextSlide, y, 0);
                    graphics.drawImage(RaceScreen.images[prevIcon], x + 9 + nextSlide, y + 25, 0);
                }
                int iconWidth = 56;
                if (trackRow == 0) {
                    y = 107;
                } else if (trackRow == 2) {
                    y = 243;
                }
                if (mode != 2 && mode != 3) {
                    if (mode == 1) {
                        int recordColumn = 2;
                        // The record table holds 7 rows per cursor entry, indexed as cursor * 7 +
                        // driverIndex, so cursor 2 with driver 3 reads row 17. Column 2 holds the
                        // value shown by formatTime. A driverIndex of 7 or more would read another
                        // cursor's rows.
                        int record = recordTable[cursor * 7 + driverIndex][2];
                        int prevRecordColumn = 2;
                        int prevRecordIndex = prevCursor * 7 + this.prevDriverIndex;
                        int prevRecord = recordTable[prevRecordIndex][2];
                        drawStyledText(graphics, "\u8bb0\u5f55 ", 30 + slide, 229, 0, 16744576, 10485760, 4194304);
                        drawStyledText(graphics, formatTime(record), 30 + slide, 255, 0, 16744576, 10485760, 4194304);
                        if (nextSlide != 0) {
                            drawStyledText(graphics, "\u8bb0\u5f55 ", 30 + nextSlide, 229, 0, 16744576, 10485760, 4194304);
                            drawStyledText(graphics, formatTime(prevRecord), 30 + nextSlide, 255, 0, 16744576, 10485760, 4194304);
                        }
                    } else if (mode == 4) {
                        y = 241;
                        int badgeX = 31;
                        short cardRow = cardDataShort[cursor][2];
                        int unlocked = unlockFlags[driverIndex];
                        // Unlock state is a bit field per driver: bit (cardRow * trackTable.length
                        // + trackIndex) of unlockFlags[driverIndex]. For example, with 5 tracks,
                        // cardRow 2 and trackIndex 3 test bit 13. Java masks an int shift count to
                        // its low 5 bits, so an index of 32 or more would wrap back onto bit 0.
                        if ((unlocked & 1 << cardRow * trackTable.length + trackIndex) != 0) {
                            RaceScreen.drawFrame(graphics, 1, 27, badgeX + slide, y, 0);
                        }
                        if (nextSlide != 0 && (unlocked & 1 << cardRow * trackTable.length + prevTrackIndex) != 0) {
                            // During a scroll the neighbour's badge is tested against
                            // prevTrackIndex, with the same driver and card row.
                            RaceScreen.drawFrame(graphics, 1, 27, badgeX + nextSlide, y, 0);
                        }
                    }
                } else {
                    int rank = 0;
                    int prevRank = 0;
                    if (mode == 2) {
                        rank = cardLevels[cursor];
                        prevRank = cardLevels[prevCursor];
                    }
                    if (mode == 3) {
                        // For challenges the rank is kept in the top byte of bestTimes. Masking
                        // with 0xff after the shift drops the sign extension, so 0x05000000 gives
                        // rank 5 and the result always lies in 0..255.
                        rank = bestTimes[cursor] >> 24 & 0xff;
                        prevRank = bestTimes[prevCursor] >> 24 & 0xff;
                    }
                    if (rank > 0) {
                        int medalFrame = 0;
                        // Ranks 1 and 2 share frame 26, 3 uses 25, 4 to 6 use 24 and 7 uses 23.
                        // Any other value draws no medal. Ranks 5 and 6 add one or two frame-37
                        // pips at +21 and +32 px from the medal.
                        switch (rank) {
                            case 1:
                            case 2:
                                medalFrame = 26;
                                break;
                            case 3:
                                medalFrame = 25;
                                break;
                            case 4:
                                medalFrame = 24;
                                break;
                            case 5:
                                medalFrame = 24;
                                break;
                            case 6:
                                medalFrame = 24;
                                break;
                            case 7:
                                medalFrame = 23;
                                break;
                            default:
                                break;
                        }
                        if (medalFrame > 0) {
                            RaceScreen.drawFrame(graphics, 1, medalFrame, 29 + slide, y, 0);
                            if (rank == 6) {
                                RaceScreen.drawFrame(graphics, 1, 37, 50 + slide, y + 1, 0);
                                RaceScreen.drawFrame(graphics, 1, 37, 61 + slide, y + 1, 0);
                            }
                            if (rank == 5) {
                                RaceScreen.drawFrame(graphics, 1, 37, 50 + slide, y + 1, 0);
                            }
                        }
                    }
                    if (nextSlide != 0 && prevRank > 0) {
                        int medalFrame = 0;
                        switch (prevRank) {
                            case 1:
                            case 2:
                                medalFrame = 26;
                                break;
                            case 3:
                                medalFrame = 25;
                                break;
                            case 4:
                                medalFrame = 24;
                                break;
                            case 5:
                                medalFrame = 24;
                                break;
                            case 6:
                                medalFrame = 24;
                                break;
                            case 7:
                                medalFrame = 23;
                                break;
                            default:
                                break;
                        }
                        RaceScreen.drawFrame(graphics, 1, medalFrame, 29 + nextSlide, y, 0);
                        if (prevRank == 6) {
                            RaceScreen.drawFrame(graphics, 1, 37, 50 + nextSlide, y + 1, 0);
                            short medalWidth = RaceScreen.frameData[1][37][2];
                            RaceScreen.drawFrame(graphics, 1, 37, 61 + nextSlide, y + 1, 0);
                        }
                        if (prevRank == 5) {
                            short medalWidth = RaceScreen.frameData[1][medalFrame][2];
                            RaceScreen.drawFrame(graphics, 1, 37, 50 + nextSlide, y + 1, 0);
                        }
                    }
                }
                if (trackRow == 0) {
                    y = 50;
                } else if (trackRow == 2) {
                    y = 186;
                }
                graphics.setColor(255, 247, 115);
                graphics.drawString(title, 120 + slide, y, 1 | 0x10);
                if (nextSlide != 0) {
                    graphics.drawString(prevTitle, 120 + nextSlide, y, 1 | 0x10);
                }
                if (trackRow == 0) {
                    y = 48;
                } else if (trackRow == 2) {
                    y = 184;
                }
                if (sliding == 1 && frameCounter % 2 != 0 && slide == 0) {
                    if ((arrowFlags & 1) != 0) {
                        RaceScreen.drawFrame(graphics, 2, 2, 2, y, 0);
                    }
                    if ((arrowFlags & 2) != 0) {
                        RaceScreen.drawFrame(graphics, 2, 3, 224, y, 0);
                    }
                } else if (sliding == 0) {
                    if ((arrowFlags & 1) != 0) {
                        RaceScreen.drawFrame(graphics, 2, 0, 2, y, 0);
                    }
                    if ((arrowFlags & 2) != 0) {
                        RaceScreen.drawFrame(graphics, 2, 1, 224, y, 0);
                    }
                }
            }
            // The up and down arrows blink on odd frames and are hidden while the wheel is moving.
            // Bit 4 of cursorFlags shows the up arrow and bit 8 the down arrow.
            if (frameCounter % 2 != 0 && wheelOffset == 0) {
                int upY = 159;
                int downY = 287;
                // Mode 1, and mode 4 with the top row focused, draw the down arrow at the same y
                // as the up arrow, on the single divider at 159.
                if (mode == 1) {
                    downY = upY;
                }
                if (mode == 4 && focusRow == 0) {
                    downY = upY;
                }
                if ((cursorFlags & 4) != 0) {
                    RaceScreen.drawFrame(graphics, 2, 9, RaceScreen.width >> 1, upY, 1 | 0x10);
                }
                if ((cursorFlags & 8) != 0) {
                    RaceScreen.drawFrame(graphics, 2, 10, RaceScreen.width >> 1, downY, 1 | 0x10);
                }
            }
            int dialogWidth = 180;
            int dialogHeight = 240;
            // The dialog is a 180 x 240 panel centred on the screen and drawn over the selection
            // panels. A 240 x 320 screen places it at (30, 40).
            if (screenState == 9) {
                String[] dialogLines = dialogTexts[4];
                String[] dialogOptions = dialogTexts[5];
                drawPanel(graphics, RaceScreen.width - dialogWidth >> 1, RaceScreen.height - dialogHeight >> 1, dialogWidth, dialogHeight, 9371718);
                drawDialogOptions(graphics, dialogLines, dialogOptions, dlgChoice, 16777215);
            }
            // 未解锁的项目：加横纹遮罩与描边提示
            if (this.cursor > maxUnlockedIndex) {
                graphics.setColor(255);
                int height = graphics.getFont().getHeight();
                int lineY = 160 - height;
                for (int row = 0; row < height; row++) {
                    graphics.drawLine(0, lineY, 240, lineY);
                    lineY += 2;
                }
                graphics.setColor(16711680);
                graphics.drawString("-\u672a\u5f00\u542f-", 235, 159 - height / 2, 8 | 0x10);
                graphics.drawString("-\u672a\u5f00\u542f-", 235, 160 - height / 2, 8 | 0x10);
                graphics.drawString("-\u672a\u5f00\u542f-", 235, 161 - height / 2, 8 | 0x10);
                graphics.drawString("-\u672a\u5f00\u542f-", 236, 159 - height / 2, 8 | 0x10);
                graphics.drawString("-\u672a\u5f00\u542f-", 236, 161 - height / 2, 8 | 0x10);
                graphics.drawString("-\u672a\u5f00\u542f-", 237, 159 - height / 2, 8 | 0x10);
                graphics.drawString("-\u672a\u5f00\u542f-", 237, 160 - height / 2, 8 | 0x10);
                graphics.drawString("-\u672a\u5f00\u542f-", 237, 161 - height / 2, 8 | 0x10);
                graphics.setColor(16777215);
                graphics.drawString("-\u672a\u5f00\u542f-", 236, 160 - height / 2, 8 | 0x10);
                return;
            }
            return;
        }
        if (screenState == 2) {
            // The bar counts down in three load steps: 0 shows 100, 1 shows 67, 2 shows 34 and 3
            // shows 0, because of integer division.
            drawProgress(graphics, 3, 100 - loadStep * 100 / 3, 16777215);
        }
        if (screenState == 3) {
            int introTimer = this.introTimer;
            if (introTimer >= 0) {
                int bannerY = 48;
                RaceScreen.drawFrame(graphics, 4, 9, 0, bannerY, 4 | 0x10);
                RaceScreen.drawFrameNumber(graphics, 4, 11, 80, bannerY, 4 | 0x10, counter);
                int barHeight = 34;
                int height = RaceScreen.images[63].getHeight();
                // The name bars slide in by a third of the screen width per tick, capped at the
                // full width. Upper images are right-anchored at slideX and enter from the left;
                // lower ones are left-anchored at width - slideX and enter from the right. Names
                // appear once introTimer passes 3, after the bars have arrived.
                int slideX = introTimer * (RaceScreen.width / 3);
                if (slideX > RaceScreen.width) {
                    slideX = RaceScreen.width;
                }
                // The upper bar ends 8 px above the central 34 px gap and the lower bar starts 8
                // px below it. A height of 320 gives 135 and 185.
                int upperY = (RaceScreen.height - barHeight >> 1) - 8;
                graphics.drawImage(RaceScreen.images[70], slideX, upperY - height - 8, 8 | 0x10);
                graphics.drawImage(RaceScreen.images[70], slideX, upperY - 8, 8 | 0x10);
                graphics.drawImage(RaceScreen.images[63], slideX, upperY, 8 | 0x20);
                if (introTimer > 3) {
                    graphics.setColor(255, 247, 115);
                    graphics.drawString(nameList[topDriver][1], (RaceScreen.width >> 1) - 16, upperY, 0x10 | 8);
                }
                int lowerY = (RaceScreen.height + barHeight >> 1) + 8;
                graphics.drawImage(RaceScreen.images[70], RaceScreen.width - slideX, lowerY - 8, 4 | 0x10);
                graphics.drawImage(RaceScreen.images[70], RaceScreen.width - slideX, lowerY + height - 8, 4 | 0x10);
                graphics.drawImage(RaceScreen.images[64], RaceScreen.width - slideX, lowerY, 4 | 0x10);
                if (introTimer > 3) {
                    graphics.setColor(255, 247, 115);
                    graphics.drawString(nameList[bottomDriver][1], (RaceScreen.width >> 1) + 16, lowerY, 0x20 | 4);
                }
            }
            // The flash bar starts 3 ticks after the name bars. It grows 2 px per tick up to 8 px
            // and is centred vertically. From introTimer 7 the centre frame is drawn over it.
            int flashStep = this.introTimer - 3;
            if (flashStep > 0) {
                int flashHeight = flashStep * 2;
                if (flashHeight > 8) {
                    flashHeight = 8;
                }
                graphics.setColor(15009655);
                graphics.fillRect(0, RaceScreen.height - flashHeight >> 1, RaceScreen.width, flashHeight);
                if (flashStep > 3) {
                    RaceScreen.drawFrame(graphics, 4, 10, RaceScreen.width >> 1, RaceScreen.height >> 1, 1 | 2);
                }
            }
            // The title starts 6 ticks in and moves from the right edge toward the centre as width
            // - slideX / 2. With width 240 it sits at 200, 160 and then 120.
            int titleStep = this.introTimer - 6;
            if (titleStep > 0) {
                String title = titles[cursor];
                int slideX = titleStep * (RaceScreen.width / 3);
                if (slideX > RaceScreen.width) {
                    slideX = RaceScreen.width;
                }
                graphics.setColor(16777215);
                int labelY = 260;
                if (titleStep > 3) {
                    graphics.drawImage(RaceScreen.images[49], RaceScreen.width >> 1, labelY, 0x10 | 1);
                }
                // This centres the text vertically in the 34 px label at y 260. A font height of
                // 16 gives y 269.
                int textY = labelY + (34 - RaceScreen.fontHeight >> 1);
                graphics.drawString(title, RaceScreen.width - (slideX >> 1), textY, 0x10 | 1);
            }
        }
    }
}

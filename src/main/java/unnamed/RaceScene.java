package unnamed;

import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;

/**
 * Race state behind the Scene interface.
 */
public class RaceScene implements Scene {
    Controller controller = new ScreenListener(this);
    public static boolean canUploadScore = true;
    public static int uploadCooldown = 0;
    /**
     * Set once one of the first six stages has a recorded time, which the score upload needs.
     */
    public static boolean hasStageTimes = false;
    public static int uploadMaxScore = 144000;
    public static int uploadCurrentScore = 0;
    public static int[] levelScores = new int[20];
    int sceneState = 255;
    int animTick2 = 0;
    public static int areaWidth;
    public static int areaHeight;
    public static int displayWidth;
    public static int displayHeight;
    public static int centerX;
    public static int centerY;
    public static int leftX;
    public static int clipY;
    public static int bottomY;
    public static int rightX;
    public static int lineHeight;
    public static int baselineOffset;
    public Random random;
    public int mode;
    public boolean paused2 = false;
    public boolean dirty = false;
    public int volumeLevel = 2;
    public boolean soundEnabled = true;
    String[] menuLabels = null;
    int[] menuIds = null;
    String[] infoTexts = null;
    String[] altLabels = null;
    String[] extraStrings = null;
    int selected = 0;
    int prevSelected = 0;
    private String[] titles = null;
    private final byte[][] modeZeroScenes;
    private String[][] trackNames;
    static int tipIndex = 0;
    static String[] messages = null;
    static String[][] tipRows = null;
    private String[] captions;
    private String[][] dialogTexts;
    String[] helpLines;
    String[][] nameTable;
    private String[][] missionTexts;
    private String[][] challengeTexts;
    private final byte[] modeTwoScenes;
    private final byte[] modeThreeScenes;
    private final short[][] specialLayout;
    private int selectedRow;
    private int[] optionValues;
    private int subState;
    private boolean confirmed;
    private String[][] optionItems;
    private final int[] bitMasks;
    private Car[] carModels;
    private int[] cursorSlots;
    private CameraRig selectCameraRig;
    private int slideOffset;
    private int loadStep;
    private int introTimer;
    private int introStep;
    private int holdTimer;
    private int cursorColumn;
    private int driverIndex;
    private int cursor;
    private int trackIndex;
    private int prevDriverIndex;
    private int prevCursor;
    private int prevTrackIndex;
    public String[] pendingLines;
    private int cursorFlags;
    private int column;
    private int row;
    private final String[] binaryDigits;
    private String archiveTitle;
    private String[][] archiveEntries;
    private int archivePage;
    private byte[] demoData;
    static int animTick;
    static int animStep;
    int bonusScore;
    int comboScore;
    int prevComboScore;
    int comboRate;
    int comboTimer;
    int hitCooldown;
    int comboStreak;
    int scoreDisplayTimer;
    int displayedScore;
    boolean wasDrifting;
    int progress;
    int lastProgress;
    String[] keyNames;
    int animFrame;
    final int modeZero;
    final int modeOne;
    final int modeTwo;
    final int modeThree;
    int[] frameIndex;
    int[][][] frameData;
    int listScroll;
    int lastMode;
    boolean confirmSelected;
    int scrollOffset;
    static String[] yesNoLabels = {"\u662f", "\u5426"};
    int auxValue;
    int[] tuningApplied;
    int choiceCount;
    public int pageIndex;
    public String[] pages;
    int baseSteer;
    int steerStep;
    int steerDirection;
    int ruleMode;
    int stepY;
    String statusText;
    int replayTick;
    int finishState;
    int finishTicks;
    int retryFlag;
    int markE;
    int markF;
    Background background;
    public static int[][] stageRecords;
    private byte[] loseStreaks;
    private int[][] timeAttackRecords;
    private int[] clearMasks;
    private byte[] challengeRanks;
    private int[] driftRecords;
    private int[] counters;
    private int totalBonus;
    /**
     * State of the current mode's screen; every newly entered mode starts in state 255.
     */
    public static int screenState = 0;
    private int trackPos;
    private int[] defaults;
    private int cellWidth;
    private final int phaseZero;
    private final int phaseOne;
    private int cameraMode;
    private final int rankZero;
    private final int rankOne;
    private final int rankTwo;
    private final int rankThree;
    private int curveHints;
    private int screenEffects;
    private int overtakeHints;
    private int viewMode;
    private short[][] courseInfo;
    public static final short[][] stageLayout;
    private final short[][] layoutA;
    private final short[][] layoutB;
    private final short[][] costTable;
    private int frameCounter;
    private int[] keyMasks;
    private int rivalIndex;
    private int playerIndex;
    private int gameMode;
    private int courseIndex;
    private int stageIndex;
    private int idleFlag;
    int leadingLane;
    int laneTimer;
    int messageIndex;
    private int timeRule;
    private int storyState;
    private int tutorialStep;
    private int pauseState;
    private int countdownPhase;
    private int countdownActive;
    private int tutorialPage;
    private String[][] tutorialPages;
    private int[] stageOrder;
    private String[] menuA;
    private String[] menuB;
    private int pageStep;
    private String[][] nameList;
    private CameraRig cameraRig;
    private Track track;
    private Track[] loadedTracks;
    private Car[] cars;
    private Car[] carPair;
    private int inputBits;
    private int fadeLevel;
    private int delayTicks;
    private String[] talkLines;
    private int[][] talkTable;
    private String[] dialogLines;
    private int talkKey;
    private int talkPos;
    private int dialogIndex;
    private boolean talkPortrait;
    private int wrongWayTicks;
    private boolean replayRecording;
    private int driftTicks;
    private boolean cutscenePlaying;
    private boolean raceRunning;
    private boolean fullRedraw;
    private int cameraTargetX;
    private int cameraTargetZ;
    boolean halted;
    int menuKind;
    int pauseMenuRow;
    private int lastMarkTime;
    private String[] pauseMenuItems;
    private boolean replayRunning;
    private int ghostBestTime;
    private int promptChoice;
    private String[] itemLabels;
    private Transform rotation;
    private Vec3 position;
    private final int codeZero;
    private final int codeOne;
    private final int codeTwo;
    private final int codeThree;
    private final int codeFour;
    private final int codeFive;
    private final int codeSix;
    private final int codeSeven;
    private final int codeEight;
    private final int typeA;
    private final int typeB;
    private final int typeC;
    private final int typeD;
    private final int stateZero;
    private final int stateOne;
    private final int stateTwo;
    private final int stateNone;
    private final int stateActive;
    private int lastSegment;
    private int cameraCommand;
    private String[] creditLines;
    private int creditScroll;
    private int[] creditColors;
    private int cameraPosition;
    private boolean fogEnabled;
    private int activeCue;
    private int pendingCue;
    private int cueTicks;
    private int cueCooldown;
    private boolean cueMuted;
    private int finishTime;
    private int crashTotal;
    private int selectedMenu;
    private int raceTime;
    private int timeLimit;
    private int raceResult;
    private int timeRank;
    private int bonusRank;
    private int totalRank;
    private int musicId;
    private String[] extras;
    private final int[][] groupTable;
    int musicTicks;
    float sampleScale;
    Image skyImage;
    static Image[] skyImages;
    int unitsCopied;
    short[] roadBuffer;
    short[] wallBuffer;
    short[] guideBuffer;
    short[] fillerBuffer;
    int bufferIndex;
    int bufferCount;
    private final int bitsPerByte;
    private final int byteMask;
    int left;
    int top;
    private int animDir;
    public int lap;
    private final int sizeFour;
    private final int offsetZero;
    private final int sizeSixteen;
    private final int sizeThirtyTwo;
    private final int sizeNinetySix;
    private final int sizeFortyEight;
    private final int levelZero;
    private final int levelOne;
    private final int levelTwo;
    private final int levelThree;
    private final int levelFour;
    private final int levelFive;
    private final int flagDefault;
    private final int flagZero;
    private final int flagOne;
    private final int flagTwo;
    private final int flagThree;
    private final int flagFour;
    int speedEffect;
    int speedEffectLevel;
    int driftEffect;
    int crashEffect;
    int boostEffect;
    int jumpEffect;
    int lastCheerTime;
    int speedEffectTime;
    int slotCount;
    int cursorY;
    int focus;
    byte[] slotStates;
    byte[] slotTypes;
    byte[] slotFrameSets;
    byte[] slotTimers;
    byte[] slotTileCounts;
    int[] slotSizes;
    int[] slotX;
    int[] slotY;
    int[] slotSpacing;
    int[] slotParams;
    int[] slotAngles;
    int[][] slotOffsetsX;
    int[][] slotOffsetsY;
    int maxUnlockedIndex;
    boolean paymentPending;
    boolean purchasePrompted;

    // Six rows of seven values each; entries not set stay 0
    static {
        // In every row, entry 0 equals the row's own index and entry 6 is half of entry 5, e.g.
        // 3500 gives 1750 and 6000 gives 3000.
        short[][] layouts = new short[6][];
        short[] first = new short[7];
        first[2] = 4;
        // Entry 4 is larger than entry 3 in every row: by 1398 here, by 2150 in rows 1 to 4 and by
        // 1075 in row 5. All values stay under 32767, the largest short.
        first[3] = 10456;
        first[4] = 11854;
        first[5] = 3500;
        first[6] = 1750;
        layouts[0] = first;
        // Entry 2 is 4 in rows 0, 2, 3 and 4, and 3, 5 and 6 in rows 1, 4 and 5 respectively.
        // Entry 1 is 0 in rows 0, 3 and 4.
        layouts[1] = new short[]{1, 1, 3, 19503, 21653, 4500, 2250};
        layouts[2] = new short[]{2, 2, 4, 17389, 19539, 4500, 2250};
        short[] fourth = new short[7];
        fourth[0] = 3;
        fourth[2] = 4;
        fourth[3] = 19024;
        fourth[4] = 21174;
        fourth[5] = 6000;
        fourth[6] = 3000;
        layouts[3] = fourth;
        short[] fifth = new short[7];
        fifth[0] = 4;
        fifth[2] = 5;
        fifth[3] = 19024;
        fifth[4] = 21174;
        fifth[5] = 6000;
        fifth[6] = 3000;
        layouts[4] = fifth;
        layouts[5] = new short[]{5, 1, 6, 8195, 9270, 2000, 1000};
        stageLayout = layouts;
        // No sky images are loaded here. skyImages starts null and is shared by all instances.
        skyImages = null;
    }

   public RaceScene() {
      // Six rows of four codes, numbered 0 to 23 in order. The two ramp arrays below continue the
      // same run.
      this.modeZeroScenes = new byte[][]{{0, 1, 2, 3}, {4, 5, 6, 7}, {8, 9, 10, 11}, {12, 13, 14, 15}, {16, 17, 18, 19}, {20, 21, 22, 23}};
      this.trackNames = null;
      this.captions = null;
      this.dialogTexts = null;
      this.helpLines = null;
      this.nameTable = null;
      this.missionTexts = null;
      this.challengeTexts = null;
      // Holds 24 to 43, twenty values that pick up where modeZeroScenes stops.
      this.modeTwoScenes = new byte[]{24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43};
      // Holds 44 to 65, twenty-two values that pick up where modeTwoScenes stops.
      this.modeThreeScenes = new byte[]{44, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 63, 64, 65};
      // Seven rows of four. Row 0 is all zero and row k holds k in columns 1 and 2, except the
      // last row, which has -1 and 6.
      this.specialLayout = new short[][]{new short[4], new short[]{0, 1, 1, 0}, new short[]{0, 2, 2, 0}, new short[]{0, 3, 3, 0}, new short[]{0, 4, 4, 0}, new short[]{0, 5, 5, 0}, new short[]{0, -1, 6, 0}};
      this.optionItems = null;
      // Every entry has exactly one bit set. The first five are 2^16, 2^12, 2^15, 2^14 and 2^13,
      // out of order. The rest rise from 1 to 512.
      this.bitMasks = new int[]{65536, 4096, 32768, 16384, 8192, 1, 2, 4, 8, 16, 32, 64, 128, 256, 512};
      this.carModels = new Car[7];
      this.cursorSlots = new int[3];
      this.selectCameraRig = null;
      this.binaryDigits = new String[]{"0", "1"};
      this.keyNames = null;
      this.animFrame = 0;
      this.modeZero = 0;
      this.modeOne = 1;
      this.modeTwo = 2;
      this.modeThree = 3;
      this.frameIndex = null;
      this.frameData = null;
      this.listScroll = 0;
      this.lastMode = 0;
      this.scrollOffset = 0;
      this.auxValue = 0;
      this.tuningApplied = new int[5];
      this.choiceCount = 0;
      this.baseSteer = 120;
      this.steerStep = 20;
      this.steerDirection = 0;
      this.ruleMode = 1;
      this.stepY = 1;
      this.replayTick = 0;
      this.finishState = 0;
      this.finishTicks = 0;
      this.retryFlag = 0;
      this.markE = 0;
      this.markF = 0;
      this.background = new Background();
      this.phaseZero = 0;
      this.phaseOne = 1;
      this.cameraMode = 0;
      this.rankZero = 0;
      this.rankOne = 1;
      this.rankTwo = 2;
      this.rankThree = 3;
      // Each row is two 0/1 flags, then alternating values, ending in a trailing 0. For example,
      // row 0 has 8, 114, 240 and 335 at even positions, with 66, 33 and 33 between them. When the
      // second flag is 1, the even-position values run downward, as in 562 down to 8 in row 1.
      // When it is 0, they run upward. Rows 3 and 4 are identical. Rows 10 to 24 hold -1 as their
      // only middle value.
      short[][] rows = new short[47][];
      rows[0] = new short[]{0, 0, 8, 66, 114, 33, 240, 33, 335, 0};
      rows[1] = new short[]{0, 1, 562, 77, 426, 39, 335, 39, 240, 33, 114, 44, 8, 0};
      rows[2] = new short[]{0, 0, 8, 66, 114, 44, 240, 33, 335, 33, 426, 44, 562, 0};
      rows[3] = new short[]{1, 0, 16, 61, 126, 39, 237, 44, 385, 44, 526, 39, 631, 0};
      rows[4] = new short[]{1, 0, 16, 61, 126, 39, 237, 44, 385, 44, 526, 39, 631, 0};
      rows[5] = new short[]{0, 0, 68, 22, 94, 52, 232, 33, 335, 0};
      rows[6] = new short[]{0, 0, 8, 66, 114, 44, 240, 44, 335, 33, 426, 44, 562, 0};
      rows[7] = new short[]{0, 1, 562, 77, 426, 39, 335, 39, 240, 28, 114, 44, 8, 0};
      rows[8] = new short[]{1, 0, 16, 61, 126, 39, 237, 33, 385, 44, 526, 44, 631, 0};
      rows[9] = new short[]{1, 1, 631, 66, 526, 51, 385, 44, 237, 41, 126, 35, 16, 0};
      rows[10] = new short[]{0, 0, 30, -1, 67, 0};
      rows[11] = new short[]{0, 0, 69, -1, 115, 0};
      rows[12] = new short[]{0, 0, 240, -1, 279, 0};
      rows[13] = new short[]{0, 1, 543, -1, 502, 0};
      rows[14] = new short[]{0, 1, 438, -1, 383, 0};
      rows[15] = new short[]{0, 1, 326, -1, 268, 0};
      rows[16] = new short[]{0, 0, 338, -1, 376, 0};
      rows[17] = new short[]{0, 0, 384, -1, 437, 0};
      rows[18] = new short[]{0, 0, 447, -1, 540, 0};
      rows[19] = new short[]{1, 0, 47, -1, 99, 0};
      rows[20] = new short[]{1, 0, 126, -1, 178, 0};
      rows[21] = new short[]{1, 0, 178, -1, 275, 0};
      rows[22] = new short[]{1, 0, 342, -1, 444, 0};
      rows[23] = new short[]{1, 0, 525, -1, 610, 0};
      rows[24] = new short[]{1, 0, 608, -1, 632, 0};
      rows[25] = new short[]{0, 0, 69, 28, 115, 0};
      rows[26] = new short[]{1, 0, 525, 44, 610, 0};
      rows[27] = new short[]{0, 1, 326, 39, 268, 0};
      rows[28] = new short[]{1, 0, 47, 33, 99, 0};
      rows[29] = new short[]{1, 0, 342, 50, 444, 0};
      rows[30] = new short[]{0, 0, 30, 33, 68, 0};
      rows[31] = new short[]{0, 0, 8, 61, 114, 44, 240, 0};
      rows[32] = new short[]{1, 0, 237, 66, 385, 55, 526, 0};
      rows[33] = new short[]{0, 0, 8, 72, 114, 44, 240, 50, 335, 33, 426, 44, 562, 0};
      rows[34] = new short[]{1, 1, 562, 83, 426, 39, 335, 44, 240, 28, 114, 44, 8, 0};
      rows[35] = new short[]{1, 0, 16, 66, 126, 39, 237, 39, 385, 44, 526, 44, 631, 0};
      rows[36] = new short[]{1, 1, 631, 72, 526, 51, 385, 50, 237, 41, 126, 35, 16, 0};
      rows[37] = new short[]{0, 0, 69, 22, 115, 0};
      rows[38] = new short[]{0, 0, 447, 22, 540, 0};
      rows[39] = new short[]{1, 0, 47, 19, 99, 0};
      rows[40] = new short[]{1, 0, 178, 17, 275, 0};
      rows[41] = new short[]{1, 0, 342, 22, 444, 0};
      rows[42] = new short[]{1, 0, 525, 17, 610, 0};
      rows[43] = new short[]{0, 0, 8, 50, 114, 1, 240, 1, 335, 1, 426, 1, 562, 0};
      rows[44] = new short[]{1, 1, 562, 61, 426, 1, 335, 1, 240, 1, 114, 1, 8, 0};
      rows[45] = new short[]{1, 0, 16, 37, 126, 1, 237, 1, 385, 1, 526, 1, 631, 0};
      rows[46] = new short[]{1, 1, 631, 33, 526, 1, 385, 1, 237, 1, 126, 1, 16, 0};
      this.courseInfo = rows;
      // In every row, column 4 is column 3 plus 2150 (15932 + 2150 = 18082), and column 6 is half
      // of column 5 (5000 / 2 = 2500). The leading values are 6 to 9.
      rows = new short[][]{new short[]{6, 0, 0, 15932, 18082, 5000, 2500}, new short[]{7, 0, 0, 16935, 19085, 5500, 2750}, new short[]{8, 0, 0, 17710, 19860, 7000, 3500}, new short[]{9, 0, 0, 19250, 21400, 6500, 3250}};
      this.layoutA = rows;
      // Column 6 is always 0.8 of column 5, for example 310 * 0.8 = 248. Every fourth row, at
      // index 3, 7, 11, 15 and 19, leads with 0 to 4 and has 0 in column 2. The others lead with
      // 10 to 24. Across layoutA, layoutB and costTable, the leading values cover 0 to 46 exactly
      // once, the same count as the 47 rows of courseInfo.
      rows = new short[][]{new short[]{10, 0, 145, 1062, 1274, 310, 248}, new short[]{11, 0, 154, 1238, 1485, 600, 480}, new short[]{12, 0, 154, 951, 1141, 200, 160}, new short[]{0, 0, 0, 14331, 15764, 3500, 2800}, new short[]{13, 0, 160, 1148, 1378, 540, 432}, new short[]{14, 0, 160, 1583, 1900, 450, 360}, new short[]{15, 0, 160, 1693, 2031, 580, 464}, new short[]{1, 0, 0, 18536, 20389, 6000, 4800}, new short[]{16, 0, 160, 1027, 1233, 400, 320}, new short[]{17, 0, 160, 1401, 1682, 450, 360}, new short[]{18, 0, 160, 2456, 2947, 1400, 1120}, new short[]{2, 0, 0, 17127, 18840, 5000, 4000}, new short[]{19, 0, 163, 1224, 1469, 400, 320}, new short[]{20, 0, 140, 1171, 1406, 620, 496}, new short[]{21, 0, 110, 3058, 3670, 1200, 960}, new short[]{3, 0, 0, 19677, 21646, 6000, 4800}, new short[]{22, 0, 130, 3002, 3603, 1300, 1040}, new short[]{23, 0, 133, 2419, 2903, 1050, 840}, new short[]{24, 0, 153, 666, 799, 90, 72}, new short[]{4, 0, 0, 21253, 23379, 6000, 4800}};
      this.layoutB = rows;
      // The leading values run 25 to 46. The first twelve rows have 0 in column 1 and a non-zero
      // column 2. The last ten have 1 in column 1 and 0 in column 2.
      rows = new short[][]{new short[]{25, 0, 300, 1612, 1806, 650, 350}, new short[]{26, 0, 500, 2687, 3096, 1050, 600}, new short[]{27, 0, 300, 2042, 2322, 590, 350}, new short[]{28, 0, 150, 1720, 1935, 310, 180}, new short[]{29, 0, 500, 3440, 3870, 970, 550}, new short[]{30, 0, 200, 1505, 1677, 330, 220}, new short[]{31, 0, 1200, 7847, 9288, 2400, 1400}, new short[]{32, 0, 1600, 8815, 10212, 3200, 1800}, new short[]{33, 0, 2500, 16662, 19866, 4720, 2800}, new short[]{34, 0, 2500, 19565, 22360, 4880, 2600}, new short[]{35, 0, 2600, 19887, 23865, 5300, 2800}, new short[]{36, 0, 2900, 20855, 24058, 5870, 3000}, new short[]{37, 1, 0, 1612, 1806, 560, 280}, new short[]{38, 1, 0, 2795, 3225, 1240, 620}, new short[]{39, 1, 0, 1612, 1806, 590, 295}, new short[]{40, 1, 0, 3547, 3999, 1040, 520}, new short[]{41, 1, 0, 3440, 3870, 1180, 590}, new short[]{42, 1, 0, 2902, 3354, 930, 465}, new short[]{43, 1, 0, 16662, 19608, 5090, 2545}, new short[]{44, 1, 0, 19565, 23220, 4470, 2235}, new short[]{45, 1, 0, 20210, 23865, 5740, 2870}, new short[]{46, 1, 0, 22145, 26058, 5550, 2775}};
      this.costTable = rows;
      // Seven slots, the same count as carModels and the rows of specialLayout. Slot 2 stays 0. Slots
      // 3 and 5 share the same bit, 32768. Every value set here also appears among the first five
      // bitMasks.
      this.keyMasks = new int[7];
      this.keyMasks[0] = 8192;
      this.keyMasks[1] = 16384;
      this.keyMasks[3] = 32768;
      this.keyMasks[4] = 4096;
      this.keyMasks[5] = 32768;
      this.keyMasks[6] = 65536;
      this.leadingLane = -1;
      this.laneTimer = 0;
      this.storyState = 0;
      this.tutorialStep = 0;
      this.pauseState = 0;
      this.countdownPhase = 0;
      this.countdownActive = 0;
      this.tutorialPage = 0;
      this.tutorialPages = null;
      // Steps of 4 give 0, 4, 8, 12, 16. The last two entries are both 16.
      int[] offsets = new int[6];
      offsets[1] = 4;
      offsets[2] = 8;
      offsets[3] = 12;
      offsets[4] = 16;
      offsets[5] = 16;
      this.stageOrder = offsets;
      this.menuA = null;
      this.menuB = null;
      this.pageStep = 1;
      this.cameraRig = null;
      this.track = null;
      this.loadedTracks = null;
      this.cars = new Car[2];
      this.carPair = null;
      this.talkPortrait = false;
      this.wrongWayTicks = 0;
      this.driftTicks = 0;
      this.pauseMenuItems = null;
      this.itemLabels = null;
      this.codeZero = 0;
      this.codeOne = 1;
      this.codeTwo = 2;
      this.codeThree = 3;
      this.codeFour = 4;
      this.codeFive = 5;
      this.codeSix = 6;
      this.codeSeven = 7;
      this.codeEight = 8;
      this.typeA = 3;
      this.typeB = 4;
      this.typeC = 5;
      this.typeD = 6;
      this.stateZero = 0;
      this.stateOne = 1;
      this.stateTwo = 2;
      this.stateNone = 0;
      this.stateActive = 1;
      this.creditLines = null;
      // One row of six. It holds the same non-zero bits as keyMasks, with 0 at index 2 as in
      // keyMasks.
      this.groupTable = new int[][]{{8192, 16384, 0, 65536, 4096, 32768}};
      this.musicTicks = 0;
      // 1/4096, the fixed-point scale
      this.sampleScale = 0.00024414062F;
      this.skyImage = null;
      this.unitsCopied = 0;
      // roadBuffer and fillerBuffer are the same length. wallBuffer is twice guideBuffer, since 768 = 2 * 384.
      this.roadBuffer = new short[1560];
      this.wallBuffer = new short[768];
      this.guideBuffer = new short[384];
      this.fillerBuffer = new short[1560];
      // Starts at -1, outside any array index, while bufferCount starts at 0.
      this.bufferIndex = -1;
      this.bufferCount = 0;
      this.bitsPerByte = 8;
      // 255 is 0xFF, the low eight bits matching bitsPerByte.
      this.byteMask = 255;
      this.left = 0;
      this.top = 0;
      this.lap = 0;
      this.sizeFour = 4;
      this.offsetZero = 0;
      this.sizeSixteen = 16;
      this.sizeThirtyTwo = 32;
      // 96 is twice sizeFortyEight.
      this.sizeNinetySix = 96;
      this.sizeFortyEight = 48;
      this.levelZero = 0;
      this.levelOne = 1;
      this.levelTwo = 2;
      this.levelThree = 3;
      this.levelFour = 4;
      this.levelFive = 5;
      this.flagDefault = 0;
      this.flagZero = 0;
      this.flagOne = 1;
      this.flagTwo = 2;
      this.flagThree = 3;
      this.flagFour = 4;
      // All eight last-tile values start at -1, which no array index can equal.
      this.speedEffect = -1;
      this.speedEffectLevel = -1;
      this.driftEffect = -1;
      this.crashEffect = -1;
      this.boostEffect = -1;
      this.jumpEffect = -1;
      this.lastCheerTime = -1;
      this.speedEffectTime = -1;
      this.slotCount = 0;
      // The touched, ints and grid arrays all use width 6, the same as the row count of
      // modeZeroScenes and the width of groupTable.
      this.slotStates = new byte[6];
      this.slotTypes = new byte[6];
      this.slotFrameSets = new byte[6];
      this.slotTimers = new byte[6];
      this.slotTileCounts = new byte[6];
      this.slotSizes = new int[6];
      this.slotX = new int[6];
      this.slotY = new int[6];
      this.slotSpacing = new int[6];
      this.slotParams = new int[6];
      this.slotAngles = new int[6];
      this.slotOffsetsX = new int[6][6];
      this.slotOffsetsY = new int[6][6];
      this.maxUnlockedIndex = 0;
      this.paymentPending = false;
      this.purchasePrompted = false;
   }


    public void init() {
        GameCanvas.setListener(controller);
        menuIds = buildIndexTable();
        updateTier();
        Renderer.setupViewport(Game.screenWidth, Game.screenHeight);
        areaWidth = Game.screenWidth;
        areaHeight = Game.screenHeight;
        displayWidth = Game.screenWidth;
        displayHeight = Game.screenHeight;
        // displayWidth equals areaWidth, so on a 240x320 screen centerX is 120, leftX 0, rightX
        // 240, clipY 0 and bottomY 320.
        centerX = displayWidth / 2;
        centerY = displayHeight / 2;
        leftX = centerX - areaWidth / 2;
        rightX = centerX + areaWidth / 2;
        clipY = centerY - areaHeight / 2;
        bottomY = centerY + areaHeight / 2;
        random = new Random();
        lineHeight = Game.lineHeight;
        baselineOffset = lineHeight / 2;
        Game.setMode(Game.defaultMode);
        // 255 makes the first tick run the one-time setup.
        sceneState = 255;
    }

    public void pause() {
    }

    public int update() {
        switch (sceneState) {
            case 0x2:
                updateSubScene();
                break;

            case 0xFF: {
                // set up fog
                if (Renderer.ready) {
                    // loadState is only reached when fog is enabled.
                    Renderer.fog.setLinear(1.5F, 20000.0F);
                    Renderer.fog.setColor(0xffffff);
                    loadState();
                }

                Game.setFade(1, 0, 100);
                // Only the final value 2 counts: later ticks run the sub-scene.
                sceneState = 0;
                sceneState = 2;
                // Makes the sub-scene begin with its state 255 setup.
                screenState = 0xFF;
            }
            break;

            default:
                break;
        }
        return 0;
    }

    public void paint(Graphics g) {
        // States with the high nibble set (255 during setup) draw nothing.
        if ((sceneState & 0xF0) == 0xF0)
            return;

        switch (sceneState) {
            case 0x2:
                int fading = Game.fadeFrames > 0 ? 1 : 0;
                paintSubScene(g, fading);

            // The case for state 2 has no break and falls into this empty case, which only breaks.
            case 0xFF:

                break;
        }
    }

    public void updateSubScene() {
        // An unknown mode leaves dst at 99; since that differs from mode, mode becomes 99, and no
        // case matches it afterwards.
        int dst = 99;
        switch (mode) {
            case 0:
                dst = loadInit();
                break;
            case 1:
                dst = updateMenu();
                break;
            case 2:
                dst = updateStageSelect();
                break;
            case 3:
                dst = updateRace();
                break;
            case 4:
                dst = updateReplayMenu();
                break;
            case 5:
                dst = updateRecords();
                break;
            case 6:
                dst = updateHelp();
                break;
            case 7:
                dst = updateOptions();
                break;
        }
        if (mode != dst) {
            animStep = 0;
            animTick = 0;
            // Every newly entered mode starts in state 255, where it loads its data; paint shows a
            // black screen meanwhile.
            screenState = 255;
            mode = dst;
            System.gc();
        }
    }

    public void paintSubScene(Graphics g, int fading) {
        try {
            if (screenState != 255) {
                switch (mode) {
                    case 0:
                        paintInit(g, fading);
                        break;
                    case 1:
                        drawMainMenu(g, fading);
                        break;
                    case 2:
                        drawSelectScreen(g, fading);
                        break;
                    case 3:
                        drawRace(g, fading);
                        break;
                    case 4:
                        drawReplayMenu(g, fading);
                        break;
                    case 5:
                        drawRecords(g, fading);
                        break;
                    case 6:
                        drawHelp(g, fading);
                        break;
                    case 7:
                        drawOptions(g, fading);
                        break;
                }
            } else {
                g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
                g.setColor(0);
                g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
            }
            // The overlay flag is true only in mode 3, states 5 to 7.
            Game.drawSoftKeys(g, mode == 3 && (screenState == 5 || screenState == 6 || screenState == 7));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* ********************************** 0_init ********************************** */
    public int loadInit() {
        int res = 0;
        menuIds = buildIndexTable();
        int i = 0;
        screenState = 255;
        try{
            // parse the sections of init.txt
            byte[] infoData =null;
            String[] strs, strs1;
            try {
                infoData = RecordStore2.readResource("init.txt");
                String str = new String(infoData,"UTF-8");
                // Sections are consumed strictly in order through i, so init.txt needs at least 28
                // '^' sections (indices 0 to 27, the last five going to nameTable). Inserting or
                // removing one shifts every later table.
                strs1 = split(str, '^');
                // the first two sections are skipped
                i = 2;

                infoTexts = split(strs1[i++], '|');
                altLabels = split(strs1[i++], '|');
                extras = split(strs1[i++], '|');
                String[] diffStrs = split(strs1[i++],'~');
                optionItems = new String[diffStrs.length][];
                for(int j=0;j<diffStrs.length;j++) {
                	optionItems[j] = split(diffStrs[j], '|');
                }
                menuLabels = split(strs1[i++], '|');
                {
                	// three fixed entries are appended to the menu
                	String[] t_s = new String[menuLabels.length+3];
                	for(int j=0;j<menuLabels.length;j++) {
                		t_s[j] = menuLabels[j];
                	}
                	t_s[t_s.length-1] = "更多游戏";
                	t_s[t_s.length-2] = "精品推荐";
                	t_s[t_s.length-3] = "游戏乐园";
                	menuLabels = t_s;
                }
                
                strs = split(strs1[i++], '~');
                nameList = new String[strs.length][];
                for (int j = 0; j < strs.length; ++j)
                    nameList[j] = split(strs[j], '|');

                titles = split(strs1[i++], '|');
                {
                    strs = split(strs1[i++], '~');
                    trackNames = new String[strs.length][];
                    for (int j = 0; j < strs.length; ++j)
                        trackNames[j] = split(strs[j], '|');
                }

                {
                    strs = split(strs1[i++], '~');
                    missionTexts = new String[strs.length][];
                    for (int j = 0; j < strs.length; ++j)
                        missionTexts[j] = split(strs[j], '|');
                }

                {
                    strs = split(strs1[i++], '~');
                    challengeTexts = new String[strs.length][];
                    for (int j = 0; j < strs.length; ++j)
                        challengeTexts[j] = split(strs[j], '|');
                }

                pauseMenuItems = split(strs1[i++], '|');
                itemLabels = split(strs1[i++], '|');
                menuA = split(strs1[i++], '|');
                menuB = split(strs1[i++], '|');

                captions = split(strs1[i++], '~');
                if(RemoteText.text!=null) {
                	// The file section is still consumed above even when replaced, so later
                	// sections keep their indices.
                	captions = split(RemoteText.text, '~');
                }
                strs = split(strs1[i++], '~');
                tutorialPages = new String[strs.length][];
                for (int j = 0; j < strs.length; ++j)
                    tutorialPages[j] = split(strs[j], '|');

                strs = split(strs1[i++], '~');
                tipRows = new String[strs.length][];
                for (int j = 0; j < strs.length; ++j)
                    tipRows[j] = split(strs[j], '|');

                messages = split(strs1[i++], '|');
                keyNames = split(strs1[i++], '|');

                strs = split(strs1[i++], '~');
                dialogTexts = new String[strs.length][];
                for (int j = 0; j < strs.length; ++j)
                    dialogTexts[j] = split(strs[j], '|');

                helpLines = split(strs1[i++], '|');	
                int len = 5;
                nameTable = new String[len][];
                nameTable[0] = split(strs1[i++], '~');	
                nameTable[1] = split(strs1[i++], '~');
                nameTable[2] = split(strs1[i++], '~');
                nameTable[3] = split(strs1[i++], '~');
                nameTable[4] = split(strs1[i++], '~');
				
            }catch(Exception e) {
            	e.printStackTrace();
            }
            loadSlotImage(0,"/if0",true);
            loadSlotImage(1,"/if1",true);
            loadSlotImage(2,"/if2",true);
            loadSlotImage(3,"/soft",true);
            loadSlotImage(6,"/kabegami",true);
            // Parsing errors above are swallowed, but if optionItems was never set this line throws,
            // the outer catch returns 0, mode stays 0 and loadInit runs again on the next tick.
            pages = split(new String(RecordStore2.readResource("/help.txt"), "utf-8"), '^');
            for (i = 0; i < pages.length; i++) {
            	System.out.println("pHpHelp["+i+"]="+pages[i]);
            }
            // One option value per '~' group of the difficulty section.
            optionValues = new int[optionItems.length];
            return 1;
        }catch (Exception e) {
        	e.printStackTrace();
        }
        return res;
    }

    public void paintInit(Graphics g, int fading) {
    }
    
    // frees every image slot except the ones shared by the menus
    public void releaseImages() {
    	for(int i=0;i<Game.images.length;i++) {
    		if(i==0||i==1||i==2||i==3||i==6||i==5||i==7) {
    			continue;
    		}
    		Game.images[i]=null;
    	}
    	System.gc();
    }

	/* ********************************** 1_update ********************************** */
	public int updateMenu() {
        int dst = 1;
        int keys = KeyState.pressedKeys;
        // Keys are ignored for the first frames on the menu so a key still held from the previous
        // screen does nothing.
        if (frameCounter > 5) {
            onMenuKey(keys);
        }
        switch (screenState) {
            case 0: {
                // tipRows must be non-empty here, since its length is the modulus.
                tipIndex = (tipIndex + 1) % tipRows.length;
                if (frameData != null) {
                    for (int i = 0; i < frameData.length; i++) {
                        // Animations past the declared length were never read and stay null.
                        if (frameData[i] == null) continue;
                        for (int k = 0; k < frameData[i].length; k++) {
                            frameData[i][k] = null;
                        }
                        frameData[i] = null;
                    }
                    frameData = null;
                }
                // The frame data was cleared above before the menu images are loaded.
                loadSlotImage(2, "/if2", true);
                loadSlotImage(6, "/kabegami", true);
                Game.setLoadProgress(10, 100);
                loadSlotImage(0, "/if0", true);
                loadSlotImage(1, "/if1", true);
                loadSlotImage(3, "/soft", true);
                loadSlotImage(5, "/font", true);
                
                Game.setLoadProgress(30, 100);
                loadSlotImage(7, "/menutitle", true);
                loadSlotImage(8, "/bg", true);
                Game.setLoadProgress(40, 100);
                loadSlotImage(9, "/t", true);
                loadSlotImage(10, "/tlogo", true);
                loadSlotImage(11, "/c", true);
                
                Game.setLoadProgress(70, 100);
                loadSlotImage(14, "/plate01", true);
                loadSlotImage(16, "/menutxt", true);
                loadSlotImage(71, "/replay", true);
                
                Game.setLoadProgress(100, 100);
                Game.setSoftKeys(-1, -1);

                frameCounter = 0;
                // Reaching state 0 with lastMode already 1 starts the counter at 20, so keys act
                // at once and the back key (which needs more than 20) works one frame later.
                if (lastMode == 1) {
                    frameCounter = 20;
                }
                lastMode = 1;

                screenState = 1;
                // musicId is -1 only after leaving for the game (see below), so the menu music
                // restarts on return.
                if (musicId == -1) {
                	musicId = 2;
                    Sound.playLooped(musicId, 0);
                    musicTicks = 0;
                }
            }
            break;
            // ---------------------------------------------------------------
            case 8: {
                // State 8 enters mode 4; states 7, 4, 2 and 3 below enter modes 7, 2, 6 and 5.
                dst = 4;
                Game.setSoftKeys(-1, -1);
            }
            break;
            // ---------------------------------------------------------------
            case 7: {
                Game.setSoftKeys(-1, -1);
                dst = 7;
            }
            break;
            // ---------------------------------------------------------------
            case 4: {
                dst = 2;
                // Reset before entering the game; gameMode was set by the menu choice.
                stageIndex = 0;
                playerIndex = 0;
                rivalIndex = -1;
                Game.setSoftKeys(-1, -1);
            }
            break;
            
            // ---------------------------------------------------------------
            case 1: {
                if (frameCounter > 5) {
                    Game.setSoftKeys(-1, 4);
                }
                if (animDir >= 0)
                    animDir = -1;
                
                // A key press sets the offset to plus or minus 4; it eases back to 0 by one per
                // frame, a four-frame slide.
                if(scrollOffset>0) {
                	scrollOffset--;
                }
                if(scrollOffset<0) {
                	scrollOffset++;
                }
            }
            break;
            
            case 2: {
                Game.setSoftKeys(-1, -1);
                dst = 6;
            }
            break;
            // ---------------------------------------------------------------
            case 3: {
                // Slot 17 is dropped before entering help.
                Game.images[17] = null;
                Game.setSoftKeys(-1, -1);
                dst = 5;
            }
            break;
            // ---------------------------------------------------------------
            case 5: {
            	Game.setSoftKeys(5, 0);
            }
            break;
            // ---------------------------------------------------------------
            case 9: {
            	Game.setSoftKeys(-1, 0);
            }
            break;
            // ---------------------------------------------------------------
            // opening animation
            case 12: {
                animFrame++;
                // animFrame is compared with the number of animations, not with the frames inside
                // one. The opening ends one step before that count.
                if (animFrame >= frameData.length - 1) {
                    screenState = 0;
                    // Every slot is cleared because the opening frames fill slots 10 to 49. State
                    // 0 then reloads the menu images.
                    for (int i = 0; i < Game.images.length; i++) {
                        Game.images[i] = null;
                    }
                    System.gc();
                }
            }
            break;
            // ---------------------------------------------------------------
            case 255: {
                if (Game.showOpening) {
                    // Layout read here: a 4-byte total length, a 1-byte animation count (0 to
                    // 255), one signed byte per animation, then per animation a 2-byte frame count
                    // and 6 bytes per frame (two signed bytes and two shorts). For 2 animations of
                    // 3 frames each that is 7 + 2 * 20 = 47 bytes.
                    byte[] data = RecordStore2.readResource("/op/op.dat");
                    int idx = 0;
                    int totalLength = readInt(data, idx);
                    idx += 4;
                    int animCount = data[idx++] & 0xff;
                    frameIndex = new int[animCount];
                    for (int i = 0; i < animCount; i++) {
                        frameIndex[i] = data[idx++];
                    }
                    frameData = new int[animCount][][];
                    for (int i = 0; i < animCount; i++) {
                        // Once the declared length is used up, the remaining animations stay null.
                        if (idx > totalLength - 1)
                            break;
                        int frameCount = readShort(data, idx);
                        idx += 2;
                        frameData[i] = new int[frameCount][4];
                        for (int j = 0; j < frameCount; j++) {
                            frameData[i][j][0] = data[idx++];
                            frameData[i][j][1] = data[idx++];
                            frameData[i][j][2] = readShort(data, idx);
                            idx += 2;
                            frameData[i][j][3] = readShort(data, idx);
                            idx += 2;
                        }
                    }

                    loadSlotImage(2, "/if2", true);
                    loadSlotImage(6, "/kabegami", true);
                    loadSlotImage(3, "/soft", true);

                    tipIndex = (tipIndex + 1) % tipRows.length;
                    Game.setLoadProgress(0, 100);
                    // Opening frames op00.png to op39.png go to slots 10 to 49, overwriting menu
                    // slots 10, 11, 14 and 16; progress runs 0, 2, ... 78 before the final 100.
                    for (int i = 0; i < 40; i++) {
                        Game.setLoadProgress(i << 1, 100);
                        String fileName = "";
						if (i < 10) {
							fileName = "op0" + i;
						} else {
							fileName = "op" + i;
						}
						fileName += ".png";
                        Game.images[i + 10] = loadImage("/op/" + fileName);
                    }
                    Game.setLoadProgress(100, 100);
                    Game.setSoftKeys(-1, 3);
                }

                animDir = -1;
                frameCounter = 0;
                gameMode = 0;
                scrollOffset = 0;
                stageIndex = 0;
                tutorialStep=0;
                storyState=0;
                if (Game.showOpening) {
                    // Cleared so the opening plays only once.
                    Game.showOpening = false;
                    screenState = 12;

                    musicId = 2;
                    Sound.playLooped(musicId, 0);
                    musicTicks = 0;
                } else {
                    screenState = 0;
                }
                applyFlag(true);
            }
            break;

            default: {
            }
            break;
        }
        // Only leaving for the game stops the menu music; frameCounter counts only frames spent on
        // the menu.
        if (dst != 1) {
            if (dst == 2) {
                Sound.stopClip(musicId, false);
                musicId = -1;
            }
            return dst;
        }
        frameCounter++;
        return dst;
    }

    public void onMenuKey(int key) {
        if (screenState == 1) {
            // The action depends on the id stored at the selected position, not on the position
            // itself.
            int level = (menuIds[selected]);
            switch (key) {
                case 4096: {
                    prevSelected = selected;
                    scrollOffset = -1 << 2;
                    if (selected > 0) {
                        selected--;
                        animDir = 1;
                        break;
                    }
                    // Wrapping from the first entry to the last leaves animDir unchanged; only a
                    // plain step sets it to 1.
                    selected = (menuIds.length - 1);
                }
                break;

                case 32768: {
                    prevSelected = selected;
                    scrollOffset = 1 << 2;
                    if (selected < (menuIds.length - 1)) {
                        selected++;
                        animDir = 1;
                        break;
                    }
                    selected = 0;
                }
                break;

                case 65536: {
                    int old = screenState;
                    switch (level) {
                        case 0:
                            // locked until unlocked, activated, or under three plays
                            if (!Guide.isUnlocked(0) && Guide.getPlayCount(0) >= 3 && !Guide.isActivated(0)) {
                                break;
                            }
                            gameMode = 0;
                            screenState = 4;
                            break;
                        case 1:
                            gameMode = 1;
                            screenState = 4;
                            break;
                        case 2:
                            gameMode = 2;
                            screenState = 4;
                            break;
                        case 3:
                            gameMode = 3;
                            screenState = 4;
                            break;
                        case 4:
                            gameMode = 4;
                            screenState = 4;
                            break;
                        case 5:
                            screenState = 8;
                            break;
                        case 6:
                            screenState = 3;
                            break;
                        case 7:
                            screenState = 7;
                            break;
                        case 8:
                            screenState = 9;
                            listScroll = 0;
                            break;
                        case 9:
                            screenState = 2;
                            break;
                        case 10:
                            // Opens an external page and stays on the menu.
                            Uploader.open(1);
                            screenState = 1;
                            confirmSelected = false;
                            break;
                        case 11:
                            Uploader.open(5);
                            screenState = 1;
                            confirmSelected = false;
                            break;
                        case 12:
                            Game.setSoftKeys(5, 0);
                            screenState = 888;
                            confirmSelected = false;
                            break;
                        default:
                            break;
                    }
                    // animDir 2 marks that a choice changed the screen state.
                    if (old != screenState) {
                        animDir = 2;
                    }
                }
                break;

                // The back key only opens the exit dialog after more than 20 menu frames.
                case 262144:
                    if (frameCounter > 20) {
                        screenState = 5;
                        confirmSelected = false;
                    }
                    break;

                default:
                    break;
            }
        } else if (screenState == 12) {
            // skip the opening
            if (KeyState.isPressed(262144)) {
                screenState = 0;
                for (int i = 0; i < Game.images.length; i++) {
                    Game.images[i] = null;
                }
                System.gc();
                return;
            }
        } else if (screenState == 9) {
            switch (key) {
                case 4096:
                    if (listScroll > 0)
                        listScroll--;
                    break;
                case 32768:
                    // Scrolling stops once the last 8 captions are showing; with 20 captions the
                    // largest value is 12, and with 8 or fewer it never moves.
                    if (listScroll < captions.length - 8)
                        listScroll++;
                    break;
                case 262144:
                    listScroll = 0;
                    screenState = 1;
                    Game.setSoftKeys(-1, 4);
                    break;
                default:
                    break;
            }
        } else if (screenState == 5 || screenState == 6 || screenState == 1000 || screenState == 888) {
            // yes/no confirmation dialogs
            switch (key) {
                // Up and down only toggle the yes/no choice.
                case 4096:
                case 32768:
                    confirmSelected = !confirmSelected;
                    return;
                case 65536:
                case 131072:
                    if (confirmSelected) {
                        // confirmSelected is already true here; each dialog state opens its own
                        // target.
                        if (screenState == 6) {
                            Uploader.open(1);
                        } else if (screenState == 1000) {
                            Uploader.open(5);
                        } else if (screenState == 888 && confirmSelected) {
                            BaseCanvas.openHomePage();
                            Game.running = false;
                            return;
                        }
                        // After yes, states 5, 6 and 1000 all end the scene through Game.s_setScreenId 255;
                        // 888 quits instead.
                        Game.s_setScreenId = 255;
                        return;
                    }
                    break;
                // The back key, or confirming no, closes the dialog and returns to menu state 1.
                case 262144:
                    break;
                default:
                    // Any other key leaves the dialog open.
                    return;
            }
            screenState = 1;
            Game.setSoftKeys(-1, 4);
        }
    }


    public void drawMainMenu(Graphics g, int fading) {
        // Clears to black first, even in states that then draw nothing else.
        g.setClip(0, 0, displayWidth, displayHeight);
        g.setColor(0);
        g.fillRect(0, 0, displayWidth, displayHeight);
        int x = 0;
        int y = 0;
        if (screenState == 255 || screenState == 0) return;
        if (screenState == 12) {
            int i;
            g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
            g.setColor(0);
            g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
            int frame = animFrame;
            // Clamping makes the last animation frame hold once playback runs past the end.
            if (frame > frameData.length - 1) {
                frame = frameData.length - 1;
            }
            // Frame 82 fills the whole screen white beneath its sprites.
            if (frame == 82) {
                g.setColor(0xFFFFFF);
                g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
            }
            int[][] frameRects = frameData[frame];
            for (i = 0; frameRects != null && i < frameRects.length; ++i) {
                // Only entries of kind 1 are drawn. Image ids are offset by 10 into Game.images,
                // and missing images are skipped.
                if (frameRects[i][0] != 1) continue;
                int imageId = frameRects[i][1];
                x = frameRects[i][2];
                y = frameRects[i][3];
                int handle = imageId + 10;
                if (Game.images[handle] == null) continue;
                // The anchor centres each image on its x, y.
                g.drawImage(Game.images[handle], x, y, Graphics.VCENTER | Graphics.HCENTER);
            }
            if (frame > this.frameIndex.length - 1) {
                frame = this.frameIndex.length - 1;
            }
            int index = this.frameIndex[frame];
            return;
        }
        if (frameCounter > 0) {
            drawSlot(g, 8, 0, 0, Graphics.LEFT | Graphics.TOP);
        }
        if (frameCounter > 0) {
            // The top image widens by 48 pixels per frame from the centre of a 240 pixel span. At
            // frameCounter 3 it is 144 wide from x 48, and it is fully shown from frame 5 on.
            int size = frameCounter * 48;
            if (size > 240) {
                size = 240;
            }
            Game.drawImageRegion(g, Game.images[9], 240 - size >> 1, 0, 240 - size >> 1, 0, size, Game.images[9].getHeight(), 0);
        }
        if (frameCounter > 5) {
            // After frame 5 the bottom image is revealed upward by 32 pixels per frame over 320
            // rows. At frame 6 it shows rows 128 to 319, and it is fully shown from frame 10 on.
            int size = frameCounter * 32;
            if (size > 320) {
                size = 320;
            }
            Game.drawImageRegion(g, Game.images[10], 0, 320 - size, 0, 320 - size, Game.images[10].getWidth(), size, 0);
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
            int first = listScroll;
            // Shows captions from listScroll on, so listScroll + 8 must not exceed captions.length.
            for (i = 0; i < rows; ++i) {
                String s = captions[i + first];
                g.drawString(s, Game.screenWidth >> 1, y, Graphics.HCENTER | Graphics.TOP);
                y += 25;
            }
            // scroll arrows blink every fourth frame
            if (frameCounter % 4 == 0) {
                // The up arrow sits 3 pixels above the panel's top edge, and the down arrow 3
                // pixels below its bottom edge.
                int leftX = Game.screenHeight - boxWidth >> 1;
                if (listScroll > 0) {
                    Game.drawSprite(g, 2, 9, Game.screenWidth >> 1, leftX - 3, Graphics.HCENTER | Graphics.BOTTOM);
                }
                int rightEdge = Game.screenHeight + boxWidth >> 1;
                if (listScroll < captions.length - 8) {
                    Game.drawSprite(g, 2, 10, Game.screenWidth >> 1, rightEdge + 3, Graphics.HCENTER | Graphics.TOP);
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
            drawSlot(g, 11, Game.screenWidth >> 1, Game.screenHeight, Graphics.HCENTER | Graphics.BOTTOM);
            x = Game.screenWidth >> 1;
            y = 250;
            int baseY = 260;
            int rowHeight = Math.max(Game.spriteFrames[2][12][3], Game.fontHeight);
            Game.drawSprite(g, 2, 11, Game.screenWidth >> 1, baseY, Graphics.HCENTER | Graphics.VCENTER);
            Game.images[16].getWidth();
            int current = menuIds[selected];
            // dark outline behind the selected label
            g.setColor(0x202020);
            g.drawString(this.menuLabels[current], (Game.screenWidth >> 1) + 1, baseY + (Game.fontHeight >> 1), Graphics.HCENTER | Graphics.BOTTOM);
            g.drawString(menuLabels[current], Game.screenWidth >> 1, baseY + (Game.fontHeight >> 1) + 1, Graphics.HCENTER | Graphics.BOTTOM);
            g.drawString(menuLabels[current], (Game.screenWidth >> 1) - 1, baseY + (Game.fontHeight >> 1), Graphics.HCENTER | Graphics.BOTTOM);
            g.drawString(menuLabels[current], Game.screenWidth >> 1, baseY + (Game.fontHeight >> 1) - 1, Graphics.HCENTER | Graphics.BOTTOM);
            g.setColor(0xFFFFFF);
            // Labels 10, 11 and 12 are drawn in red, both here and in the neighbouring rows.
            if (menuIds[this.selected] == 10 || menuIds[selected] == 11 || menuIds[this.selected] == 12) {
                g.setColor(0xFF0000);
            }
            g.drawString(menuLabels[current], Game.screenWidth >> 1, baseY + (Game.fontHeight >> 1), Graphics.HCENTER | Graphics.BOTTOM);
            g.setColor(0xFFFFFF);
            // Adding length - 1 instead of subtracting 1 keeps the index non-negative. With 5
            // entries, selected 0 gives 4.
            int prev = (selected + (menuIds.length - 1)) % menuIds.length;
            int prevY = baseY - (rowHeight >> 1) - 4;
            int prevId = menuIds[prev];
            if (prevId == 10 || prevId == 11 || prevId == 12) {
                g.setColor(0xFF0000);
            }
            g.drawString(menuLabels[prevId], Game.screenWidth >> 1, prevY, Graphics.HCENTER | Graphics.BOTTOM);
            g.setColor(0xFFFFFF);
            // The neighbouring rows sit half a row height plus 4 pixels above and below the centre
            // line.
            int nextY = baseY + (rowHeight >> 1) + 4;
            int next = (selected + 1) % menuIds.length;
            int nextId = menuIds[next];
            if (menuIds[next] == 10 || menuIds[next] == 11 || menuIds[next] == 12) {
                g.setColor(0xFF0000);
            }
            g.drawString(menuLabels[nextId], Game.screenWidth >> 1, nextY, Graphics.HCENTER | Graphics.TOP);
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
        drawOutlinedText(g, message, centerX, pos += 10, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF, 8388608, 0x400000);
        pos += 25;
        for (int i = 0; i < 2; ++i) {
            // confirmSelected true highlights choice 0, and false highlights choice 1.
            if (this.confirmSelected && i == 0 || !this.confirmSelected && i == 1) {
                // The last argument is a triangle wave between 50 and 100 with a 10 frame period.
                // frameCounter 0 gives 100, and 5 gives 50.
                drawFadedText(g, new StringBuffer().append("[").append(yesNoLabels[i]).append("]").toString(), centerX, pos + i * 25, Graphics.HCENTER | Graphics.TOP, 16711680, Math.abs(frameCounter * 10 % 100 - 50) + 50);
                continue;
            }
            drawOutlinedText(g, yesNoLabels[i], centerX, pos + i * 25, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF, 8388608, 0x400000);
        }
    }

    public int updateStageSelect() {
        int result = 2;
        if (frameCounter > 2) {
            // Keys are ignored for the first three frames, so a press left over from the previous
            // screen does not move the cursor at once.
            this.onStageSelectKey(KeyState.pressedKeys);
        }
        switch (screenState) {
            case 1: {
                try {
                    switch (this.gameMode) {
                        case 0: {
                            // While the menu runs, the current choice is copied into cursorSlots
                            // every frame, according to the mode.
                            this.cursorSlots[0] = stageLayout[this.cursor][1];
                            this.cursorSlots[1] = stageLayout[this.cursor][2];
                            this.cursorSlots[2] = stageLayout[this.prevCursor][2];
                            this.driverIndex = stageLayout[this.cursor][1];
                            this.prevDriverIndex = stageLayout[this.prevCursor][1];
                            break;
                        }
                        case 1: {
                            this.cursorSlots[1] = -1;
                            this.cursorSlots[0] = this.driverIndex;
                            if (this.cursorColumn == 0) {
                                this.cursorSlots[2] = this.prevDriverIndex;
                            }
                            break;
                        }
                        case 2: {
                            this.cursorSlots[1] = -1;
                            this.cursorSlots[0] = this.trackIndex;
                            if (this.cursorColumn == 2) {
                                this.cursorSlots[2] = this.prevTrackIndex;
                            }
                            break;
                        }
                        case 3: {
                            this.cursorSlots[1] = -1;
                            this.cursorSlots[0] = this.trackIndex;
                            if (this.cursorColumn == 2) {
                                this.cursorSlots[2] = this.prevTrackIndex;
                            }
                            break;
                        }
                        case 4: {
                            this.cursorSlots[1] = this.specialLayout[this.cursor][2];
                            this.cursorSlots[0] = this.driverIndex;
                            if (this.cursorColumn == 0) {
                                this.cursorSlots[2] = this.prevDriverIndex;
                            }
                            if (this.cursorColumn == 1) {
                                this.cursorSlots[2] = this.specialLayout[this.prevCursor][2];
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
                    this.tutorialStep = 0;
                    this.storyState = 0;
                    this.retryFlag = 0;
                    this.timeRule = 0;
                    switch (this.gameMode) {
                        case 0: {
                            this.stageIndex = this.cursor;
                            this.courseIndex = stageLayout[this.stageIndex][0];
                            this.rivalIndex = stageLayout[this.stageIndex][2];
                            this.playerIndex = stageLayout[this.stageIndex][1];
                            break;
                        }
                        case 1: {
                            this.stageIndex = this.cursor;
                            this.courseIndex = this.layoutA[this.stageIndex][0];
                            this.rivalIndex = -1;
                            this.playerIndex = this.driverIndex;
                            break;
                        }
                        case 2: {
                            this.stageIndex = this.cursor;
                            this.courseIndex = this.layoutB[this.stageIndex][0];
                            this.rivalIndex = -1;
                            this.playerIndex = this.trackIndex;
                            // In mode 2 the first layoutB entry also sets tutorialStep to 1.
                            if (this.stageIndex != 0) break;
                            this.tutorialStep = 1;
                            break;
                        }
                        case 3: {
                            this.stageIndex = this.cursor;
                            this.courseIndex = this.costTable[this.stageIndex][0];
                            this.rivalIndex = -1;
                            this.playerIndex = this.trackIndex;
                            this.timeRule = this.costTable[this.stageIndex][1];
                            break;
                        }
                        case 4: {
                            this.stageIndex = this.trackIndex;
                            this.courseIndex = this.layoutA[this.trackIndex][0];
                            this.rivalIndex = this.specialLayout[this.cursor][2];
                            this.playerIndex = this.driverIndex;
                            break;
                        }
                        default:
                            break;
                    }
                    if (this.gameMode == 0) {
                        screenState = 3;
                        this.introStep = 0;
                        Sound.stopClip(musicId, false);
                        musicId = -1;
                        // Only mode 0 loads the images named by the committed playerIndex and rivalIndex
                        // before its intro wait. Other modes leave at once with result 3.
                        loadSlotImage(63, new StringBuffer().append("/fa0").append(playerIndex).toString(), true);
                        loadSlotImage(64, new StringBuffer().append("/fa0").append(rivalIndex).toString(), true);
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
                Game.setLoadProgress(0, 100);
                Renderer.setLights(new Vec3(0.0f, 60.0f, 150.0f), null);
                if (this.selectCameraRig == null) {
                    this.selectCameraRig = new CameraRig();
                    this.selectCameraRig.reset();
                }
                Game.setLoadProgress(10, 100);
                Game.setLoadProgress(20, 100);
                int slotCount = 7;
                this.cursorSlots[0] = -1;
                this.cursorSlots[1] = -1;
                this.cursorSlots[2] = 0;
                // Seven pairs: f0 to f6 go to slots 18 to 24, and car0 to car6 go to slots 38 to
                // 44.
                for (int index = 0; index < slotCount; ++index) {
                    this.loadSlotImage(18 + index, new StringBuffer().append("/f").append(index).toString(), true);
                    this.loadSlotImage(38 + index, new StringBuffer().append("/car").append(index).toString(), true);
                }
                this.loadSlotImage(25, "/f9", true);
                Game.setLoadProgress(86, 100);
                switch (this.gameMode) {
                    case 1: 
                    case 4: {
                        // Each layoutA entry loads into slot 27 + map from folder map / 2 and file
                        // ci(map % 2). For example, map = 3 gives /map/1/ci1 in slot 30.
                        for (int map = 0; map < this.layoutA.length; ++map) {
                            String folder = new StringBuffer().append(map / 2).toString();
                            this.loadSlotImage(27 + map, new StringBuffer().append("/map/").append(folder).append("/ci").append(map % 2).toString(), true);
                        }
                        break;
                    }
                    case 2: 
                    case 3: {
                        // Three folders fill slots 27 to 32, two images each.
                        for (int folderIndex = 0; folderIndex < 3; ++folderIndex) {
                            String folder = new StringBuffer().append(folderIndex).toString();
                            this.loadSlotImage(27 + (folderIndex << 1) + 0, new StringBuffer().append("/map/").append(folder).append("/ci0").toString(), true);
                            this.loadSlotImage(27 + (folderIndex << 1) + 1, new StringBuffer().append("/map/").append(folder).append("/ci1").toString(), true);
                        }
                        this.loadSlotImage(26, "/f7", true);
                        break;
                    }
                    default:
                        break;
                }
                this.loadSlotImage(12, "/optc", true);
                this.loadSlotImage(45, "/setumei", true);
                Game.setLoadProgress(95, 100);
                // Restores the cursors from the last committed selection (counter, count), so the
                // menu reopens on the previous pick.
                switch (this.gameMode) {
                    case 0: {
                        this.cursorColumn = 1;
                        this.cursor = this.stageIndex;
                        this.driverIndex = stageLayout[this.stageIndex][1];
                        break;
                    }
                    case 1: {
                        this.cursorColumn = 0;
                        this.driverIndex = this.playerIndex;
                        this.cursor = this.stageIndex;
                        break;
                    }
                    case 2: {
                        this.cursorColumn = 1;
                        this.driverIndex = 0;
                        this.cursor = this.stageIndex;
                        this.trackIndex = this.playerIndex;
                        break;
                    }
                    case 3: {
                        this.cursorColumn = 1;
                        this.driverIndex = 0;
                        this.cursor = this.stageIndex;
                        this.trackIndex = this.playerIndex;
                        break;
                    }
                    case 4: {
                        this.cursorColumn = 0;
                        this.driverIndex = this.playerIndex;
                        // Falls back to entry 1 when no card's third value equals rivalIndex.
                        this.cursor = 1;
                        this.trackIndex = this.stageIndex;
                        for (int index = 0; index < this.specialLayout.length; ++index) {
                            if (this.specialLayout[index][2] == this.rivalIndex) {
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
                this.moveStageCursor(0);
                this.loadSlotImage(7, "/menutitle", true);
                this.loadSlotImage(33, "/selwaku", true);
                this.loadSlotImage(34, "/stageselwaku", true);
                Game.images[33].getHeight();
                this.loadSlotImage(4, "/midashi", true);
                // The previous-position fields are made equal to the current ones, so the first
                // menu frame shows no slide from an earlier position.
                this.prevDriverIndex = this.driverIndex;
                this.prevCursor = this.cursor;
                this.prevTrackIndex = this.trackIndex;
                Game.setLoadProgress(100, 100);
                this.frameCounter = 0;
                this.slideOffset = 0;
                this.holdTimer = 0;
                this.loadStep = 0;
                Game.setSoftKeys(5, 0);
                this.musicId = 3;
                Sound.playLooped(musicId, 0);
                this.musicTicks = 0;
                this.tutorialStep = 0;
                this.storyState = 0;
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
        // A move sets slideOffset to -4 or 4, and it steps one toward 0 each frame. Its sign gives
        // the slide direction and its size gives the frames left.
        ++this.frameCounter;
        if (slideOffset > 0) {
            this.slideOffset--;
        }
        if (slideOffset < 0) {
            this.slideOffset++;
        }
        // Results 3 and 1 leave this scene, so the soft keys are cleared and the music is stopped
        // here. Result 2 keeps the scene running.
        if (result == 3 || result == 1) {
            Game.setSoftKeys(-1, -1);
            Sound.stopClip(this.musicId, false);
            this.musicId = -1;
        }
        return result;
    }

    // key bits: 1 = previous, 2 = next, 4 = column left, 8 = column right; 0 only refreshes the allowed moves
    public boolean moveStageCursor(int key) {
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
                slideOffset = -4;
                prevDriverIndex = driverIndex;
                driverIndex --;
                break;
            case 1:
                slideOffset = -4;
                prevCursor = cursor;
                cursor --;
                break;
            case 2:
                slideOffset = -4;
                prevTrackIndex = trackIndex;
                trackIndex --;
                break;
            default:
                break;
            }
            break;
        case 2:
            switch (this.cursorColumn) {
            case 0:
                slideOffset = 4;
                prevDriverIndex = driverIndex;
                driverIndex ++;
                break;
            case 1:
                slideOffset = 4;
                prevCursor = cursor;
                cursor ++;
                break;
            case 2:
                slideOffset = 4;
                prevTrackIndex = trackIndex;
                trackIndex ++;
                break;
            default:
                break;
            }
            break;
        case 4:
            slideOffset = 0;
            cursorColumn --;
            break;
        case 8:
            slideOffset = 0;
            cursorColumn ++;
            break;
        default:
            break;
        }
        // Bit 1 is cleared when the active column sits at index 0.
        if ((cursorColumn == 0 && driverIndex == 0)
            || (cursorColumn == 1 && cursor == 0)
            || (cursorColumn == 2 && trackIndex == 0)) {
            cursorFlags &= ~1;
        }else {
            cursorFlags |= 1;
        }
        // For each mode and column, sets which neighbouring columns are reachable (4 left, 8
        // right) and wraps the active index at both ends.
        switch (gameMode) {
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
                if (driverIndex + 1 > 6) {
                    driverIndex = 0;
                }
                if (driverIndex < 0) {
                    driverIndex = 5;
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
                if (trackIndex + 1 > 6) {
                    trackIndex = 0;
                }
                if (trackIndex < 0) {
                    trackIndex = 5;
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
                if (trackIndex + 1 > 6) {
                    trackIndex = 0;
                }
                if (trackIndex < 0) {
                    trackIndex = 5;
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
                if (driverIndex + 1 > 6) {
                    driverIndex = 0;
                }
                if (driverIndex < 0) {
                    driverIndex = 5;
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
                if (trackIndex + 1 > layoutA.length) {
                    trackIndex = 0;
                }
                if (trackIndex < 0) {
                    trackIndex = layoutA.length - 1;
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

    public void onStageSelectKey(int key) {
        if (screenState != 1) {
            return;
        }
        switch (key) {
            // Key codes map to move bits: 8192 previous, 16384 next, 4096 column left, 32768
            // column right.
            case 8192: {
                if (!this.moveStageCursor(1)) break;
                this.animDir = 1;
                break;
            }
            case 16384: {
                if (!this.moveStageCursor(2)) break;
                this.animDir = 1;
                break;
            }
            case 4096: {
                if (!this.moveStageCursor(4)) break;
                this.animDir = 1;
                break;
            }
            case 32768: {
                if (!this.moveStageCursor(8)) break;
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
                if (this.moveStageCursor(8)) {
                    this.animDir = 2;
                    return;
                }
                // confirm only from the last column of the current mode
                switch (this.gameMode) {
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


    /**
     * Draws one frame for the current screenState. It reads the selection fields and only writes
     * prevDriverIndex.
     */
    public void drawSelectScreen(Graphics graphics, int fading) {
        // These locals shadow the fields so that the mode switch below can redirect focusRow and
        // driverIndex for this frame only, without changing the stored selection.
        int focusRow = this.cursorColumn;
        int driverIndex = this.driverIndex;
        int cursor = this.cursor;
        int trackIndex = this.trackIndex;
        int x = 0;
        int y = 0;
        // State 255 draws nothing at all, not even the background.
        if (screenState == 255) {
            return;
        }
        Game.drawScrollingBackground(graphics, frameCounter);
        Game.drawSprite(graphics, 2, 6, 0, 0, Graphics.LEFT | Graphics.TOP);
        Game.drawSprite(graphics, 2, 7, 0, areaHeight, Graphics.LEFT | Graphics.BOTTOM);
        // The header strip is cut from a sheet of 20 px tall frames. menuIds[focus] picks the
        // frame, so frame 3 starts at source y 60.
        Game.drawImageRegion(graphics, Game.images[7], 0, 15, 0, 20 * menuIds[selected], Game.images[7].getWidth(), 20, 0);
        // States 2 (loading) and 3 (intro) replace the selection panels entirely.
        if (screenState != 2 && screenState != 3) {
            int sideWidth = 98;
            int[] tops = new int[3];
            int[] bottoms = new int[3];
            int[] centers = new int[3];
            int middleWidth = 30;
            // Three horizontal bands: a 30 px middle band centred on the screen, with a 98 px band
            // above and below. With a height of 320 the bounds are 47/145, 145/175 and 175/273.
            centers[1] = Game.screenHeight >> 1;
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
            switch (gameMode) {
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
                    if (this.cursorColumn == 1) {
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
                    if (this.cursorColumn == 1) {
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
                    if (this.cursorColumn < 2) {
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
            int offsetX = Game.screenWidth - 240 >> 1;
            if (driverRow != -1) {
                if (driverRow == 0) {
                    int stripY = 144;
                    graphics.setColor(130, 104, 130);
                    graphics.fillRect(-offsetX, stripY, Game.screenWidth, 8);
                    // The highlight fill marks the focused row: y 44 to 152 for the top row and
                    // 174 to 281 for the bottom row.
                    if (focusRow == 0) {
                        int fillY = 44;
                        graphics.setColor(16315763);
                        graphics.fillRect(-offsetX, fillY, Game.screenWidth, 108);
                    }
                    y = 152;
                    graphics.setColor(100, 0, 50);
                    graphics.fillRect(-offsetX, y, Game.screenWidth, 3);
                } else if (driverRow == 2) {
                    int stripY = 273;
                    graphics.setColor(130, 104, 130);
                    graphics.fillRect(-offsetX, stripY, Game.screenWidth, 8);
                    if (focusRow == 1) {
                        int fillY = 174;
                        graphics.setColor(16315763);
                        graphics.fillRect(-offsetX, fillY, Game.screenWidth, 107);
                    }
                    y = 281;
                    graphics.setColor(100, 0, 50);
                    graphics.fillRect(-offsetX, y, Game.screenWidth, 3);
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
                    graphics.drawImage(Game.images[33], x, y, 0);
                } else {
                    // The slide offset moves 64 px per unit. Java's remainder keeps the sign, so
                    // offset 2 gives slide 128 and offset -1 gives -64. The neighbouring panel
                    // sits one full width (240) away, so offset 2 puts it at -112 and offset -1 at
                    // 176.
                    slide = (slideOffset << 6) % 240;
                    // nextSlide stays 0 only when the wheel is at rest. That is why every
                    // "nextSlide != 0" check below means that a second panel is scrolling through.
                    if (slideOffset > 0) {
                        nextSlide = slide - 240;
                    }
                    if (slideOffset < 0) {
                        nextSlide = slide + 240;
                    }
                    graphics.drawImage(Game.images[33], x + slide, y, 0);
                    if (nextSlide != 0) {
                        graphics.drawImage(Game.images[33], x + nextSlide, y, 0);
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
                Game.drawSprite(graphics, 4, 1, x + slide, y, 0);
                if (nextSlide != 0) {
                    Game.drawSprite(graphics, 4, 1, x + nextSlide, y, 0);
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
                    graphics.drawImage(Game.images[38 + cursorSlots[0]], x + slide, y, 0);
                }
                if (nextSlide != 0) {
                    graphics.drawImage(Game.images[38 + cursorSlots[2]], x + nextSlide, y, 0);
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
                drawSlot(graphics, 18 + shownDriver, x, y, Graphics.LEFT | Graphics.TOP);
                if (nextSlide != 0) {
                    x = 156 + nextSlide;
                    drawSlot(graphics, 18 + prevDriver, x, y, Graphics.LEFT | Graphics.TOP);
                }
                int arrowBase = 0;
                int arrowSheet = 6;
                int arrowFlags = arrowBase | 1 | 2;
                // Mode 0 shows no side arrows on the driver panel.
                if (gameMode == 0) {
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
                        Game.drawSprite(graphics, 2, 2, 2, y, 0);
                    }
                    if ((arrowFlags & 2) != 0) {
                        Game.drawSprite(graphics, 2, 3, 166, y, 0);
                    }
                } else if (sliding == 0) {
                    if ((arrowFlags & 1) != 0) {
                        Game.drawSprite(graphics, 2, 0, 2, y, 0);
                    }
                    if ((arrowFlags & 2) != 0) {
                        Game.drawSprite(graphics, 2, 1, 166, y, 0);
                    }
                }
            }
            if (infoRow != -1) {
                y = tops[infoRow];
                if (gameMode == 2) {
                    int width = Game.images[45].getWidth();
                    int height = Game.images[45].getHeight();
                    x = 80;
                    int boxY = 49;
                    graphics.drawImage(Game.images[45], x, boxY, Graphics.LEFT | Graphics.TOP);
                    int topLimit = bottomY - 1;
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
                    Game.drawScrollingText(graphics, lines, x, boxY, width - 10, height - 2);
                    graphics.setClip(leftX, clipY, areaWidth, areaHeight);
                    int stripY = 144;
                    graphics.setColor(130, 104, 130);
                    graphics.fillRect(-offsetX, stripY, Game.screenWidth, 8);
                    y = 152;
                    graphics.setColor(100, 0, 50);
                    graphics.fillRect(-offsetX, y, Game.screenWidth, 3);
                    drawSlot(graphics, 18, 0, 72, 0);
                } else if (gameMode == 3) {
                    int width = Game.images[45].getWidth();
                    int height = Game.images[45].getHeight();
                    x = 80;
                    int boxY = 49;
                    graphics.drawImage(Game.images[45], x, boxY, Graphics.LEFT | Graphics.TOP);
                    int topLimit = bottomY - 1;
                    graphics.setClip(x, boxY, width, height);
                    boxY += 2;
                    x += 6;
                    graphics.setColor(0);
                    String[] lines = new String[challengeTexts[cursor].length - 1];
                    for (int index = 0; index < lines.length; index++) {
                        lines[index] = challengeTexts[cursor][index + 1];
                    }
                    Game.drawScrollingText(graphics, lines, x, boxY, width - 10, height - 2);
                    graphics.setClip(leftX, clipY, areaWidth, areaHeight);
                    int stripY = 144;
                    graphics.setColor(130, 104, 130);
                    graphics.fillRect(-offsetX, stripY, Game.screenWidth, 8);
                    y = 152;
                    graphics.setColor(100, 0, 50);
                    graphics.fillRect(-offsetX, y, Game.screenWidth, 3);
                    drawSlot(graphics, 26, 0, 72, 0);
                }
            }
            if (carRow != -1) {
                if (carRow == 0) {
                    int stripY = 144;
                    graphics.setColor(130, 104, 130);
                    graphics.fillRect(-offsetX, stripY, Game.screenWidth, 8);
                    if (focusRow == 0) {
                        int fillY = 44;
                        graphics.setColor(16315763);
                        graphics.fillRect(-offsetX, fillY, Game.screenWidth, 108);
                    }
                    y = 152;
                    graphics.setColor(100, 0, 50);
                    graphics.fillRect(-offsetX, y, Game.screenWidth, 3);
                } else if (carRow == 2) {
                    int stripY = 273;
                    graphics.setColor(130, 104, 130);
                    graphics.fillRect(-offsetX, stripY, Game.screenWidth, 8);
                    if (focusRow == 1) {
                        int fillY = 174;
                        graphics.setColor(16315763);
                        graphics.fillRect(-offsetX, fillY, Game.screenWidth, 107);
                    }
                    y = 281;
                    graphics.setColor(100, 0, 50);
                    graphics.fillRect(-offsetX, y, Game.screenWidth, 3);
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
                    slide = (slideOffset << 6) % Game.screenWidth;
                    if (slideOffset > 0) {
                        nextSlide = slide - Game.screenWidth;
                    }
                    if (slideOffset < 0) {
                        nextSlide = slide + Game.screenWidth;
                    }
                    graphics.drawImage(Game.images[33], x + slide, y, 0);
                    if (nextSlide != 0) {
                        graphics.drawImage(Game.images[33], x + nextSlide, y, 0);
                    }
                    sliding = 1;
                } else {
                    graphics.drawImage(Game.images[33], x, y, 0);
                }
                if (gameMode == 0) {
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
                    Game.drawSpriteFrame(graphics, 4, 8, 62 + slide, y, Graphics.LEFT | Graphics.TOP, this.cursor + 1);
                    Game.drawSprite(graphics, 4, classFrame, 73 + slide, y, Graphics.LEFT | Graphics.TOP);
                    Game.drawSprite(graphics, 4, 0, 90 + slide, y, Graphics.LEFT | Graphics.TOP);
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
                        Game.drawSpriteFrame(graphics, 4, 8, 62 + nextSlide, y, Graphics.LEFT | Graphics.TOP, prevCursor + 1);
                        Game.drawSprite(graphics, 4, prevClassFrame, 73 + nextSlide, y, Graphics.LEFT | Graphics.TOP);
                        Game.drawSprite(graphics, 4, 0, 90 + nextSlide, y, Graphics.LEFT | Graphics.TOP);
                    }
                } else {
                    if (carRow == 0) {
                        y = 49;
                    } else if (carRow == 2) {
                        y = 179;
                    }
                    Game.drawSprite(graphics, 4, 3, 54 + slide, y, 0);
                    if (nextSlide != 0) {
                        Game.drawSprite(graphics, 4, 3, 54 + nextSlide, y, 0);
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
                    graphics.drawImage(Game.images[38 + cursorSlots[1]], x + slide, y, 0);
                }
                if (nextSlide != 0) {
                    graphics.drawImage(Game.images[38 + cursorSlots[2]], x + nextSlide, y, 0);
                }
                // Mode 0 reads free-race rows and all other modes read card rows. Column 2 is the
                // driver shown, indexing nameList and portrait image 18 + driver.
                short[] current = gameMode == 0 ? stageLayout[cursor] : specialLayout[cursor];
                short[] previous = gameMode == 0 ? stageLayout[prevCursor] : specialLayout[prevCursor];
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
                drawSlot(graphics, 18 + current[2], x, y, 0);
                if (nextSlide != 0) {
                    x = 156 + nextSlide;
                    y = 201;
                    drawSlot(graphics, 18 + previous[2], x, y, 0);
                }
                int arrowBase = 0;
                int arrowSheet = 7;
                if (gameMode == 0) {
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
                        Game.drawSprite(graphics, 2, 2, 2, y, 0);
                    }
                    if ((arrowFlags & 2) != 0) {
                        Game.drawSprite(graphics, 2, 3, 166, y, 0);
                    }
                } else if (sliding == 0) {
                    if ((arrowFlags & 1) != 0) {
                        Game.drawSprite(graphics, 2, 0, 2, y, 0);
                    }
                    if ((arrowFlags & 2) != 0) {
                        Game.drawSprite(graphics, 2, 1, 166, y, 0);
                    }
                }
            }
            if (trackRow != -1) {
                int arrowBase = 0;
                int icon;
                int prevIcon;
                String title;
                String prevTitle;
                int arrowFlags;
                switch (gameMode) {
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
                        icon = 27 + (courseInfo[layoutB[cursor][0]][0] << 1) + courseInfo[layoutB[cursor][0]][1];
                        prevIcon = 27 + (courseInfo[layoutB[prevCursor][0]][0] << 1) + courseInfo[layoutB[prevCursor][0]][1];
                        title = missionTexts[cursor][0];
                        prevTitle = missionTexts[prevCursor][0];
                        arrowFlags = arrowBase | 2 | 1;
                        break;
                    case 3:
                        icon = 27 + (courseInfo[costTable[cursor][0]][0] << 1) + courseInfo[costTable[cursor][0]][1];
                        prevIcon = 27 + (courseInfo[costTable[prevCursor][0]][0] << 1) + courseInfo[costTable[prevCursor][0]][1];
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
                        graphics.fillRect(-offsetX, y, Game.screenWidth, 108);
                    }
                } else if (trackRow == 2 && focusRow == 1) {
                    y = 174;
                    graphics.setColor(16315763);
                    graphics.fillRect(-offsetX, y, Game.screenWidth, 107);
                }
                int slide = 0;
                int nextSlide = 0;
                int sliding = 0;
                if (trackRow == 2 && focusRow == 1) {
                    slide = (slideOffset << 6) % Game.screenWidth;
                    if (slideOffset > 0) {
                        nextSlide = slide - Game.screenWidth;
                    }
                    if (slideOffset < 0) {
                        nextSlide = slide + Game.screenWidth;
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
                graphics.drawImage(Game.images[34], x + slide, y, 0);
                if (icon > 0) {
                    graphics.drawImage(Game.images[icon], x + 9 + slide, y + 25, 0);
                }
                // The neighbour's frame and icon are drawn only when its icon index is positive.
                if (nextSlide != 0 && prevIcon > 0) {
                    graphics.drawImage(Game.images[34], x + nextSlide, y, 0);
                    graphics.drawImage(Game.images[prevIcon], x + 9 + nextSlide, y + 25, 0);
                }
                if (trackRow == 0) {
                    y = 107;
                } else if (trackRow == 2) {
                    y = 243;
                }
                if (gameMode != 2 && gameMode != 3) {
                    if (gameMode == 1) {
                        // The record table holds 7 rows per cursor entry, indexed as cursor * 7 +
                        // driverIndex, so cursor 2 with driver 3 reads row 17. Column 2 holds the
                        // value shown by formatTime. A driverIndex of 7 or more would read another
                        // cursor's rows.
                        int record = timeAttackRecords[cursor * 7 + driverIndex][2];
                        int prevRecordIndex = prevCursor * 7 + driverIndex;
                        int prevRecord = timeAttackRecords[prevRecordIndex][2];
                        drawOutlinedText(graphics, "\u8bb0\u5f55 ", 30 + slide, 229, 0, 16744576, 10485760, 4194304);
                        drawOutlinedText(graphics, formatTime(record), 30 + slide, 255, 0, 16744576, 10485760, 4194304);
                        if (nextSlide != 0) {
                            drawOutlinedText(graphics, "\u8bb0\u5f55 ", 30 + nextSlide, 229, 0, 16744576, 10485760, 4194304);
                            drawOutlinedText(graphics, formatTime(prevRecord), 30 + nextSlide, 255, 0, 16744576, 10485760, 4194304);
                        }
                    } else if (gameMode == 4) {
                        y = 241;
                        int badgeX = 31;
                        short cardRow = specialLayout[cursor][2];
                        int unlocked = clearMasks[driverIndex];
                        // Unlock state is a bit field per driver: bit (cardRow * layoutA.length
                        // + trackIndex) of clearMasks[driverIndex]. For example, with 5 tracks,
                        // cardRow 2 and trackIndex 3 test bit 13. Java masks an int shift count to
                        // its low 5 bits, so an index of 32 or more would wrap back onto bit 0.
                        if ((unlocked & 1 << cardRow * layoutA.length + trackIndex) != 0) {
                            Game.drawSprite(graphics, 1, 27, badgeX + slide, y, 0);
                        }
                        if (nextSlide != 0 && (unlocked & 1 << cardRow * layoutA.length + prevTrackIndex) != 0) {
                            // During a scroll the neighbour's badge is tested against
                            // prevTrackIndex, with the same driver and card row.
                            Game.drawSprite(graphics, 1, 27, badgeX + nextSlide, y, 0);
                        }
                    }
                } else {
                    int rank = 0;
                    int prevRank = 0;
                    if (gameMode == 2) {
                        rank = challengeRanks[cursor];
                        prevRank = challengeRanks[prevCursor];
                    }
                    if (gameMode == 3) {
                        // For challenges the rank is kept in the top byte of driftRecords. Masking
                        // with 0xff after the shift drops the sign extension, so 0x05000000 gives
                        // rank 5 and the result always lies in 0..255.
                        rank = driftRecords[cursor] >> 24 & 0xff;
                        prevRank = driftRecords[prevCursor] >> 24 & 0xff;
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
                            Game.drawSprite(graphics, 1, medalFrame, 29 + slide, y, 0);
                            if (rank == 6) {
                                Game.drawSprite(graphics, 1, 37, 50 + slide, y + 1, 0);
                                Game.drawSprite(graphics, 1, 37, 61 + slide, y + 1, 0);
                            }
                            if (rank == 5) {
                                Game.drawSprite(graphics, 1, 37, 50 + slide, y + 1, 0);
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
                        if (medalFrame > 0)
                            Game.drawSprite(graphics, 1, medalFrame, 29 + nextSlide, y, 0);
                        if (prevRank == 6) {
                            Game.drawSprite(graphics, 1, 37, 50 + nextSlide, y + 1, 0);
                            short medalWidth = Game.spriteFrames[1][37][2];
                            Game.drawSprite(graphics, 1, 37, 61 + nextSlide, y + 1, 0);
                        }
                        if (prevRank == 5) {
                            short medalWidth = Game.spriteFrames[1][medalFrame][2];
                            Game.drawSprite(graphics, 1, 37, 50 + nextSlide, y + 1, 0);
                        }
                    }
                }
                if (trackRow == 0) {
                    y = 50;
                } else if (trackRow == 2) {
                    y = 186;
                }
                graphics.setColor(255, 247, 115);
                graphics.drawString(title, 120 + slide, y, Graphics.HCENTER | Graphics.TOP);
                if (nextSlide != 0) {
                    graphics.drawString(prevTitle, 120 + nextSlide, y, Graphics.HCENTER | Graphics.TOP);
                }
                if (trackRow == 0) {
                    y = 48;
                } else if (trackRow == 2) {
                    y = 184;
                }
                if (sliding == 1 && frameCounter % 2 != 0 && slide == 0) {
                    if ((arrowFlags & 1) != 0) {
                        Game.drawSprite(graphics, 2, 2, 2, y, 0);
                    }
                    if ((arrowFlags & 2) != 0) {
                        Game.drawSprite(graphics, 2, 3, 224, y, 0);
                    }
                } else if (sliding == 0) {
                    if ((arrowFlags & 1) != 0) {
                        Game.drawSprite(graphics, 2, 0, 2, y, 0);
                    }
                    if ((arrowFlags & 2) != 0) {
                        Game.drawSprite(graphics, 2, 1, 224, y, 0);
                    }
                }
            }
            // The up and down arrows blink on odd frames and are hidden while the wheel is moving.
            // Bit 4 of cursorFlags shows the up arrow and bit 8 the down arrow.
            if (frameCounter % 2 != 0 && slideOffset == 0) {
                int upY = 159;
                int downY = 287;
                // Mode 1, and mode 4 with the top row focused, draw the down arrow at the same y
                // as the up arrow, on the single divider at 159.
                if (gameMode == 1) {
                    downY = upY;
                }
                if (gameMode == 4 && focusRow == 0) {
                    downY = upY;
                }
                if ((cursorFlags & 4) != 0) {
                    Game.drawSprite(graphics, 2, 9, Game.screenWidth >> 1, upY, Graphics.HCENTER | Graphics.TOP);
                }
                if ((cursorFlags & 8) != 0) {
                    Game.drawSprite(graphics, 2, 10, Game.screenWidth >> 1, downY, Graphics.HCENTER | Graphics.TOP);
                }
            }
            int dialogWidth = 180;
            int dialogHeight = 240;
            // The dialog is a 180 x 240 panel centred on the screen and drawn over the selection
            // panels. A 240 x 320 screen places it at (30, 40).
            if (screenState == 9) {
                String[] dialogLines = dialogTexts[4];
                String[] dialogOptions = dialogTexts[5];
                drawGradientPanel(graphics, Game.screenWidth - dialogWidth >> 1, Game.screenHeight - dialogHeight >> 1, dialogWidth, dialogHeight, 9371718);
                drawMenuWithColor(graphics, dialogLines, dialogOptions, row, 16777215);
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
                graphics.drawString("-\u672a\u5f00\u542f-", 235, 159 - height / 2, Graphics.RIGHT | Graphics.TOP);
                graphics.drawString("-\u672a\u5f00\u542f-", 235, 160 - height / 2, Graphics.RIGHT | Graphics.TOP);
                graphics.drawString("-\u672a\u5f00\u542f-", 235, 161 - height / 2, Graphics.RIGHT | Graphics.TOP);
                graphics.drawString("-\u672a\u5f00\u542f-", 236, 159 - height / 2, Graphics.RIGHT | Graphics.TOP);
                graphics.drawString("-\u672a\u5f00\u542f-", 236, 161 - height / 2, Graphics.RIGHT | Graphics.TOP);
                graphics.drawString("-\u672a\u5f00\u542f-", 237, 159 - height / 2, Graphics.RIGHT | Graphics.TOP);
                graphics.drawString("-\u672a\u5f00\u542f-", 237, 160 - height / 2, Graphics.RIGHT | Graphics.TOP);
                graphics.drawString("-\u672a\u5f00\u542f-", 237, 161 - height / 2, Graphics.RIGHT | Graphics.TOP);
                graphics.setColor(16777215);
                graphics.drawString("-\u672a\u5f00\u542f-", 236, 160 - height / 2, Graphics.RIGHT | Graphics.TOP);
                return;
            }
            return;
        }
        if (screenState == 2) {
            // The bar counts down in three load steps: 0 shows 100, 1 shows 67, 2 shows 34 and 3
            // shows 0, because of integer division.
            drawDistortedBar(graphics, 3, 100 - loadStep * 100 / 3, 16777215);
        }
        if (screenState == 3) {
            int introTimer = this.introTimer;
            if (introTimer >= 0) {
                int bannerY = 48;
                Game.drawSprite(graphics, 4, 9, 0, bannerY, Graphics.LEFT | Graphics.TOP);
                Game.drawSpriteFrame(graphics, 4, 11, 80, bannerY, Graphics.LEFT | Graphics.TOP, stageIndex);
                int barHeight = 34;
                int height = Game.images[63].getHeight();
                // The name bars slide in by a third of the screen width per tick, capped at the
                // full width. Upper images are right-anchored at slideX and enter from the left;
                // lower ones are left-anchored at width - slideX and enter from the right. Names
                // appear once introTimer passes 3, after the bars have arrived.
                int slideX = introTimer * (Game.screenWidth / 3);
                if (slideX > Game.screenWidth) {
                    slideX = Game.screenWidth;
                }
                // The upper bar ends 8 px above the central 34 px gap and the lower bar starts 8
                // px below it. A height of 320 gives 135 and 185.
                int upperY = (Game.screenHeight - barHeight >> 1) - 8;
                graphics.drawImage(Game.images[70], slideX, upperY - height - 8, Graphics.RIGHT | Graphics.TOP);
                graphics.drawImage(Game.images[70], slideX, upperY - 8, Graphics.RIGHT | Graphics.TOP);
                graphics.drawImage(Game.images[63], slideX, upperY, Graphics.RIGHT | Graphics.BOTTOM);
                if (introTimer > 3) {
                    graphics.setColor(255, 247, 115);
                    graphics.drawString(nameList[playerIndex][1], (Game.screenWidth >> 1) - 16, upperY, Graphics.TOP | Graphics.RIGHT);
                }
                int lowerY = (Game.screenHeight + barHeight >> 1) + 8;
                graphics.drawImage(Game.images[70], Game.screenWidth - slideX, lowerY - 8, Graphics.LEFT | Graphics.TOP);
                graphics.drawImage(Game.images[70], Game.screenWidth - slideX, lowerY + height - 8, Graphics.LEFT | Graphics.TOP);
                graphics.drawImage(Game.images[64], Game.screenWidth - slideX, lowerY, Graphics.LEFT | Graphics.TOP);
                if (introTimer > 3) {
                    graphics.setColor(255, 247, 115);
                    graphics.drawString(nameList[rivalIndex][1], (Game.screenWidth >> 1) + 16, lowerY, Graphics.BOTTOM | Graphics.LEFT);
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
                graphics.fillRect(0, Game.screenHeight - flashHeight >> 1, Game.screenWidth, flashHeight);
                if (flashStep > 3) {
                    Game.drawSprite(graphics, 4, 10, Game.screenWidth >> 1, Game.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                }
            }
            // The title starts 6 ticks in and moves from the right edge toward the centre as width
            // - slideX / 2. With width 240 it sits at 200, 160 and then 120.
            int titleStep = this.introTimer - 6;
            if (titleStep > 0) {
                String title = titles[cursor];
                int slideX = titleStep * (Game.screenWidth / 3);
                if (slideX > Game.screenWidth) {
                    slideX = Game.screenWidth;
                }
                graphics.setColor(16777215);
                int labelY = 260;
                if (titleStep > 3) {
                    graphics.drawImage(Game.images[49], Game.screenWidth >> 1, labelY, Graphics.TOP | Graphics.HCENTER);
                }
                // This centres the text vertically in the 34 px label at y 260. A font height of
                // 16 gives y 269.
                int textY = labelY + (34 - Game.fontHeight >> 1);
                graphics.drawString(title, Game.screenWidth - (slideX >> 1), textY, Graphics.TOP | Graphics.HCENTER);
            }
        }
    }


    private void onReplayMenuKey(int input) {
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
        int result = 4;
        switch (screenState) {
        case 1:
            onReplayMenuKey(KeyState.pressedKeys);
            ++frameCounter;
            break;
        case 2:
            result = 1;
            Sound.stopClip(musicId, false);
            musicId = -1;
            Game.setSoftKeys(-1, -1);
            break;
        case 3:
            result = 3;
            Sound.stopClip(musicId, false);
            musicId = -1;
            Game.setSoftKeys(-1, -1);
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
            Game.setSoftKeys(5, 0);
            System.gc();
            screenState = 1;
            break;
        }
        frameCounter++;
        if (slideOffset > 0) {
            --slideOffset;
        }
        if (result == 3) {
            if (archivePage > 0) {
                try {
                    // Replay slot n is stored at byte offset 15360 * (n - 1) in "RepData". Page 1
                    // reads offset 0, the same slot loadReplayInfo(0) listed. Any read failure
                    // drops the replay and leaves the menu (returns 1).
                    demoData = RecordStore2.fileReadBytes("RepData", 15360 * (archivePage - 1), 15360);
                    byte course = demoData[2];
                    byte player = demoData[3];
                    byte rival = demoData[4];
                    courseIndex = course;
                    playerIndex = player;
                    rivalIndex = rival;
                    gameMode = 5;
                    result = 3;
                } catch (Exception e) {
                    demoData = null;
                    result = 1;
                }
            } else {
                // Page 0 plays a fixed demo: player 0 against rival 1, source 6.
                int j = random.nextInt() & 0x7FFFFFFF;
                courseIndex = 0;
                playerIndex = 0;
                rivalIndex = 1;
                gameMode = 6;
                result = 3;
            }
            releaseImages();
        }
        return result;
    }

    public void drawReplayMenu(Graphics g, int fading) {
        g.setClip(0, 0, displayWidth, displayHeight);
        g.setColor(0);
        g.fillRect(0, 0, displayWidth, displayHeight);
        if (screenState == 1) {
            drawReplayList(g);
            Game.drawImageRegion(g, Game.images[7], 0, 0xF, 0, (20 * menuIds[selected]), Game.images[7].getWidth(), 20, 0);
        }
    }

    /**
     * Row 7 stays null when the slot can't be read or its stored time is not positive, which marks
     * the slot as not playable.
     */
    private String[] loadReplayInfo(int slot) {
        try {
            byte[] data = RecordStore2.fileReadBytes("RepData", 15360 * slot, 15360);
            if ((data != null) && (readInt(data, 6) > 0))
            {
                // Header bytes: 0 mode, 1 stage or card index, 3 and 5 shown names and grade, int
                // at offset 6 the time; byte 2 is only read when the replay starts.
                return buildReplayRow(slot, data[0], data[1], data[3], data[4], data[5], readInt(data, 6));
            }
        }
        catch (Exception e) {
        }
        return new String[] { "", "---------", "----", "----", "----", "\u8bc4\u4ef7 --", "--'--\"--", null };
    }

    private String[] buildReplayRow(int slot, int mode, int stage, int player, int rival, int grade, int time) {
        String text;
        String[] entry = new String[8];
        entry[0] = String.valueOf(slot + 1);
        switch (mode)
        {
        case 0:
            // Stored stage index is zero-based; it is shown plus one.
            String stageText = new StringBuffer().append(stage + 1).toString();

            entry[1] = "VS \u5267\u60c5";
            entry[2] = new StringBuffer("\u5173\u5361").append(stageText).toString();
            entry[3] = nameList[player][0];
            entry[4] = nameList[rival][0];
            break;
        case 1:
            entry[1] = "\u65f6\u95f4\u6311\u6218";
            entry[2] = trackNames[stage][1];
            entry[3] = nameList[player][0];
            break;
        case 4:
            entry[1] = "VS \u7279\u522b";
            entry[2] = trackNames[stage][1];
            entry[3] = nameList[player][0];
            entry[4] = nameList[rival][0];
            break;
        case 2:
        case 3:
        default:
            // Modes 2, 3 and unknown values throw here; loadReplayInfo catches this and shows the
            // placeholder row instead.
            throw new NullPointerException();
        }

        // Grade: 6 S, 5 A++, 4 A+, 3 A, 2 B, anything else C.
        switch (grade)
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
        entry[6] = formatTime(time);
        entry[7] = "";
        return entry;
    }

    private void drawReplayList(Graphics g) {
        try {
            Game.drawScrollingBackground(g, frameCounter);
            Game.drawSprite(g, 2, 6, 0, 0, Graphics.TOP | Graphics.LEFT);
            Game.drawSprite(g, 2, 7, 0, areaHeight, Graphics.BOTTOM | Graphics.LEFT);

            int page = archivePage;
            int width = Game.images[71].getWidth();
            int left = centerX - width / 2;
            int y = centerY - 94;
            if (archiveTitle != null) {
                drawOutlinedText(g, archiveTitle, centerX, y, Graphics.TOP | Graphics.HCENTER, 16777215, 8421504, 4210752);
            }
            y += 32;
            if (archiveEntries == null) return;
            for (int index = 0; index < archiveEntries.length; index++) {
                String[] entry = archiveEntries[index];
                // The selected row uses the tall 56-pixel region and advances 58 pixels, other
                // rows 20 pixels and 22.
                if (index == page)
                    Game.drawImageRegion(g, Game.images[71], left, y, 0, 40, Game.images[71].getWidth(), 56, 0);
                else {
                    Game.drawImageRegion(g, Game.images[71], left, y, 0, 20, Game.images[71].getWidth(), 20, 0);
                }
                // slots without a recorded replay are greyed out
                if (entry[7] != null)
                    g.setColor(0);
                else {
                    g.setColor(5263440);
                }
                g.drawString(entry[0], left + 3, y, Graphics.TOP | Graphics.LEFT);
                // Entry 4 is set only for modes with an opponent; otherwise only the name in entry
                // 3 is drawn.
                if (entry[4] != null) {
                    g.drawString(entry[3] + " " + "\u5bf9" + " " + entry[4], left + 20, y, Graphics.TOP | Graphics.LEFT);
                }
                else if (entry[3] != null) {
                    g.drawString(entry[3], left + 18, y, Graphics.TOP | Graphics.LEFT);
                }
                if (index == page) {
                    g.drawString(entry[6], left + 10, y + 36, Graphics.TOP | Graphics.LEFT);
                    g.drawString(entry[2], left + 10, y + 17, Graphics.TOP | Graphics.LEFT);
                    g.drawString(entry[5], left + 216, y + 36, Graphics.TOP | Graphics.RIGHT);
                    y += 58;
                } else {
                    y += 22;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    // cursorFlags bits: 1 = row up, 2 = row down, 4 = column left, 8 = column right allowed
    public boolean moveRecordCursor(int direction)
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
            Game.setSoftKeys(-1, 0);

            return direction != 0;
        }
        return false;
    }

    public void drawRecordPanel(Graphics g) {
        int panelWidth = Game.images[13].getWidth();
        int panelHeight = Game.images[13].getHeight();
        int panelRight = panelWidth;
        int lineStep = Game.fontHeight;
        // Centers the panel; the matching translate at the end must undo exactly this offset.
        g.translate(areaWidth - panelWidth >> 1, areaHeight - panelHeight >> 1);
        g.drawImage(Game.images[13], 0, 0, Graphics.TOP | Graphics.LEFT);
        int page = row == 0 ? 0 : 1;
        int driver = column;
        // Row 0 column 0 gives -1, which selects the all-stages summary; other row 0 columns index
        // stageRecords[column - 1]. Rows 1..4 use timeAttackRecords[(row - 1) * 7 + column], and row 5 pages
        // driftRecords.
        int entry = page == 0 ? column - 1 : row - 1;
        if (row == 5)
        {
            page = 3;
        }
        int rowHeight = 20;
        if ((page == 0) && (entry == -1))
        {
            drawOutlinedText(g, menuLabels[0], 16, 12 + (rowHeight - lineStep >> 1), Graphics.TOP | Graphics.LEFT, 16777215, 8421504, 4210752);
            int x = 80;
            int totalPoints = 0;
            int y = 40;
            for (int stage = 0; stage < stageRecords.length; stage++) {
                Game.drawSprite(g, 1, 7, x - 20, y, Graphics.TOP | Graphics.RIGHT);
                Game.drawSpriteFrame(g, 0, 5, x - 19, y, Graphics.TOP | Graphics.LEFT, 1 + stage);
                int[] record = stageRecords[stage];
                totalPoints += record[3];
                drawTime(g, x, y, record[2]);
                uploadCurrentScore = record[2];
                // Each stage time is copied into levelScores for the upload, so stageRecords may hold at
                // most 20 stages.
                levelScores[stage] = uploadCurrentScore;
                drawPoints(g, x + 60, y, record[3], 8);
                y += rowHeight;
            }
            // Only the first six stages are checked and uploaded.
            for (int stage = 0; stage < 6; stage++)
            {
                if (levelScores[stage] != 0)
                {
                    hasStageTimes = true;
                    break;
                }
            }
            if (hasStageTimes)
            {
                g.drawImage(InitialD.scoreImage, -11, 285, Graphics.BOTTOM | Graphics.LEFT);
            }
            y += 8;
        } else if (page == 3)
        {
            drawOutlinedText(g, "\u4efb\u52a1\u6a21\u5f0f ", 16, 12 + (rowHeight - lineStep >> 1), Graphics.TOP | Graphics.LEFT, 16777215, 8421504, 4210752);
            int x = 80;
            // Column c shows driftRecords entries 6c..6c+5, numbered from 1; only the low 24 bits are
            // shown as points.
            int first = 6 * column;
            int y = 40;
            for (int index = 0; (index < 6) && (first + index <= driftRecords.length - 1); index++)
            {
                Game.drawSprite(g, 1, 44, x - 20, y, Graphics.TOP | Graphics.RIGHT);
                drawNumber(g, 5, 12, first + index + 1, x - 19, y, 2, Graphics.TOP | Graphics.LEFT);
                drawPoints(g, x + 60, y, driftRecords[(first + index)] & 0xFFFFFF, 8);
                y += rowHeight;
            }
            y += 8;
        }
        else
        {
            String title;
            String courseName;
            int[] records;
            if (page == 0)
            {
                driver = stageLayout[entry][2];
                title = menuLabels[0];
                courseName = null;
                records = stageRecords[entry];
            }
            else
            {
                title = menuLabels[1];
                courseName = trackNames[entry][0];
                records = timeAttackRecords[entry * 7 + driver];
            }
            int textX = 16;
            g.setColor(16777215);
            drawOutlinedText(g, title, textX, 12 + (rowHeight - lineStep >> 1), Graphics.TOP | Graphics.LEFT, 16777215, 8421504, 4210752);
            int y = 32;
            drawOutlinedText(g, nameList[driver][1], textX, y, Graphics.TOP | Graphics.LEFT, 16777215, 8421504, 4210752);
            y += lineStep;
            drawOutlinedText(g, nameList[driver][0], textX, y, Graphics.TOP | Graphics.LEFT, 16777215, 8421504, 4210752);
            if (courseName != null)
            {
                y += lineStep;
                g.setColor(16711680);
                // The card name must contain "(": the part before it and the part from it are
                // drawn on two lines.
                drawOutlinedText(g, courseName.substring(0, courseName.indexOf("(")), panelRight - 12, y, Graphics.TOP | Graphics.RIGHT, 16711680, 8388608, 4194304);
                y += lineStep;
                drawOutlinedText(g, courseName.substring(courseName.indexOf("(")), panelRight - 12, y, Graphics.TOP | Graphics.RIGHT, 16711680, 8388608, 4194304);
            }
            y += lineStep + 10;
            int x = 80;
            if (records != null)
            {
                for (int place = 0; place < 5; place++)
                {
                    g.setColor(8421504);

                    Game.drawSprite(g, 0, 10 + place, x, y, Graphics.TOP | Graphics.RIGHT);

                    // Per-entry stats are (time, points) pairs from index 2: time at 2 + 2k,
                    // points at 3 + 2k, for k = 0..4.
                    drawTime(g, x + 4, y, records[(2 + place * 2 + 0)]);

                    drawPoints(g, x + 60, y, records[(2 + place * 2 + 1)], 8);

                    y += rowHeight;
                }
            }
        }
        g.translate(-(areaWidth - panelWidth >> 1), -(areaHeight - panelHeight >> 1));
    }

    public void onRecordsKey(int key)
    {
        switch (screenState) {
            case 3:
            case 4:
                if ((key == 131072) || (key == 65536)) {
                    screenState = 1;
                    pendingLines = null;
                    moveRecordCursor(0);
                }
                break;
            case 1:
                switch (key) {
                    case (8 * 512):
                        if (moveRecordCursor(4)) animDir = 1;
                        break;
                    case (16 * 512):
                        if (moveRecordCursor(1)) animDir = 1;
                        break;
                    case (32 * 512):
                        if (moveRecordCursor(2)) animDir = 1;
                        break;
                    case (64 * 512):
                        if (moveRecordCursor(8)) animDir = 1;
                        break;
                    case (512 * 512):
                        screenState = 5;
                        break;
                    case (256 * 512):
                        // The upload runs only from the summary page at row 0, column 0, and only
                        // once some stage time is recorded. Score = uploadMaxScore minus six stage
                        // times in hundredths of a second. For example, six times of 20000 give
                        // 144000 - 120000 = 24000, and no recorded times give 0.
                        if (row == 0 && column == 0 && hasStageTimes) {
                            int[] scores = new int[6];

                            // stages without a recorded time count as 4 minutes
                            for (int i = 0; i < 6; i++) {
                                if (levelScores[i] == 0) {
                                    scores[i] = 4 * 6000;
                                } else {
                                    scores[i] = levelScores[i];
                                }
                            }

                            for (int i = 0; i < 6; i++) {
                                uploadMaxScore -= scores[i];
                            }

                            InitialD.bestScore = InitialD.loadScore();

                            // The score is sent only when it beats the stored best, and it is
                            // saved as the new best only after a successful upload.
                            if (InitialD.bestScore < uploadMaxScore) {

                                boolean status = Uploader.uploadScore(2, uploadMaxScore);
                                if (status) {
                                    Uploader.started = true;
                                    PromptCanvas.show(new String[] { "\u4e0a\u4f20\u6210\u529f" }, "", "\u8fd4\u56de\u6e38\u620f");
                                    Uploader.started = false;
                                    Sound.resume();
                                    InitialD.saveScore(uploadMaxScore);
                                } else {
                                    Uploader.started = true;
                                    PromptCanvas.show(new String[] { "\u7f51\u7edc\u5f02\u5e38\uff0c\u4e0a\u4f20\u5931\u8d25\uff01" }, "", "\u8fd4\u56de\u6e38\u620f");
                                    Uploader.started = false;
                                    Sound.resume();
                                }
                            } else {
                                Uploader.started = true;
                                PromptCanvas.show(new String[] { "\u60a8\u6b64\u6b21\u7684\u5206\u6570\u672a\u8d85", "\u8fc7\u524d\u6b21\uff0c\u4e0a\u4f20\u5931\u8d25\u3002" }, "", "\u8fd4\u56de\u6e38\u620f");
                                Uploader.started = false;
                                Sound.resume();
                            }
                            // uploadMaxScore is subtracted from in place, so it must be put back to
                            // 144000 before the next press.
                            uploadMaxScore = 48000 * 3;
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Returns 5 while the stage select is shown and 1 once it is left.
     */
    public int updateRecords() {
        int i = 5;

        switch (screenState) {
        case 255:
            row = 0;
            column = 0;
            // 10 is 2 | 8: down and right are allowed at the start position, then moveRecordCursor(0)
            // recomputes them.
            cursorFlags = 10;

            loadSlotImage(13, "/plate00", true);

            moveRecordCursor(0);
            frameCounter = 0;
            screenState = 1;
            break;
        case 1:
            onRecordsKey(KeyState.pressedKeys);
            frameCounter += 1;
            break;
        }

        if (screenState == 5) {
            Game.setSoftKeys(-1, -1);
            i = 1;
            Sound.stopClip(musicId, false);
            musicId = -1;
        }
        return i;
    }

    public void drawRecords(Graphics g, int fading)
    {
        int page = row == 0 ? 0 : 1;

        Game.drawScrollingBackground(g, frameCounter);
        Game.drawSprite(g, 2, 6, 0, 0, Graphics.TOP | Graphics.LEFT);
        Game.drawSprite(g, 2, 7, 0, areaHeight, Graphics.BOTTOM | Graphics.LEFT);
        Game.drawImageRegion(g, Game.images[7], 0, 15, 0, (20 * menuIds[selected]), Game.images[7].getWidth(), 20, 0);
        Game.images[13].getWidth();
        int panelHeight = Game.images[13].getHeight();
        drawRecordPanel(g);

        // arrows blink on every other frame
        if (frameCounter % 2 != 0) {
            if ((cursorFlags & 0x1) != 0)
            {
                Game.drawSprite(g, 1, 18, leftX + 1 + 1, centerY + 20, Graphics.LEFT | Graphics.VCENTER);
            }
            if ((cursorFlags & 0x2) != 0)
            {
                Game.drawSprite(g, 1, 19, rightX - 1 - 1, centerY + 20, Graphics.RIGHT | Graphics.VCENTER);
            }
            if ((cursorFlags & 0x4) != 0)
            {
                // Column-left and column-right hints go above and below the panel, so the panel
                // height panelHeight sets their y position.
                Game.drawSprite(g, 1, 20, centerX, (Game.screenHeight - panelHeight >> 1) - 1 - 1, Graphics.HCENTER | Graphics.BOTTOM);
            }
            if ((cursorFlags & 0x8) != 0)
            {
                Game.drawSprite(g, 1, 21, centerX, (Game.screenHeight + panelHeight >> 1) + 1 + 1, Graphics.HCENTER | Graphics.TOP);
            }
        }
    }

    /**
     * Time is in hundredths of a second with 6000 per minute, e.g. 12345 is drawn as 02'03"45.
     */
    public void drawTime(Graphics g, int x, int y, int time) {
        int minutes = time / 6000;
        String minuteText = new StringBuffer().append(minutes < 10 ? "0" : "").append(minutes).toString();
        int seconds = time % 6000 / 100;
        String secondText = new StringBuffer().append(seconds < 10 ? "0" : "").append(seconds).toString();
        int hundredths = time % 100;
        String hundredthText = new StringBuffer().append(hundredths < 10 ? "0" : "").append(hundredths).toString();
        String text = new StringBuffer().append(minuteText).append("'").append(secondText).append("\"").append(hundredthText).toString();
        Game.drawBitmapText(g, text, x, y, 0);
    }

    /**
     * Zero-pads to the given number of digits and keeps only the last ones, e.g. 1234 with 8 gives
     * 00001234pt. Longer values lose their leading digits.
     */
    public void drawPoints(Graphics g, int x, int y, int points, int digits)
    {
        String padded = new StringBuffer().append("0000000000").append(points).toString();
        String shown = padded.substring(padded.length() - digits, padded.length());
        Game.drawBitmapText(g, new StringBuffer().append(shown).append("pt").toString(), x, y, 0);
    }

    /**
     * Both 8192 and 4096 go back and both 16384 and 32768 go forward; the page index wraps at
     * either end.
     */
    public void onHelpKey(int key) {
        if (screenState == 1) {
            if (key == 8192 || key == 4096) {
                if (pageIndex - 1 < 0) {
                    pageIndex = pages.length - 1;
                } else {
                    pageIndex--;
                }
            } else if (key == 16384 || key == 32768) {
                if (pageIndex + 1 >= pages.length) {
                    pageIndex = 0;
                } else {
                    pageIndex++;
                }
            } else if (key == 262144) {
                pageIndex = 0;
                screenState = 2;
            }
        }
    }

    /**
     * Returns 6 while help is shown and 1 once it is left.
     */
    public int updateHelp() {
        int i = 6;
        switch (screenState) {
        case 1:
            onHelpKey(KeyState.pressedKeys);
            frameCounter++;
            break;
        case 255:
            Game.setSoftKeys(-1, 0);
            frameCounter = 0;
            loadSlotImage(15, "/plate02", true);
            screenState = 1;
            break;
        }

        if (screenState == 2) {
            Game.setSoftKeys(-1, -1);
            i = 1;
            Sound.stopClip(musicId, false);
            musicId = -1;
        }
        return i;
    }

    public void drawHelp(Graphics g, int fading) {
        if (screenState != 1) return;
        int left = centerX - 109;
        int right = centerX + 109;
        int top = centerY - 124;
        int lineStep = Game.fontHeight;
        Game.drawScrollingBackground(g, frameCounter);
        Game.drawSprite(g, 2, 6, 0, 0, Graphics.TOP | Graphics.LEFT);
        Game.drawSprite(g, 2, 7, 0, areaHeight, Graphics.BOTTOM | Graphics.LEFT);
        Game.drawImageRegion(g, Game.images[7], 0, 15, 0, 180, Game.images[7].getWidth(), 20, 0);
        // frame: top edge, four middle tiles, bottom edge
        Game.drawImageRegion(g, Game.images[15], left, top, 0, 0, 218, 16, 0);
        int tileY = top + 16;
        for (int tile = 0; tile < 4; tile++) {
            Game.drawImageRegion(g, Game.images[15], left, tileY, 0, 16, 218, 58, 0);
            tileY += 58;
        }
        // The frame is 16 + 4 * 58 + 16 = 264 pixels high; the bottom edge is the last 16 rows of
        // the image.
        Game.drawImageRegion(g, Game.images[15], left, top + 232 + 16, 0, Game.images[15].getHeight() - 16, 218, 16, 0);
        int headingY = top + 3;
        int page = pageIndex;
        // Pages are '|'-separated lines; the first line is the outlined heading.
        String[] lines = split(pages[page], '|');
        g.setColor(16711680);
        headingY += 3;
        g.drawString(new StringBuffer("(").append(page + 1).append("/").append(pages.length).append(")").toString(),
                right - 8, headingY, 0x10 | 0x8);
        drawOutlinedText(g, lines[0], left + 12, headingY, Graphics.TOP | Graphics.LEFT, 16776960, 8421504, 4210752);
        int lineY = headingY + lineStep;
        g.setColor(16777215);
        for (int line = 1; line < lines.length; line++) {
            g.drawString(lines[line], left + 12, lineY, Graphics.TOP | Graphics.LEFT);
            lineY += lineStep;
        }
        if (frameCounter % 2 != 0) {
            Game.drawSprite(g, 2, 2, left - 10, centerY, Graphics.LEFT | Graphics.VCENTER);
            Game.drawSprite(g, 2, 3, right + 10, centerY, Graphics.RIGHT | Graphics.VCENTER);
        }
    }

    private void onOptionsKey(int key) {
        if (screenState == 1) switch (key) {
        case 4096:
        case 32768:
            int i = 5;
            // Adding 5 before the modulo keeps the row in 0..4 when moving up from row 0.
            selectedRow = (selectedRow + (key == 4096 ? -1 : 1) + i) % i;
            animDir = 1;
            break;
        case 8192:
        case 16384:
        case 65536:
        case 131072:
            if (selectedRow < 5)
            {
                if (key == 8192)
                    optionValues[selectedRow] = ((optionValues[selectedRow] + optionItems[selectedRow].length - 2) % (optionItems[selectedRow].length - 1));
                else {
                    optionValues[selectedRow] = ((optionValues[selectedRow] + 1) % (optionItems[selectedRow].length - 1));
                }

                switch (selectedRow) {
                case 0:
                    // Row 0 also applies the value to the music level at once.
                    volumeLevel = optionValues[selectedRow];
                    Sound.setVolume(volumeLevel);
                    break;
                case 1:
                    curveHints = optionValues[selectedRow];
                    break;
                case 2:
                    overtakeHints = optionValues[selectedRow];
                    break;
                case 3:
                    viewMode = optionValues[selectedRow];
                    break;
                case 4:
                    screenEffects = optionValues[selectedRow];
                    // A non-zero screenEffects resets cellWidth to 0.
                    if (screenEffects != 0)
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

	private int updateOptions()
	{
		int result = 7;
		onOptionsKey(KeyState.pressedKeys);
		switch (RaceScene.screenState)
		{
			case 1:
				RaceScene.this.frameCounter++;
				break;
				
			case 255:
				
				Game.setSoftKeys(5, 0);
				
				loadSlotImage(15, "/plate02", true);
				loadSlotImage(12, "/optc", true);

				// init values
				optionValues[0] = RaceScene.this.volumeLevel;
				optionValues[1] = RaceScene.this.curveHints;
				optionValues[2] = RaceScene.this.overtakeHints;
				optionValues[3] = RaceScene.this.viewMode;
				optionValues[4] = RaceScene.this.screenEffects;
				
				selectedRow = 0;
				subState = 0;
				confirmed = false;
				RaceScene.this.frameCounter = 0;
				
				// Setup for state 255 runs once, then the scene moves to state 1.
				RaceScene.screenState = 1;
				RaceScene.this.animDir = -1;
				break;
				
			default:
				break;
		}
		
		
		if (RaceScene.screenState == 2)
		{
			Game.setSoftKeys(-1, -1);
			saveState();
			result = 1;
			Sound.stopClip(RaceScene.this.musicId, false);
			RaceScene.this.musicId = -1;
		}

		// Returns 7 while the scene stays open and 1 once state 2 has saved.
		return result;
	}
	
	public void drawOptions(final Graphics g, int fading)
	{
		if (RaceScene.screenState != 1) {
			return;
		}
		int imgWidth = Game.images[15].getWidth();
		int imgHeight = Game.images[15].getHeight();
		int left = RaceScene.centerX - imgWidth / 2;
		int top = RaceScene.centerY - 20 - imgHeight / 2;


		Game.drawScrollingBackground(g, frameCounter);
		
		// Anchors are TOP|LEFT here and BOTTOM|LEFT below.
		Game.drawSprite(g, 2, 6, 0, 0, Graphics.TOP | Graphics.LEFT);
		Game.drawSprite(g, 2, 7, 0, RaceScene.areaHeight, Graphics.BOTTOM | Graphics.LEFT);
		Game.drawImageRegion(g, Game.images[7], 0, 15, 0, menuIds[selected] * 20, Game.images[7].getWidth(), 20, 0);
		
		drawSlot(g, 15, RaceScene.centerX, top, Graphics.TOP | Graphics.HCENTER);
		
		g.drawImage(Game.images[12], Game.screenWidth, Game.screenHeight - 12 - 1, Graphics.BOTTOM | Graphics.RIGHT);

		top += 10;
		int table1x = left + 10;
		
		// one row per option: its name and its current value
		for (int row_i = 0; row_i < 5; row_i++)
		{
			String featureName = optionItems[row_i][0];
			// Column 0 holds the option name, so a value v is shown from column v+1.
			String featureValue = new StringBuffer("[").append(optionItems[row_i][optionValues[row_i] + 1]).append("]").toString();

			if (row_i == selectedRow) {
				drawFadedText(g, featureName, table1x, 
						top, 16 | 4, 0xff0000, Math.abs(frameCounter * 10 % 100 - 50) + 50);
				drawFadedText(g, featureValue, table1x + 130, 
						top, 16 | 4, 0xff0000, Math.abs(frameCounter * 10 % 100 - 50) + 50);
			} else {
				drawOutlinedText(g, featureName, table1x, 
						top, 16 | 4, 0xffffff, 0x800000, 0x400000);
				drawOutlinedText(g, featureValue, table1x + 130, 
						top, 16 | 4, 0xffffff, 0x800000, 0x400000);
			}

			top += 22;
		}

	}


	public boolean stepFade(boolean up)
	{
		boolean changed = true;
		// fadeLevel stays within 0..3, and "up" lowers it. At either bound it is left unchanged
		// and false is returned.
		if (up && fadeLevel > 0) {
			fadeLevel--;
		} else if (!up && fadeLevel < 3) {
			fadeLevel++;
		} else {
			changed = false;
		}
		return changed;
	}

	private int rankFromThresholds(int raceMode, int stageRow, int bonus)
	{
		// A zero score returns -1 before any table is read.
		if (bonus == 0){
			return -1;
		}
		int step = 0, b2 = 0, b1 = 0, rank = 0;

		// thresholds come from columns 3 and 4 of the raceMode's table
		switch (raceMode) {
			case 1:
			case 4:
				b1 = 0;
				b2 = layoutA[stageRow][3];
				b1 = layoutA[stageRow][4];
				break;
			case 2:
				b1 = 0;
				b2 = layoutB[stageRow][3];
				b1 = layoutB[stageRow][4];
				break;
			case 3:
				b1 = 0;
				b2 = costTable[stageRow][3];
				b1 = costTable[stageRow][4];
				break;
			case 0:
				b1 = 0;
				b2 = stageLayout[stageRow][3];
				b1 = stageLayout[stageRow][4];
				break;
			default:
				break;
		}
		step = (b1 - b2) / 2;
		rank = 3;
		// Ranks 3 down to 0: one step lower for each threshold b2, b2+step, b2+2*step that the
		// score exceeds. For example, columns 10 and 30 give thresholds 10, 20 and 30, so a score
		// of 25 ranks 1.
		for (int b = b2; b <= b1; b += step) {
			if (bonus > b)
				rank--;
			else
				break;
		}
		return rank;
	}

	private int rankFromThresholdsDesc(int raceMode, int stageRow, int time)
	{
		int rank = 3;
		int step, b2 = 0, b1 = 0;

		// thresholds come from columns 6 and 5 of the tier's table
		switch (raceMode)
		{
			case 1:
			case 4:
				b2 = layoutA[stageRow][6];
				b1 = layoutA[stageRow][5];
				break;

			case 2:
				b2 = layoutB[stageRow][6];
				b1 = layoutB[stageRow][5];
				break;

			case 3:
				b2 = costTable[stageRow][6];
				b1 = costTable[stageRow][5];
				break;

			case 0:
				b2 = stageLayout[stageRow][6];
				b1 = stageLayout[stageRow][5];

				break;

			default:
				break;
		}
		step = (b1 - b2) / 2;

		// Walks the thresholds downward from column 5, one rank lower for each one the value is
		// below. For example, 60 and 20 give 60, 40 and 20, so 30 ranks 1.
		for (int b = b1; b >= b2; b -= step) {
			if (time < b)
				rank--;
			else
				break;
		}

		return rank;
	}

	private int evaluateResult(int stage, int rule, int score)
	{
		int result;
		result = 6;
		// Frame 7 is used only for rule == 0 with score below column 2 of costTable row stage.
		if (rule == 0 && score < costTable[stage][2])
			result = 7;
		return result;
	}

	public void onActionPressed()
	{
		// The halted flag stops this from firing twice. The saved music resumes before track 10
		// plays.
		if (RaceScene.screenState == 5 && !halted && (Game.pressedKey == 1 || Game.touchCount > 0)) {
			Game.setSoftKeys(5, 0);
			if (musicId >= 0) {
				Sound.stopClip(musicId, false);
			}
			Sound.stopClip(10, false);
			pauseMenuRow = 0;
			halted = true;
		}
	}


    // Runs one frame of the race state machine.
    public int updateRace() {
        // Re-enables score upload 31 frames after a prompt cleared canUploadScore. The counter
        // only runs while upload is blocked.
        if (!canUploadScore) {
            uploadCooldown++;
        }
        if (uploadCooldown > 30) {
            uploadCooldown = 0;
            canUploadScore = true;
        }
        // Default return value. States 21, 22 and the replay end change it, and state 1 maps a
        // leftover 3 to 1.
        int result = 3;
        frameCounter++;
        try {
            onRaceKey(KeyState.pressedKeys);
            stateDone: {
                introMode: {
                    raceMode: {
                        resultMode: {
                            outroMode: {
                                replayMode: {
                                    // A case that ends in a plain break (32, 33) falls out of the
                                    // switch into the tutorial code that follows it.
                                    switch (screenState) {
                                        case 2:
                                            {
                                                // Picks the opening cutscene for this stage and
                                                // mode. A negative entry, or a mode with no table,
                                                // skips the cutscene and starts the race setup in
                                                // state 4 directly.
                                                byte scene = -1;
                                                switch (gameMode) {
                                                    case 0:
                                                        scene = modeZeroScenes[stageIndex][0];
                                                        break;
                                                    case 2:
                                                        scene = modeTwoScenes[stageIndex];
                                                        break;
                                                    case 3:
                                                        scene = modeThreeScenes[stageIndex];
                                                        break;
                                                    default:
                                                        break;
                                                }
                                                if (scene >= 0) {
                                                    selectTalk(scene, true);
                                                    // Cutscene racers are shown but have steering,
                                                    // throttle, braking and drift control switched off,
                                                    // so only the script moves them.
                                                    for (int i = 0; i < cars.length; i++) {
                                                        Car racer = cars[i];
                                                        if (racer != null) {
                                                            Car.setSteering(racer, false);
                                                            Car.setThrottle(racer, false);
                                                            Car.setBraking(racer, false);
                                                            Car.setDriftControl(racer, false);
                                                            Car.setVisible(racer, true);
                                                        }
                                                    }
                                                    // Racers go back to the start segment and the camera
                                                    // is set before the script runs. State 3 then plays
                                                    // the scene after 5 frames of delay.
                                                    snapTo(track.startSegment);
                                                    updateCamera(-1, 500);
                                                    cutscenePlaying = true;
                                                    delayTicks = 5;
                                                    musicId = 4;
                                                    Sound.playLooped(musicId, 0);
                                                    musicTicks = 0;
                                                    screenState = 3;
                                                    break introMode;
                                                }
                                                screenState = 4;
                                                break stateDone;
                                            }
                                        case 3:
                                            break introMode;
                                        case 4:
                                            {
                                                // Race setup. Everything below runs once, and state
                                                // 5 then runs the race frame by frame.
                                                System.gc();
                                                if (pauseState == 0) {
                                                    Game.setSoftKeys(2, 1);
                                                }
                                                // params[22] is stored right-shifted by 3 as the max
                                                // speed.
                                                int topSpeed = cars[0].params[22];
                                                Car.setMaxSpeed(cars[0], (short) (topSpeed >> 3));
                                                if (cars[1] != null) {
                                                    // In mode 1 the rival keeps the player's topSpeed.
                                                    // Otherwise the rival gets a bonus of (1 +
                                                    // losses)/50 of its own value. For example,
                                                    // params[22] = 1600 with 3 straight losses gives
                                                    // 1600 + 1600*4/50 = 1728, stored as 216.
                                                    if (gameMode != 1) {
                                                        byte losses = loseStreaks[rivalIndex];
                                                        // Clamps a corrupt or out-of-range streak to 15 so
                                                        // the bonus never exceeds 16/50.
                                                        if (losses > 15 || losses < 0) {
                                                            losses = 15;
                                                        }
                                                        topSpeed = cars[1].params[22] + cars[1].params[22] * (1 + losses) / 50;
                                                    }
                                                    Car.setMaxSpeed(cars[1], (short) (topSpeed >> 3));
                                                }
                                                setupPhase();
                                                // The sum of all checkpoint times, plus 500 and
                                                // divided by 10, is passed to startRace for every
                                                // racer.
                                                int totalTime = 0;
                                                for (int i = 0; i < Track.checkpoints(track).length; i++) {
                                                    totalTime += Track.checkpoints(track)[i][1];
                                                }
                                                for (int i = 0; i < cars.length; i++) {
                                                    Car racer = cars[i];
                                                    if (racer != null) {
                                                        Car.setVisible(cars[i], true);
                                                        racer.startRace((totalTime + 500) / 10, 4, -1);
                                                        Car.setSteering(racer, true);
                                                        Car.setThrottle(racer, true);
                                                        Car.setBraking(racer, true);
                                                        Car.setDriftControl(racer, true);
                                                    }
                                                }
                                                // The player's car is hidden only in camera mode 1.
                                                Car.setVisible(cars[0], cameraMode != 1);
                                                updateCamera(cameraMode, 0);
                                                raceRunning = true;
                                                fullRedraw = true;
                                                cueMuted = false;
                                                cueCooldown = 0;
                                                // -1 marks "no cue / no effect" for the sound cue
                                                // and HUD effect slots. The race code tests for -1
                                                // before adding or removing.
                                                activeCue = -1;
                                                pendingCue = -1;
                                                cueTicks = 0;
                                                Track.setCurve(track, 0);
                                                Track.setCurveIndex(track, 0);
                                                driftTicks = 0;
                                                leadingLane = 0;
                                                laneTimer = 0;
                                                musicId = -1;
                                                screenState = 5;
                                                resetSlots();
                                                // Countdown overlay. The race removes effect 0 when
                                                // raceTime reaches 0.
                                                allocSlot(-1, 38, 2, -1, (Game.screenHeight >> 1) - 40 - 30, 28, 32, 522);
                                                // A visibleArea that differs from loadedArea forces
                                                // the common tail to reload scenery on the first
                                                // frame.
                                                track.visibleArea = 0;
                                                track.loadedArea = -1;
                                                Sound.playOnce(10, 1);
                                                // Course types above 1 share the music of type 1, so
                                                // the race music is always track 5 or 6.
                                                short courseType = courseInfo[courseIndex][0];
                                                if (courseType > 1) {
                                                    courseType = 1;
                                                }
                                                musicId = 5 + courseType;
                                                Sound.playLooped(musicId, 0);
                                                musicTicks = 0;
                                                // A retry (retryFlag 1) keeps the bonus earned so
                                                // far. Every other start clears it. All combo state
                                                // is cleared in both cases.
                                                if (retryFlag != 1) {
                                                    bonusScore = 0;
                                                }
                                                comboScore = 0;
                                                prevComboScore = 0;
                                                comboRate = 0;
                                                comboTimer = 0;
                                                hitCooldown = 0;
                                                comboStreak = 0;
                                                wasDrifting = false;
                                                scoreDisplayTimer = 0;
                                                displayedScore = 0;
                                                finishState = 0;
                                                break raceMode;
                                            }
                                        case 5:
                                            break raceMode;
                                        // Race end, reached once from the race when the goal is
                                        // crossed or time runs out. It computes ranks, lets the
                                        // player car coast, and moves to the result screen in
                                        // state 7.
                                        case 6:
                                            finishState = 0;
                                            finishTicks = 0;
                                            displayedScore = 0;
                                            comboScore = 0;
                                            scoreDisplayTimer = 0;
                                            if (musicId >= 0) {
                                                Sound.stopClip(musicId, false);
                                                musicId = -1;
                                            }
                                            Sound.stopClip(10, false);
                                            Game.setSoftKeys(-1, 3);
                                            // raceResult 1 is the timeout loss. finishState 3
                                            // later lets the result screen skip its hold frame.
                                            if (raceResult == 1) {
                                                finishState = 3;
                                            }
                                            // In mode 3 a crossing only counts if evaluateResult
                                            // accepts the score. Time rule 0 judges the bonus, and
                                            // any other rule judges the time left, which is
                                            // timeLimit - raceTime - 10. A result of 7 is handled
                                            // like a timeout.
                                            if (gameMode == 3 && raceResult == 2) {
                                                if (timeRule == 0) {
                                                    raceResult = evaluateResult(stageIndex, timeRule, bonusScore);
                                                } else {
                                                    raceResult = evaluateResult(stageIndex, timeRule, timeLimit - raceTime - 10);
                                                }
                                                if (raceResult == 7) {
                                                    finishState = 3;
                                                }
                                            }
                                            timeRank = rankFromThresholdsDesc(gameMode, stageIndex, raceTime);
                                            bonusRank = rankFromThresholds(gameMode, stageIndex, bonusScore);
                                            this.totalRank = timeRank + bonusRank;
                                            cars[0].setState(1, track, cars[0].restartSegment);
                                            Car.setThrottle(cars[0], true);
                                            Car.setBraking(cars[0], true);
                                            Track.setCurve(track, 0);
                                            // The result screen keeps simulating the cars for
                                            // these 70 frames.
                                            delayTicks = 70;
                                            // Modes 2 and 3 treat result 1 as the failure tune and
                                            // everything else as the success tune. Other modes use
                                            // the success tune only for result 2.
                                            if (gameMode != 2 && gameMode != 3) {
                                                musicId = raceResult != 2 ? 18 : 19;
                                            } else {
                                                musicId = raceResult == 1 ? 18 : 19;
                                            }
                                            if (volumeLevel > 0) {
                                                Sound.playLooped(musicId, 1);
                                            }
                                            musicTicks = 0;
                                            Game.setSoftKeys(-1, -1);
                                            screenState = 7;
                                            fullRedraw = true;
                                            break resultMode;
                                        case 7:
                                            break resultMode;
                                        case 8:
                                            {
                                                Sound.stopClip(musicId, false);
                                                musicId = -1;
                                                // Unlike the other loops, this one does not skip
                                                // null cars, so every slot of cars must be
                                                // filled when a story race ends.
                                                for (int i = 0; i < cars.length; i++) {
                                                    cars[i].boosting = true;
                                                    Car.setSteering(cars[i], true);
                                                    Car.setThrottle(cars[i], false);
                                                    Car.setBraking(cars[i], false);
                                                    Car.setDriftControl(cars[i], false);
                                                }
                                                int phase = 0;
                                                switch (raceResult) {
                                                    case 1:
                                                        phase = 3;
                                                        break;
                                                    case 2:
                                                        phase = 1;
                                                        break;
                                                    case 3:
                                                        phase = 2;
                                                        break;
                                                    default:
                                                        break;
                                                }
                                                selectTalk(modeZeroScenes[stageIndex][phase], true);
                                                placeCars(track.goalSegment, 0, 0);
                                                updateCamera(-1, -500);
                                                delayTicks = 5;
                                                cutscenePlaying = true;
                                                musicId = 4;
                                                Sound.playLooped(4, 0);
                                                musicTicks = 0;
                                                screenState = 9;
                                                break outroMode;
                                            }
                                        case 9:
                                            break outroMode;
                                        // Starts replay playback (or the demo in modes 5 and 6).
                                        // Mode 6 restarts both cars at the start segment. Other
                                        // modes put every racer into state 2 from segment 0 with
                                        // all controls on.
                                        case 10:
                                            Sound.stopClip(musicId, false);
                                            musicId = -1;
                                            Game.setSoftKeys(2, 3);
                                            if (gameMode == 6) {
                                                placeCars(track.startSegment, 1, 1);
                                                for (int i = 0; i < cars.length; i++) {
                                                    if (cars[i] != null) {
                                                        cars[i].active = true;
                                                    }
                                                }
                                            } else {
                                                for (int i = 0; i < cars.length; i++) {
                                                    if (cars[i] != null) {
                                                        cars[i].setState(2, track, 0);
                                                        Car.setSteering(cars[i], true);
                                                        Car.setThrottle(cars[i], true);
                                                        Car.setBraking(cars[i], true);
                                                        Car.setDriftControl(cars[i], true);
                                                        cars[i].active = true;
                                                    }
                                                }
                                            }
                                            updateCamera(-2, 0);
                                            creditLines = null;
                                            creditColors = null;
                                            musicId = 21;
                                            Sound.playLooped(musicId, 0);
                                            musicTicks = 0;
                                            replayRunning = true;
                                            screenState = 12;
                                            track.guideVisible = false;
                                            replayTick = 0;
                                            break replayMode;
                                        case 11:
                                            // Waits for the script to finish, then loops back to
                                            // state 10 to play again.
                                            if (!stepFade(false)) {
                                                screenState = 10;
                                            }
                                            break stateDone;
                                        case 12:
                                            break replayMode;
                                        // Opens the save-slot picker for a replay: four slots are
                                        // read, and field 7 of each is blanked.
                                        case 13:
                                            {
                                                loadSlotImage(71, "/replay", true);
                                                Game.setSoftKeys(5, 3);
                                                archiveTitle = "\u9009\u62e9\u5b58\u6863";
                                                archiveEntries = new String[4][];
                                                archivePage = 0;
                                                for (int i = 0; i < 4; i++) {
                                                    archiveEntries[i] = loadReplayInfo(i);
                                                    archiveEntries[i][7] = "";
                                                }
                                                screenState = 15;
                                                break stateDone;
                                            }
                                        // Record layout, in order: mode, stage, course, player,
                                        // rival and rank as single bytes; then raceTime via
                                        // putInt; then each non-null racer's length via putInt
                                        // followed by its bytes. size counts those 10 header bytes
                                        // and 4 length bytes per racer, but the buffer is always
                                        // one full 15360-byte slot. That size matches the slot
                                        // stride used in the save offset below.
                                        case 16:
                                            // saves the replay: a header, the race time, then each racer's recording
                                            try {
                                                Game.images[71] = null;
                                                byte[][] racerData = new byte[cars.length][];
                                                int size = 10;
                                                for (int i = 0; i < cars.length; i++) {
                                                    if (cars[i] != null) {
                                                        racerData[i] = cars[i].getReplay();
                                                        size += 4 + racerData[i].length;
                                                    }
                                                }
                                                // Each racer's recording must fit, together with the
                                                // header, in 15360 bytes, or arraycopy throws. The
                                                // catch then skips the save and the flow still goes
                                                // to state 19.
                                                byte[] data = new byte[15360];
                                                int pos = 0;
                                                int rank = this.totalRank;
                                                data[pos++] = (byte) gameMode;
                                                data[pos++] = (byte) stageIndex;
                                                data[pos++] = (byte) courseIndex;
                                                data[pos++] = (byte) playerIndex;
                                                data[pos++] = (byte) rivalIndex;
                                                data[pos++] = (byte) rank;
                                                int offset = writeInt(data, pos, raceTime);
                                                for (int i = 0; i < cars.length; i++) {
                                                    if (cars[i] != null) {
                                                        int length = racerData[i].length;
                                                        int start = writeInt(data, offset, length);
                                                        System.arraycopy(racerData[i], 0, data, start, length);
                                                        offset = start + length;
                                                    }
                                                }
                                                RecordStore2.fileWriteToRms("RepData", 15360 * archivePage, data);
                                                // Drops the large buffers before System.gc() so the
                                                // memory can be reclaimed on small heaps.
                                                for (int i = 0; i < racerData.length; i++) {
                                                    racerData[i] = null;
                                                }
                                                racerData = null;
                                                data = null;
                                                System.gc();
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                            // Whether or not saving succeeded, the flow continues
                                            // to state 19.
                                            screenState = 19;
                                            break stateDone;
                                        case 17:
                                            Game.setSoftKeys(-1, -1);
                                            screenState = 18;
                                            break stateDone;
                                        // A win on a stage that isn't unlocked yet saves, unloads
                                        // the race and returns 1 straight away. Otherwise a story
                                        // win goes to 22, which advances the stage, and everything
                                        // else goes to 20.
                                        case 19:
                                            Sound.stopClip(musicId, false);
                                            Game.setSoftKeys(-1, -1);
                                            if (raceResult == 2 && !checkTierAvailable(stageIndex)) {
                                                musicId = -1;
                                                saveState();
                                                releaseAssets();
                                                return 1;
                                            }
                                            if (gameMode == 0 && raceResult == 2) {
                                                screenState = 22;
                                            } else {
                                                screenState = 20;
                                            }
                                            promptChoice = 1;
                                            break stateDone;
                                        case 21:
                                            // promptChoice 0 means retry: the race is set up again in
                                            // state 4 without leaving the scene.
                                            if (promptChoice == 0) {
                                                screenState = 4;
                                                tutorialStep = 0;
                                                switch (gameMode) {
                                                    case 1:
                                                        // A finished time-attack run that ties or beats
                                                        // ghostBestTime becomes the new ghost. If there is
                                                        // no ghost yet, pool slot 1 is copied from the
                                                        // player's model template and turned into a
                                                        // replay-driven racer with effectSlot 4.
                                                        if (raceResult != 1 && raceTime <= ghostBestTime) {
                                                            Car player = cars[0];
                                                            if (cars[1] == null) {
                                                                carPair[1].copyFrom(carModels[player.model], false);
                                                                cars[1] = carPair[1];
                                                                cars[1].effectSlot = 4;
                                                            }
                                                            cars[1].setReplay(player.getReplay());
                                                            ghostBestTime = raceTime;
                                                        }
                                                        break;
                                                    default:
                                                        break;
                                                }
                                                break stateDone;
                                            }
                                            // Leaves the race with result 2. When the story flag
                                            // is 1, it also switches to mode 0.
                                            screenState = 1;
                                            tutorialStep = 0;
                                            if (storyState == 1) {
                                                storyState = 2;
                                                gameMode = 0;
                                                screenState = 1;
                                                int order;
                                                // Finds the position of the current stage in
                                                // stageOrder. If the stage is not listed, order ends
                                                // at stageOrder.length.
                                                for (order = 0; order < stageOrder.length && stageOrder[order] != stageIndex; order++) {}
                                                stageIndex = order;
                                                courseIndex = stageLayout[stageIndex][0];
                                                rivalIndex = stageLayout[stageIndex][2];
                                                playerIndex = stageLayout[stageIndex][1];
                                            }
                                            result = 2;
                                            break stateDone;
                                        case 23:
                                            Game.setSoftKeys(-1, -1);
                                            result = 3;
                                            // Forces stage 4 with rival 3 and returns 3 at once.
                                            // The next frame's state 255 then loads that stage.
                                            screenState = 255;
                                            stageIndex = 4;
                                            courseIndex = stageLayout[stageIndex][0];
                                            rivalIndex = 3;
                                            return result;
                                        // Tutorial lesson start. Like state 10, but the race clock
                                        // runs, the guide line is shown and bonus is cleared.
                                        // State 33 then runs the tutorial code below the switch
                                        // every frame.
                                        case 32:
                                            Sound.stopClip(musicId, false);
                                            musicId = -1;
                                            Game.setSoftKeys(-1, -1);
                                            for (int i = 0; i < cars.length; i++) {
                                                if (cars[i] != null) {
                                                    cars[i].setState(2, track, 0);
                                                    Car.setSteering(cars[i], true);
                                                    Car.setThrottle(cars[i], true);
                                                    Car.setBraking(cars[i], true);
                                                    Car.setDriftControl(cars[i], true);
                                                    cars[i].active = true;
                                                }
                                            }
                                            updateCamera(-2, 0);
                                            creditLines = null;
                                            creditColors = null;
                                            musicId = 21;
                                            Sound.playLooped(musicId, 0);
                                            musicTicks = 0;
                                            raceRunning = true;
                                            replayRunning = true;
                                            screenState = 33;
                                            track.guideVisible = true;
                                            bonusScore = 0;
                                            break;
                                        case 33:
                                            break;
                                        case 255:
                                            {
                                                // Stage load, done once per race. The loading tip
                                                // advances in a cycle, and tips must not be empty or
                                                // the modulo throws.
                                                tipIndex = (tipIndex + 1) % tipRows.length;
                                                // The tutorial's second step on free stage 0
                                                // switches to the demo. Bytes 0 to 4 of demo.dat
                                                // hold mode, stage, course, player and rival, and
                                                // only course and rival are applied.
                                                if (gameMode == 2 && stageIndex == 0 && tutorialStep == 2) {
                                                    gameMode = 5;
                                                    demoData = RecordStore2.readResource("demo.dat");
                                                    byte demoMode = demoData[0];
                                                    byte demoStage = demoData[1];
                                                    byte demoCourse = demoData[2];
                                                    byte demoPlayer = demoData[3];
                                                    byte demoRival = demoData[4];
                                                    courseIndex = demoCourse;
                                                    rivalIndex = demoRival;
                                                }
                                                loadAssets();
                                                // Layout 0 keeps a 16-pixel band above and below the
                                                // 3D view. The other layout uses 56 pixels on top
                                                // and 80 more at the bottom, so the aspect ratio
                                                // drops those 80 rows.
                                                if (viewMode == 0) {
                                                    Renderer.g3d.setViewport(0, 16, Game.screenWidth, Game.screenHeight - 32);
                                                    Renderer.camera.setPerspective(90.0F, (float) Game.screenWidth / Game.screenHeight, 0.0024414062F,
                                                            1.953125F);
                                                } else {
                                                    Renderer.g3d.setViewport(0, 56, Game.screenWidth, Game.screenHeight - 32 - 80);
                                                    Renderer.camera.setPerspective(90.0F, (float) Game.screenWidth / (Game.screenHeight - 80), 0.0024414062F,
                                                            1.953125F);
                                                }
                                                // Chooses the first state after loading. Modes 0, 2
                                                // and 3 go to the opening cutscene (2) unless the
                                                // story flag is set or the tutorial is past step 1.
                                                // Modes 1 and 4 go straight to the race (4), and
                                                // modes 5 and 6 go to playback (10).
                                                switch (gameMode) {
                                                    case 0:
                                                    case 2:
                                                    case 3:
                                                        screenState = 2;
                                                        if (gameMode == 0 && storyState > 0) {
                                                            screenState = 4;
                                                        }
                                                        if (gameMode == 2 && stageIndex == 0 && tutorialStep > 1) {
                                                            screenState = 4;
                                                        }
                                                        // In story mode, stages 2 and 3 swap in the rival
                                                        // template's rivalParams and bossParams. This must
                                                        // happen before state 4 reads params[22].
                                                        if (gameMode == 0) {
                                                            if (stageIndex == 2) {
                                                                cars[1].params = carModels[rivalIndex].rivalParams;
                                                            }
                                                            if (stageIndex == 3) {
                                                                cars[1].params = carModels[rivalIndex].bossParams;
                                                            }
                                                        }
                                                        break;
                                                    case 1:
                                                    case 4:
                                                        screenState = 4;
                                                        break;
                                                    case 5:
                                                    case 6:
                                                        screenState = 10;
                                                        break;
                                                    default:
                                                        break;
                                                }
                                                // Tutorial step 2 overrides all of the above and
                                                // starts the lesson in state 32.
                                                if (tutorialStep == 2) {
                                                    screenState = 32;
                                                }
                                                loadSlotImage(59, "/em", true);
                                                loadSlotImage(60, "/lineback01", true);
                                                loadSlotImage(61, "/lineback02", true);
                                                // Portraits and the wipe image are loaded only when
                                                // a rival is set (rivalIndex -1 means none).
                                                if (rivalIndex != -1) {
                                                    loadSlotImage(63, new StringBuffer("/fa0").append(playerIndex).toString(), true);
                                                    loadSlotImage(64, new StringBuffer("/fa0").append(rivalIndex).toString(), true);
                                                    loadSlotImage(70, "/wipe00", true);
                                                }
                                                loadSlotImage(62, "/plate02", true);
                                                if (gameMode == 0) {
                                                    loadSlotImage(48, new StringBuffer("/btlenm0").append(rivalIndex).toString(), true);
                                                }
                                                clearSlots();
                                                track.guideVisible = false;
                                                // The guide line is shown only on stage 0 of mode 0
                                                // or mode 2.
                                                if (gameMode == 2 && stageIndex == 0 || gameMode == 0 && stageIndex == 0) {
                                                    track.guideVisible = true;
                                                }
                                                track.loadedArea = -1;
                                                // Returns before the common tail, so no track
                                                // preparation happens on the load frame.
                                                return result;
                                            }
                                        default:
                                            break stateDone;
                                    }
                                    // tutorial run
                                    Car player = cars[0];
                                    Car rival = cars[1];
                                    statusText = "";
                                    if (player != null) {
                                        player.control(track, rival, 0);
                                    }
                                    if (player != null) {
                                        // The car is hidden when it is more than 10 segments from
                                        // the camera.
                                        if (abs(player.segment - cameraPosition) > 10) {
                                            Car.setVisible(cars[0], false);
                                        } else {
                                            Car.setVisible(cars[0], true);
                                        }
                                        player.move(track, rival);
                                    }
                                    // Smooths the camera target in 4096 fixed point. Each frame
                                    // the target averages its old value with the player position
                                    // plus velocity * 10000/4096, which is about 2.44 frames
                                    // ahead. For example, an old target of 0 and a goal of 8192
                                    // give 4096.
                                    cameraTargetX += (int) (player.position.x * 4096.0F) + ((int) (player.velocity.x * 4096.0F) * 10000 >> 12);
                                    cameraTargetZ += (int) (player.position.z * 4096.0F) + ((int) (player.velocity.z * 4096.0F) * 10000 >> 12);
                                    cameraTargetX >>= 1;
                                    cameraTargetZ >>= 1;
                                    updateCamera(2, 0);
                                    // Looks up the curve under the player. curves rows are [start,
                                    // end, curve value], and the start and end columns swap when
                                    // the track is reversed. The search resumes from the last
                                    // matched index and stops at the first row the player hasn't
                                    // reached, so rows must be in driving order. The curve is 0
                                    // between rows.
                                    if (Track.curves(track) != null) {
                                        Track.setCurve(track, 0);
                                        int segment = player.segment;
                                        int[][] curves = Track.curves(track);
                                        int startCol = track.reversed ? 1 : 0;
                                        int endCol = track.reversed ? 0 : 1;
                                        for (int index = Track.curveIndex(track); index < curves.length; index++) {
                                            int[] curve = curves[index];
                                            if (curve[startCol] <= segment && segment <= curve[endCol]) {
                                                Track.setCurve(track, curve[2]);
                                                Track.setCurveIndex(track, index);
                                                break;
                                            }
                                            if (track.reversed ? segment > curve[endCol] : segment < curve[startCol]) {
                                                break;
                                            }
                                        }
                                    }
                                    if (cars[0].active) {
                                        // A drift starts when slip exceeds 100. The rate is set
                                        // once per drift: 5, plus 20, 13, 8 or 5 above speeds 150,
                                        // 125, 100 or 80. For example, speed 130 gives 18 points
                                        // per frame.
                                        if (!wasDrifting && player.drifting && abs(player.slipAngle) > 100) {
                                            comboRate = 5;
                                            if (cars[0].speed > 150) {
                                                comboRate += 20;
                                            } else if (cars[0].speed > 125) {
                                                comboRate += 13;
                                            } else if (cars[0].speed > 100) {
                                                comboRate += 8;
                                            } else if (cars[0].speed > 80) {
                                                comboRate += 5;
                                            }
                                        }
                                        if (comboTimer > 0) {
                                            comboTimer--;
                                        }
                                        prevComboScore = comboScore;
                                        // Points only accrue from the second drifting frame on.
                                        // Each such frame renews the 15-frame bank timer.
                                        if (wasDrifting && player.drifting) {
                                            comboScore += comboRate;
                                            comboTimer = 15;
                                            comboStreak++;
                                        } else {
                                            comboStreak = 0;
                                        }
                                        // After more than 10 drifting frames in a row, each frame
                                        // adds an extra 5.
                                        if (comboStreak > 10) {
                                            comboScore += 5;
                                        }
                                        // 15 frames after the drift ends, the combo is banked into
                                        // bonusScore and shown for 10 frames.
                                        if (comboTimer == 0 && comboScore > 0) {
                                            scoreDisplayTimer = 10;
                                            displayedScore = comboScore;
                                            bonusScore += comboScore;
                                            comboScore = 0;
                                            comboStreak = 0;
                                        }
                                        if (hitCooldown > 0) {
                                            hitCooldown--;
                                        }
                                        // A hit halves the unbanked combo, at most once every 15
                                        // frames.
                                        if (player.colliding && hitCooldown <= 0) {
                                            comboScore >>= 1;
                                            hitCooldown = 15;
                                            if (comboScore < 0) {
                                                comboScore = 0;
                                            }
                                            comboStreak++;
                                        }
                                        if (scoreDisplayTimer > 0) {
                                            scoreDisplayTimer--;
                                            if (scoreDisplayTimer == 0) {
                                                displayedScore = 0;
                                            }
                                        }
                                        wasDrifting = player.drifting && abs(player.slipAngle) > 100;
                                    }
                                    if (cars[0].drifting) {
                                        driftTicks++;
                                    } else {
                                        driftTicks = 0;
                                    }
                                    inputBits = 0;
                                    // Segments that end tutorial lessons 2, 4, 5 and 6. The last
                                    // entry is the goal, which ends the tutorial at any step.
                                    int[] lessonEnds = {31, 35, 42, 48, track.goalSegment};
                                    if (cars[0].active) {
                                        tutorialPage = 0;
                                        if (tutorialStep == 2 && player.segment > lessonEnds[0]) {
                                            halted = true;
                                            tutorialStep = 3;
                                            cars[0].active = false;
                                        } else if (tutorialStep == 4 && player.segment > lessonEnds[1]) {
                                            halted = true;
                                            cars[0].active = false;
                                        } else if (tutorialStep == 5 && player.segment > lessonEnds[2]) {
                                            halted = true;
                                            cars[0].active = false;
                                        } else if (tutorialStep == 6 && player.segment > lessonEnds[3]) {
                                            halted = true;
                                            cars[0].active = false;
                                        }
                                    }
                                    if (player.segment > lessonEnds[4]) {
                                        halted = true;
                                        cars[0].active = false;
                                        tutorialStep = 7;
                                    }
                                    if (!cars[0].active) {
                                        driftTicks = 0;
                                    }
                                    // When the script finishes after a lesson, the tutorial moves
                                    // on to the free-run stage that stageOrder maps this stage to,
                                    // with no rival.
                                    if (!replayRunning) {
                                        if (!stepFade(false)) {
                                            gameMode = 2;
                                            stageIndex = stageOrder[stageIndex];
                                            courseIndex = layoutB[stageIndex][0];
                                            rivalIndex = -1;
                                            halted = false;
                                            screenState = 1;
                                        }
                                        break stateDone;
                                    }
                                    stepFade(true);
                                    break stateDone;
                                }
                                // replay and demo playback
                                Car player = cars[0];
                                Car rival = cars[1];
                                statusText = "";
                                if (player != null) {
                                    player.control(track, rival, 0);
                                }
                                if (rival != null) {
                                    rival.control(track, player, 0);
                                }
                                if (gameMode == 6) {
                                    player.collide(rival);
                                }
                                if (player != null) {
                                    if (abs(player.segment - cameraPosition) > 10) {
                                        Car.setVisible(cars[0], false);
                                    } else {
                                        Car.setVisible(cars[0], true);
                                    }
                                    player.move(track, rival);
                                }
                                if (rival != null) {
                                    if (abs(rival.segment - cameraPosition) > 10) {
                                        Car.setVisible(cars[1], false);
                                    } else {
                                        Car.setVisible(cars[1], true);
                                    }
                                    rival.move(track, player);
                                }
                                if (creditLines != null) {
                                    creditScroll++;
                                }
                                updateCamera(-3, 0);
                                inputBits = 0;
                                // Playback ends once the player passes the goal (or, outside mode
                                // 6, reports flags 1) and any credits have scrolled fully past the
                                // screen. Credits are lines of lineHeight + 2 pixels. For example,
                                // 10 lines of 14 at areaHeight 200 need creditScroll above 360.
                                if (((track.reversed ? player.segment <= track.goalSegment : player.segment >= track.goalSegment) || gameMode != 6 && player.flags == 1)
                                        && (creditLines == null || creditLines.length * (lineHeight + 2) < creditScroll - areaHeight)) {
                                    switch (gameMode) {
                                        case 5:
                                        case 6:
                                            screenState = 11;
                                            break;
                                        default:
                                            replayRunning = false;
                                            break;
                                    }
                                }
                                if (!replayRunning) {
                                    if (!stepFade(false)) {
                                        Sound.stopClip(musicId, false);
                                        musicId = -1;
                                        // Demo and mode 6 return to the menu with result 4. Other
                                        // replays go to the save-slot prompt in state 13.
                                        switch (gameMode) {
                                            case 5:
                                            case 6:
                                                screenState = 1;
                                                result = 4;
                                                break;
                                            default:
                                                screenState = 13;
                                                break;
                                        }
                                    }
                                    break stateDone;
                                }
                                stepFade(true);
                                musicTicks++;
                                break stateDone;
                            }
                            // closing scene after a race
                            if (delayTicks > 0) {
                                delayTicks--;
                                break stateDone;
                            }
                            if (cutscenePlaying) {
                                Game.setSoftKeys(-1, 3);
                                stepFade(true);
                            } else if (!stepFade(false)) {
                                if (raceResult != 1) {
                                    screenState = 10;
                                } else {
                                    screenState = 19;
                                }
                                Game.setSoftKeys(-1, -1);
                            }
                            // A win on stage 5 offers to submit a score, at most once per
                            // cooldown. The score is 144000 minus the stored time of each of the
                            // six stages, and a stage with no time counts as 24000. For example,
                            // six times of 20000 give 24000, and six empty stages give 0.
                            if (stageIndex == 5 && raceResult == 2 && !cutscenePlaying && canUploadScore) {
                                for (int i = 0; i < stageRecords.length; i++) {
                                    uploadCurrentScore = stageRecords[i][2];
                                    levelScores[i] = uploadCurrentScore;
                                }
                                int[] times = new int[6];
                                for (int i = 0; i < 6; i++) {
                                    if (levelScores[i] == 0) {
                                        times[i] = 24000;
                                    } else {
                                        times[i] = levelScores[i];
                                    }
                                }
                                for (int i = 0; i < 6; i++) {
                                    uploadMaxScore -= times[i];
                                }
                                String scoreLine = new StringBuffer("\u60a8\u7684\u5f53\u524d\u5206\u6570\u662f\uff1a")
                                        .append(uploadMaxScore).toString();
                                Uploader.started = true;
                                if (PromptCanvas.show(new String[]{scoreLine, "\u662f\u5426\u63d0\u4ea4\u6210\u7ee9?",
                                        "\u9009\u62e9  \u662f  \u63d0\u4ea4\u6210\u7ee9",
                                        "\u9009\u62e9  \u5426  \u56de\u5230\u6e38\u620f"}, "\u662f", "\u5426")) {
                                    // Submits only when the score beats the best one stored by
                                    // IniD_3D_RESTORE. The stored best is updated only after a
                                    // successful upload.
                                    InitialD.bestScore = InitialD.loadScore();
                                    if (InitialD.bestScore < uploadMaxScore) {
                                        if (Uploader.uploadScore(2, uploadMaxScore)) {
                                            Uploader.started = true;
                                            PromptCanvas.show(new String[]{"\u4e0a\u4f20\u6210\u529f\uff01"}, "",
                                                    "\u8fd4\u56de\u6e38\u620f");
                                            Uploader.started = false;
                                            Sound.resume();
                                            InitialD.saveScore(uploadMaxScore);
                                        } else {
                                            Uploader.started = true;
                                            PromptCanvas.show(new String[]{"\u7f51\u7edc\u5f02\u5e38\uff0c\u4e0a\u4f20\u5931\u8d25\uff01"},
                                                    "", "\u8fd4\u56de\u6e38\u620f");
                                            Uploader.started = false;
                                            Sound.resume();
                                        }
                                    } else {
                                        Uploader.started = true;
                                        PromptCanvas.show(new String[]{"\u60a8\u6b64\u6b21\u7684\u5206\u6570\u672a\u8d85",
                                                "\u8fc7\u524d\u6b21\uff0c\u4e0a\u4f20\u5931\u8d25\u3002"}, "",
                                                "\u8fd4\u56de\u6e38\u620f");
                                        Uploader.started = false;
                                        Sound.resume();
                                    }
                                    // Whatever the choice, the score base is reset and upload is
                                    // blocked until the cooldown runs out.
                                    uploadMaxScore = 144000;
                                    canUploadScore = false;
                                } else {
                                    uploadMaxScore = 144000;
                                    canUploadScore = false;
                                }
                                Uploader.started = false;
                                Sound.resume();
                            }
                            break stateDone;
                        }
                        // result screen
                        statusText = "";
                        // During the delay the cars keep moving, with every racer given the
                        // keyMasks[3] bit, and the camera follows the result. The delay holds at 1
                        // until the script ends unless finishState is 3, which lets it drop to 0.
                        if (delayTicks > 0) {
                            Car player = cars[0];
                            Car rival = cars[1];
                            if (player != null) {
                                player.control(track, rival, keyMasks[3]);
                            }
                            if (rival != null) {
                                rival.control(track, player, keyMasks[3]);
                            }
                            if (player != null && rival != null && gameMode != 1) {
                                player.collide(rival);
                            }
                            if (player != null) {
                                player.move(track, rival);
                            }
                            if (rival != null) {
                                rival.move(track, player);
                            }
                            for (int i = 0; i < cars.length; i++) {
                                Car racer = cars[i];
                                if (racer != null) {
                                    Car.setVisible(racer, true);
                                    racer.culled = false;
                                    if (racer.active) {
                                        racer.updateEffects();
                                    }
                                }
                            }
                            updateCamera(raceResult != 1 ? -4 : 2, 0);
                            if (delayTicks > 1) {
                                delayTicks--;
                            }
                            if (delayTicks == 1 && finishState == 3) {
                                delayTicks = 0;
                            }
                            break stateDone;
                        }
                        // finishState 1 pauses on the result screen and only counts frames.
                        if (finishState == 1) {
                            finishTicks++;
                            updateCamera(raceResult != 1 ? -4 : 2, 0);
                            break stateDone;
                        }
                        // The results are committed once the result script ends.
                        if (!stepFade(false)) {
                            selectedMenu = -1;
                            replayRecording = false;
                            totalBonus += bonusScore;
                            // Records and streaks change only for a finished race, not for a
                            // timeout (1) or a rejected mode-3 result (7).
                            if (raceResult != 1 && raceResult != 7) {
                                // Turns crashes and time into one figure. First 99900/(crashTotal
                                // + 100), so 0 crash points give 999 and 100 give 499. Then it
                                // adds 1000 for each time unit under 1000 plus the checkpoint
                                // total.
                                if (raceTime > 0) {
                                    int totalTime = 1000;
                                    for (int i = 0; i < Track.checkpoints(track).length; i++) {
                                        totalTime += Track.checkpoints(track)[i][1];
                                    }
                                    crashTotal = 99900 / (crashTotal + 100);
                                    crashTotal += (totalTime - raceTime) * 1000;
                                } else {
                                    crashTotal = 0;
                                }
                                int[] record = null;
                                switch (gameMode) {
                                    case 0:
                                        record = stageRecords[stageIndex];
                                        break;
                                    case 1:
                                        record = timeAttackRecords[stageIndex * 7 + playerIndex];
                                        break;
                                    default:
                                        break;
                                }
                                if (record != null) {
                                    // Five best (time, bonus) pairs from record[2..11], followed
                                    // by the new pair. The loop bubbles the new pair upward while
                                    // its time is lower, or while the slot above is empty (time
                                    // 0). The sixth pair is then dropped. For example, times [900,
                                    // 1000, 0, 0, 0] plus a new 950 give [900, 950, 1000, 0, 0].
                                    int[] ranking = {record[2], record[3], record[4], record[5], record[6], record[7], record[8], record[9], record[10], record[11],
                                            raceTime, bonusScore};
                                    // moves the new time and bonus pair up into the best five
                                    for (int i = 4; i >= 0; i--) {
                                        int upper = i << 1;
                                        int lower = i + 1 << 1;
                                        if (ranking[lower] < ranking[upper] || ranking[upper] == 0) {
                                            int swapTime = ranking[upper];
                                            ranking[upper] = ranking[lower];
                                            ranking[lower] = swapTime;
                                            upper++;
                                            lower++;
                                            int swapBonus = ranking[upper];
                                            ranking[upper] = ranking[lower];
                                            ranking[lower] = swapBonus;
                                        }
                                    }
                                    for (int i = 0; i < 5; i++) {
                                        int base = 2 + 2 * i;
                                        record[base + 0] = ranking[i << 1];
                                        record[base + 1] = ranking[(i << 1) + 1];
                                    }
                                }
                                switch (gameMode) {
                                    case 2:
                                        {
                                            // Challenge ranks are stored plus one so that 0 means
                                            // none. A stored rank is kept when it is at least the
                                            // new one.
                                            int rank = this.totalRank + 1;
                                            if (challengeRanks[stageIndex] != 0 && challengeRanks[stageIndex] >= rank) {
                                                break;
                                            }
                                            challengeRanks[stageIndex] = (byte) rank;
                                            break;
                                        }
                                    case 3:
                                        {
                                            // Packs the bonus into the low 24 bits and the rank +
                                            // 1 into the top 8. The record is replaced only when
                                            // the new bonus is higher.
                                            int rank = this.totalRank + 1;
                                            if (driftRecords[stageIndex] != 0 && (driftRecords[stageIndex] & 0xffffff) >= bonusScore) {
                                                break;
                                            }
                                            driftRecords[stageIndex] = bonusScore;
                                            driftRecords[stageIndex] |= rank << 24;
                                            break;
                                        }
                                    case 4:
                                        if (raceResult == 2) {
                                            // One bit per rival and stage pair: bit rivalIndex *
                                            // layoutA.length + stageIndex. This must stay
                                            // below 32 to fit in the int.
                                            clearMasks[playerIndex] |= 1 << rivalIndex * layoutA.length + stageIndex;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                // A win clears the losing streak against this rival. A loss adds
                                // one, up to 15, which raises the rival's top speed in later
                                // races.
                                if (rivalIndex >= 0) {
                                    if (raceResult == 2) {
                                        loseStreaks[rivalIndex] = 0;
                                    } else if (loseStreaks[rivalIndex] < 15) {
                                        loseStreaks[rivalIndex]++;
                                    }
                                }
                            }
                            raceRunning = false;
                            switch (gameMode) {
                                case 0:
                                    screenState = 8;
                                    break;
                                case 2:
                                case 3:
                                    screenState = 19;
                                    break;
                                default:
                                    if (raceResult != 1) {
                                        screenState = 10;
                                        break;
                                    }
                                    screenState = 19;
                                    break;
                            }
                            Game.setSoftKeys(-1, -1);
                            saveState();
                        }
                        break stateDone;
                    }
                    // race in progress
                    Car player = cars[0];
                    Car rival = cars[1];
                    // While paused the race does nothing except keep fadeLevel at 0.
                    if (pauseState == 1) {
                        fadeLevel = 0;
                        break stateDone;
                    }
                    // After the goal, the frame only keeps the camera and player controls updated
                    // and stops sounds until the state changes.
                    if (halted) {
                        Sound.stopClip(musicId, false);
                        Sound.stopClip(10, false);
                        activeCue = -1;
                        cueTicks = 0;
                        updateCamera(cameraMode, 2);
                        Car.setVisible(player, cameraMode != 1);
                        Car.setThrottle(player, Car.canSteer(player));
                        Car.setSteering(player, Car.canSteer(player));
                        break stateDone;
                    }
                    stepFade(true);
                    statusText = "";
                    // At raceTime 0 the countdown ends. Input unlocks, the overlay goes, and
                    // racers start. The rival is held back 48 on the last story stage and 96 in
                    // mode 1. flags bit 4 puts the player into state 3 first.
                    if (raceTime <= 150) {
                        progress = -1;
                        switch (raceTime) {
                            case 0:
                                fullRedraw = false;
                                clearEffectSlot(0);
                                if (player != null) {
                                    player.active = true;
                                    if ((player.flags & 4) != 0) {
                                        player.setState(3, track, player.restartSegment);
                                    }
                                }
                                if (rival != null) {
                                    rival.active = true;
                                    switch (gameMode) {
                                        case 0:
                                            if (stageIndex == stageLayout.length - 1) {
                                                rival.startDelay = 48;
                                            }
                                            break;
                                        case 1:
                                            rival.startDelay = 96;
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    // A second start trigger driven by countdownPhase when it is enabled. It advances 10
                    // per frame until it passes 150.
                    if (countdownPhase <= 150 && countdownActive == 1) {
                        switch (countdownPhase) {
                            case 0:
                                fullRedraw = false;
                                clearEffectSlot(0);
                                if (player != null) {
                                    player.active = true;
                                    if ((player.flags & 4) != 0) {
                                        player.setState(3, track, player.restartSegment);
                                    }
                                }
                                if (rival != null) {
                                    rival.active = true;
                                    switch (gameMode) {
                                        case 0:
                                            if (stageIndex == stageLayout.length - 1) {
                                                rival.startDelay = 48;
                                            }
                                            break;
                                        case 1:
                                            rival.startDelay = 96;
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        countdownPhase += 10;
                    }
                    // Player input is read only while flags bits 0 or 1 are set. Otherwise
                    // inputBits stays 0 for the frame.
                    if ((player.flags & 3) != 0) {
                        inputBits |= readControls();
                        // With key 65536 held, the car steers into the current curve, 0x2000 for a
                        // negative curve and 0x4000 for a positive one, with steer at least 500.
                        // The keyMasks[3] bit is dropped while drifting.
                        if (KeyState.isHeld(65536)) {
                            int maxSteer = 500;
                            inputBits |= keyMasks[3];
                            if (Track.curve(track) < 0) {
                                inputBits |= 0x2000;
                                if (cars[0].steer < maxSteer) {
                                    cars[0].steer = maxSteer;
                                }
                                if (player.drifting) {
                                    inputBits &= ~keyMasks[3];
                                }
                            }
                            if (Track.curve(track) > 0) {
                                inputBits |= 0x4000;
                                if (cars[0].steer < maxSteer) {
                                    cars[0].steer = maxSteer;
                                }
                                if (player.drifting) {
                                    inputBits &= ~keyMasks[3];
                                }
                            }
                        }
                        // steers back along the track while facing the wrong way
                        if (wrongWayTicks > 0 && ruleMode == 1) {
                            Vec3 direction = track.vectorAt(cars[0].segment, 1);
                            Vec3 heading = cars[0].velocity;
                            int dirX = (int) (direction.x * 4096.0F);
                            int dirZ = (int) (direction.z * 4096.0F);
                            int headX = (int) (heading.x * 4096.0F);
                            // The sign of the 2D cross product of the track direction and the
                            // velocity picks one steering bit and clears the other.
                            int cross = dirX * (int) (heading.z * 4096.0F) - dirZ * headX >> 12;
                            if (cross > 0) {
                                inputBits |= 0x2000;
                                inputBits &= ~0x4000;
                            } else if (cross < 0) {
                                inputBits |= 0x4000;
                                inputBits &= ~0x2000;
                            }
                        }
                        if (KeyState.isHeld(1)) {
                            inputBits |= keyMasks[3];
                        }
                        // Steer grows by steerStep per frame up to 1000 while one direction is
                        // held. Pressing the other direction first falls to the reset branch, so a
                        // switch always passes through baseSteer for one frame.
                        if ((inputBits & 0x2000) != 0 && steerDirection <= 0) {
                            steerDirection = -1;
                            cars[0].steer += steerStep;
                            if (cars[0].steer > 1000) {
                                cars[0].steer = 1000;
                            }
                        } else if ((inputBits & 0x4000) != 0 && steerDirection >= 0) {
                            steerDirection = 1;
                            cars[0].steer += steerStep;
                            if (cars[0].steer > 1000) {
                                cars[0].steer = 1000;
                            }
                        } else {
                            steerDirection = 0;
                            cars[0].steer = baseSteer;
                        }
                    } else {
                        inputBits = 0;
                    }
                    player.control(track, rival, inputBits);
                    inputBits = 0;
                    if (rival != null) {
                        rival.control(track, player, 0);
                    }
                    // collide runs before move, so contact changes this frame's motion.
                    player.collide(rival);
                    if (player != null && player.active) {
                        player.move(track, rival);
                        player.updateEffects();
                    }
                    if (rival != null && rival.active) {
                        // The rival is hidden when more than 10 segments from the player, and
                        // culled when outside the frustum.
                        if (abs(player.segment - rival.segment) > 10) {
                            Car.setVisible(cars[1], false);
                        } else {
                            Car.setVisible(cars[1], true);
                        }
                        rival.move(track, player);
                        rival.updateEffects();
                    }
                    updateCamera(cameraMode, 2);
                    Car.setVisible(player, cameraMode != 1);
                    Car.setThrottle(player, Car.canSteer(player));
                    Car.setSteering(player, Car.canSteer(player));
                    if (rival != null) {
                        rival.culled = !cameraRig.isInFront(rival.position);
                    }
                    if (Track.curves(track) != null) {
                        Track.setCurve(track, 0);
                        int segment = player.segment;
                        int[][] curves = Track.curves(track);
                        int startCol = track.reversed ? 1 : 0;
                        int endCol = track.reversed ? 0 : 1;
                        for (int index = Track.curveIndex(track); index < curves.length; index++) {
                            int[] curve = curves[index];
                            if (curve[startCol] <= segment && segment <= curve[endCol]) {
                                Track.setCurve(track, curve[2]);
                                Track.setCurveIndex(track, index);
                                break;
                            }
                            if (track.reversed ? segment > curve[endCol] : segment < curve[startCol]) {
                                break;
                            }
                        }
                    }
                    cameraTargetX += (int) (player.position.x * 4096.0F) + ((int) (player.velocity.x * 4096.0F) * 10000 >> 12);
                    cameraTargetZ += (int) (player.position.z * 4096.0F) + ((int) (player.velocity.z * 4096.0F) * 10000 >> 12);
                    cameraTargetX >>= 1;
                    cameraTargetZ >>= 1;
                    // The last checkpoint is never marked. Each other checkpoint fires once when
                    // the player passes it, with column 2 as the passed flag. Under time rule 0 it
                    // extends timeLimit by its time, and an idle rival (flags 0) is restarted in
                    // state 1.
                    for (int i = 0; i < Track.checkpoints(track).length - 1; i++) {
                        int[] checkpoint = Track.checkpoints(track)[i];
                        if (checkpoint[2] == 0 && (track.reversed ? checkpoint[0] >= player.segment : checkpoint[0] <= player.segment)) {
                            checkpoint[2] = 1;
                            if (timeRule == 0) {
                                timeLimit += checkpoint[1];
                            }
                            if (rival != null && rival.flags == 0) {
                                rival.restartSegment = -1;
                                rival.setState(1, track, rival.segment);
                            }
                        }
                    }
                    // HUD effects form one chain, in priority order: boost, then air, then
                    // collision, then drift, then plain speed. Each branch drops the effects of
                    // the others. The stored effect ids stay -1 when nothing is shown, so an
                    // effect is added only once per state.
                    int effectX = 120;
                    int effectY = (Game.screenHeight >> 1) - 40;
                    advanceSlots();
                    if (!player.colliding && crashEffect != -1) {
                        clearEffectSlot(crashEffect);
                        crashEffect = -1;
                    }
                    if (!player.boosting && boostEffect != -1) {
                        clearEffectSlot(boostEffect);
                        boostEffect = -1;
                    }
                    if (player.boosting) {
                        if (speedEffectLevel != -1) {
                            clearEffectSlot(speedEffect);
                        }
                        speedEffectLevel = -1;
                        speedEffect = -1;
                        if (boostEffect == -1) {
                            if (cars[0].speed > 120) {
                                boostEffect = allocSlot(5, 14, 0, effectX, effectY, 28, 32, 0);
                            } else if (cars[0].speed > 60) {
                                boostEffect = allocSlot(5, 13, 1, effectX, effectY, 28, 32, 257);
                            } else if (cars[0].speed > 30) {
                                boostEffect = allocSlot(5, 12, 1, effectX, effectY, 28, 32, 257);
                            }
                        }
                    } else if (Car.airState(player) != 0) {
                        if (crashEffect != -1) {
                            clearEffectSlot(crashEffect);
                        }
                        crashEffect = -1;
                        if (cars[0].speed > 145) {
                            if (jumpEffect == -1) {
                                jumpEffect = allocSlot(-1, 36, 0, effectX, effectY, 28, 32, 0);
                            }
                        } else if (cars[0].speed > 100) {
                            if (jumpEffect == -1) {
                                jumpEffect = allocSlot(-1, 35, 0, effectX, effectY, 28, 32, 0);
                            }
                        } else if (cars[0].speed > 0 && jumpEffect == -1) {
                            jumpEffect = allocSlot(-1, 34, 0, effectX, effectY, 28, 32, 0);
                        }
                    } else if (player.colliding) {
                        if (driftEffect != -1) {
                            clearEffectSlot(driftEffect);
                        }
                        driftEffect = -1;
                        if (cars[0].speed > 120) {
                            if (crashEffect == -1) {
                                crashEffect = allocSlot(3, 29, 1, effectX - 10, effectY, 28, 32, 771);
                            }
                        } else if (cars[0].speed > 60) {
                            if (crashEffect == -1) {
                                crashEffect = allocSlot(3, 28, 1, effectX, effectY, 28, 32, 257);
                            }
                        } else if (cars[0].speed > 30 && crashEffect == -1) {
                            crashEffect = allocSlot(3, 27, 1, effectX, effectY, 28, 32, 257);
                        }
                    } else if (player.drifting) {
                        if (speedEffectLevel != -1) {
                            clearEffectSlot(speedEffect);
                        }
                        speedEffectLevel = -1;
                        speedEffect = -1;
                        if (cars[0].speed > 130) {
                            if (driftEffect == -1) {
                                driftEffect = allocSlot(-1, 18, 4, -1, effectY - 10, 34, 29, 66050);
                            }
                        } else if (cars[0].speed > 90) {
                            if (cars[0].model == 0) {
                                if (driftEffect == -1) {
                                    driftEffect = allocSlot(-1, 23, 1, effectX, effectY, 28, 32, 257);
                                }
                            } else if (driftEffect == -1) {
                                driftEffect = allocSlot(-1, 17, 4, -1, effectY - 10, 34, 29, 66050);
                            }
                        } else if (cars[0].speed > 5) {
                            if (cars[0].model == 0) {
                                if (driftEffect == -1) {
                                    driftEffect = allocSlot(-1, 22, 4, -1, effectY - 10, 34, 29, 66050);
                                }
                            } else if (driftEffect == -1) {
                                driftEffect = allocSlot(-1, 16, 1, effectX, effectY, 28, 32, 257);
                            }
                        }
                    } else {
                        if (driftEffect != -1) {
                            clearEffectSlot(driftEffect);
                        }
                        driftEffect = -1;
                        // Landing from a jump clears every effect and plays the landing effect
                        // once.
                        if (jumpEffect != -1) {
                            resetSlots();
                            allocSlot(-1, 48, 1, effectX + 30, effectY + 40, 28, 32, 771);
                        }
                        if (cars[0].speed > 120) {
                            if (speedEffectLevel != 2) {
                                if (speedEffectLevel != -1) {
                                    clearEffectSlot(speedEffect);
                                }
                                speedEffectLevel = 2;
                                speedEffect = allocSlot(-1, 2, 4, -1, effectY - 30, 34, 29, 66050);
                                speedEffectTime = raceTime;
                            }
                        } else if (cars[0].speed > 60) {
                            if (speedEffectLevel != 1) {
                                if (speedEffectLevel != -1) {
                                    clearEffectSlot(speedEffect);
                                }
                                speedEffectLevel = 1;
                                speedEffect = allocSlot(-1, 1, 4, -1, effectY - 30, 34, 29, 66050);
                                speedEffectTime = raceTime;
                            }
                        } else if (cars[0].speed > 30 && speedEffectLevel != 0) {
                            if (speedEffectLevel != -1) {
                                clearEffectSlot(speedEffect);
                            }
                            speedEffectLevel = 0;
                            speedEffect = allocSlot(-1, 0, 4, -1, effectY - 30, 34, 29, 66050);
                            speedEffectTime = raceTime;
                        }
                        // The speed effect is removed 300 time units after it was last set.
                        // speedEffectLevel keeps its value, so the same level isn't re-added until
                        // it changes.
                        if (raceTime - speedEffectTime > 300 && speedEffectLevel != -1) {
                            clearEffectSlot(speedEffect);
                        }
                        // With player 0 above speed 105, the cheer effect plays at most once every
                        // 200 time units.
                        if (cars[0].speed > 105 && playerIndex == 0 && raceTime - lastCheerTime > 200) {
                            allocSlot(5, 49, 5, Game.screenHeight >> 1, (Game.screenHeight >> 1) + 32, 28, 32, 0);
                            lastCheerTime = raceTime;
                        }
                    }
                    if (!wasDrifting && player.drifting && abs(player.slipAngle) > 100) {
                        comboRate = 5;
                        if (cars[0].speed > 150) {
                            comboRate += 20;
                        } else if (cars[0].speed > 125) {
                            comboRate += 13;
                        } else if (cars[0].speed > 100) {
                            comboRate += 8;
                        } else if (cars[0].speed > 80) {
                            comboRate += 5;
                        }
                    }
                    if (comboTimer > 0) {
                        comboTimer--;
                    }
                    prevComboScore = comboScore;
                    // Same combo scoring as the tutorial, but drifting only scores after raceTime
                    // 200.
                    if (wasDrifting && player.drifting && raceTime > 200) {
                        comboScore += comboRate;
                        comboTimer = 15;
                        comboStreak++;
                    } else {
                        comboStreak = 0;
                    }
                    if (comboStreak > 10) {
                        comboScore += 5;
                    }
                    if (comboTimer == 0 && comboScore > 0) {
                        scoreDisplayTimer = 10;
                        displayedScore = comboScore;
                        bonusScore += comboScore;
                        // In mode 3 with time rule 1, banked combo buys time in steps of 100 per
                        // 30 points. For example, 95 points give 3*100 = 300.
                        if (gameMode == 3 && timeRule == 1) {
                            int extraTime = comboScore / 30 * 100;
                            timeLimit += extraTime;
                        }
                        comboScore = 0;
                        comboStreak = 0;
                    }
                    if (hitCooldown > 0) {
                        hitCooldown--;
                    }
                    if (player.colliding && hitCooldown <= 0) {
                        comboScore >>= 1;
                        hitCooldown = 15;
                        if (comboScore < 0) {
                            comboScore = 0;
                        }
                        comboStreak++;
                    }
                    if (scoreDisplayTimer > 0) {
                        scoreDisplayTimer--;
                        if (scoreDisplayTimer == 0) {
                            displayedScore = 0;
                        }
                    }
                    wasDrifting = player.drifting && abs(player.slipAngle) > 100;
                    // Finish check. With the track reversed, the goal is reached by falling to
                    // goalSegment.
                    if (track.reversed ? player.segment <= track.goalSegment : player.segment >= track.goalSegment) {
                        if (rival != null) {
                            if (track.reversed ? rival.segment <= track.goalSegment : rival.segment >= track.goalSegment) {
                                // both crossed: the side of the goal line decides who leads
                                int dx = (int) ((player.position.x - rival.position.x) * 4096.0F);
                                int dz = (int) ((player.position.z - rival.position.z) * 4096.0F);
                                int[] vertices = track.vertices;
                                // Each track segment takes 16 ints in vertices. The goal line runs
                                // from x/z at offsets 0,2 to 3,5, or 6,8 to 9,11 when reversed.
                                int base = track.goalSegment * 16;
                                int lineX;
                                int lineZ;
                                if (track.reversed) {
                                    lineX = vertices[base + 6] - vertices[base + 9];
                                    lineZ = vertices[base + 8] - vertices[base + 11];
                                } else {
                                    lineX = vertices[base + 0] - vertices[base + 3];
                                    lineZ = vertices[base + 2] - vertices[base + 5];
                                }
                                // The sign of the cross product of the goal line with the
                                // player-minus-rival offset decides who is ahead. Mode 1 always
                                // counts as a win.
                                raceResult = lineZ * dx - lineX * dz > 0 ? 2 : 3;
                                if (gameMode == 1) {
                                    System.out.println("0000000");
                                    raceResult = 2;
                                }
                            } else {
                                System.out.println("1111111");
                                raceResult = 2;
                            }
                        } else {
                            System.out.println("2222222");
                            raceResult = 2;
                        }
                        int moveX = (int) ((player.position.x - player.lastPosition.x) * 4096.0F);
                        int moveZ = (int) ((player.position.z - player.lastPosition.z) * 4096.0F);
                        int[] vertices = track.vertices;
                        int base = track.goalSegment * 16 + 0;
                        int lineX;
                        int lineZ;
                        int toLineX;
                        int toLineZ;
                        if (track.reversed) {
                            lineX = vertices[base + 6] - vertices[base + 9];
                            lineZ = vertices[base + 8] - vertices[base + 11];
                            toLineX = vertices[base + 9] - (int) (player.lastPosition.x * 4096.0F);
                            toLineZ = vertices[base + 11] - (int) (player.lastPosition.z * 4096.0F);
                        } else {
                            lineX = vertices[base + 0] - vertices[base + 3];
                            lineZ = vertices[base + 2] - vertices[base + 5];
                            toLineX = vertices[base + 3] - (int) (player.lastPosition.x * 4096.0F);
                            toLineZ = vertices[base + 5] - (int) (player.lastPosition.z * 4096.0F);
                        }
                        // Both crosses are taken against the goal line direction. lineCross
                        // measures the last position's distance to the line, and moveCross the
                        // frame's movement across it.
                        int moveCross = lineZ * moveX - lineX * moveZ;
                        int lineCross = lineZ * toLineX - lineX * toLineZ;
                        // tenths of the last frame spent beyond the goal line
                        int overshoot = 0;
                        // moveCross/10 of 0 would divide by zero when the move is shorter than 10
                        // cross units. In that case no correction is made. For example, moveCross
                        // 1000 and lineCross 300 give 300/100 = 3, clamped to 0..9.
                        if (moveCross / 10 != 0) {
                            overshoot = lineCross / (moveCross / 10);
                        }
                        if (overshoot >= 10) {
                            overshoot = 9;
                        } else if (overshoot < 0) {
                            overshoot = 0;
                        }
                        raceTime -= overshoot;
                        // Any unbanked combo is added when crossing the goal.
                        if (comboScore > 0) {
                            bonusScore += comboScore;
                        }
                        screenState = 6;
                        finishTime = raceTime;
                    } else if (timeLimit - raceTime - 10 <= 0 && gameMode != 2 && ruleMode == 1) {
                        raceResult = 1;
                        screenState = 6;
                        finishTime = 0;
                    }
                    if (player.colliding) {
                        crashTotal += player.crashPenalty;
                    }
                    pendingCue = -1;
                    // The drift cue is requested only on the ground, while drifting, once the
                    // clock runs and music is playing.
                    if (Car.airState(player) == 0) {
                        if (player.drifting) {
                            if (raceTime > 0 && musicId != -1) {
                                pendingCue = 10;
                            }
                            switch (Car.surface(player)) {
                                default:
                                    break;
                            }
                        }
                    }
                    if (pendingCue > 0) {
                        cueTicks++;
                    } else {
                        cueTicks = -1;
                    }
                    // The cue sound starts after more than 3 consecutive frames of request and
                    // then cools down for 30 frames. It can be stopped only after at least 5 of
                    // those frames (cooldown below 25).
                    if (cueTicks > 3 && cueCooldown == 0) {
                        if (volumeLevel > 0) {
                            Sound.playLooped(10, 1);
                        }
                        cueCooldown = 30;
                        activeCue = pendingCue;
                    }
                    if (pendingCue < 0 && activeCue > 0 && cueCooldown < 25) {
                        if (volumeLevel > 0) {
                            Sound.stopClip(activeCue, true);
                        }
                        activeCue = -1;
                        cueCooldown = 0;
                    }
                    if (cueCooldown > 0) {
                        cueCooldown--;
                    }
                    // A negative dot of velocity with the track direction counts wrong-way frames.
                    // That also forces a scenery reload, since the view faces back.
                    if (track.directionDot(player.segment, (int) (player.velocity.x * 4096.0F), (int) (player.velocity.z * 4096.0F), 1) < 0) {
                        wrongWayTicks++;
                        track.loadedArea = -1;
                    } else {
                        wrongWayTicks = 0;
                    }
                    if (cars[0].drifting) {
                        driftTicks++;
                    } else {
                        driftTicks = 0;
                    }
                    // The clock advances 10 per frame through 150 and 12 per frame after that.
                    // After a timeout it is rounded down to a whole 100.
                    if (countdownPhase >= 0) {
                        if (raceTime < 150) {
                            raceTime += 10;
                        } else {
                            raceTime += 12;
                        }
                        if (raceResult == 1) {
                            raceTime -= raceTime % 100;
                        }
                    }
                    // Clears halted once the race leaves state 5, so the next race starts
                    // clean.
                    if (screenState != 5) {
                        halted = false;
                    }
                    // Because the clock steps by 12, at least one frame falls in 3000..3099, and
                    // the flag makes the check run once. A failed confirm saves, unloads and
                    // returns 1.
                    if (paymentPending && raceTime / 100 == 30) {
                        paymentPending = false;
                        if (!Billing.confirm(0)) {
                            Game.setSoftKeys(-1, -1);
                            Sound.stopClip(musicId, false);
                            musicId = -1;
                            saveState();
                            releaseAssets();
                            return 1;
                        }
                    }
                    break stateDone;
                }
                // opening scene before a race
                if (delayTicks > 0) {
                    delayTicks--;
                } else if (!cutscenePlaying) {
                    if (!stepFade(false)) {
                        Sound.stopClip(4, false);
                        screenState = 4;
                        // On the first five story stages, if payment is required and the stage has
                        // no time and no challenge rank, or no purchase prompt has been shown yet,
                        // it saves and goes to the purchase state. That state is 30 for later
                        // stages and 31 for stage 0.
                        if (gameMode == 0 && storyState == 0 && stageIndex < 5 && Billing.isRequired(0)) {
                            int orderIndex = stageOrder[stageIndex];
                            int unusedMode = 2;
                            if (stageRecords[stageIndex][2] == 0 && challengeRanks[orderIndex] == 0 || !purchasePrompted) {
                                purchasePrompted = true;
                                saveState();
                                Game.setSoftKeys(-1, -1);
                                if (stageIndex > 0) {
                                    screenState = 30;
                                    promptChoice = 1;
                                } else {
                                    screenState = 31;
                                    promptChoice = 0;
                                }
                            }
                        }
                        // Tutorial step 1 ends with its cutscene. Step 2 reloads the scene through
                        // state 1, which loops back to 255.
                        if (gameMode == 2 && tutorialStep == 1) {
                            tutorialStep = 2;
                            screenState = 1;
                            Game.setSoftKeys(-1, -1);
                        }
                    }
                } else {
                    Game.setSoftKeys(-1, 3);
                    stepFade(true);
                }
            }
            // Advances to the next story stage, holding at the last one, and leaves with result 2.
            if (screenState == 22) {
                if (stageIndex < stageLayout.length - 1) {
                    stageIndex++;
                }
                screenState = 1;
                result = 2;
            }
            // Retry in place: restartRace, then the race music, and then the race resumes in state
            // 5 without the setup in state 4. retryFlag 1 keeps bonusScore on the next full setup.
            if (screenState == 25) {
                retryFlag = 1;
                startRound();
                Sound.playOnce(10, 1);
                short courseType = courseInfo[courseIndex][0];
                if (courseType > 1) {
                    courseType = 1;
                }
                musicId = 5 + courseType;
                Sound.playLooped(musicId, 0);
                musicTicks = 0;
                screenState = 5;
            }
            // Leaving the race. Music stops, and a leftover result 3 becomes 1. Story flags 1 and
            // 2, or an active tutorial, reload instead through state 255 with result 3. Flag 2
            // then moves on to 3.
            if (screenState == 1) {
                Game.setSoftKeys(-1, -1);
                Sound.stopClip(musicId, false);
                musicId = -1;
                if (result == 3) {
                    result = 1;
                }
                if (storyState == 1 || storyState == 2) {
                    if (storyState == 2) {
                        storyState = 3;
                    }
                    result = 3;
                    screenState = 255;
                }
                if (tutorialStep != 0) {
                    result = 3;
                    screenState = 255;
                }
                return result;
            }
            // State 4 returns before track preparation. The setup then runs on the next frame.
            if (screenState == 4) {
                return result;
            }
            // Prepares the visible part of the track around the camera segment. Scenery reloads
            // only when the visible area changed, or when loadedArea was set to -1 to force it.
            track.prepare(cameraPosition, 10, 10, cameraRig, fogEnabled, false);
            if (track.visibleArea != track.loadedArea) {
                updateVertexBuffers();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }


	public void onRaceKey(int keyCode) {
		switch (screenState) {
			case 0:
			case 1:
				// no input handling
				return;
			case 6:
			case 7:
				if (keyCode == 262144 || keyCode == 65536) {
					if (finishState == 0) {
						delayTicks = 0;
						finishState = 1;
					} else if (finishState == 1) {
						// The first confirm press while finishTicks is below 20 only jumps finishTicks to 20,
						// and a second press moves finishState to 2.
						if (finishTicks >= 20) {
							finishState = 2;
						} else {
							finishTicks = 20;
						}
					} else if (finishState == 3) {
						delayTicks = 0;
					}
				}
				break;
			case 15:
				switch (keyCode) {
					case 4096:
						// Adding length before subtracting keeps the left side non-negative,
						// because Java's % keeps the sign of the dividend. For example, page 0 of
						// 3 gives (0+3-1)%3 = 2. An empty archiveEntries throws
						// ArithmeticException.
						archivePage = (archivePage + archiveEntries.length - 1) % archiveEntries.length;
						break;
					case 32768:
						archivePage = (archivePage + 1) % archiveEntries.length;
						break;
					case 65536:
					case 131072:
						screenState = 16;
						break;
					case 262144:
						screenState = 19;
						break;
				}
				break;
			case 17:
			case 18:
				if (keyCode == 65536)
					screenState = 10;
				break;
			case 20:
				switch (keyCode) {
					case 4096:
						promptChoice = (promptChoice + infoTexts.length - 1) % infoTexts.length;
						break;
					case 32768:
						promptChoice = (promptChoice + 1) % infoTexts.length;
						break;
					case 65536:
						screenState = 21;
						break;
				}
				break;
			case 24:
				switch (keyCode) {
					case 4096:
					case 32768:
						promptChoice ^= 1; // toggle (0<->1)
						break;
					case 65536:
						if (promptChoice == 0) {
							// each value is only set up once
							if (tuningApplied[0] == 0) {
								cars[0].turnRate = 180;
								tuningApplied[0] = 1;
							}
							if (tuningApplied[1] == 0) {
								baseSteer = 160;
								steerStep = 50;
								tuningApplied[1] = 1;
							}
							if (tuningApplied[2] == 0) {
								cars[0].boostPower = 250;
								tuningApplied[2] = 1;
							}
							screenState = 25;
						} else if (promptChoice == 1) {
							if (gameMode == 0) {
								screenState = 8;
							} else if (gameMode == 4) {
								screenState = 19;
							}
						}
						break;
				}
				break;
			case 30:
				switch (keyCode) {
					case 4096:
						promptChoice = (promptChoice + infoTexts.length - 1) % infoTexts.length;
						break;
					case 32768:
						promptChoice = (promptChoice + 1) % infoTexts.length;
						break;
					case 65536:
						if (promptChoice == 0) {
							storyState = 1;
							gameMode = 2;
							// counter is remapped through stageOrder first, so courseIndex reads
							// the layoutB row of the new counter.
							stageIndex = stageOrder[stageIndex];
							courseIndex = layoutB[stageIndex][0];
							rivalIndex = -1;
							screenState = 1;
						} else {
							storyState = 3;
							screenState = 4;
						}
						break;
				}
				break;
			case 31:
				switch (keyCode) {
					case 65536:
						storyState = 1;
						tutorialStep = 1;
						gameMode = 2;
						stageIndex = stageOrder[stageIndex];
						courseIndex = layoutB[stageIndex][0];
						rivalIndex = -1;
						screenState = 1;
						break;
				}
				break;
			case 33:
				// Input is ignored while the car is busy. Passing the threshold below sets busy
				// again, so further presses wait until it is cleared.
				if (!cars[0].busy) {
					if (keyCode == 65536) {
						int lesson = tutorialStep - 3;
						// tutorialStep must be 3..7 here, since it selects tutorialPages rows 0..4.
						int length = tutorialPages[lesson].length - 1;
						// The row length less one is divided by 4. For example, 9 entries give 2,
						// so the row finishes once tutorialPage reaches 3.
						length >>= 2;
						tutorialPage++;
						if (tutorialStep == 3 && tutorialPage > length) {
							halted = false;
							cars[0].busy = true;
							tutorialStep++;
						} else {
							if (tutorialStep == 4 && tutorialPage > length) {
								halted = false;
								cars[0].busy = true;
								tutorialStep++;
							} else {
								if (tutorialStep == 5 && tutorialPage > length) {
									halted = false;
									cars[0].busy = true;
									tutorialStep++;
								} else {
									if (tutorialStep == 6 && tutorialPage > length) {
										halted = false;
										cars[0].busy = true;
										tutorialStep++;
									} else {
										// At the last row, instead of advancing tutorialStep, the
										// dialog closes and pauseState is set to 1.
										if (tutorialStep == 7 && tutorialPage > length) {
											halted = false;
											replayRunning = false;
											pauseState = 1;
										}
									}
								}
							}
						}
					}
				}
				break;
			default:
				if (halted) {
					if (menuKind == 0) {
						switch (keyCode) {
							case 4096:
								pauseMenuRow = (pauseMenuRow + pauseMenuItems.length - 1) % pauseMenuItems.length;
								break;
							case 32768:
								pauseMenuRow = (pauseMenuRow + 1) % pauseMenuItems.length;
								break;
							case 65536:
							case 131072:
								switch (pauseMenuRow) {
									case 0:
										fullRedraw = true;
										Game.setSoftKeys(2, 1);
										if (musicId >= 0) {
											Sound.playLooped(musicId, 0);
										}
										halted = false;
										break;
									case 1:
										fullRedraw = true;
										Game.setSoftKeys(-1, 0);
										menuKind = 1;
										pageIndex = 0;
										break;
									case 2:
										menuKind = 2;
										// The live settings are copied in, so the options menu
										// starts from the current values.
										optionValues[0] = volumeLevel;
										optionValues[1] = curveHints;
										optionValues[2] = overtakeHints;
										optionValues[3] = viewMode;
										optionValues[4] = screenEffects;
										selectedRow = 0;
										break;
									case 3:
										menuKind = 3;
										confirmSelected = false;
										break;
									case 4:
										menuKind = 4;
										confirmSelected = false;
										break;
									default:
										break;
								}
								break;
							case 262144:
								fullRedraw = true;
								Game.setSoftKeys(2, 1);
								if (musicId >= 0) {
									Sound.playLooped(musicId, 0);
								}
								halted = false;
								break;
						}
					} else if (menuKind == 1) {
						if (keyCode == 8192 || keyCode == 4096) {
							if (pageIndex - 1 < 0)
								pageIndex = pages.length - 1;
							else
								--pageIndex;
						} else if (keyCode == 16384 || keyCode == 32768) {
							if (pageIndex + 1 >= pages.length)
								pageIndex = 0;
							else
								++pageIndex;
						} else if (keyCode == 262144) {
							fullRedraw = true;
							pageIndex = 0;
							menuKind = 0;
							Game.setSoftKeys(5, 0);
						}
					} else if (menuKind == 2) {
						switch (keyCode) {
							case 4096:
							case 32768:
								int rows = 5;
								int direction = keyCode == 4096 ? -1 : 1;
								// Adding rows keeps the index non-negative. For example, moving up
								// from 0 gives (0-1+5)%5 = 4.
								selectedRow = (selectedRow + direction + rows) % rows;
								break;
							case 8192:
							case 16384:
							case 65536:
							case 131072:
								if (selectedRow < 5) {
									if (keyCode == 8192)// cycle decreasing
										optionValues[selectedRow] = (optionValues[selectedRow] + optionItems[selectedRow].length - 2)
												% (optionItems[selectedRow].length - 1);
									else
										// cycle increasing
										optionValues[selectedRow] = (optionValues[selectedRow] + 1) % (optionItems[selectedRow].length - 1);

									switch (selectedRow) {
										case 0:
											volumeLevel = optionValues[selectedRow];
											// The volume changes at once, while the values are
											// only saved by saveState when leaving this menu.
											Sound.setVolume(volumeLevel);
											break;
										case 1:
											curveHints = optionValues[selectedRow];
											break;
										case 2:
											overtakeHints = optionValues[selectedRow];
											break;
										case 3:
											viewMode = optionValues[selectedRow];
											fullRedraw = true;
											if (viewMode == 0) {
												// The perspective is reset together with the
												// viewport, so the aspect ratio follows the new
												// height. Near and far planes are the same in both
												// modes.
												Renderer.g3d.setViewport(0, 16, Game.screenWidth, Game.screenHeight - 32);
												Renderer.camera.setPerspective(90.0f, (float) Game.screenWidth / Game.screenHeight,
														0.0024414062f, 1.953125f);
											} else {
												Renderer.g3d.setViewport(0, 56, Game.screenWidth, Game.screenHeight - 32 - 80);
												Renderer.camera.setPerspective(90.0f, (float) Game.screenWidth / (Game.screenHeight - 80),
														0.0024414062f, 1.953125f);
											}
											break;
										case 4:
											screenEffects = optionValues[selectedRow];
											if (screenEffects != 0)
												cellWidth = 0;
											break;
									}
								}
								break;
							case 262144:// back to pause menu
								fullRedraw = true;
								menuKind = 0;
								saveState();
								break;
						}
					} else if (menuKind == 3 || menuKind == 4) {
						switch (keyCode) {
							case 4096:
							case 32768:
								confirmSelected = !confirmSelected;
								// Returning skips the reset at the end of this block, so toggling
								// keeps the confirm dialog open. Keys not listed also return.
								return;
							case 65536:
							case 131072:
								if (confirmSelected) {
									switch (menuKind) {
										case 3:
											retryFlag = 0;
											screenState = 4;
											halted = false;
											break;
										case 4:
											screenState = 1;
											storyState = 0;
											tutorialStep = 0;
											halted = false;
											break;
										default:
											break;
									}
								}
								break;
							// This closes the dialog without acting on the selection.
							case 262144:
								break;
							default:
								return;
						}
						fullRedraw = true;
						menuKind = 0;
					}
					// While the pause menu is open, every key is consumed here, and the race
					// handling below never runs.
					return;
				}
				// open the pause menu
				if (keyCode == 262144 && screenState == 5 && pauseState == 0) {
					Game.setSoftKeys(5, 0);
					if (musicId >= 0) {
						Sound.stopClip(musicId, false);
					}
					Sound.stopClip(10, true);
					pauseMenuRow = 0;
					halted = true;
					return;
				}
				// cutscenePlaying is handled before the state switch, so one key can affect both.
				if (cutscenePlaying)
					switch (keyCode) {
						case 262144:
							cutscenePlaying = false;
							break;
						case 65536:
							cutscenePlaying = this.selectTalk(0, false);
							break;
					}
				switch (screenState) {
					case 5:
						if (pauseState == 1 && keyCode == 65536) {
							pauseState = 0;
							Game.setSoftKeys(2, 1);
						}
						if (keyCode == 131072) {
							this.cameraMode = (this.cameraMode + 1) % 3;
						}
						break;
					case 12:
						switch (keyCode) {
							case 131072:
								this.cameraCommand = (this.cameraCommand + 1) % 3;
								break;
							case 262144:
								replayRunning = false;
								break;
						}
						break;
					default:
						break;
				}
				break;
		}
	}


    public void drawRace(Graphics graphics, int fading) {
        int menuOffset = 32;
        if (viewMode == 1) menuOffset = 112;
        // Half of menuOffset is reserved above and half below. With viewMode 1 the offset is
        // 112, giving drawTop = clipY+56 and drawHeight = areaHeight-112.
        int drawTop = clipY + menuOffset / 2;
        int drawHeight = areaHeight - menuOffset;
        int drawBottom = bottomY - menuOffset / 2;
        // fading 1 forces a full black clear and a redraw of the static HUD this frame.
        if (fading == 1) fullRedraw = true;
        if (fullRedraw) {
            // Forcing lastProgress to -1 makes the progress number redraw after the full clear
            // below, unless progress is itself -1.
            lastProgress = -1;
            graphics.setClip(0, 0, areaWidth, areaHeight);
            graphics.setColor(0); graphics.fillRect(0, 0, areaWidth, areaHeight);
        }
        graphics.setClip(leftX, drawTop, areaWidth, drawHeight);
        switch (screenState) {
        // These states draw nothing beyond the optional clear.
        case -1: case 0: case 0x20: return;
        case 1: graphics.setColor(0); graphics.fillRect(leftX, clipY, areaWidth, areaHeight); return;
        case 0xD: case 0x10: case 0x13: break;
        case 0xF: {
            graphics.setColor(0); graphics.fillRect(leftX, drawTop, areaWidth, drawHeight);
            graphics.setClip(leftX, clipY, areaWidth, areaHeight); drawReplayList(graphics);
            int labelWidth = Game.images[71].getWidth();
            int labelX = centerX - labelWidth / 2, labelY = centerY + 80;
            Game.drawImageRegion(graphics, Game.images[71], labelX, labelY, 0, 20, Game.images[71].getWidth(), 20, 0);
            graphics.setColor(0); graphics.drawString("* 当前  " + formatTime(raceTime), leftX + 24, labelY, Graphics.LEFT | Graphics.TOP);
            return;
        }
        case 0x11: case 0x12: graphics.setColor(0); graphics.fillRect(leftX, drawTop, areaWidth, drawHeight); break;
        case 0x14: case 0x15: case 0x18: case 0x1E: case 0x1F:
            graphics.setClip(leftX, clipY, areaWidth, areaHeight); Game.drawScrollingBackground(graphics, frameCounter);
            Game.drawSprite(graphics, 2, 6, 0, 0, Graphics.LEFT | Graphics.TOP); Game.drawSprite(graphics, 2, 7, 0, areaHeight, Graphics.LEFT | Graphics.BOTTOM);
            // menuIds[selected] picks which 20 px high strip of image 7 is shown.
            Game.drawImageRegion(graphics, Game.images[7], 0, 15, 0, 20 * menuIds[selected], Game.images[7].getWidth(), 20, 0);
            drawSlot(graphics, 62, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
            if (screenState == 0x14) drawMenu(graphics, itemLabels, infoTexts, promptChoice);
            if (screenState == 0x1E) { graphics.drawImage(Game.images[48], 0, Game.screenHeight - 17, Graphics.LEFT | Graphics.BOTTOM); drawMenu(graphics, menuA, infoTexts, promptChoice); }
            if (screenState == 0x1F) { graphics.drawImage(Game.images[48], 0, Game.screenHeight - 17, Graphics.LEFT | Graphics.BOTTOM); drawMenu(graphics, menuB, altLabels, 0); }
            break;
        case 0xFF: return;
        default:
            graphics.setClip(leftX, drawTop, areaWidth, drawHeight);
            drawScene(graphics);
            if ((screenState == 5 || screenState == 0x21) && !halted && overtakeHints == 1) {
                if (cameraMode == 2) drawSlots(graphics);
                int blink = frameCounter & 1, barWidth = Game.images[60].getWidth(), barHeight = Game.images[60].getHeight(), stripeHeight = 0;
                // The flashing stripes appear only while the player's car is inSlipstream, each half
                // the bar image's height.
                if (cars[0].inSlipstream) stripeHeight = barHeight >> 1;
                if (stripeHeight > 0) {
                    Game.drawImageRegion(graphics, Game.images[60 + blink], 0, drawTop, 0, (barHeight >> 1) - stripeHeight, barWidth, stripeHeight, 0);
                    Game.drawImageRegion(graphics, Game.images[60 + blink], 0, drawBottom - stripeHeight, 0, barHeight >> 1, barWidth, stripeHeight, 0);
                }

                // banner shown when the leading car changes
                if (rivalIndex != -1) {
                    int closerLane = 0;
                    // Which car leads depends on travel direction. Lane 1 leads when car 1 has the
                    // larger distance, or the smaller one on a reversed track. A tie keeps the
                    // current leader (leadingLane).
                    if (!track.reversed) { if (cars[0].distance < cars[1].distance) closerLane = 1; } else if (cars[0].distance > cars[1].distance) closerLane = 1;
                    if (cars[0].distance == cars[1].distance) closerLane = leadingLane;
                    laneTimer++;
                    // A leader change is accepted only after laneTimer passes 20, so quick swaps
                    // don't retrigger the banner. Resetting to -10 shows the banner for the next
                    // 10 frames while laneTimer is negative.
                    if (leadingLane != closerLane && laneTimer > 20) {
                        leadingLane = closerLane; laneTimer = -10;
                        // messages is read in groups of three per characterId, so it needs three
                        // entries for every character that can lead.
                        messageIndex = cars[closerLane].characterId * 3 + Game.randomInt(3);
                        // The +100 bonus applies only when the player's car (lane 0) takes the
                        // lead while inSlipstream and already holds bonus points.
                        if (cars[0].inSlipstream && comboScore > 0 && closerLane == 0) comboScore += 100;
                    }
                    if (laneTimer < 0) {
                        int annY = 68, annX = 48, flashY = 20;
                        // On the first banner frame (laneTimer still -10) the banner opens at half
                        // size (24 px) with no text offset. Line 163 hides the text on that frame.
                        if (laneTimer <= -10) { annX >>= 1; flashY = 0; annY = annX; }
                        int bannerY = 112; graphics.setColor(0);
                        graphics.fillRect(0, bannerY - (annY >> 1) - 8, Game.screenWidth, annY + 16);
                        Game.drawImageRegion(graphics, Game.images[63 + leadingLane], 0, bannerY - (annY >> 1), 0, 24 - (annX >> 1), Game.images[63 + leadingLane].getWidth(), annX, 0);
                        int blinkOffset = frameCounter & 1;
                        Game.drawImageRegion(graphics, Game.images[70], 0, bannerY - (annY >> 1) - 8, 0, blinkOffset << 3, Game.images[70].getWidth(), 8, 0);
                        Game.drawImageRegion(graphics, Game.images[70], 0, bannerY + (annY >> 1), 0, blinkOffset << 3, Game.images[70].getWidth(), 8, 0);
                        graphics.setColor(0xFFFFFF);
                        if (laneTimer > -10) graphics.drawString(messages[messageIndex], Game.screenWidth >> 1, bannerY + (annY >> 1) - flashY + Game.fontHeight, Graphics.HCENTER | Graphics.BOTTOM);
                    }
                }
            }
            graphics.setClip(leftX, clipY, areaWidth, areaHeight);
            if (raceRunning) {
                if (fullRedraw) {
                    graphics.setColor(0); graphics.fillRect(leftX, clipY, areaWidth, drawTop); graphics.fillRect(leftX, drawBottom, areaWidth, drawTop);
                    if (viewMode == 1) {
                        Game.drawSprite(graphics, 2, 6, 0, 0, Graphics.LEFT | Graphics.TOP); Game.drawSprite(graphics, 2, 7, 0, areaHeight + 0, Graphics.LEFT | Graphics.BOTTOM);
                        if (Game.screenWidth > 240) { Game.drawSprite(graphics, 2, 6, 240, 0, Graphics.LEFT | Graphics.TOP); Game.drawSprite(graphics, 2, 7, 240, areaHeight + 0, Graphics.LEFT | Graphics.BOTTOM); }
                    }
                    // Static HUD parts are drawn only on full-clear frames. The clock, needle,
                    // speed and minimap below are redrawn every frame.
                    graphics.setColor(0); graphics.fillRect(rightX - 42, drawTop - 14, 40, 12);
                    drawNumber(graphics, 3, 5, progress, rightX - 42, drawTop - 14, 7, Graphics.LEFT | Graphics.TOP);
                    Game.drawSprite(graphics, 0, 1, leftX + 2, drawTop - 14, Graphics.LEFT | Graphics.TOP);
                    Game.drawSprite(graphics, 0, 0, rightX - 104, drawTop - 14, Graphics.LEFT | Graphics.TOP);
                    Game.drawSprite(graphics, 0, 2, leftX + 2, drawBottom + 1, Graphics.LEFT | Graphics.TOP);
                    Game.drawSprite(graphics, 0, 7, rightX - 2, drawBottom + 15, Graphics.RIGHT | Graphics.BOTTOM);
                    Game.drawSoftKeys(graphics, mode == 3 && (screenState == 5 || screenState == 6 || screenState == 7));
                }
                graphics.setColor(0); graphics.fillRect(leftX + 64, drawTop - 14, 40, 12);
                // Times above 599999 are capped before drawClock.
                int encodedTime = 599999, cachedTime = raceTime; drawClock(graphics, cachedTime > encodedTime ? encodedTime : cachedTime, leftX + 64, drawTop - 8, Graphics.LEFT | Graphics.VCENTER);
                // Remaining seconds are (timeLimit - raceTime) / 100 once raceTime is positive,
                // otherwise timeLimit / 100. For example, timeLimit 6000 and raceTime 1500 give 45.
                // Modes 2 and 5 use a fixed 23 and show frame 17 instead of a number.
                int remaining = gameMode != 2 && gameMode != 5 ? (raceTime > 0 ? timeLimit - raceTime : timeLimit) / 100 : 23;
                // Clamp to 0..99 so the number always fits its slot.
                if (remaining > 99) remaining = 99; else if (remaining < 0) remaining = 0;
                if (gameMode != 2 && gameMode != 5) drawNumber(graphics, remaining < 10 ? 6 : 4, 16, remaining, leftX + 16, drawBottom - 2, 2, Graphics.LEFT | Graphics.BOTTOM);
                else Game.drawSprite(graphics, 1, 17, leftX + 34, drawBottom - 2, Graphics.HCENTER | Graphics.BOTTOM);
                Game.drawSprite(graphics, 0, 15, rightX - 2, drawBottom, Graphics.RIGHT | Graphics.BOTTOM);
                graphics.setColor(0); graphics.fillRect(rightX - 24, drawBottom, 24, 6);
                // speedometer needle
                int needleX = rightX - 30, needleY = drawBottom - 18, needleAngle = 1366 + 240 * cars[0].rpm / 1000;
                int needleEndX = needleX + 25 * cosFixed(needleAngle) / 4096, needleEndY = needleY + 25 * sinFixed(needleAngle) / 4096; graphics.setColor(0xFF0000);
                graphics.drawLine(needleX - 1, needleY - 1, needleEndX, needleEndY); graphics.drawLine(needleX, needleY, needleEndX, needleEndY);
                // A negative gear (reverse) uses the same frame as gear 0.
                Game.drawSprite(graphics, 0, 10 + (cars[0].gear < 0 ? 0 : cars[0].gear), rightX - 2, drawBottom - 2, Graphics.RIGHT | Graphics.BOTTOM);
                int speedX = rightX - 60, speedY = drawBottom + 1; graphics.setColor(0); graphics.fillRect(speedX, speedY, 36, 12);
                drawNumber(graphics, 5, 12, cars[0].speed, speedX, speedY, 3, Graphics.TOP | Graphics.LEFT);
                // minimap
                try {
                    int mapSize = 48, mapHalf = mapSize / 2, mapX = rightX - 51, mapY = drawTop + 2;
                    // minX/minY is the top-left corner, in map pixels, of a 48 px window centered
                    // on cameraTargetX/Z. The map area is a fixed 240 wide and as tall as the track
                    // bounds over the scale plus 80.
                    int minX = (cameraTargetX - track.bounds[0]) / track.scale - mapHalf, minY = (cameraTargetZ - track.bounds[1]) / track.scale - mapHalf;
                    int maxX = 240;
                    int maxY = (track.bounds[3] - track.bounds[1]) / track.scale + 80;
                    int w = maxX, h = maxY;
                    int offX = 0, offY = 0;
                    // Shift the window back inside the map. minX -10 gives offX 10; minX 200 gives
                    // 200+48 >= 240, so offX = 240-48-200 = -8.
                    if (minX < 0) offX = -minX;
                    else if (minX + mapSize >= w) offX = w - mapSize - minX;
                    if (minY < 0) offY = -minY;
                    else if (minY + mapSize >= h) offY = h - mapSize - minY;
                    graphics.setClip(mapX, mapY, mapSize, mapSize); graphics.setColor(0);
                    graphics.fillRect(mapX, mapY, mapSize, mapSize);
                    if (minX + offX < 0) { if (minX > offX) offX = -minX; else minX = -offX; }
                    if (minY + offY < 0) { if (minY > offY) offY = -minY; else minY = -offY; }
                    int visibleWidth = w - (minX + offX), visibleHeight = h - (minY + offY);
                    if (visibleWidth > mapSize) visibleWidth = mapSize;
                    if (visibleHeight > mapSize) visibleHeight = mapSize;
                    // Translate to the minimap box and then by the window origin so that
                    // track.draw can work in map coordinates. Line 220 undoes both translations in
                    // reverse order, which keeps later drawing in screen coordinates.
                    graphics.translate(mapX, mapY); graphics.setClip(0, 0, visibleWidth, visibleHeight);
                    graphics.translate(-(minX + offX), -(minY + offY));
                    track.draw(graphics);
                    graphics.translate(minX + offX, minY + offY); graphics.translate(-mapX, -mapY);
                    graphics.setClip(mapX, mapY, mapSize, mapSize);
                    // Walk backwards so car 0 is drawn last, on top, with frame 16. Every other
                    // car gets frame 17, and null slots are skipped.
                    for (int index = cars.length - 1; index >= 0; index--) {
                        Car car = cars[index];
                        if (car == null) continue;
                        // Car positions are multiplied by 4096 to match the units of cameraTargetX/Z
                        // and then divided by the track scale, so a car at the map center lands on
                        // mapHalf (24). needleEndX is reused here for the dot's x, so it no longer
                        // holds the needle end after this loop.
                        needleEndX = ((int) (car.position.x * 4096.0F) - cameraTargetX) / track.scale + mapHalf;
                        int dotY = ((int) (car.position.z * 4096.0F) - cameraTargetZ) / track.scale + mapHalf;
                        Game.drawSprite(graphics, 0, index == 0 ? 16 : 17, mapX + needleEndX - offX, mapY + dotY - offY, Graphics.HCENTER | Graphics.VCENTER);
                    }
                    graphics.setClip(leftX, clipY, areaWidth, areaHeight); graphics.setColor(0x0000FF);
                    graphics.drawRect(mapX, mapY, mapSize, mapSize);
                } catch (Throwable e) { graphics.setClip(leftX, clipY, areaWidth, areaHeight); }
                // progress is hits counted from displayedScore. It is redrawn only when it changes,
                // because its strip is cleared only on full-clear frames.
                int bonus = bonusScore; graphics.setColor(0); progress = bonus - displayedScore;
                if (progress != lastProgress) { graphics.fillRect(rightX - 42, drawTop - 14, 40, 12); drawNumber(graphics, 3, 5, progress, rightX - 42, drawTop - 14, 7, Graphics.LEFT | Graphics.TOP); }
                lastProgress = progress;
                if (comboScore > 0) {
                    int bonusY = centerY + 60; if (viewMode == 1) bonusY = centerY - 40;
                    int scoreX = Game.screenWidth - (Game.spriteFrames[1][40][2] >> 1);
                    // Frame 39 marks a bonus that exceeds prevComboScore; frame 40 is used otherwise.
                    if (prevComboScore < comboScore) Game.drawSprite(graphics, 1, 39, scoreX, bonusY, Graphics.HCENTER | Graphics.TOP);
                    else Game.drawSprite(graphics, 1, 40, scoreX, bonusY, Graphics.HCENTER | Graphics.TOP);
                    drawNumberPadded(graphics, 27, 8, comboScore, scoreX, bonusY + (Game.spriteFrames[1][39][3] >> 1) - 7, 5, Graphics.HCENTER | Graphics.TOP);
                }
                if (scoreDisplayTimer > 0) {
                    // The bonus counter slides from y2 toward y1 in 10 equal steps. scoreDisplayTimer 10
                    // gives d 0, so the counter is at y2; scoreDisplayTimer 1 gives d 9, so it is nine
                    // steps up.
                    int dx = (needleEndX - centerX) / 10, scoreX = Game.screenWidth - (Game.spriteFrames[1][40][2] >> 1);
                    int steps = 10, d = 10 - scoreDisplayTimer;
                    int y1 = 10; if (viewMode == 1) y1 = 50;
                    int y2 = centerY + 60; if (viewMode == 1) y2 = centerY - 40;
                    int stepY = (y2 - y1) / steps; int scoreY = y2 - stepY * d;
                    Game.drawSprite(graphics, 1, 40, scoreX, scoreY, Graphics.HCENTER | Graphics.TOP);
                    drawNumberPadded(graphics, 27, 8, displayedScore, scoreX, scoreY + (Game.spriteFrames[1][39][3] >> 1) - 7, 5, Graphics.HCENTER | Graphics.TOP);
                }
            }
            // Countdown frames: Java division truncates toward zero, so raceTime -250 gives 12-2-1
            // = 9, -150 gives 10, -50 gives 11, and 0..99 gives 12. In mode 2 nothing shows at
            // -150 or below (countdownFrame -1 fails the > 0 check), and frame 8 shows until 0.
            if (-300 < raceTime && raceTime < 100) {
                int countdownFrame = 12;
                if (gameMode == 2) { if (raceTime <= -150) countdownFrame = -1; else if (raceTime < 0) countdownFrame = 8; }
                else if (raceTime < 0) countdownFrame += raceTime / 100 - 1;
                if (countdownFrame > 0) Game.drawSprite(graphics, 1, countdownFrame, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
            }
            // Same frame mapping as the raceTime countdown, driven by countdownPhase and drawn only
            // while countdownActive is 1.
            if (-300 < countdownPhase && countdownPhase < 100 && countdownActive == 1) {
                int countdownFrame = 12;
                if (gameMode == 2) { if (countdownPhase <= -150) countdownFrame = -1; else if (countdownPhase < 0) countdownFrame = 8; }
                else if (countdownPhase < 0) countdownFrame += countdownPhase / 100 - 1;
                if (countdownFrame > 0) Game.drawSprite(graphics, 1, countdownFrame, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
            }
            if (screenState == 5 || screenState == 0x21) {
                // The wrong-way box shows on two of every three wrongWayTicks values. Between them,
                // frame 13 appears once driftTicks passes 5.
                if (wrongWayTicks % 3 > 0) {
                    graphics.setColor(0xFF0000); graphics.drawRect(centerX - 60, centerY - 15, 120, 30);
                    graphics.drawString("错误路线", centerX, centerY - 8, Graphics.HCENTER | Graphics.TOP);
                } else if (driftTicks > 5) Game.drawSprite(graphics, 2, 13, centerX, centerY - 80, Graphics.HCENTER | Graphics.TOP);
                if (curveHints != 0 && Track.curve(track) != 0 && wrongWayTicks <= 0 && !halted) {
                    // offset runs from -10 to -1 with frameCounter, so the arrows slide. The arrow
                    // count equals the magnitude of the turn direction, and magnitudes above 2 add
                    // a blinking sign.
                    int offset = (frameCounter * 3 % 10) - 10;
                    for (int arrow = Math.abs(Track.curve(track)) - 1; arrow >= 0; arrow--)
                        if (Track.curve(track) < 0) Game.drawSprite(graphics, 0, 21, leftX + 22 + 8 * arrow - offset, centerY, Graphics.LEFT | Graphics.VCENTER);
                        else Game.drawSprite(graphics, 0, 22, rightX - 22 - 8 * arrow + offset, centerY, Graphics.RIGHT | Graphics.VCENTER);
                    int blinkFrame = frameCounter >> 1 & 1;
                    if (Track.curve(track) < -2) Game.drawSprite(graphics, 2, 14 + blinkFrame, leftX + 22, centerY + 8, Graphics.LEFT | Graphics.TOP);
                    else if (Track.curve(track) > 2) Game.drawSprite(graphics, 2, 14 + blinkFrame, rightX - 22, centerY + 8, Graphics.RIGHT | Graphics.TOP);
                }
            }
            if (cutscenePlaying) {
                int panelHeight = 110; if (viewMode == 1) {
                    Game.drawSprite(graphics, 2, 6, 0, 0, Graphics.LEFT | Graphics.TOP); Game.drawSprite(graphics, 2, 7, 0, areaHeight + 0, Graphics.LEFT | Graphics.BOTTOM);
                    if (Game.screenWidth > 240) { Game.drawSprite(graphics, 2, 6, 240, 0, Graphics.LEFT | Graphics.TOP); Game.drawSprite(graphics, 2, 7, 240, areaHeight + 0, Graphics.LEFT | Graphics.BOTTOM); }
                }
                if (gameMode == 0) drawSlot(graphics, 50, centerX, drawBottom - 60, Graphics.HCENTER | Graphics.BOTTOM);
                drawGradientPanel(graphics, leftX, drawBottom - 60, areaWidth, 60, 0x8F0046);
                if (dialogLines != null) {
                    graphics.setColor(0xFFFFFF); graphics.drawString(dialogLines[dialogIndex + 0], centerX, drawBottom - 32, Graphics.HCENTER | Graphics.BOTTOM);
                    graphics.drawString(dialogLines[dialogIndex + 1], centerX, drawBottom - 28, Graphics.HCENTER | Graphics.TOP);
                }
            }
            if (screenState == 0xC && gameMode != 5 && gameMode != 6) {
                if (creditLines != null && creditScroll >= 0) {
                    graphics.setClip(leftX, drawTop, areaWidth, drawHeight);
                    int rowHeight = lineHeight + 2;
                    // creditScroll is a scroll position in pixels, and row r is drawn at bottomY
                    // - creditScroll + r*rowHeight. Only rows from first to last, which can be
                    // on screen, are drawn.
                    int first = (creditScroll - areaHeight) / rowHeight,
                        last = creditScroll / rowHeight;
                    if (first < 0) first = 0;
                    if (last >= creditLines.length) last = creditLines.length - 1;
                    int drawStart = bottomY - creditScroll + first * rowHeight;
                    for (int row = first; row <= last; row++) {
                        // Slot 0 is drawn red and slot 1 white; slots of 2 or more leave their row
                        // blank.
                        if (creditColors[row] < 2) { graphics.setColor(creditColors[row] == 0 ? 0xFF0000 : 0xFFFFFF); graphics.drawString(creditLines[row], centerX, drawStart, Graphics.TOP | Graphics.HCENTER); }
                        drawStart += rowHeight;
                    }
                    graphics.setClip(leftX, clipY, areaWidth, areaHeight);
                } else {
                    int y = lineHeight * 2 + 4; String timeText = formatTime(raceTime);
                    if (selectedMenu == 0) { graphics.setColor(0xFF0000); timeText = timeText + "(新)"; }
                    else graphics.setColor(0xFFFFFF);
                    graphics.setColor(221, 18, 152); int textY = drawBottom - lineHeight - 2; graphics.drawString("时间:", centerX - 1, textY, Graphics.RIGHT | Graphics.BOTTOM);
                    graphics.drawString(timeText, centerX + 1, textY, Graphics.LEFT | Graphics.BOTTOM);
                    textY += lineHeight; graphics.drawString("记录:", centerX - 1, textY, Graphics.RIGHT | Graphics.BOTTOM);
                    graphics.drawString(bonusScore + "", centerX + 1, textY, Graphics.LEFT | Graphics.BOTTOM);
                }
            }
            if (screenState == 0x21 && !cars[0].busy) {
                int panelW = Game.screenWidth - (Game.screenWidth >> 2), panelH = 128;
                drawGradientPanel(graphics, Game.screenWidth - panelW >> 1, Game.screenHeight - panelH >> 1, panelW, panelH, 0x8F0046);
                graphics.setColor(0xFFFFFF);
                // tutorialPages rows start at tutorialStep 3, and tutorialPage selects a page of four lines.
                int lesson = tutorialStep - 3, count = tutorialPages[lesson].length, textY = (Game.screenHeight - panelH >> 1) + 4;
                for (int line = 0; line < 4; line++) if (tutorialPage * 4 + line < count) graphics.drawString(tutorialPages[lesson][tutorialPage * 4 + line], Game.screenWidth >> 1, textY + line * 30, Graphics.HCENTER | Graphics.TOP);
            }
            if (screenState == 7) {
                if (finishState == 0 || finishState == 3) {
                    if (gameMode == 2) Game.drawSprite(graphics, 1, 16, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
                    else if (gameMode == 3) {
                        int resultFrame = 42; if (raceResult == 1) resultFrame = 13; else if (raceResult == 7) resultFrame = 43;
                        Game.drawSprite(graphics, 1, resultFrame, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
                    } else { int resultFrame = 16;
                        if (gameMode == 1) { if (raceResult == 1) resultFrame = 13; }
                        else { switch (raceResult) { case 2: resultFrame = 15; break; case 3: resultFrame = 14; break; default: resultFrame = 13; } }
                        Game.drawSprite(graphics, 1, resultFrame, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER); }
                } else {
                    // result rows: time, record, total grade
                    graphics.setColor(0);
                    int rowSpacing = Game.spriteFrames[1][33][3] + 10, barHeight = rowSpacing - 4;
                    int rowY = (Game.screenHeight >> 1) - rowSpacing;
                    int grade = 23;
                    // timeRank 0..3 maps to frames 26..23. Any other value keeps frame 23.
                    switch (timeRank) { case 0: grade = 26; break; case 1: grade = 25; break; case 2: grade = 24; break; case 3: grade = 23; break; default: break; }
                    // finishTicks steps through the result reveal: time row after 2, its grade after 5,
                    // record row after 8, its grade after 11, total sliding in after 12, total
                    // settled after 20.
                    if (finishTicks > 2) {
                        int encodedTime = 599999, cachedTime = raceTime;
                        int shownTime = cachedTime > encodedTime ? encodedTime : cachedTime;
                        int labelX = 30;
                        Game.drawGradientBar(graphics, 0, rowY - (barHeight >> 1), Game.screenWidth, barHeight, 7012401);
                        Game.drawSprite(graphics, 0, 28, labelX, rowY, Graphics.LEFT | Graphics.VCENTER);
                        drawClock(graphics, shownTime, 100, rowY, Graphics.LEFT | Graphics.VCENTER);
                    }
                    if (finishTicks > 5) Game.drawSprite(graphics, 1, grade, 180, rowY, Graphics.LEFT | Graphics.VCENTER);
                    // grade is reused for the record row, mapped from bonusRank the same way.
                    switch (bonusRank) { case 0: grade = 26; break; case 1: grade = 25; break; case 2: grade = 24; break; case 3: grade = 23; break; default: break; }
                    if (finishTicks > 8) {
                        int labelX = 30;
                        rowY = Game.screenHeight >> 1;
                        Game.drawGradientBar(graphics, 0, rowY - (barHeight >> 1), Game.screenWidth, barHeight, 7012401);
                        Game.drawSprite(graphics, 0, 29, labelX, rowY, Graphics.LEFT | Graphics.VCENTER);
                        drawNumber(graphics, 3, 5, bonusScore, 100, rowY, 7, Graphics.LEFT | Graphics.VCENTER);
                    }
                    if (finishTicks > 11) Game.drawSprite(graphics, 1, grade, 180, rowY, Graphics.LEFT | Graphics.VCENTER);
                    if (grade == 13) Game.drawSprite(graphics, 1, grade, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
                    else { int total = timeRank + bonusRank;
                        // The summed grade 0..6 maps to frames 36..33. Totals of 4 and 5 add one
                        // or two frame-38 marks after it, and totals above 6 keep the record row's
                        // frame.
                        switch (total) { case 0: case 1: grade = 36; break; case 2: grade = 35; break; case 3: grade = 34; break; case 4: grade = 34; break; case 5: grade = 34; break; case 6: grade = 33; break; default: break; }
                        int totalY = (Game.screenHeight >> 1) + rowSpacing;
                        if (finishTicks > 20) {
                            int labelX = 30;
                            Game.drawGradientBar(graphics, 0, totalY - (barHeight >> 1), Game.screenWidth, barHeight, 7012401);
                            Game.drawSprite(graphics, 0, 30, labelX, totalY - (barHeight >> 1) + 3, Graphics.LEFT | Graphics.TOP);
                            Game.drawSprite(graphics, 1, 41, 40, totalY + (barHeight >> 1) - 3, Graphics.LEFT | Graphics.BOTTOM);
                            int gradeCenter = 180;
                            int gradeWidth = Game.spriteFrames[1][grade][2];
                            if (total == 5) gradeWidth += Game.spriteFrames[1][38][2] << 1;
                            if (total == 4) gradeWidth += Game.spriteFrames[1][38][2];
                            int drawX = gradeCenter - (gradeWidth >> 1);
                            Game.drawSprite(graphics, 1, grade, drawX, totalY, Graphics.LEFT | Graphics.VCENTER);
                            if (total == 5) { int plusX = drawX + Game.spriteFrames[1][grade][2]; Game.drawSprite(graphics, 1, 38, plusX, totalY, Graphics.LEFT | Graphics.VCENTER); drawX = plusX + Game.spriteFrames[1][38][2]; Game.drawSprite(graphics, 1, 38, drawX, totalY, Graphics.LEFT | Graphics.VCENTER); }
                            if (total == 4) { Game.drawSprite(graphics, 1, 38, drawX + Game.spriteFrames[1][grade][2], totalY, Graphics.LEFT | Graphics.VCENTER); }
                        } else if (finishTicks > 12) {
                            Game.drawGradientBar(graphics, 0, totalY - (barHeight >> 1), Game.screenWidth, barHeight, 7012401);
                            int stampTarget = 40;
                            // Integer 40/9 is 4, so the stamp moves 4 px per step. finishTicks 15 puts
                            // it at 12, and the branch above takes over after finishTicks 20.
                            int stampX = stampTarget / 9 * (finishTicks - 12);
                            if (stampX > stampTarget) stampX = stampTarget;
                            Game.drawSprite(graphics, 1, 41, stampX, totalY + (barHeight >> 1) - 3, Graphics.LEFT | Graphics.BOTTOM);
                            int gradeCenter = 180;
                            int gradeWidth = Game.spriteFrames[1][grade][2];
                            if (total == 5) gradeWidth += Game.spriteFrames[1][38][2] << 1;
                            if (total == 4) gradeWidth += Game.spriteFrames[1][38][2];
                            int targetX = gradeCenter - (gradeWidth >> 1);
                            // grade slides in from the right edge
                            int drawX = 240 - targetX / 9 * (finishTicks - 12);
                            if (drawX < targetX) drawX = targetX;
                            Game.drawSprite(graphics, 1, grade, drawX, totalY, Graphics.LEFT | Graphics.VCENTER);
                            if (total == 5) { int plusX = drawX + Game.spriteFrames[1][grade][2]; Game.drawSprite(graphics, 1, 38, plusX, totalY, Graphics.LEFT | Graphics.VCENTER); drawX = plusX + Game.spriteFrames[1][38][2]; Game.drawSprite(graphics, 1, 38, drawX, totalY, Graphics.LEFT | Graphics.VCENTER); }
                            if (total == 4) { Game.drawSprite(graphics, 1, 38, drawX + Game.spriteFrames[1][grade][2], totalY, Graphics.LEFT | Graphics.VCENTER); }
                        } }
                }
            }
            if (fadeLevel > 0) { graphics.setClip(leftX, clipY, areaWidth, areaHeight);
                // fadeLevel maps to a percentage in thirds, so fadeLevel 1 gives 33.
                drawDistortedBar(graphics, 3, fadeLevel * 100 / 3, 0xFFFFFF); }
            if (pauseState == 1 && screenState == 5) {
                int panelW = 180, panelH = (Game.fontHeight << 2) + 8;
                drawGradientPanel(graphics, Game.screenWidth - panelW >> 1, Game.screenHeight - panelH >> 1, panelW, panelH, 0x8F0046);
                graphics.setColor(0xFFFFFF); int lesson = 5, count = tutorialPages[lesson].length, textY = (Game.screenHeight - panelH >> 1) + 4;
                for (int line = 0; line < 4; line++) { if (line < count) graphics.drawString(tutorialPages[lesson][line], Game.screenWidth >> 1, textY, Graphics.HCENTER | Graphics.TOP); textY += Game.fontHeight; }
            }
            if (halted && screenState == 5) {
                if (menuKind == 0) {
                    // The caption list is centered on centerY, and the panel is two rows taller
                    // than the list to leave margins.
                    int rowHeight = Game.fontHeight + 1, textY = centerY - rowHeight * pauseMenuItems.length / 2, panelW = 120;
                    drawGradientPanel(graphics, Game.screenWidth - panelW >> 1, textY, panelW, rowHeight * (pauseMenuItems.length + 2), 0x8F0046);
                    textY += rowHeight; for (int item = 0; item < pauseMenuItems.length; item++) {
                        // The highlight pulses between 50 and 100 in a triangle wave with a period
                        // of 10 frames.
                        if (item == pauseMenuRow) drawFadedText(graphics, "[" + pauseMenuItems[item] + "]", centerX, textY, Graphics.HCENTER | Graphics.TOP, 0xFF0000, Math.abs(frameCounter * 10 % 100 - 50) + 50);
                        else drawOutlinedText(graphics, pauseMenuItems[item], centerX, textY, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF, 0x800000, 0x400000);
                        textY += rowHeight;
                    }
                } else if (menuKind == 1) {
                    int panelW = 218, panelH = 272, panelLeft = centerX - 109, panelRight = centerX + 109, textY = centerY - 136,
                        rowHeight = Game.fontHeight, panelTop = Game.screenHeight - 272 >> 1;
                    drawGradientPanel(graphics, Game.screenWidth - 218 >> 1, panelTop, 218, 272, 0x8F0046);
                    textY += 3; int page = pageIndex;
                    // Each page is split on '|': the first piece is the yellow heading and the
                    // rest are body lines. The page counter is shown 1-based.
                    String[] lines = split(pages[page], '|');
                    graphics.setColor(0xFF0000); graphics.drawString("(" + (page + 1) + "/" + pages.length + ")", panelRight - 8, textY, Graphics.RIGHT | Graphics.TOP);
                    drawOutlinedText(graphics, lines[0], panelLeft + 12, textY, Graphics.LEFT | Graphics.TOP, 0xFFFF00, 0x808080, 0x404040);
                    textY += rowHeight; textY += 3; graphics.setColor(0xFFFFFF);
                    for (int line = 1; line < lines.length; line++) { graphics.drawString(lines[line], panelLeft + 16, textY, Graphics.LEFT | Graphics.TOP); textY += rowHeight; }
                    if (frameCounter % 2 != 0) {
                        Game.drawSprite(graphics, 1, 0x12, panelLeft - 10, centerY, Graphics.LEFT | Graphics.VCENTER);
                        Game.drawSprite(graphics, 1, 0x13, panelRight + 10, centerY, Graphics.RIGHT | Graphics.VCENTER);
                    }
                    lines = null;
                } else if (menuKind == 2) {
                    int panelW = 232, panelH = 160, panelLeft = centerX - 116, panelTop = Game.screenHeight - 160 >> 1;
                    drawGradientPanel(graphics, Game.screenWidth - 232 >> 1, panelTop, 232, 160, 0x8F0046);
                    int textY = panelTop + 10, textX = panelLeft + 10;
                    for (int row = 0; row < 5; row++) {
                        // Column 0 holds the label, so option value v is read from column v+1. The
                        // menu always shows five rows, so optionItems and optionValues need at least
                        // five.
                        String label = optionItems[row][0], value = "[" + optionItems[row][optionValues[row] + 1] + "]";
                        if (row == selectedRow)
                        { drawFadedText(graphics, label, textX, textY, Graphics.LEFT | Graphics.TOP, 0xFF0000, Math.abs(frameCounter * 10 % 100 - 50) + 50);
                         drawFadedText(graphics, value, textX + 130, textY, Graphics.LEFT | Graphics.TOP, 0xFF0000, Math.abs(frameCounter * 10 % 100 - 50) + 50); }
                        else { drawOutlinedText(graphics, label, textX, textY, Graphics.LEFT | Graphics.TOP, 0xFFFFFF, 0x800000, 0x400000);
                         drawOutlinedText(graphics, value, textX + 130, textY, Graphics.LEFT | Graphics.TOP, 0xFFFFFF, 0x800000, 0x400000); }
                        textY += 25;
                    }
                } else if (menuKind == 3) drawMessageBox(graphics, "再试一次?");
                else if (menuKind == 4) drawMessageBox(graphics, "返回标题?");
            }
            break;
        }
        // fullRedraw stays set while fadeLevel is positive, so every fading frame starts with a full
        // clear.
        if (fadeLevel > 0) fullRedraw = true; else fullRedraw = false;
    }


    public void drawScene(Graphics g) {
        if (g == null)
            return;
        int drawTop = areaHeight - 32;

        int floorY = bottomY - 16;
        int width = skyImage.getWidth();
        // tilt is scaled by 4096, and the horizon is clamped so it never goes below y = 136.
        int horizon = centerY + 26 + (drawTop * cameraRig.pitch >> 12);
        int bottomEdge = floorY;
        if (horizon >= 136)
            horizon = 136;


        g.setColor(0x0);
        g.fillRect(leftX, horizon, areaWidth, bottomEdge - horizon);

        // scroll the backdrop with the camera heading
        int scroll = cameraRig.yaw % 4096 * (width << 1) >> 12;
        int parity = 0;
        // Starting two image widths left of leftX means the strip still reaches the left edge for
        // any scroll from 0 to 2*width. Tiles that lie wholly left of x = 0 are skipped.
        for (int x = leftX - (width << 1) + scroll; x < rightX; x = x + width) {
            if (x + width > 0)
                g.drawImage(skyImage, x, horizon - 120, 0);

            parity = parity ^ 1;

        }
        try {
            Renderer.g3d.bindTarget(g, true, 0);
            Renderer.g3d.setCamera(Renderer.camera, null);
            // With colour clearing off, clear() resets only depth, so the 2D backdrop drawn above
            // stays visible under the 3D pass.
            background.setColorClearEnable(false);
            background.setColor(0xff000000);

            Renderer.g3d.clear(background);

            renderEntity(cameraRig, track, 0, 0);
            renderParts(cameraRig, track, 0, 0);


            int drawn = 1;

            // Cars go from index 1 down to 0, and all sprites are drawn before any nodes.
            for (int c = 1; c >= 0; c--) {
                if (cars[c] != null) {
                    cars[c].applyPalette(track);
                    renderSprite(cameraRig, cars[c], 0, 0, false);
                    drawn++;
                }
            }

            for (int c = 1; c >= 0; c--) {
                if (cars[c] != null) {

                    renderNode(cameraRig, cars[c]);
                }
            }
            Renderer.g3d.releaseTarget();


        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    int max(int first, int second) {
        if (first > second) {
            return first;
        }
        return second;
    }

    int min(int first, int second) {
        if (first < second) {
            return first;
        }
        return second;
    }

    int readControls() {
        return KeyState.currentKeys;
    }

    void createTexturedQuads(int index, int textureIndex, int quadCount) {
        short pos = 0;

        Renderer.effectMeshes[index] = new MeshObject();
        short[] indices = new short[quadCount * 4 + 2];
        short[] uvs = new short[quadCount * 4 * 2];
        int[] vertices = new int[quadCount * 4 * 3];

        indices[pos++] = (short) quadCount;
        indices[pos++] = (short) (0x3 + 1);
        short[] uvTemplate = {
                0, 0,
                256, 0,
                256, 256,
                0, 256
        };
        // Each quad is a 128 by 128 square centred on the origin, with UVs spanning 0 to 256.
        int halfWidth = 64, halfHeight = 64;
        int[] corners = {
                -halfWidth, +halfHeight, 0,
                halfWidth, +halfHeight, 0,
                halfWidth, -halfHeight, 0,
                -halfWidth, -halfHeight, 0
        };

        for (int quad = 0; quad < quadCount; quad++) {
            pos = 0;
            // Layout: indices[0] is the quad count, indices[1] is 4 vertices per quad, then 4
            // indices per quad in 0, 1, 3, 2 order. That order walks the square's corners as a
            // zig-zag rather than around the edge.
            indices[2 + quad * 4 + (pos++)] = (short) (quad * 4 + 0);
            indices[2 + quad * 4 + (pos++)] = (short) (quad * 4 + 1);
            indices[2 + quad * 4 + (pos++)] = (short) (quad * 4 + 3);
            indices[2 + quad * 4 + (pos++)] = (short) (quad * 4 + 2);

            for (int k = 0; k < 8; k++)
                uvs[quad * 8 + k] = uvTemplate[k];

            for (int k = 0; k < 12; k++)
                vertices[quad * 12 + k] = corners[k];

            // the next quad sits one unit further along z
            corners[2] = corners[5] = corners[8] = corners[11] = quad + 1;
        }

        try {
            Renderer.effectMeshes[index].build(5,
                    Renderer.textures[textureIndex].getImage().getWidth(),
                    Renderer.textures[textureIndex].getImage().getHeight(),
                    false,
                    vertices, indices, uvs, null, 1);
        } catch (Exception exception) {
            exception.printStackTrace();
        }


        Renderer.effectMeshes[index].setTexture(0, Renderer.textures[textureIndex]);
        Renderer.effectMeshes[index].setDepthWrite(0, false);
        Renderer.effectMeshes[index].setPriority(0, -1);
        Renderer.effectMeshes[index].setTranslation(0, new Vec3(0.0F, 0.0F, 0.0F));
        Renderer.effectMeshes[index].setRotation(0, new Vec3(0.0F, 0.0F, 0.0F));
        Renderer.effectMeshes[index].setScale(0, new Vec3(1.0F, 1.0F, 1.0F));
    }

    void createColoredQuads(int index, int quadCount) {
        short pos = 0;
        short uvPos = 0;

        Renderer.effectMeshes[index] = new MeshObject();
        short[] indices = new short[quadCount * 4 + 2];
        short[] uvs = new short[quadCount * 4 * 2];
        int[] colors = new int[quadCount];
        int[] vertices = new int[quadCount * 4 * 3];

        indices[pos++] = (short) quadCount;
        indices[pos++] = (short) (0x3 + 1);

        short[] uvTemplate = {
                0, 0,
                256, 0,
                256, 256,
                0, 256
        };
        int halfWidth = 64, halfHeight = 64;
        int[] corners = {
                -halfWidth, +halfHeight, 0,
                halfWidth, +halfHeight, 0,
                halfWidth, -halfHeight, 0,
                -halfWidth, -halfHeight, 0
        };

        for (int quad = 0; quad < quadCount; quad++) {
            pos = 0;
            uvPos = 0;
            indices[2 + quad * 4 + (pos++)] = (short) (quad * 4 + 0);
            indices[2 + quad * 4 + (pos++)] = (short) (quad * 4 + 1);
            indices[2 + quad * 4 + (pos++)] = (short) (quad * 4 + 3);
            indices[2 + quad * 4 + (pos++)] = (short) (quad * 4 + 2);

            // uvPos is always 0 here, so each quad gets one grey colour. uvs is left all zero because
            // no texture is set.
            colors[uvPos + quad] = 0x808080;

            for (int k = 0; k < 12; k++)
                vertices[quad * 12 + k] = corners[k];

            corners[2] = corners[5] = corners[8] = corners[11] = quad + 1;
        }

        try {
            Renderer.effectMeshes[index].build(3, 256, 256, false, vertices, indices, uvs, colors, 1);
        } catch (Exception exception) {
            exception.printStackTrace();
        }


        Renderer.effectMeshes[index].setTexture(0, (Texture2D) null);
        Renderer.effectMeshes[index].setDepthWrite(0, false);
        Renderer.effectMeshes[index].setPriority(0, -1);
        Renderer.effectMeshes[index].setTranslation(0, new Vec3(0.0F, 0.0F, 0.0F));
        Renderer.effectMeshes[index].setRotation(0, new Vec3(0.0F, 0.0F, 0.0F));
        Renderer.effectMeshes[index].setScale(0, new Vec3(1.0F, 1.0F, 1.0F));
    }

    void updateVertexBuffers() {

        try {

            int bottomCount;
            int bottomTotal;

            // unitsCopied ends as the total number of units copied across top, bottom and side.
            unitsCopied = 0;

            int topCount = track.roadCount >> 2;
            int topMax = 65 + 65;

            if (topCount > topMax) {
                topCount = topMax;
            }

            unitsCopied += topCount;

            // Counts are shifted right by 2 and each unit copies 12 shorts, i.e. 4 vertices of x,
            // y, z. For example, a raw topCount of 200 gives 50 units: 600 shorts are copied and
            // 80 units (960 shorts) of filler follow. roadBuffer and fillerBuffer need at least 130*12
            // shorts.
            System.arraycopy(track.roadVerts, 0, roadBuffer, 0, topCount * 12);

            // pad the unused tail with the filler vertices
            if (topCount < topMax) {
                System.arraycopy(fillerBuffer, 0, roadBuffer, topCount * 12, (topMax - topCount) * 12);
            }

            Renderer.effectMeshes[0].updateBuffer(roadBuffer, null, track.roadUvs, topMax, 4.0F);
            bottomCount = track.wallCount >> 2;
            bottomTotal = track.wallVerts.length / 12;
            if (bottomCount > bottomTotal) {
                bottomCount = bottomTotal;
            }

            // Returning here leaves models[1] and models[7] unchanged, and unitsCopied then counts
            // only the top part.
            if (bottomCount <= 0) return;

            unitsCopied += bottomCount;

            System.arraycopy(track.wallVerts, 0, wallBuffer, 0, bottomCount * 12);

            if (bottomCount < bottomTotal) {
                System.arraycopy(fillerBuffer, 0, wallBuffer, bottomCount * 12, (bottomTotal - bottomCount) * 12);
            }

            Renderer.effectMeshes[1].updateBuffer(wallBuffer, null, null, bottomTotal, 4.0F);

            if (!track.hasGuide) return;

            int sideCount = track.guideCount >> 2;
            int sideTotal = track.guideVerts.length / 12;

            if (sideCount > sideTotal) {
                sideCount = sideTotal;
            }

            if (sideCount > 0) {
                unitsCopied += sideCount;

                System.arraycopy(track.guideVerts, 0, guideBuffer, 0, sideCount * 12);

                if (sideCount < sideTotal) {
                    System.arraycopy(fillerBuffer, 0, guideBuffer, sideCount * 12, (sideTotal - sideCount) * 12);
                }

                Renderer.effectMeshes[7].updateBuffer(guideBuffer, null, null, sideTotal, 4.0F);
            }

            return;

        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
    }

    // angle in 1/4096 turns, result scaled by 4096
    public int sinFixed(int angle) {
        // 6.2831855 is 2*pi. For example, an angle of 1024 (a quarter turn) gives 4096.
        return (int) (Math.sin((angle / 4096f) * 6.2831855F) * 4096);
    }

    public int cosFixed(int angle) {
        return (int) (Math.cos((angle / 4096f) * 6.2831855F) * 4096);
    }


    public int abs(int value) {
        if (value < 0) value = -value;
        return value;
    }

    /*
     * Splits a String
     */
    protected static String[] split(String original, char separator) {
        if (original == null) {
            return null;
        }

        int length = original.length();
        int count = 0;
        int ix = 0;

        for (int i = 0; i < length; i++) {
            if (original.charAt(i) == separator) {
                count++;
            }
        }

        // n separators give n + 1 fields, and adjacent or trailing separators give "". An empty
        // string yields a one-element array holding null, because the tail is only filled when
        // length > 0.
        String[] fields = new String[count + 1];

        int last = 0;
        for (int i = 0; i < length; i++) {
            if (original.charAt(i) == separator) {
                if (last == i) {
                    fields[ix++] = "";
                } else {
                    fields[ix++] = original.substring(last, i);
                }
                last = i + 1;
            }
        }
        if (length > 0) {
            if (last == length)
                fields[ix] = "";
            else
                fields[ix] = original.substring(last, length);
        }

        // avoid bom on splits
        for (int s = 0; s < fields.length; ++s)
            fields[s] = stripBom(fields[s]);

        return fields;
    }

    // removes the Byte Order Mark of UTF-8 if present. Only for splitted strings
    private static String stripBom(String text) {
        if (text != null && text.length() > 0) {
            StringBuffer sb = new StringBuffer(text);
            // remove byte order when not removed
            Integer iChar = new Integer(sb.charAt(0));
            if (iChar.hashCode() == 0x3f || iChar.hashCode() == 0xFEFF || iChar.hashCode() == 0xfffffeff) {
                sb.deleteCharAt(0);
            }
            return sb.toString();
        }
        return text;
    }

    /*
     * Parses an int
     */
    protected static int parseIntSafe(String s) {
        try {
            // Any parse failure, including null, yields 0.
            return Integer.parseInt(s);
        } catch (Exception ex) {
        }
        return 0;
    }

    /*
     * Reading and writing primitives for: short (little-endian)
     */
    protected static short readShort(byte[] data, int index) {
        // Packs the two little-endian bytes into the top 16 bits, then shifts right arithmetically
        // so the sign comes from the high byte. For example, bytes 0xFE, 0xFF give -2.
        int result = 0;
        result |= (data[index++] & 0xff) << 16;
        result |= (data[index++] & 0xff) << 24;
        result >>= 16;
        return (short) result;
    }

    /**
     * Returns the index just past the written bytes, so calls can be chained.
     */
    protected static int writeShort(byte[] data, int index, short shortValue) {
        data[index++] = (byte) (shortValue & 0xff);
        data[index++] = (byte) ((shortValue >> 8) & 0xff);
        return index;
    }

    /*
     * Reading and writing primitives for: int (little-endian)
     */
    public static int readInt(byte[] data, int index) {
        int result = 0;
        result |= (data[index++] & 0xff);
        result |= (data[index++] & 0xff) << 8;
        result |= (data[index++] & 0xff) << 16;
        result |= (data[index++] & 0xff) << 24;
        return result;
    }

    protected static int writeInt(byte[] data, int index, int intValue) {
        data[index++] = (byte) (intValue & 0xff);
        data[index++] = (byte) ((intValue >> 8) & 0xff);
        data[index++] = (byte) ((intValue >> 16) & 0xff);
        data[index++] = (byte) ((intValue >> 24) & 0xff);
        return index;
    }

    protected static int[][] parseIntGrid(byte[] data) {
        String[] rows = null;
        int[][] grid = null;
        String str = new String(data);
        while ((rows = split(str, '^')) == null) ;
        grid = new int[rows.length][];
        for (int i = 0; i < rows.length; i++) {
            String[] cols = split(rows[i], ',');
            grid[i] = new int[cols.length];
            for (int t = 0; t < cols.length; t++) {
                // Empty or non-numeric cells become 0.
                grid[i][t] = parseIntSafe(cols[t]);
            }
        }
        return grid;
    }

    public Image loadImage(String path) {
        try {
            // Returns null if the image cannot be created.
            return Image.createImage(path);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public boolean loadSlotImage(int slot, String path, boolean check) {
        clearSlot(slot);
        if (Game.images[slot] != null) {
            return true;
        }
        // ".png" is appended to path. The result is true only if an image loaded.
        Game.images[slot] = loadImage(path + ".png");
        if (Game.images[slot] != null) {
            return true;
        }
        return false;
    }

    public boolean clearSlot(int slot) {
        Game.images[slot] = null;
        return false;
    }

    public void drawSlot(Graphics g, int slot, int x, int y, int anchor) {
        if (Game.images[slot] == null) {
            return;
        }
        try {
            g.drawImage(Game.images[slot], x, y, anchor);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public int scaleColor(int col, int percentage) {
        // Percentage is clamped to 0 to 100. Each channel is scaled separately and the top byte is
        // dropped. For example, 0xFF8000 at 50 gives 0x7F4000.
        if (percentage > 100) percentage = 100;
        else if (percentage < 0) percentage = 0;
        return (((((col >> 16) & 0xff) * percentage) / 100) << 16) | (((((col >> 8) & 0xff) * percentage) / 100) << 8) | ((((col) & 0xff) * percentage) / 100);
    }

    public void drawOutlinedText(Graphics g, String text, int x, int y, int anchor, int color, int upperOutline, int lowerOutline) {
        // MIDP drawString rejects VCENTER, so it is replaced by TOP with y moved up by
        // baselineOffset.
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= baselineOffset;
            anchor &= ~Graphics.VCENTER;
            anchor |= Graphics.TOP;
        }

        // The four offset copies form the outline, upperOutline to the right and above and lowerOutline to the
        // left and below. The main text is drawn last so it sits on top.
        g.setColor(upperOutline);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.setColor(lowerOutline);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    public void drawFadedText(Graphics g, String text, int x, int y, int anchor, int color, int fade) {
        // The outline colours use half and a quarter of the fade.
        drawOutlinedText(g, text, x, y, anchor, scaleColor(color, fade), scaleColor(color, fade >> 1), scaleColor(color, fade >> 2));
    }

    private void drawDistortedBar(Graphics g, int direction, int pct, int variance) {
        int midx = leftX;
        int midy1 = centerY - (Game.laneHeight >> 1);
        int midy2 = centerY + (Game.laneHeight >> 1);

        // The clip stays set to the lane band after return.
        g.setClip(0, midy1, areaWidth, Game.laneHeight);
        switch (direction) {
            case 0:
                midx += areaWidth * (100 - pct) / 100;

                g.setColor(0);
                for (int y = midy1; y <= midy2; y++) {
                    // variance must be positive here, or % throws. In cases 2 and 3 it is used as
                    // a colour instead.
                    int x2 = midx + Math.abs(random.nextInt()) % variance;
                    if (x2 > leftX)
                        g.drawLine(leftX, y, x2, y);
                }
                return;
            case 1:
                midx = rightX - areaWidth * pct / 100;

                g.setColor(0);
                for (int y = midy1; y <= midy2; y++) {
                    int x1 = midx;
                    x1 = x1 - Math.abs(random.nextInt()) % variance;
                    if (x1 < rightX)
                        g.drawLine(x1, y, rightX, y);
                }
                return;
            case 2:
                fillTiledRect(g, leftX, midy1, areaWidth, Game.laneHeight, scaleColor(variance, 100 - pct), 1);
                return;
            case 3:
                fillTiledRect(g, leftX, midy1, areaWidth, Game.laneHeight, scaleColor(variance, pct), 1);
                return;
        }

    }

    public void fillTiledRect(Graphics g, int x, int y, int width, int height, int color, int mode) {
        int alpha = 0x80;
        int p[] = new int[32 * 32];
        // In mode 1, alpha becomes the mean of the three channels and the colour is inverted.
        if (mode == 1) {
            int colr = color >> 16 & 0xff;
            int colg = color >> 8 & 0xff;
            int colb = color & 0xff;
            alpha = (colr + colg + colb) / 3;
            color = 0xffffff - ((colr << 16) | (colg << 8) | colb);
        }
        Game.fillInts(p, alpha << 24 | color);
        Image image = Image.createRGBImage(p, 32, 32, true);
        int nx = 0;
        // Counting with <= adds a final row and column for the remainder, and those tiles are
        // clipped to the rect. An exact multiple of 32 gives a zero-width last tile.
        for (int iy = 0; iy <= height / 32; iy++) {
            int cx = 0;
            for (int ix = 0; ix <= width / 32; ix++) {
                int w = 32;
                int h = 32;
                if (cx + 32 > width)
                    w = width - cx;
                if (nx + 32 > height)
                    h = height - nx;
                Game.drawImageRegion(g, image, x + cx, y + nx, 0, 0, w, h, 0);
                cx += 32;
            }
            nx += 32;
        }
        image = null;
    }

    public String formatTime(int time) {
        while (time < 0) time = 0;

        // time is in hundredths of a second, 6000 per minute. For example, 12345 gives
        // "02'03\"45". Minutes of 100 or more print all their digits.
        int minute = time / 6000;
        int second = (time % 6000) / 100;
        int centsecond = time % 100;

        return (minute < 10 ? "0" : "") + minute + (second < 10 ? "'0" : "'") + second + (centsecond < 10 ? "\"0" : "\"") + centsecond;
    }

    public void drawNumber(Graphics g, int frame, int digitWidth, int value, int x, int y, int digits, int anchor) {
        // With Graphics.HCENTER, x moves left by half the width of the digits beyond the
        // first.
        if ((anchor & Graphics.HCENTER) != 0)
            x -= (digitWidth * (digits - 1)) / 2;
        int div = 1, offx = 0, n = 0;

        if (value < 0)
            value *= -1;

        // digits sets the minimum width, zero-padded, and larger values widen it. For example, 7
        // with 3 digits draws 0, 0, 7. The sign is dropped.
        for (int l = 1; l < digits; l++)
            div *= 10;

        while (value >= div * 10)
            div *= 10;

        while (div > 0) {
            if (value < div)
                n = 0;
            else {
                n = value / div;
                value -= n * div;
            }
            Game.drawSpriteFrame(g, 0, frame, x + (offx * digitWidth), y, anchor, n);
            offx++;
            div /= 10;
        }
    }

    public void drawNumberPadded(Graphics g, int frame, int digitWidth, int value, int x, int y, int digits, int anchor) {
        int lenval = value;
        // Cuts digits down to the value's own length, capped at the requested count. For example,
        // 42 with 5 gives 2 and 0 gives 1. Larger values still draw in full below, but centring
        // uses the capped count.
        for (int i = 0; i < digits; i++) {
            lenval /= 10;
            if (lenval == 0) digits = i + 1;
        }
        if ((anchor & Graphics.HCENTER) != 0)
            x -= (digitWidth * (digits - 1)) / 2;

        int div = 1, offx = 0, n = 0;

        if (value < 0)
            value *= -1;

        for (int l = 1; l < digits; l++)
            div *= 10;

        while (value >= div * 10)
            div *= 10;

        while (div > 0) {
            if (value < div)
                n = 0;
            else {
                n = value / div;
                value -= n * div;
            }
            Game.drawSpriteFrame(g, 0, frame, x + (offx * digitWidth), y, anchor, n);
            offx++;
            div /= 10;
        }
    }

    public void drawClock(Graphics g, int value, int x, int y, int anchor) {
        while (value < 0)
            value = 0;

        // Each glyph advances a fixed 5 px. Symbols 8 and 9 separate minutes, seconds and
        // hundredths.
        int minute = value / 6000;
        Game.drawSpriteFrame(g, 0, 3, x, y, anchor, minute / 10);
        x += 5;
        Game.drawSpriteFrame(g, 0, 3, x, y, anchor, minute % 10);
        x += 5;
        Game.drawSprite(g, 0, 8, x, y, anchor);
        x += 5;

        int second = (value % 6000) / 100;
        Game.drawSpriteFrame(g, 0, 3, x, y, anchor, second / 10);
        x += 5;
        Game.drawSpriteFrame(g, 0, 3, x, y, anchor, second % 10);
        x += 5;
        Game.drawSprite(g, 0, 9, x, y, anchor);
        x += 5;

        int centsecond = value % 100;
        Game.drawSpriteFrame(g, 0, 3, x, y, anchor, centsecond / 10);
        x += 5;
        Game.drawSpriteFrame(g, 0, 3, x, y, anchor, centsecond % 10);
    }

    public void drawMenu(Graphics g, String[] lines, String[] choices, int selectedChoice) {
        int maxWidth = Game.font.stringWidth(lines[0]) + 8;
        int i, width;

        for (i = 1; i < lines.length; i++)
            if ((width = Game.font.stringWidth(lines[i]) + 8) > maxWidth)
                maxWidth = width;

        int totalLines = lines.length + choices.length;

        // Vertically centres all lines at lineHeight + 2 each, plus 10 px for the gap between the
        // two lists. lines must hold at least one entry.
        int top = centerY - ((totalLines * (lineHeight + 2) + 10) / 2) + 4;

        g.setColor(0xffffff);

        int lineY = top;

        for (i = 0; i < lines.length; i++) {
            g.drawString(lines[i], centerX, lineY, Graphics.HCENTER | Graphics.TOP);
            lineY += lineHeight + 2;
        }

        lineY += 4;

        int choiceX = centerX;
        for (i = 0; i < choices.length; i++) {
            if (i == selectedChoice) {
                // Pulses the fade between 50 and 100 over a 10-frame cycle. frameCounter*10 % 100
                // steps 0 to 90, and the abs of that minus 50 runs from 50 down to 0 and back to
                // 40.
                drawFadedText(g, "[" + choices[i] + "]", choiceX, lineY, Graphics.HCENTER | Graphics.TOP, 0xff0000, Math.abs(((frameCounter * 10) % 100) - 50) + 50);
            } else {
                drawOutlinedText(g, choices[i], choiceX, lineY, Graphics.HCENTER | Graphics.TOP, 0xffffff, 0, 0x400000);
            }
            lineY += lineHeight + 2;
        }
    }

    public void drawMenuWithColor(Graphics g, String[] lines, String[] choices, int selectedChoice, int color) {
        int maxWidth = Game.font.stringWidth(lines[0]) + 8;
        int i, width;

        for (i = 1; i < lines.length; i++)
            if ((width = Game.font.stringWidth(lines[i]) + 8) > maxWidth)
                maxWidth = width;

        int totalLines = lines.length + choices.length;

        int top = centerY - ((totalLines * (lineHeight + 2) + 10) / 2) + 4;

        g.setColor(color);

        int lineY = top;

        for (i = 0; i < lines.length; i++) {
            g.drawString(lines[i], centerX, lineY, Graphics.HCENTER | Graphics.TOP);
            lineY += lineHeight + 2;
        }

        lineY += 20;

        int choiceX = centerX;
        for (i = 0; i < choices.length; i++) {
            if (i == selectedChoice) {
                drawFadedText(g, "[" + choices[i] + "]", choiceX, lineY, Graphics.HCENTER | Graphics.TOP, 0xff0000, Math.abs(((frameCounter * 10) % 100) - 50) + 50);
            } else {
                drawOutlinedText(g, choices[i], choiceX, lineY, Graphics.HCENTER | Graphics.TOP, 0xffffff, 0, 0x400000);
            }
            lineY += lineHeight + 2;
        }
    }

    public String[][] parseStringGrid(byte[] data) {
        String[] rows = null;

        String[][] inGrid = (String[][]) null;
        try {
            String str = new String(data);
            while ((rows = split(str, '^')) == null) ;
            // An exception leaves the grid partly filled, or null if it came before allocation.
            inGrid = new String[rows.length][];
            for (int i = 0; i < rows.length; i++) {
                String[] cols = split(rows[i], ',');
                inGrid[i] = new String[cols.length];
                for (int t = 0; t < cols.length; t++) {
                    inGrid[i][t] = cols[t];
                }
            }
        } catch (Exception exception) {
        }

        return inGrid;
    }


    /**
     * Fills a vertical gradient from the full colour at the top to about half brightness at the
     * bottom, then draws a three-line bevelled frame. h must be at least 2, or the step divides by
     * zero.
     */
    void drawGradientPanel(Graphics g, int x, int y, int w, int h, int color) {
        int red = color >> 16 & 255, green = color >> 8 & 255, blue = color & 255;
        int i;
        int rowY = y;
        int redDrop = 0 << 16, greenDrop = 0 << 16, blueDrop = 0 << 16;
        // Per-row step in 16.16 fixed point, sized to remove half of each channel over h-1 rows.
        // For example, red=200 and h=11 give redStep=655360 (10.0), so the red channel ends near 100.
        int redStep = (red << 15) / (h - 1), greenStep = (green << 15) / (h - 1), blueStep = (blue << 15) / (h - 1);

        // Runs h-1 times and fills rows y to y+h-2. The channels never go below half their start
        // value, so setColor stays in range.
        for (i = h - 1; i-- != 0; rowY++) {
            g.setColor(red + (redDrop >> 16), green + (greenDrop >> 16), blue + (blueDrop >> 16));
            redDrop -= redStep;
            greenDrop -= greenStep;
            blueDrop -= blueStep;
            g.fillRect(x, rowY, w - 1, 1);
        }

        g.setColor(128, 128, 128);
        g.drawRect(x, y, w, h);
        g.drawRect(x + 2, y + 2, w - 4, h - 4);
        g.setColor(198, 198, 198);
        g.drawRect(x + 1, y + 1, w - 2, h - 2);
    }

    /**
     * Array sizes here define the save record layout, so resizing any table changes the format
     * read by loadState.
     */
    private void resetSaveData() {
        stageRecords = new int[stageLayout.length][12];
        timeAttackRecords = new int[layoutA.length * 7][12];
        clearMasks = new int[7];
        challengeRanks = new byte[layoutB.length];
        driftRecords = new int[costTable.length];
        counters = new int[6];
        loseStreaks = new byte[7];

        int i, j;

        for (i = 0; i < stageRecords.length; ++i)
            for (j = 0; j < stageRecords[i].length; ++j)
                stageRecords[i][j] = 0;

        for (i = 0; i < timeAttackRecords.length; ++i)
            for (j = 0; j < timeAttackRecords[i].length; ++j)
                timeAttackRecords[i][j] = 0;

        for (i = 0; i < clearMasks.length; ++i)
            clearMasks[i] = 0;

        for (i = 0; i < challengeRanks.length; ++i)
            challengeRanks[i] = 0;

        for (i = 0; i < counters.length; ++i)
            counters[i] = 0;

        // The first counter starts at 2, not 0.
        counters[0] = 2;
        defaults = new int[groupTable[0].length];

        for (j = 0; j < defaults.length; ++j)
            defaults[j] = groupTable[0][j];

        trackPos = 0;
        cellWidth = 0;
        cameraMode = 2;
        curveHints = 1;
        screenEffects = 0;
        overtakeHints = 1;
        viewMode = 0;
        totalBonus = 0;
        purchasePrompted = false;
    }

    private void loadState() {
        // Defaults are set first, so a missing, short or unreadable record leaves them in place:
        // the exception is swallowed below.
        resetSaveData();
        try {
            byte[] data = RecordStore2.fileReadBytes("SysData", 0, 4096);
            // a valid record starts with the tag "SysD"
            if ((data[0] == 'S') && (data[1] == 'y') && (data[2] == 's') && (data[3] == 'D')) {
                int o = 4;
                int i, j;

                // The read order must match saveState field for field. Ints take 4 bytes each;
                // challengeRanks, cooldowns and the option fields take 1 byte each.
                for (i = 0; i < stageRecords.length; ++i)
                    for (j = 0; j < stageRecords[i].length; ++j) {
                        stageRecords[i][j] = readInt(data, o);
                        o += 4;
                    }

                for (i = 0; i < timeAttackRecords.length; ++i)
                    for (j = 0; j < timeAttackRecords[i].length; ++j) {
                        timeAttackRecords[i][j] = readInt(data, o);
                        o += 4;
                    }

                for (i = 0; i < challengeRanks.length; ++i) {
                    challengeRanks[i] = data[o];
                    ++o;
                }

                for (i = 0; i < driftRecords.length; ++i) {
                    driftRecords[i] = readInt(data, o);
                    o += 4;
                }

                for (i = 0; i < clearMasks.length; ++i) {
                    clearMasks[i] = readInt(data, o);
                    o += 4;
                }

                for (i = 0; i < counters.length; ++i) {
                    counters[i] = readInt(data, o);
                    o += 4;
                }

                for (i = 0; i < defaults.length; ++i) {
                    defaults[i] = readInt(data, o);
                    o += 4;
                }

                // The stored byte is still consumed to keep the offset aligned, but the value kept
                // comes from the music player.
                volumeLevel = data[o++];
                volumeLevel = Sound.volume;
                // Single-byte fields are sign-extended, so stored values above 127 come back
                // negative.
                cameraMode = data[o++];
                curveHints = data[o++];
                overtakeHints = data[o++];
                viewMode = data[o++];
                screenEffects = data[o++];
                totalBonus = readInt(data, o);
                o += 4;

                for (i = 0; i < loseStreaks.length; ++i) {
                    loseStreaks[i] = data[o];
                    ++o;
                }

                // Any byte other than 1 reads as false.
                purchasePrompted = (data[o] == 1);
            } else {
                // A record without the tag is overwritten with the freshly reset defaults.
                saveState();
            }
        } catch (Exception e) {
        }
    }

    public void saveState() {
        // Everything, including the 4-byte tag, must fit in 4096 bytes, or a write runs past the
        // buffer and throws.
        byte[] buf = new byte[4096];
        int o = 0, i, j;
        buf[o++] = 'S';
        buf[o++] = 'y';
        buf[o++] = 's';
        buf[o++] = 'D';

        for (i = 0; i < stageRecords.length; ++i)
            for (j = 0; j < stageRecords[i].length; ++j)
                o = writeInt(buf, o, stageRecords[i][j]);

        for (i = 0; i < timeAttackRecords.length; ++i)
            for (j = 0; j < timeAttackRecords[i].length; ++j)
                o = writeInt(buf, o, timeAttackRecords[i][j]);

        for (i = 0; i < challengeRanks.length; ++i) {
            buf[o] = challengeRanks[i];
            ++o;
        }

        for (i = 0; i < driftRecords.length; ++i)
            o = writeInt(buf, o, driftRecords[i]);

        for (i = 0; i < clearMasks.length; ++i)
            o = writeInt(buf, o, clearMasks[i]);

        for (i = 0; i < counters.length; ++i)
            o = writeInt(buf, o, counters[i]);

        for (i = 0; i < defaults.length; ++i)
            o = writeInt(buf, o, defaults[i]);

        // The volume is taken from the music player at save time, not from the loaded value.
        volumeLevel = Sound.volume;

        // Option values are truncated to their low 8 bits.
        buf[o++] = (byte) volumeLevel;
        buf[o++] = (byte) cameraMode;
        buf[o++] = (byte) curveHints;
        buf[o++] = (byte) overtakeHints;
        buf[o++] = (byte) viewMode;
        buf[o++] = (byte) screenEffects;

        o = writeInt(buf, o, totalBonus);

        for (i = 0; i < loseStreaks.length; ++i) {
            buf[o] = loseStreaks[i];
            ++o;
        }

        buf[o] = purchasePrompted ? (byte) 1 : (byte) 0;

        RecordStore2.fileWriteToRms("SysData", 0, buf);
    }

    /**
     * The three try blocks fail independently, so later stages still run after an earlier one
     * throws.
     */
    private void loadAssets() {
        int i = 0;

        try {
            int id = 0;
            Game.setLoadProgress(10, 100);
            int carId = playerIndex;
            // Texture slots 0 to 6 hold car textures indexed by car id, and slot 7 holds the
            // effect texture. Car ids therefore stay below 7.
            if (Renderer.textures[0 + carId] == null) {
                Renderer.textures[0 + carId] = Renderer.createTexture(loadImage(new StringBuffer().append("/car/").append(carId).append("/texture.png").toString()));
            }
            if (carModels[carId] == null) {
                carModels[carId] = new Car(this, carId);
                carModels[carId].model = carId;
                carModels[carId].textureId = carId;
                carModels[carId].load(true);
            }
            if (rivalIndex != -1) {
                int rivalId = rivalIndex;
                if (Renderer.textures[0 + rivalId] == null) {
                    Renderer.textures[0 + rivalId] = Renderer.createTexture(loadImage(new StringBuffer().append("/car/").append(rivalId).append("/texture.png").toString()));
                }
                if (carModels[rivalId] == null) {
                    carModels[rivalId] = new Car(this, rivalId);
                    carModels[rivalId].model = rivalId;
                    carModels[rivalId].textureId = rivalId;
                    carModels[rivalId].load(true);
                }
            }
            if (Renderer.textures[7] == null) {
                Renderer.textures[7] = Renderer.createTexture(loadImage("/eff.png"));
            }

            // Map textures use slots 8 and 9 for kind 0. Every other kind uses slots 10 and 11 and
            // always loads the map/1 files. This matches the textureBase chosen for the loaded tracks
            // below.
            int index = 7 + 1;
            id = courseInfo[courseIndex][0];
            if (id == 0) {
                if (Renderer.textures[index] == null)
                    Renderer.textures[index] = Renderer.createTexture(loadImage(new StringBuffer().append("/map/").append(id).append("/map0.png").toString()));
                ++index;
                if (Renderer.textures[index] == null)
                    Renderer.textures[index] = Renderer.createTexture(loadImage(new StringBuffer().append("/map/").append(id).append("/road.png").toString()));
            } else {
                index += 2;
                if (Renderer.textures[index] == null) Renderer.textures[index] = Renderer.createTexture(loadImage("/map/1/map0.png"));
                ++index;
                if (Renderer.textures[index] == null) Renderer.textures[index] = Renderer.createTexture(loadImage("/map/1/road.png"));
            }
        } catch (Exception e) {
        }

        try {
            if (track == null)
                track = new Track(this, null);

            int lightId = 0;
            int trackKind = courseInfo[courseIndex][0];
            // Kinds above 1 share the kind-1 assets. This gives road texture slot 9 or 11 for the
            // first effect mesh.
            if (trackKind > 1) trackKind = 1;

            // Effect mesh slots 0 to 8 are filled here, nine in all, matching the nine
            // releaseAssets frees.
            if (Renderer.effectMeshes[lightId] == null) {
                createTexturedQuads(lightId, 8 + 1 + trackKind * 2, 130);
            }
            ++lightId;
            if (Renderer.effectMeshes[lightId] == null) {
                createColoredQuads(lightId, 64);
            }
            Renderer.effectMeshes[lightId].color = 0xFF282828;
            ++lightId;
            if (Renderer.effectMeshes[lightId] == null) {
                createTexturedQuads(lightId, 7, 4);
            }
            ++lightId;
            if (Renderer.effectMeshes[lightId] == null) {
                createTexturedQuads(lightId, 7, 3);
            }
            Renderer.effectMeshes[lightId].setMode(0, 1);
            ++lightId;
            if (Renderer.effectMeshes[lightId] == null) {
                createTexturedQuads(lightId, 7, 4);
            }
            ++lightId;
            if (Renderer.effectMeshes[lightId] == null) {
                createTexturedQuads(lightId, 7, 3);
            }
            Renderer.effectMeshes[lightId].setMode(0, 1);
            ++lightId;
            int quad = 0;
            final int num = 12;
            if (Renderer.effectMeshes[lightId] == null) {
                createTexturedQuads(lightId, 7, num);
            }
            Renderer.effectMeshes[lightId].setMode(0, 1);
            // 12 quads × 4 corners × 3 coordinates = 144 ints. 12 quads × 4 corners × 2 UVs = 96
            // shorts.
            int[] snow = new int[72 * 2];
            short[] uvs = new short[8 * 12];
            Transform rot = new Transform();
            float angle = 0.0F;
            float sector = 30;
            int u = 0, corner = 0;
            new Vec3();
            int scale = 4;
            int edge = 60;
            // Corner positions are scaled by scale twice and then divided by 4096. Multiplying by 4096
            // below turns them back into fixed-point ints.
            int[] corners = new int[]{-1 * scale, edge, 40 * scale, 1 * scale, edge, 40 * scale, 2 * scale, 40 * scale, edge, -2 * scale, 40 * scale, edge};

            rot.setIdentity();
            int zOffset = 0, stripWidth = 4;
            // a fan of rotated quads; every second one has its far edge pushed back
            for (quad = 0; quad < num; ++quad) {
                // A random angle from 4 to 23 degrees. The rotation by sector-angle at the end of the
                // loop tops each step up to exactly 30 degrees, so 12 quads cover 360 degrees.
                angle = ((random.nextInt() & 255) % (sector - 10)) + 4;
                rot.postRotate(angle, 0, 0, 1);
                for (corner = 0; corner < 4; ++corner) {
                    Vec3 v = new Vec3((corners[corner * 3 + 0]) * scale / 4096.0f,
                            (corners[corner * 3 + 1]) * scale / 4096.0f,
                            (corners[corner * 3 + 2]) * scale / 4096.0f);
                    float[] point = new float[]{v.x, v.y, v.z, 1};
                    rot.transform(point);
                    v.x = point[0];
                    v.y = point[1];
                    v.z = point[2];
                    zOffset = 1;
                    // Near corners get +1 on z and far corners -1. Even-numbered quads instead
                    // push their far edge back by 400.
                    if (corner >= 2) {
                        zOffset = -1;
                        if ((quad & 1) == 0) {
                            zOffset = -400;
                        }
                    }
                    snow[quad * 12 + corner * 3 + 0] = (int) (v.x * 4096);
                    snow[quad * 12 + corner * 3 + 1] = (int) (v.y * 4096);
                    snow[quad * 12 + corner * 3 + 2] = (int) (v.z * 4096) + zOffset;
                }

                // UVs are doubled. Each quad samples a 4-wide strip of a 64-wide band at v 128 to
                // 254, and u wraps to 0 at 64.
                int u0 = u * 2, v0 = 64 * 2, u1 = (u + stripWidth) * 2, v1 = v0 + 63 * 2;

                u += stripWidth;
                if (u >= 64) {
                    u = 0;
                }
                uvs[(quad << 3) + 0] = (short) (u0);
                uvs[(quad << 3) + 1] = (short) (v0);

                uvs[(quad << 3) + 2] = (short) (u1);
                uvs[(quad << 3) + 3] = (short) (v0);

                uvs[(quad << 3) + 4] = (short) (u1);
                uvs[(quad << 3) + 5] = (short) (v1);

                uvs[(quad << 3) + 6] = (short) (u0);
                uvs[(quad << 3) + 7] = (short) (v1);

                rot.postRotate((sector - angle), 0, 0, 1);
            }
            Renderer.effectMeshes[lightId].setQuads(snow, null, uvs, num, 1);

            ++lightId;
            if (Renderer.effectMeshes[lightId] == null) {
                createColoredQuads(lightId, 32);
            }
            Renderer.effectMeshes[lightId].color = 0xFF003000;

            ++lightId;
            if (Renderer.effectMeshes[lightId] == null) {
                createColoredQuads(lightId, 48);
            }
            Renderer.effectMeshes[lightId].color = 0xFF505080;
            Renderer.effectMeshes[lightId].setMode(0, 1);

            if (Renderer.effectMeshes[lightId] != null) {
                final int numPart = 48;
                // 48 streaks × 4 corners × 3 coordinates.
                int[] streaks = new int[numPart * 12];
                int pos = 0;

                // one random streak per particle, four corners each
                for (int n = 0; n < numPart; ++n) {
                    // One random int supplies everything. Bits 24–31, 16–23 and 8–15 give x, y and
                    // z centred near zero, and the low 3 bits give a length of 30 to 37. For
                    // example, 0x80402007 gives px=1, py=-63, pz=-95 and h=37.
                    int bits = random.nextInt();
                    int px = ((bits >> 24) & 255) - 127;
                    int pz = ((bits >> 8) & 255) - 127;
                    int py = ((bits >> 16) & 255) - 127;
                    int h = (bits & 7) + 30;

                    // Shifting by 3 spreads positions to about ±1024. Each streak is 4 units wide
                    // and hangs h units below its start.
                    streaks[pos++] = px << 3;
                    streaks[pos++] = py << 3;
                    streaks[pos++] = pz << 3;

                    streaks[pos++] = (px << 3) + 4;
                    streaks[pos++] = py << 3;
                    streaks[pos++] = pz << 3;

                    streaks[pos++] = (px << 3) + 4;
                    streaks[pos++] = (py - h) << 3;
                    streaks[pos++] = pz << 3;

                    streaks[pos++] = px << 3;
                    streaks[pos++] = (py - h) << 3;
                    streaks[pos++] = pz << 3;
                }
                try {
                    Renderer.effectMeshes[lightId].setLines(streaks, null, null, numPart, 4.0f);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            Game.setLoadProgress(20, 100);
            if (cars == null)
                cars = new Car[2];

            ++i;
            Renderer.setLights(new Vec3(0.0F, 60.0F, 150.0F), null);

            if (cameraRig == null) {
                cameraRig = new CameraRig();
                cameraRig.reset();
            }
            Game.setLoadProgress(40, 100);
            ++i;
            // Built once from the player's model and reused. copyFrom(..., false) below refreshes
            // it for each race.
            if (carPair == null) {
                carPair = new Car[2];
                carPair[0] = new Car(this, playerIndex);
                carPair[0].copyFrom(carModels[playerIndex], true);

                carPair[1] = new Car(this, playerIndex);
                carPair[1].copyFrom(carModels[playerIndex], true);
            }

            if (loadedTracks == null)
                loadedTracks = new Track[2];

            int id = 0;
            {
                if (skyImages == null)
                    skyImages = new Image[2 * 3];
                id = courseInfo[courseIndex][0];
                // Tracks and meshes use the clamped kind. The sky images below use the unclamped
                // kind.
                if (id > 1) id = 1;

                if (loadedTracks[id] == null) {
                    loadedTracks[id] = new Track(this, null);
                    i++;

                    if (id == 0) {
                        // meshBase and textureBase must agree with the texture slots loaded above:
                        // 8 and 9 for kind 0, 10 and 11 otherwise.
                        loadedTracks[id].meshBase = 8 + 2;
                        loadedTracks[id].textureBase = 8;
                    } else {
                        loadedTracks[id].meshBase = 8 + 32;
                        loadedTracks[id].textureBase = 8 + 2;
                    }
                    short kind = courseInfo[courseIndex][0];

                    loadedTracks[id].load(kind, courseIndex);
                    Track.buildMeshes(loadedTracks[id]);
                }

                for (i = 0; i < loadedTracks[id].parts.length; ++i) {
                    // Part files are named map0NN.obac, with the index zero-padded to two digits.
                    // For example, part 7 loads map007.obac.
                    String name = new StringBuffer().append(loadedTracks[id].path).append("map0").append((i < 10 ? "0" : "")).append(i).append(".obac").toString();
                    if (Renderer.meshes[loadedTracks[id].meshBase + i] == null) {
                        try {
                            byte[] data = RecordStore2.readResource(name);
                            if (data != null) {
                                Renderer.meshes[loadedTracks[id].meshBase + i] = new SkinnedMesh();
                                Renderer.meshes[loadedTracks[id].meshBase + i].load(data);
                                Renderer.meshes[loadedTracks[id].meshBase + i].setTexture(0, Renderer.textures[loadedTracks[id].textureBase + 0]);
                                Renderer.meshes[loadedTracks[id].meshBase + i].setTexture(1, Renderer.textures[loadedTracks[id].textureBase + 1]);
                                Renderer.meshes[loadedTracks[id].meshBase + i].setEnabled(false);
                            }
                            data = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // skyImages holds two entries per kind, normal sky and alternate sky, for three
                // kinds. Kind 2 uses the rain variants.
                int sky = courseInfo[courseIndex][0];
                if (sky == 2) {
                    if (skyImages[sky * 2 + 0] == null)
                        skyImages[sky * 2 + 0] = loadImage(new StringBuffer().append(loadedTracks[id].path).append("rain_sky.png").toString());
                    if (skyImages[sky * 2 + 1] == null)
                        skyImages[sky * 2 + 1] = loadImage(new StringBuffer().append(loadedTracks[id].path).append("rain_skyr.png").toString());
                } else {
                    if (skyImages[sky * 2 + 0] == null)
                        skyImages[sky * 2 + 0] = loadImage(new StringBuffer().append(loadedTracks[id].path).append("sky.png").toString());
                    if (skyImages[sky * 2 + 1] == null)
                        skyImages[sky * 2 + 1] = loadImage(new StringBuffer().append(loadedTracks[id].path).append("skyr.png").toString());
                }
            }
        } catch (Exception e) {
        }

        try {
            int id = courseInfo[courseIndex][0];
            if (id == 0) track = loadedTracks[0];
            else track = loadedTracks[1];

            track.setStage(courseIndex);
            Track.applyStage(track);

            int skySlot = id * 2;
            // The alternate sky is the odd slot of the pair.
            if (track.altSky) ++skySlot;
            skyImage = skyImages[skySlot];

            Renderer.effectMeshes[0].setTexture(0, Renderer.textures[track.textureBase + 1]);

            if (rivalIndex != -1) {
                carPair[1].copyFrom(carModels[rivalIndex], false);
                cars[1] = carPair[1];
                // Slot 0 is always the player and slot 1 the rival, or null when there is none.
                cars[1].effectSlot = 4;
            } else {
                cars[1] = null;
            }

            Game.setLoadProgress(70, 100);

            ++i;
            carPair[0].copyFrom(carModels[playerIndex], false);
            cars[0] = carPair[0];
            cars[0].effectSlot = 2;

            baseSteer = 120;
            steerStep = 20;
            cars[0].accelRate = 16;
            cars[0].turnRate = 128;
            // tuningApplied entries 0 to 2 raise turning, base speed with frame delay, and boost. Each
            // applies only when its value is exactly 1.
            if (tuningApplied[0] == 1) {
                cars[0].turnRate = 180;
            }
            if (tuningApplied[1] == 1) {
                baseSteer = 160;
                steerStep = 50;
            }
            if (tuningApplied[2] == 1) {
                cars[0].boostPower = 250;
            }
            int y = cars[0].params[22];
            // Top speed is stats[22] divided by 8.
            Car.setMaxSpeed(cars[0], (short) (y >> 3));
            // In mode 1 the rival keeps its unmodified top speed.
            if (cars[1] != null && gameMode != 1) {
                int speedLevel = loseStreaks[rivalIndex];
                // Values outside 0 to 15 are treated as 15.
                if (speedLevel > 15 || speedLevel < 0) speedLevel = 15;
                // Adds (1+level)/50 of the base, multiplying before dividing so integer division
                // keeps the bonus. For example, 1600 at level 4 gives 1600 + 1600*5/50 = 1760, so
                // the top speed is 220. The bonus is at most 32%.
                int rivalSpeed = cars[1].params[22] + cars[1].params[22] * (1 + speedLevel) / 50;
                Car.setMaxSpeed(cars[1], (short) (rivalSpeed >> 3));
            }
            Game.setLoadProgress(90, 100);

            ++i;
            switch (gameMode) {
                case 0:
                case 2:
                case 3:
                    try {
                        boolean hasNulls = true;
                        while (hasNulls) {
                            // Entries are separated by '^'. Each entry is "key|portrait|text", and
                            // the text holds ':'-separated lines.
                            talkLines = split(new String(RecordStore2.readResource("talk.txt"), "UTF-8"), '^');
                            if (talkLines == null)
                                continue;
                            hasNulls = false;
                        }
                    } catch (Exception e) {
                    }

                    talkTable = new int[talkLines.length][2];
                    for (i = 0; i < talkLines.length; ++i) {
                        String[] opt = split(talkLines[i], '|');
                        // talkTable holds the key in column 0 and the portrait index in column 1.
                        talkTable[i][0] = parseIntSafe(opt[0]);
                        talkTable[i][1] = parseIntSafe(opt[1]);
                        talkLines[i] = opt[2];
                    }
                    dialogLines = null;
                    break;

                case 5:
                    // replay data for each car: length-prefixed blocks after a 10-byte header
                    int o = 10, len;

                    // The player block comes first and is present only when playerIndex is not -1. The
                    // rival block follows only when rivalIndex is not -1. Both are read in this order.
                    if (playerIndex != -1) {
                        len = readInt(demoData, o);
                        o += 4;
                        byte[] data = new byte[len];
                        System.arraycopy(demoData, o, data, 0, len);
                        o += len;
                        cars[0].setReplay(data);
                    }

                    if (rivalIndex != -1) {
                        len = readInt(demoData, o);
                        o += 4;
                        byte[] data = new byte[len];
                        System.arraycopy(demoData, o, data, 0, len);
                        o += len;
                        cars[1].setReplay(data);
                    }
                    break;
            }
            Game.setLoadProgress(95, 100);
            ++i;

            cutscenePlaying = false;
            raceRunning = false;
            fullRedraw = true;
            halted = false;
            fadeLevel = 3;

            // Integer.MAX_VALUE means no mark time has been recorded yet.
            lastMarkTime = Integer.MAX_VALUE;
            Game.setLoadProgress(98, 100);
            initRace();
            Game.setLoadProgress(100, 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initRace() {

        paymentPending = !Guide.isEnabled(0);
        finishTime = 0;
        crashTotal = 0;
        // The camera starts closer in mode 2. Modes 2 and 6 use camera direction 1, and all other
        // modes use 3.
        raceTime = gameMode == 2 ? -150 : -300;
        raceResult = 0;

        int cameraDir = -1;

        switch (gameMode) {
            case 2:
            case 6:
                cameraDir = 1;
                break;
            default:
                cameraDir = 3;
                break;
        }
        placeCars(track.startSegment, cameraDir, 1);
    }

    private void releaseAssets() {
        short s = courseInfo[courseIndex][0];
        // Uses the same clamp as loadAssets, so the track freed is the one that was loaded.
        if (s > 1) s = 1;
        loadedTracks[s].release();
        loadedTracks[s] = null;
        System.gc();

        if (Renderer.textures[7] != null) {
            Renderer.textures[7] = null;
        }

        for (int i = 0; i < 9; i++) {
            if (Renderer.effectMeshes[i] != null) {
                Renderer.effectMeshes[i].release();
                Renderer.effectMeshes[i] = null;
            }
        }

        System.gc();

        for (int i = 0; i < carModels.length; ++i) {
            if (carModels[i] != null) {
                carModels[i].unload(false);
                carModels[i] = null;
            }
        }

        System.gc();
        creditLines = null;
        creditColors = null;
        talkTable = null;
        talkLines = null;
        dialogLines = null;

        for (int i = 0; i < skyImages.length; ++i)
            skyImages[i] = null;

        // Frees portrait slots 51 to 58 and slot 50, which holds the current portrait.
        for (int i = 0; i < 8; ++i) Game.images[51 + i] = null;
        Game.images[50] = null;

        System.gc();
        skyImage = null;
    }

    /**
     * Returns the next pair of dialog lines for a key, and returns false once no further entry
     * matches. Passing true restarts the search from the first entry.
     */
    private boolean selectTalk(int key, boolean restart) {
        boolean loaded = false;
        try {
            if (restart) {
                talkKey = key;
                talkPos = 0;
                dialogLines = null;
                dialogIndex = 0;
            }

            // Lines are shown two at a time. A new entry is looked up only when fewer than three
            // lines remain from dialogIndex.
            if (dialogLines == null || dialogIndex + 2 >= dialogLines.length) {
                while (talkPos < talkLines.length) {
                    int keyMatch = talkKey == talkTable[talkPos][0] ? 1 : 0;
                    if (0 == keyMatch) {
                        talkPos++;
                        continue;
                    } else {
                        dialogIndex = 0;
                        dialogLines = split(talkLines[talkPos], ':');
                        keyMatch = dialogLines.length % 2;

                        // pad or trim so the lines come in pairs
                        if (0 != keyMatch) {
                            // For an odd count, a blank last line is dropped; otherwise an empty
                            // line is appended. For example, "a:b:c" becomes a, b, c, "".
                            String[] subBefore = new String[dialogLines[dialogLines.length - 1].trim().equals("") ?
                                    dialogLines.length - 1 : dialogLines.length + 1];

                            for (int i = 0; i < subBefore.length; ++i)
                                if (i > dialogLines.length - 1)
                                    subBefore[i] = "";
                                else
                                    subBefore[i] = dialogLines[i];

                            dialogLines = subBefore;
                        }
                        // The current portrait is cleared for each entry. A negative portrait
                        // index leaves it empty.
                        Game.images[50] = null;

                        int i = talkTable[talkPos][1];
                        if (i >= 0) {
                            System.gc();
                            if (Game.images[51 + talkTable[talkPos][1]] == null) {
                                // Portrait n is loaded once into slot 51+n, and slot 50 is pointed
                                // at it.
                                loadSlotImage(51 + talkTable[talkPos][1], new StringBuffer().append("/f").append(talkTable[talkPos][1]).append("l").toString(), true);
                            }
                            Game.images[50] = Game.images[51 + talkTable[talkPos][1]];
                            // Set only for portrait 0. It keeps its old value when an entry has no
                            // portrait.
                            talkPortrait = talkTable[talkPos][1] == 0;
                        }
                        loaded = true;
                        break;
                    }
                }
                // Moves past the matched entry, so the next lookup continues with the following
                // entries.
                talkPos++;
            } else {
                dialogIndex += 2;
                loaded = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return loaded;
    }


	private void setupPhase() 
	  {
	    this.paymentPending = (!Guide.isEnabled(0));

	    this.crashTotal = 0;
	    // The default is -320. Modes 2 and 6 override it to -150.
	    this.raceTime = -320;
	    this.raceResult = 0;

	    this.timeLimit = Track.checkpoints(this.track)[0][1];

	    // Exactly one row, the first, carries the column-2 mark after setup.
	    Track.checkpoints(this.track)[0][2] = 1;
	    for (int i = 1; i < Track.checkpoints(this.track).length; i++)
	      Track.checkpoints(this.track)[i][2] = 0;

	    int i = this.track.startSegment;

	    updateActorFlags();

	    switch (this.gameMode)
	    {
	    case 0:
	      placeCars(i, 3, 1);

	      break;
	    case 1:
	      if (this.cars[1] == null)
	        placeCars(i, 3, 0);
	      else
	        placeCars(i, 3, 2);

	      break;
	    case 2:
	      this.raceTime = -150;

	      // Mode 2 places only the leading car, with no side offset.
	      short startSpeed = this.layoutB[this.stageIndex][2];
	      boolean rolling = startSpeed != 0;

	      placeCar(this.cars[0], i, 4, null, 0);

	      if (rolling)
	      {
	        // Example: startSpeed 8 gives 8*1113/4096, about 2.17. A zero entry leaves the car standing
	        // instead.
	        Car.getState(this.cars[0]).forwardSpeed =(startSpeed * 1113 / 4096f);
	        this.cars[0].moving = true;
	      }
	      else
	      {
	        this.cars[0].moving = false;
	      }

	      break;
	    case 3:
	      placeCars(i, 3, 0);

	      break;
	    case 4:
	      placeCars(i, 3, 1);

	      break;
	    case 5:
	      placeCars(i, 1, 1);

	      break;
	    case 6:
	      this.raceTime = -150;

	      placeCars(i, 1, 1);
	    }

	    Car car = this.cars[0];

	    // Fixed point 20.12: multiply by 4096, and shift products right by 12. Example: dir.x 0.5
	    // becomes 2048, and 2048*10000>>12 = 5000, so cameraTargetX is 5000/4096 (about 1.22) ahead of
	    // pos.x.
	    this.cameraTargetX = ((int)(car.position.x * 4096f) + ((int)(car.velocity.x * 4096f) * 10000 >> 12));
	    this.cameraTargetZ = ((int)(car.position.z * 4096f) + ((int)(car.velocity.z * 4096f) * 10000 >> 12));
	  }

	private void startRound()
	  {
	    this.countdownPhase = -300;
	    this.countdownActive = 1;

	    int j = this.cars[0].restartSegment;

	    if (this.track.reversed)
	    {
	      // An active track keeps the start index at least 10 past track.limit. Otherwise it is
	      // kept at least 10 before it.
	      if (j < this.track.goalSegment + 10)
	        j = this.track.goalSegment + 10;
	    }
	    else if (j > this.track.goalSegment - 10)
	    {
	      j = this.track.goalSegment - 10;
	    }

	    placeCars(j, 3, 1);

	    if (this.pauseState == 0) {
			Game.setSoftKeys(2, 1);
		}
	    // This adds to the limit set in setupPhase. Calling startRound again without setupPhase
	    // extends it further.
	    this.timeLimit += 6000;

	    int grandTotal = 0;
	    for (int k = 0; k < Track.checkpoints(this.track).length; k++) {
			grandTotal += Track.checkpoints(this.track)[k][1];
		}

	    for (int k = 0; k < this.cars.length; k++) {
	      Car car = this.cars[k];

	      if (car != null)
	      {
	        Car.setVisible(this.cars[k], true);
	        // Example: a column-1 total of 1200 gives (1200+500)/10 = 170.
	        car.startRace((grandTotal + 500) / 10, 4, -1);
	        Car.setSteering(car, true);
	        Car.setThrottle(car, true);
	        Car.setBraking(car, true);
	        Car.setDriftControl(car, true);
	      }
	    }

	    // difficulty selects the camera view here, one of -4 to 2. Any other value leaves the
	    // camera untouched apart from cameraPosition and fogEnabled.
	    updateCamera(this.cameraMode, 0);

	    this.raceRunning = true;
	    this.fullRedraw = true;

	    this.cueMuted = false;
	    this.cueCooldown = 0;
	    this.activeCue = -1;
	    this.pendingCue = -1;
	    this.cueTicks = 0;

	    Track.setCurve(this.track, 0);
	    Track.setCurveIndex(this.track, 0);

	    this.driftTicks = 0;
	    this.leadingLane = 0;
	    this.laneTimer = 0;

	    this.musicId = -1;
	    resetSlots();
	    // Example: a screen width of 240 gives x = 120 - 70 = 50.
	    allocSlot(-1, 38, 2, -1, (Game.screenWidth >> 1) - 40 - 30, 28, 32, 522);

	    // The track is flagged ready only for counter 0 in modes 0 and 2.
	    if ((this.gameMode == 2 && this.stageIndex == 0) || (this.gameMode == 0 && this.stageIndex == 0)) {
	      this.track.guideVisible = true;
	    }
	    this.track.visibleArea = 0;
	    this.track.loadedArea = -1;

	    this.raceResult = 0;
	  }

	private void updateActorFlags()
	  {
	    // The leading car always gets 48. The second car gets 0 in modes 1 and 2, which clears bit
	    // 0x20 and makes placeCars line both cars up without a side offset.
	    int leaderFlags = 48;
	    int secondFlags = 48;

	    switch (this.gameMode)
	    {
	    case 1:
	      secondFlags = 0;

	      break;
	    case 2:
	      secondFlags = 0;
	    }

	    if (this.cars[1] != null) {
	      this.cars[1].flags = secondFlags;
	    }
	    if (this.cars[0] != null) {
	      this.cars[0].flags = leaderFlags;
	    }
	  }

	/**
	 * Places both cars with attach mode 0.
	 */
	private void snapTo(int segment)
	  {
	    placeCars(segment, 0, 0);
	  }

	/**
	 * Puts both cars on the segment, car 0 in attach mode playerState and car 1 in rivalState.
	 * Both cars are stopped and their lap is reset to -1.
	 */
	private void placeCars(int segment, int playerState, int rivalState) {
	    // Flags are refreshed first so the 0x20 check below sees the current mode.
	    updateActorFlags();

	    Car car = this.cars[0];
	    Car car2 = this.cars[1];

	    // set when the two cars share the lane, so neither gets a side offset
	    boolean sameLane = false;

	    if (car2 == null) {
				sameLane = true;
			} else if ((car2.flags & 0x20) == 0) {
				sameLane = true;
			}
	    if (car2 != null)
	    {
	      car2.restartSegment = -1;
	      car2.throttle = 0;
	      car2.moving = false;
	      car2.heading = 0;

	      // The two cars get opposite offsets of 150 (about 0.037 units) on either side of the
	      // segment point.
	      placeCar(this.cars[1], segment, rivalState, null, sameLane ? 0 : 150);
	    }

	    car.restartSegment = -1;
	    car.throttle = 0;
	    car.moving = false;
	    car.heading = 0;

	    placeCar(this.cars[0], segment, playerState, null, sameLane ? 0 : -150);

	    // Runs only after both cars are moved, so the tile set starts from the new placement.
	    this.cameraRig.resetSmoothing();
	  }

	/**
	 * Places the camera for the given view mode; positions are 20.12 fixed point.
	 */
	private void updateCamera(int view, int i) {
	    Car car = this.cars[0];
	    Vec3 flatDirection = new Vec3();

	    this.cameraPosition = car.segment;

	    this.fogEnabled = true;

	    switch (view)
	    {
	    case -4:
	      {
	        Vec3 direction = this.cars[0].velocity;
	        Vec3 carPos = new Vec3();

	        carPos.x = (this.cars[0].position.x);
	        carPos.y = (this.cars[0].position.y);
	        carPos.z = (this.cars[0].position.z);

	        int originY = (int)(this.cameraRig.origin.y * 4096.0F);
	        int carY = (int)((this.cars[0].position.y - this.track.cameraTarget.y) * 4096.0F);

	        this.cameraRig.setTarget(0.061035156F, 4.8828125F, 85.0F);

	        this.track.cameraTarget.x = (carPos.x);
	        this.track.cameraTarget.y = (carPos.y);
	        this.track.cameraTarget.z = (carPos.z);

	        // Each car's matrix translation (indices 3, 7 and 11 of the row-major M3G matrix) is
	        // rewritten relative to cameraTarget. The view is then built around the origin, so
	        // cameraTarget must be set before this loop.
	        for (int idx = 0; idx < 2; idx++)
	        {
	          if (this.cars[idx] == null)
	          {
	            continue;
	          }

	          float[] matrix = new float[16];
	          this.cars[idx].transform.get(matrix);
	          matrix[3] = ((this.cars[idx].position.x - this.track.cameraTarget.x));
	          matrix[7] = ((this.cars[idx].position.y - this.track.cameraTarget.y));
	          matrix[11] = ((this.cars[idx].position.z - this.track.cameraTarget.z));

	          this.cars[idx].transform.set(matrix);
	        }

	        carPos.x = 0.0F;
	        carPos.y = 0.0F;
	        carPos.z = 0.0F;

	        int eyeDistance = 530;
	        int dropLimit = 700;

	        // The eye sits 530 back along the car's direction. It is raised by 10 when the car is
	        // more than 700 below the tile set's origin height.
	        int eyeDx = (int)(direction.x * 4096.0F) * eyeDistance >> 12;
	        int eyeDz = (int)(direction.z * 4096.0F) * eyeDistance >> 12;

	        this.cameraRig.setSegmentTurned(carPos.x - eyeDx / 4096.0F, (originY + (carY + dropLimit > originY ? 10 : 0)) / 4096.0F, carPos.z - eyeDz / 4096.0F, carPos.x, carPos.y + 0.048828125F, carPos.z, car.heading / -4);

	        break;
	      }
	    // Falls through into -3 on purpose. Clearing cameraCommand and lastSegment makes updateFollow
	    // start again from range 1 and rerun its one-time range setup.
	    case -2:
	      this.cameraCommand = 0;
	      this.lastSegment = -1;
	    case -3:
	      try
	      {
	        updateFollow(car.segment);
	        // The car is hidden while cameraCommand is 3, which selects view 1. That view puts the eye
	        // at the car's own position.
	        Car.setVisible(car, this.cameraCommand != 3);
	      } catch (Exception e) {
	        e.printStackTrace();
	      }
	      break;
	    case -1:
	      {
	        this.fogEnabled = false;

	        Vec3 direction = this.track.vectorAt(car.segment, 1);
	        Vec3 point = this.track.vectorAt(car.segment, 0);

	        point.y += 0.024414062F;

	        int eyeDistance = 480;

	        this.track.cameraTarget.x = (point.x);
	        this.track.cameraTarget.y = (point.y);
	        this.track.cameraTarget.z = (point.z);

	        float scale = 1.0F;

	        for (int idx = 0; idx < 2; idx++)
	        {
	          if (this.cars[idx] == null)
	          {
	            continue;
	          }

	          float[] matrix = new float[16];
	          this.cars[idx].transform.get(matrix);
	          matrix[3] = ((this.cars[idx].position.x - this.track.cameraTarget.x) * scale);
	          matrix[7] = ((this.cars[idx].position.y - this.track.cameraTarget.y) * scale);
	          matrix[11] = ((this.cars[idx].position.z - this.track.cameraTarget.z) * scale);

	          this.cars[idx].transform.set(matrix);
	        }

	        this.cameraRig.setTarget(0.009765625F, 4.8828125F, 85.0F);

	        point.x = 0.0F;
	        point.y = 0.0F;
	        point.z = 0.0F;

	        // The eye is placed 480 along the track direction at the car's segment. The point is
	        // lifted 100 (0.024414062 = 100/4096).
	        int eyeDx = (int)(direction.x * 4096.0F) * eyeDistance >> 12;
	        int eyeDz = (int)(direction.z * 4096.0F) * eyeDistance >> 12;

	        this.cameraRig.setSegment(point.x + eyeDx / 4096.0F, point.y + 0.026855469F, point.z + eyeDz / 4096.0F, point.x, point.y, point.z);

	        break;
	      }
	    case 0:
	      {
	        Vec3 direction = this.cars[0].velocity;
	        Vec3 carPos = this.cars[0].position;

	        abs(car.heading);

	        int lead = 350;
	        int eyeDistance = 710;

	        flatDirection.x = direction.x;
	        flatDirection.z = direction.z;
	        flatDirection.y = 0.0F;
	        flatDirection.normalize();

	        // The target is 350 ahead of the car and 60 above it. The eye is 710 behind along the
	        // flattened direction and 125 up.
	        int targetX = (int)(carPos.x * 4096.0F) + ((int)(direction.x * 4096.0F) * lead >> 12);
	        int targetZ = (int)(carPos.z * 4096.0F) + ((int)(direction.z * 4096.0F) * lead >> 12);
	        int targetY = (int)(carPos.y * 4096.0F) + 60 + 0;

	        int eyeDx = (int)(flatDirection.x * 4096.0F) * -eyeDistance >> 12;
	        int eyeDz = (int)(flatDirection.z * 4096.0F) * -eyeDistance >> 12;
	        int eyeHeight = 125;

	        this.cameraRig.setTarget(0.012207031F, 4.8828125F, 85.0F);

	        this.track.cameraTarget.x = (targetX / 4096.0F);
	        this.track.cameraTarget.y = (targetY / 4096.0F);
	        this.track.cameraTarget.z = (targetZ / 4096.0F);

	        for (int idx = 0; idx < 2; idx++)
	        {
	          if (this.cars[idx] == null)
	          {
	            continue;
	          }

	          float[] matrix = new float[16];
	          this.cars[idx].transform.get(matrix);
	          matrix[3] = (this.cars[idx].position.x - this.track.cameraTarget.x);
	          matrix[7] = (this.cars[idx].position.y - this.track.cameraTarget.y);
	          matrix[11] = (this.cars[idx].position.z - this.track.cameraTarget.z);

	          this.cars[idx].transform.set(matrix);
	        }

	        int originX = 0; int originY = 0; int originZ = 0;

	        this.cameraRig.setSegmentTurned((originX + eyeDx) / 4096.0F, (originY + eyeHeight) / 4096.0F, (originZ + eyeDz) / 4096.0F, originX / 4096.0F, originY / 4096.0F, originZ / 4096.0F, car.heading / 3);

	        break;
	      }
	    case 1:
	      {
	        Vec3 direction = car.velocity;
	        Vec3 carPos = new Vec3();

	        carPos.x = car.position.x;
	        carPos.y = car.position.y;
	        carPos.z = car.position.z;

	        applyPerspective(0.012207031F, 4.8828125F, 85.0F);

	        int originWeight = 2;

	        this.track.cameraTarget.x = carPos.x;
	        this.track.cameraTarget.y = carPos.y;
	        this.track.cameraTarget.z = carPos.z;

	        for (int idx = 0; idx < 2; idx++)
	        {
	          if (this.cars[idx] == null)
	          {
	            continue;
	          }

	          float[] matrix = new float[16];
	          this.cars[idx].transform.get(matrix);
	          matrix[3] = ((this.cars[idx].position.x - this.track.cameraTarget.x));
	          matrix[7] = ((this.cars[idx].position.y - this.track.cameraTarget.y));
	          matrix[11] = ((this.cars[idx].position.z - this.track.cameraTarget.z));

	          this.cars[idx].transform.set(matrix);
	        }

	        carPos.x = 0.0F;
	        carPos.y = 0.0F;
	        carPos.z = 0.0F;

	        // Blends a height of 100 with origin.y in 8:2 parts out of 10. With origin.y 0 this
	        // gives 80.
	        int eyeY = ((int)(carPos.y * 4096.0F) + 100) * (10 - originWeight) + (int)this.cameraRig.origin.y * originWeight;
	        eyeY /= 10;

	        int aheadX = (int)(direction.x * 4096.0F) * 500 >> 12;
	        int aheadZ = (int)(direction.z * 4096.0F) * 500 >> 12;

	        this.cameraRig.setSegment(carPos.x, eyeY / 4096.0F, carPos.z, carPos.x + aheadX / 4096.0F, carPos.y + 0.024414062F, carPos.z + aheadZ / 4096.0F);

	        break;
	      }
	    case 2:
	      {
	        Vec3 direction = car.velocity;
	        Vec3 carPos = new Vec3();

	        int headingDistance = abs(car.heading);

	        // The look-ahead grows and the target drops with the heading distance. Example: headingDistance
	        // 100 gives 700 ahead and a target height of 50.
	        int lookAhead = 600 + headingDistance;

	        int targetHeight = 100 - (headingDistance >> 1);

	        carPos.x = car.position.x;
	        carPos.y = car.position.y;
	        carPos.z = car.position.z;

	        applyPerspective(0.012207031F, 3.6621094F, 85.0F);

	        this.track.cameraTarget.x = carPos.x;
	        this.track.cameraTarget.y = carPos.y;
	        this.track.cameraTarget.z = carPos.z;

	        for (int idx = 0; idx < 2; idx++)
	        {
	          if (this.cars[idx] == null)
	          {
	            continue;
	          }

	          float[] matrix = new float[16];
	          this.cars[idx].transform.get(matrix);
	          matrix[3] = ((this.cars[idx].position.x - this.track.cameraTarget.x));
	          matrix[7] = ((this.cars[idx].position.y - this.track.cameraTarget.y));
	          matrix[11] = ((this.cars[idx].position.z - this.track.cameraTarget.z));

	          this.cars[idx].transform.set(matrix);
	        }

	        carPos.x = 0.0F;
	        carPos.y = 0.0F;
	        carPos.z = 0.0F;

	        int eyeDx = (int)(direction.x * 4096.0F) * 500 >> 12;
	        int eyeDz = (int)(direction.z * 4096.0F) * 500 >> 12;

	        int aheadX = (int)(direction.x * 4096.0F) * lookAhead >> 12;
	        int aheadZ = (int)(direction.z * 4096.0F) * lookAhead >> 12;

	        this.cameraRig.setSegmentTurned(carPos.x - eyeDx / 4096.0F, carPos.y + 0.07324219F, carPos.z - eyeDz / 4096.0F, carPos.x + aheadX / 4096.0F, carPos.y + targetHeight / 4096.0F, carPos.z + aheadZ / 4096.0F, car.heading / 4);

	        break;
	      }
	    }
	  }

	/**
	 * Follows the car with the camera set up for the track range covering the given position.
	 */
	private void updateFollow(int segment)
	  {
	    this.cameraPosition = segment;
	    this.fogEnabled = false;

	    Car car = this.cars[0];

	    if (this.position == null)
	    {
	      this.position = new Vec3();
	    }

	    int rangeIndex = this.lastSegment;

	    if (this.lastSegment < 0)
	    {
	      rangeIndex = 1;
	    }
	    else if (this.cameraCommand == 1)
	    {
	      rangeIndex = 0;
	    }
	    else if (this.cameraCommand == 2)
	    {
	      updateCamera(0, 0);
	      return;
	    }
	    else if (this.cameraCommand == 3)
	    {
	      updateCamera(1, 0);
	      return;
	    }
	    else if (this.cameraCommand == 4)
	    {
	      updateCamera(2, 0);
	      return;
	    }
	    else
	    {
	      // The forward search starts at the range after the current one and never wraps. If no
	      // later range covers segment, rangeIndex stays unchanged.
	      if (Track.getRanges(this.track)[rangeIndex][1] > segment || Track.getRanges(this.track)[rangeIndex][2] < segment) {
	        for (int k = rangeIndex + 1; k < Track.getRanges(this.track).length; k++) {
	          int[] candidate = Track.getRanges(this.track)[k];

	          if (candidate[1] <= segment && segment <= candidate[2]) {
	            rangeIndex = k; break;
	          }
	        }
	      }

	      // Range 2 wins over any range found above whenever it covers segment, even if an earlier range
	      // also covers it.
	      if ((Track.getRanges(this.track)[2][1] <= segment) && (Track.getRanges(this.track)[2][2] >= segment)) {
	        rangeIndex = 2;
	      }
	    }
	    // A range change makes both range types below redo their one-time setup and drops the tile
	    // set's smoothing. If range is null, lastSegment has still been updated before the return.
	    boolean rangeChanged = rangeIndex != this.lastSegment;

	    int[] range = Track.getRanges(this.track)[rangeIndex];

	    if (rangeChanged)
	    {
	      this.lastSegment = rangeIndex;
	      this.cameraRig.resetSmoothing();
	    }

	    if (range == null) {
			return;
		}

	    switch (range[0])
	    {
	    case 0:
	    case 1:
	      {
	        int segmentDistance = range[7];
	        Vec3 eye = new Vec3();
	        Vec3 look = new Vec3();

	        if (rangeChanged)
	        {
	          this.position = this.track.vectorAt(range[3], 0);
	          this.position.x += range[4] / 4096.0F;
	          this.position.y += range[5] / 4096.0F;
	          this.position.z += range[6] / 4096.0F;

	          this.cameraRig.setTarget(0.024414062F, 4.8828125F, 85.0F);
	        }

	        // Predicted car point: prev plus dir times throttle. x and z shift by 9 and y by 8, so
	        // the vertical lead is double. Example: dir.x 1.0 (4096) with throttle 64 gives
	        // 4096*64>>9 = 512, a lead of 0.125.
	        int predictedX = (int)(car.lastPosition.x * 4096.0F) + ((int)(car.velocity.x * 4096.0F) * car.throttle >> 9);
	        int predictedY = (int)(car.lastPosition.y * 4096.0F) + ((int)(car.velocity.y * 4096.0F) * car.throttle >> 8);
	        int predictedZ = (int)(car.lastPosition.z * 4096.0F) + ((int)(car.velocity.z * 4096.0F) * car.throttle >> 9);

	        int eyeX = (int)(this.position.x * 4096.0F);
	        int eyeY = (int)(this.position.y * 4096.0F);
	        int eyeZ = (int)(this.position.z * 4096.0F);

	        // With segmentDistance 0, or with the camera already on the predicted point, the
	        // anchor is used as is. When range[8] is 0 the camera trails segmentDistance behind
	        // the car along the camera-to-car line. Otherwise it moves segmentDistance from the
	        // anchor toward the car, recomputed from the anchor each call.
	        if ((segmentDistance != 0) && ((eyeX != predictedX) || (eyeY != predictedY) || (eyeZ != predictedZ)))
	        {
	          Vec3 v3 = new Vec3((predictedX - eyeX) / 4096.0F, (predictedY - eyeY) / 4096.0F, (predictedZ - eyeZ) / 4096.0F);

	          v3.normalize();

	          int stepX = (int)(v3.x * 4096.0F) * segmentDistance >> 12;
	          int stepY = (int)(v3.y * 4096.0F) * segmentDistance >> 12;
	          int stepZ = (int)(v3.z * 4096.0F) * segmentDistance >> 12;

	          if (range[8] == 0)
	          {
	            eyeX = predictedX - stepX;
	            eyeY = predictedY - stepY;
	            eyeZ = predictedZ - stepZ;
	          }
	          else {
					eyeX += stepX; eyeY += stepY; eyeZ += stepZ;
				}
	        }

	        // A range with range[8] of 1 reports its anchor segment as the current position
	        // instead of the car's.
	        if (range[8] == 1) {
				this.cameraPosition = range[3];
			}

	        eye.x = (eyeX / 4096.0F);
					eye.y = (eyeY / 4096.0F);
					eye.z = (eyeZ / 4096.0F);
					look.x = ((predictedX - eyeX) / 4096.0F);
					look.y = ((predictedY - eyeY) / 4096.0F);
					look.z = ((predictedZ - eyeZ) / 4096.0F);

					this.track.cameraTarget.x = eye.x;
					this.track.cameraTarget.y = eye.y;
					this.track.cameraTarget.z = eye.z;

	        for (int idx = 0; idx < 2; idx++)
	        {
	          if (this.cars[idx] == null)
	          {
	            continue;
	          }

	          float[] matrix = new float[16];
	          this.cars[idx].transform.get(matrix);
	          matrix[3] = ((this.cars[idx].position.x - this.track.cameraTarget.x));
	          matrix[7] = ((this.cars[idx].position.y - this.track.cameraTarget.y));
	          matrix[11] = ((this.cars[idx].position.z - this.track.cameraTarget.z));

	          this.cars[idx].transform.set(matrix);
	        }

	        eye.x = 0.0F;
	        eye.y = 0.0F;
	        eye.z = 0.0F;

	        this.cameraRig.setSegment(eye.x, eye.y, eye.z, look.x, look.y, look.z);

	        break;
	      }
	    case 2:
	      {
	        int length = range[3];
	        // The angle is in 4096 steps per turn, so 1024 is 90 degrees. Java's % keeps the sign,
	        // so a negative value stays negative.
	        int rotation1 = range[5] % 4096;

	        if (rangeChanged)
	        {
	          Vec3 direction = this.track.vectorAt(car.segment, 1);

	          this.rotation = new Transform();

	          this.rotation.setIdentity();
	          this.rotation.postRotate(rotation1 * 360 / 4096.0F, 0.0F, 1.0F, 0.0F);

	          this.position.x = direction.x;
	          this.position.y = direction.y;
	          this.position.z = direction.z;

	          float[] vec = new float[4];

	          vec[0] = this.position.x;
	          vec[1] = this.position.y;
	          vec[2] = this.position.z;
	          vec[3] = 1.0F;

	          this.rotation.transform(vec);

	          this.position.set(vec[0], vec[1], vec[2]);

	          int scaledX = (int)(this.position.x * 4096.0F) * length >> 12;
	          this.position.x = (scaledX / 4096.0F);

	          int scaledY = (int)(this.position.y * 4096.0F) * length >> 12;
	          this.position.y = (scaledY / 4096.0F);

	          int scaledZ = (int)(this.position.z * 4096.0F) * length >> 12;
	          this.position.z = (scaledZ / 4096.0F);

	          // The first perspective argument is never taken from below 100 (1/4096 units) here.
	          int near = max(100, length * 3 / 4);

	          this.cameraRig.setTarget(near / 4096.0F, 4.8828125F, 85.0F);
	        }

	        Vec3 heading = new Vec3();

	        heading.x = car.velocity.x;
	        heading.y = car.velocity.y;
	        heading.z = car.velocity.z;

	        float[] vector = new float[4];
	        vector[0] = heading.x;
	        vector[1] = heading.y;
	        vector[2] = heading.z;
	        vector[3] = 1.0F;

	        // this.rotation is only built on the frame a type-2 range is entered (rangeChanged is true
	        // then), so it always exists by the time this runs.
	        this.rotation.transform(vector);

	        heading.set(vector[0], vector[1], vector[2]);

	        heading.y = 0.0F;

	        // A car heading straight up or down flattens to a zero vector, so normalizing is
	        // skipped then.
	        if ((heading.x != 0.0F) || (heading.z != 0.0F))
	        {
	          heading.normalize();
	        }
	        int seek = range[6];
	        int rangeHeight = range[4];

	        int dx = (int)(heading.x * 4096.0F) * length >> 12;
	        int dz = (int)(heading.z * 4096.0F) * length >> 12;

	        // Blends the fresh orbit point toward the stored position by seek/4096. seek 4096
	        // keeps the stored position, 0 takes the fresh point, and 2048 lands halfway.
	        dx += ((int)(this.position.x * 4096.0F) - dx) * seek >> 12;
	        this.position.x = (dx / 4096.0F);
	        dz += ((int)(this.position.z * 4096.0F) - dz) * seek >> 12;
	        this.position.z = (dz / 4096.0F);

	        // The camera height is the average of range[4] and the current height. Example: 200
	        // and 600 (in 1/4096) give 400.
	        rangeHeight += (int)(this.position.y * 4096.0F);
	        rangeHeight >>= 1;

	        this.position.y = (rangeHeight / 4096.0F);

	        Vec3 target = new Vec3();
	        target.x = car.position.x;
	        target.y = car.position.y;
	        target.z = car.position.z;

	        this.track.cameraTarget.x = target.x;
					this.track.cameraTarget.y = target.y;
					this.track.cameraTarget.z = target.z;

	        for (int idx = 0; idx < 2; idx++)
	        {
	          if (this.cars[idx] == null)
	          {
	            continue;
	          }

	          float[] matrix = new float[16];
	          this.cars[idx].transform.get(matrix);
	          matrix[3] = ((this.cars[idx].position.x - this.track.cameraTarget.x));
	          matrix[7] = ((this.cars[idx].position.y - this.track.cameraTarget.y));
	          matrix[11] = ((this.cars[idx].position.z - this.track.cameraTarget.z));

	          this.cars[idx].transform.set(matrix);
	        }

	        target.x = 0.0F;
	        target.y = 0.0F;
	        target.z = 0.0F;

	        float targetX = target.x; float targetY = target.y; float targetZ = target.z;

	        float eyeX = this.position.x;
					float eyeY = this.position.y;
							float eyeZ = this.position.z;

	        this.cameraRig.setSegmentTurned(eyeX, eyeY, eyeZ, targetX, targetY, targetZ, car.heading / 3);

	        break;
	      }
	    }
	  }


	/**
	 * A null car is ignored. A direction override counts only if one component is non-zero at
	 * 1/4096 precision. sideOffset is the sideways offset.
	 */
	private void placeCar(Car car, int segment, int state, Vec3 direction, int sideOffset)
	  {
	    if (car == null)
			{
				return;
			}

	    car.segment = (segment);
	    car.position = this.track.vectorAt(segment, 0);
	    car.velocity = this.track.vectorAt(segment, 1);

	    if (sideOffset != 0)
	    {
	      if (!(direction == null) && (((int)(direction.x * 4096.0F) != 0) || ((int)(direction.y * 4096.0F) != 0) || ((int)(direction.z * 4096.0F) != 0)))
	      {
	        car.velocity.x = (direction.x);
	        car.velocity.y = (direction.y);
	        car.velocity.z = (direction.z);

	        car.velocity.normalize();
	      }

	      // sideways offset, perpendicular to the driving direction
	      int dx = (int)(car.velocity.z * 4096.0F) * sideOffset >> 12;
	      // Example: dir (0, 0, 1) with sideOffset 150 moves x by -150/4096 and leaves z unchanged.
	      car.position.x = (car.position.x - dx / 4096.0F);

	      int dz = (int)(car.velocity.x * 4096.0F) * sideOffset >> 12;
	      car.position.z = (car.position.z + dz / 4096.0F);
	    }

	    // attach runs after pos and dir are final, so it sees the offset position.
	    car.setState(state, this.track, segment);

	    if ((Car.getState(car) != null) && (direction != null))
	    {
	      // The caller's vector is overwritten with (0, 0, -length) before being passed on.
	      int length = clampedLength(direction);

	      direction.x = 0.0F;
						direction.y = 0.0F;
							direction.z = -length / 4096.0F;

	      Car.setLocalVelocity(car, direction);
	    }
	  }


   /**
    * Draws only when the car has a mesh index, flag 32 is set and Car.isVisible agrees. With flag
    * 64 also set, the shared light is dimmed to 0.5 for this draw and then set to 2.0, so later
    * draws see 2.0.
    */
   public void renderSprite(CameraRig rig, Car car, int layer, int z, boolean clear) {
      if (car != null) {
         int id = car.meshIndex;
         if (id >= 0) {
            if ((car.flags & 32) != 0) {
               if (Car.isVisible(car)) {
                  boolean dimmed = (car.flags & 96) == 96;
                  Transform mat = new Transform(rig.transform);
                  mat.postMultiply(car.transform);
                  // 1/4096: fixed-point model units to world units
                  float zScale;
                  mat.postScale(zScale = 0.00024414062F, zScale, zScale);
                  if (dimmed) {
                     Renderer.brightAmbient.setIntensity(0.5F);
                  }

                  Renderer.meshes[id].render(Renderer.g3d, mat);
                  if (dimmed) {
                     Renderer.brightAmbient.setIntensity(2.0F);
                  }

               }
            }
         }
      }
   }

   /**
    * Like renderSprite, but draws the car's model and draws nothing in multiplayer. Any exception
    * is printed and not passed to the caller.
    */
   public void renderNode(CameraRig rig, Car car) {
      if (car != null) {
         if (car.meshIndex >= 0) {
            if ((car.flags & 32) != 0) {
               try {
                  if (Car.isVisible(car)) {
                     boolean zScale = (car.flags & 96) == 96;
                     Transform mat = new Transform(rig.transform);
                     mat.postMultiply(car.transform);
                     float debug;
                     mat.postScale(debug = 0.00024414062F, debug, debug);
                     if (zScale) {
                        Renderer.brightAmbient.setIntensity(0.5F);
                     }

                     if (!replayRecording) {
                        Renderer.effectMeshes[car.effectIndex].render(Renderer.g3d, mat, false);
                     }

                     if (zScale) {
                        Renderer.brightAmbient.setIntensity(2.0F);
                     }
                  }
               } catch (Exception e) {
                  e.printStackTrace();
               }

            }
         }
      }
   }

   /**
    * Models 0 and 1 get their flag only when fog is enabled and screenEffects is nonzero. The marker
    * lookup reads entities[0], so a car must exist whenever the track has a marker.
    */
   public void renderEntity(CameraRig rig, Track course, int layer, int z) {
      if (rig != null && course != null) {
         Transform mat = new Transform(course.baseTransform);
         boolean highlight = true;
         if (!this.fogEnabled) {
            highlight = false;
         }

         if (this.screenEffects == 0) {
            highlight = false;
         }

         float zScale;
         mat.postScale(zScale = 0.00024414062F, zScale, zScale);
         Renderer.effectMeshes[0].render(Renderer.g3d, mat, highlight);
         Renderer.effectMeshes[1].render(Renderer.g3d, mat, highlight);
         if (this.track.hasMarker) {
            // Position converted to 1/4096 fixed point for guideLineState.
            int color = this.track.guideLineState(this.cars[0].guideSegment,
                    (int) (this.cars[0].position.x * 4096.0F),
                    (int) (this.cars[0].position.z * 4096.0F));
            // Result 1 draws model 7 steadily in one colour. Any other result sets the other
            // colour, and of those only 0 is drawn.
            if (color == 1) {
               Renderer.effectMeshes[7].color = -16744641;
            } else {
               Renderer.effectMeshes[7].color = -8454144;
            }

            // blinks while guideLineState reports 0
            if (color == 0 && this.frameCounter % 4 < 2) {
               Renderer.effectMeshes[7].render(Renderer.g3d, mat, true);
            }

            if (color == 1) {
               Renderer.effectMeshes[7].render(Renderer.g3d, mat, true);
            }
         }

         // The random yaw is applied after the marker draw, so only model 8 gets it. Model 8 is
         // drawn when the low 4 bits of lap are 1, as in laps 1, 17 and 33.
         mat.postRotate((this.random.nextInt() & 4095) / 4096.0F * 360.0F, 0.0F, 1.0F, 0.0F);
         float yaw = rig.yawVelocity * 360;
         float pitch = rig.pitchVelocity * 360;

         if ((this.lap & 15) == 1) {
            Renderer.effectMeshes[8].render(Renderer.g3d, mat, false);
         }

      }
   }

   /**
    * Draws each visible part at its offset from the course origin, relative to rig.origin,
    * and rotated by rig.transform without its translation. Part i uses mesh firstMeshIndex
    * + i, and null meshes are skipped.
    */
   public void renderParts(CameraRig rig, Track course, int layer, int z) {
      for (int i = 0; i < course.partCount; i++) {
         SlotState part = course.parts[i];
         if (course.parts[i].visible) {
            Transform mat = new Transform();
            float[] modelTrans = new float[16];
            rig.transform.get(modelTrans);
            float[] orientation = new float[16];
            System.arraycopy(modelTrans, 0, orientation, 0, 16);
            // keep only the rotation, then put the part's camera-relative position in as translation
            orientation[3] = 0.0F;
            orientation[7] = 0.0F;
            orientation[11] = 0.0F;
            mat.set(orientation);
            float partW = 1.0F;
            float[] vector1 = new float[]{(course.parts[i].position.x - course.origin.x) * partW - rig.origin.x, (course.parts[i].position.y - course.origin.y) * partW - rig.origin.y, (course.parts[i].position.z - course.origin.z) * partW - rig.origin.z, 1.0F};
            mat.transform(vector1);
            // Transform.get is row-major, so elements 3, 7 and 11 form the translation column.
            orientation[3] = vector1[0];
            orientation[7] = vector1[1];
            orientation[11] = vector1[2];
            mat.set(orientation);
            int idx = course.meshBase + i;
            if (Renderer.meshes[idx] != null) {
               float scale;
               mat.postScale(scale = 0.00024414062F, scale, scale);
               Renderer.meshes[idx].render(Renderer.g3d, mat);
            }
         }
      }

   }

   /**
    * Rounds the 240-pixel area up to a multiple of 8 wide and 16 high. 240 is already both, while
    * 241 would give 248 and 256.
    */
   public void applyPerspective(float x, float y, float z) {
      int cutWidth = 240;
      int cutHeight = 240;
      int blockWidth = cutWidth >> 3;
      if ((cutWidth & 7) != 0) {
         ++blockWidth;
      }

      blockWidth <<= 3;
      int blockHeight = cutHeight >> 4;
      if ((cutHeight & 15) != 0) {
         ++blockHeight;
      }

      blockHeight <<= 4;
   }

   /**
    * Length in 1/4096 units. It saturates to Integer.MAX_VALUE when any component exceeds 32767
    * (just under 8.0) or when the squared sum passes the int range, which three components near
    * that limit can do. A zero vector gives 0. Example: (1, 0, 0) gives 4096.
    */
   public int clampedLength(Vec3 vector) {
      int x = (int) (vector.x * 4096.0F);
      int y = (int) (vector.y * 4096.0F);
      int z = (int) (vector.z * 4096.0F);
      if (abs(x) <= 32767 && abs(y) <= 32767 && abs(z) <= 32767) {
         long length = (long) x * (long) x + (long) y * (long) y + (long) z * (long) z;
         if (length > 2147483647L) {
            return Integer.MAX_VALUE;
         } else {
            return length <= 0L ? 0 : (int) Math.sqrt((double) length);
         }
      } else {
         return Integer.MAX_VALUE;
      }
   }

   /**
    * Length in 1/4096 units that never saturates. Each quartering of the square halves the root,
    * so the root is shifted left once per step and loses that many low bits. Example: a square of
    * 2^33 needs two steps to reach 2^29, whose root 23170 becomes 92680 against an exact 92681.
    */
   private static int scaledLength(Vec3 vector) {
      int x = (int) (vector.x * 4096.0F);
      int y = (int) (vector.y * 4096.0F);
      int z = (int) (vector.z * 4096.0F);
      long length = (long) x * (long) x + (long) y * (long) y + (long) z * (long) z;
      int shift = 0;

      // shrink until the square fits an int, then scale the root back up
      while (length >= 2147483647L) {
         length >>= 2;
         ++shift;
      }

      return (int) Math.sqrt((double) length) << shift;
   }

   /**
    * Projects vector onto normal in 12-bit fixed point. The ratio n·v / n·n keeps 12 fraction bits
    * and then scales each normal component. The normal must keep a nonzero component after
    * truncation to 1/4096, or the long division throws ArithmeticException. Example: normal (0, 1,
    * 0) and vector (2, 3, 0) give a ratio of 12288 (3.0) and the result (0, 3, 0).
    */
   private static Vec3 projectOnto(Vec3 vector, Vec3 normal) {
      int nx = (int) (normal.x * 4096.0F);
      int ny = (int) (normal.y * 4096.0F);
      int nz = (int) (normal.z * 4096.0F);
      int vx = (int) (vector.x * 4096.0F);
      int vy = (int) (vector.y * 4096.0F);
      int vz = (int) (vector.z * 4096.0F);
      long dot = (long) nx * (long) vx + (long) ny * (long) vy + (long) nz * (long) vz;
      long denom = (long) nx * (long) nx + (long) ny * (long) ny + (long) nz * (long) nz;
      long scale = dot << 12;
      long scalarOverDenom = scale / denom;
      // Each component is truncated to a whole 1/4096 before it goes back to float.
      return new Vec3((int) (nx * scalarOverDenom >> 12) / 4096.0F, (int) (ny * scalarOverDenom >> 12) / 4096.0F, (int) (nz * scalarOverDenom >> 12) / 4096.0F);
   }

   /**
    * Draws one row of tiles from frame set frameSet. Each tile is the matching nibble of size
    * times 8 pixels, scaled by Game.scale as 16.16. A zero nibble draws nothing but still
    * advances the position. slotIndex must be a valid slot, since slotOffsetsX and slotOffsetsY add per-tile offsets.
    */
   void drawTileRow(Graphics g, int x, int y, int frameSet, int size, int tileStep, int angle, int slotIndex) {
      int m = 32;
      int advance = 0;
      angle = -angle;
      // -1 centres the row, sized by the first tile's nibble only. Example: nibble 4, Game.scale
      // 65536, five tiles and a 240-pixel screen give 32-pixel tiles and x = 40.
      if (x == -1) {
         x = (Game.screenWidth - Game.segments[frameSet].length * (((size & 15) << 3) * Game.scale >> 16)) >> 1;
      }

      // size packs one 4-bit scale per tile
      for (int tile = 0; tile < Game.segments[frameSet].length; tile++) {
         int scale = 65536;
         if ((size & 15) != 0) {
            int width = ((size & 15) << 3) * Game.scale >> 16;
            int height = ((size & 15) << 3) * Game.scale >> 16;
            // Drawn width over the 32-pixel cell as 16.16, so the spacing to the next tile scales
            // with it.
            scale = (width << 16) / m;
            if (Game.images[59] != null) {
               // The low 3 bits of the frame pick the column and the rest pick the row of 32x32
               // cells. (m - width) >> 1 centres a smaller tile in its cell.
               Game.drawTile(g, Game.images[59], x + (-advance * Game.lookupSin(0, angle) >> 15) + (m - width >> 1) + this.slotOffsetsX[slotIndex][tile], y + (-advance * Game.lookupSin(1, angle) >> 15) + (m - height >> 1) + this.slotOffsetsY[slotIndex][tile], width, height, (Game.segments[frameSet][tile] & 7) * 32, (Game.segments[frameSet][tile] >> 3) * 32, 32, 32, 0);
            } else {
               // Without image 59, a white box of the same size and position is drawn instead.
               g.setColor(16777215);
               g.fillRect(x + (-advance * Game.lookupSin(0, angle) >> 15) + (m - width >> 1) + this.slotOffsetsX[slotIndex][tile], y + (-advance * Game.lookupSin(1, angle) >> 15) + (m - height >> 1) + this.slotOffsetsY[slotIndex][tile], width, height);
            }
         }

         size >>= 4;
         advance += tileStep * scale >> 16;
      }

   }

   /**
    * Frees every slot and zeroes its tile offsets; the grids need slotStates.length rows of 6.
    */
   void clearSlots() {
      for (int i = 0; i < this.slotStates.length; i++) {
         this.slotStates[i] = 0;

         for (int j = 0; j < 6; j++) {
            this.slotOffsetsX[i][j] = 0;
            this.slotOffsetsY[i][j] = 0;
         }
      }

   }

   void resetSlots() {
      for (int i = 0; i < 6; i++) {
         this.clearEffectSlot(i);
      }

      speedEffect = -1;
      this.speedEffectLevel = -1;
      this.driftEffect = -1;
      this.crashEffect = -1;
      this.boostEffect = -1;
      slotCount = 0;
      this.lastCheerTime = -1;
      this.speedEffectTime = -1;
      this.jumpEffect = -1;
   }

   /**
    * Only indices 0 to 4 are cleared; any other index is ignored.
    */
   void clearEffectSlot(int slot) {
      if (slot >= 0 && slot <= 4) {
         this.slotStates[slot] = 0;

         for (int j = 0; j < 6; j++) {
            this.slotOffsetsX[slot][j] = 0;
            this.slotOffsetsY[slot][j] = 0;
         }

      }
   }

   /**
    * Starts a slot in state 1 with its timer and size nibbles cleared. A slot of -1 takes the
    * first free one and returns -1 if all are in use. An explicit slot must be a valid index and
    * is overwritten even if still active.
    */
   int allocSlot(int slot, int frameSet, int type, int x, int y, int spacing, int angle, int params) {
      int r = -1;
      if (slot != -1) {
         r = slot;
         this.slotStates[slot] = 1;
         slotSizes[slot] = 0;
         this.slotTimers[slot] = 0;
         this.slotTypes[slot] = (byte) type;
         this.slotFrameSets[slot] = (byte) frameSet;
         slotX[slot] = x;
         slotY[slot] = y;
         this.slotAngles[slot] = angle;
         slotSpacing[slot] = spacing;
         this.slotParams[slot] = params;

         for (int j = 0; j < 6; j++) {
            this.slotOffsetsX[slot][j] = 0;
            this.slotOffsetsY[slot][j] = 0;
         }
      } else {
         // take the first free slot
         for (int free = 0; free < this.slotStates.length; free++) {
            if (this.slotStates[free] == 0) {
               r = free;
               this.slotStates[free] = 1;
               slotSizes[free] = 0;
               this.slotTimers[free] = 0;
               this.slotTypes[free] = (byte) type;
               this.slotFrameSets[free] = (byte) frameSet;
               slotX[free] = x;
               slotY[free] = y;
               this.slotAngles[free] = angle;
               slotSpacing[free] = spacing;
               this.slotParams[free] = params;

               for (int j = 0; j < 6; j++) {
                  this.slotOffsetsX[free][j] = 0;
                  this.slotOffsetsY[free][j] = 0;
               }
               break;
            }
         }
      }

      return r;
   }

   // steps each active slot's animation according to its type
   void advanceSlots() {
      // Slot state lives in slotStates: 0 is free, 1 is just started, then 2 and 3. A state-3 slot
      // returns to 0 when its timer in slotTimers runs out. The count-down loop visits every index once.
      int index = 0;
      int remaining = this.slotStates.length - 1;

      while (remaining >= 0) {
         if (this.slotStates[index] != 0) {
            switch (this.slotTypes[index]) {
               case 0:
                  switch (this.slotStates[index]) {
                     case 1:
                        slotSizes[index] = 125269879;
                        this.slotTimers[index] = 0;
                        ++this.slotStates[index];
                        break;
                     case 2:
                        // Post-increment, so the slot stays in state 2 for two steps.
                        if (this.slotTimers[index]++ > 0) {
                           slotSizes[index] = 53687091;
                           this.slotTimers[index] = 0;
                           ++this.slotStates[index];
                        }
                        break;
                     case 3:
                        // Frees the slot on the sixth step in state 3.
                        if (this.slotTimers[index]++ > 4) {
                           slotSizes[index] = 0;
                           this.slotStates[index] = 0;
                        }
                        break;
                     default:
                        break;
                  }
                  break;
               case 1:
                  if (this.slotStates[index] != 3) {
                     // Offsets are half the packed amounts in slotParams (bits above 8 for x, the low
                     // byte for y) minus Game.cellCenter of each. The grids hold 6 tiles, so the
                     // frame set must have at most 6.
                     for (int j = 0; j < Game.segments[this.slotFrameSets[index]].length; j++) {
                        this.slotOffsetsX[index][j] = (this.slotParams[index] >> 8 >> 1) - Game.randomOffset(this.slotParams[index] >> 8);
                        this.slotOffsetsY[index][j] = ((this.slotParams[index] & 0xff) >> 1) - Game.randomOffset(this.slotParams[index] & 0xff);
                     }
                  }

                  switch (this.slotStates[index]) {
                     case 1:
                        slotSizes[index] = 71582788;
                        this.slotTimers[index] = 0;
                        ++this.slotStates[index];
                        break;
                     case 2:
                        if (this.slotTimers[index]++ > 0) {
                           slotSizes[index] = 53687091;
                           this.slotTimers[index] = 0;
                           ++this.slotStates[index];
                           // Offsets are zeroed on entering state 3 and stay zero, because the
                           // loop above skips state 3.
                           for (int j = 0; j < 6; j++) {
                              this.slotOffsetsX[index][j] = 0;
                              this.slotOffsetsY[index][j] = 0;
                           }
                        }
                        break;
                     case 3:
                        if (this.slotTimers[index]++ > 4) {
                           slotSizes[index] = 0;
                           this.slotStates[index] = 0;
                        }
                        break;
                     default:
                        break;
                  }
                  break;
               // Type 2 never changes state, so it stays active until it is cleared or
               // reallocated.
               case 2:
                  slotSizes[index] = 53687091;

                  for (int j = 0; j < Game.segments[this.slotFrameSets[index]].length; j++) {
                     this.slotOffsetsX[index][j] = (this.slotParams[index] >> 8 >> 1) - Game.randomOffset(this.slotParams[index] >> 8);
                     this.slotOffsetsY[index][j] = ((this.slotParams[index] & 0xff) >> 1) - Game.randomOffset(this.slotParams[index] & 0xff);
                  }
                  break;
               case 3:
                  // Uses slotParams as a tile counter, overwriting the value passed at allocation. Each
                  // step sets the next tile's nibble to 3, which shows tiles one at a time at 24
                  // pixels each at scale 1.0.
                  switch (this.slotStates[index]) {
                     case 1:
                        this.slotParams[index] = 0;
                        slotSizes[index] = 0;
                        this.slotTimers[index] = 0;
                        ++this.slotStates[index];
                        slotSizes[index] = 6;
                        break;
                     case 2:
                        if (this.slotParams[index] == 0) {
                           slotSizes[index] = 3;
                        } else {
                           // Tile k's nibble starts at bit 4k, so tile 2 gets 3 << 8.
                           slotSizes[index] |= 3 << (this.slotParams[index] << 2);
                        }

                        ++this.slotParams[index];
                        if (this.slotParams[index] >= Game.segments[this.slotFrameSets[index]].length) {
                           this.slotParams[index] = 0;
                           this.slotTimers[index] = 0;
                           ++this.slotStates[index];
                        }
                        break;
                     case 3:
                        if (this.slotTimers[index]++ > 4) {
                           slotSizes[index] = 0;
                           this.slotStates[index] = 0;
                        }
                        break;
                     default:
                        break;
                  }
                  break;
               // Keeps its packed offsets and delay in slotParams and counts tiles in slotTileCounts instead.
               // Offsets are recomputed every step, even after the last tile is shown.
               case 4:
                  for (int j = 0; j < Game.segments[this.slotFrameSets[index]].length; j++) {
                     this.slotOffsetsX[index][j] = ((this.slotParams[index] >> 8 & 0xff) >> 1) - Game.randomOffset(this.slotParams[index] >> 8 & 0xff);
                     this.slotOffsetsY[index][j] = ((this.slotParams[index] & 0xff) >> 1) - Game.randomOffset(this.slotParams[index] & 0xff);
                  }

                  switch (this.slotStates[index]) {
                     case 1:
                        slotSizes[index] = 0;
                        this.slotTimers[index] = 0;
                        this.slotTileCounts[index] = 0;
                        ++this.slotStates[index];
                        slotSizes[index] = 0;
                        slotSizes[index] = 4;
                        break;
                     case 2:
                        // the upper bits of slotParams hold the delay between tiles
                        if (this.slotTimers[index]++ < this.slotParams[index] >> 16) {
                           break;
                        }
                        this.slotTimers[index] = 0;
                        if (this.slotTileCounts[index] == 0) {
                           slotSizes[index] = 3;
                        } else {
                           slotSizes[index] |= 3 << (this.slotTileCounts[index] << 2);
                        }

                        ++this.slotTileCounts[index];
                        if (this.slotTileCounts[index] >= Game.segments[this.slotFrameSets[index]].length) {
                           // This type has no state 3, so after the last tile the slot stays
                           // active until it is cleared or reallocated.
                           ++this.slotStates[index];
                        }
                        break;
                     default:
                        break;
                  }
                  break;
               // Same as type 3, but each revealed tile gets nibble 2, which is 16 pixels at scale
               // 1.0.
               case 5:
                  switch (this.slotStates[index]) {
                     case 1:
                        this.slotParams[index] = 0;
                        slotSizes[index] = 0;
                        this.slotTimers[index] = 0;
                        ++this.slotStates[index];
                        slotSizes[index] = 3;
                        break;
                     case 2:
                        if (this.slotParams[index] == 0) {
                           slotSizes[index] = 2;
                        } else {
                           slotSizes[index] |= 2 << (this.slotParams[index] << 2);
                        }

                        ++this.slotParams[index];
                        if (this.slotParams[index] >= Game.segments[this.slotFrameSets[index]].length) {
                           this.slotParams[index] = 0;
                           this.slotTimers[index] = 0;
                           ++this.slotStates[index];
                        }
                        break;
                     case 3:
                        if (this.slotTimers[index]++ > 4) {
                           slotSizes[index] = 0;
                           this.slotStates[index] = 0;
                        }
                        break;
                     default:
                        break;
                  }
                  break;
               // Never drawn by drawSlots; it frees itself on the sixteenth step in state 2.
               case 6:
                  switch (this.slotStates[index]) {
                     case 1:
                        this.slotTimers[index] = 0;
                        ++this.slotStates[index];
                        break;
                     case 2:
                        if (this.slotTimers[index]++ > 14) {
                           slotSizes[index] = 0;
                           this.slotStates[index] = 0;
                        }
                        break;
                     default:
                        break;
                  }
                  break;
               default:
                  break;
            }
         }

         ++index;
         --remaining;
      }

   }

   void drawSlots(Graphics g) {
      int index = 0;
      int remaining = this.slotStates.length - 1;

      while (remaining >= 0) {
         if (this.slotStates[index] != 0 && this.slotTypes[index] != 6) {
            // slotSizes supplies the packed per-tile size nibbles and slotSpacing the spacing between
            // tiles.
            this.drawTileRow(g, slotX[index], slotY[index], this.slotFrameSets[index], slotSizes[index], slotSpacing[index], this.slotAngles[index], index);
         }

         ++index;
         --remaining;
      }

   }

   private void applyFlag(boolean on) {}

   /**
    * Entry 0 is always 0. Unlocks are checked highest first, and without unlock 0 none of the
    * others are consulted. Unlocks 3 and 2 give the same 13-entry table.
    */
   static int[] buildIndexTable() {
      if (!Guide.isUnlocked(0)) {
         int[] r = new int[8];
         r[1] = 10;
         r[2] = 11;
         r[3] = 12;
         r[4] = 6;
         r[5] = 7;
         r[6] = 8;
         r[7] = 9;
         return r;
      } else if (Guide.isUnlocked(3)) {
         int[] r = new int[13];
         r[1] = 10;
         r[2] = 11;
         r[3] = 12;
         r[4] = 1;
         r[5] = 2;
         r[6] = 3;
         r[7] = 4;
         r[8] = 5;
         r[9] = 6;
         r[10] = 7;
         r[11] = 8;
         r[12] = 9;
         return r;
      } else if (Guide.isUnlocked(2)) {
         int[] r = new int[13];
         r[1] = 10;
         r[2] = 11;
         r[3] = 12;
         r[4] = 1;
         r[5] = 2;
         r[6] = 3;
         r[7] = 4;
         r[8] = 5;
         r[9] = 6;
         r[10] = 7;
         r[11] = 8;
         r[12] = 9;
         return r;
      } else if (Guide.isUnlocked(1)) {
         int[] r = new int[11];
         r[1] = 10;
         r[2] = 11;
         r[3] = 12;
         r[4] = 1;
         r[5] = 2;
         r[6] = 5;
         r[7] = 6;
         r[8] = 7;
         r[9] = 8;
         r[10] = 9;
         return r;
      } else {
         int[] r = new int[9];
         r[1] = 10;
         r[2] = 11;
         r[3] = 12;
         r[4] = 5;
         r[5] = 6;
         r[6] = 7;
         r[7] = 8;
         r[8] = 9;
         return r;
      }
   }

   /**
    * Same order of checks as buildIndexTable: the highest unlock found sets the tier.
    */
   void updateTier() {
      if (!Guide.isUnlocked(0)) {
         maxUnlockedIndex = 0;
      } else if (Guide.isUnlocked(3)) {
         maxUnlockedIndex = 5;
      } else if (Guide.isUnlocked(2)) {
         maxUnlockedIndex = 3;
      } else if (Guide.isUnlocked(1)) {
         maxUnlockedIndex = 2;
      } else {
         maxUnlockedIndex = 1;
      }

   }

   /**
    * Only tiers 1 to 3 are gated; an unlocked tier or any other value counts as available.
    */
   boolean checkTierAvailable(int tier) {
      if (tier == 3) {
         if (!Guide.isUnlocked(3)) {
            return Guide.canUnlock(3);
         }
      } else if (tier == 2) {
         if (!Guide.isUnlocked(2)) {
            return Guide.canUnlock(2);
         }
      } else if (tier == 1 && !Guide.isUnlocked(1)) {
         return Guide.canUnlock(1);
      }

      return true;
   }

   /**
    * These accessors return the fields themselves, so callers share the arrays rather than get
    * copies.
    */
   static short[][] getCourseInfo(RaceScene instance) {
      return instance.courseInfo;
   }

   static int getInputBits(RaceScene scene) {
      return scene.inputBits;
   }

   static Car[] getCars(RaceScene scene) {
      return scene.cars;
   }

   static int getViewMode(RaceScene scene) {
      return scene.viewMode;
   }

   static int[] getKeyMasks(RaceScene scene) {
      return scene.keyMasks;
   }

   static int lengthOf(Vec3 vector) {
      return scaledLength(vector);
   }

   static int getOvertakeHints(RaceScene instance) {
      return instance.overtakeHints;
   }

   static Vec3 projectVector(Vec3 vector, Vec3 normal) {
      return projectOnto(vector, normal);
   }

   static Track getTrack(RaceScene inst) {
      return inst.track;
   }

    /**
     * Called by GameCanvas2 before the next screen is built: stops the music and frees the menu
     * images this scene loaded.
     */
    public void destroy() {
        Sound.stopSound(musicId);
        releaseImages();
    }
}

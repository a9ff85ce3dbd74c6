package unnamed;

import java.util.Random;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Transform;

/**
 * Race state behind the Scene interface. Fields marked static are shared by every instance and
 * keep their values when a new RaceScene is created.
 */
public class RaceScene implements Scene {
    /**
     * Field initializers run in declaration order, so this handler is built before every field
     * below it is set and before any constructor body runs. Until then it sees those fields at
     * their defaults (0, false, null).
     */
    SceneHandler handler = new RaceSceneHandler(this);
    /**
     * Static, so the upload flag, cooldown and current score are shared by every instance, not
     * reset per scene.
     */
    public static boolean canUploadScore = true;
    public static int uploadCooldown = 0;
    /**
     * One static pause flag for all instances. paused2 below is a separate, per-instance flag.
     */
    public static boolean paused = false;
    /**
     * 144000 needs an int; it would not fit in a short like the layout entries.
     */
    public int scoreLimit = 144000;
    public static int currentScore = 0;
    /**
     * Fixed at 20 entries, so valid indexes are 0 to 19.
     */
    public static int[] buffer2 = new int[20];
    int alpha = 255;
    int animTick2 = 0;
    public static int areaWidth;
    public static int screenHeight;
    public static int dialogDelay;
    public static int mainStage;
    public static int centerX;
    public static int centerY;
    public static int leftX;
    public static int clipY;
    public static int bottomY;
    public static int rightX;
    public static int lineHeight;
    public static int baselineOffset;
    public Random random;
    public int score;
    public boolean paused2 = false;
    public boolean dirty = false;
    public int defaultLevel = 2;
    public boolean soundEnabled = true;
    String[] labels = null;
    int[] animFrames = null;
    String[] infoTexts = null;
    String[] altLabels = null;
    String[] extraStrings = null;
    int selected = 0;
    int prevSelected = 0;
    private String[] menuTitles = null;
    private final byte[][] tplBody;
    private String[][] bgmList;
    static int tipIndex = 0;
    static String[] messages = null;
    static String[][] tipRows = null;
    private String[] captions;
    private String[][] dialogTexts;
    String[] helpLines;
    String[][] helpPages;
    private String[][] cardNames;
    private String[][] stageNames;
    private final byte[] rampBytes;
    private final byte[] demoBytes;
    private final short[][] cardData;
    private int cardCount;
    private int[] cardSlots;
    private int cardIndex;
    private boolean cardsLoaded;
    private String[][] itemNames;
    private final int[] itemPrices;
    private Car[] carModels;
    private int[] carOrder;
    private ScrollState background;
    private int trackX;
    private int trackY;
    private int trackWidth;
    private int trackHeight;
    private int laneCount;
    private int laneWidth;
    private int roadLeft;
    private int roadRight;
    private int roadTop;
    private int roadBottom;
    private int horizonY;
    private int vanishX;
    public String[] menuItems;
    private int menuCursor;
    private int menuTop;
    private int menuCount;
    private final String[] menuKeys;
    private String statusText;
    private String[][] shopTexts;
    private int shopIndex;
    private byte[] saveData;
    static int frameCount;
    static int lastFrame;
    int stateTimer;
    int stateStep;
    int nextState;
    int prevState;
    int fadeStep;
    int fadeTarget;
    int fadeColor;
    int blinkTimer;
    int blinkPhase;
    boolean blinkVisible;
    int scrollX;
    int scrollY;
    String[] scrollLines;
    int scrollLine;
    final int panelX;
    final int panelY;
    final int panelWidth;
    final int panelHeight;
    int[] panelColors;
    int[][][] tileGrid;
    int gridColumns;
    int gridRows;
    boolean gridReady;
    int gridCursor;
    /**
     * Two labels, read by index 0 or 1. The field is static and not final, so assigning a new
     * array replaces it for every instance.
     */
    static String[] yesNoLabels = {"\u662f", "\u5426"};
    int choiceIndex;
    int[] choiceValues;
    int choiceCount;
    public int pageIndex;
    public String[] pageLines;
    int pageCount;
    int lineSpacing;
    int textX;
    int textY;
    int textWidth;
    String promptText;
    int promptX;
    int promptY;
    int promptTimer;
    int promptColor;
    int promptStyle;
    int promptLength;
    Background sceneBackground;
    public static int[][] colorTable;
    private byte[] mapBytes;
    private int[][] mapCells;
    private int[] mapRow;
    private byte[] tileFlags;
    private int[] tileIds;
    private int[] tileOffsets;
    private int tileCount;
    /**
     * Static, so one tick count is shared by all scenes and starts at 0 only once per class load.
     */
    public static int globalTick = 0;
    private int bonusTimer;
    private int[] bonusSlots;
    private int bonusCount;
    private final int bonusMax;
    private final int bonusStep;
    private int bonusIndex;
    private final int hudX;
    private final int hudY;
    private final int hudWidth;
    private final int hudHeight;
    private int hudScore;
    private int hudTime;
    private int hudSpeed;
    private int hudLap;
    private short[][] spriteFrames;
    /**
     * final fixes only the outer reference. Any code can still overwrite the rows and their
     * entries.
     */
    public static final short[][] STAGE_LAYOUTS;
    private final short[][] carFrames;
    private final short[][] effectFrames;
    private final short[][] itemFrames;
    private int effectIndex;
    private int[] effectTimers;
    private int effectX;
    private int effectY;
    private int effectFrame;
    private int effectCount;
    private int shakeX;
    private int shakeY;
    int cameraX;
    int cameraY;
    int cameraZ;
    private int cameraSpeed;
    private int cameraTarget;
    private int cameraOffset;
    private int followDistance;
    private int pitch;
    private int yaw;
    private int roll;
    private String[][] stageTexts;
    private int[] stageScores;
    private String[] stageTitles;
    private String[] stageDescriptions;
    private int stageCount;
    private String[][] rankTexts;
    private ScrollState foreground;
    private SpriteData track;
    private SpriteData[] palettes;
    private Car[] cars;
    private Car[] carPair;
    private int playerLane;
    private int playerSpeed;
    private int playerDistance;
    private String[] resultLines;
    private int[][] resultValues;
    private String[] rankNames;
    private int rank;
    private int bestRank;
    private int rankTimer;
    private boolean finished;
    private int endingState;
    private boolean active;
    private int cursor;
    private boolean fogEnabled;
    private boolean cheerPending;
    private boolean introPending;
    private int countdown;
    private int countdownPhase;
    boolean skipIntro;
    int lapCount;
    int lapTotal;
    private int lapTime;
    private String[] lapLabels;
    private boolean newRecord;
    private int recordTime;
    private int recordLap;
    private String[] recordLabels;
    private Transform rotation;
    private Vector3 position;
    private final int colorSky;
    private final int colorGround;
    private final int colorRoad;
    private final int colorLine;
    private final int colorEdge;
    private final int colorText;
    private final int colorShadow;
    private final int colorHighlight;
    private final int colorPanel;
    private final int colorBorder;
    private final int colorWarning;
    private final int colorBonus;
    private final int colorTimer;
    private final int colorScore;
    private final int colorSpeed;
    private final int colorLap;
    private final int colorRank;
    private final int colorMenu;
    private int warningTimer;
    private int warningType;
    private String[] warningTexts;
    private int warningIndex;
    private int[] hitCounts;
    private int hits;
    private boolean hitFlash;
    private int misses;
    private int bestHits;
    private int hitBase;
    private int hitStreak;
    private boolean comboActive;
    private int comboIncrement;
    private int comboTimer;
    private int penaltyTimer;
    private int streakBonus;
    private int lastProgress;
    private int goldenRays;
    private int oldGoldenRays;
    private int sessionKills;
    private int bossLives;
    private int bossHp;
    private String[] comboTexts;
    private final int[][] comboTable;
    int fuel;
    float speedScale;
    Image splashImage;
    static Image[] sharedImages;
    int imageIndex;
    short[] roadLeftEdge;
    short[] roadRightEdge;
    short[] roadCenter;
    short[] roadHeights;
    int roadStart;
    int roadEnd;
    private final int roadSegments;
    private final int roadSegmentLength;
    int segmentIndex;
    int segmentOffset;
    private int segmentCount;
    public int combo;
    private final int keyUp;
    private final int keyDown;
    private final int keyLeft;
    private final int keyRight;
    private final int keyFire;
    private final int keySoftLeft;
    private final int keySoftRight;
    private final int keyStar;
    private final int keyPound;
    private final int keyZero;
    private final int keyOne;
    private final int keyTwo;
    private final int keyThree;
    private final int keyFour;
    private final int keyFive;
    private final int keySix;
    private final int keySeven;
    private final int keyEight;
    int demoPos;
    int demoLength;
    int carCount;
    int trackCount;
    int lane;
    int spacing;
    int side;
    int limit;
    int cursorX;
    int cursorY;
    int focus;
    byte[] fuelLevels;
    byte[] laneFlags;
    byte[] eventBytes;
    byte[] itemBytes;
    byte[] bossBytes;
    int[] trailX;
    int[] trailZ;
    int[] trailFrames;
    int[] trailDepths;
    int[] eventFlags;
    int[] bossLife;
    int[][] bossPaths;
    int[][] enemyPaths;
    int enemyCount;
    boolean bossActive;
    boolean bossLaunching;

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
        STAGE_LAYOUTS = layouts;
        // No images are loaded here. sharedImages starts null and is shared by all instances.
        sharedImages = null;
    }
}

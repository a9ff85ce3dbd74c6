package unnamed;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Background;

public class RaceScene implements Scene {
   private final byte[][] stageCodesA;
   private String[][] cardNamesA;
   private String[] captions;
   private String[][] dialogTexts;
   String[] cardNamesC;
   String[][] cardNamesB;
   private String[][] textTableA;
   private String[][] textTableB;
   private final byte[] rampBytesA;
   private final byte[] rampBytesB;
   private final short[][] stepTable;
   private String[][] itemTable;
   private final int[] bitMasks;
   private Actor[] carModels;
   private int[] cursorSlots;
   private CameraRig background2;
   private final String[] binaryDigits;
   String[] labels;
   int selection;
   final int modeZero;
   final int modeOne;
   final int modeTwo;
   final int modeThree;
   int[] indices;
   int[][][] frames;
   int countA;
   int countB;
   int countC;
   int countD;
   int[] slots;
   int slotCount;
   int spanX;
   int spanY;
   int stateValue;
   int stepX;
   int stepY;
   int markA;
   int markB;
   int markC;
   int markD;
   int markE;
   int markF;
   Background background;
   private final int phaseZero;
   private final int phaseOne;
   private int difficulty;
   private final int rankZero;
   private final int rankOne;
   private final int rankTwo;
   private final int rankThree;
   private short[][] levelShorts;
   private final short[][] layoutA;
   private final short[][] layoutB;
   private final short[][] costTable;
   private int[] bonusFlags;
   int activeIndex;
   int activeCount;
   private int counterA;
   private int counterB;
   private int counterC;
   private int counterD;
   private int counterE;
   private int counterF;
   private String[][] pageTexts;
   private int[] stepOffsets;
   private String[] itemLabels;
   private String[] captionsA;
   private int pageStep;
   private CameraRig activeTileSet;
   private Palette track;
   private Palette[] palettes;
   private Actor[] carPair;
   private Actor[] cars;
   boolean ready;
   int loaderState;
   int sceneState;
   private String[] extras;
   private String[] menuLabels;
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
   private String[] footerTexts;
   private final int[][] groupTable;
   int sampleIndex;
   float sampleScale;
   Image image;
   int imageState;
   short[] bufferA;
   short[] bufferB;
   short[] bufferC;
   short[] bufferD;
   int bufferIndex;
   int bufferCount;
   private final int bitsPerByte;
   private final int byteMask;
   int left;
   int top;
   public int score;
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
   int lastTileA;
   int lastTileB;
   int lastTileC;
   int lastTileD;
   int lastTileE;
   int lastTileF;
   int lastTileG;
   int lastTileH;
   int tileIndex;
   byte[] touchedA;
   byte[] touchedB;
   byte[] touchedC;
   byte[] touchedD;
   byte[] touchedE;
   int[] ints;
   int[] intsB;
   int[] intsC;
   int[] intsD;
   int[] intsE;
   int[] intsF;
   int[][] grid;
   int[][] gridB;
   int maxLevel;
   boolean updated;
   boolean visited;

   public RaceScene() {
      // Six rows of four codes, numbered 0 to 23 in order. The two ramp arrays below continue the
      // same run.
      this.stageCodesA = new byte[][]{{0, 1, 2, 3}, {4, 5, 6, 7}, {8, 9, 10, 11}, {12, 13, 14, 15}, {16, 17, 18, 19}, {20, 21, 22, 23}};
      this.cardNamesA = null;
      this.captions = null;
      this.dialogTexts = null;
      this.cardNamesC = null;
      this.cardNamesB = null;
      this.textTableA = null;
      this.textTableB = null;
      // Holds 24 to 43, twenty values that pick up where stageCodesA stops.
      this.rampBytesA = new byte[]{24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43};
      // Holds 44 to 65, twenty-two values that pick up where rampBytesA stops.
      this.rampBytesB = new byte[]{44, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 63, 64, 65};
      // Seven rows of four. Row 0 is all zero and row k holds k in columns 1 and 2, except the
      // last row, which has -1 and 6.
      this.stepTable = new short[][]{new short[4], new short[]{0, 1, 1, 0}, new short[]{0, 2, 2, 0}, new short[]{0, 3, 3, 0}, new short[]{0, 4, 4, 0}, new short[]{0, 5, 5, 0}, new short[]{0, -1, 6, 0}};
      this.itemTable = null;
      // Every entry has exactly one bit set. The first five are 2^16, 2^12, 2^15, 2^14 and 2^13,
      // out of order. The rest rise from 1 to 512.
      this.bitMasks = new int[]{65536, 4096, 32768, 16384, 8192, 1, 2, 4, 8, 16, 32, 64, 128, 256, 512};
      this.carModels = new Actor[7];
      this.cursorSlots = new int[3];
      this.background2 = null;
      this.binaryDigits = new String[]{"0", "1"};
      this.labels = null;
      this.selection = 0;
      this.modeZero = 0;
      this.modeOne = 1;
      this.modeTwo = 2;
      this.modeThree = 3;
      this.indices = null;
      this.frames = null;
      this.countA = 0;
      this.countB = 0;
      this.countC = 0;
      this.countD = 0;
      this.slots = new int[5];
      this.slotCount = 0;
      this.spanX = 120;
      this.spanY = 20;
      this.stateValue = 0;
      this.stepX = 1;
      this.stepY = 1;
      this.markA = 0;
      this.markB = 0;
      this.markC = 0;
      this.markD = 0;
      this.markE = 0;
      this.markF = 0;
      this.background = new Background();
      this.phaseZero = 0;
      this.phaseOne = 1;
      this.difficulty = 0;
      this.rankZero = 0;
      this.rankOne = 1;
      this.rankTwo = 2;
      this.rankThree = 3;
      // Each row is two 0/1 flags, then alternating values, ending in a trailing 0. For example,
      // row 0 has 8, 114, 240 and 335 at even positions, with 66, 33 and 33 between them. When the
      // second flag is 1, the even-position values run downward, as in 562 down to 8 in row 1.
      // When it is 0, they run upward. Rows 3 and 4 are identical. Rows 10 to 24 hold -1 as their
      // only middle value.
      short[][] var4 = new short[47][];
      var4[0] = new short[]{0, 0, 8, 66, 114, 33, 240, 33, 335, 0};
      var4[1] = new short[]{0, 1, 562, 77, 426, 39, 335, 39, 240, 33, 114, 44, 8, 0};
      var4[2] = new short[]{0, 0, 8, 66, 114, 44, 240, 33, 335, 33, 426, 44, 562, 0};
      var4[3] = new short[]{1, 0, 16, 61, 126, 39, 237, 44, 385, 44, 526, 39, 631, 0};
      var4[4] = new short[]{1, 0, 16, 61, 126, 39, 237, 44, 385, 44, 526, 39, 631, 0};
      var4[5] = new short[]{0, 0, 68, 22, 94, 52, 232, 33, 335, 0};
      var4[6] = new short[]{0, 0, 8, 66, 114, 44, 240, 44, 335, 33, 426, 44, 562, 0};
      var4[7] = new short[]{0, 1, 562, 77, 426, 39, 335, 39, 240, 28, 114, 44, 8, 0};
      var4[8] = new short[]{1, 0, 16, 61, 126, 39, 237, 33, 385, 44, 526, 44, 631, 0};
      var4[9] = new short[]{1, 1, 631, 66, 526, 51, 385, 44, 237, 41, 126, 35, 16, 0};
      var4[10] = new short[]{0, 0, 30, -1, 67, 0};
      var4[11] = new short[]{0, 0, 69, -1, 115, 0};
      var4[12] = new short[]{0, 0, 240, -1, 279, 0};
      var4[13] = new short[]{0, 1, 543, -1, 502, 0};
      var4[14] = new short[]{0, 1, 438, -1, 383, 0};
      var4[15] = new short[]{0, 1, 326, -1, 268, 0};
      var4[16] = new short[]{0, 0, 338, -1, 376, 0};
      var4[17] = new short[]{0, 0, 384, -1, 437, 0};
      var4[18] = new short[]{0, 0, 447, -1, 540, 0};
      var4[19] = new short[]{1, 0, 47, -1, 99, 0};
      var4[20] = new short[]{1, 0, 126, -1, 178, 0};
      var4[21] = new short[]{1, 0, 178, -1, 275, 0};
      var4[22] = new short[]{1, 0, 342, -1, 444, 0};
      var4[23] = new short[]{1, 0, 525, -1, 610, 0};
      var4[24] = new short[]{1, 0, 608, -1, 632, 0};
      var4[25] = new short[]{0, 0, 69, 28, 115, 0};
      var4[26] = new short[]{1, 0, 525, 44, 610, 0};
      var4[27] = new short[]{0, 1, 326, 39, 268, 0};
      var4[28] = new short[]{1, 0, 47, 33, 99, 0};
      var4[29] = new short[]{1, 0, 342, 50, 444, 0};
      var4[30] = new short[]{0, 0, 30, 33, 68, 0};
      var4[31] = new short[]{0, 0, 8, 61, 114, 44, 240, 0};
      var4[32] = new short[]{1, 0, 237, 66, 385, 55, 526, 0};
      var4[33] = new short[]{0, 0, 8, 72, 114, 44, 240, 50, 335, 33, 426, 44, 562, 0};
      var4[34] = new short[]{1, 1, 562, 83, 426, 39, 335, 44, 240, 28, 114, 44, 8, 0};
      var4[35] = new short[]{1, 0, 16, 66, 126, 39, 237, 39, 385, 44, 526, 44, 631, 0};
      var4[36] = new short[]{1, 1, 631, 72, 526, 51, 385, 50, 237, 41, 126, 35, 16, 0};
      var4[37] = new short[]{0, 0, 69, 22, 115, 0};
      var4[38] = new short[]{0, 0, 447, 22, 540, 0};
      var4[39] = new short[]{1, 0, 47, 19, 99, 0};
      var4[40] = new short[]{1, 0, 178, 17, 275, 0};
      var4[41] = new short[]{1, 0, 342, 22, 444, 0};
      var4[42] = new short[]{1, 0, 525, 17, 610, 0};
      var4[43] = new short[]{0, 0, 8, 50, 114, 1, 240, 1, 335, 1, 426, 1, 562, 0};
      var4[44] = new short[]{1, 1, 562, 61, 426, 1, 335, 1, 240, 1, 114, 1, 8, 0};
      var4[45] = new short[]{1, 0, 16, 37, 126, 1, 237, 1, 385, 1, 526, 1, 631, 0};
      var4[46] = new short[]{1, 1, 631, 33, 526, 1, 385, 1, 237, 1, 126, 1, 16, 0};
      this.levelShorts = var4;
      // In every row, column 4 is column 3 plus 2150 (15932 + 2150 = 18082), and column 6 is half
      // of column 5 (5000 / 2 = 2500). The leading values are 6 to 9.
      var4 = new short[][]{new short[]{6, 0, 0, 15932, 18082, 5000, 2500}, new short[]{7, 0, 0, 16935, 19085, 5500, 2750}, new short[]{8, 0, 0, 17710, 19860, 7000, 3500}, new short[]{9, 0, 0, 19250, 21400, 6500, 3250}};
      this.layoutA = var4;
      // Column 6 is always 0.8 of column 5, for example 310 * 0.8 = 248. Every fourth row, at
      // index 3, 7, 11, 15 and 19, leads with 0 to 4 and has 0 in column 2. The others lead with
      // 10 to 24. Across layoutA, layoutB and costTable, the leading values cover 0 to 46 exactly
      // once, the same count as the 47 rows of levelShorts.
      var4 = new short[][]{new short[]{10, 0, 145, 1062, 1274, 310, 248}, new short[]{11, 0, 154, 1238, 1485, 600, 480}, new short[]{12, 0, 154, 951, 1141, 200, 160}, new short[]{0, 0, 0, 14331, 15764, 3500, 2800}, new short[]{13, 0, 160, 1148, 1378, 540, 432}, new short[]{14, 0, 160, 1583, 1900, 450, 360}, new short[]{15, 0, 160, 1693, 2031, 580, 464}, new short[]{1, 0, 0, 18536, 20389, 6000, 4800}, new short[]{16, 0, 160, 1027, 1233, 400, 320}, new short[]{17, 0, 160, 1401, 1682, 450, 360}, new short[]{18, 0, 160, 2456, 2947, 1400, 1120}, new short[]{2, 0, 0, 17127, 18840, 5000, 4000}, new short[]{19, 0, 163, 1224, 1469, 400, 320}, new short[]{20, 0, 140, 1171, 1406, 620, 496}, new short[]{21, 0, 110, 3058, 3670, 1200, 960}, new short[]{3, 0, 0, 19677, 21646, 6000, 4800}, new short[]{22, 0, 130, 3002, 3603, 1300, 1040}, new short[]{23, 0, 133, 2419, 2903, 1050, 840}, new short[]{24, 0, 153, 666, 799, 90, 72}, new short[]{4, 0, 0, 21253, 23379, 6000, 4800}};
      this.layoutB = var4;
      // The leading values run 25 to 46. The first twelve rows have 0 in column 1 and a non-zero
      // column 2. The last ten have 1 in column 1 and 0 in column 2.
      var4 = new short[][]{new short[]{25, 0, 300, 1612, 1806, 650, 350}, new short[]{26, 0, 500, 2687, 3096, 1050, 600}, new short[]{27, 0, 300, 2042, 2322, 590, 350}, new short[]{28, 0, 150, 1720, 1935, 310, 180}, new short[]{29, 0, 500, 3440, 3870, 970, 550}, new short[]{30, 0, 200, 1505, 1677, 330, 220}, new short[]{31, 0, 1200, 7847, 9288, 2400, 1400}, new short[]{32, 0, 1600, 8815, 10212, 3200, 1800}, new short[]{33, 0, 2500, 16662, 19866, 4720, 2800}, new short[]{34, 0, 2500, 19565, 22360, 4880, 2600}, new short[]{35, 0, 2600, 19887, 23865, 5300, 2800}, new short[]{36, 0, 2900, 20855, 24058, 5870, 3000}, new short[]{37, 1, 0, 1612, 1806, 560, 280}, new short[]{38, 1, 0, 2795, 3225, 1240, 620}, new short[]{39, 1, 0, 1612, 1806, 590, 295}, new short[]{40, 1, 0, 3547, 3999, 1040, 520}, new short[]{41, 1, 0, 3440, 3870, 1180, 590}, new short[]{42, 1, 0, 2902, 3354, 930, 465}, new short[]{43, 1, 0, 16662, 19608, 5090, 2545}, new short[]{44, 1, 0, 19565, 23220, 4470, 2235}, new short[]{45, 1, 0, 20210, 23865, 5740, 2870}, new short[]{46, 1, 0, 22145, 26058, 5550, 2775}};
      this.costTable = var4;
      // Seven slots, the same count as carModels and the rows of stepTable. Slot 2 stays 0. Slots
      // 3 and 5 share the same bit, 32768. Every value set here also appears among the first five
      // bitMasks.
      this.bonusFlags = new int[7];
      this.bonusFlags[0] = 8192;
      this.bonusFlags[1] = 16384;
      this.bonusFlags[3] = 32768;
      this.bonusFlags[4] = 4096;
      this.bonusFlags[5] = 32768;
      this.bonusFlags[6] = 65536;
      this.activeIndex = -1;
      this.activeCount = 0;
      this.counterA = 0;
      this.counterB = 0;
      this.counterC = 0;
      this.counterD = 0;
      this.counterE = 0;
      this.counterF = 0;
      this.pageTexts = null;
      // Steps of 4 give 0, 4, 8, 12, 16. The last two entries are both 16.
      int[] offsets = new int[6];
      offsets[1] = 4;
      offsets[2] = 8;
      offsets[3] = 12;
      offsets[4] = 16;
      offsets[5] = 16;
      this.stepOffsets = offsets;
      this.itemLabels = null;
      this.captionsA = null;
      this.pageStep = 1;
      this.activeTileSet = null;
      this.track = null;
      this.palettes = null;
      this.carPair = new Actor[2];
      this.cars = null;
      this.ready = false;
      this.loaderState = 0;
      this.sceneState = 0;
      this.extras = null;
      this.menuLabels = null;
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
      this.footerTexts = null;
      // One row of six. It holds the same non-zero bits as bonusFlags, with 0 at index 2 as in
      // bonusFlags.
      this.groupTable = new int[][]{{8192, 16384, 0, 65536, 4096, 32768}};
      this.sampleIndex = 0;
      // 1/4096, the fixed-point scale
      this.sampleScale = 0.00024414062F;
      this.image = null;
      this.imageState = 0;
      // bufferA and bufferD are the same length. bufferB is twice bufferC, since 768 = 2 * 384.
      this.bufferA = new short[1560];
      this.bufferB = new short[768];
      this.bufferC = new short[384];
      this.bufferD = new short[1560];
      // Starts at -1, outside any array index, while bufferCount starts at 0.
      this.bufferIndex = -1;
      this.bufferCount = 0;
      this.bitsPerByte = 8;
      // 255 is 0xFF, the low eight bits matching bitsPerByte.
      this.byteMask = 255;
      this.left = 0;
      this.top = 0;
      this.score = 0;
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
      this.lastTileA = -1;
      this.lastTileB = -1;
      this.lastTileC = -1;
      this.lastTileD = -1;
      this.lastTileE = -1;
      this.lastTileF = -1;
      this.lastTileG = -1;
      this.lastTileH = -1;
      this.tileIndex = 0;
      // The touched, ints and grid arrays all use width 6, the same as the row count of
      // stageCodesA and the width of groupTable.
      this.touchedA = new byte[6];
      this.touchedB = new byte[6];
      this.touchedC = new byte[6];
      this.touchedD = new byte[6];
      this.touchedE = new byte[6];
      this.ints = new int[6];
      this.intsB = new int[6];
      this.intsC = new int[6];
      this.intsD = new int[6];
      this.intsE = new int[6];
      this.intsF = new int[6];
      this.grid = new int[6][6];
      this.gridB = new int[6][6];
      this.maxLevel = 0;
      this.updated = false;
      this.visited = false;
   }
}

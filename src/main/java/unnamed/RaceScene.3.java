package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class RaceScene implements Scene {
    InputListener controller = new MenuInputListener(this);
    public static boolean paused = false;
    public static int currentScore = 0;
    public static int[] buffer2 = new int[20];
    int par_a = 255;
    int animTick2 = 0;
    public static int areaWidth, screenHeight, dialogDelay, mainStage, centerX, centerY, leftX, clipY, bottomY, rightX, lineHeight, baselineOffset;
    public Random random;
    public int mode;
    public boolean enabled = false;
    String[] menuLabels = null;
    int[] menuIds = null;
    String[] labels = null;
    String[] altLabels = null;
    int selected = 0;
    int prevSelected = 0;
    private String[] titles = null;
    private String[][] cardNamesA;
    static int tipIndex = 0;
    static String[] tipLabels = null;
    static String[][] tipTable = null;
    private String[] captions;
    private String[][] dialogTexts;
    String[] helpLines;
    String[][] nameTable;
    private String[][] cardNamesB;
    private String[][] cardNamesC;
    private int[] optionValues;
    private String[][] itemTable;
    static int animTick;
    static int animStep;
    String[] keyNames;
    int animFrame;
    int[] frameIndex;
    // per animation: a list of frames with four values each, read from /op/op.dat
    int[][][] frameData;
    int listScroll;
    int lastMode;
    boolean confirmSelected;
    int scrollOffset;
    public String[] pages;
    public static int screenState = 0;
    private int frameCounter;
    private int focus2;
    private int count;
    private int gameType;
    private int counter;
    private int counterA;
    private int counterB;
    private String[][] optionGrid;
    private String[] menuA;
    private String[] menuB;
    private String[][] nameList;
    private String[] captionsA;
    private String[] itemLabels;
    private String[] extras;
    int musicId;
    int blinkCounter;
    private int animDir;
    int stepCount;
    byte[] buffer;

    public void init() {
        GameCanvas.setListener(controller);
        menuIds = loadMenuIds();
        prepareMenu();
        Engine3D.setupViewport(Assets.screenWidth, Assets.screenHeight);
        areaWidth = Assets.screenWidth;
        screenHeight = Assets.screenHeight;
        dialogDelay = Assets.screenWidth;
        mainStage = Assets.screenHeight;
        // dialogDelay equals areaWidth, so on a 240x320 screen centerX is 120, leftX 0, rightX
        // 240, clipY 0 and bottomY 320.
        centerX = dialogDelay / 2;
        centerY = mainStage / 2;
        leftX = centerX - areaWidth / 2;
        rightX = centerX + areaWidth / 2;
        clipY = centerY - screenHeight / 2;
        bottomY = centerY + screenHeight / 2;
        random = new Random();
        lineHeight = Assets.lineHeight;
        baselineOffset = lineHeight / 2;
        Assets.setMode(Assets.defaultMode);
        // 255 makes the first tick run the one-time setup.
        par_a = 255;
    }

    public void pause() {
    }

    public int tick() {
        switch (par_a) {
            case 0x2:
                updateSubScene();
                break;

            case 0xFF: {
                int[] xListData = {-50, 100, 0, 50, 100, 0, 50, 0, 0, -50, 0, 0};
                short[] lineCnt = {1, 4, 0, 1, 2, 3};
                short[] xListData2 = {0, 0, 63, 0, 63, 63, 0, 63};
                int[] yListData = {-30, 100, 0, 30, 100, 0, 30, 0, 0, -30, 0, 0};
                short[] yListData2 = {0, 0, 77, 0, 77, 127, 0, 127};

                // set up fog
                if (Engine3D.fogEnabled) {
                    // setupScene is only reached when fog is enabled.
                    Engine3D.fog.setLinear(1.5F, 20000.0F);
                    Engine3D.fog.setColor(0xffffff);
                    setupScene();
                }

                Assets.fade(1, 0, 100);
                // Only the final value 2 counts: later ticks run the sub-scene.
                par_a = 0;
                par_a = 2;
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
        if ((par_a & 0xF0) == 0xF0)
            return;

        switch (par_a) {
            case 0x2:
                int var_i = Assets.overlayCount > 0 ? 1 : 0;
                paintSubScene(g, var_i);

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
                dst = updateGame();
                break;
            case 3:
                dst = updateStage();
                break;
            case 4:
                dst = updateRanking();
                break;
            case 5:
                dst = updateHelp();
                break;
            case 6:
                dst = updateMore();
                break;
            case 7:
                dst = updateExtra();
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

    public void paintSubScene(Graphics g, int var_i) {
        try {
            if (screenState != 255) {
                switch (mode) {
                    case 0:
                        paintInit(g, var_i);
                        break;
                    case 1:
                        paintMenu(g, var_i);
                        break;
                    case 2:
                        paintGame(g, var_i);
                        break;
                    case 3:
                        paintStage(g, var_i);
                        break;
                    case 4:
                        paintRanking(g, var_i);
                        break;
                    case 5:
                        paintHelp(g, var_i);
                        break;
                    case 6:
                        paintMore(g, var_i);
                        break;
                    case 7:
                        paintExtra(g, var_i);
                        break;
                }
            } else {
                g.setClip(0, 0, Assets.screenWidth, Assets.screenHeight);
                g.setColor(0);
                g.fillRect(0, 0, Assets.screenWidth, Assets.screenHeight);
            }
            // The overlay flag is true only in mode 3, states 5 to 7.
            Assets.drawOverlay(g, mode == 3 && (screenState == 5 || screenState == 6 || screenState == 7));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* ********************************** 0_init ********************************** */
    public int loadInit() {
        int res = 0;
        menuIds = loadMenuIds();
        int i = 0;
        screenState = 255;
        try{
            // parse the sections of init.txt
            byte[] infoData =null;
            String[] strs, strs1;
            try {
                infoData = ResourceLoader.readBytes("init.txt");
                String str = new String(infoData,"UTF-8");
                // Sections are consumed strictly in order through i, so init.txt needs at least 28
                // '^' sections (indices 0 to 27, the last five going to nameTable). Inserting or
                // removing one shifts every later table.
                strs1 = split(str, '^');
                // the first two sections are skipped
                i = 2;

                labels = split(strs1[i++], '|');
                altLabels = split(strs1[i++], '|');
                extras = split(strs1[i++], '|');
                String[] diffStrs = split(strs1[i++],'~');
                itemTable = new String[diffStrs.length][];
                for(int j=0;j<diffStrs.length;j++) {
                	itemTable[j] = split(diffStrs[j], '|');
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
                    cardNamesA = new String[strs.length][];
                    for (int j = 0; j < strs.length; ++j)
                        cardNamesA[j] = split(strs[j], '|');
                }

                {
                    strs = split(strs1[i++], '~');
                    cardNamesB = new String[strs.length][];
                    for (int j = 0; j < strs.length; ++j)
                        cardNamesB[j] = split(strs[j], '|');
                }

                {
                    strs = split(strs1[i++], '~');
                    cardNamesC = new String[strs.length][];
                    for (int j = 0; j < strs.length; ++j)
                        cardNamesC[j] = split(strs[j], '|');
                }

                captionsA = split(strs1[i++], '|');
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
                optionGrid = new String[strs.length][];
                for (int j = 0; j < strs.length; ++j)
                    optionGrid[j] = split(strs[j], '|');

                strs = split(strs1[i++], '~');
                tipTable = new String[strs.length][];
                for (int j = 0; j < strs.length; ++j)
                    tipTable[j] = split(strs[j], '|');

                tipLabels = split(strs1[i++], '|');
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
            // Parsing errors above are swallowed, but if itemTable was never set this line throws,
            // the outer catch returns 0, mode stays 0 and loadInit runs again on the next tick.
            pages = split(new String(ResourceLoader.readBytes("/help.txt"), "utf-8"), '^');
            for (i = 0; i < pages.length; i++) {
            	System.out.println("pHpHelp["+i+"]="+pages[i]);
            }
            // One option value per '~' group of the difficulty section.
            optionValues = new int[itemTable.length];
            return 1;
        }catch (Exception e) {
        	e.printStackTrace();
        }
        return res;
    }

    public void paintInit(Graphics g, int var_i) {
    }
    
    // frees every image slot except the ones shared by the menus
    public void releaseImages() {
    	for(int i=0;i<Assets.images.length;i++) {
    		if(i==0||i==1||i==2||i==3||i==6||i==5||i==7) {
    			continue;
    		}
    		Assets.images[i]=null;
    	}
    	System.gc();
    }

	/* ********************************** 1_update ********************************** */
	public int updateMenu() {
        int dst = 1;
        int vark = Settings.currentKey;
        // Keys are ignored for the first frames on the menu so a key still held from the previous
        // screen does nothing.
        if (frameCounter > 5) {
            handleKey(vark);
        }
        switch (screenState) {
            case 0: {
                // tipTable must be non-empty here, since its length is the modulus.
                tipIndex = (tipIndex + 1) % tipTable.length;
                if (frameData != null) {
                    for (int i = 0; i < frameData.length; i++) {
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
                Assets.setLoadingProgress(10, 100);
                loadSlotImage(0, "/if0", true);
                loadSlotImage(1, "/if1", true);
                loadSlotImage(3, "/soft", true);
                loadSlotImage(5, "/font", true);
                
                Assets.setLoadingProgress(30, 100);
                loadSlotImage(7, "/menutitle", true);
                loadSlotImage(8, "/bg", true);
                Assets.setLoadingProgress(40, 100);
                loadSlotImage(9, "/t", true);
                loadSlotImage(10, "/tlogo", true);
                loadSlotImage(11, "/c", true);
                
                Assets.setLoadingProgress(70, 100);
                loadSlotImage(14, "/plate01", true);
                loadSlotImage(16, "/menutxt", true);
                loadSlotImage(71, "/replay", true);
                
                Assets.setLoadingProgress(100, 100);
                Assets.setSoftKeys(-1, -1);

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
                    MusicPlayer.play(musicId, 0);
                    blinkCounter = 0;
                }
            }
            break;
            // ---------------------------------------------------------------
            case 8: {
                // State 8 enters mode 4; states 7, 4, 2 and 3 below enter modes 7, 2, 6 and 5.
                dst = 4;
                Assets.setSoftKeys(-1, -1);
            }
            break;
            // ---------------------------------------------------------------
            case 7: {
                Assets.setSoftKeys(-1, -1);
                dst = 7;
            }
            break;
            // ---------------------------------------------------------------
            case 4: {
                dst = 2;
                // Reset before entering the game; gameType was set by the menu choice.
                counter = 0;
                count = 0;
                focus2 = -1;
                Assets.setSoftKeys(-1, -1);
            }
            break;
            
            // ---------------------------------------------------------------
            case 1: {
                if (frameCounter > 5) {
                    Assets.setSoftKeys(-1, 4);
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
                Assets.setSoftKeys(-1, -1);
                dst = 6;
            }
            break;
            // ---------------------------------------------------------------
            case 3: {
                // Slot 17 is dropped before entering help.
                Assets.images[17] = null;
                Assets.setSoftKeys(-1, -1);
                dst = 5;
            }
            break;
            // ---------------------------------------------------------------
            case 5: {
            	Assets.setSoftKeys(5, 0);
            }
            break;
            // ---------------------------------------------------------------
            case 9: {
            	Assets.setSoftKeys(-1, 0);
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
                    for (int i = 0; i < Assets.images.length; i++) {
                        Assets.images[i] = null;
                    }
                    System.gc();
                }
            }
            break;
            // ---------------------------------------------------------------
            case 255: {
                if (Assets.showOpening) {
                    // Layout read here: a 4-byte total length, a 1-byte animation count (0 to
                    // 255), one signed byte per animation, then per animation a 2-byte frame count
                    // and 6 bytes per frame (two signed bytes and two shorts). For 2 animations of
                    // 3 frames each that is 7 + 2 * 20 = 47 bytes.
                    byte[] buffer = ResourceLoader.readBytes("/op/op.dat");
                    int idx = 0;
                    int flen = readInt(buffer, idx);
                    idx += 4;
                    int anum = buffer[idx++] & 0xff;
                    frameIndex = new int[anum];
                    for (int i = 0; i < anum; i++) {
                        frameIndex[i] = buffer[idx++];
                    }
                    frameData = new int[anum][][];
                    for (int i = 0; i < anum; i++) {
                        // Once the declared length is used up, the remaining animations stay null.
                        if (idx > flen - 1)
                            break;
                        int fnum = readShort(buffer, idx);
                        idx += 2;
                        frameData[i] = new int[fnum][4];
                        for (int j = 0; j < fnum; j++) {
                            frameData[i][j][0] = buffer[idx++];
                            frameData[i][j][1] = buffer[idx++];
                            frameData[i][j][2] = readShort(buffer, idx);
                            idx += 2;
                            frameData[i][j][3] = readShort(buffer, idx);
                            idx += 2;
                        }
                    }

                    loadSlotImage(2, "/if2", true);
                    loadSlotImage(6, "/kabegami", true);
                    loadSlotImage(3, "/soft", true);

                    tipIndex = (tipIndex + 1) % tipTable.length;
                    Assets.setLoadingProgress(0, 100);
                    // Opening frames op00.png to op39.png go to slots 10 to 49, overwriting menu
                    // slots 10, 11, 14 and 16; progress runs 0, 2, ... 78 before the final 100.
                    for (int i = 0; i < 40; i++) {
                        Assets.setLoadingProgress(i << 1, 100);
                        String pre = "";
						if (i < 10) {
							pre = "op0" + i;
						} else {
							pre = "op" + i;
						}
						pre += ".png";
                        Assets.images[i + 10] = loadImage("/op/" + pre);
                    }
                    Assets.setLoadingProgress(100, 100);
                    Assets.setSoftKeys(-1, 3);
                }

                animDir = -1;
                frameCounter = 0;
                gameType = 0;
                scrollOffset = 0;
                counter = 0;
                counterB=0;
                counterA=0;
                if (Assets.showOpening) {
                    // Cleared so the opening plays only once.
                    Assets.showOpening = false;
                    screenState = 12;

                    musicId = 2;
                    MusicPlayer.play(musicId, 0);
                    blinkCounter = 0;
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
                MusicPlayer.stop(musicId, false);
                musicId = -1;
            }
            return dst;
        }
        frameCounter++;
        return dst;
    }

    public void handleKey(int vark) {
        if (screenState == 1) {
            // The action depends on the id stored at the selected position, not on the position
            // itself.
            int level = (menuIds[selected]);
            switch (vark) {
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
                            gameType = 0;
                            screenState = 4;
                            break;
                        case 1:
                            gameType = 1;
                            screenState = 4;
                            break;
                        case 2:
                            gameType = 2;
                            screenState = 4;
                            break;
                        case 3:
                            gameType = 3;
                            screenState = 4;
                            break;
                        case 4:
                            gameType = 4;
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
                            Navigator.open(1);
                            screenState = 1;
                            confirmSelected = false;
                            break;
                        case 11:
                            Navigator.open(5);
                            screenState = 1;
                            confirmSelected = false;
                            break;
                        case 12:
                            Assets.setSoftKeys(5, 0);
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
            if (Settings.isPressed(262144)) {
                screenState = 0;
                for (int i = 0; i < Assets.images.length; i++) {
                    Assets.images[i] = null;
                }
                System.gc();
                return;
            }
        } else if (screenState == 9) {
            switch (vark) {
                case 4096:
                    if (listScroll > 0)
                        listScroll--;
                    break;
                case 32768:
                    // Scrolling stops once the last 9 captions are showing; with 20 captions the
                    // largest value is 11, and with 9 or fewer it never moves.
                    if (listScroll < captions.length - 9)
                        listScroll++;
                    break;
                case 262144:
                    listScroll = 0;
                    screenState = 1;
                    Assets.setSoftKeys(-1, 4);
                    break;
                default:
                    break;
            }
        } else if (screenState == 5 || screenState == 6 || screenState == 1000 || screenState == 888) {
            // yes/no confirmation dialogs
            switch (vark) {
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
                            Navigator.open(1);
                        } else if (screenState == 1000) {
                            Navigator.open(5);
                        } else if (screenState == 888 && confirmSelected) {
                            GameExit.quit();
                            Assets.running = false;
                            return;
                        }
                        // After yes, states 5, 6 and 1000 all end the scene through nextState 255;
                        // 888 quits instead.
                        Assets.nextState = 255;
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
            Assets.setSoftKeys(-1, 4);
        }
    }
}

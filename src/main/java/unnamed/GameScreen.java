/*
 * Runs the title and main-menu screen as a frame-by-frame state machine. reset loads the images
 * and sets state 255, update advances one step per frame, and paint draws whatever the current
 * state and Game.menuPhase select. update goes from setup through an optional stripe-and-logo
 * intro (states 5 to 21) into state 0. In state 0, Game.menuPhase routes key input to the main
 * menu, record table, settings, help pages, scrolling list or quit confirmation. Most shared
 * values live in Game's static arrays, above all Game.screenVars, which the intro states use for
 * stripe and logo positions and timers and which paint reads back. Leaving the menu is requested
 * through Game.nextScreenId and Game.screenRequest.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/*
 * 游戏界面。Game screen.
 */
public final class GameScreen implements Renderable {
    /**
     * States used: 255 is the first frame after reset, 101 picks between intro and menu, 100 is
     * the sound question, 5 and 15 to 21 are intro steps, 10 waits on a fade to pick a next
     * screen, and 0 is the menu. paint draws nothing while the high nibble is 0xF.
     */
    private int state = 255; // Game sub state. 游戏子状态。
    private int tickCount = 0;
    // Sound option 0On 1Off. 声音选项 0开 1关。
    private int soundChoice = 0;
    private int musicId = -1; // Background music. 背景音乐。
    private int musicStarted = 0; // Whether the BGM was started. 背景音乐是否已播放。

    // Main Menu. 主界面。
    private int scrollDir = 0; // Scroll animation offset of the menu items.
    /**
     * Set to 1 when the highlight moves without wrapping and to 2 when a confirm changes the menu
     * phase. Phase 1's logic step puts it back to -1 in the same frame.
     */
    private int scrollState;

    /**
     * Static, so every instance shares one order; reset rebuilds it from RaceScene. Entries are
     * item ids, and id 10 is the quit item that paint draws in red.
     */
    private static int[] menuOrder = RaceScene.buildIndexTable(); // The display order of the selectable items on the Main Menu.
    /**
     * An index into menuOrder, not an item id; reset seeds it from Game.gameMode.
     */
    private int menuIndex; // Current select item.
    private int gridRow; // 当前格子的行号。
    private int gridCol; // 当前格子的列号。

    private boolean confirmYes; // Exit game question. 退出游戏确认。

    // Settings menu. 设置菜单。
    private int optionIndex = 0; // 菜单项索引。

    /**
     * Zero-based page of Game.pageLines at 12 lines per page; cleared when leaving the help view.
     */
    private int pageIndex = 0; // 当前页索引。
    /**
     * First visible row of Game.menuRows in the phase-9 list, kept between 0 and menuRows.length -
     * 9 by the input code.
     */
    private int scrollOffset = 0; // 滚动偏移量。

    /**
     * Reloads the menu assets and returns the screen to its first state, so it must run before the
     * first update. It rebuilds menuOrder, fills fixed Game.images slots and cuts soft.png into
     * frames. It reports load progress at 10, 50, 80, 95 and 100 percent. Both this.state and
     * Game.menuPhase are set to 255 so the next update and the first state-0 pass initialize
     * again.
     */
    public final void reset() {
        // Create the menu order table. 创建菜单顺序表。
        menuOrder = RaceScene.buildIndexTable();

        Game.setLoadProgress(10, 100);
        Game.setLoadProgress(50, 100);
        System.gc();

        Game.setLoadProgress(80, 100);

        // Load sprite image data. 载入精灵图片数据。
        Game.images[0] = Game.loadImage("/if0.png");
        Game.images[1] = Game.loadImage("/if1.png");
        Game.images[9] = Game.loadImage("/bg.png");
        Game.images[10] = Game.loadImage("/t.png");
        Game.images[11] = Game.loadImage("/tlogo.png");
        Game.images[12] = Game.loadImage("/cr.png");
        Game.images[3] = Game.loadImage("/if2.png");
        Game.images[2] = Game.loadImage("/soft.png");
        
        // soft.png is a vertical strip of six equal frames. Each frame gets x 0, the full width
        // and one sixth of the height, so a 120-pixel-tall image gives 20-pixel frames, with frame
        // 3 starting at y 60. Integer division drops any leftover rows at the bottom.
        int frameWidth = Game.images[2].getWidth();
        int frameHeight = Game.images[2].getHeight() / 6;
        int frame = 0;
        while (frame < 6) {
            Game.spriteFrames[2][frame][0] = 0; // 裁剪区x
            Game.spriteFrames[2][frame][1] = (short) (frame * frameHeight); // 裁剪区y
            // 裁剪区w与h
            Game.spriteFrames[2][frame][2] = (short) frameWidth;
            Game.spriteFrames[2][frame][3] = (short) frameHeight;
            frame++;
        }

        Game.images[54] = Game.loadImage("/font.png");
        Game.images[51] = Game.loadImage("/kabegami.png");
        Game.images[56] = Game.loadImage("/menutitle.png");
        Game.images[14] = Game.loadImage("/plate00.png");
        Game.images[15] = Game.loadImage("/plate01.png");
        Game.images[16] = Game.loadImage("/plate02.png");
        Game.images[13] = Game.loadImage("/optc.png");
        Game.images[17] = Game.loadImage("/menutxt.png");
        Game.images[20] = Game.loadImage("/btlenm00.png");
        Game.images[30] = Game.loadImage("/st.png");

        Game.setLoadProgress(95, 100);
        // Resource release. 资源释放。
        System.gc();
        Game.setLoadProgress(100, 100);

        // menuPhase 255 is consumed by the first state-0 pass, which also sets Game.gameMode to 0.
        // menuIndex copies gameMode here, before that reset, so the menu opens on the index equal
        // to the previous gameMode.
        this.state = 255;
        Game.menuPhase = 255;
        this.menuIndex = Game.gameMode;
    }

    /**
     * Does nothing; the images loaded by reset stay in their Game.images slots.
     */
    public final void unload() {
    }

    // This method will be executed every frame. 此方法将在每一帧执行。
    public final int update() {
        // Returns 1 only from the branch that opens Game menu 3, and 0 on every other path.
        // doneCount and logoMoving are per-frame scratch values for the intro states. labelVisible
        // marks which of seven label indices go into the list kept in screenVars[19] and the slots
        // after it.
        int doneCount = 0;
        int logoMoving = 0;
        byte[] labelVisible = {
            1, 1, 1, 1, 1, 1, 1 // Visible label flags. 有效标记。
        };
        switch (this.state) {
            default:
                break;
            case 0: // Main Menu. 主界面。
                // While a fade runs or the low four bits of Game.textState are nonzero, the whole
                // menu frame is skipped: input, the logic step and the pulse counter.
                if (Game.getFadeMode() != 0 || (Game.textState & 0xF) != 0) break;
                // States 21 and 101 set musicId to 0 and clear musicStarted before entering state
                // 0, so the first free menu frame starts that track looped, once.
                if (this.musicStarted == 0) {
                    Sound.playLooped(this.musicId, 0);
                    this.musicStarted = 1;
                }
                // 1 means stay on this screen; the logic step below replaces it with the id of the
                // screen to request.
                int nextScreen = 1;

                // Input manage. 输入管理。
                if (Game.menuPhase == 1) {
                    // The item id is read before the key is handled, so confirm acts on the item
                    // highlighted when this frame began.
                    int itemId = GameScreen.menuOrder[this.menuIndex];
                    switch (KeyState.pressedKeys) {
                        case 0x1000:
                            // Select the previous item. 切换至上一个选择项。
                            scrollDir = -4;
                            if (this.menuIndex > 0) {
                                this.menuIndex--;
                                this.scrollState = 1;
                            } else {
                                this.menuIndex = GameScreen.menuOrder.length - 1;
                            }
                            break;
                        case 0x8000:
                            // Select the next item. 切换至下一个选择项。
                            scrollDir = 4;
                            if (this.menuIndex < GameScreen.menuOrder.length - 1) {
                                this.menuIndex++;
                                this.scrollState = 1;
                            } else {
                                this.menuIndex = 0;
                            }
                            break;
                        case 0x10000:
                        /* Confirm the selected item. */
                        {
                            // Remembers the phase so a confirm that changes it sets scrollState to
                            // 2. Items 0 to 4 store their id as Game.gameMode and go to phase 4,
                            // which the logic step turns into a screen-2 request in this same
                            // frame.
                            int prevScreen = Game.menuPhase;
                            switch (itemId) {
                                case 0:
                                    Game.gameMode = 0;
                                    Game.menuPhase = 4;
                                    break;
                                case 1:
                                    Game.gameMode = 1;
                                    Game.menuPhase = 4;
                                    break;
                                case 2:
                                    Game.gameMode = 2;
                                    Game.menuPhase = 4;
                                    break;
                                case 3:
                                    Game.gameMode = 3;
                                    Game.menuPhase = 4;
                                    break;
                                case 4:
                                    Game.gameMode = 4;
                                    Game.menuPhase = 4;
                                    break;
                                case 5:
                                    // Item 5 leads to a screen-4 request and item 6 to the record
                                    // table at cell (0,0). Item 7 opens settings, item 8 the
                                    // scrolling list from its top, item 9 the help pages, and item
                                    // 10 the quit question that also opens a web page.
                                    Game.menuPhase = 8;
                                    break;
                                case 6:
                                    Game.menuPhase = 3;
                                    Game.setSoftKeys(-1, 0);
                                    this.gridCol = 0;
                                    this.gridRow = 0;
                                    Game.screenVars[40] = 0;
                                    Game.screenVars[41] = 0;
                                    Game.screenVars[42] = 0;
                                    break;
                                case 7: // 设置
                                    Game.setSoftKeys(5, 0);
                                    Game.menuPhase = 7;
                                    break;
                                case 8:
                                    Game.setSoftKeys(-1, 0);
                                    Game.menuPhase = 9;
                                    this.scrollOffset = 0;
                                    break;
                                case 9:
                                    Game.setSoftKeys(-1, 0);
                                    Game.menuPhase = 2;
                                    break;
                                case 10: // 退出游戏
                                    Game.menuPhase = 101;
                                    this.confirmYes = false; 
                                    Game.setSoftKeys(5, 0);
                                    break;
                                default:
                                    break;
                            }
                            if (prevScreen != Game.menuPhase) {
                                this.scrollState = 2;
                                break;
                            }
                            break;
                        }
                        case 0x40000: // 结束游戏
                            // This key opens the plain end-game question (phase 100) with no
                            // preselected; only phase 101, from item 10, also calls
                            // BaseCanvas.openHomePage on yes.
                            Game.menuPhase = 100;
                            this.confirmYes = false;
                            Game.setSoftKeys(5, 0);
                            break;
                        default:
                            break;
                    }
			
                } else if (Game.menuPhase == 3) {
                    // Cells of the record table: row 0 holds the story total at column 0 and story
                    // stages in columns 1 to 6. Rows 1 to 4 hold challenge entries, and row 5
                    // holds pages of mission progress.
                    int gridRowBak = this.gridRow;
                    int gridColBak = this.gridCol;
                    switch (KeyState.pressedKeys) {
                        case 0x1000:
                            this.gridCol--;
                            break;
                        case 0x2000:
                            this.gridRow--;
                            break;
                        case 0x4000:
                            this.gridRow++;
                            break;
                        case 0x8000:
                            this.gridCol++;
                            break;
                        case 0x20000:
                            // Upload the total time. 上传总成绩。
                            if ((this.gridRow == 0 && this.gridCol == 0) && RaceScene.hasStageTimes) {
                                int[] time = new int[6];
                                int level = 0;
                                for (level = 0; level < 6; level++) {
                                    if (RaceScene.levelScores[level] == 0) {
                                        time[level] = 24000;
                                    } else {
                                        time[level] = RaceScene.levelScores[level];
                                    }
                                }
                                for (level = 0; level < 6; level++) {
                                    RaceScene.uploadMaxScore = RaceScene.uploadMaxScore - time[level];
                                }
                                // The score is sent only when it beats the stored best, and only a
                                // successful send saves it locally. Uploader.started is true just
                                // around each PromptCanvas.show call, and sound resumes afterwards
                                // in all three outcomes.
                                InitialD.bestScore = InitialD.loadScore();
                                if (InitialD.bestScore < RaceScene.uploadMaxScore) {
                                    if (Uploader.uploadScore(2, RaceScene.uploadMaxScore) == true) {
                                        Uploader.started = true;
                                        PromptCanvas.show(new String[]{"上传成功"}, "", "返回游戏");
                                        Uploader.started = false;
                                        Sound.resume();
                                        InitialD.saveScore(RaceScene.uploadMaxScore);
                                    } else {
                                        Uploader.started = true;
                                        PromptCanvas.show(new String[]{"网络异常，上传失败！"}, "", "返回游戏");
                                        Uploader.started = false;
                                        Sound.resume();
                                    }
                                } else {
                                    Uploader.started = true;
                                    PromptCanvas.show(new String[]{"您此次的分数未超", "过前次，上传失败。"}, "", "返回游戏");
                                    Uploader.started = false;
                                    Sound.resume();
                                }
                                // Restored so the next attempt subtracts from 144000 again, not
                                // from this result.
                                RaceScene.uploadMaxScore = 144000;
                            }
                            break;
                        case 0x40000: // 返回
                            Game.setSoftKeys(-1, 4);
                            Game.menuPhase = 1;
                            break;
                        default:
                            break;
                    }
                    // Wrap the row number. 行号循环。
                    if (this.gridRow < 0) {
                        this.gridRow = 5;
                    }
                    if (this.gridRow > 5) {
                        this.gridRow = 0;
                    }
                    // Wrap the column number by row. 按行循环列号。
                    if (this.gridRow == 0) {
                        if (this.gridCol < 0) {
                            this.gridCol = 6;
                        }
                        if (this.gridCol > 6) {
                            this.gridCol = 0;
                        }
                    }

                    if (this.gridRow > 0 && this.gridRow < 5) {
                        if (this.gridCol < 0) {
                            this.gridCol = 5;
                        }
                        if (this.gridCol > 5) {
                            this.gridCol = 0;
                        }
                    }

                    if (this.gridRow == 5) {
                        if (this.gridCol < 0) {
                            this.gridCol = 3;
                        }
                        if (this.gridCol > 3) {
                            this.gridCol = 0;
                        }
                    }
                    if ((gridRowBak == this.gridRow && gridColBak == this.gridCol)) {
                    }

                } else if (Game.menuPhase == 7) {
                    switch (KeyState.pressedKeys) {
                        case 0x1000:
                            // Only two settings rows exist, so XOR with 1 flips between them for
                            // both left and right.
                            this.optionIndex ^= 1;
                            break;
                        case 0x2000:
                        case 0x4000:
                        case 0x10000:
                        case 0x20000:
                            // Volume (saveData[10]) cycles over 0 to 4. Down, fire and the 0x20000
                            // key add one, and 4 wraps to 0; up subtracts one, and 0 wraps to 4.
                            // The new level is applied at once, then the thread sleeps 300 ms.
                            if (this.optionIndex == 0) {
                                if (KeyState.pressedKeys == 0x4000
                                        || KeyState.pressedKeys == 0x10000
                                        || KeyState.pressedKeys == 0x20000) {
                                    Game.saveData[10]++;
                                    if (Game.saveData[10] > 4) {
                                        Game.saveData[10] = 0;
                                    }
                                } else if (KeyState.pressedKeys == 0x2000) {
                                    Game.saveData[10]--;
                                    if (Game.saveData[10] < 0) {
                                        Game.saveData[10] = 4;
                                    }
                                }
                                Sound.setVolume(Game.saveData[10]);
                                Game.sleepMs(300);
                            } else {
                                // On the second row any of these keys flips saveData[11] between 0
                                // and 1 and copies it into Game.lastToggle.
                                Game.saveData[11] ^= 1;
                                Game.lastToggle = Game.saveData[11];
                            }
                            break;
                        case 0x8000:
                            this.optionIndex ^= 1;
                            break;
                        case 0x40000: // 返回
                            // Settings are written to record 0 of save.dat only when leaving this
                            // view.
                            RecordStoreUtil.writeRecord("save.dat", 0, Game.saveData);
                            Game.setSoftKeys(-1, 4);
                            Game.menuPhase = 1;
                            break;
                        default:
                            break;
                    }
                } else if (Game.menuPhase == 2) {
                    switch (KeyState.pressedKeys) {
                        case 0x2000:
                            if (this.pageIndex > 0) {
                                this.pageIndex--;
                            }
                            break;
                        case 0x4000:
                            // Ceiling of lines / 12: 25 lines give (25 + 11) / 12 = 3 pages, so
                            // pageIndex stops at 2. With no lines the count is 0 and the check
                            // blocks any move.
                            int pageCount = (Game.pageLines.length + 11) / 12;
                            if (this.pageIndex < pageCount - 1) {
                                this.pageIndex++;
                            }
                            break;
                        case 0x40000: // 返回
                            this.pageIndex = 0;
                            Game.setSoftKeys(-1, 4);
                            Game.menuPhase = 1;
                            break;
                        default:
                            break;
                    }
                } else if (Game.menuPhase == 9) {
                    switch (KeyState.pressedKeys) {
                        case 0x1000:
                            if (this.scrollOffset > 0) {
                                this.scrollOffset--;
                            }
                            break;
                        case 0x8000:
                            // The view shows 9 rows, so with 15 rows the offset runs from 0 to 6.
                            int maxOffset = Game.menuRows.length - 9; // Visible lines is 9.
                            if (this.scrollOffset < maxOffset) {
                                this.scrollOffset++;
                            }
                            break;
                        case 0x40000: // Return.
                            this.scrollOffset = 0;
                            Game.setSoftKeys(-1, 4);
                            Game.menuPhase = 1;
                            break;
                        default:
                            break;
                    }
                } else if (Game.menuPhase == 100 || Game.menuPhase == 101) {
                    // 结束游戏询问。
                    switch (KeyState.pressedKeys) {
                        case 0x1000:
                        case 0x8000:
                            // Left and right flip between yes and no. Confirming yes sets
                            // Game.active to false, opening the home page first in phase 101.
                            // Confirming no, or pressing the 0x40000 key, returns to phase 1 with
                            // the menu soft keys.
                            this.confirmYes = !this.confirmYes;
                            break;
                        case 0x10000:
                        case 0x20000:
                            // Sure ("yes" selected) or cancel ("no" selected).
                            if (this.confirmYes) {
                                // Sure.
                                if (Game.menuPhase == 101) {
                                    BaseCanvas.openHomePage();
                                }
                                Game.active = false;
                            } else {
                                // Cancel.
                                Game.menuPhase = 1;
                                Game.setSoftKeys(-1, 4);
                            }
                            break;
                        case 0x40000:// Cancel
                            Game.menuPhase = 1;
                            Game.setSoftKeys(-1, 4);
                            break;
                        default:
                            break;
                    }
                }

                // Logical update. 逻辑更新。
                switch (Game.menuPhase) {
                    case 1: // Main Menu.
                        // Clears the scroll flag set by input and eases scrollDir one unit toward
                        // zero per frame.
                        if (this.scrollState >= 0) {
                            this.scrollState = -1; // Update completed.
                        }
                        // Recovery to zero. 
                        if (this.scrollDir > 0) {
                            this.scrollDir--;
                        }
                        if (this.scrollDir < 0) {
                            this.scrollDir++;
                        }
                        break;
                    case 4:
                        // Phase 4 requests screen 2 and resets the selection, player id and rival
                        // id; phase 8, reached from item 5, requests screen 4.
                        nextScreen = 2;
                        Game.selectedIndex = 0;
                        Game.playerId = 0;
                        Game.rivalId = -1; 
                        break;
                    case 8:
                        nextScreen = 4;
                        break;
                    // Phase 255 comes from reset. The first menu frame restores the menu soft
                    // keys, zeros pulse, gameMode and selectedIndex, and enters phase 1.
                    case 255: // Resources loaded complete.
                        Game.setSoftKeys(-1, 4);
                        this.scrollState = -1; // Update completed.
                        Game.pulse = 0;
                        Game.gameMode = 0;
                        Game.selectedIndex = 0;
                        Game.menuPhase = 1; // Main Menu to initialize.
                        break;
                    default:
                        break;
                }

                // Switch to the next screen. 切换到下一个界面。
                if (nextScreen != 1) {
                    // Any requested screen other than 6 goes through Game.nextScreenId 1 with the
                    // target in Game.screenRequest, and the music is stopped and musicId cleared.
                    // The 6 branch instead opens Game menu 3, goes back to phase 1 and returns 1.
                    if (nextScreen != 6) {
                        Game.nextScreenId = 1;
                        Game.screenRequest = nextScreen;
                        Sound.stopClip(this.musicId, false);
                        musicId = -1;
                    } else {
                        Game.openMenu(3);
                        Game.menuPhase = 1;
                        return 1;
                    }
                } else {
                    // pulse counts frames spent on this screen; paint uses it to reveal the title
                    // art and blink arrows.
                    Game.pulse++;
                }

                break;
            case 5:
		// State 5 shows images[30] in two steps. While screenVars[16] is 0 it waits for no fade
		// and adds frame time to screenVars[15]; past 1100 it starts a 700 fade of mode 2 and
		// bumps screenVars[16]. Once that fade reports mode 3, it starts a short fade and moves to
		// state 15. The logo is placed at viewWidth and all ten stripe slots at 1.25 × viewWidth,
		// off the right edge.
		if( Game.screenVars[16] != 0){ 

		    if(Game.getFadeMode() == 3){ 
			Game.setFade( 1, 0, 30); 
			this.state += 10; 

			Game.screenVars[15] = Game.viewWidth + (Game.viewWidth>>2);

			for( int i = 0; i < 10; i++){
			    Game.screenVars[20 + i] = Game.viewWidth + (Game.viewWidth>>2);
			}

			Game.screenVars[30] = Game.viewWidth;
		    }
		    break;

		}

		if( Game.getFadeMode() == 0){
		    Game.screenVars[15] += Game.getFrameTime();

		    if( Game.screenVars[15] > 1100){

			Game.setFade( 2, 0, 700); 
			Game.screenVars[15] = 0;
			Game.screenVars[16]++;
		    }
		}

                break;
            case 10:
                // Waits for fade mode 3, then maps screenVars[8] values 0 to 3 onto next screen
                // ids 1, 3, 4 and 5; other values leave nextScreenId as it was.
                if (Game.getFadeMode() == 3) {
                    switch (Game.screenVars[8]) {

                        case 0:
                            Game.nextScreenId = 1;
                            break;

                        case 1:
                            Game.nextScreenId = 3;
                            break;

                        case 2:
                            Game.nextScreenId = 4;
                            break;

                        case 3:
                            Game.nextScreenId = 5;
                            break;

                        default:
                            break;
                    }
                }
                break;
            case 15: // Stripes and logo slide in. 条纹和标志滑入。
            {
                int settled = 0;
                for (int i = 0; i < 5; i++) {
                    // Each stripe moves 1.25 × viewWidth times a factor from Game.elapsedPerUnit,
                    // worked in long and shifted right by 16, so 65536 stands for the whole
                    // distance. Stripe i passes 380 - 40i, giving 380, 340, 300, 260 and 220. For
                    // viewWidth 240 and a factor of 8192 the step is 300 × 8192 >> 16 = 37.
                    int step =
                            (int) (
                            (long) (Game.viewWidth + (Game.viewWidth >> 2)) * Game.elapsedPerUnit(380 - (i * 40)) >> 16);

                    Game.screenVars[20 + i] -= step;
                    // logo appear.
                    if (Game.screenVars[20 + i] < Game.viewWidth >> 1) {
                        logoMoving = 1;
                    }
                    if (Game.screenVars[20 + i] < 0) {

                        Game.screenVars[20 + i] = 0;
                        ++settled;
                    }
                }

                if (logoMoving != 0) {
                    // viewWidth - (viewWidth - w - 10) is just the logo width plus 10, the
                    // distance from its start at viewWidth to its resting x of viewWidth - w - 10.
                    int step =
                            (int) (
                            (long) (Game.viewWidth - (Game.viewWidth - Game.images[31].getWidth() - 10)) * Game.elapsedPerUnit(220) >> 16);
                    Game.screenVars[30] -= step;
                    if (Game.screenVars[30] < Game.viewWidth - Game.images[31].getWidth() - 10) {
                        Game.screenVars[30] = Game.viewWidth - Game.images[31].getWidth() - 10;
                        ++settled;
                    }
                }

                // Five clamped stripes plus the clamped logo make 6. A piece already in place is
                // re-clamped and counted again each frame, so the state advances on the first
                // frame all six are in place.
                if (settled == 6) {
                    Game.screenVars[31] = 0;
                    ++this.state;
                }

                break;
            }
            case 16:
                // Holds the assembled picture until more than 1000 units of frame time have built
                // up in screenVars[31], which the previous state zeroed.
                Game.screenVars[31] += Game.getFrameTime();
                if (Game.screenVars[31] > 1000) {
                    ++this.state;
                }
                break;
            case 17:
            {
                int settled = 0;
                // Slides the stripes and logo out to the left. Each stripe stops at -1.25 ×
                // viewWidth and counts there; the logo counts once it is past -(width + 10) and is
                // not clamped. When all six count, the logo x and all ten stripe slots return to
                // their starts off the right edge for state 18.
                for (int i = 0; i < 5; i++) {
                    int step =
                            (int) (
                            (long) (Game.viewWidth + (Game.viewWidth >> 2)) * Game.elapsedPerUnit(380 - (i * 40)) >> 16);

                    Game.screenVars[20 + i] -= step;
                    if (Game.screenVars[20 + i] < -(Game.viewWidth + (Game.viewWidth >> 2))) {

                        Game.screenVars[20 + i] = -(Game.viewWidth + (Game.viewWidth >> 2));
                        settled++;
                    }
                }

                int step =
                        (int) (
                        (long) (Game.viewWidth - (Game.viewWidth - Game.images[31].getWidth() - 10)) * Game.elapsedPerUnit(120) >> 16);

                Game.screenVars[30] -= step;
                if (Game.screenVars[30] < -(Game.images[31].getWidth() + 10)) {
                    settled++;
                }

                if (settled == 6) {
                    Game.screenVars[30] = Game.viewWidth;
                    for (int i = 0; i < 10; i++) {
                        Game.screenVars[20 + i] = Game.viewWidth + (Game.viewWidth >> 2);
                    }

                    ++this.state;

                }

                break;
            }
            case 18:
            {
                int settled = 0;
                // The same slide-in with seven stripes (passing 380 down to 140) and the
                // images[32] logo, so eight pieces must settle. Shift binds looser than minus, so
                // the logo rests at (viewWidth - w) >> 1, centred: viewWidth 240 and w 100 give
                // 70, and the step distance is 240 - 70 = 170.
                for (int i = 0; i < 7; i++) {
                    int step =
                            (int) (
                            (long) (Game.viewWidth + (Game.viewWidth >> 2)) * Game.elapsedPerUnit(380 - (i * 40)) >> 16);

                    Game.screenVars[20 + i] -= step;
                    if (Game.screenVars[20 + i] < Game.viewWidth >> 1) {
                        logoMoving = 1;
                    }
                    if (Game.screenVars[20 + i] < 0) {
                        Game.screenVars[20 + i] = 0;
                        ++settled;
                    }
                }

                if (logoMoving != 0) {
                    int step =
                            (int) (
                            (long) (Game.viewWidth - (Game.viewWidth - Game.images[32].getWidth() >> 1)) * Game.elapsedPerUnit(220) >> 16);

                    Game.screenVars[30] -= step;
                    if (Game.screenVars[30] < Game.viewWidth - Game.images[32].getWidth() >> 1) {
                        Game.screenVars[30] = Game.viewWidth - Game.images[32].getWidth() >> 1;
                        ++settled;
                    }
                }

                if (settled == 8) {
                    Game.screenVars[31] = 0;
                    ++this.state;
                }

                break;
            }
            case 19:
                // Holds this second picture until screenVars[31] passes 800.
                Game.screenVars[31] += Game.getFrameTime();
                if (Game.screenVars[31] > 800) {
                    ++this.state;
                }
                break;
            case 20:
            {
                // screenVars[27] is the eighth stripe slot, left untouched by state 18 and still
                // at its start off the right edge. It moves by 100 scaled by the factor for 120
                // until it reaches 0, then the reveal values for state 21 are set.
                int distance = 100;
                int step = (int) ((long) distance * Game.elapsedPerUnit(120) >> 16);

                Game.screenVars[27] -= step;
                if (Game.screenVars[27] < 0) {
                    Game.screenVars[27] = 0;
                    Game.screenVars[32] = 1;
                    Game.screenVars[33] = 0;
                    Game.screenVars[34] = Game.viewWidth;
                    ++this.state;
                }

                break;
            }
            case 21:
                // screenVars[33] grows toward the height of images[10] and screenVars[32] toward
                // half the height of images[9], each by the factor for 320 and clamped at its
                // target. Two finished targets make doneCount 2, which is raised to 3 so the exit
                // step runs in that same frame.
                Game.screenVars[33] += (int) ((long) (Game.images[10].getHeight()) * Game.elapsedPerUnit(320) >> 16);
                if (Game.screenVars[33] >= Game.images[10].getHeight()) {
                    Game.screenVars[33] = Game.images[10].getHeight();
                    doneCount++;
                }

                Game.screenVars[32] += (int) ((long) (Game.images[9].getHeight() >> 1) * Game.elapsedPerUnit(320) >> 16);
                if ((Game.images[9].getHeight() >> 1) - Game.screenVars[32] <= 0) {
                    Game.screenVars[32] = Game.images[9].getHeight() >> 1;
                    doneCount++;

                }

                if (doneCount == 2) {
                    doneCount++;
                }

                if (doneCount == 3) {
                    // Rebuilds the label list over screenVars[19] and the slots after it,
                    // overwriting stripe positions: with all seven flags set, slots 20 to 26 get 0
                    // to 6 and the count is 7. Track 0 plays once, and clearing musicStarted lets
                    // state 0 play it looped.
                    Game.screenVars[19] = 0;
                    for (int i = 0; i < labelVisible.length; i++) {
                        if (labelVisible[i] != 0) {
                            Game.screenVars[20 + Game.screenVars[19]] = i;
                            Game.screenVars[19]++;
                        }
                    }
		    Game.setSoftKeys( -1, 4); 
                    musicId = 0;
                    Sound.playOnce(musicId, 0);
                    this.musicStarted = 0;
                    this.state = 0;
                }

                break;
	    case 100:

		// Sound question: left and right each flip between yes (0) and no (1) and end the frame.
		// Yes keeps the stored volume, or sets 2 when it was 0; no sets it to 0. Either way the
		// level is applied and state 101 follows.
		if(KeyState.isPressed(0x1000)){
		    this.soundChoice ^= 1;
		    break;
		}
		if(KeyState.isPressed(0x8000)){
		    this.soundChoice ^= 1;
		    break;
		}
		if(KeyState.isPressed(0x10000) || KeyState.isPressed(0x20000)){

		    if( this.soundChoice == 0){
			if( Game.saveData[10] == 0) Game.saveData[10] = 2;
			Sound.setVolume(Game.saveData[10]);
		    }
		    else{
			Game.saveData[10] = 0;
			Sound.setVolume(Game.saveData[10]);
		    }

		    this.state = 101;
		}
		break;

	    case 101:
		// Chooses between the intro and the menu. Without images[31] the intro, whose states draw
		// that image, is skipped by clearing Game.loaded. With loaded set, state 5 starts with its
		// timers cleared and a fade. Otherwise the menu soft keys and track 0 are set up,
		// musicStarted is cleared so state 0 loops the track, and a 400 fade begins.
		this.state = 0;
		if(Game.images[31] == null ) Game.loaded = 0;
                    if (Game.loaded != 0) {
                        this.state = 5;
                        Game.loaded = 0;
                        Game.screenVars[15] = 0;
                        Game.screenVars[16] = 0;
                        Game.setFade(1, 0, 700);
                    } else {
			Game.setSoftKeys(-1,4);
			musicId = 0;
			Sound.playOnce( musicId, 0);
			this.musicStarted = 0;

			Game.setFade( 1, 0, 400);
		    }
		    break;
		    
	    case 255:
		// First frame after reset: it seeds fixed screenVars values and builds the label list. It
		// also clears Game.chosenMode and musicId, then moves straight to state 101 with soft keys
		// (5, -1).
		Game.sleepMs(10);	
		Game.screenVars[0] = 128;
		Game.screenVars[7] = 0;
		Game.screenVars[10] = 0;
		Game.screenVars[11] = 0;
		Game.screenVars[12] = 180; 

		/*
		 * 初始化有效标记列表 Initialize the list of labels.*/
		Game.screenVars[19] = 0; 
		for( int i = 0; i < labelVisible.length; i++){
		    if( labelVisible[i] != 0){
			Game.screenVars[20 + Game.screenVars[19]] = i;
			Game.screenVars[19]++;
		    }
		}	
		Game.chosenMode = 0;
		this.state = 101;
            	musicId = -1;
            	Game.setSoftKeys(5, -1);
		break;
	}
        return 0;
    }

    // 重绘服务方法。Redraw service method.
    public final void paint(Graphics g) {
	// States 240 to 255, including the initial 255, draw nothing at all, not even a clear.
	if( ( this.state & 0xF0) == 0xF0 ) return;

	int halfViewWidth = Game.viewWidth >> 1;
	int halfViewHeight = Game.viewHeight >> 1;
        int viewHeightVal = Game.viewHeight;
        int textY = 0;

        if (Game.images[9] != null) {
            Game.images[9].getHeight();
        }

        Game.clearScreen(g);
        // 选择界面前的动画
        if (5 <= this.state && this.state <= 30) {
            // draw the all background.
            Game.drawGradientBackground(g, 0, 0, Game.viewWidth, Game.viewHeight, 0x65004A);
        }

        // Sound question. 声音询问。
        if(this.state == 100) {
            Game.drawScrollingBackground(g, 0);
            Game.drawSprite(g, 3, 6, 0, 0, Graphics.TOP | Graphics.LEFT);
            Game.drawSprite(g, 3, 7, 0, Game.viewHeight, Graphics.BOTTOM | Graphics.LEFT);

            g.drawImage(Game.images[16], Game.viewWidth >> 1, Game.viewHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);

            // The text block starts at (viewHeight - 60) / 2, with 20 pixels below the question
            // and 16 between the answers. The chosen answer is red, and the colour goes back to
            // white before the second answer.
            textY = (Game.viewHeight - 60) >> 1;

            g.setColor(0xffffff);
            g.drawString("开启声音?", (Game.viewWidth >> 1), textY, Graphics.HCENTER | Graphics.TOP);
            textY += 20;
            if (0 == this.soundChoice) {
                g.setColor(0xFF0000);
            }
            g.drawString("是", (Game.viewWidth >> 1), textY, Graphics.HCENTER | Graphics.TOP);
            textY += 16;
            g.setColor(0xffffff);
            if (1 == this.soundChoice) {
                g.setColor(0xFF0000);
            }
            g.drawString("否", (Game.viewWidth >> 1), textY, Graphics.HCENTER | Graphics.TOP);
            // 绘制快捷键。Draws the hot key.
            g.drawImage(Game.images[20], 0, Game.viewHeight - 12 - 1, Graphics.BOTTOM | Graphics.LEFT);
            Game.drawSoftKeys(g, false);
            return;
	}
	    
	// State 101 lasts a single update, so it only clears the screen.
	if(this.state == 101){
	    return;
	}

        if (this.state == 5) {
            g.drawImage(Game.images[30], Game.viewWidth - Game.images[30].getWidth() >> 1, Game.viewHeight - Game.images[30].getHeight() >> 1, 0);
            return;
        }

        // States 18 to 29 draw the second stripe set and images[32]. On 128-pixel-wide views two
        // stripes are left out and the logo sits 8 pixels lower. Each bar is 1.125 × viewWidth
        // wide, with its x taken from screenVars slots 20 to 27; the white bar uses slot 27 at
        // (viewHeight - 3) / 2.
        if(this.state >= 18 && this.state < 30){
            int centerY = Game.viewHeight >> 1;
            if (Game.viewWidth != 128) {
                g.drawImage(Game.images[32], Game.screenVars[30], centerY - 22 - Game.images[32].getHeight() - 6, 0);
            } else {
                g.drawImage(Game.images[32], Game.screenVars[30], centerY - 14 - Game.images[32].getHeight() - 6, 0);
            }
            g.setColor(0x505050);
            g.fillRect(Game.screenVars[22], centerY - 14, Game.viewWidth + (Game.viewWidth >> 3), 3);
            if (Game.viewWidth != 128) {
                g.fillRect(Game.screenVars[25], centerY - 22, Game.viewWidth + (Game.viewWidth >> 3), 5);
                g.fillRect(Game.screenVars[26], centerY + 17, Game.viewWidth + (Game.viewWidth >> 3), 3);
            }
            g.fillRect(Game.screenVars[21], centerY + 1, Game.viewWidth + (Game.viewWidth >> 3), 3);
            g.setColor(0x6E6E6E);
            g.fillRect(Game.screenVars[20], centerY + 5, Game.viewWidth + (Game.viewWidth >> 3), 1);
            g.fillRect(Game.screenVars[23], centerY + 9, Game.viewWidth + (Game.viewWidth >> 3), 5);
            g.setColor(0xA0A0A0);
            g.fillRect(Game.screenVars[24], centerY - 6, Game.viewWidth + (Game.viewWidth >> 3), 6);
            g.setColor(0xffffff);
            g.fillRect(Game.screenVars[27], Game.viewHeight - 3 >> 1, Game.viewWidth + (Game.viewWidth >> 3), 6);
            return;
        }

        // States 15 to 17 draw the first set: images[31] at screenVars[30] and five grey bars from
        // slots 20 to 24.
        if(this.state >= 15 && this.state < 30){
            int centerY = Game.viewHeight >> 1;
            g.drawImage(Game.images[31], Game.screenVars[30], centerY - 14 - Game.images[31].getHeight() - 6, 0);
            g.setColor(0x505050);
            g.fillRect(Game.screenVars[22], centerY - 14, Game.viewWidth + (Game.viewWidth >> 3), 3);
            g.fillRect(Game.screenVars[21], centerY + 1, Game.viewWidth + (Game.viewWidth >> 3), 3);
            g.setColor(0x6E6E6E);
            g.fillRect(Game.screenVars[20], centerY + 5, Game.viewWidth + (Game.viewWidth >> 3), 1);
            g.fillRect(Game.screenVars[23], centerY + 9, Game.viewWidth + (Game.viewWidth >> 3), 5);
            g.setColor(0xA0A0A0);
            g.fillRect(Game.screenVars[24], centerY - 6, Game.viewWidth + (Game.viewWidth >> 3), 6);

            return;
        }// 动画效果绘制

        // The menu backdrop is drawn for phases 1, 9, 100 and 101, so the scrolling list and both
        // confirm dialogs sit over it. The coordinates here are fixed numbers for a 240 × 320
        // area.
        if (Game.menuPhase == 1 || Game.menuPhase == 9 || Game.menuPhase == 100 || Game.menuPhase == 101 ) {

            if (Game.pulse > 0) {
                g.drawImage(Game.images[9], 0, 0, Graphics.TOP | Graphics.LEFT);
            }
            if (Game.pulse > 0) {
                // images[10] opens from the centre, 48 pixels wider per pulse up to 240, so at
                // pulse 3 a 144-pixel slice is drawn from x 48. From pulse 6, images[11] is
                // revealed upward 32 pixels per pulse up to 320; pulse 6 shows its bottom 192 rows
                // from y 128.
                int revealWidth = Game.pulse * 48;
                if (revealWidth > 240) {
                    revealWidth = 240;
                }
                Game.drawImageRegion(g, Game.images[10], 240 - revealWidth >> 1, 0, 240 - revealWidth >> 1, 0, revealWidth, Game.images[10].getHeight(), 0);
            }

            if (Game.pulse > 5) {
                int revealHeight = Game.pulse << 5;
                if (revealHeight > 320) {
                    revealHeight = 320;
                }
                Game.drawImageRegion(g, Game.images[11], 0, 320 - revealHeight, 0, 320 - revealHeight, Game.images[11].getWidth(), revealHeight, 0);
            }

            // Draw the scrolling text page.
            if (Game.menuPhase == 9) {
                Game.drawGradientPanel(g, 10, Game.viewHeight - 200 >> 1, Game.viewWidth - 20, 200, 0x8F0046);
                g.setColor(0xFFFFFF);
                textY = (Game.viewHeight - 180) >> 1;
                textY += 20 - Game.lineHeight >> 1;

                int level;

                // Nine rows of Game.menuRows from scrollOffset, 20 pixels apart. The arrows blink
                // on every fourth pulse and appear only when more rows lie above or below.
                for (level = 0; level < 9; level++) {
                    g.drawString(Game.menuRows[level + this.scrollOffset],
                                 Game.viewWidth >> 1, textY, Graphics.HCENTER | Graphics.TOP);
                    textY += 20;
                }

                if (Game.pulse % 4 == 0) {
                    level = (Game.viewHeight - 200) >> 1;
                    if (this.scrollOffset > 0) { // 滚至顶部消失
                        Game.drawSprite(g, 3, 9, Game.viewWidth >> 1, level - 3, Graphics.HCENTER | Graphics.BOTTOM);
                    }

                    level = (Game.viewHeight + 200) >> 1;
                    if (this.scrollOffset < Game.menuRows.length - 9) {
                        Game.drawSprite(g,  3, 10, Game.viewWidth >> 1, level + 3, Graphics.HCENTER | Graphics.TOP);
                    }
                }

                Game.drawSoftKeys(g, false);
                return;
            }
            if (Game.pulse > 5) {
                // The items of the Main Menu.
                int itemHeight = Game.spriteFrames[3][12][3];
                Game.images[17].getWidth();
                Game.drawSprite(g, 3, 11, Game.viewWidth >> 1, 260, Graphics.HCENTER | Graphics.VCENTER);

                int current = menuOrder[this.menuIndex];
                int lineHeight = Game.lineHeight;
                g.setColor(0x0);

                // 绘制文字阴影和外发光。Draw the text shadow and aura.
                g.drawString(Game.menuItems[current], (Game.viewWidth >> 1) + 1, 260 + (lineHeight >> 1), Graphics.HCENTER | Graphics.BOTTOM);
                g.drawString(Game.menuItems[current], (Game.viewWidth >> 1), 260 + (lineHeight >> 1) + 1, Graphics.HCENTER | Graphics.BOTTOM);
                g.drawString(Game.menuItems[current], (Game.viewWidth >> 1) - 1, 260 + (lineHeight >> 1), Graphics.HCENTER | Graphics.BOTTOM);
                g.drawString(Game.menuItems[current], (Game.viewWidth >> 1), 260 + (lineHeight >> 1) - 1, Graphics.HCENTER | Graphics.BOTTOM);
                g.setColor(0xffffff);
                // 退出游戏
                if (current == 10) {
                    g.setColor(0xFF0000);
                }
                g.drawString(Game.menuItems[current], (Game.viewWidth >> 1), 260 + (lineHeight >> 1), Graphics.HCENTER | Graphics.BOTTOM);
                // The previous and next items.
                g.setColor(0xffffff);
                // Adding length - 1 before the modulo keeps the previous index non-negative: with
                // 11 items, index 0 shows index 10 above and index 1 below.
                int neighbour = (this.menuIndex + (menuOrder.length - 1)) % menuOrder.length;
                textY = 260 - (itemHeight >> 1);
                int neighbourItem;
                if ((neighbourItem = menuOrder[neighbour]) == 10) {
                    g.setColor(0xFF0000);
                }
                g.drawString(Game.menuItems[neighbourItem], Game.viewWidth >> 1, textY, Graphics.HCENTER | Graphics.BOTTOM);
                g.setColor(0xffffff);
                textY = 260 + (itemHeight >> 1) + 2;
                neighbour = (this.menuIndex + 1) % menuOrder.length;
                if ((neighbourItem = menuOrder[neighbour]) == 10) {
                    g.setColor(0xFF0000);
                }
                g.drawString(Game.menuItems[neighbourItem], Game.viewWidth >> 1, textY, Graphics.HCENTER | Graphics.TOP);

            }

        }

        // images[12] is drawn centred on the bottom edge for every menu phase that gets this far.
        g.drawImage(Game.images[12], Game.viewWidth - Game.images[12].getWidth() >> 1, Game.viewHeight - Game.images[12].getHeight(), 0);

        // Record table. 记录表。
        if (Game.menuPhase == 3) {

            // Panel bounds in screen coordinates, kept for the arrows drawn after the translate is
            // undone.
            int panelLeft = Game.viewWidth - Game.images[14].getWidth() >> 1;
            int panelTop = Game.viewHeight - Game.images[14].getHeight() >> 1;
            int panelRight = panelLeft + Game.images[14].getWidth();
            int panelBottom = panelTop + Game.images[14].getHeight();

            Game.drawScrollingBackground(g, Game.pulse);

            Game.drawSprite(g, 3, 6, 0, 0, Graphics.TOP | Graphics.LEFT);
            Game.drawSprite(g, 3, 7, 0, viewHeightVal, Graphics.BOTTOM | Graphics.LEFT);
            Game.drawImageRegion(g, Game.images[56], 0, 20, 0, 120,
                    Game.images[56].getWidth(), 20, 0);
            Graphics panel = g;
            int panelWidth = Game.images[14].getWidth();
            int panelHeight = Game.images[14].getHeight();
            int lineHeight = Game.lineHeight;

            // Drawing until the reverse translate is relative to the panel's top-left. That
            // translate must run before the arrows and soft keys, which use screen coordinates.
            panel.translate(Game.viewWidth - panelWidth >> 1, Game.viewHeight - panelHeight >> 1);

            // Progress table information panel background image.
            panel.drawImage(Game.images[14], 0, 0, Graphics.TOP | Graphics.LEFT);

            boolean isChallenge = this.gridRow != 0;
            int col = this.gridCol;
            // For story cells (row 0) the table index is column - 1; for challenge rows it is row
            // - 1.
            int tableIndex = !isChallenge ? col - 1 : this.gridRow - 1;

            if (this.gridRow == 0 && this.gridCol == 0) {

                textY = 12 + (17 - lineHeight >> 1);

                Game.drawOutlinedText(panel, "故事模式", 16, textY, 0x00000014, 0xFFFFFF, 0x808080, 0x404040);
                textY += 24; 
                panel.setColor(0xffff00);
                panel.drawString("全部", 20, textY, Graphics.TOP | Graphics.LEFT);

                textY += 24;
                int level = 0; 
                // Cell (0,0) lists the six story stage times from levelStats[level][0] and also
                // copies them into RaceScene.levelScores, which the upload key reads.
                // hasStageTimes becomes true once any copied time is nonzero.
                while (level < 6) {

                    Game.drawSprite(panel, 1, 7, 94, textY, Graphics.TOP | Graphics.RIGHT);
                    Game.drawSpriteFrame(panel, 0, 5, 95, textY, Graphics.TOP | Graphics.LEFT, level + 1);

                    int bestTime = Game.levelStats[level][0];
                    drawTime(panel, 110, textY, bestTime);
                    RaceScene.uploadCurrentScore = bestTime;
                    RaceScene.levelScores[level] = RaceScene.uploadCurrentScore;
                    textY += 24;
                    ++level;
                }
                level = 0; 
                while (level < 6) {
                    if (RaceScene.levelScores[level] != 0) {
                        RaceScene.hasStageTimes = true; 
                        break;
                    }
                    ++level;
                }
            } else if (this.gridRow == 5) {
                textY = 12 + (17 - lineHeight >> 1);
                Game.drawOutlinedText(panel, "任务模式", 16, textY, 0x00000014, 0xFFFFFF, 0x808080, 0x404040);
                textY += 24;
                int first;
                // Row 5 shows mission progress six entries at a time, starting at column × 6
                // capped at 18, so column 3 shows entries 19 to 24, or fewer if Game.progress is
                // shorter. Only the low 24 bits of each value are drawn.
                if ((first = this.gridCol * 6) > 18) {
                    first = 18;
                }
                panel.setColor(0);
                textY += 24;
                for (int row = 0; row < 6 && Game.progress.length - 1 >= row + first; row++) {
                    Game.drawSprite(panel, 1, 45, 76, textY, Graphics.TOP | Graphics.RIGHT);
                    Game.drawSpriteDigits(panel, 5, 12, first + row + 1, 82, textY, 2, Graphics.TOP | Graphics.LEFT);
                    Game.drawSpriteNumber(panel, 3, 5, Game.progress[row + first] & 0xffffff, 114, textY, 8, Graphics.TOP | Graphics.LEFT);
                    textY += 24;
                }
            } else {
                String title;
                String route;
                String note;
                // Story cells look up the stage through speedTable[column - 1][2]. Challenge cells
                // use the column directly as the stageInfo index and add the row's itemInfo note
                // in red under the route line.
                if (!isChallenge) {
                    title = "故事模式";
                    short stage = Game.speedTable[tableIndex][2];
                    route = new StringBuffer(String.valueOf(Game.stageInfo[stage][1]))
                            .append("(").append(Game.stageInfo[stage][0]).append(")")
                            .toString();
                    note = null;
                } else {
                    title = "挑战模式 ";
                    route = new StringBuffer(String.valueOf(Game.stageInfo[col][1]))
                            .append("(").append(Game.stageInfo[col][0])
                            .append(")").toString();
                    note = Game.itemInfo[tableIndex][0];
                }

                textY = 12 + (17 - lineHeight >> 1);

                panel.setColor(0xffffff);
                Game.drawOutlinedText(panel, title, 16, textY, 0x00000014, 0xFFFFFF, 0x808080, 0x404040);

                int rowY = 35;
                panel.setColor(0xffffff);
                panel.drawString(route, 16, 35, Graphics.TOP | Graphics.LEFT);

                if (note != null) {
                    rowY = 35 + (lineHeight + 4);
                    panel.setColor(0xff0000);
                    panel.drawString(note, panelWidth - 12, rowY, Graphics.TOP | Graphics.RIGHT);
                }

                textY = rowY + (lineHeight + 10);
                // Five times per cell, from the even columns 0, 2, 4, 6 and 8 of the stats row.
                // Challenge rows use row (gridRow - 1) × 6 + gridCol, so row 2 column 3 reads
                // itemStats[9].
                for (int i = 0; i < 5; ++i) {
                    int time;
                    if (!isChallenge) {
                        time = Game.levelStats[this.gridCol - 1][i << 1];
                    } else {
                        time = Game.itemStats[(this.gridRow - 1) * 6 + this.gridCol][i << 1];
                    }

                    panel.setColor(0x808080);
                    Game.drawSprite(panel, 0, i + 10, 80, textY, Graphics.TOP | Graphics.RIGHT);
                    drawTime(panel, 84, textY, time);
                    textY += 24;
                }
            }
            panel.translate(-(Game.viewWidth - panelWidth >> 1), -(Game.viewHeight - panelHeight >> 1));

            // The four arrows around the panel show on three frames in four, whenever the low two
            // bits of pulse are nonzero.
            if ((Game.pulse & 3) != 0) {
                Game.drawSprite(g, 1, 18, panelLeft - 2,
                        halfViewHeight, Graphics.VCENTER | Graphics.RIGHT);
                Game.drawSprite(g, 1, 19, panelRight + 2,
                        halfViewHeight, Graphics.VCENTER | Graphics.LEFT);

                Game.drawSprite(g, 1, 20,
                        halfViewWidth, panelTop - 2, Graphics.HCENTER | Graphics.BOTTOM);

                Game.drawSprite(g, 1, 21,
                        halfViewWidth, panelBottom + 2, Graphics.HCENTER | Graphics.TOP);
            }
            
	    // Drawn at the bottom-left only under the same condition the upload key checks: cell (0,0)
	    // with hasStageTimes set.
	    if (this.gridRow == 0 && this.gridCol == 0 && RaceScene.hasStageTimes) {
	    	g.drawImage(InitialD.scoreImage, 0, 320, Graphics.BOTTOM | Graphics.LEFT);
	    }

        }

        if (Game.menuPhase == 7) {
            Game.drawScrollingBackground(g, Game.pulse);

            Game.drawSprite(g, 3, 6, 0, 0, Graphics.TOP | Graphics.LEFT);
            Game.drawSprite(g, 3, 7, 0, viewHeightVal, Graphics.BOTTOM | Graphics.LEFT);

            Game.drawImageRegion(g, Game.images[56], 0, 20, 0, 140,
                    Game.images[56].getWidth(), 20, 0);

            g.drawImage(Game.images[16], halfViewWidth, halfViewHeight, Graphics.HCENTER | Graphics.VCENTER);
            g.drawImage(Game.images[13], Game.viewWidth, Game.viewHeight - 12 - 1, Graphics.BOTTOM | Graphics.RIGHT);

            // Two rows: volume from saveData[10] and the toggle from saveData[11]. Each label is
            // column 0 of optionTable[i + 1] and the value is at the saved value + 1, so volume 2
            // reads optionTable[1][3]. The selected row is red.
            for (int i = 0; i < 2; i++) {
        	String label = null;
        	String value = null;

                int color; // 颜色
                if ((this.optionIndex == i)) {
                    color = 0xFF0000;
                } else {
                    color = 0xFFFFFF;
                }

                if (i == 0) {
                    label = Game.optionTable[i + 1][0];
                    value = new StringBuffer().append(Game.optionTable[i + 1][Game.saveData[i + 10] + 1]).toString();
                } else {
                    label = Game.optionTable[i + 1][0];
                    value = new StringBuffer().append(Game.optionTable[i + 1][Game.saveData[i + 10] + 1]).toString();
                }

                g.setColor(color);
                if (i == 0) {
                    g.drawString(label, 40, halfViewHeight - 4, Graphics.BOTTOM | Graphics.LEFT);
                    g.drawString(value, (Game.viewWidth >> 1), halfViewHeight - 4, Graphics.BOTTOM | Graphics.LEFT);
                }

                if (i == 1) {
                    g.drawString(label, 40, halfViewHeight + 14, Graphics.TOP | Graphics.LEFT);
                    g.drawString(value, (Game.viewWidth >> 1), halfViewHeight + 14, Graphics.TOP | Graphics.LEFT);
                }
            }
        }

        if (Game.menuPhase == 2) {
            // The 218-pixel-wide box is built from images[16]: a 16-pixel top strip, its 58-pixel
            // middle strip repeated four times, and a 16-pixel bottom strip from y 92, 264 pixels
            // in all.
            int boxLeft = halfViewWidth - 218 / 2;
            int boxRight = halfViewWidth + 218 / 2;

            int boxY = halfViewHeight - 232 / 2;

            Game.drawScrollingBackground(g, Game.pulse);

            Game.drawSprite(g, 3, 6, 0, 0, Graphics.TOP | Graphics.LEFT);
            Game.drawSprite(g, 3, 7, 0, viewHeightVal, Graphics.BOTTOM | Graphics.LEFT);

            Game.drawImageRegion(g, Game.images[56], 0, 20, 0, 180,
                    Game.images[56].getWidth(), 20, 0);

            int part;
            Game.drawImageRegion(g, Game.images[16], boxLeft, boxY, 0, 0, 218, 16, 0);
            for (part = 0, boxY += 16; part < 4; part++) {
                Game.drawImageRegion(g, Game.images[16], boxLeft, boxY, 0, 16, 218, 58, 0);
                boxY += 58;
            }
            Game.drawImageRegion(g, Game.images[16], boxLeft, boxY, 0, 92, 218, 16, 0);

            String line = null;
            textY = halfViewHeight - 116 + 8;

            int page = this.pageIndex;
            int pageCount = (Game.pageLines.length + 11) / 12;

            // Up to 12 lines of the current page, stopping early at the last line on the final
            // page. The first line is an outlined title with a red (page/count) counter at the
            // right and 3 extra pixels below.
            for (int i = 0; i < 12 && page * 12 + i <= Game.pageLines.length - 1; i++) {
                line = Game.pageLines[i + (page * 12)];
                if (i == 0) {
                    Game.drawOutlinedText(g, line, boxLeft + 8 + 8, textY, 0x00000014, 0xFFFF00,
                            0x808080, 0x404040);
                    g.setColor(0xff0000);
                    g.drawString(new StringBuffer("(").append(page + 1).append("/")
                            .append(pageCount)
                            .append(")").toString(), boxRight - 6, textY, Graphics.TOP | Graphics.RIGHT);
                    g.setColor(0xffffff); // Recovery to the default color.
                    textY += 3;
                } else {
                    g.drawString(line, boxLeft + 8 + 8, textY, Graphics.TOP | Graphics.LEFT);
                }
                textY += Game.lineHeight;
            }

            // The page arrows at the box sides blink on even pulses and appear only when another
            // page exists in that direction.
            if (Game.pulse % 2 == 0) {
                if (this.pageIndex > 0) {
                    Game.drawSprite(g,
                            3, 2, boxLeft, halfViewHeight - 4, Graphics.HCENTER | Graphics.TOP);
                }
                if (this.pageIndex < pageCount - 1) {
                    Game.drawSprite(g,
                            3, 3, boxRight, halfViewHeight - 4, Graphics.HCENTER | Graphics.TOP);
                }
            }
        }

        if (Game.menuPhase == 100 || Game.menuPhase == 101) {
            // Phase 100 shows one line of question and phase 101 two; option 0 (yes) is
            // highlighted when confirmYes is set.
            Game.drawChoiceBox(g,(Game.menuPhase == 100 ? new String[] {"结束游戏?"} : new String[] {"退出游戏","打开网页?"}),new String[] {"是","否"},(this.confirmYes ? 0 : 1),true);
        }

        // Draw the soft keys.
        Game.drawSoftKeys(g, false);
        return;
    }


    //时间格式化，绘图的时候用 Formatting time zone to draw.
    private static void drawTime(Graphics g, int x, int y, int time) {
	// Reads time as thousandths of a second and draws it as minutes'seconds"hundredths, each
	// padded to two digits. For example, 83456 gives 8345 hundredths, that is 1 minute, 23 seconds
	// and 45, drawn as 01'23"45. Anything below a hundredth is dropped, and minutes above 99 keep
	// all their digits.
	int centis = time / 10;
	int minutes = centis / 6000;
	String minuteText = new StringBuffer(String.valueOf(minutes < 10 ? "0" : "")).append(minutes).toString();
	int seconds = centis % 6000 / 100;
	String secondText = new StringBuffer(String.valueOf(seconds < 10 ? "0" : "")).append(seconds).toString();
	int hundredths = centis % 100;
	String hundredthText = new StringBuffer(String.valueOf(hundredths < 10 ? "0" : "")).append(hundredths).toString();
	Game.drawBitmapText(g, new StringBuffer().append(minuteText)
		.append("'").append(secondText).append("\"").append(hundredthText)
		.toString(), x, y, 0);
    }

}

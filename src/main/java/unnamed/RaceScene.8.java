package unnamed;

import java.util.Random;

/**
 * Scene that runs one race session as a state machine keyed on gameState. It covers the opening
 * and closing cutscenes, the race itself, the result screen, saved replays, the tutorial and demo
 * playback.
 */
public class RaceScene implements Scene {
    Controller controller = new DefaultState(this);
    /**
     * Cleared after each score prompt. update() sets it back to true about 31 frames later through
     * uploadCooldown.
     */
    public static boolean canUploadScore = true;
    public static int uploadCooldown = 0;
    public static boolean paused = false;
    /**
     * Starting value of the uploaded score. The closing scene subtracts the six stage times from
     * it and then resets it to 144000 after every prompt.
     */
    public int uploadMaxScore = 144000;
    public static int uploadCurrentScore = 0;
    /**
     * Holds a copy of column 2 of each stageRecords row when the closing-scene score is built.
     * Only the first six entries feed the score.
     */
    public static int[] levelScores = new int[20];
    int drawValue1 = 255;
    int drawCounter = 0;
    public static int areaWidth;
    public static int screenHeight;
    public static int dialogDelay;
    public static int mainStage;
    public static int centerX;
    public static int leftX;
    public static int bottomY;
    public static int rightX;
    public static int lineHeight;
    public static int baselineOffset;
    public Random random;
    public int currentPos;
    public boolean paused2 = false;
    public boolean dirty = false;
    public int defaultLevel = 2;
    public boolean soundEnabled = true;
    String[] labels = null;
    int[] animFrames = null;
    String[] infoTexts = null;
    private final byte[][] nameX;
    static int tipIndex = 0;
    static String[][] tips = null;
    private final byte[] modeTwoScenes;
    private final byte[] modeThreeScenes;
    private Vehicle[] vehicleTemplates;
    private int stageFlags;
    private String dialogTitle;
    private String[][] saveSlotInfo;
    private int selectedSlot;
    private byte[] demoData;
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
    int hintId;
    int auxMode;
    int baseSteer;
    int steerStep;
    int steerDirection;
    int ruleMode;
    String statusText;
    int replayTick;
    int finishState;
    int finishTicks;
    int retryFlag;
    public static int[][] stageRecords;
    private byte[] loseStreaks;
    private int[][] timeAttackRecords;
    private int[] clearMasks;
    private byte[] challengeRanks;
    private int[] driftRecords;
    private int totalBonus;
    public static int gameState = 0;
    private int cameraMode;
    private int viewLayout;
    private short[][] courseInfo;
    public static final short[][] stageTable;
    private final short[][] stageGroups;
    private final short[][] freeStages;
    private int frameCount;
    private int[] keyMasks;
    private int rivalIndex;
    private int playerIndex;
    private int gameMode;
    private int courseIndex;
    private int stageIndex;
    int hudOffsetX;
    int hudOffsetY;
    private int timeRule;
    private int storyState;
    private int tutorialStep;
    private int pauseState;
    private int altTimer;
    private int altTimerEnabled;
    private int idleTicks;
    private int[] stageOrder;
    private ViewFrustum frustum;
    private Track track;
    private Vehicle[] racers;
    private Vehicle[] racerPool;
    private int inputBits;
    private int pauseTicks;
    private int delayTicks;
    private int wrongWayTicks;
    private boolean replayRecording;
    private int driftTicks;
    private boolean cutscenePlaying;
    private boolean raceRunning;
    private boolean inputLocked;
    private int cameraTargetX;
    private int cameraTargetZ;
    boolean goalReached;
    private boolean replayRunning;
    private int ghostBestTime;
    private int nextStep;
    private String[] creditLines;
    private int creditScroll;
    private int[] creditColors;
    private int cameraPosition;
    private boolean mirrorView;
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
    int musicId;
    int musicTicks;
    int speedEffect;
    int speedEffectLevel;
    int driftEffect;
    int crashEffect;
    int boostEffect;
    int jumpEffect;
    int lastCheerTime;
    int speedEffectTime;
    byte[] replayBuffer;
    boolean paymentPending;
    boolean purchasePrompted;

    // Runs one frame of the race state machine.
    public int update() {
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
        frameCount++;
        try {
            handleKey2(Settings.keyState);
            stateDone: {
                introMode: {
                    raceMode: {
                        resultMode: {
                            outroMode: {
                                replayMode: {
                                    // A case that ends in a plain break (32, 33) falls out of the
                                    // switch into the tutorial code that follows it.
                                    switch (gameState) {
                                        case 2:
                                            {
                                                // Picks the opening cutscene for this stage and
                                                // mode. A negative entry, or a mode with no table,
                                                // skips the cutscene and starts the race setup in
                                                // state 4 directly.
                                                byte scene = -1;
                                                switch (gameMode) {
                                                    case 0:
                                                        scene = nameX[stageIndex][0];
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
                                                    loadScene(scene, true);
                                                    // Cutscene racers are shown but have steering,
                                                    // throttle, braking and drift control switched off,
                                                    // so only the script moves them.
                                                    for (int i = 0; i < racers.length; i++) {
                                                        Vehicle racer = racers[i];
                                                        if (racer != null) {
                                                            Vehicle.setSteering(racer, false);
                                                            Vehicle.setThrottle(racer, false);
                                                            Vehicle.setBraking(racer, false);
                                                            Vehicle.setDriftControl(racer, false);
                                                            Vehicle.setVisible(racer, true);
                                                        }
                                                    }
                                                    // Racers go back to the start segment and the camera
                                                    // is set before the script runs. State 3 then plays
                                                    // the scene after 5 frames of delay.
                                                    resetCourse(track.startSegment);
                                                    updateCamera(-1, 500);
                                                    cutscenePlaying = true;
                                                    delayTicks = 5;
                                                    musicId = 4;
                                                    MusicPlayer.play(musicId, 0);
                                                    musicTicks = 0;
                                                    gameState = 3;
                                                    break introMode;
                                                }
                                                gameState = 4;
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
                                                    Assets.setSoftKeys(2, 1);
                                                }
                                                // params[22] is stored right-shifted by 3 as the max
                                                // speed.
                                                int topSpeed = racers[0].params[22];
                                                Vehicle.setMaxSpeed(racers[0], (short) (topSpeed >> 3));
                                                if (racers[1] != null) {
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
                                                        topSpeed = racers[1].params[22] + racers[1].params[22] * (1 + losses) / 50;
                                                    }
                                                    Vehicle.setMaxSpeed(racers[1], (short) (topSpeed >> 3));
                                                }
                                                resetRacers();
                                                // The sum of all checkpoint times, plus 500 and
                                                // divided by 10, is passed to startRace for every
                                                // racer.
                                                int totalTime = 0;
                                                for (int i = 0; i < Track.checkpoints(track).length; i++) {
                                                    totalTime += Track.checkpoints(track)[i][1];
                                                }
                                                for (int i = 0; i < racers.length; i++) {
                                                    Vehicle racer = racers[i];
                                                    if (racer != null) {
                                                        Vehicle.setVisible(racers[i], true);
                                                        racer.startRace((totalTime + 500) / 10, 4, -1);
                                                        Vehicle.setSteering(racer, true);
                                                        Vehicle.setThrottle(racer, true);
                                                        Vehicle.setBraking(racer, true);
                                                        Vehicle.setDriftControl(racer, true);
                                                    }
                                                }
                                                // The player's car is hidden only in camera mode 1.
                                                Vehicle.setVisible(racers[0], cameraMode != 1);
                                                updateCamera(cameraMode, 0);
                                                raceRunning = true;
                                                inputLocked = true;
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
                                                hudOffsetX = 0;
                                                hudOffsetY = 0;
                                                musicId = -1;
                                                gameState = 5;
                                                clearEffects();
                                                // Countdown overlay. The race removes effect 0 when
                                                // raceTime reaches 0.
                                                addEffect(-1, 38, 2, -1, (Assets.height >> 1) - 40 - 30, 28, 32, 522);
                                                // A visibleArea that differs from loadedArea forces
                                                // the common tail to reload scenery on the first
                                                // frame.
                                                track.visibleArea = 0;
                                                track.loadedArea = -1;
                                                MusicPlayer.prepare(10, 1, 1);
                                                // Course types above 1 share the music of type 1, so
                                                // the race music is always track 5 or 6.
                                                short courseType = courseInfo[courseIndex][0];
                                                if (courseType > 1) {
                                                    courseType = 1;
                                                }
                                                musicId = 5 + courseType;
                                                MusicPlayer.play(musicId, 0);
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
                                                MusicPlayer.stop(musicId, false);
                                                musicId = -1;
                                            }
                                            MusicPlayer.stop(10, false);
                                            Assets.setSoftKeys(-1, 3);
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
                                            timeRank = rankForTime(gameMode, stageIndex, raceTime);
                                            bonusRank = rankForBonus(gameMode, stageIndex, bonusScore);
                                            this.totalRank = timeRank + bonusRank;
                                            racers[0].setState(1, track, racers[0].targetSegment);
                                            Vehicle.setThrottle(racers[0], true);
                                            Vehicle.setBraking(racers[0], true);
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
                                            if (defaultLevel > 0) {
                                                MusicPlayer.play(musicId, 1);
                                            }
                                            musicTicks = 0;
                                            Assets.setSoftKeys(-1, -1);
                                            gameState = 7;
                                            inputLocked = true;
                                            break resultMode;
                                        case 7:
                                            break resultMode;
                                        case 8:
                                            {
                                                MusicPlayer.stop(musicId, false);
                                                musicId = -1;
                                                // Unlike the other loops, this one does not skip
                                                // null racers, so every slot of racers must be
                                                // filled when a story race ends.
                                                for (int i = 0; i < racers.length; i++) {
                                                    racers[i].boosting = true;
                                                    Vehicle.setSteering(racers[i], true);
                                                    Vehicle.setThrottle(racers[i], false);
                                                    Vehicle.setBraking(racers[i], false);
                                                    Vehicle.setDriftControl(racers[i], false);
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
                                                loadScene(nameX[stageIndex][phase], true);
                                                placeRacers(track.goalSegment, 0, 0);
                                                updateCamera(-1, -500);
                                                delayTicks = 5;
                                                cutscenePlaying = true;
                                                musicId = 4;
                                                MusicPlayer.play(4, 0);
                                                musicTicks = 0;
                                                gameState = 9;
                                                break outroMode;
                                            }
                                        case 9:
                                            break outroMode;
                                        // Starts replay playback (or the demo in modes 5 and 6).
                                        // Mode 6 restarts both cars at the start segment. Other
                                        // modes put every racer into state 2 from segment 0 with
                                        // all controls on.
                                        case 10:
                                            MusicPlayer.stop(musicId, false);
                                            musicId = -1;
                                            Assets.setSoftKeys(2, 3);
                                            if (gameMode == 6) {
                                                placeRacers(track.startSegment, 1, 1);
                                                for (int i = 0; i < racers.length; i++) {
                                                    if (racers[i] != null) {
                                                        racers[i].active = true;
                                                    }
                                                }
                                            } else {
                                                for (int i = 0; i < racers.length; i++) {
                                                    if (racers[i] != null) {
                                                        racers[i].setState(2, track, 0);
                                                        Vehicle.setSteering(racers[i], true);
                                                        Vehicle.setThrottle(racers[i], true);
                                                        Vehicle.setBraking(racers[i], true);
                                                        Vehicle.setDriftControl(racers[i], true);
                                                        racers[i].active = true;
                                                    }
                                                }
                                            }
                                            updateCamera(-2, 0);
                                            creditLines = null;
                                            creditColors = null;
                                            musicId = 21;
                                            MusicPlayer.play(musicId, 0);
                                            musicTicks = 0;
                                            replayRunning = true;
                                            gameState = 12;
                                            track.guideVisible = false;
                                            replayTick = 0;
                                            break replayMode;
                                        case 11:
                                            // Waits for the script to finish, then loops back to
                                            // state 10 to play again.
                                            if (!runScript(false)) {
                                                gameState = 10;
                                            }
                                            break stateDone;
                                        case 12:
                                            break replayMode;
                                        // Opens the save-slot picker for a replay: four slots are
                                        // read, and field 7 of each is blanked.
                                        case 13:
                                            {
                                                loadImage(71, "/replay", true);
                                                Assets.setSoftKeys(5, 3);
                                                int slotCount = 4;
                                                dialogTitle = "\u9009\u62e9\u5b58\u6863";
                                                saveSlotInfo = new String[4][];
                                                selectedSlot = 0;
                                                for (int i = 0; i < 4; i++) {
                                                    saveSlotInfo[i] = readSlotInfo(i);
                                                    saveSlotInfo[i][7] = "";
                                                }
                                                gameState = 15;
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
                                                Assets.images[71] = null;
                                                byte[][] racerData = new byte[racers.length][];
                                                int size = 10;
                                                for (int i = 0; i < racers.length; i++) {
                                                    if (racers[i] != null) {
                                                        racerData[i] = racers[i].getReplay();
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
                                                int offset = putInt(data, pos, raceTime);
                                                for (int i = 0; i < racers.length; i++) {
                                                    if (racers[i] != null) {
                                                        int length = racerData[i].length;
                                                        int start = putInt(data, offset, length);
                                                        System.arraycopy(racerData[i], 0, data, start, length);
                                                        offset = start + length;
                                                    }
                                                }
                                                RecordStore2.save("RepData", 15360 * selectedSlot, data);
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
                                            gameState = 19;
                                            break stateDone;
                                        case 17:
                                            Assets.setSoftKeys(-1, -1);
                                            gameState = 18;
                                            break stateDone;
                                        // A win on a stage that isn't unlocked yet saves, unloads
                                        // the race and returns 1 straight away. Otherwise a story
                                        // win goes to 22, which advances the stage, and everything
                                        // else goes to 20.
                                        case 19:
                                            MusicPlayer.stop(musicId, false);
                                            Assets.setSoftKeys(-1, -1);
                                            if (raceResult == 2 && !isStageUnlocked(stageIndex)) {
                                                musicId = -1;
                                                saveGame();
                                                unloadRace();
                                                return 1;
                                            }
                                            if (gameMode == 0 && raceResult == 2) {
                                                gameState = 22;
                                            } else {
                                                gameState = 20;
                                            }
                                            nextStep = 1;
                                            break stateDone;
                                        case 21:
                                            // nextStep 0 means retry: the race is set up again in
                                            // state 4 without leaving the scene.
                                            if (nextStep == 0) {
                                                gameState = 4;
                                                tutorialStep = 0;
                                                switch (gameMode) {
                                                    case 1:
                                                        // A finished time-attack run that ties or beats
                                                        // ghostBestTime becomes the new ghost. If there is
                                                        // no ghost yet, pool slot 1 is copied from the
                                                        // player's model template and turned into a
                                                        // replay-driven racer with controlType 4.
                                                        if (raceResult != 1 && raceTime <= ghostBestTime) {
                                                            Vehicle player = racers[0];
                                                            if (racers[1] == null) {
                                                                racerPool[1].copyFrom(vehicleTemplates[player.model], false);
                                                                racers[1] = racerPool[1];
                                                                racers[1].controlType = 4;
                                                            }
                                                            racers[1].setReplay(player.getReplay());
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
                                            gameState = 1;
                                            tutorialStep = 0;
                                            if (storyState == 1) {
                                                storyState = 2;
                                                gameMode = 0;
                                                gameState = 1;
                                                int first = 0;
                                                int order;
                                                // Finds the position of the current stage in
                                                // stageOrder. If the stage is not listed, order ends
                                                // at stageOrder.length.
                                                for (order = 0; order < stageOrder.length && stageOrder[order] != stageIndex; order++) {}
                                                stageIndex = order;
                                                courseIndex = stageTable[stageIndex][0];
                                                rivalIndex = stageTable[stageIndex][2];
                                                playerIndex = stageTable[stageIndex][1];
                                            }
                                            result = 2;
                                            break stateDone;
                                        case 23:
                                            Assets.setSoftKeys(-1, -1);
                                            result = 3;
                                            // Forces stage 4 with rival 3 and returns 3 at once.
                                            // The next frame's state 255 then loads that stage.
                                            gameState = 255;
                                            stageIndex = 4;
                                            courseIndex = stageTable[stageIndex][0];
                                            rivalIndex = 3;
                                            return result;
                                        // Tutorial lesson start. Like state 10, but the race clock
                                        // runs, the guide line is shown and bonus is cleared.
                                        // State 33 then runs the tutorial code below the switch
                                        // every frame.
                                        case 32:
                                            MusicPlayer.stop(musicId, false);
                                            musicId = -1;
                                            Assets.setSoftKeys(-1, -1);
                                            for (int i = 0; i < racers.length; i++) {
                                                if (racers[i] != null) {
                                                    racers[i].setState(2, track, 0);
                                                    Vehicle.setSteering(racers[i], true);
                                                    Vehicle.setThrottle(racers[i], true);
                                                    Vehicle.setBraking(racers[i], true);
                                                    Vehicle.setDriftControl(racers[i], true);
                                                    racers[i].active = true;
                                                }
                                            }
                                            updateCamera(-2, 0);
                                            creditLines = null;
                                            creditColors = null;
                                            musicId = 21;
                                            MusicPlayer.play(musicId, 0);
                                            musicTicks = 0;
                                            raceRunning = true;
                                            replayRunning = true;
                                            gameState = 33;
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
                                                tipIndex = (tipIndex + 1) % tips.length;
                                                // The tutorial's second step on free stage 0
                                                // switches to the demo. Bytes 0 to 4 of demo.dat
                                                // hold mode, stage, course, player and rival, and
                                                // only course and rival are applied.
                                                if (gameMode == 2 && stageIndex == 0 && tutorialStep == 2) {
                                                    gameMode = 5;
                                                    demoData = RecordStore2.load("demo.dat");
                                                    byte demoMode = demoData[0];
                                                    byte demoStage = demoData[1];
                                                    byte demoCourse = demoData[2];
                                                    byte demoPlayer = demoData[3];
                                                    byte demoRival = demoData[4];
                                                    courseIndex = demoCourse;
                                                    rivalIndex = demoRival;
                                                }
                                                loadStage();
                                                // Layout 0 keeps a 16-pixel band above and below the
                                                // 3D view. The other layout uses 56 pixels on top
                                                // and 80 more at the bottom, so the aspect ratio
                                                // drops those 80 rows.
                                                if (viewLayout == 0) {
                                                    Engine3D.graphics3d.setViewport(0, 16, Assets.width, Assets.height - 32);
                                                    Engine3D.camera.setPerspective(90.0F, (float) Assets.width / Assets.height, 0.0024414062F,
                                                            1.953125F);
                                                } else {
                                                    Engine3D.graphics3d.setViewport(0, 56, Assets.width, Assets.height - 32 - 80);
                                                    Engine3D.camera.setPerspective(90.0F, (float) Assets.width / (Assets.height - 80), 0.0024414062F,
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
                                                        gameState = 2;
                                                        if (gameMode == 0 && storyState > 0) {
                                                            gameState = 4;
                                                        }
                                                        if (gameMode == 2 && stageIndex == 0 && tutorialStep > 1) {
                                                            gameState = 4;
                                                        }
                                                        // In story mode, stages 2 and 3 swap in the rival
                                                        // template's rivalParams and bossParams. This must
                                                        // happen before state 4 reads params[22].
                                                        if (gameMode == 0) {
                                                            if (stageIndex == 2) {
                                                                racers[1].params = vehicleTemplates[rivalIndex].rivalParams;
                                                            }
                                                            if (stageIndex == 3) {
                                                                racers[1].params = vehicleTemplates[rivalIndex].bossParams;
                                                            }
                                                        }
                                                        break;
                                                    case 1:
                                                    case 4:
                                                        gameState = 4;
                                                        break;
                                                    case 5:
                                                    case 6:
                                                        gameState = 10;
                                                        break;
                                                    default:
                                                        break;
                                                }
                                                // Tutorial step 2 overrides all of the above and
                                                // starts the lesson in state 32.
                                                if (tutorialStep == 2) {
                                                    gameState = 32;
                                                }
                                                loadImage(59, "/em", true);
                                                loadImage(60, "/lineback01", true);
                                                loadImage(61, "/lineback02", true);
                                                // Portraits and the wipe image are loaded only when
                                                // a rival is set (rivalIndex -1 means none).
                                                if (rivalIndex != -1) {
                                                    loadImage(63, new StringBuffer("/fa0").append(playerIndex).toString(), true);
                                                    loadImage(64, new StringBuffer("/fa0").append(rivalIndex).toString(), true);
                                                    loadImage(70, "/wipe00", true);
                                                }
                                                loadImage(62, "/plate02", true);
                                                if (gameMode == 0) {
                                                    loadImage(48, new StringBuffer("/btlenm0").append(rivalIndex).toString(), true);
                                                }
                                                initHud();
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
                                    Vehicle player = racers[0];
                                    Vehicle rival = racers[1];
                                    statusText = "";
                                    if (player != null) {
                                        player.control(track, rival, 0);
                                    }
                                    if (player != null) {
                                        // The car is hidden when it is more than 10 segments from
                                        // the camera.
                                        if (abs(player.segment - cameraPosition) > 10) {
                                            Vehicle.setVisible(racers[0], false);
                                        } else {
                                            Vehicle.setVisible(racers[0], true);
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
                                    if (racers[0].active) {
                                        // A drift starts when slip exceeds 100. The rate is set
                                        // once per drift: 5, plus 20, 13, 8 or 5 above speeds 150,
                                        // 125, 100 or 80. For example, speed 130 gives 18 points
                                        // per frame.
                                        if (!wasDrifting && player.drifting && abs(player.slipAngle) > 100) {
                                            comboRate = 5;
                                            if (racers[0].speed > 150) {
                                                comboRate += 20;
                                            } else if (racers[0].speed > 125) {
                                                comboRate += 13;
                                            } else if (racers[0].speed > 100) {
                                                comboRate += 8;
                                            } else if (racers[0].speed > 80) {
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
                                    if (racers[0].drifting) {
                                        driftTicks++;
                                    } else {
                                        driftTicks = 0;
                                    }
                                    inputBits = 0;
                                    // Segments that end tutorial lessons 2, 4, 5 and 6. The last
                                    // entry is the goal, which ends the tutorial at any step.
                                    int[] lessonEnds = {31, 35, 42, 48, track.goalSegment};
                                    if (racers[0].active) {
                                        idleTicks = 0;
                                        if (tutorialStep == 2 && player.segment > lessonEnds[0]) {
                                            goalReached = true;
                                            tutorialStep = 3;
                                            racers[0].active = false;
                                        } else if (tutorialStep == 4 && player.segment > lessonEnds[1]) {
                                            goalReached = true;
                                            racers[0].active = false;
                                        } else if (tutorialStep == 5 && player.segment > lessonEnds[2]) {
                                            goalReached = true;
                                            racers[0].active = false;
                                        } else if (tutorialStep == 6 && player.segment > lessonEnds[3]) {
                                            goalReached = true;
                                            racers[0].active = false;
                                        }
                                    }
                                    if (player.segment > lessonEnds[4]) {
                                        goalReached = true;
                                        racers[0].active = false;
                                        tutorialStep = 7;
                                    }
                                    if (!racers[0].active) {
                                        driftTicks = 0;
                                    }
                                    // When the script finishes after a lesson, the tutorial moves
                                    // on to the free-run stage that stageOrder maps this stage to,
                                    // with no rival.
                                    if (!replayRunning) {
                                        if (!runScript(false)) {
                                            gameMode = 2;
                                            stageIndex = stageOrder[stageIndex];
                                            courseIndex = freeStages[stageIndex][0];
                                            rivalIndex = -1;
                                            goalReached = false;
                                            gameState = 1;
                                        }
                                        break stateDone;
                                    }
                                    runScript(true);
                                    break stateDone;
                                }
                                // replay and demo playback
                                Vehicle player = racers[0];
                                Vehicle rival = racers[1];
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
                                        Vehicle.setVisible(racers[0], false);
                                    } else {
                                        Vehicle.setVisible(racers[0], true);
                                    }
                                    player.move(track, rival);
                                }
                                if (rival != null) {
                                    if (abs(rival.segment - cameraPosition) > 10) {
                                        Vehicle.setVisible(racers[1], false);
                                    } else {
                                        Vehicle.setVisible(racers[1], true);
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
                                // 10 lines of 14 at screenHeight 200 need creditScroll above 360.
                                if (((track.reversed ? player.segment <= track.goalSegment : player.segment >= track.goalSegment) || gameMode != 6 && player.flags == 1)
                                        && (creditLines == null || creditLines.length * (lineHeight + 2) < creditScroll - screenHeight)) {
                                    switch (gameMode) {
                                        case 5:
                                        case 6:
                                            gameState = 11;
                                            break;
                                        default:
                                            replayRunning = false;
                                            break;
                                    }
                                }
                                if (!replayRunning) {
                                    if (!runScript(false)) {
                                        MusicPlayer.stop(musicId, false);
                                        musicId = -1;
                                        // Demo and mode 6 return to the menu with result 4. Other
                                        // replays go to the save-slot prompt in state 13.
                                        switch (gameMode) {
                                            case 5:
                                            case 6:
                                                gameState = 1;
                                                result = 4;
                                                break;
                                            default:
                                                gameState = 13;
                                                break;
                                        }
                                    }
                                    break stateDone;
                                }
                                runScript(true);
                                musicTicks++;
                                break stateDone;
                            }
                            // closing scene after a race
                            if (delayTicks > 0) {
                                delayTicks--;
                                break stateDone;
                            }
                            if (cutscenePlaying) {
                                Assets.setSoftKeys(-1, 3);
                                runScript(true);
                            } else if (!runScript(false)) {
                                if (raceResult != 1) {
                                    gameState = 10;
                                } else {
                                    gameState = 19;
                                }
                                Assets.setSoftKeys(-1, -1);
                            }
                            int unusedMode = 2;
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
                                Navigator.dialogShown = true;
                                if (PromptCanvas.show(new String[]{scoreLine, "\u662f\u5426\u63d0\u4ea4\u6210\u7ee9?",
                                        "\u9009\u62e9  \u662f  \u63d0\u4ea4\u6210\u7ee9",
                                        "\u9009\u62e9  \u5426  \u56de\u5230\u6e38\u620f"}, "\u662f", "\u5426")) {
                                    // Submits only when the score beats the best one stored by
                                    // IniD_3D_RESTORE. The stored best is updated only after a
                                    // successful upload.
                                    IniD_3D_RESTORE.bestScore = IniD_3D_RESTORE.loadBestScore();
                                    if (IniD_3D_RESTORE.bestScore < uploadMaxScore) {
                                        if (Navigator.uploadScore(2, uploadMaxScore)) {
                                            Navigator.dialogShown = true;
                                            PromptCanvas.show(new String[]{"\u4e0a\u4f20\u6210\u529f\uff01"}, "",
                                                    "\u8fd4\u56de\u6e38\u620f");
                                            Navigator.dialogShown = false;
                                            MusicPlayer.resume();
                                            IniD_3D_RESTORE.saveBestScore(uploadMaxScore);
                                        } else {
                                            Navigator.dialogShown = true;
                                            PromptCanvas.show(new String[]{"\u7f51\u7edc\u5f02\u5e38\uff0c\u4e0a\u4f20\u5931\u8d25\uff01"},
                                                    "", "\u8fd4\u56de\u6e38\u620f");
                                            Navigator.dialogShown = false;
                                            MusicPlayer.resume();
                                        }
                                    } else {
                                        Navigator.dialogShown = true;
                                        PromptCanvas.show(new String[]{"\u60a8\u6b64\u6b21\u7684\u5206\u6570\u672a\u8d85",
                                                "\u8fc7\u524d\u6b21\uff0c\u4e0a\u4f20\u5931\u8d25\u3002"}, "",
                                                "\u8fd4\u56de\u6e38\u620f");
                                        Navigator.dialogShown = false;
                                        MusicPlayer.resume();
                                    }
                                    // Whatever the choice, the score base is reset and upload is
                                    // blocked until the cooldown runs out.
                                    uploadMaxScore = 144000;
                                    canUploadScore = false;
                                } else {
                                    uploadMaxScore = 144000;
                                    canUploadScore = false;
                                }
                                Navigator.dialogShown = false;
                                MusicPlayer.resume();
                            }
                            break stateDone;
                        }
                        // result screen
                        statusText = "";
                        // During the delay the cars keep moving, with every racer given the
                        // keyMasks[3] bit, and the camera follows the result. The delay holds at 1
                        // until the script ends unless finishState is 3, which lets it drop to 0.
                        if (delayTicks > 0) {
                            Vehicle player = racers[0];
                            Vehicle rival = racers[1];
                            if (player != null) {
                                player.control(track, player, keyMasks[3]);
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
                            for (int i = 0; i < racers.length; i++) {
                                Vehicle racer = racers[i];
                                if (racer != null) {
                                    Vehicle.setVisible(racer, true);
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
                        if (!runScript(false)) {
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
                                    int unusedBase = 100;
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
                                            // stageGroups.length + stageIndex. This must stay
                                            // below 32 to fit in the int.
                                            clearMasks[playerIndex] |= 1 << rivalIndex * stageGroups.length + stageIndex;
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
                                    gameState = 8;
                                    break;
                                case 2:
                                case 3:
                                    gameState = 19;
                                    break;
                                default:
                                    if (raceResult != 1) {
                                        gameState = 10;
                                        break;
                                    }
                                    gameState = 19;
                                    break;
                            }
                            Assets.setSoftKeys(-1, -1);
                            saveRecords();
                        }
                        break stateDone;
                    }
                    // race in progress
                    Vehicle player = racers[0];
                    Vehicle rival = racers[1];
                    // While paused the race does nothing except keep pauseTicks at 0.
                    if (pauseState == 1) {
                        pauseTicks = 0;
                        break stateDone;
                    }
                    // After the goal, the frame only keeps the camera and player controls updated
                    // and stops sounds until the state changes.
                    if (goalReached) {
                        MusicPlayer.stop(musicId, false);
                        MusicPlayer.stop(10, false);
                        activeCue = -1;
                        cueTicks = 0;
                        updateCamera(cameraMode, 2);
                        Vehicle.setVisible(player, cameraMode != 1);
                        Vehicle.setThrottle(player, Vehicle.canSteer(player));
                        Vehicle.setSteering(player, Vehicle.canSteer(player));
                        break stateDone;
                    }
                    runScript(true);
                    statusText = "";
                    // At raceTime 0 the countdown ends. Input unlocks, the overlay goes, and
                    // racers start. The rival is held back 48 on the last story stage and 96 in
                    // mode 1. flags bit 4 puts the player into state 3 first.
                    if (raceTime <= 150) {
                        hintId = -1;
                        switch (raceTime) {
                            case 0:
                                inputLocked = false;
                                removeEffect(0);
                                if (player != null) {
                                    player.active = true;
                                    if ((player.flags & 4) != 0) {
                                        player.setState(3, track, player.targetSegment);
                                    }
                                }
                                if (rival != null) {
                                    rival.active = true;
                                    switch (gameMode) {
                                        case 0:
                                            if (stageIndex == stageTable.length - 1) {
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
                    // A second start trigger driven by altTimer when it is enabled. It advances 10
                    // per frame until it passes 150.
                    if (altTimer <= 150 && altTimerEnabled == 1) {
                        switch (altTimer) {
                            case 0:
                                inputLocked = false;
                                removeEffect(0);
                                if (player != null) {
                                    player.active = true;
                                    if ((player.flags & 4) != 0) {
                                        player.setState(3, track, player.targetSegment);
                                    }
                                }
                                if (rival != null) {
                                    rival.active = true;
                                    switch (gameMode) {
                                        case 0:
                                            if (stageIndex == stageTable.length - 1) {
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
                        altTimer += 10;
                    }
                    // Player input is read only while flags bits 0 or 1 are set. Otherwise
                    // inputBits stays 0 for the frame.
                    if ((player.flags & 3) != 0) {
                        inputBits |= readControls();
                        // With key 65536 held, the car steers into the current curve, 0x2000 for a
                        // negative curve and 0x4000 for a positive one, with steer at least 500.
                        // The keyMasks[3] bit is dropped while drifting.
                        if (Settings.isKeyDown(65536)) {
                            int maxSteer = 500;
                            inputBits |= keyMasks[3];
                            if (Track.curve(track) < 0) {
                                inputBits |= 0x2000;
                                if (racers[0].steer < maxSteer) {
                                    racers[0].steer = maxSteer;
                                }
                                if (player.drifting) {
                                    inputBits &= ~keyMasks[3];
                                }
                            }
                            if (Track.curve(track) > 0) {
                                inputBits |= 0x4000;
                                if (racers[0].steer < maxSteer) {
                                    racers[0].steer = maxSteer;
                                }
                                if (player.drifting) {
                                    inputBits &= ~keyMasks[3];
                                }
                            }
                        }
                        // steers back along the track while facing the wrong way
                        if (wrongWayTicks > 0 && ruleMode == 1) {
                            Vec3 direction = track.directionAt(racers[0].segment, 1);
                            Vec3 heading = racers[0].velocity;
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
                        if (Settings.isKeyDown(1)) {
                            inputBits |= keyMasks[3];
                        }
                        // Steer grows by steerStep per frame up to 1000 while one direction is
                        // held. Pressing the other direction first falls to the reset branch, so a
                        // switch always passes through baseSteer for one frame.
                        if ((inputBits & 0x2000) != 0 && steerDirection <= 0) {
                            steerDirection = -1;
                            racers[0].steer += steerStep;
                            if (racers[0].steer > 1000) {
                                racers[0].steer = 1000;
                            }
                        } else if ((inputBits & 0x4000) != 0 && steerDirection >= 0) {
                            steerDirection = 1;
                            racers[0].steer += steerStep;
                            if (racers[0].steer > 1000) {
                                racers[0].steer = 1000;
                            }
                        } else {
                            steerDirection = 0;
                            racers[0].steer = baseSteer;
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
                            Vehicle.setVisible(racers[1], false);
                        } else {
                            Vehicle.setVisible(racers[1], true);
                        }
                        rival.move(track, player);
                        rival.updateEffects();
                    }
                    updateCamera(cameraMode, 2);
                    Vehicle.setVisible(player, cameraMode != 1);
                    Vehicle.setThrottle(player, Vehicle.canSteer(player));
                    Vehicle.setSteering(player, Vehicle.canSteer(player));
                    if (rival != null) {
                        rival.culled = !frustum.contains(rival.position);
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
                                rival.targetSegment = -1;
                                rival.setState(1, track, rival.segment);
                            }
                        }
                    }
                    // HUD effects form one chain, in priority order: boost, then air, then
                    // collision, then drift, then plain speed. Each branch drops the effects of
                    // the others. The stored effect ids stay -1 when nothing is shown, so an
                    // effect is added only once per state.
                    int effectX = 120;
                    int effectY = (Assets.height >> 1) - 40;
                    updateHudEffects();
                    if (!player.colliding && crashEffect != -1) {
                        removeEffect(crashEffect);
                        crashEffect = -1;
                    }
                    if (!player.boosting && boostEffect != -1) {
                        removeEffect(boostEffect);
                        boostEffect = -1;
                    }
                    if (player.boosting) {
                        if (speedEffectLevel != -1) {
                            removeEffect(speedEffect);
                        }
                        speedEffectLevel = -1;
                        speedEffect = -1;
                        if (boostEffect == -1) {
                            if (racers[0].speed > 120) {
                                boostEffect = addEffect(5, 14, 0, effectX, effectY, 28, 32, 0);
                            } else if (racers[0].speed > 60) {
                                boostEffect = addEffect(5, 13, 1, effectX, effectY, 28, 32, 257);
                            } else if (racers[0].speed > 30) {
                                boostEffect = addEffect(5, 12, 1, effectX, effectY, 28, 32, 257);
                            }
                        }
                    } else if (Vehicle.airState(player) != 0) {
                        if (crashEffect != -1) {
                            removeEffect(crashEffect);
                        }
                        crashEffect = -1;
                        if (racers[0].speed > 145) {
                            if (jumpEffect == -1) {
                                jumpEffect = addEffect(-1, 36, 0, effectX, effectY, 28, 32, 0);
                            }
                        } else if (racers[0].speed > 100) {
                            if (jumpEffect == -1) {
                                jumpEffect = addEffect(-1, 35, 0, effectX, effectY, 28, 32, 0);
                            }
                        } else if (racers[0].speed > 0 && jumpEffect == -1) {
                            jumpEffect = addEffect(-1, 34, 0, effectX, effectY, 28, 32, 0);
                        }
                    } else if (player.colliding) {
                        if (driftEffect != -1) {
                            removeEffect(driftEffect);
                        }
                        driftEffect = -1;
                        if (racers[0].speed > 120) {
                            if (crashEffect == -1) {
                                crashEffect = addEffect(3, 29, 1, effectX - 10, effectY, 28, 32, 771);
                            }
                        } else if (racers[0].speed > 60) {
                            if (crashEffect == -1) {
                                crashEffect = addEffect(3, 28, 1, effectX, effectY, 28, 32, 257);
                            }
                        } else if (racers[0].speed > 30 && crashEffect == -1) {
                            crashEffect = addEffect(3, 27, 1, effectX, effectY, 28, 32, 257);
                        }
                    } else if (player.drifting) {
                        if (speedEffectLevel != -1) {
                            removeEffect(speedEffect);
                        }
                        speedEffectLevel = -1;
                        speedEffect = -1;
                        if (racers[0].speed > 130) {
                            if (driftEffect == -1) {
                                driftEffect = addEffect(-1, 18, 4, -1, effectY - 10, 34, 29, 66050);
                            }
                        } else if (racers[0].speed > 90) {
                            if (racers[0].model == 0) {
                                if (driftEffect == -1) {
                                    driftEffect = addEffect(-1, 23, 1, effectX, effectY, 28, 32, 257);
                                }
                            } else if (driftEffect == -1) {
                                driftEffect = addEffect(-1, 17, 4, -1, effectY - 10, 34, 29, 66050);
                            }
                        } else if (racers[0].speed > 5) {
                            if (racers[0].model == 0) {
                                if (driftEffect == -1) {
                                    driftEffect = addEffect(-1, 22, 4, -1, effectY - 10, 34, 29, 66050);
                                }
                            } else if (driftEffect == -1) {
                                driftEffect = addEffect(-1, 16, 1, effectX, effectY, 28, 32, 257);
                            }
                        }
                    } else {
                        if (driftEffect != -1) {
                            removeEffect(driftEffect);
                        }
                        driftEffect = -1;
                        // Landing from a jump clears every effect and plays the landing effect
                        // once.
                        if (jumpEffect != -1) {
                            clearEffects();
                            addEffect(-1, 48, 1, effectX + 30, effectY + 40, 28, 32, 771);
                        }
                        if (racers[0].speed > 120) {
                            if (speedEffectLevel != 2) {
                                if (speedEffectLevel != -1) {
                                    removeEffect(speedEffect);
                                }
                                speedEffectLevel = 2;
                                speedEffect = addEffect(-1, 2, 4, -1, effectY - 30, 34, 29, 66050);
                                speedEffectTime = raceTime;
                            }
                        } else if (racers[0].speed > 60) {
                            if (speedEffectLevel != 1) {
                                if (speedEffectLevel != -1) {
                                    removeEffect(speedEffect);
                                }
                                speedEffectLevel = 1;
                                speedEffect = addEffect(-1, 1, 4, -1, effectY - 30, 34, 29, 66050);
                                speedEffectTime = raceTime;
                            }
                        } else if (racers[0].speed > 30 && speedEffectLevel != 0) {
                            if (speedEffectLevel != -1) {
                                removeEffect(speedEffect);
                            }
                            speedEffectLevel = 0;
                            speedEffect = addEffect(-1, 0, 4, -1, effectY - 30, 34, 29, 66050);
                            speedEffectTime = raceTime;
                        }
                        // The speed effect is removed 300 time units after it was last set.
                        // speedEffectLevel keeps its value, so the same level isn't re-added until
                        // it changes.
                        if (raceTime - speedEffectTime > 300 && speedEffectLevel != -1) {
                            removeEffect(speedEffect);
                        }
                        // With player 0 above speed 105, the cheer effect plays at most once every
                        // 200 time units.
                        if (racers[0].speed > 105 && playerIndex == 0 && raceTime - lastCheerTime > 200) {
                            addEffect(5, 49, 5, Assets.height >> 1, (Assets.height >> 1) + 32, 28, 32, 0);
                            lastCheerTime = raceTime;
                        }
                    }
                    if (!wasDrifting && player.drifting && abs(player.slipAngle) > 100) {
                        comboRate = 5;
                        if (racers[0].speed > 150) {
                            comboRate += 20;
                        } else if (racers[0].speed > 125) {
                            comboRate += 13;
                        } else if (racers[0].speed > 100) {
                            comboRate += 8;
                        } else if (racers[0].speed > 80) {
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
                        gameState = 6;
                        finishTime = raceTime;
                    } else if (timeLimit - raceTime - 10 <= 0 && gameMode != 2 && ruleMode == 1) {
                        raceResult = 1;
                        gameState = 6;
                        finishTime = 0;
                    }
                    if (player.colliding) {
                        crashTotal += player.crashPenalty;
                    }
                    pendingCue = -1;
                    // The drift cue is requested only on the ground, while drifting, once the
                    // clock runs and music is playing.
                    if (Vehicle.airState(player) == 0) {
                        if (player.drifting) {
                            if (raceTime > 0 && musicId != -1) {
                                pendingCue = 10;
                            }
                            switch (Vehicle.surface(player)) {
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
                        if (defaultLevel > 0) {
                            MusicPlayer.playEffect(10, 1, 1);
                        }
                        cueCooldown = 30;
                        activeCue = pendingCue;
                    }
                    if (pendingCue < 0 && activeCue > 0 && cueCooldown < 25) {
                        if (defaultLevel > 0) {
                            MusicPlayer.stop(activeCue, true);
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
                    if (racers[0].drifting) {
                        driftTicks++;
                    } else {
                        driftTicks = 0;
                    }
                    // The clock advances 10 per frame through 150 and 12 per frame after that.
                    // After a timeout it is rounded down to a whole 100.
                    if (altTimer >= 0) {
                        if (raceTime < 150) {
                            raceTime += 10;
                        } else {
                            raceTime += 12;
                        }
                        if (raceResult == 1) {
                            raceTime -= raceTime % 100;
                        }
                    }
                    // Clears goalReached once the race leaves state 5, so the next race starts
                    // clean.
                    if (gameState != 5) {
                        goalReached = false;
                    }
                    // Because the clock steps by 12, at least one frame falls in 3000..3099, and
                    // the flag makes the check run once. A failed confirm saves, unloads and
                    // returns 1.
                    if (paymentPending && raceTime / 100 == 30) {
                        paymentPending = false;
                        if (!Billing.confirm(0)) {
                            Assets.setSoftKeys(-1, -1);
                            MusicPlayer.stop(musicId, false);
                            musicId = -1;
                            saveGame();
                            unloadRace();
                            return 1;
                        }
                    }
                    break stateDone;
                }
                // opening scene before a race
                if (delayTicks > 0) {
                    delayTicks--;
                } else if (!cutscenePlaying) {
                    if (!runScript(false)) {
                        MusicPlayer.stop(4, false);
                        gameState = 4;
                        // On the first five story stages, if payment is required and the stage has
                        // no time and no challenge rank, or no purchase prompt has been shown yet,
                        // it saves and goes to the purchase state. That state is 30 for later
                        // stages and 31 for stage 0.
                        if (gameMode == 0 && storyState == 0 && stageIndex < 5 && Billing.isRequired(0)) {
                            int orderIndex = stageOrder[stageIndex];
                            int unusedMode = 2;
                            if (stageRecords[stageIndex][2] == 0 && challengeRanks[orderIndex] == 0 || !purchasePrompted) {
                                purchasePrompted = true;
                                saveRecords();
                                Assets.setSoftKeys(-1, -1);
                                if (stageIndex > 0) {
                                    gameState = 30;
                                    nextStep = 1;
                                } else {
                                    gameState = 31;
                                    nextStep = 0;
                                }
                            }
                        }
                        // Tutorial step 1 ends with its cutscene. Step 2 reloads the scene through
                        // state 1, which loops back to 255.
                        if (gameMode == 2 && tutorialStep == 1) {
                            tutorialStep = 2;
                            gameState = 1;
                            Assets.setSoftKeys(-1, -1);
                        }
                    }
                } else {
                    Assets.setSoftKeys(-1, 3);
                    runScript(true);
                }
            }
            // Advances to the next story stage, holding at the last one, and leaves with result 2.
            if (gameState == 22) {
                if (stageIndex < stageTable.length - 1) {
                    stageIndex++;
                }
                gameState = 1;
                result = 2;
            }
            // Retry in place: restartRace, then the race music, and then the race resumes in state
            // 5 without the setup in state 4. retryFlag 1 keeps bonusScore on the next full setup.
            if (gameState == 25) {
                retryFlag = 1;
                restartRace();
                MusicPlayer.prepare(10, 1, 1);
                short courseType = courseInfo[courseIndex][0];
                if (courseType > 1) {
                    courseType = 1;
                }
                musicId = 5 + courseType;
                MusicPlayer.play(musicId, 0);
                musicTicks = 0;
                gameState = 5;
            }
            // Leaving the race. Music stops, and a leftover result 3 becomes 1. Story flags 1 and
            // 2, or an active tutorial, reload instead through state 255 with result 3. Flag 2
            // then moves on to 3.
            if (gameState == 1) {
                Assets.setSoftKeys(-1, -1);
                MusicPlayer.stop(musicId, false);
                musicId = -1;
                if (result == 3) {
                    result = 1;
                }
                if (storyState == 1 || storyState == 2) {
                    if (storyState == 2) {
                        storyState = 3;
                    }
                    result = 3;
                    gameState = 255;
                }
                if (tutorialStep != 0) {
                    result = 3;
                    gameState = 255;
                }
                return result;
            }
            // State 4 returns before track preparation. The setup then runs on the next frame.
            if (gameState == 4) {
                return result;
            }
            // Prepares the visible part of the track around the camera segment. Scenery reloads
            // only when the visible area changed, or when loadedArea was set to -1 to force it.
            track.prepare(cameraPosition, 10, 10, frustum, mirrorView, false);
            if (track.visibleArea != track.loadedArea) {
                reloadScenery();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }
}

package unnamed;

import javax.microedition.lcdui.Graphics;

// Race screen: draws the play field, the HUD, the result rows and the pause menus.
public class RaceScene implements Scene {

    Controller controller = new RaceController(this);
    public static boolean globalFlag = false;
    int alpha = 255;
    int step = 0;
    public static int areaWidth;
    public static int screenHeight;
    public static int offsetX;
    public static int centerX;
    public static int centerY;
    public static int leftX;
    public static int clipY;
    public static int bottomY;
    public static int rightX;
    public static int lineHeight;
    public int coins;
    public boolean ready = false;
    int[] animFrames = null;
    String[] infoTexts = null;
    String[] altLabels = null;
    int selected = 0;
    static String[] messages = null;
    private int selectedRow;
    private int[] optionValues;
    private String[][] itemTable;
    int hits;
    int bonusPoints;
    int bestHits;
    int bonusTimer;
    int hitBase;
    int progress;
    int lastProgress;
    int auxValue;
    public int pageIndex;
    public String[] pages;
    int endingState;
    int flagC;
    public static int screenState = 0;
    private int difficulty;
    private int alarm;
    private int overlayMode;
    private int layoutMode;
    private int frameCounter;
    private int focus2;
    private int mode;
    int combo;
    int laneTimer;
    int messageIndex;
    private int counterB;
    private int counterC;
    private int countdownPhase;
    private int countdownActive;
    private int counterF;
    private String[][] optionGrid;
    private String[] menuA;
    private String[] menuB;
    private SpriteData track;
    private Car[] cars;
    private int fadeLevel;
    private String[] dialogLines;
    private int dialogIndex;
    private int blinkTimer;
    private int errorTimer;
    private boolean finishFlag;
    private boolean cheerPending;
    private boolean active;
    private int mapCenterX;
    private int mapCenterZ;
    boolean dismissed;
    int menuKind;
    private int holdTimer2;
    private String[] captionsA;
    private int menuIndex;
    private String[] itemLabels;
    private String[] archiveNames;
    private int archiveCounter;
    private int[] archiveSlots;
    private int lastResult;
    private int cameraZ;
    private int timeLimit;
    private int cameraX;
    private int baseBonus;
    private int partB;
    int scoreValue;

    public void drawScreen2(Graphics graphics, int clearFlag) {
        int menuOffset = 32;
        if (layoutMode == 1) menuOffset = 112;
        // Half of menuOffset is reserved above and half below. With layoutMode 1 the offset is
        // 112, giving drawTop = clipY+56 and drawHeight = screenHeight-112.
        int drawTop = clipY + menuOffset / 2;
        int drawHeight = screenHeight - menuOffset;
        int drawBottom = bottomY - menuOffset / 2;
        // clearFlag 1 forces a full black clear and a redraw of the static HUD this frame.
        if (clearFlag == 1) active = true;
        if (active) {
            // Forcing lastProgress to -1 makes the progress number redraw after the full clear
            // below, unless progress is itself -1.
            lastProgress = -1;
            graphics.setClip(0, 0, areaWidth, screenHeight);
            graphics.setColor(0); graphics.fillRect(0, 0, areaWidth, screenHeight);
        }
        graphics.setClip(leftX, drawTop, areaWidth, drawHeight);
        switch (screenState) {
        // These states draw nothing beyond the optional clear.
        case -1: case 0: case 0x20: return;
        case 1: graphics.setColor(0); graphics.fillRect(leftX, clipY, areaWidth, screenHeight); return;
        case 0xD: case 0x10: case 0x13: break;
        case 0xF: {
            graphics.setColor(0); graphics.fillRect(leftX, drawTop, areaWidth, drawHeight);
            graphics.setClip(leftX, clipY, areaWidth, screenHeight); drawReplayList(graphics);
            int labelWidth = Assets.images[71].getWidth();
            int labelX = centerX - labelWidth / 2, labelY = centerY + 80;
            Assets.drawRegion(graphics, Assets.images[71], labelX, labelY, 0, 20, Assets.images[71].getWidth(), 20, 0);
            graphics.setColor(0); graphics.drawString("* 当前  " + formatTime(cameraZ), leftX + 24, labelY, 4 | 16);
            return;
        }
        case 0x11: case 0x12: graphics.setColor(0); graphics.fillRect(leftX, drawTop, areaWidth, drawHeight); break;
        case 0x14: case 0x15: case 0x18: case 0x1E: case 0x1F:
            graphics.setClip(leftX, clipY, areaWidth, screenHeight); Assets.drawBackground(graphics, frameCounter);
            Assets.drawFrame(graphics, 2, 6, 0, 0, 4 | 16); Assets.drawFrame(graphics, 2, 7, 0, screenHeight, 4 | 32);
            // animFrames[selected] picks which 20 px high strip of image 7 is shown.
            Assets.drawRegion(graphics, Assets.images[7], 0, 15, 0, 20 * animFrames[selected], Assets.images[7].getWidth(), 20, 0);
            drawSlot(graphics, 62, centerX, centerY, 1 | 2);
            if (screenState == 0x14) drawMenu(graphics, itemLabels, infoTexts, menuIndex);
            if (screenState == 0x1E) { graphics.drawImage(Assets.images[48], 0, Assets.height - 17, 4 | 0x20); drawMenu(graphics, menuA, infoTexts, menuIndex); }
            if (screenState == 0x1F) { graphics.drawImage(Assets.images[48], 0, Assets.height - 17, 4 | 0x20); drawMenu(graphics, menuB, altLabels, 0); }
            break;
        case 0xFF: return;
        default:
            graphics.setClip(leftX, drawTop, areaWidth, drawHeight);
            drawScene(graphics);
            if ((screenState == 5 || screenState == 0x21) && !dismissed && overlayMode == 1) {
                if (difficulty == 2) drawSlots(graphics);
                int blink = frameCounter & 1, barWidth = Assets.images[60].getWidth(), barHeight = Assets.images[60].getHeight(), stripeHeight = 0;
                // The flashing stripes appear only while the player's car is flashing, each half
                // the bar image's height.
                if (cars[0].flashing) stripeHeight = barHeight >> 1;
                if (stripeHeight > 0) {
                    Assets.drawRegion(graphics, Assets.images[60 + blink], 0, drawTop, 0, (barHeight >> 1) - stripeHeight, barWidth, stripeHeight, 0);
                    Assets.drawRegion(graphics, Assets.images[60 + blink], 0, drawBottom - stripeHeight, 0, barHeight >> 1, barWidth, stripeHeight, 0);
                }

                // banner shown when the leading car changes
                if (focus2 != -1) {
                    int closerLane = 0;
                    // Which car leads depends on travel direction. Lane 1 leads when car 1 has the
                    // larger distance, or the smaller one on a reversed track. A tie keeps the
                    // current leader (combo).
                    if (!track.reversed) { if (cars[0].distance < cars[1].distance) closerLane = 1; } else if (cars[0].distance > cars[1].distance) closerLane = 1;
                    if (cars[0].distance == cars[1].distance) closerLane = combo;
                    laneTimer++;
                    // A leader change is accepted only after laneTimer passes 20, so quick swaps
                    // don't retrigger the banner. Resetting to -10 shows the banner for the next
                    // 10 frames while laneTimer is negative.
                    if (combo != closerLane && laneTimer > 20) {
                        combo = closerLane; laneTimer = -10;
                        // messages is read in groups of three per characterId, so it needs three
                        // entries for every character that can lead.
                        messageIndex = cars[closerLane].characterId * 3 + Assets.random(3);
                        // The +100 bonus applies only when the player's car (lane 0) takes the
                        // lead while flashing and already holds bonus points.
                        if (cars[0].flashing && bonusPoints > 0 && closerLane == 0) bonusPoints += 100;
                    }
                    if (laneTimer < 0) {
                        int annY = 68, annX = 48, flashY = 20;
                        // On the first banner frame (laneTimer still -10) the banner opens at half
                        // size (24 px) with no text offset. Line 163 hides the text on that frame.
                        if (laneTimer <= -10) { annX >>= 1; flashY = 0; annY = annX; }
                        int bannerY = 112; graphics.setColor(0);
                        graphics.fillRect(0, bannerY - (annY >> 1) - 8, Assets.width, annY + 16);
                        Assets.drawRegion(graphics, Assets.images[63 + combo], 0, bannerY - (annY >> 1), 0, 24 - (annX >> 1), Assets.images[63 + combo].getWidth(), annX, 0);
                        int blinkOffset = frameCounter & 1;
                        Assets.drawRegion(graphics, Assets.images[70], 0, bannerY - (annY >> 1) - 8, 0, blinkOffset << 3, Assets.images[70].getWidth(), 8, 0);
                        Assets.drawRegion(graphics, Assets.images[70], 0, bannerY + (annY >> 1), 0, blinkOffset << 3, Assets.images[70].getWidth(), 8, 0);
                        graphics.setColor(0xFFFFFF);
                        if (laneTimer > -10) graphics.drawString(messages[messageIndex], Assets.width >> 1, bannerY + (annY >> 1) - flashY + Assets.fontHeight, 1 | 32);
                    }
                }
            }
            graphics.setClip(leftX, clipY, areaWidth, screenHeight);
            if (cheerPending) {
                if (active) {
                    graphics.setColor(0); graphics.fillRect(leftX, clipY, areaWidth, drawTop); graphics.fillRect(leftX, drawBottom, areaWidth, drawTop);
                    if (layoutMode == 1) {
                        Assets.drawFrame(graphics, 2, 6, 0, 0, 4 | 16); Assets.drawFrame(graphics, 2, 7, 0, screenHeight + 0, 4 | 32);
                        if (Assets.width > 240) { Assets.drawFrame(graphics, 2, 6, 240, 0, 4 | 16); Assets.drawFrame(graphics, 2, 7, 240, screenHeight + 0, 4 | 32); }
                    }
                    // Static HUD parts are drawn only on full-clear frames. The clock, needle,
                    // speed and minimap below are redrawn every frame.
                    graphics.setColor(0); graphics.fillRect(rightX - 42, drawTop - 14, 40, 12);
                    drawNumber(graphics, 3, 5, progress, rightX - 42, drawTop - 14, 7, 4 | 16);
                    Assets.drawFrame(graphics, 0, 1, leftX + 2, drawTop - 14, 4 | 16);
                    Assets.drawFrame(graphics, 0, 0, rightX - 104, drawTop - 14, 4 | 16);
                    Assets.drawFrame(graphics, 0, 2, leftX + 2, drawBottom + 1, 4 | 16);
                    Assets.drawFrame(graphics, 0, 7, rightX - 2, drawBottom + 15, 8 | 32);
                    Assets.drawControls(graphics, coins == 3 && (screenState == 5 || screenState == 6 || screenState == 7));
                }
                graphics.setColor(0); graphics.fillRect(leftX + 64, drawTop - 14, 40, 12);
                // Times above 599999 are capped before drawClock.
                int encodedTime = 599999, cachedTime = cameraZ; drawClock(graphics, cachedTime > encodedTime ? encodedTime : cachedTime, leftX + 64, drawTop - 8, 4 | 2);
                // Remaining seconds are (timeLimit - cameraZ) / 100 once cameraZ is positive,
                // otherwise timeLimit / 100. For example, timeLimit 6000 and cameraZ 1500 give 45.
                // Modes 2 and 5 use a fixed 23 and show frame 17 instead of a number.
                int remaining = mode != 2 && mode != 5 ? (cameraZ > 0 ? timeLimit - cameraZ : timeLimit) / 100 : 23;
                // Clamp to 0..99 so the number always fits its slot.
                if (remaining > 99) remaining = 99; else if (remaining < 0) remaining = 0;
                if (mode != 2 && mode != 5) drawNumber(graphics, remaining < 10 ? 6 : 4, 16, remaining, leftX + 16, drawBottom - 2, 2, 4 | 32);
                else Assets.drawFrame(graphics, 1, 17, leftX + 34, drawBottom - 2, 1 | 32);
                Assets.drawFrame(graphics, 0, 15, rightX - 2, drawBottom, 8 | 32);
                graphics.setColor(0); graphics.fillRect(rightX - 24, drawBottom, 24, 6);
                // speedometer needle
                int needleX = rightX - 30, needleY = drawBottom - 18, needleAngle = 1366 + 240 * cars[0].rpm / 1000;
                int needleEndX = needleX + 25 * cosFixed(needleAngle) / 4096, needleEndY = needleY + 25 * sinFixed(needleAngle) / 4096; graphics.setColor(0xFF0000);
                graphics.drawLine(needleX - 1, needleY - 1, needleEndX, needleEndY); graphics.drawLine(needleX, needleY, needleEndX, needleEndY);
                // A negative gear (reverse) uses the same frame as gear 0.
                Assets.drawFrame(graphics, 0, 10 + (cars[0].gear < 0 ? 0 : cars[0].gear), rightX - 2, drawBottom - 2, 8 | 32);
                int speedX = rightX - 60, speedY = drawBottom + 1; graphics.setColor(0); graphics.fillRect(speedX, speedY, 36, 12);
                drawNumber(graphics, 5, 12, cars[0].speed, speedX, speedY, 3, 0x10 | 4);
                // minimap
                try {
                    int mapSize = 48, mapHalf = mapSize / 2, mapX = rightX - 51, mapY = drawTop + 2;
                    // minX/minY is the top-left corner, in map pixels, of a 48 px window centered
                    // on mapCenterX/Z. The map area is a fixed 240 wide and as tall as the track
                    // bounds over the scale plus 80.
                    int minX = (mapCenterX - track.bounds[0]) / track.scale - mapHalf, minY = (mapCenterZ - track.bounds[1]) / track.scale - mapHalf;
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
                        // Car positions are multiplied by 4096 to match the units of mapCenterX/Z
                        // and then divided by the track scale, so a car at the map center lands on
                        // mapHalf (24). needleEndX is reused here for the dot's x, so it no longer
                        // holds the needle end after this loop.
                        needleEndX = ((int) (car.position.x * 4096.0F) - mapCenterX) / track.scale + mapHalf;
                        int dotY = ((int) (car.position.z * 4096.0F) - mapCenterZ) / track.scale + mapHalf;
                        Assets.drawFrame(graphics, 0, index == 0 ? 16 : 17, mapX + needleEndX - offX, mapY + dotY - offY, 1 | 2);
                    }
                    graphics.setClip(leftX, clipY, areaWidth, screenHeight); graphics.setColor(0x0000FF);
                    graphics.drawRect(mapX, mapY, mapSize, mapSize);
                } catch (Throwable e) { graphics.setClip(leftX, clipY, areaWidth, screenHeight); }
                // progress is hits counted from hitBase. It is redrawn only when it changes,
                // because its strip is cleared only on full-clear frames.
                int db = hits; graphics.setColor(0); progress = db - hitBase;
                if (progress != lastProgress) { graphics.fillRect(rightX - 42, drawTop - 14, 40, 12); drawNumber(graphics, 3, 5, progress, rightX - 42, drawTop - 14, 7, 4 | 16); }
                lastProgress = progress;
                if (bonusPoints > 0) {
                    int bonusY = centerY + 60; if (layoutMode == 1) bonusY = centerY - 40;
                    int sx = Assets.width - (Assets.frames[1][40][2] >> 1);
                    // Frame 39 marks a bonus that exceeds bestHits; frame 40 is used otherwise.
                    if (bestHits < bonusPoints) Assets.drawFrame(graphics, 1, 39, sx, bonusY, 1 | 16);
                    else Assets.drawFrame(graphics, 1, 40, sx, bonusY, 1 | 16);
                    drawCounter(graphics, 27, 8, bonusPoints, sx, bonusY + (Assets.frames[1][39][3] >> 1) - 7, 5, 1 | 16);
                }
                if (bonusTimer > 0) {
                    // The bonus counter slides from y2 toward y1 in 10 equal steps. bonusTimer 10
                    // gives d 0, so the counter is at y2; bonusTimer 1 gives d 9, so it is nine
                    // steps up.
                    int dx = (needleEndX - centerX) / 10, sx = Assets.width - (Assets.frames[1][40][2] >> 1);
                    int dur = 10, d = 10 - bonusTimer;
                    int y1 = 10; if (layoutMode == 1) y1 = 50;
                    int y2 = centerY + 60; if (layoutMode == 1) y2 = centerY - 40;
                    int atDuration = (y2 - y1) / dur; int sy = y2 - atDuration * d;
                    Assets.drawFrame(graphics, 1, 40, sx, sy, 1 | 16);
                    drawCounter(graphics, 27, 8, hitBase, sx, sy + (Assets.frames[1][39][3] >> 1) - 7, 5, 1 | 16);
                }
            }
            // Countdown frames: Java division truncates toward zero, so cameraZ -250 gives 12-2-1
            // = 9, -150 gives 10, -50 gives 11, and 0..99 gives 12. In mode 2 nothing shows at
            // -150 or below (indexAnim -1 fails the > 0 check), and frame 8 shows until 0.
            if (-300 < cameraZ && cameraZ < 100) {
                int indexAnim = 12;
                if (mode == 2) { if (cameraZ <= -150) indexAnim = -1; else if (cameraZ < 0) indexAnim = 8; }
                else if (cameraZ < 0) indexAnim += cameraZ / 100 - 1;
                if (indexAnim > 0) Assets.drawFrame(graphics, 1, indexAnim, centerX, centerY, 1 | 2);
            }
            // Same frame mapping as the cameraZ countdown, driven by countdownPhase and drawn only
            // while countdownActive is 1.
            if (-300 < countdownPhase && countdownPhase < 100 && countdownActive == 1) {
                int indexAnim = 12;
                if (mode == 2) { if (countdownPhase <= -150) indexAnim = -1; else if (countdownPhase < 0) indexAnim = 8; }
                else if (countdownPhase < 0) indexAnim += countdownPhase / 100 - 1;
                if (indexAnim > 0) Assets.drawFrame(graphics, 1, indexAnim, centerX, centerY, 1 | 2);
            }
            if (screenState == 5 || screenState == 0x21) {
                // The wrong-way box shows on two of every three blinkTimer values. Between them,
                // frame 13 appears once errorTimer passes 5.
                if (blinkTimer % 3 > 0) {
                    graphics.setColor(0xFF0000); graphics.drawRect(centerX - 60, centerY - 15, 120, 30);
                    graphics.drawString("错误路线", centerX, centerY - 8, 1 | 16);
                } else if (errorTimer > 5) Assets.drawFrame(graphics, 2, 13, centerX, centerY - 80, 1 | 16);
                if (alarm != 0 && SpriteData.turnDirection(track) != 0 && blinkTimer <= 0 && !dismissed) {
                    // offset runs from -10 to -1 with frameCounter, so the arrows slide. The arrow
                    // count equals the magnitude of the turn direction, and magnitudes above 2 add
                    // a blinking sign.
                    int offset = (frameCounter * 3 % 10) - 10;
                    for (int arrow = Math.abs(SpriteData.turnDirection(track)) - 1; arrow >= 0; arrow--)
                        if (SpriteData.turnDirection(track) < 0) Assets.drawFrame(graphics, 0, 21, leftX + 22 + 8 * arrow - offset, centerY, 4 | 2);
                        else Assets.drawFrame(graphics, 0, 22, rightX - 22 - 8 * arrow + offset, centerY, 8 | 2);
                    int temp2 = frameCounter >> 1 & 1;
                    if (SpriteData.turnDirection(track) < -2) Assets.drawFrame(graphics, 2, 14 + temp2, leftX + 22, centerY + 8, 4 | 16);
                    else if (SpriteData.turnDirection(track) > 2) Assets.drawFrame(graphics, 2, 14 + temp2, rightX - 22, centerY + 8, 8 | 16);
                }
            }
            if (finishFlag) {
                int panelHeight = 110; if (layoutMode == 1) {
                    Assets.drawFrame(graphics, 2, 6, 0, 0, 4 | 16); Assets.drawFrame(graphics, 2, 7, 0, screenHeight + 0, 4 | 32);
                    if (Assets.width > 240) { Assets.drawFrame(graphics, 2, 6, 240, 0, 4 | 16); Assets.drawFrame(graphics, 2, 7, 240, screenHeight + 0, 4 | 32); }
                }
                if (mode == 0) drawSlot(graphics, 50, centerX, drawBottom - 60, 1 | 32);
                drawGradientPanel(graphics, leftX, drawBottom - 60, areaWidth, 60, 0x8F0046);
                if (dialogLines != null) {
                    graphics.setColor(0xFFFFFF); graphics.drawString(dialogLines[dialogIndex + 0], centerX, drawBottom - 32, 1 | 32);
                    graphics.drawString(dialogLines[dialogIndex + 1], centerX, drawBottom - 28, 1 | 16);
                }
            }
            if (screenState == 0xC && mode != 5 && mode != 6) {
                if (archiveNames != null && archiveCounter >= 0) {
                    graphics.setClip(leftX, drawTop, areaWidth, drawHeight);
                    int rowHeight = lineHeight + 2;
                    // archiveCounter is a scroll position in pixels, and row r is drawn at bottomY
                    // - archiveCounter + r*rowHeight. Only rows from first to last, which can be
                    // on screen, are drawn.
                    int first = (archiveCounter - screenHeight) / rowHeight,
                        last = archiveCounter / rowHeight;
                    if (first < 0) first = 0;
                    if (last >= archiveNames.length) last = archiveNames.length - 1;
                    int drawStart = bottomY - archiveCounter + first * rowHeight;
                    for (int row = first; row <= last; row++) {
                        // Slot 0 is drawn red and slot 1 white; slots of 2 or more leave their row
                        // blank.
                        if (archiveSlots[row] < 2) { graphics.setColor(archiveSlots[row] == 0 ? 0xFF0000 : 0xFFFFFF); graphics.drawString(archiveNames[row], centerX, drawStart, 0x10 | 1); }
                        drawStart += rowHeight;
                    }
                    graphics.setClip(leftX, clipY, areaWidth, screenHeight);
                } else {
                    int y = lineHeight * 2 + 4; String timeText = formatTime(cameraZ);
                    if (lastResult == 0) { graphics.setColor(0xFF0000); timeText = timeText + "(新)"; }
                    else graphics.setColor(0xFFFFFF);
                    graphics.setColor(221, 18, 152); int textY = drawBottom - lineHeight - 2; graphics.drawString("时间:", centerX - 1, textY, 8 | 32);
                    graphics.drawString(timeText, centerX + 1, textY, 4 | 32);
                    textY += lineHeight; graphics.drawString("记录:", centerX - 1, textY, 8 | 32);
                    graphics.drawString(hits + "", centerX + 1, textY, 4 | 32);
                }
            }
            if (screenState == 0x21 && !cars[0].finished) {
                int panelW = Assets.width - (Assets.width >> 2), panelH = 128;
                drawGradientPanel(graphics, Assets.width - panelW >> 1, Assets.height - panelH >> 1, panelW, panelH, 0x8F0046);
                graphics.setColor(0xFFFFFF);
                // optionGrid rows start at counterB 3, and counterF selects a page of four lines.
                int diff = counterB - 3, count = optionGrid[diff].length, textY = (Assets.height - panelH >> 1) + 4;
                for (int line = 0; line < 4; line++) if (counterF * 4 + line < count) graphics.drawString(optionGrid[diff][counterF * 4 + line], Assets.width >> 1, textY + line * 30, 1 | 16);
            }
            if (screenState == 7) {
                if (endingState == 0 || endingState == 3) {
                    if (mode == 2) Assets.drawFrame(graphics, 1, 16, centerX, centerY, 1 | 2);
                    else if (mode == 3) {
                        int fish = 42; if (cameraX == 1) fish = 13; else if (cameraX == 7) fish = 43;
                        Assets.drawFrame(graphics, 1, fish, centerX, centerY, 1 | 2);
                    } else { int fin = 16;
                        if (mode == 1) { if (cameraX == 1) fin = 13; }
                        else { switch (cameraX) { case 2: fin = 15; break; case 3: fin = 14; break; default: fin = 13; } }
                        Assets.drawFrame(graphics, 1, fin, centerX, centerY, 1 | 2); }
                } else {
                    // result rows: time, record, total grade
                    graphics.setColor(0);
                    int rowSpacing = Assets.frames[1][33][3] + 10, barHeight = rowSpacing - 4;
                    int rowY = (Assets.height >> 1) - rowSpacing;
                    int grade = 23;
                    // baseBonus 0..3 maps to frames 26..23. Any other value keeps frame 23.
                    switch (baseBonus) { case 0: grade = 26; break; case 1: grade = 25; break; case 2: grade = 24; break; case 3: grade = 23; break; default: break; }
                    // flagC steps through the result reveal: time row after 2, its grade after 5,
                    // record row after 8, its grade after 11, total sliding in after 12, total
                    // settled after 20.
                    if (flagC > 2) {
                        int encodedTime = 599999, cachedTime = cameraZ;
                        int shownTime = cachedTime > encodedTime ? encodedTime : cachedTime;
                        int labelX = 30;
                        Assets.fillBar(graphics, 0, rowY - (barHeight >> 1), Assets.width, barHeight, 7012401);
                        Assets.drawFrame(graphics, 0, 28, labelX, rowY, 4 | 2);
                        drawClock(graphics, shownTime, 100, rowY, 4 | 2);
                    }
                    if (flagC > 5) Assets.drawFrame(graphics, 1, grade, 180, rowY, 4 | 2);
                    // grade is reused for the record row, mapped from partB the same way.
                    switch (partB) { case 0: grade = 26; break; case 1: grade = 25; break; case 2: grade = 24; break; case 3: grade = 23; break; default: break; }
                    if (flagC > 8) {
                        int labelX = 30;
                        rowY = Assets.height >> 1;
                        Assets.fillBar(graphics, 0, rowY - (barHeight >> 1), Assets.width, barHeight, 7012401);
                        Assets.drawFrame(graphics, 0, 29, labelX, rowY, 4 | 2);
                        drawNumber(graphics, 3, 5, hits, 100, rowY, 7, 4 | 2);
                    }
                    if (flagC > 11) Assets.drawFrame(graphics, 1, grade, 180, rowY, 4 | 2);
                    if (grade == 13) Assets.drawFrame(graphics, 1, grade, centerX, centerY, 1 | 2);
                    else { int total = baseBonus + partB;
                        // The summed grade 0..6 maps to frames 36..33. Totals of 4 and 5 add one
                        // or two frame-38 marks after it, and totals above 6 keep the record row's
                        // frame.
                        switch (total) { case 0: case 1: grade = 36; break; case 2: grade = 35; break; case 3: grade = 34; break; case 4: grade = 34; break; case 5: grade = 34; break; case 6: grade = 33; break; default: break; }
                        int totalY = (Assets.height >> 1) + rowSpacing;
                        if (flagC > 20) {
                            int labelX = 30;
                            Assets.fillBar(graphics, 0, totalY - (barHeight >> 1), Assets.width, barHeight, 7012401);
                            Assets.drawFrame(graphics, 0, 30, labelX, totalY - (barHeight >> 1) + 3, 4 | 16);
                            Assets.drawFrame(graphics, 1, 41, 40, totalY + (barHeight >> 1) - 3, 4 | 32);
                            int gradeCenter = 180;
                            int gradeWidth = Assets.frames[1][grade][2];
                            if (total == 5) gradeWidth += Assets.frames[1][38][2] << 1;
                            if (total == 4) gradeWidth += Assets.frames[1][38][2];
                            int drawX = gradeCenter - (gradeWidth >> 1);
                            Assets.drawFrame(graphics, 1, grade, drawX, totalY, 4 | 2);
                            if (total == 5) { int plusX = drawX + Assets.frames[1][grade][2]; Assets.drawFrame(graphics, 1, 38, plusX, totalY, 4 | 2); drawX = plusX + Assets.frames[1][38][2]; Assets.drawFrame(graphics, 1, 38, drawX, totalY, 4 | 2); }
                            if (total == 4) { Assets.drawFrame(graphics, 1, 38, drawX + Assets.frames[1][grade][2], totalY, 4 | 2); }
                        } else if (flagC > 12) {
                            Assets.fillBar(graphics, 0, totalY - (barHeight >> 1), Assets.width, barHeight, 7012401);
                            int labelShift = 30 / 9 * (flagC - 12);
                            int stampTarget = 40;
                            // Integer 40/9 is 4, so the stamp moves 4 px per step. flagC 15 puts
                            // it at 12, and the branch above takes over after flagC 20.
                            int stampX = stampTarget / 9 * (flagC - 12);
                            if (stampX > stampTarget) stampX = stampTarget;
                            Assets.drawFrame(graphics, 1, 41, stampX, totalY + (barHeight >> 1) - 3, 4 | 32);
                            int gradeCenter = 180;
                            int gradeWidth = Assets.frames[1][grade][2];
                            if (total == 5) gradeWidth += Assets.frames[1][38][2] << 1;
                            if (total == 4) gradeWidth += Assets.frames[1][38][2];
                            int targetX = gradeCenter - (gradeWidth >> 1);
                            // grade slides in from the right edge
                            int drawX = 240 - targetX / 9 * (flagC - 12);
                            if (drawX < targetX) drawX = targetX;
                            Assets.drawFrame(graphics, 1, grade, drawX, totalY, 4 | 2);
                            if (total == 5) { int plusX = drawX + Assets.frames[1][grade][2]; Assets.drawFrame(graphics, 1, 38, plusX, totalY, 4 | 2); drawX = plusX + Assets.frames[1][38][2]; Assets.drawFrame(graphics, 1, 38, drawX, totalY, 4 | 2); }
                            if (total == 4) { Assets.drawFrame(graphics, 1, 38, drawX + Assets.frames[1][grade][2], totalY, 4 | 2); }
                        } }
                }
            }
            if (fadeLevel > 0) { graphics.setClip(leftX, clipY, areaWidth, screenHeight);
                // fadeLevel maps to a percentage in thirds, so fadeLevel 1 gives 33.
                drawDistortedBar(graphics, 3, fadeLevel * 100 / 3, 0xFFFFFF); }
            if (counterC == 1 && screenState == 5) {
                int panelW = 180, panelH = (Assets.fontHeight << 2) + 8;
                drawGradientPanel(graphics, Assets.width - panelW >> 1, Assets.height - panelH >> 1, panelW, panelH, 0x8F0046);
                graphics.setColor(0xFFFFFF); int diff = 5, count = optionGrid[diff].length, textY = (Assets.height - panelH >> 1) + 4;
                for (int line = 0; line < 4; line++) { if (line < count) graphics.drawString(optionGrid[diff][line], Assets.width >> 1, textY, 1 | 16); textY += Assets.fontHeight; }
            }
            if (dismissed && screenState == 5) {
                if (menuKind == 0) {
                    // The caption list is centered on centerY, and the panel is two rows taller
                    // than the list to leave margins.
                    int rowHeight = Assets.fontHeight + 1, textY = centerY - rowHeight * captionsA.length / 2, panelW = 120;
                    drawGradientPanel(graphics, Assets.width - panelW >> 1, textY, panelW, rowHeight * (captionsA.length + 2), 0x8F0046);
                    textY += rowHeight; for (int item = 0; item < captionsA.length; item++) {
                        // The highlight pulses between 50 and 100 in a triangle wave with a period
                        // of 10 frames.
                        if (item == holdTimer2) drawFadedText(graphics, "[" + captionsA[item] + "]", centerX, textY, 1 | 16, 0xFF0000, Math.abs(frameCounter * 10 % 100 - 50) + 50);
                        else drawOutlinedText(graphics, captionsA[item], centerX, textY, 1 | 16, 0xFFFFFF, 0x800000, 0x400000);
                        textY += rowHeight;
                    }
                } else if (menuKind == 1) {
                    int panelW = 218, panelH = 272, panelLeft = centerX - 109, panelRight = centerX + 109, textY = centerY - 136,
                        rowHeight = Assets.fontHeight, panelTop = Assets.height - 272 >> 1;
                    drawGradientPanel(graphics, Assets.width - 218 >> 1, panelTop, 218, 272, 0x8F0046);
                    textY += 3; int page = pageIndex;
                    // Each page is split on '|': the first piece is the yellow heading and the
                    // rest are body lines. The page counter is shown 1-based.
                    String[] lines = split(pages[page], '|');
                    graphics.setColor(0xFF0000); graphics.drawString("(" + (page + 1) + "/" + pages.length + ")", panelRight - 8, textY, 8 | 16);
                    drawOutlinedText(graphics, lines[0], panelLeft + 12, textY, 4 | 16, 0xFFFF00, 0x808080, 0x404040);
                    textY += rowHeight; textY += 3; graphics.setColor(0xFFFFFF);
                    for (int line = 1; line < lines.length; line++) { graphics.drawString(lines[line], panelLeft + 16, textY, 4 | 16); textY += rowHeight; }
                    if (frameCounter % 2 != 0) {
                        Assets.drawFrame(graphics, 1, 0x12, panelLeft - 10, centerY, 4 | 2);
                        Assets.drawFrame(graphics, 1, 0x13, panelRight + 10, centerY, 8 | 2);
                    }
                    lines = null;
                } else if (menuKind == 2) {
                    int panelW = 232, panelH = 160, panelLeft = centerX - 116, panelTop = Assets.height - 160 >> 1;
                    drawGradientPanel(graphics, Assets.width - 232 >> 1, panelTop, 232, 160, 0x8F0046);
                    int textY = panelTop + 10, textX = panelLeft + 10;
                    for (int row = 0; row < 5; row++) {
                        // Column 0 holds the label, so option value v is read from column v+1. The
                        // menu always shows five rows, so itemTable and optionValues need at least
                        // five.
                        String label = itemTable[row][0], value = "[" + itemTable[row][optionValues[row] + 1] + "]";
                        if (row == selectedRow)
                        { drawFadedText(graphics, label, textX, textY, 4 | 16, 0xFF0000, Math.abs(frameCounter * 10 % 100 - 50) + 50);
                         drawFadedText(graphics, value, textX + 130, textY, 4 | 16, 0xFF0000, Math.abs(frameCounter * 10 % 100 - 50) + 50); }
                        else { drawOutlinedText(graphics, label, textX, textY, 4 | 16, 0xFFFFFF, 0x800000, 0x400000);
                         drawOutlinedText(graphics, value, textX + 130, textY, 4 | 16, 0xFFFFFF, 0x800000, 0x400000); }
                        textY += 25;
                    }
                } else if (menuKind == 3) drawMessageBox(graphics, "再试一次?");
                else if (menuKind == 4) drawMessageBox(graphics, "返回标题?");
            }
            break;
        }
        // active stays set while fadeLevel is positive, so every fading frame starts with a full
        // clear.
        if (fadeLevel > 0) active = true; else active = false;
    }
}

/*
 * Runs the start-up splash as a state machine over the shared static BaseCanvas.state. In state 0,
 * updateState loads the soft-key, sound and logo images. State 1 loads one further image from
 * imagePaths per call and then prepares the MIDI player. State 2 waits for a key that turns music
 * on or off. State 3 animates three icons and finally frees everything, returning 1 with music or
 * 2 without. drawScreen paints whichever state is current. onStop runs its own blocking loop that
 * calls updateStage and repaints until finished is set, and updateStage with drawOverlay handle a
 * final image with its soft keys.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

// LogoScreen.java - 游戏标志(Logo)显示界面
// 该类实现游戏启动时的标志显示和资源加载界面
public final class LogoScreen extends BaseCanvas { // 游戏标志显示画布类

    /**
     * Also selects left soft-key strip 3 instead of hiding the left key.
     */
    private boolean introEnabled = true; // 最后一屏是否可用左软键确认

    /**
     * Each value picks a 17-pixel strip of softKeyImage for one key; see drawSoftKeys.
     */
    private int[] softKeyOffsets; // 软键偏移
    private Image gameLogoImage; // 游戏标志图片
    private Image soundIcon; // 声音图标
    private int loadIndex; // 加载索引
    private Player midiPlayer; // MIDI播放器
    private boolean musicOn; // 音乐是否打开
    private int phase; // 动画阶段: 0-下移, 1-闪烁, 2-等待结束
    private int phaseTimer; // 阶段计时器
    private boolean blinkOn = false; // 是否闪烁
    /**
     * Per-icon countdowns set to 1500, 1000 and 2000 in state 0 and reduced by 62 per call in
     * phase 1.
     */
    private int[] fadeTimers = new int[3]; // 淡入计时器
    /**
     * Image index each icon settles on once its timer is 200 or less: {2, 0, 1}, the middle entry
     * left at its default 0.
     */
    private int[] iconIndex; // 图标索引
    private int stage; // 当前阶段
    private Image softKeyImage; // 软键图片
    private Image lastScreenImage; // 最后一屏图片

    public LogoScreen() {
        this.softKeyOffsets = new int[2];
        int[] indices = new int[3];
        indices[0] = 2;
        indices[2] = 1;
        this.iconIndex = indices;
        this.stage = 0; // 初始化阶段为0
    }

    public final void requestExit() { // 请求退出
        super.exitRequested = true; // 设置退出标志为true
    }

    private void setSoftKeyOffsets(int left, int right) { // 设置软键偏移
        this.softKeyOffsets[0] = left; // 设置左边软键偏移
        this.softKeyOffsets[1] = right; // 设置右边软键偏移
    }

    private void drawSoftKeys(Graphics g) { // 绘制软键
        if (this.softKeyImage != null) { // 如果软键图片不为空
            // Only the bottom 17 pixels are drawable, so an offset k places the image top at
            // height - k*17 and shows rows (k-1)*17 to k*17; offset 2 shows rows 17 to 33, and
            // offset 0 leaves the image below the clip, hiding that key.
            g.setClip(0, super.height - 17, super.width, 17); // 设置裁剪区域
            g.drawImage(this.softKeyImage, 0, super.height - this.softKeyOffsets[0] * 17, Graphics.TOP | Graphics.LEFT); // 绘制左边软键
            g.drawImage(this.softKeyImage, super.width, super.height - this.softKeyOffsets[1] * 17, Graphics.TOP | Graphics.RIGHT); // 绘制右边软键
            g.setClip(0, 0, super.width, super.height); // 重置裁剪区域
        }
    }

    /**
     * Returns 0 while the splash is still running, and 1 or 2 only from the final step of state 3.
     */
    public final int updateState() { // 游戏主循环
        switch (BaseCanvas.state) { // 根据状态执行不同操作
            case 0: // 初始化阶段
                // Only image 0 is loaded here; state 1 loads the rest one per call so each frame
                // stays short.
                super.images = new Image[BaseCanvas.imagePaths.length]; // 初始化图片数组
                this.setSoftKeyOffsets(0, 0); // 设置软键偏移

                try {
                    this.softKeyImage = Image.createImage("/standard/soft.png"); // 加载软键图片
                    this.soundIcon = Image.createImage("/standard/sound.png"); // 加载声音图标
                    super.images[0] = Image.createImage(BaseCanvas.imagePaths[0]); // 加载第一张图片
                    this.gameLogoImage = Image.createImage("/logo/gamelogo.png"); // 加载游戏标志图片
                } catch (Exception e) {
                    ;
                }

                this.phaseTimer = 0; // 重置阶段计时器
                this.phase = 0; // 重置阶段
                this.fadeTimers[0] = 1500; // 初始化数组元素
                this.fadeTimers[1] = 1000;
                this.fadeTimers[2] = 2000;
                // Starts at 1 because image 0 was already loaded above.
                this.loadIndex = 1; // 设置加载索引为1
                BaseCanvas.state = 1; // 设置状态为加载图片
                break;

            case 1: // 加载图片阶段
                if (this.loadIndex < BaseCanvas.imagePaths.length) { // 如果加载索引小于图片数量
                    try {
                        super.images[this.loadIndex] = Image.createImage(BaseCanvas.imagePaths[this.loadIndex]); // 加载图片
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else { // 否则(加载完成)
                    try {
                        // The MIDI data is read through the class resources of the Runtime
                        // object's class.
                        this.midiPlayer = Manager.createPlayer(Runtime.getRuntime().getClass().getResourceAsStream("/standard/sound.mid"), "audio/midi");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (this.midiPlayer != null) { // 创建失败时没有播放器
                        try {
                            this.midiPlayer.realize(); // 实现MIDI播放器
                        } catch (MediaException e) {
                            e.printStackTrace();
                        }

                        try {
                            this.midiPlayer.prefetch(); // 预加载MIDI
                        } catch (MediaException e) {
                            e.printStackTrace();
                        }
                    }

                    // Set to 0 and then raised to 1 by the increment below, so phase 2 of state 3
                    // starts counting from 1.
                    this.loadIndex = 0; // 重置加载索引
                    BaseCanvas.state = 2; // 设置状态为等待按键
                    this.setSoftKeyOffsets(1, 2); // 设置软键偏移
                }
                this.loadIndex++; // 增加加载索引
                break;

            case 2: // 等待按键阶段
                // Left soft key or OK turns music on and right soft key turns it off; both hide
                // the soft keys and move to state 3.
                if (!super.yesPressed && !super.okPressed) { // 如果左软键和确认键都未按下
                    if (super.noPressed) { // 如果按下右软键
                        this.musicOn = false; // 音乐关闭
                        BaseCanvas.state = 3; // 设置状态为显示图片
                        this.setSoftKeyOffsets(0, 0); // 设置软键偏移
                    }
                } else { // 否则(左软键或确认键按下)
                    this.musicOn = true; // 音乐打开
                    BaseCanvas.state = 3; // 设置状态为显示图片
                    this.setSoftKeyOffsets(0, 0); // 设置软键偏移
                }
                break;

            case 3: // 显示图片阶段
                switch (this.phase) { // 根据阶段执行不同操作
                    case 0: // 阶段0 - 显示图片
                        // The 500 ms pause happens only on the first call of phase 0.
                        if (this.phaseTimer == 0) { // 如果阶段计时器为0
                            try {
                                Thread.sleep(500L); // 休眠500毫秒
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        // Timer goes 62 then 124, so phase 0 lasts two calls; drawScreen turns it
                        // into a 5-pixel downward step per call.
                        this.phaseTimer += 62; // 增加阶段计时器
                        if (this.phaseTimer > 100) { // 如果阶段计时器大于100
                            if (this.musicOn && this.midiPlayer != null) { // 如果音乐打开且有播放器
                                ((VolumeControl) this.midiPlayer.getControl("VolumeControl")).setLevel(super.volume); // 设置音量
                                try {
                                    this.midiPlayer.start(); // 开始播放MIDI
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            this.phase = 1; // 设置阶段为1
                        }

                        return 0;
                    case 1: // 阶段1 - 闪烁倒计时
                        int total = 0; // 计时器总和

                        // Each timer drops by 62 while positive and is pinned to 0 once it goes
                        // non-positive; phase 2 starts when the three sum to 0.
                        for (int index = 0; index < 3; ++index) { // 遍历3个计时器
                            if (this.fadeTimers[index] > 0) { // 如果计时器大于0
                                this.fadeTimers[index] -= 62; // 减少计时器
                            } else {
                                this.fadeTimers[index] = 0; // 设置计时器为0
                            }

                            total += this.fadeTimers[index]; // 累加计时器
                        }

                        // Flips every call, so the blinking images in drawScreen alternate frame
                        // by frame.
                        this.blinkOn = !this.blinkOn; // 切换闪烁状态
                        if (total == 0) { // 如果计时器总和为0
                            this.phase = 2; // 设置阶段为2
                        }

                        return 0;
                    case 2: // 阶段2 - 结束并释放资源
                        // loadIndex is reused here as a delay counter: from 1, adding 62 passes
                        // 1000 on the 17th call (1 + 62 * 17 = 1055).
                        this.loadIndex += 62; // 增加加载索引
                        if (this.loadIndex > 1000) { // 如果加载索引大于1000
                            this.softKeyImage = null; // 清空软键图片
                            this.gameLogoImage = null; // 清空游戏标志图片
                            this.soundIcon = null; // 清空声音图标

                            // Releases every image, the shared paths array and the player, resets
                            // the shared state to 0 and runs System.gc before reporting.
                            for (int index = 0; index < super.images.length; ++index) { // 遍历图片数组
                                super.images[index] = null; // 清空图片
                            }

                            super.images = null; // 清空图片数组
                            BaseCanvas.imagePaths = null; // 清空图片路径数组
                            if (this.midiPlayer != null) { // 如果MIDI播放器不为空
                                this.midiPlayer.close(); // 关闭MIDI播放器
                            }

                            this.midiPlayer = null; // 清空MIDI播放器
                            BaseCanvas.state = 0; // 重置状态
                            System.gc();
                            // Both paths set finished; only the return value tells music on (1)
                            // from off (2).
                            if (this.musicOn) { // 如果音乐打开
                                super.finished = true; // 设置结束标志
                                return 1;
                            }

                            super.finished = true; // 设置结束标志
                            return 2;
                        }

                        return 0;
                    default:
                        return 0;
                }
            default:
                break;
        }

        return 0;
    }

    public final void drawScreen(Graphics g) {
        int centerX = super.width >> 1; // 计算绘制X坐标
        int centerY = super.height >> 1; // 计算绘制Y坐标
        g.setColor(0); // 设置绘制颜色为黑色
        g.fillRect(0, 0, super.width, super.height); // 绘制黑色背景

        switch (BaseCanvas.state) { // 根据当前阶段选择绘制不同内容
            case 2: // 阶段2 - 加载成功
                g.drawImage(this.soundIcon, centerX, super.height - 17, Graphics.BOTTOM | Graphics.HCENTER); // 绘制声音图标
            // 注意: 这里没有break，会顺序执行case 1的绘制逻辑
            case 1: // 阶段1 - 加载中
                // Without the logo image, a two-line text hint is drawn in its place.
                if (this.gameLogoImage == null) { // 如果游戏标志图片为空
                    g.setColor(16777215); // 设置颜色为白色
                    g.drawString("请在/logo/目录下添加", centerX, centerY - 40, Graphics.BOTTOM | Graphics.HCENTER); // 绘制提示文字
                    g.drawString("gamelogo.png", centerX, centerY - 40 + 22, Graphics.BOTTOM | Graphics.HCENTER); // 绘制提示文字
                } else {
                    g.drawImage(this.gameLogoImage, centerX, centerY - 10, Graphics.BOTTOM | Graphics.HCENTER); // 绘制游戏标志
                }

                if (super.unsupportedOrientation) { // 如果是不支持的屏幕
                    g.setColor(16777215); // 设置颜色为白色
                    g.drawString("此游戏", super.width / 2, super.height - 90, Graphics.TOP | Graphics.HCENTER); // 绘制提示文字
                    // The landscape flag chooses which orientation word appears in the message.
                    g.drawString("只适用于" + (super.landscape ? "横" : "竖") + "屏使用", super.width / 2, super.height - 60, Graphics.TOP | Graphics.HCENTER); // 绘制提示文字
                }

                g.drawImage(super.images[0], centerX, centerY, Graphics.TOP | Graphics.HCENTER); // 绘制图片
                break;
            case 3:
                // State 3 draws images[3] as a centered backdrop and uses indices 0 to 8, so
                // imagePaths must supply at least nine images.
                g.drawImage(super.images[3], centerX, centerY, Graphics.VCENTER | Graphics.HCENTER);

                switch (this.phase) {
                    case 0:
                        // Offset is 0, 1 or 2 over phase 0; the three icons sit 52 pixels apart
                        // and move down 5 pixels per step.
                        int offset = this.phaseTimer / 62;
                        g.drawImage(super.images[0], centerX - 52, centerY + offset * 5, Graphics.VCENTER | Graphics.HCENTER);
                        g.drawImage(super.images[4], centerX, centerY + offset * 5, Graphics.VCENTER | Graphics.HCENTER);
                        g.drawImage(super.images[5], super.width / 2 + 52, centerY + offset * 5, Graphics.VCENTER | Graphics.HCENTER);
                        this.drawSoftKeys(g);
                        return;
                    case 1:
                    case 2:
                        if (super.images != null) {
                            // Icon i is drawn at centerX + 52 * (i - 1), that is 52 pixels left of
                            // center, at center, and 52 pixels right.
                            for (int index = 0; index < 3; ++index) {
                                // Above 800 the icon alternates images 6 and 7. From 201 to 800 it
                                // shows image 8 on every other frame. At 200 or below it shows its
                                // final image from iconIndex with a small vertical offset.
                                if (this.fadeTimers[index] > 800) {
                                    if (this.blinkOn) {
                                        g.drawImage(super.images[6], centerX + 52 * (index - 1), centerY - 9, Graphics.VCENTER | Graphics.HCENTER);
                                    } else {
                                        g.drawImage(super.images[7], centerX + 52 * (index - 1), centerY - 9, Graphics.VCENTER | Graphics.HCENTER);
                                    }
                                } else if (this.fadeTimers[index] > 200) {
                                    if (this.blinkOn) {
                                        g.drawImage(super.images[8], centerX + 52 * (index - 1), centerY - 9, Graphics.VCENTER | Graphics.HCENTER);
                                    }
                                } else {
                                    int yOffset;
                                    // Offsets follow the countdown; e.g. the 1000 timer passes
                                    // 194, 132, 70 and 8, giving steps 3, 2, 1, 0 and y offsets 6,
                                    // -2, 2, 0.
                                    if (this.fadeTimers[index] / 62 == 2) {
                                        yOffset = -2;
                                    } else {
                                        yOffset = this.fadeTimers[index] / 62 << 1;
                                    }

                                    g.drawImage(super.images[this.iconIndex[index]], centerX + 52 * (index - 1), centerY - 7 + yOffset, Graphics.VCENTER | Graphics.HCENTER);
                                }
                            }
                        }

                        this.drawSoftKeys(g);
                        return;
                    default:
                        this.drawSoftKeys(g);
                        return;
                }
            default:
                break;
        }

        this.drawSoftKeys(g);
    }

    /**
     * Unless exit was requested, takes over the display, sets screenMode 3 and loops about every
     * millisecond. Each pass while neither paused nor hidden updates the size, calls updateStage
     * and repaints synchronously until finished is set. It then resets finished, loadIndex,
     * screenMode and state.
     */
    public final void onStop() {
        if (!super.exitRequested) {
            Display.getDisplay(super.midlet).setCurrent(this);
            BaseCanvas.screenMode = 3;
            // Clearing the key flags first keeps an earlier key press from ending this screen at
            // once.
            super.yesPressed = false;
            super.noPressed = false;
            super.okPressed = false;

            while (!super.finished) {
                try {
                    Thread.sleep(1L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (!super.paused && !super.hidden) {
                    super.width = this.getWidth();
                    super.height = this.getHeight();
                    this.updateStage();
                    this.repaint();
                    this.serviceRepaints();
                }
            }

            super.finished = false;
            this.loadIndex = 0;
            BaseCanvas.screenMode = -1;
            BaseCanvas.state = 0;
        }

        if (super.exitRequested) {
            try {
                super.midlet.platformRequest("    ");
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }

    }

    /**
     * Stage 0 loads the soft-key and last-screen images once and shows soft-key strips 3 and 4, or
     * only the right key when introEnabled is off. Stage 1 ends on the left key when intro is
     * enabled, after opening the home page, or on the right key. Without a key press stage 1 falls
     * through to return 2.
     */
    private int updateStage() {
        switch (this.stage) {
            case 0:
                try {
                    this.softKeyImage = Image.createImage("/standard/soft.png");
                    this.lastScreenImage = Image.createImage("/standard/last.png");
                } catch (IOException e) {
                    e.printStackTrace();
                }

                this.stage = 1;
                if (this.introEnabled) {
                    this.setSoftKeyOffsets(3, 4);
                    break;
                }

                this.setSoftKeyOffsets(0, 4);
                break;
            case 1:
                if (this.introEnabled && super.yesPressed) {
                    BaseCanvas.openHomePage();
                    this.softKeyImage = null;
                    this.lastScreenImage = null;
                    super.finished = true;
                    return 1;
                }

                if (super.noPressed) {
                    this.softKeyImage = null;
                    this.lastScreenImage = null;
                    super.finished = true;
                    return 0;
                }
            default:
                return 2;
        }
        return 2;
    }

    public final void drawOverlay(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, super.width, super.height);
        // Draws only in stage 1 and only when the last-screen image loaded; otherwise the screen
        // stays black.
        if (this.lastScreenImage != null) {
            switch (this.stage) {
                case 0:
                default:
                    break;
                case 1:
                    g.drawImage(this.lastScreenImage, super.width >> 1, 0, Graphics.TOP | Graphics.HCENTER);
                    this.drawSoftKeys(g);
            }
        }

    }
}

package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Transform;

public class RaceScene implements Scene {
    Controller controller = new DefaultState(this);
    public static int[] buffer2 = new int[20];
    int animTick2 = 0;
    public static int leftX;
    public Random random;
    public int coins;
    public boolean paused2 = false;
    public boolean dirty = false;
    public int defaultLevel = 2;
    public boolean soundEnabled = true;
    private Car[] carModels;
    private int viewMode;
    private short[][] levelShorts;
    private byte[] demoData;
    int anchorX;
    int[] initDone;
    int baseSpeed;
    int frameDelay;
    public static int[][] stageStats;
    private byte[] cooldowns;
    private int[][] carStats;
    private int[] unlockFlags;
    private byte[] cardLevels;
    private int[] bestTimes;
    private int[] counters;
    private int accumulatedScore;
    private int trackPos;
    private int[] defaults;
    private int cellWidth;
    private int difficulty;
    private int alarm;
    private int bgmOption;
    private int defaultOption2;
    private int shopTab;
    public static final short[][] stageLayout;
    private final short[][] layoutA;
    private final short[][] layoutB;
    private final short[][] costTable;
    private final int[][] groupTable;
    private int focus2;
    private int count;
    private int mode;
    private int cursorStage;
    private ScrollState activeTileSet;
    private SpriteData track;
    private SpriteData[] palettes;
    private Car[] cars;
    private Car[] carPair;
    private int fadeLevel;
    private String[] talkLines;
    private int[][] talkTable;
    private String[] dialogLines;
    private int talkKey;
    private int talkPos;
    private int dialogIndex;
    private boolean talkPortrait;
    private boolean finishFlag;
    private boolean goalGone;
    private boolean active;
    boolean dismissed;
    private int lastMarkTime;
    private String[] archiveNames;
    private int[] archiveSlots;
    private int flags;
    private int elapsed;
    private int cameraZ;
    private int cameraX;
    Image image;
    static Image[] images;
    int focus;
    byte[] buffer;
    boolean bonusTriggered;
    boolean finishedFlag;

    /**
     * Fills a vertical gradient from the full colour at the top to about half brightness at the
     * bottom, then draws a three-line bevelled frame. h must be at least 2, or the step divides by
     * zero.
     */
    void drawGradientPanel(Graphics g, int x, int y, int w, int h, int color) {
        int rr = color >> 16 & 255, gg = color >> 8 & 255, bb = color & 255;
        int i;
        int Y = y;
        int r = 0 << 16, gc = 0 << 16, b = 0 << 16;
        // Per-row step in 16.16 fixed point, sized to remove half of each channel over h-1 rows.
        // For example, rr=200 and h=11 give R=655360 (10.0), so the red channel ends near 100.
        int R = (rr << 15) / (h - 1), G = (gg << 15) / (h - 1), B = (bb << 15) / (h - 1);

        // Runs h-1 times and fills rows y to y+h-2. The channels never go below half their start
        // value, so setColor stays in range.
        for (i = h - 1; i-- != 0; Y++) {
            g.setColor(rr + (r >> 16), gg + (gc >> 16), bb + (b >> 16));
            r -= R;
            gc -= G;
            b -= B;
            g.fillRect(x, Y, w - 1, 1);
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
    private void resetArrays() {
        stageStats = new int[stageLayout.length][12];
        carStats = new int[layoutA.length * 7][12];
        unlockFlags = new int[7];
        cardLevels = new byte[layoutB.length];
        bestTimes = new int[costTable.length];
        counters = new int[6];
        cooldowns = new byte[7];

        int i, j;

        for (i = 0; i < stageStats.length; ++i)
            for (j = 0; j < stageStats[i].length; ++j)
                stageStats[i][j] = 0;

        for (i = 0; i < carStats.length; ++i)
            for (j = 0; j < carStats[i].length; ++j)
                carStats[i][j] = 0;

        for (i = 0; i < unlockFlags.length; ++i)
            unlockFlags[i] = 0;

        for (i = 0; i < cardLevels.length; ++i)
            cardLevels[i] = 0;

        for (i = 0; i < counters.length; ++i)
            counters[i] = 0;

        // The first counter starts at 2, not 0.
        counters[0] = 2;
        defaults = new int[groupTable[0].length];

        for (j = 0; j < defaults.length; ++j)
            defaults[j] = groupTable[0][j];

        trackPos = 0;
        cellWidth = 0;
        difficulty = 2;
        alarm = 1;
        bgmOption = 0;
        defaultOption2 = 1;
        shopTab = 0;
        accumulatedScore = 0;
        finishedFlag = false;
    }

    private void loadState() {
        // Defaults are set first, so a missing, short or unreadable record leaves them in place:
        // the exception is swallowed below.
        resetArrays();
        try {
            byte[] data = RecordStore2.read("SysData", 0, 4096);
            // a valid record starts with the tag "SysD"
            if ((data[0] == 'S') && (data[1] == 'y') && (data[2] == 's') && (data[3] == 'D')) {
                int o = 4;
                int i, j;

                // The read order must match saveState field for field. Ints take 4 bytes each;
                // cardLevels, cooldowns and the option fields take 1 byte each.
                for (i = 0; i < stageStats.length; ++i)
                    for (j = 0; j < stageStats[i].length; ++j) {
                        stageStats[i][j] = readInt(data, o);
                        o += 4;
                    }

                for (i = 0; i < carStats.length; ++i)
                    for (j = 0; j < carStats[i].length; ++j) {
                        carStats[i][j] = readInt(data, o);
                        o += 4;
                    }

                for (i = 0; i < cardLevels.length; ++i) {
                    cardLevels[i] = data[o];
                    ++o;
                }

                for (i = 0; i < bestTimes.length; ++i) {
                    bestTimes[i] = readInt(data, o);
                    o += 4;
                }

                for (i = 0; i < unlockFlags.length; ++i) {
                    unlockFlags[i] = readInt(data, o);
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
                defaultLevel = data[o++];
                defaultLevel = MusicPlayer.volumeLevel;
                // Single-byte fields are sign-extended, so stored values above 127 come back
                // negative.
                difficulty = data[o++];
                alarm = data[o++];
                defaultOption2 = data[o++];
                shopTab = data[o++];
                bgmOption = data[o++];
                accumulatedScore = readInt(data, o);
                o += 4;

                for (i = 0; i < cooldowns.length; ++i) {
                    cooldowns[i] = data[o];
                    ++o;
                }

                // Any byte other than 1 reads as false.
                finishedFlag = (data[o] == 1);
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

        for (i = 0; i < stageStats.length; ++i)
            for (j = 0; j < stageStats[i].length; ++j)
                o = writeInt(buf, o, stageStats[i][j]);

        for (i = 0; i < carStats.length; ++i)
            for (j = 0; j < carStats[i].length; ++j)
                o = writeInt(buf, o, carStats[i][j]);

        for (i = 0; i < cardLevels.length; ++i) {
            buf[o] = cardLevels[i];
            ++o;
        }

        for (i = 0; i < bestTimes.length; ++i)
            o = writeInt(buf, o, bestTimes[i]);

        for (i = 0; i < unlockFlags.length; ++i)
            o = writeInt(buf, o, unlockFlags[i]);

        for (i = 0; i < counters.length; ++i)
            o = writeInt(buf, o, counters[i]);

        for (i = 0; i < defaults.length; ++i)
            o = writeInt(buf, o, defaults[i]);

        // The volume is taken from the music player at save time, not from the loaded value.
        defaultLevel = MusicPlayer.volumeLevel;

        // Option values are truncated to their low 8 bits.
        buf[o++] = (byte) defaultLevel;
        buf[o++] = (byte) difficulty;
        buf[o++] = (byte) alarm;
        buf[o++] = (byte) defaultOption2;
        buf[o++] = (byte) shopTab;
        buf[o++] = (byte) bgmOption;

        o = writeInt(buf, o, accumulatedScore);

        for (i = 0; i < cooldowns.length; ++i) {
            buf[o] = cooldowns[i];
            ++o;
        }

        buf[o] = finishedFlag ? (byte) 1 : (byte) 0;

        RecordStore2.write("SysData", 0, buf);
    }

    /**
     * The three try blocks fail independently, so later stages still run after an earlier one
     * throws.
     */
    private void loadAssets() {
        int i = 0;

        try {
            int id = 0;
            Assets.showProgress(10, 100);
            int carId = count;
            // Texture slots 0 to 6 hold car textures indexed by car id, and slot 7 holds the
            // effect texture. Car ids therefore stay below 7.
            if (Engine3D.textures[0 + carId] == null) {
                Engine3D.textures[0 + carId] = Engine3D.createTexture(loadImage(new StringBuffer().append("/car/").append(carId).append("/texture.png").toString()));
            }
            if (carModels[carId] == null) {
                carModels[carId] = new Car(this, carId);
                carModels[carId].modelId = carId;
                carModels[carId].textureId = carId;
                carModels[carId].load(true);
            }
            if (focus2 != -1) {
                int rivalId = focus2;
                if (Engine3D.textures[0 + rivalId] == null) {
                    Engine3D.textures[0 + rivalId] = Engine3D.createTexture(loadImage(new StringBuffer().append("/car/").append(rivalId).append("/texture.png").toString()));
                }
                if (carModels[rivalId] == null) {
                    carModels[rivalId] = new Car(this, rivalId);
                    carModels[rivalId].modelId = rivalId;
                    carModels[rivalId].textureId = rivalId;
                    carModels[rivalId].load(true);
                }
            }
            if (Engine3D.textures[7] == null) {
                Engine3D.textures[7] = Engine3D.createTexture(loadImage("/eff.png"));
            }

            // Map textures use slots 8 and 9 for kind 0. Every other kind uses slots 10 and 11 and
            // always loads the map/1 files. This matches the textureBase chosen for the palettes
            // below.
            int index = 7 + 1;
            id = levelShorts[cursorStage][0];
            if (id == 0) {
                if (Engine3D.textures[index] == null)
                    Engine3D.textures[index] = Engine3D.createTexture(loadImage(new StringBuffer().append("/map/").append(id).append("/map0.png").toString()));
                ++index;
                if (Engine3D.textures[index] == null)
                    Engine3D.textures[index] = Engine3D.createTexture(loadImage(new StringBuffer().append("/map/").append(id).append("/road.png").toString()));
            } else {
                index += 2;
                if (Engine3D.textures[index] == null) Engine3D.textures[index] = Engine3D.createTexture(loadImage("/map/1/map0.png"));
                ++index;
                if (Engine3D.textures[index] == null) Engine3D.textures[index] = Engine3D.createTexture(loadImage("/map/1/road.png"));
            }
        } catch (Exception e) {
        }

        try {
            if (track == null)
                track = new SpriteData(this, null);

            int lightId = 0;
            int p = levelShorts[cursorStage][0];
            // Kinds above 1 share the kind-1 assets. This gives road texture slot 9 or 11 for the
            // first effect mesh.
            if (p > 1) p = 1;

            // Effect mesh slots 0 to 8 are filled here, nine in all, matching the nine
            // releaseAssets frees.
            if (Engine3D.effectMeshes[lightId] == null) {
                createTexturedQuads(lightId, 8 + 1 + p * 2, 130);
            }
            ++lightId;
            if (Engine3D.effectMeshes[lightId] == null) {
                createColoredQuads(lightId, 64);
            }
            Engine3D.effectMeshes[lightId].color = 0xFF282828;
            ++lightId;
            if (Engine3D.effectMeshes[lightId] == null) {
                createTexturedQuads(lightId, 7, 4);
            }
            ++lightId;
            if (Engine3D.effectMeshes[lightId] == null) {
                createTexturedQuads(lightId, 7, 3);
            }
            Engine3D.effectMeshes[lightId].setMode(0, 1);
            ++lightId;
            if (Engine3D.effectMeshes[lightId] == null) {
                createTexturedQuads(lightId, 7, 4);
            }
            ++lightId;
            if (Engine3D.effectMeshes[lightId] == null) {
                createTexturedQuads(lightId, 7, 3);
            }
            Engine3D.effectMeshes[lightId].setMode(0, 1);
            ++lightId;
            int i6 = 0;
            final int num = 12;
            if (Engine3D.effectMeshes[lightId] == null) {
                createTexturedQuads(lightId, 7, num);
            }
            Engine3D.effectMeshes[lightId].setMode(0, 1);
            // 12 quads × 4 corners × 3 coordinates = 144 ints. 12 quads × 4 corners × 2 UVs = 96
            // shorts.
            int[] snow = new int[72 * 2];
            short[] rfaces = new short[8 * 12];
            Transform rot = new Transform();
            float x = 0.0F;
            float max = 30;
            int uu = 0, i8 = 0;
            new Vector3();
            int s = 4;
            int ttt = 60;
            // Corner positions are scaled by s twice and then divided by 4096. Multiplying by 4096
            // below turns them back into fixed-point ints.
            int[] b = new int[]{-1 * s, ttt, 40 * s, 1 * s, ttt, 40 * s, 2 * s, 40 * s, ttt, -2 * s, 40 * s, ttt};

            rot.setIdentity();
            int x_ = 0, y_ = 4;
            // a fan of rotated quads; every second one has its far edge pushed back
            for (i6 = 0; i6 < num; ++i6) {
                // A random angle from 4 to 23 degrees. The rotation by max-x at the end of the
                // loop tops each step up to exactly 30 degrees, so 12 quads cover 360 degrees.
                x = ((random.nextInt() & 255) % (max - 10)) + 4;
                rot.postRotate(x, 0, 0, 1);
                for (i8 = 0; i8 < 4; ++i8) {
                    Vector3 v = new Vector3((b[i8 * 3 + 0]) * s / 4096.0f,
                            (b[i8 * 3 + 1]) * s / 4096.0f,
                            (b[i8 * 3 + 2]) * s / 4096.0f);
                    float[] vv_ = new float[]{v.x, v.y, v.z, 1};
                    rot.transform(vv_);
                    v.x = vv_[0];
                    v.y = vv_[1];
                    v.z = vv_[2];
                    x_ = 1;
                    // Near corners get +1 on z and far corners -1. Even-numbered quads instead
                    // push their far edge back by 400.
                    if (i8 >= 2) {
                        x_ = -1;
                        if ((i6 & 1) == 0) {
                            x_ = -400;
                        }
                    }
                    snow[i6 * 12 + i8 * 3 + 0] = (int) (v.x * 4096);
                    snow[i6 * 12 + i8 * 3 + 1] = (int) (v.y * 4096);
                    snow[i6 * 12 + i8 * 3 + 2] = (int) (v.z * 4096) + x_;
                }

                // UVs are doubled. Each quad samples a 4-wide strip of a 64-wide band at v 128 to
                // 254, and uu wraps to 0 at 64.
                int u0 = uu * 2, v0 = 64 * 2, u1 = (uu + y_) * 2, v1 = v0 + 63 * 2;

                uu += y_;
                if (uu >= 64) {
                    uu = 0;
                }
                rfaces[(i6 << 3) + 0] = (short) (u0);
                rfaces[(i6 << 3) + 1] = (short) (v0);

                rfaces[(i6 << 3) + 2] = (short) (u1);
                rfaces[(i6 << 3) + 3] = (short) (v0);

                rfaces[(i6 << 3) + 4] = (short) (u1);
                rfaces[(i6 << 3) + 5] = (short) (v1);

                rfaces[(i6 << 3) + 6] = (short) (u0);
                rfaces[(i6 << 3) + 7] = (short) (v1);

                rot.postRotate((max - x), 0, 0, 1);
            }
            Engine3D.effectMeshes[lightId].setQuads(snow, null, rfaces, num, 1);

            ++lightId;
            if (Engine3D.effectMeshes[lightId] == null) {
                createColoredQuads(lightId, 32);
            }
            Engine3D.effectMeshes[lightId].color = 0xFF003000;

            ++lightId;
            if (Engine3D.effectMeshes[lightId] == null) {
                createColoredQuads(lightId, 48);
            }
            Engine3D.effectMeshes[lightId].color = 0xFF505080;
            Engine3D.effectMeshes[lightId].setMode(0, 1);

            if (Engine3D.effectMeshes[lightId] != null) {
                final int numPart = 48;
                // 48 streaks × 4 corners × 3 coordinates.
                int[] rv = new int[numPart * 12];
                int k9 = 0;

                // one random streak per particle, four corners each
                for (int n = 0; n < numPart; ++n) {
                    // One random int supplies everything. Bits 24–31, 16–23 and 8–15 give x, y and
                    // z centred near zero, and the low 3 bits give a length of 30 to 37. For
                    // example, 0x80402007 gives px=1, py=-63, pz=-95 and h=37.
                    int idx = random.nextInt();
                    int px = ((idx >> 24) & 255) - 127;
                    int pz = ((idx >> 8) & 255) - 127;
                    int py = ((idx >> 16) & 255) - 127;
                    int h = (idx & 7) + 30;

                    // Shifting by 3 spreads positions to about ±1024. Each streak is 4 units wide
                    // and hangs h units below its start.
                    rv[k9++] = px << 3;
                    rv[k9++] = py << 3;
                    rv[k9++] = pz << 3;

                    rv[k9++] = (px << 3) + 4;
                    rv[k9++] = py << 3;
                    rv[k9++] = pz << 3;

                    rv[k9++] = (px << 3) + 4;
                    rv[k9++] = (py - h) << 3;
                    rv[k9++] = pz << 3;

                    rv[k9++] = px << 3;
                    rv[k9++] = (py - h) << 3;
                    rv[k9++] = pz << 3;
                }
                try {
                    Engine3D.effectMeshes[lightId].setLines(rv, null, null, numPart, 4.0f);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            Assets.showProgress(20, 100);
            if (cars == null)
                cars = new Car[2];

            ++i;
            Engine3D.setViewPoint(new Vector3(0.0F, 60.0F, 150.0F), null);

            if (activeTileSet == null) {
                activeTileSet = new ScrollState();
                activeTileSet.init();
            }
            Assets.showProgress(40, 100);
            ++i;
            // Built once from the player's model and reused. copyFrom(..., false) below refreshes
            // it for each race.
            if (carPair == null) {
                carPair = new Car[2];
                carPair[0] = new Car(this, count);
                carPair[0].copyFrom(carModels[count], true);

                carPair[1] = new Car(this, count);
                carPair[1].copyFrom(carModels[count], true);
            }

            if (palettes == null)
                palettes = new SpriteData[2];

            int id = 0;
            {
                if (images == null)
                    images = new Image[2 * 3];
                id = levelShorts[cursorStage][0];
                // Palettes and meshes use the clamped kind. The sky images below use the unclamped
                // kind.
                if (id > 1) id = 1;

                if (palettes[id] == null) {
                    palettes[id] = new SpriteData(this, null);
                    i++;

                    if (id == 0) {
                        // meshBase and textureBase must agree with the texture slots loaded above:
                        // 8 and 9 for kind 0, 10 and 11 otherwise.
                        palettes[id].meshBase = 8 + 2;
                        palettes[id].textureBase = 8;
                    } else {
                        palettes[id].meshBase = 8 + 32;
                        palettes[id].textureBase = 8 + 2;
                    }
                    short kind = levelShorts[cursorStage][0];

                    palettes[id].load(kind, cursorStage);
                    SpriteData.buildMeshes(palettes[id]);
                }

                for (i = 0; i < palettes[id].parts.length; ++i) {
                    // Part files are named map0NN.obac, with the index zero-padded to two digits.
                    // For example, part 7 loads map007.obac.
                    String name = new StringBuffer().append(palettes[id].path).append("map0").append((i < 10 ? "0" : "")).append(i).append(".obac").toString();
                    if (Engine3D.sceneMeshes[palettes[id].meshBase + i] == null) {
                        try {
                            byte[] data = RecordStore2.loadResource(name);
                            if (data != null) {
                                Engine3D.sceneMeshes[palettes[id].meshBase + i] = new SkinnedMesh();
                                Engine3D.sceneMeshes[palettes[id].meshBase + i].load(data);
                                Engine3D.sceneMeshes[palettes[id].meshBase + i].setTexture(0, Engine3D.textures[palettes[id].textureBase + 0]);
                                Engine3D.sceneMeshes[palettes[id].meshBase + i].setTexture(1, Engine3D.textures[palettes[id].textureBase + 1]);
                                Engine3D.sceneMeshes[palettes[id].meshBase + i].setEnabled(false);
                            }
                            data = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // images holds two entries per kind, normal sky and alternate sky, for three
                // kinds. Kind 2 uses the rain variants.
                int sky = levelShorts[cursorStage][0];
                if (sky == 2) {
                    if (images[sky * 2 + 0] == null)
                        images[sky * 2 + 0] = loadImage(new StringBuffer().append(palettes[id].path).append("rain_sky.png").toString());
                    if (images[sky * 2 + 1] == null)
                        images[sky * 2 + 1] = loadImage(new StringBuffer().append(palettes[id].path).append("rain_skyr.png").toString());
                } else {
                    if (images[sky * 2 + 0] == null)
                        images[sky * 2 + 0] = loadImage(new StringBuffer().append(palettes[id].path).append("sky.png").toString());
                    if (images[sky * 2 + 1] == null)
                        images[sky * 2 + 1] = loadImage(new StringBuffer().append(palettes[id].path).append("skyr.png").toString());
                }
            }
        } catch (Exception e) {
        }

        try {
            int id = levelShorts[cursorStage][0];
            if (id == 0) track = palettes[0];
            else track = palettes[1];

            track.setStage(cursorStage);
            SpriteData.applyStage(track);

            int ui = id * 2;
            // The alternate sky is the odd slot of the pair.
            if (track.altSky) ++ui;
            image = images[ui];

            Engine3D.effectMeshes[0].setTexture(0, Engine3D.textures[track.textureBase + 1]);

            if (focus2 != -1) {
                carPair[1].copyFrom(carModels[focus2], false);
                cars[1] = carPair[1];
                // Slot 0 is always the player and slot 1 the rival, or null when there is none.
                cars[1].gridSlot = 4;
            } else {
                cars[1] = null;
            }

            Assets.showProgress(70, 100);

            ++i;
            carPair[0].copyFrom(carModels[count], false);
            cars[0] = carPair[0];
            cars[0].gridSlot = 2;

            baseSpeed = 120;
            frameDelay = 20;
            cars[0].accelRate = 16;
            cars[0].turnRate = 128;
            // initDone entries 0 to 2 raise turning, base speed with frame delay, and boost. Each
            // applies only when its value is exactly 1.
            if (initDone[0] == 1) {
                cars[0].turnRate = 180;
            }
            if (initDone[1] == 1) {
                baseSpeed = 160;
                frameDelay = 50;
            }
            if (initDone[2] == 1) {
                cars[0].boostPower = 250;
            }
            int y = cars[0].stats[22];
            // Top speed is stats[22] divided by 8.
            Car.setTopSpeed(cars[0], (short) (y >> 3));
            // In mode 1 the rival keeps its unmodified top speed.
            if (cars[1] != null && mode != 1) {
                int speedLevel = cooldowns[focus2];
                // Values outside 0 to 15 are treated as 15.
                if (speedLevel > 15 || speedLevel < 0) speedLevel = 15;
                // Adds (1+level)/50 of the base, multiplying before dividing so integer division
                // keeps the bonus. For example, 1600 at level 4 gives 1600 + 1600*5/50 = 1760, so
                // the top speed is 220. The bonus is at most 32%.
                int rivalSpeed = cars[1].stats[22] + cars[1].stats[22] * (1 + speedLevel) / 50;
                Car.setTopSpeed(cars[1], (short) (rivalSpeed >> 3));
            }
            Assets.showProgress(90, 100);

            ++i;
            switch (mode) {
                case 0:
                case 2:
                case 3:
                    try {
                        boolean hasNulls = true;
                        while (hasNulls) {
                            // Entries are separated by '^'. Each entry is "key|portrait|text", and
                            // the text holds ':'-separated lines.
                            talkLines = split(new String(RecordStore2.loadResource("talk.txt"), "UTF-8"), '^');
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

                    // The player block comes first and is present only when count is not -1. The
                    // rival block follows only when focus2 is not -1. Both are read in this order.
                    if (count != -1) {
                        len = readInt(demoData, o);
                        o += 4;
                        byte[] data = new byte[len];
                        System.arraycopy(demoData, o, data, 0, len);
                        o += len;
                        cars[0].loadReplay(data);
                    }

                    if (focus2 != -1) {
                        len = readInt(demoData, o);
                        o += 4;
                        byte[] data = new byte[len];
                        System.arraycopy(demoData, o, data, 0, len);
                        o += len;
                        cars[1].loadReplay(data);
                    }
                    break;
            }
            Assets.showProgress(95, 100);
            ++i;

            finishFlag = false;
            goalGone = false;
            active = true;
            dismissed = false;
            fadeLevel = 3;

            // Integer.MAX_VALUE means no mark time has been recorded yet.
            lastMarkTime = Integer.MAX_VALUE;
            Assets.showProgress(98, 100);
            initRace();
            Assets.showProgress(100, 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initRace() {

        bonusTriggered = !Guide.isDone(0);
        flags = 0;
        elapsed = 0;
        // The camera starts closer in mode 2. Modes 2 and 6 use camera direction 1, and all other
        // modes use 3.
        cameraZ = mode == 2 ? -150 : -300;
        cameraX = 0;

        int cameraDir = -1;

        switch (mode) {
            case 2:
            case 6:
                cameraDir = 1;
                break;
            default:
                cameraDir = 3;
                break;
        }
        transitionTo(track.startNode, cameraDir, 1);
    }

    private void releaseAssets() {
        short s = levelShorts[cursorStage][0];
        // Uses the same clamp as loadAssets, so the palette freed is the one that was loaded.
        if (s > 1) s = 1;
        palettes[s].release();
        palettes[s] = null;
        System.gc();

        if (Engine3D.textures[7] != null) {
            Engine3D.textures[7] = null;
        }

        for (int i = 0; i < 9; i++) {
            if (Engine3D.effectMeshes[i] != null) {
                Engine3D.effectMeshes[i].release();
                Engine3D.effectMeshes[i] = null;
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
        archiveNames = null;
        archiveSlots = null;
        talkTable = null;
        talkLines = null;
        dialogLines = null;

        for (int i = 0; i < images.length; ++i)
            images[i] = null;

        // Frees portrait slots 51 to 58 and slot 50, which holds the current portrait.
        for (int i = 0; i < 8; ++i) Assets.slotImages[51 + i] = null;
        Assets.slotImages[50] = null;

        System.gc();
        image = null;
    }

    /**
     * Returns the next pair of dialog lines for a key, and returns false once no further entry
     * matches. Passing true restarts the search from the first entry.
     */
    private boolean selectTalk(int key, boolean hasNull) {
        boolean loaded = false;
        try {
            if (hasNull) {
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
                        Assets.slotImages[50] = null;

                        int i = talkTable[talkPos][1];
                        if (i >= 0) {
                            System.gc();
                            if (Assets.slotImages[51 + talkTable[talkPos][1]] == null) {
                                // Portrait n is loaded once into slot 51+n, and slot 50 is pointed
                                // at it.
                                loadSlotImage(51 + talkTable[talkPos][1], new StringBuffer().append("/f").append(talkTable[talkPos][1]).append("l").toString(), true);
                            }
                            Assets.slotImages[50] = Assets.slotImages[51 + talkTable[talkPos][1]];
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
}

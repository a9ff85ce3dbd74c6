package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Texture2D;

public class RaceScene implements Scene {
    Behavior controller = new ScreenListener(this);
    public static boolean paused = false;
    int alpha = 255;
    int animTick2 = 0;
    public static int areaWidth, screenHeight, dialogDelay;
    public static int centerX, centerY, leftX, clipY, bottomY, rightX;
    public static int lineHeight, baselineOffset;

    public Random random;
    private int cellSize;
    int anchorX;
    Background background;
    private byte[] cooldowns;
    private int frameCounter;
    private CameraRig activeTileSet;
    private Palette track;
    private Actor[] cars;
    Image image;
    int loadState;
    short[] bufferA, bufferB, bottomVerts, bufferD;
    int lastBadgeId;
    byte[] buffer;
    int[] colors;

    public void drawScene(Graphics g) {
        if (g == null)
            return;
        int drawBase = clipY + 16;
        int drawTop = screenHeight - 32;

        int floorY = bottomY - 16;
        int width = image.getWidth();
        // tilt is scaled by 4096, and the horizon is clamped so it never goes below y = 136.
        int horizon = centerY + 26 + (drawTop * activeTileSet.tilt >> 12);
        int bottomEdge = floorY;
        if (horizon >= 136)
            horizon = 136;


        g.setColor(0x0);
        g.fillRect(leftX, horizon, areaWidth, bottomEdge - horizon);

        // scroll the backdrop with the camera heading
        int scroll = activeTileSet.heading % 4096 * (width << 1) >> 12;
        int parity = 0;
        // Starting two image widths left of leftX means the strip still reaches the left edge for
        // any scroll from 0 to 2*width. Tiles that lie wholly left of x = 0 are skipped.
        for (int x = leftX - (width << 1) + scroll; x < rightX; x = x + width) {
            if (x + width > 0)
                g.drawImage(image, x, horizon - 120, 0);

            parity = parity ^ 1;

        }
        int index = 0;
        try {
            Renderer.graphics3D.bindTarget(g, true, 0);
            Renderer.graphics3D.setCamera(Renderer.camera, null);
            // With colour clearing off, clear() resets only depth, so the 2D backdrop drawn above
            // stays visible under the 3D pass.
            background.setColorClearEnable(false);
            background.setColor(0xff000000);

            Renderer.graphics3D.clear(background);

            renderEntity(activeTileSet, track, 0, 0);
            renderParts(activeTileSet, track, 0, 0);


            int drawn = 1;

            // Cars go from index 1 down to 0, and all sprites are drawn before any nodes.
            for (int c = 1; c >= 0; c--) {
                if (cars[c] != null) {
                    cars[c].applyPalette(track);
                    renderSprite(activeTileSet, cars[c], 0, 0, false);
                    drawn++;
                }
            }

            for (int c = 1; c >= 0; c--) {
                if (cars[c] != null) {

                    renderNode(activeTileSet, cars[c]);
                }
            }
            Renderer.graphics3D.releaseTarget();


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

    int getSettingValue() {
        return KeyState.currentKeys;
    }

    void createTexturedQuads(int index, int textureIndex, int quadCount) {
        short v = 0;

        Renderer.models[index] = new MeshObject();
        short[] indices = new short[quadCount * 4 + 2];
        short[] uvs = new short[quadCount * 4 * 2];
        int[] vertices = new int[quadCount * 4 * 3];

        indices[v++] = (short) quadCount;
        indices[v++] = (short) (0x3 + 1);
        short[] uvTemplate = {
                0, 0,
                256, 0,
                256, 256,
                0, 256
        };
        // Each quad is a 128 by 128 square centred on the origin, with UVs spanning 0 to 256.
        int sx = 64, sy = 64;
        int[] corners = {
                -sx, +sy, 0,
                sx, +sy, 0,
                sx, -sy, 0,
                -sx, -sy, 0
        };

        for (int q = 0; q < quadCount; q++) {
            v = 0;
            // Layout: indices[0] is the quad count, indices[1] is 4 vertices per quad, then 4
            // indices per quad in 0, 1, 3, 2 order. That order walks the square's corners as a
            // zig-zag rather than around the edge.
            indices[2 + q * 4 + (v++)] = (short) (q * 4 + 0);
            indices[2 + q * 4 + (v++)] = (short) (q * 4 + 1);
            indices[2 + q * 4 + (v++)] = (short) (q * 4 + 3);
            indices[2 + q * 4 + (v++)] = (short) (q * 4 + 2);

            for (int k = 0; k < 8; k++)
                uvs[q * 8 + k] = uvTemplate[k];

            for (int k = 0; k < 12; k++)
                vertices[q * 12 + k] = corners[k];

            // the next quad sits one unit further along z
            corners[2] = corners[5] = corners[8] = corners[11] = q;
        }

        try {
            Renderer.models[index].build(5,
                    Renderer.textures[textureIndex].getImage().getWidth(),
                    Renderer.textures[textureIndex].getImage().getHeight(),
                    false,
                    vertices, indices, uvs, null, 1);
        } catch (Exception exception) {
            exception.printStackTrace();
        }


        Renderer.models[index].setTexture(0, Renderer.textures[textureIndex]);
        Renderer.models[index].setDepthWrite(0, false);
        Renderer.models[index].setPriority(0, -1);
        Renderer.models[index].setTranslation(0, new Vec3(0.0F, 0.0F, 0.0F));
        Renderer.models[index].setRotation(0, new Vec3(0.0F, 0.0F, 0.0F));
        Renderer.models[index].setScale(0, new Vec3(1.0F, 1.0F, 1.0F));
    }

    void createColoredQuads(int index, int quadCount) {
        short v = 0;
        short tc = 0;

        Renderer.models[index] = new MeshObject();
        short[] indices = new short[quadCount * 4 + 2];
        short[] uvs = new short[quadCount * 4 * 2];
        int[] colors = new int[quadCount];
        int[] vertices = new int[quadCount * 4 * 3];

        indices[v++] = (short) quadCount;
        indices[v++] = (short) (0x3 + 1);

        short[] uvTemplate = {
                0, 0,
                256, 0,
                256, 256,
                0, 256
        };
        int sx = 64, sy = 64;
        int[] corners = {
                -sx, +sy, 0,
                sx, +sy, 0,
                sx, -sy, 0,
                -sx, -sy, 0
        };

        for (int q = 0; q < quadCount; q++) {
            v = 0;
            tc = 0;
            indices[2 + q * 4 + (v++)] = (short) (q * 4 + 0);
            indices[2 + q * 4 + (v++)] = (short) (q * 4 + 1);
            indices[2 + q * 4 + (v++)] = (short) (q * 4 + 3);
            indices[2 + q * 4 + (v++)] = (short) (q * 4 + 2);

            // tc is always 0 here, so each quad gets one grey colour. uvs is left all zero because
            // no texture is set.
            colors[tc + q] = 0x808080;

            for (int k = 0; k < 12; k++)
                vertices[q * 12 + k] = corners[k];

            corners[2] = corners[5] = corners[8] = corners[11] = q;
        }

        try {
            Renderer.models[index].build(3, 256, 256, false, vertices, indices, uvs, colors, 1);
        } catch (Exception exception) {
            exception.printStackTrace();
        }


        Renderer.models[index].setTexture(0, (Texture2D) null);
        Renderer.models[index].setDepthWrite(0, false);
        Renderer.models[index].setPriority(0, -1);
        Renderer.models[index].setTranslation(0, new Vec3(0.0F, 0.0F, 0.0F));
        Renderer.models[index].setRotation(0, new Vec3(0.0F, 0.0F, 0.0F));
        Renderer.models[index].setScale(0, new Vec3(1.0F, 1.0F, 1.0F));
    }

    void updateVertexBuffers() {

        try {

            int bottomCount;
            int bottomTotal;

            // loadState ends as the total number of units copied across top, bottom and side.
            loadState = 0;

            int topCount = track.topCount >> 2;
            int topMax = 65 + 65;

            if (topCount > topMax) {
                topCount = topMax;
            }

            loadState += topCount;

            // Counts are shifted right by 2 and each unit copies 12 shorts, i.e. 4 vertices of x,
            // y, z. For example, a raw topCount of 200 gives 50 units: 600 shorts are copied and
            // 80 units (960 shorts) of filler follow. bufferA and bufferD need at least 130*12
            // shorts.
            System.arraycopy(track.topVerts, 0, bufferA, 0, topCount * 12);

            // pad the unused tail with the filler vertices
            if (topCount < topMax) {
                System.arraycopy(bufferD, 0, bufferA, topCount * 12, (topMax - topCount) * 12);
            }

            Renderer.models[0].updateBuffer(bufferA, null, track.topFlags, topMax, 4.0F);
            bottomCount = track.bottomCount >> 2;
            bottomTotal = track.bottomData.length / 12;
            if (bottomCount > bottomTotal) {
                bottomCount = bottomTotal;
            }

            // Returning here leaves models[1] and models[7] unchanged, and loadState then counts
            // only the top part.
            if (bottomCount <= 0) return;

            loadState += bottomCount;

            System.arraycopy(track.bottomData, 0, bufferB, 0, bottomCount * 12);

            if (bottomCount < bottomTotal) {
                System.arraycopy(bufferD, 0, bufferB, bottomCount * 12, (bottomTotal - bottomCount) * 12);
            }

            Renderer.models[1].updateBuffer(bufferB, null, null, bottomTotal, 4.0F);

            if (!track.hasSide) return;

            int sideCount = track.sideCount >> 2;
            int sideTotal = track.sideVerts.length / 12;

            if (sideCount > sideTotal) {
                sideCount = sideTotal;
            }

            if (sideCount > 0) {
                loadState += sideCount;

                System.arraycopy(track.sideVerts, 0, bottomVerts, 0, sideCount * 12);

                if (sideCount < sideTotal) {
                    System.arraycopy(bufferD, 0, bottomVerts, sideCount * 12, (sideTotal - sideCount) * 12);
                }

                Renderer.models[7].updateBuffer(bottomVerts, null, null, sideTotal, 4.0F);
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
        String[] splited = new String[count + 1];

        int last = 0;
        for (int i = 0; i < length; i++) {
            if (original.charAt(i) == separator) {
                if (last == i) {
                    splited[ix++] = "";
                } else {
                    splited[ix++] = original.substring(last, i);
                }
                last = i + 1;
            }
        }
        if (length > 0) {
            if (last == length)
                splited[ix] = "";
            else
                splited[ix] = original.substring(last, length);
        }

        // avoid bom on splits
        for (int s = 0; s < splited.length; ++s)
            splited[s] = stripBom(splited[s]);

        return splited;
    }

    // removes the Byte Order Mark of UTF-8 if present. Only for splitted strings
    private static String stripBom(String splited) {
        if (splited != null && splited.length() > 0) {
            char[] ya = splited.toCharArray();
            String yb = new String(ya);
            StringBuffer sb = new StringBuffer(yb);
            // remove byte order when not removed
            Integer iChar = new Integer(sb.charAt(0));
            if (iChar.hashCode() == 0x3f || iChar.hashCode() == 0xFEFF || iChar.hashCode() == 0xfffffeff) {
                sb.deleteCharAt(0);
            }
            return sb.toString();
        }
        return splited;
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
    protected static short readShort(byte[] bda, int index) {
        // Packs the two little-endian bytes into the top 16 bits, then shifts right arithmetically
        // so the sign comes from the high byte. For example, bytes 0xFE, 0xFF give -2.
        int result = 0;
        result |= (bda[index++] & 0xff) << 16;
        result |= (bda[index++] & 0xff) << 24;
        result >>= 16;
        return (short) result;
    }

    /**
     * Returns the index just past the written bytes, so calls can be chained.
     */
    protected static int writeShort(byte[] bda, int index, short shortValue) {
        bda[index++] = (byte) (shortValue & 0xff);
        bda[index++] = (byte) ((shortValue >> 8) & 0xff);
        return index;
    }

    /*
     * Reading and writing primitives for: int (little-endian)
     */
    public static int readInt(byte[] bda, int index) {
        int result = 0;
        result |= (bda[index++] & 0xff);
        result |= (bda[index++] & 0xff) << 8;
        result |= (bda[index++] & 0xff) << 16;
        result |= (bda[index++] & 0xff) << 24;
        return result;
    }

    protected static int writeInt(byte[] bda, int index, int intValue) {
        bda[index++] = (byte) (intValue & 0xff);
        bda[index++] = (byte) ((intValue >> 8) & 0xff);
        bda[index++] = (byte) ((intValue >> 16) & 0xff);
        bda[index++] = (byte) ((intValue >> 24) & 0xff);
        return index;
    }

    protected static int[][] parseIntGrid(byte[] data) {
        String[] rows = null;
        int[][] inGrid = null;
        String str = new String(data);
        while ((rows = split(str, '^')) == null) ;
        inGrid = new int[rows.length][];
        for (int i = 0; i < rows.length; i++) {
            String[] cols = split(rows[i], ',');
            inGrid[i] = new int[cols.length];
            for (int t = 0; t < cols.length; t++) {
                // Empty or non-numeric cells become 0.
                inGrid[i][t] = parseIntSafe(cols[t]);
            }
        }
        return inGrid;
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

    public void drawOutlinedText(Graphics g, String msg, int x, int y, int anchor, int col1, int col2, int col3) {
        // MIDP drawString rejects VCENTER, so it is replaced by TOP with y moved up by
        // baselineOffset.
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= baselineOffset;
            anchor &= ~Graphics.VCENTER;
            anchor |= Graphics.TOP;
        }

        // The four offset copies form the outline, col2 to the right and above and col3 to the
        // left and below. The main text is drawn last so it sits on top.
        g.setColor(col2);
        g.drawString(msg, x + 1, y, anchor);
        g.drawString(msg, x, y - 1, anchor);
        g.setColor(col3);
        g.drawString(msg, x - 1, y, anchor);
        g.drawString(msg, x, y + 1, anchor);
        g.setColor(col1);
        g.drawString(msg, x, y, anchor);
    }

    public void drawFadedText(Graphics g, String Message, int x, int y, int anchor, int col, int varFade) {
        // The outline colours use half and a quarter of the fade.
        drawOutlinedText(g, Message, x, y, anchor, scaleColor(col, varFade), scaleColor(col, varFade >> 1), scaleColor(col, varFade >> 2));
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

    public void fillTiledRect(Graphics g, int x, int y, int width, int height, int col, int trans) {
        int alpha = 0x80;
        int p[] = new int[32 * 32];
        // In mode 1, alpha becomes the mean of the three channels and the colour is inverted.
        if (trans == 1) {
            int colr = col >> 16 & 0xff;
            int colg = col >> 8 & 0xff;
            int colb = col & 0xff;
            alpha = (colr + colg + colb) / 3;
            col = 0xffffff - ((colr << 16) | (colg << 8) | colb);
        }
        Game.fillPixels(p, alpha << 24 | col);
        Image image = Image.createRGBImage(p, 32, 32, true);
        int ny = 0;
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
                Game.drawTile(g, image, x + cx, y + nx, 0, 0, w, h, 0);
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

    public void drawNumber(Graphics g, int symset, int w, int value, int x, int y, int digits, int anchor) {
        // Bit 1 is Graphics.HCENTER, so x moves left by half the width of the digits beyond the
        // first.
        if ((anchor & 1) != 0)
            x -= (w * (digits - 1)) / 2;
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
            Game.drawDigit(g, 0, symset, x + (offx * w), y, anchor, n);
            offx++;
            div /= 10;
        }
    }

    public void drawNumberPadded(Graphics g, int symset, int w, int value, int x, int y, int digits, int anchor) {
        int lenval = value;
        // Cuts digits down to the value's own length, capped at the requested count. For example,
        // 42 with 5 gives 2 and 0 gives 1. Larger values still draw in full below, but centring
        // uses the capped count.
        for (int i = 0; i < digits; i++) {
            lenval /= 10;
            if (lenval == 0) digits = i + 1;
        }
        if ((anchor & 1) != 0)
            x -= (w * (digits - 1)) / 2;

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
            Game.drawDigit(g, 0, symset, x + (offx * w), y, anchor, n);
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
        Game.drawDigit(g, 0, 3, x, y, anchor, minute / 10);
        x += 5;
        Game.drawDigit(g, 0, 3, x, y, anchor, minute % 10);
        x += 5;
        Game.drawSymbol(g, 0, 8, x, y, anchor);
        x += 5;

        int second = (value % 6000) / 100;
        Game.drawDigit(g, 0, 3, x, y, anchor, second / 10);
        x += 5;
        Game.drawDigit(g, 0, 3, x, y, anchor, second % 10);
        x += 5;
        Game.drawSymbol(g, 0, 9, x, y, anchor);
        x += 5;

        int centsecond = value % 100;
        Game.drawDigit(g, 0, 3, x, y, anchor, centsecond / 10);
        x += 5;
        Game.drawDigit(g, 0, 3, x, y, anchor, centsecond % 10);
    }

    public void drawMenu(Graphics g, String[] left, String[] right, int offset) {
        int len_max_l = Game.font.stringWidth(left[0]) + 8;
        int i, tempval;

        for (i = 1; i < left.length; i++)
            if ((tempval = Game.font.stringWidth(left[i]) + 8) > len_max_l)
                len_max_l = tempval;

        int totallines = left.length + right.length;

        // Vertically centres all lines at lineHeight + 2 each, plus 10 px for the gap between the
        // two lists. left must hold at least one entry.
        int top = centerY - ((totallines * (lineHeight + 2) + 10) / 2) + 4;

        g.setColor(0xffffff);

        int linenum = top;

        for (i = 0; i < left.length; i++) {
            g.drawString(left[i], centerX, linenum, Graphics.HCENTER | Graphics.TOP);
            linenum += lineHeight + 2;
        }

        linenum += 4;

        int rightx = centerX;
        for (i = 0; i < right.length; i++) {
            if (i == offset) {
                // Pulses the fade between 50 and 100 over a 10-frame cycle. frameCounter*10 % 100
                // steps 0 to 90, and the abs of that minus 50 runs from 50 down to 0 and back to
                // 40.
                drawFadedText(g, "[" + right[i] + "]", rightx, linenum, Graphics.HCENTER | Graphics.TOP, 0xff0000, Math.abs(((frameCounter * 10) % 100) - 50) + 50);
            } else {
                drawOutlinedText(g, right[i], rightx, linenum, Graphics.HCENTER | Graphics.TOP, 0xffffff, 0, 0x400000);
            }
            linenum += lineHeight + 2;
        }
    }

    public void drawMenuWithColor(Graphics g, String[] left, String[] right, int offset, int col) {
        int len_max_l = Game.font.stringWidth(left[0]) + 8;
        int i, tempval;

        for (i = 1; i < left.length; i++)
            if ((tempval = Game.font.stringWidth(left[i]) + 8) > len_max_l)
                len_max_l = tempval;

        int totallines = left.length + right.length;

        int top = centerY - ((totallines * (lineHeight + 2) + 10) / 2) + 4;

        g.setColor(col);

        int linenum = top;

        for (i = 0; i < left.length; i++) {
            g.drawString(left[i], centerX, linenum, Graphics.HCENTER | Graphics.TOP);
            linenum += lineHeight + 2;
        }

        linenum += 20;

        int rightx = centerX;
        for (i = 0; i < right.length; i++) {
            if (i == offset) {
                drawFadedText(g, "[" + right[i] + "]", rightx, linenum, Graphics.HCENTER | Graphics.TOP, 0xff0000, Math.abs(((frameCounter * 10) % 100) - 50) + 50);
            } else {
                drawOutlinedText(g, right[i], rightx, linenum, Graphics.HCENTER | Graphics.TOP, 0xffffff, 0, 0x400000);
            }
            linenum += lineHeight + 2;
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

}

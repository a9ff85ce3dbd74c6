/*
 * A full-screen canvas that paints black and, in portrait (width less than height), draws four
 * centred lines asking the user to turn the device. Every input handler returns at once in
 * portrait. Otherwise a shared static state drives them: state 2 blocks key and pointer presses.
 * States 0 (only when the panel reports it is at its end) and 1 switch to state 2 with the
 * connecting message. State 3 calls updateRecordStore. Up and down keys, the '2' and '8' keys, and
 * taps in small regions become scroll calls. All fields are static, so every instance shares them.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public class OrientationWarningCanvas extends Canvas {
    /** 需要显示的提示信息 */
    private static String loadingMessage = "<H>正在连接，请稍后…";

    /** 当前状态 */
    private static int state = 0;

    private static String pendingText = "";

    /** 回调 */
    private static Controller callback = null;

    public static void setCallback(Controller context) {
        callback = context;
    }

    /**
     * 进行绘制
     */
    protected void paint(Graphics g) {
        int w = this.getWidth();
        int h = this.getHeight();

        g.setColor(0);
        g.fillRect(0, 0, w, h);

        g.setColor(0xffffff);

        g.setFont(Font.getDefaultFont());

        // In landscape only the black fill is drawn.
        if (this.getWidth() < this.getHeight()) {
            int x;
            int y;

            // 应用程序不支持该画面方向的显示，请调整您的手机至正确方向。
            g.drawString("应用程序不支持", (x = w >> 1), y = (h >> 1) - ((Font.getDefaultFont().getHeight() + 2) << 1), Graphics.HCENTER | Graphics.TOP);
            y += Font.getDefaultFont().getHeight() + 2;
            g.drawString("该画面方向的显示，", x, y, Graphics.HCENTER | Graphics.TOP);
            g.drawString("请调整您的手机", x, y += Font.getDefaultFont().getHeight() + 2, Graphics.HCENTER | Graphics.TOP);
            g.drawString("至正确方向。 ", x, y += Font.getDefaultFont().getHeight() + 2, Graphics.HCENTER | Graphics.TOP);
        }
    }

    private static void showConnecting() {
        // State 2 makes keyPressed and pointerPressed return early.
        state = 2;

        ((MenuPanel) null).setText(loadingMessage);
    }

    /**
     * 按键事件
     */
    protected void keyPressed(int paramInt) {
        if (this.getWidth() < this.getHeight()) {
            return;
        }

        if (state == 2) {
            return;
        }

        // Key code 0 acts as confirm; only states 0, 1 and 3 react to it.
        if (paramInt == 0) {
            if (state == 0 && ((MenuPanel) null).isAtEnd()) {
                // 显示提示连接字样
                showConnecting();
                return;
            }

            if (state == 1) {
                showConnecting();
                return;
            }

            if (state == 3) {
                updateRecordStore();
                return;
            }

            return;
        }

        if (paramInt == 0) {
            return;
        }

        // UP or '2' scrolls one way; DOWN or '8' below scrolls the other way.
        if (this.getGameAction(paramInt) == Canvas.UP || paramInt == '2') {
            ((MenuPanel) null).scroll(false, true);
            return;
        }

        if (this.getGameAction(paramInt) == Canvas.DOWN || paramInt == '8') {
            ((MenuPanel) null).scroll(true, false);
            return;
        }
    }

    /**
     * 处理按键事件输入
     */
    protected void keyRepeated(int keyCode) {
        // Unlike keyPressed, there is no state 2 check, so held keys keep scrolling while the
        // connecting message shows.
        if (this.getWidth() < this.getHeight()) {
            return;
        }

        if (this.getGameAction(keyCode) == Canvas.UP || keyCode == '2') {
            ((MenuPanel) null).scroll(false, true);
            return;
        }

        if (this.getGameAction(keyCode) == Canvas.DOWN || keyCode == '8') {
            ((MenuPanel) null).scroll(true, false);
            return;
        }
    }

    /**
     * 触笔按下事件
     */
    protected void pointerPressed(int paramInt1, int paramInt2) {
        if (this.getWidth() < this.getHeight()) {
            return;
        }

        if (state == 2) {
            return;
        }

        // 判断点击了确定
        if (isInside(paramInt1, paramInt2, 0, 0 - (Font.getDefaultFont().getHeight() << 1),
                Font.getDefaultFont().stringWidth("确定") << 1, 0)) {
            // Same confirm handling as key code 0 in keyPressed.
            if (state == 0 && ((MenuPanel) null).isAtEnd()) {
                // 显示提示连接字样
                showConnecting();
                return;
            }

            if (state == 1) {
                showConnecting();
                return;
            }

            if (state == 3) {
                // 重新保存数据
                updateRecordStore();
                return;
            }

            return;
        }

        // 判断点击了返回
        if (isInside(paramInt1, paramInt2, 0 - (Font.getDefaultFont().stringWidth("返回") << 1),
                0 - (Font.getDefaultFont().getHeight() << 1), 0, 0)) {
            // A tap in the back region is consumed with no action.
            return;
        }

        // Taps strictly inside x -20..20 and y 0..30 scroll like the up key; the next region
        // scrolls like the down key.
        if (isInside(paramInt1, paramInt2, -20, 0, 20, 30)) {
            ((MenuPanel) null).scroll(false, true);
            return;
        }

        if (isInside(paramInt1, paramInt2, -20, -30, 20, 0)) {
            ((MenuPanel) null).scroll(true, false);
            return;
        }
    }

    /**
     * Rewrites record 1 in this layout: an int count, then for each entry a UTF id and two ints.
     * An entry whose id equals uid is written back with both ints set to 0, and every other entry
     * is copied unchanged.
     */
    private static void updateRecordStore() {
        RecordStore recordCards = null;

        DataInputStream dis = null;
        ByteArrayOutputStream bos = null;
        DataOutputStream dos = null;

        String uid = null;

        try {
            // 读取第1条记录
            byte[] cardsData = recordCards.getRecord(1);

            dis = new DataInputStream(new ByteArrayInputStream(cardsData));

            bos = new ByteArrayOutputStream();
            dos = new DataOutputStream(bos);

            // 读取条目数量
            int cardSize = dis.readInt();

            // 写出条目数量
            dos.writeInt(cardSize);

            for (int i = 0; i < cardSize; i++) {
                // 读取条目的UID
                String curUid = dis.readUTF();

                if (curUid.equals(uid)) {
                    // 跳过原有数据
                    dis.readInt();
                    dis.readInt();

                    // 写出相同的uid并清零数据
                    dos.writeUTF(uid);
                    dos.writeInt(0);
                    dos.writeInt(0);
                } else {
                    // 原样写出
                    dos.writeUTF(curUid);
                    dos.writeInt(dis.readInt());
                    dos.writeInt(dis.readInt());
                }
                dis.close();

                // 写出并刷新
                dos.flush();

                byte[] arrayifiedCards = bos.toByteArray();

                recordCards.setRecord(1, arrayifiedCards, 0, arrayifiedCards.length);

                dos.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return;
    }

    /**
     * 判断是否在区域内
     */
    private static boolean isInside(int x, int y, int left,
                                    int top, int right, int bottom) {
        // The bounds are exclusive, so a point on an edge, such as x equal to left, counts as
        // outside.
        if ((x > left) && (x < right) && (y > top)
                && (y < bottom)) {
            return true;
        }

        return false;
    }

}

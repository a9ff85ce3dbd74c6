/*
 * Full-screen canvas for a confirm-or-go-back flow around a pending trade, built on a static state
 * field. submit moves to state 2, which shows a connecting text and blocks keys and the soft-key
 * taps. Every field is static, so all instances share the menu, screen size, key codes and pending
 * trade, and these must be set before painting or input arrives. Key and pointer handlers lead to
 * the same actions: scroll the menu, submit, save the trade's point to the record store and
 * request exit, or go back through the listener.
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

public class GameCanvas extends Canvas {
  protected static String retryPrompt             = "<H>收费失败，是否重试？";
  protected static String successMsg              = "<H>发送成功！";
  protected static String connectingMsg           = "<H>正在连接，请稍后…";
  protected static String unfinishedMsg           = "<H>前次交易未正常退出，本次交易不扣费。";
  protected static String userId;
  protected static int okKey;
  protected static int backKey;
  protected static RecordStore recordStore;
  protected static MenuEntry pendingTrade;
  protected static boolean exitRequested;
  protected static int width;
  protected static int height;
  protected static MenuPanel menu;
  protected static int state;
  protected static Font font;
  protected static boolean busy;
  protected static boolean debugMode;
  protected static String debugText               = "";
  protected static Controller listener;

  public static void setListener(Controller listenerInput) {
    listener = listenerInput;
  }

  protected void paint(Graphics g) {
    int currentWidth = getWidth();
    int currentHeight = getHeight();
    g.setColor(0x000000);
    g.fillRect(0, 0, currentWidth, currentHeight);
    g.setColor(0xFFFFFF);
    g.setFont(font);
    // width and height hold the expected orientation. When the canvas's live size is turned the
    // other way, only a message asking the user to rotate the phone is drawn, and the input
    // handlers also return early.
    if ((width < height) ^
        (getWidth() < getHeight())) {
      g.drawString("应用程序不支持", currentWidth >> 1, (currentHeight >> 1) - ((font.getHeight() + 2) << 1), Graphics.HCENTER | Graphics.TOP);
      g.drawString("该画面方向的显示，", currentWidth >> 1, (currentHeight >> 1) - (font.getHeight() + 2), Graphics.HCENTER | Graphics.TOP);
      g.drawString("请调整您的手机", currentWidth >> 1, (currentHeight >> 1), Graphics.HCENTER | Graphics.TOP);
      g.drawString("至正确方向。 ", currentWidth >> 1, (currentHeight >> 1) + (font.getHeight() + 2), Graphics.HCENTER | Graphics.TOP);
    } else {
      if (menu != null) {
        menu.drawPanel(g);

        if (!menu.isAtStart()) {
          // Seven stacked lines, each one pixel wider on both sides than the last, form an
          // up-pointing triangle near the top center while the menu can scroll back.
          for (int i = 0; i < 7; i++) {
            g.drawLine((width / 2) - i, 6 + i, (width / 2) + i, 6 + i);
          }
        }

        // The confirm label shows in state 0 only once the menu is at its end, and in every state
        // other than 0 and 2.
        if ((menu.isAtEnd() && state == 0) || (state != 2 && state != 0)) {
          g.drawString("确定", 2,  height - 2, Graphics.BOTTOM | Graphics.LEFT);
        }

        if (!menu.isAtEnd()) {
          // The same triangle is drawn flipped at the bottom edge, pointing down, while more of
          // the menu lies below.
          for (int i = 0; i < 7; i++) {
            g.drawLine((width / 2) - i, height - 6 - i, (width / 2) + i, height - 6 - i);
          }
        }

        // The back label is hidden in states 2 and 3, matching goBack doing nothing in state 3 and
        // input being ignored in state 2.
        if ((state != 3) && (state != 2)) {
          g.drawString("返回", width - 2, height - 2, Graphics.BOTTOM | Graphics.RIGHT);
        }
      }

      if (debugMode) {
    	  g.setColor(0xFF0000);
          g.drawString(new StringBuffer().append("DEBUG9.3.1 ").append(debugText).toString(), 5, 5, 0);
          g.drawString(new StringBuffer().append("ID ").append(userId).toString(), 5, 25, 0);
      }
    }
  }

  /**
   * Record 1 holds an int count followed by that many entries of a UTF key and two ints. The entry
   * whose key matches gets value.x and value.y, and the others are copied unchanged. A key that is
   * not present adds nothing, and any failure, such as a missing record, is only printed.
   */
  protected static void saveRecord(String key, Point value) {
    byte[] rec = (byte[]) null;
    
    try {
      rec = recordStore.getRecord(1);
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(rec));
      ByteArrayOutputStream b = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(b);
      int count = in.readInt();
      out.writeInt(count);
      
      for (int i = 0; i < count; i++) {
        String thisKey = in.readUTF();
        if (thisKey.equals(key)) {
          in.readInt();
          in.readInt();
          out.writeUTF(key);
          out.writeInt(value.x);
          out.writeInt(value.y);
        } else {
          out.writeUTF(thisKey);
          out.writeInt(in.readInt());
          out.writeInt(in.readInt());
        }
        
        in.close();
        out.flush();
        byte[] data = b.toByteArray();
        recordStore.setRecord(1, data, 0, data.length);
        out.close();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Marks the canvas busy and enters state 2, where key presses and pointer taps are ignored, and
   * shows the connecting text.
   */
  protected void submit() {
    busy = true;
    state = 2;
    menu.setText(connectingMsg);
  }

  /**
   * No-op in state 3. Otherwise pendingTrade must be set whenever a listener is present, since its
   * id goes to onKey.
   */
  protected void goBack() {
    if (state == 3) {
      return;
    }

    if (listener != null) {
      listener.onKey(pendingTrade.id);
    }

    exitRequested = true;
  }

  protected void keyPressed(int keyCode) {
    if ((width < height) ^
        (getWidth() < getHeight())) {
      return;
    }

    // While submitting, neither confirm, back nor scroll keys respond to presses.
    if (state == 2) {
      return;
    }

    // okKey acts as confirm: state 0 needs the menu scrolled to its end, state 1 submits at once,
    // and state 3 saves the trade and requests exit.
    if (keyCode == okKey) {
      if (state == 0 && menu.isAtEnd()) {
        submit();
      } else if (state == 1) {
        submit();
      } else if (state == 3) {
        confirmAndExit();
        exitRequested = true;
      }
    } else if (keyCode == backKey) {
      goBack();
    } else if ((getGameAction(keyCode) == 1) || (keyCode == 50) || ((width == 320) && (keyCode == 116))) {
      menu.scroll(false, true);
    } else if ((getGameAction(keyCode) == 6) || (keyCode == 56) || ((width == 320) && (keyCode == 98))) {
      menu.scroll(true, false);
    }
  }

  /**
   * Repeats only scroll, so confirm and back fire once per press, and state 2 does not block
   * scrolling here.
   */
  protected void keyRepeated(int keyCode) {
    if ((width < height) ^
        (getWidth() < getHeight())) {
      return;
    }

    if ((getGameAction(keyCode) == 1) || (keyCode == 50) || ((width == 320) && (keyCode == 116))) {
      menu.scroll(false, true);
    } else if ((getGameAction(keyCode) == 6) || (keyCode == 56) || ((width == 320) && (keyCode == 98))) {
      menu.scroll(true, false);
    }
  }

  protected void pointerPressed(int x, int y) {
    if ((width < height) ^
        (getWidth() < getHeight())) {
      return;
    }

    if (state == 2) {
      return;
    }

    // Soft-key zones are two font lines tall and twice the label width. For example, height 320
    // and font height 16 accept taps with y strictly between 288 and 320.
    if (inRect(x, y, 0, height - (font.getHeight() << 1), font.stringWidth("确定") << 1, height)) {
      if (state == 0 && menu.isAtEnd()) {
        submit();
      } else if (state == 1) {
        submit();
      } else if (state == 3) {
        confirmAndExit();
        exitRequested = true;
      }
    } else if (inRect(x, y, width - (font.stringWidth("返回") << 1), height - (font.getHeight() << 1), width, height)) {
      goBack();
    } else if (inRect(x, y, (width / 2) - 20, 0, (width / 2) + 20, 30)) {
      menu.scroll(false, true);
    } else if (inRect(x, y, (width / 2) - 20, height - 30, (width / 2) + 20, height)) {
      menu.scroll(true, false);
    }
  }

  protected void confirmAndExit() {
    // When the trade is enabled its point's x is zeroed before the point is written under the
    // trade's label.
    if (pendingTrade.enabled) {
      pendingTrade.child.x = 0;
    }

    saveRecord(pendingTrade.label, pendingTrade.child);
  }

  protected boolean inRect(int x, int y, int rx1, int ry1, int rx2, int ry2) {
    // Bounds are exclusive, so a tap exactly on an edge misses the zone.
    if ((x > rx1) && (x < rx2) && (y > ry1) && (y < ry2)) {
      return true;
    }

    return false;
  }
}

/*
 * MIDlet whose first start wires up the game canvas, splash sequence, dialog layout and upload
 * support, starts the canvas thread and shows the canvas; later starts only resume the canvas.
 * Pausing hides the canvas, and destruction clears game slots and caches and stops sound. It also
 * stores one high score in a record store and reloads the score-upload image on every start.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class InitialD extends MIDlet {
   private GameCanvas2 frontScreen;
   private Display display;
   public static Image scoreImage;
   public static int scoreMode = 0;
   // Best uploaded score as last read by the records screen (loadScore).
   static int bestScore;

   // The score is stored as three base-100 digits.
   public static void saveScore(int score) {
      byte[] data = new byte[3];
      data[2] = (byte)(score % 100);
      data[1] = (byte)(score / 100 % 100);
      data[0] = (byte)(score / 10000);
      RecordStoreUtil.saveRecord("RLWScoreData", data);
   }

   public static int loadScore() {
      byte[] data = RecordStoreUtil.loadRecord("RLWScoreData");
      // A missing record reads as a score of 0.
      return data == null ? 0 : data[0] * 10000 + data[1] * 100 + data[2];
   }

   /**
    * Returns null when the resource cannot be read, after printing the exception and the name.
    */
   private static Image loadImage(String name) {
      Image image = null;

      try {
         image = Image.createImage(name);
      } catch (IOException e) {
         System.out.println(e);
         System.out.println(name);
      }

      return image;
   }

   protected synchronized void startApp() {
      // frontScreen is null only on the first start; any later call is treated as a resume.
      if (this.frontScreen == null) {
         // The scene registers its own listener when it starts; until then the billing canvas gets one that ignores keys.
         GameCanvas.setListener(new NullAudioDriver());
         this.display = Display.getDisplay(this);
         Uploader.setMidlet(this);
         Uploader.loadConfig(0);
         this.frontScreen = new GameCanvas2(false);
         this.frontScreen.setOwner(this);
         BaseCanvas.instance = new LogoScreen();
         BaseCanvas.imagePaths = new String[]{"/standard/cmcc.png", "/standard/sp.png", "/standard/cp.png", "/standard/bg.png",
               "/standard/des0.png", "/standard/des1.png", "/standard/roll0.png", "/standard/roll1.png",
               "/standard/roll2.png"};
         BaseCanvas.instance.setup(this, this.frontScreen, -6, -7, -5, false, false, 60);
         BaseCanvas.instance.sleepMs = 100;
         new Thread(this.frontScreen).start();
         this.display.setCurrent(this.frontScreen);
         PromptCanvas.init(this, 0, 0, 240, 320, -6, -7);
      } else {
         this.frontScreen.showNotify();
      }

      scoreImage = loadImage("/score_upload.png");
   }

   public void pauseApp() {
      if (this.frontScreen != null) {
         this.frontScreen.hideNotify();
      }
   }

   public void destroyApp(boolean unconditional) {
      Game.setSoftKeys(-1, -1);
      Game.resetCaches();
      Sound.stopSound(0);
   }

   public final void exitApp() {
      this.destroyApp(false);
      this.notifyDestroyed();
   }
}

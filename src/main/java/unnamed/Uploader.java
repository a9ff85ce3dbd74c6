/*
 * Reads a '|'-separated configuration resource and passes its fields to GameBridge, and uploads
 * scores through GameBridge. open requests a web page at the address it gave. loadConfig runs the parsing, and
 * uploadScore sets the started flag and may restart Sound and log GameBridge in before uploading.
 * All state is static.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.midlet.MIDlet;

public final class Uploader
{
    private static MIDlet midlet;
    public static boolean started;
    // The last /net.dat field: the web address that open() requests, with the page number appended.
    private static String address;
    
    static {
        Uploader.started = false;
    }
    
    public static void setMidlet(final MIDlet midlet) {
        Uploader.midlet = midlet;
    }
    
    // /net.dat holds four fields separated by '|', the first one numeric
    public static void loadConfig(final int unused) {
        String net = null;
        try {
            final InputStream resourceAsStream;
            // Sizes the buffer from available() and reads the whole resource in a single call.
            final byte[] bytes = new byte[(resourceAsStream = Runtime.getRuntime().getClass().getResourceAsStream("/net.dat")).available()];
            resourceAsStream.read(bytes);
            resourceAsStream.close();
            net = new String(bytes, "UTF-8");
        }
        catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        catch (IOException ex2) {
            ex2.printStackTrace();
        }
        // Splits on the first three separators only. For example, "7|a|b|c" gives numberText "7",
        // firstField "a", secondField "b" and thirdField "c", and any further '|' stays inside
        // thirdField. parseInt throws if the first field is not a number.
        final int firstSeparator = net.indexOf("|");
        final String numberText = net.substring(0, firstSeparator);
        final String rest;
        final int secondSeparator = (rest = net.substring(firstSeparator + 1)).indexOf("|");
        final String firstField = rest.substring(0, secondSeparator);
        final String tail;
        final int thirdSeparator = (tail = rest.substring(secondSeparator + 1)).indexOf("|");
        final String secondField = tail.substring(0, thirdSeparator);
        final String thirdField = tail.substring(thirdSeparator + 1);
        GameBridge.configure(firstField, Integer.parseInt(numberText), secondField, thirdField, "/icon.png");
        GameBridge.setKeys(-6, -7);
        Uploader.address = thirdField;
    }
    
    // Opens a web page of the "more games" service through the platform. started keeps the game
    // from pausing while the page takes over the screen; showNotify clears it.
    public static void open(final int page) {
        Uploader.started = true;
        try {
            Uploader.midlet.platformRequest(Uploader.address + page);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public static boolean uploadScore(final int unused, final int score) {
        // Set before the upload, so it reads true even when the upload fails.
        Uploader.started = true;
        // When no user is logged in, Sound is restarted and GameBridge logs in before the score is
        // uploaded.
        if (!GameBridge.isLoggedIn()) {
            Sound.restart();
            GameBridge.reset();
        }
        if (GameBridge.uploadScore(score)) {
            return true;
        }
        else {
            return false;
        }
    }
}

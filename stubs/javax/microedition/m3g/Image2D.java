/*
 * Stand-in for the phone's JSR-184 (M3G) 3D renderer, which no package registry serves.
 * It draws nothing; it holds only the members this project calls.
 */
package javax.microedition.m3g;

public class Image2D {
	public static final int RGBA = 100;

	private final int width;
	private final int height;

	public Image2D(int format, Object image) {
		javax.microedition.lcdui.Image img = (javax.microedition.lcdui.Image) image;
		width = img.getWidth();
		height = img.getHeight();
	}

	public int getWidth() { return width; }
	public int getHeight() { return height; }
}

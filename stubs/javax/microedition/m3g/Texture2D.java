/*
 * Stand-in for the phone's JSR-184 (M3G) 3D renderer, which no package registry serves.
 * It draws nothing; it holds only the members this project calls.
 */
package javax.microedition.m3g;

public class Texture2D {
	public static final int FILTER_BASE_LEVEL = 208;
	public static final int FILTER_NEAREST = 210;
	public static final int FUNC_MODULATE = 227;
	public static final int WRAP_CLAMP = 240;

	private final Image2D image;

	public Texture2D(Image2D image) { this.image = image; }

	public void setFiltering(int levelFilter, int imageFilter) {}
	public void setWrapping(int wrapS, int wrapT) {}
	public void setBlending(int func) {}
	public Image2D getImage() { return image; }
}

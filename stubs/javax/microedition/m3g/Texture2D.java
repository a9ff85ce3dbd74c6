/*
 * Stand-in for the phone's JSR-184 (M3G) 3D renderer, which no package registry serves.
 * It draws nothing; it holds only the members this project calls.
 */
package javax.microedition.m3g;

public class Texture2D {
	private final Image2D image;

	public Texture2D(Image2D image) { this.image = image; }

	public void setFiltering(int levelFilter, int imageFilter) {}
	public void setWrapping(int wrapS, int wrapT) {}
	public void setBlending(int func) {}
	public Image2D getImage() { return image; }
}

/*
 * Stand-in for the phone's JSR-184 (M3G) 3D renderer, which no package registry serves.
 * It draws nothing; it holds only the members this project calls.
 */
package javax.microedition.m3g;

public class Light {
	public static final int AMBIENT = 128;
	public static final int DIRECTIONAL = 129;

	public void setMode(int mode) {}
	public void setIntensity(float intensity) {}
	public void setColor(int rgb) {}
	public void setTranslation(float x, float y, float z) {}
}

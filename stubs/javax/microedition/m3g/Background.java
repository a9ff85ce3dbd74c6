/*
 * Stand-in for the phone's JSR-184 (M3G) 3D renderer, which no package registry serves.
 * It draws nothing; it holds only the members this project calls.
 */
package javax.microedition.m3g;

public class Background {
	public void setColorClearEnable(boolean enable) {}
	public void setColor(int argb) {}
}

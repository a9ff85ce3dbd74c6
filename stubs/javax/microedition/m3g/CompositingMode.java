/*
 * Stand-in for the phone's JSR-184 (M3G) 3D renderer, which no package registry serves.
 * It draws nothing; it holds only the members this project calls.
 */
package javax.microedition.m3g;

public class CompositingMode {
	public static final int REPLACE = 68;

	public void setAlphaWriteEnable(boolean enable) {}
	public void setBlending(int mode) {}
	public void setAlphaThreshold(float threshold) {}
}

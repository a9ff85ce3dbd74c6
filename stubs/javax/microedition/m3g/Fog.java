/*
 * Stand-in for the phone's JSR-184 (M3G) 3D renderer, which no package registry serves.
 * It draws nothing; it holds only the members this project calls.
 */
package javax.microedition.m3g;

public class Fog {
	public static final int LINEAR = 81;

	public void setColor(int rgb) {}
	public void setMode(int mode) {}
	public void setLinear(float near, float far) {}
}

/*
 * Stand-in for the phone's JSR-184 (M3G) 3D renderer, which no package registry serves.
 * It draws nothing; it holds only the members this project calls.
 */
package javax.microedition.m3g;

public class PolygonMode {
	public static final int CULL_NONE = 162;
	public static final int SHADE_FLAT = 164;
	public static final int WINDING_CCW = 168;

	public void setCulling(int mode) {}
	public void setWinding(int mode) {}
	public void setShading(int mode) {}
	public void setPerspectiveCorrectionEnable(boolean enable) {}
}

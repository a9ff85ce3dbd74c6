/*
 * Stand-in for the phone's JSR-184 (M3G) 3D renderer, which no package registry serves.
 * It draws nothing; it holds only the members this project calls.
 */
package javax.microedition.m3g;

public class Material {
	public static final int DIFFUSE = 2048;
	public static final int SPECULAR = 8192;

	public void setColor(int target, int argb) {}
	public void setShininess(float shininess) {}
}

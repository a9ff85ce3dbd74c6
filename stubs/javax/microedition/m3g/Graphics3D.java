/*
 * Stand-in for the phone's JSR-184 (M3G) 3D renderer, which no package registry serves.
 * It draws nothing; it holds only the members this project calls.
 */
package javax.microedition.m3g;

public class Graphics3D {
	private static Graphics3D instance;

	public static Graphics3D getInstance() {
		if (instance == null) instance = new Graphics3D();
		return instance;
	}

	public void bindTarget(Object target, boolean depthBuffer, int hints) {}
	public void setCamera(Camera camera, Transform transform) {}
	public void clear(Background background) {}
	public void releaseTarget() {}
	public void setViewport(int x, int y, int width, int height) {}
}

package unnamed;

import javax.microedition.m3g.Transform;

/**
 * Matrix helpers for the M3G scene.
 */
class TransformUtil
{
	/**
	 * View matrix of an eye at eye looking at center, with up as the rough up direction. It maps
	 * world points into camera space, where the camera looks down -z with +x to the right.
	 */
	static Transform lookAt( Vec3 eye, Vec3 center, Vec3 up )
	{
		Vec3 f = new Vec3( center.x - eye.x, center.y - eye.y, center.z - eye.z );
		f.normalize();
		// side = forward x up, then the true up = side x forward
		Vec3 s = new Vec3( f.y * up.z - f.z * up.y, f.z * up.x - f.x * up.z, f.x * up.y - f.y * up.x );
		s.normalize();
		Vec3 u = new Vec3( s.y * f.z - s.z * f.y, s.z * f.x - s.x * f.z, s.x * f.y - s.y * f.x );

		Transform t = new Transform();
		t.set( new float[] {
			s.x, s.y, s.z, -s.dot( eye ),
			u.x, u.y, u.z, -u.dot( eye ),
			-f.x, -f.y, -f.z, f.dot( eye ),
			0, 0, 0, 1 } );
		return t;
	}
}

/*
 * Stand-in for the phone's JSR-184 (M3G) 3D renderer, which no package registry serves.
 * Transform does real 4x4 matrix math (row-major, column vectors), because the game reads
 * transformed points back.
 */
package javax.microedition.m3g;

public class Transform {
	private final float[] m = new float[16];

	public Transform() { setIdentity(); }

	public Transform(Transform other) { set(other); }

	public void setIdentity() {
		for (int i = 0; i < 16; i++) m[i] = (i % 5 == 0) ? 1f : 0f;
	}

	public void set(Transform other) { System.arraycopy(other.m, 0, m, 0, 16); }

	public void set(float[] matrix) { System.arraycopy(matrix, 0, m, 0, 16); }

	public void get(float[] matrix) { System.arraycopy(m, 0, matrix, 0, 16); }

	public void postMultiply(Transform other) { post(other.m); }

	public void postScale(float sx, float sy, float sz) {
		post(new float[] { sx, 0, 0, 0, 0, sy, 0, 0, 0, 0, sz, 0, 0, 0, 0, 1 });
	}

	/** Rotation of angle degrees about the axis (ax, ay, az), counter-clockwise. */
	public void postRotate(float angle, float ax, float ay, float az) {
		float len = (float) Math.sqrt(ax * ax + ay * ay + az * az);
		if (angle == 0f || len == 0f) return;
		float x = ax / len, y = ay / len, z = az / len;
		double rad = Math.toRadians(angle);
		float c = (float) Math.cos(rad), s = (float) Math.sin(rad), t = 1f - c;
		post(new float[] {
			t * x * x + c,     t * x * y - s * z, t * x * z + s * y, 0,
			t * x * y + s * z, t * y * y + c,     t * y * z - s * x, 0,
			t * x * z - s * y, t * y * z + s * x, t * z * z + c,     0,
			0, 0, 0, 1 });
	}

	/** Multiplies each 4-element vector (x, y, z, w) in the array by this matrix, in place. */
	public void transform(float[] vectors) {
		for (int v = 0; v + 3 < vectors.length; v += 4) {
			float x = vectors[v], y = vectors[v + 1], z = vectors[v + 2], w = vectors[v + 3];
			for (int r = 0; r < 4; r++)
				vectors[v + r] = m[r * 4] * x + m[r * 4 + 1] * y + m[r * 4 + 2] * z + m[r * 4 + 3] * w;
		}
	}

	private void post(float[] b) {
		float[] a = new float[16];
		System.arraycopy(m, 0, a, 0, 16);
		for (int r = 0; r < 4; r++)
			for (int c = 0; c < 4; c++)
				m[r * 4 + c] = a[r * 4] * b[c] + a[r * 4 + 1] * b[4 + c] + a[r * 4 + 2] * b[8 + c] + a[r * 4 + 3] * b[12 + c];
	}
}

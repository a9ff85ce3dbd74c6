package javax.microedition.m3g;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class TransformTest {

	@Test
	public void rotatesThenTranslatesAKnownPoint() {
		Transform t = new Transform();
		t.set(new float[] { 1, 0, 0, 10, 0, 1, 0, 20, 0, 0, 1, 30, 0, 0, 0, 1 });
		t.postRotate(90f, 0f, 1f, 0f);
		Transform copy = new Transform(t);
		float[] p = { 1f, 2f, 0f, 1f };
		copy.transform(p);
		// (1,2,0) turned 90 degrees about Y is (0,2,-1); then moved by (10,20,30).
		assertArrayEquals(new float[] { 10f, 22f, 29f, 1f }, p, 1e-4f);
	}
}

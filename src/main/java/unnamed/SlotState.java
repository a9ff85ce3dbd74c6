/*
 * One scenery part of a track: a flag, three Vec3 values and two ints.
 */
package unnamed;

class SlotState {
	boolean visible;		// in the prepared area, so RaceScene.renderParts draws it
	boolean secondFlag;
	Vec3 position;			// centre of the part, world units
	Vec3 secondVector;
	Vec3 thirdVector;
	int firstSegment;		// segments the part covers
	int lastSegment;
}

/*
 * Plain data holder: two flags, three Vector3 values, two ints.
 */
package unnamed;

class SlotState {
	boolean firstFlag;
	boolean secondFlag;
	Vector3 firstVector;
	Vector3 secondVector;
	Vector3 thirdVector;
	int firstValue;
	int secondValue;
}

package unnamed;

/**
 * Plain data holder; every field starts at zero or false until assigned. Car.getState returns the
 * car's one: visible, the local velocity speedX..Z (m/s, -z forward), forwardSpeed (m/s)
 * and speedY = vertical speed (units per frame).
 */
class SpriteState
{
	byte				kind;
	boolean				visible;
	boolean				flipped;
	boolean				active;
	short				left;
	short				top;
	float				speedX;
	float				speedY;
	float				speedZ;
	float				forwardSpeed;
}

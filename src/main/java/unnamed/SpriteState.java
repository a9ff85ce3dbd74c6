package unnamed;

/**
 * Plain data holder; every field starts at zero or false until assigned.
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
}

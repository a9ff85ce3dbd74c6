package unnamed;

/**
 * A vector of three floats in world units. The game's fixed-point values are these times 4096.
 */
class Vec3
{
	public float	x;
	public float	y;
	public float	z;

	Vec3()
	{
	}

	Vec3( float x, float y, float z )
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}

	void set( Vec3 v )
	{
		x = v.x;
		y = v.y;
		z = v.z;
	}

	void set( float x, float y, float z )
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}

	float dot( Vec3 v )
	{
		return x * v.x + y * v.y + z * v.z;
	}

	/**
	 * Scales the vector to length 1. A zero vector stays zero.
	 */
	void normalize()
	{
		float len = ( float ) Math.sqrt( x * x + y * y + z * z );
		if ( len > 0 )
		{
			x /= len;
			y /= len;
			z /= len;
		}
	}
}

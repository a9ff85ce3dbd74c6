/*
 * Keeps a camera as an origin plus a look direction and rebuilds its view transform from them.
 * reset, setSegment and setSegmentTurned each set origin and offset, then call update. update
 * builds transform with TransformUtil.lookAt, normalizes offset and derives pitch and yaw in
 * 4096-per-unit steps. It also smooths yawVelocity and pitchVelocity from the change since the
 * previous update. After resetSmoothing, the next update zeroes both velocities instead. reset
 * must run before isInFront, which writes into relative.
 */
package unnamed;

import javax.microedition.m3g.Transform;

class CameraRig
{
	public Transform	transform;
	public Vec3			origin;
	public Vec3			offset;
	public Vec3			up;
	public int			pitch;
	public int			yaw;

	private int			lastYaw;
	private int			lastX;
	private int			lastY;
	private int			lastZ;
	private boolean		smoothingReset;
	
	public  Transform	alignment;
	public int			yawVelocity;
	public int			pitchVelocity;
	
	float 				targetX;
	float 				targetY;
	float 				targetZ;
	
	public Transform	rotation;

	Vec3				relative;

	/**
	 * Degrees per turn unit, so a turn of 1024 in setSegmentTurned rotates by 90 degrees.
	 */
	final float			angleUnit	= ( 360.0F / 4096.0F );

	CameraRig()
	{
	}

	public boolean reset( )
	{
		up = new Vec3( 0, 1.0f, 0 );

		transform = new Transform();
		transform.setIdentity();
		
		origin = new Vec3();
		offset = new Vec3();

		pitch = 0;
		yaw = 0;
		relative = new Vec3();
		
		yawVelocity = 0;
		pitchVelocity = 0;
		
		alignment =new Transform();
		alignment.setIdentity();
		
		// Starts the camera at a fixed point looking at the world origin. The velocities are
		// zeroed first, but update then blends in the yaw change since lastYaw.
		setSegment( 0.0f, 0.024414062f, -0.12207031f, 0.0f, 0.0f, 0.0f );


		return true;
	}
	
	void setTarget( float x, float y, float z )
	{
		targetX = x;
		targetY = y;
		targetZ = z;
	}
	
	public void resetSmoothing()
	{
		smoothingReset = true;
		yawVelocity = 0;
		pitchVelocity = 0;
	}

	public boolean isInFront( Vec3 point )
	{
		relative.x = point.x - origin.x;
		relative.y = point.y - origin.y;
		relative.z = point.z - origin.z;

		// A positive dot product with the view direction means the point lies ahead. Perpendicular
		// points, and dots under 1/4096 once truncated, count as not in front. relative is reused
		// as scratch on every call.
		if ( ( int ) ( offset.dot( relative ) * 4096.0F ) > 0 )
			return true;
		else
			return false;
	}

	public void setSegment( float originX, float originY, float originZ, float destX, float destY, float destZ )
	{
		origin = new Vec3( originX, originY, originZ );
		offset = new Vec3( destX - originX, destY - originY,
				destZ - originZ );

		update();
	}

	public void setSegmentTurned( float originX, float originY, float originZ, float destX, float destY, float destZ, int turn )
	{
		if ( turn != 0 )
		{
			rotation = new Transform();
			rotation.setIdentity();                 
			rotation.postRotate( turn * angleUnit, 0f, 1f, 0f );
		}

		offset = new Vec3( destX - originX, destY - originY,
				destZ - originZ );

		if ( turn != 0 )
		{
			float a[] = new float[] { offset.x, offset.y, offset.z, 1.0f };
			rotation.transform( a );
			offset.set( a[0], a[1], a[2] );

			// The destination stays fixed and the origin swings around it. origin becomes dest
			// minus the rotated offset, written into the existing origin vector.
			origin.x = destX - offset.x;
			origin.y = destY - offset.y;
			origin.z = destZ - offset.z;
		}
		else
			origin = new Vec3( originX, originY, originZ );

		update();
	}

	private void update()
	{
		Vec3 center = new Vec3( origin.x + offset.x, origin.y + offset.y, origin.z + offset.z );
		transform = TransformUtil.lookAt( origin, center, up );
		// offset is normalized only after lookAt, so center uses the segment's full length. pitch,
		// which then spans -4096..4096, and the math below use the unit vector.
		offset.normalize();
		
		pitch = ( int ) ( offset.dot( up ) * 4096.0f );
		yaw = angleOf( ( int ) ( offset.x * 4096.0f ), ( int ) ( offset.z * 4096.0f ) );
		
		
		if( smoothingReset)
		{
			yawVelocity = 0;
		}
		else
		{
			// Folds the yaw change into -2048..2048 before smoothing. A change of 600 from zero
			// adds 100, and halving leaves yawVelocity at 50.
			int deltaYaw = ( yaw - lastYaw ) % 4096;
			if( deltaYaw > 2048 )
				deltaYaw -= 4096;
			else if( deltaYaw < -2048 )
				deltaYaw += 4096;
			yawVelocity += deltaYaw / 6;
			yawVelocity >>= 1;
		}
			if( smoothingReset )
			{
				pitchVelocity = 0;
			}
			else
			{
				int deltaX = ( int ) ( origin.x * 4096.0f ) - lastX;
				int deltaZ = ( int ) ( origin.z * 4096.0f ) - lastZ;
				// Projects this update's horizontal movement of origin, in 1/4096 units, onto the
				// view direction and halves it.
				int deltaV = (int) ( ( deltaX * offset.x ) + (deltaZ * offset.z) ) >> 1;
				pitchVelocity -= deltaV / 3;
				pitchVelocity >>= 1;
			}
			
		smoothingReset = false;
		
		lastYaw = yaw;
		lastX = (int) ( origin.x * 4096f);
		lastY = (int)( origin.y * 4096f);
		lastZ = (int) ( origin.z * 4096f);

	}

	private static int quadrantAngle( int a, int b )
	{
		// angleOf(4096, 0) arrives as (4096, 0) and gives 5900 * 4096 / 5900 = 4096. angleOf(0,
		// 4096) gives 0.
		return ( a > b ? 5900 - b : a ) * 4096 / 5900;
	}

	public static int angleOf( int x, int z )
	{
		if( x >= 0)
		{
			if( z < 0 )
				return 4096 + quadrantAngle( -z, x );
			else
				return 0 + quadrantAngle( x, z );
		}
		else
		{
			if( z < 0 )
				return 8192 + quadrantAngle( -x, -z );
			else
				return 12288 + quadrantAngle( z, -x );
		}
	}
}

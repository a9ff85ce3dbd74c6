package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.m3g.Transform;

/**
 * One car of a race: its type (read from /car/N/car.txt), its driving and its replay. Units:
 * positions in world units (64 m each, 4096 fixed-point steps), speeds in km/h for the scene
 * (SpriteState.forwardSpeed holds m/s), angles 4096 per turn, one frame = 0.12 s of race time.
 *
 * Each frame the scene calls control (turns keys, the driver or the replay into a control byte),
 * collide, move (drives one frame, records it) and updateEffects. setState picks who drives,
 * kept in the low three bits of flags: 0 parked, 1 computer, 2 replay, 3 player keys, 4 computer
 * until the start (then the scene hands it to the player).
 */
class Car
{
	private static final int	PARKED			= 0;
	private static final int	DRIVER			= 1;
	private static final int	REPLAY			= 2;
	private static final int	PLAYER			= 3;

	// control byte: steering amount 0..15, to the right, brake, gas, hold still
	private static final int	STEER			= 15;
	private static final int	RIGHT			= 16;
	private static final int	BRAKE			= 32;
	private static final int	GAS				= 64;
	private static final int	HOLD			= 128;

	// what the scene lets the car do (setSteering, setThrottle, setBraking, setDriftControl)
	private static final int	CAN_STEER		= 1;
	private static final int	CAN_GAS			= 2;
	private static final int	CAN_BRAKE		= 4;
	private static final int	CAN_DRIFT		= 8;

	private static final int	KEY_LEFT		= 0x2000;
	private static final int	KEY_RIGHT		= 0x4000;

	/** World units covered in a frame per m/s. */
	private static final float	FRAME_UNITS		= 0.12F / 64;
	/** Fall per frame per frame, world units (9.8 m/s2). */
	private static final float	GRAVITY			= 9.8F * 0.12F * 0.12F / 64;
	/** Car half width and collision radius, fixed point. */
	private static final int	HALF_WIDTH		= 80;
	private static final int	RADIUS			= 90;

	/** Replay bytes: header, then per frame a keyframe every 2^shift frames and a control byte. */
	private static final int	HEADER			= 13;
	private static final int	KEYFRAME		= 44;
	/** Largest replay, so two cars fit one 15360-byte replay slot. */
	private static final int	CAPACITY		= 7600;

	Vec3				position		= new Vec3();
	/** Driving direction, unit length in the ground plane. */
	Vec3				velocity		= new Vec3( 0, 0, 1 );
	/** Position before the last move. */
	Vec3				lastPosition	= new Vec3();
	/** Segment the car last drove on the right way; a retry restarts there. -1 for none. */
	int					restartSegment	= -1;
	/** Car data; [22] is the top speed in km/h times 8. rivalParams and bossParams are stronger. */
	int[]				params;
	int[]				rivalParams;
	int[]				bossParams;
	/** Car type (the /car/N folder). */
	int					model;
	/** Renderer.effectMeshes slot of the car's shadow and smoke: 2 for the player, 4 for the rival. */
	int					effectSlot;
	/** Model transform: the body's rotation and its position. */
	Transform			transform		= new Transform();
	/** Set by the scene while the tutorial plays; cleared when the scene stops the replay. */
	boolean				busy;
	/** Steering strength, acceleration (km/h per 8 frames) and drift-exit boost. */
	int					turnRate		= 128;
	int					accelRate		= 16;
	int					boostPower;
	int					segment;
	/** km/h */
	int					speed;
	/** Steering amount the player's keys give, 0..1000 (the scene sets it). */
	int					steer;
	/** Engine 0..1000 within the gear, gear 0..5. */
	int					rpm;
	int					gear;
	boolean				drifting;
	/** Body angle against the driving direction, positive to the left. */
	int					slipAngle;
	/** Hit a wall or the other car this frame; crashPenalty is how hard. */
	boolean				colliding;
	int					crashPenalty;
	/** Low three bits: who drives. Bit 32 (the scene sets it): the body is drawn. */
	int					flags;
	/** The car moves; the scene starts it at the green light. */
	boolean				active;
	/** Extra push after a long drift. */
	boolean				boosting;
	/** Rolling; the scene clears it to stop the car. */
	boolean				moving;
	/** Gas pedal 0..255. */
	int					throttle;
	/** Body angle the camera swings with, following slipAngle. */
	int					heading;
	/** Frames a computer driver waits after the start. */
	int					startDelay;
	/** Hidden by the camera's view test. */
	boolean				culled;
	/** In the other car's slipstream. */
	boolean				inSlipstream;
	/** Progress along the road: segment * 1024 + fixed-point distance into it. */
	int					distance;
	int					characterId;
	/** Renderer.meshes slot of the body, Renderer.effectMeshes slot of the effects, Renderer.textures slot. */
	int					meshIndex;
	int					effectIndex;
	int					textureId;
	/** Segment for Track.guideLineState. */
	int					guideSegment;

	private RaceScene	scene;
	private SpriteState	state			= new SpriteState();
	private int			maxSpeed		= 200;
	private int			enables;
	private int			control;
	private int			air;
	private int			driftDirection;
	private int			driftTicks;
	private int			boostTicks;
	private boolean		kerb;
	private boolean		wasActive;
	private byte[]		record;
	private int			recordLength;
	private int			recordFrames;
	private int			keyShift		= 4;
	private byte[]		replay;
	private int			replayPos;
	private int			replayFrame;

	Car( RaceScene scene, int model )
	{
		this.scene = scene;
		this.model = model;
		meshIndex = model;
		textureId = model;
		characterId = model;
	}

	/**
	 * Reads /car/N/car.txt: accelRate, turnRate, boostPower, characterId, then 23 params, 23
	 * rivalParams and 23 bossParams. With withModel it also loads the body, /car/N/model.obac,
	 * into Renderer.meshes[meshIndex] with texture Renderer.textures[textureId].
	 */
	void load( boolean withModel )
	{
		String dir = "/car/" + model + "/";
		int[] d = Track.readInts( dir + "car.txt" );
		accelRate = d[0];
		turnRate = d[1];
		boostPower = d[2];
		characterId = d[3];
		params = new int[ 23 ];
		rivalParams = new int[ 23 ];
		bossParams = new int[ 23 ];
		System.arraycopy( d, 4, params, 0, 23 );
		System.arraycopy( d, 27, rivalParams, 0, 23 );
		System.arraycopy( d, 50, bossParams, 0, 23 );
		maxSpeed = params[22] >> 3;
		meshIndex = model;
		if ( withModel && Renderer.meshes != null )
		{
			try
			{
				InputStream in = Car.class.getResourceAsStream( dir + "model.obac" );
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				for ( int c = in.read(); c >= 0; c = in.read() )
				{
					out.write( c );
				}
				in.close();
				SkinnedMesh mesh = new SkinnedMesh();
				mesh.load( out.toByteArray() );
				mesh.setTexture( 0, Renderer.textures[textureId] );
				Renderer.meshes[meshIndex] = mesh;
			}
			catch ( Exception e )
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Frees the body mesh; unless keep, also the recordings.
	 */
	void unload( boolean keep )
	{
		if ( Renderer.meshes != null && Renderer.meshes[meshIndex] != null )
		{
			Renderer.meshes[meshIndex].dispose();
			Renderer.meshes[meshIndex] = null;
		}
		if ( !keep )
		{
			record = null;
			replay = null;
		}
	}

	/**
	 * Takes the car type of template (a car that was loaded); reset also drops this car's
	 * recordings and driving state.
	 */
	void copyFrom( Car template, boolean reset )
	{
		params = template.params;
		rivalParams = template.rivalParams;
		bossParams = template.bossParams;
		model = template.model;
		meshIndex = template.meshIndex;
		textureId = template.textureId;
		characterId = template.characterId;
		accelRate = template.accelRate;
		turnRate = template.turnRate;
		boostPower = template.boostPower;
		maxSpeed = template.maxSpeed;
		if ( reset )
		{
			record = null;
			replay = null;
			flags = 0;
			active = false;
			moving = false;
		}
	}

	/**
	 * Starts recording a race: room for about expectedFrames frames to begin with, growing up to
	 * CAPACITY bytes; a keyframe every 2^keyShift frames. The car restarts at segment restart (-1
	 * for none).
	 */
	void startRace( int expectedFrames, int keyShift, int restart )
	{
		this.keyShift = keyShift;
		record = new byte[ Math.min( CAPACITY, HEADER + Math.max( expectedFrames, 64 ) * ( 1 + ( KEYFRAME >> keyShift ) + 1 ) ) ];
		recordLength = HEADER;
		recordFrames = 0;
		restartSegment = restart;
		startDelay = 0;
		// parked until the scene starts it at the green light (it may still be active from the last race)
		active = false;
	}

	/**
	 * Hands the car to a driver (see the class comment) on track; segment becomes its
	 * restartSegment (-1 keeps it). A car that is not moving is settled at rest; a replay starts from its
	 * beginning with the settings it was recorded with.
	 */
	void setState( int mode, Track track, int segment )
	{
		flags = flags & ~7 | mode;
		if ( segment >= 0 )
		{
			restartSegment = segment;
		}
		effectIndex = effectSlot;
		velocity.y = 0;
		velocity.normalize();
		if ( !moving )
		{
			state.forwardSpeed = 0;
			state.speedY = 0;
			drifting = false;
			slipAngle = 0;
			heading = 0;
			air = 0;
			driftTicks = 0;
			boostTicks = 0;
		}
		if ( mode == REPLAY )
		{
			// a car that has driven since its start plays back that drive, not an older replay
			if ( record != null && recordFrames > 0 )
			{
				replay = getReplay();
			}
			replayPos = HEADER;
			replayFrame = 0;
			busy = true;
			if ( replay != null && replay.length >= HEADER )
			{
				maxSpeed = getShort( replay, 5 );
				accelRate = getShort( replay, 7 );
				turnRate = getShort( replay, 9 );
				boostPower = getShort( replay, 11 );
			}
		}
		locate( track );
		updateTransform();
	}

	/** The recording of the last race, to give to setReplay. */
	byte[] getReplay()
	{
		int length = record == null ? HEADER : recordLength;
		byte[] data = new byte[ length ];
		if ( record != null )
		{
			System.arraycopy( record, 0, data, 0, length );
		}
		putInt( data, 0, recordFrames );
		data[4] = ( byte ) keyShift;
		putShort( data, 5, maxSpeed );
		putShort( data, 7, accelRate );
		putShort( data, 9, turnRate );
		putShort( data, 11, boostPower );
		return data;
	}

	/** Recording setState(2, ...) plays back. */
	void setReplay( byte[] data )
	{
		replay = data;
	}

	/**
	 * Works out this frame's control byte: for the player the gas is always on and the keys in
	 * input steer (0x2000 left, 0x4000 right, steer giving the amount); a computer driver reads
	 * the road ahead. The brake key, RaceScene key mask 3, brakes either; braking while steering
	 * hard starts a drift. A replay reads its own bytes in move.
	 */
	void control( Track track, Car other, int input )
	{
		colliding = false;
		crashPenalty = 0;
		// A replay the scene stops (a tutorial lesson ends) stops being busy; once the scene
		// marks it busy again it goes on.
		if ( ( flags & 7 ) == REPLAY )
		{
			if ( !active && wasActive )
			{
				busy = false;
			}
			else if ( !active && busy )
			{
				active = true;
			}
		}
		wasActive = active;

		int c = 0;
		switch ( flags & 7 )
		{
			case PARKED:
				c = HOLD;
				break;
			case PLAYER:
				int level = steer * 15 / 1000;
				if ( ( input & KEY_LEFT ) != 0 )
				{
					c = level;
				}
				else if ( ( input & KEY_RIGHT ) != 0 )
				{
					c = level | RIGHT;
				}
				c |= GAS;
				break;
			case REPLAY:
				break;
			default:
				c = drive( track, other );
				break;
		}
		// the brake key (RaceScene key mask 3) holds back the player and computer drivers alike
		if ( input != 0 && ( flags & 7 ) != REPLAY && ( input & RaceScene.getKeyMasks( scene )[3] ) != 0 )
		{
			c = c & ~GAS | BRAKE;
		}
		if ( ( enables & CAN_STEER ) == 0 )
		{
			c &= ~( STEER | RIGHT );
		}
		if ( ( enables & CAN_GAS ) == 0 )
		{
			c &= ~GAS;
		}
		if ( ( enables & CAN_BRAKE ) == 0 )
		{
			c &= ~BRAKE;
		}
		control = c;
	}

	/**
	 * The computer driver: steers for the road centre a few segments ahead, or for the side of the
	 * road away from the other car when it is close, and keeps to a speed the bends ahead allow.
	 */
	private int drive( Track track, Car other )
	{
		int[] v = track.vertices;
		int n = v.length / 16;
		int step = track.reversed ? -1 : 1;
		// a segment's start line lies ahead of a car on it when driving the reversed way
		int t = clamp( segment + step * ( 3 + speed / 60 ) + ( track.reversed ? 1 : 0 ), n ) * 16;
		float tx = ( v[t] + v[t + 3] ) / 8192.0F - position.x;
		float tz = ( v[t + 2] + v[t + 5] ) / 8192.0F - position.z;
		if ( other != null && Math.abs( other.distance - distance ) < 2048 )
		{
			// half way to the edge on the far side from the other car (v[t..] is the right edge)
			float side = ( other.position.x - position.x ) * velocity.z - ( other.position.z - position.z ) * velocity.x;
			float half = side > 0 ? 0.5F : -0.5F;
			tx += ( v[t] - v[t + 3] ) / 8192.0F * half * step;
			tz += ( v[t + 2] - v[t + 5] ) / 8192.0F * half * step;
		}
		float len = ( float ) Math.sqrt( tx * tx + tz * tz );
		int c = 0;
		if ( len > 0 )
		{
			tx /= len;
			tz /= len;
			// negative: the point is to the left
			float cross = velocity.x * tz - velocity.z * tx;
			float dot = velocity.x * tx + velocity.z * tz;
			int level = dot < 0 ? STEER : Math.min( STEER, ( int ) ( Math.abs( cross ) * 40 ) );
			c = cross > 0 ? level | RIGHT : level;
		}
		int bend = 0;
		for ( int k = 1; k <= 8; ++k )
		{
			bend += Math.abs( v[clamp( segment + step * k, n ) * 16 + 15] );
		}
		int target = maxSpeed - bend * 3 / 20;
		if ( speed > target + 15 && ( c & STEER ) < 4 )
		{
			c |= BRAKE;
		}
		else if ( speed < target )
		{
			c |= GAS;
		}
		return c;
	}

	/**
	 * Pushes this car and other apart when they touch; both lose speed.
	 */
	void collide( Car other )
	{
		if ( other == null || !active || !other.active )
		{
			return;
		}
		float dx = position.x - other.position.x;
		float dz = position.z - other.position.z;
		float d = ( float ) Math.sqrt( dx * dx + dz * dz );
		float reach = RADIUS * 2 / 4096.0F;
		if ( d >= reach || d == 0 )
		{
			return;
		}
		float push = ( reach - d ) / 2 / d;
		position.x += dx * push;
		position.z += dz * push;
		other.position.x -= dx * push;
		other.position.z -= dz * push;
		// speeds toward each other along the line between them; a car only brushing past keeps its speed
		float closing = ( other.velocity.x * other.state.forwardSpeed - velocity.x * state.forwardSpeed ) * dx
				+ ( other.velocity.z * other.state.forwardSpeed - velocity.z * state.forwardSpeed ) * dz;
		if ( closing <= 0 )
		{
			return;
		}
		int hit = ( int ) ( closing / d * 3.6F ) / 4 + 1;
		state.forwardSpeed *= 0.95F;
		other.state.forwardSpeed *= 0.95F;
		colliding = true;
		other.colliding = true;
		crashPenalty += hit;
		other.crashPenalty += hit;
	}

	/**
	 * Drives one frame when active: plays back or records the frame, then moves the car along
	 * and against the road.
	 */
	void move( Track track, Car other )
	{
		if ( !active )
		{
			return;
		}
		if ( !moving )
		{
			state.forwardSpeed = 0;
		}
		int mask = ( 1 << keyShift ) - 1;
		int c = control;
		if ( startDelay > 0 )
		{
			// held back after the start; a replay waits too
			--startDelay;
			c = HOLD;
		}
		else if ( ( flags & 7 ) == REPLAY )
		{
			if ( replay == null || replayFrame >= getInt( replay, 0 ) )
			{
				// the recording is over: a computer driver takes over
				setState( DRIVER, track, -1 );
				c = drive( track, other );
			}
			else
			{
				if ( ( replayFrame & ( ( 1 << replay[4] ) - 1 ) ) == 0 )
				{
					readKeyframe( replay, replayPos );
					replayPos += KEYFRAME;
				}
				c = replay[replayPos++] & 0xFF;
				replayFrame++;
			}
		}
		lastPosition.set( position );
		if ( record != null && recordLength + KEYFRAME + 1 <= CAPACITY )
		{
			if ( recordLength + KEYFRAME + 1 > record.length )
			{
				byte[] more = new byte[ Math.min( CAPACITY, record.length * 2 ) ];
				System.arraycopy( record, 0, more, 0, recordLength );
				record = more;
			}
			if ( ( recordFrames & mask ) == 0 )
			{
				writeKeyframe( record, recordLength );
				recordLength += KEYFRAME;
			}
			record[recordLength++] = ( byte ) c;
			recordFrames++;
		}
		if ( ( c & HOLD ) == 0 )
		{
			step( track, other, c );
		}
		moving = state.forwardSpeed > 0;
		speed = ( int ) ( state.forwardSpeed * 3.6F + 0.5F );
		throttle = ( c & GAS ) != 0 ? Math.min( 255, throttle + 32 ) : Math.max( 0, throttle - 32 );
		int[] gears = { 0, 1, 50, 90, 130, 170, 400 };
		gear = 0;
		while ( gear < 5 && speed >= gears[gear + 1] )
		{
			++gear;
		}
		rpm = gear == 0 ? 0 : 250 + 750 * ( speed - gears[gear] ) / ( gears[gear + 1] - gears[gear] );
		if ( rpm > 1000 )
		{
			rpm = 1000;
		}
		boosting = boostTicks > 0;
		updateTransform();
	}

	/**
	 * One frame of driving with control byte c.
	 */
	private void step( Track track, Car other, int c )
	{
		int level = c & STEER;
		int turn = level == 0 ? 0 : ( ( c & RIGHT ) != 0 ? -1 : 1 );
		boolean gas = ( c & GAS ) != 0;
		boolean brake = ( c & BRAKE ) != 0;
		float kmh = state.forwardSpeed * 3.6F;

		// braking while steering hard starts a drift; it lasts while the steering holds
		if ( !drifting && brake && level >= 4 && kmh > 60 && ( enables & CAN_DRIFT ) != 0 )
		{
			drifting = true;
			driftDirection = turn;
			driftTicks = 0;
		}
		if ( drifting && ( turn != driftDirection || kmh < 40 ) )
		{
			drifting = false;
			if ( driftTicks > 8 )
			{
				boostTicks = boostPower / 25;
			}
		}
		if ( drifting && driftTicks < 255 )
		{
			++driftTicks;
		}

		// slipstream: close behind the other car
		inSlipstream = false;
		if ( other != null && other.active )
		{
			int gap = ( other.distance - distance ) * ( track.reversed ? -1 : 1 );
			float side = ( other.position.x - position.x ) * velocity.z - ( other.position.z - position.z ) * velocity.x;
			inSlipstream = gap > 0 && gap < 3072 && Math.abs( side ) < 200 / 4096.0F;
		}

		float top = maxSpeed * ( inSlipstream ? 1.05F : 1.0F ) * ( boostTicks > 0 ? 1.1F : 1.0F );
		if ( gas )
		{
			kmh += accelRate / 8.0F * ( 1.0F - 0.6F * kmh / top ) + ( boostTicks > 0 ? 2 : 0 ) + ( inSlipstream ? 0.3F : 0 );
		}
		else
		{
			kmh -= 0.5F;
		}
		if ( brake && !drifting )
		{
			kmh -= 6;
		}
		if ( drifting )
		{
			kmh -= 0.4F;
		}
		if ( kmh > top )
		{
			kmh = Math.max( top, kmh - 2 );
		}
		if ( kmh < 0 )
		{
			kmh = 0;
		}
		if ( boostTicks > 0 )
		{
			--boostTicks;
		}
		state.forwardSpeed = kmh / 3.6F;

		// turning: weak when slow, less at high speed, more in a drift
		float grip = Math.min( 1.0F, kmh / 40 );
		if ( kmh > 140 )
		{
			grip *= 140 / kmh;
		}
		if ( drifting )
		{
			grip *= 1.6F;
		}
		double angle = turn * level * turnRate / 48.0 * grip * Math.PI / 2048;
		float cos = ( float ) Math.cos( angle ), sin = ( float ) Math.sin( angle );
		float x = velocity.x;
		velocity.x = x * cos + velocity.z * sin;
		velocity.z = velocity.z * cos - x * sin;
		velocity.normalize();
		int slipTarget = drifting ? driftDirection * ( 200 + 200 * level / 15 ) : 0;
		slipAngle += ( slipTarget - slipAngle ) / 4;
		heading += ( slipAngle - heading ) / 2;

		float stepLength = state.forwardSpeed * FRAME_UNITS;
		position.x += velocity.x * stepLength;
		position.z += velocity.z * stepLength;
		int along = locate( track );

		// the walls along both edges
		int[] v = track.vertices;
		int b = segment * 16;
		float cx = ( v[b] + v[b + 3] ) / 8192.0F, cz = ( v[b + 2] + v[b + 5] ) / 8192.0F;
		float dx = v[b + 12] / 4096.0F, dz = v[b + 14] / 4096.0F;
		float right = ( position.x - cx ) * -dz + ( position.z - cz ) * dx;
		float half = ( float ) Math.sqrt( ( float ) ( v[b] - v[b + 3] ) * ( v[b] - v[b + 3] ) + ( float ) ( v[b + 2] - v[b + 5] ) * ( v[b + 2] - v[b + 5] ) ) / 8192.0F;
		float limit = half - HALF_WIDTH / 4096.0F;
		kerb = Math.abs( right ) > limit - 40 / 4096.0F;
		if ( Math.abs( right ) > limit )
		{
			float back = right > 0 ? right - limit : right + limit;
			position.x -= -dz * back;
			position.z -= dx * back;
			// glance off, turning toward the road
			float sign = velocity.x * dx + velocity.z * dz < 0 ? -1 : 1;
			velocity.x = velocity.x * 0.7F + dx * sign * 0.3F;
			velocity.z = velocity.z * 0.7F + dz * sign * 0.3F;
			velocity.normalize();
			colliding = true;
			crashPenalty += ( int ) kmh / 10;
			state.forwardSpeed *= 0.9F;
			drifting = false;
		}

		// height: follows the road, leaving it over crests when too fast
		int e = b + 6;
		float y0 = ( v[b + 1] + v[b + 4] ) / 8192.0F, y1 = ( v[e + 1] + v[e + 4] ) / 8192.0F;
		float ex = ( v[e] + v[e + 3] ) / 8192.0F - cx, ez = ( v[e + 2] + v[e + 5] ) / 8192.0F - cz;
		float length = ( float ) Math.sqrt( ex * ex + ez * ez );
		float ground = y0 + ( y1 - y0 ) * Math.max( 0, Math.min( 1, along / 4096.0F / length ) );
		state.speedY -= GRAVITY;
		position.y += state.speedY;
		if ( position.y <= ground )
		{
			state.speedY = ground - lastPosition.y;
			position.y = ground;
			air = 0;
		}
		else if ( air < 255 )
		{
			++air;
		}

		if ( track.directionDot( segment, ( int ) ( velocity.x * 4096 ), ( int ) ( velocity.z * 4096 ), 1 ) > 0 && !colliding )
		{
			restartSegment = segment;
		}
	}

	/**
	 * Finds the segment under the car, walking from the current one, and sets segment, guideSegment
	 * and distance. Returns the fixed-point distance into the segment.
	 */
	private int locate( Track track )
	{
		int n = track.vertices.length / 16;
		int s = clamp( segment, n );
		while ( s + 1 < n && along( track, s + 1 ) >= 0 )
		{
			++s;
		}
		while ( s > 0 && along( track, s ) < 0 )
		{
			--s;
		}
		segment = s;
		guideSegment = s;
		int a = along( track, s );
		distance = s * 1024 + a;
		return a;
	}

	/** Fixed-point distance of the car past the start line of segment s. */
	private int along( Track track, int s )
	{
		int[] v = track.vertices;
		int b = s * 16;
		int x = ( int ) ( position.x * 4096 ) - ( v[b] + v[b + 3] ) / 2;
		int z = ( int ) ( position.z * 4096 ) - ( v[b + 2] + v[b + 5] ) / 2;
		return ( x * v[b + 12] + z * v[b + 14] ) >> 12;
	}

	private static int clamp( int s, int n )
	{
		return s < 0 ? 0 : ( s >= n ? n - 1 : s );
	}

	/**
	 * Rotation turning the model's forward (-z) to the body's direction (the driving direction
	 * turned by slipAngle), and the position.
	 */
	private void updateTransform()
	{
		double a = slipAngle * Math.PI / 2048;
		float cos = ( float ) Math.cos( a ), sin = ( float ) Math.sin( a );
		float fx = velocity.x * cos + velocity.z * sin;
		float fz = velocity.z * cos - velocity.x * sin;
		transform.set( new float[] { -fz, 0, -fx, position.x, 0, 1, 0, position.y, fx, 0, -fz, position.z, 0, 0, 0, 1 } );
	}

	/**
	 * Lays out the car's effect quads in Renderer.effectMeshes[effectIndex], in model space: a shadow under
	 * the body and three smoke puffs behind it that grow while drifting.
	 */
	void updateEffects()
	{
		if ( Renderer.effectMeshes == null || Renderer.effectMeshes[effectIndex] == null )
		{
			return;
		}
		int[] q = new int[ 4 * 12 ];
		int[] shadow = { -HALF_WIDTH, 2, -140, HALF_WIDTH, 2, -140, HALF_WIDTH, 2, 140, -HALF_WIDTH, 2, 140 };
		System.arraycopy( shadow, 0, q, 0, 12 );
		for ( int k = 1; k < 4; ++k )
		{
			int size = drifting ? 20 + k * 10 + driftTicks % 8 : 0;
			int z = 150 + k * 50;
			int x = -driftDirection * 40;
			int[] puff = { x - size, 40 + size, z, x + size, 40 + size, z, x + size, 40 - size, z, x - size, 40 - size, z };
			System.arraycopy( puff, 0, q, k * 12, 12 );
		}
		short[] uv = { 0, 0, 64, 0, 64, 64, 0, 64, 64, 0, 128, 0, 128, 64, 64, 64, 64, 0, 128, 0, 128, 64, 64, 64, 64, 0, 128, 0, 128,
				64, 64, 64 };
		Renderer.effectMeshes[effectIndex].setQuads( q, null, uv, 4, 1 );
	}

	/** Gives the body its own texture for this track. */
	void applyPalette( Track track )
	{
		if ( Renderer.meshes != null && Renderer.meshes[meshIndex] != null )
		{
			Renderer.meshes[meshIndex].setTexture( 0, Renderer.textures[textureId] );
		}
	}

	private void writeKeyframe( byte[] data, int o )
	{
		putInt( data, o, Float.floatToIntBits( position.x ) );
		putInt( data, o + 4, Float.floatToIntBits( position.y ) );
		putInt( data, o + 8, Float.floatToIntBits( position.z ) );
		putInt( data, o + 12, Float.floatToIntBits( velocity.x ) );
		putInt( data, o + 16, Float.floatToIntBits( velocity.z ) );
		putInt( data, o + 20, Float.floatToIntBits( state.forwardSpeed ) );
		putInt( data, o + 24, Float.floatToIntBits( state.speedY ) );
		putInt( data, o + 28, slipAngle );
		putInt( data, o + 32, heading );
		putInt( data, o + 36, segment );
		putInt( data, o + 40, enables | ( drifting ? 16 : 0 ) | ( driftDirection + 1 ) << 5 | air << 8 | driftTicks << 16 | boostTicks << 24 );
	}

	private void readKeyframe( byte[] data, int o )
	{
		position.set( Float.intBitsToFloat( getInt( data, o ) ), Float.intBitsToFloat( getInt( data, o + 4 ) ),
				Float.intBitsToFloat( getInt( data, o + 8 ) ) );
		velocity.set( Float.intBitsToFloat( getInt( data, o + 12 ) ), 0, Float.intBitsToFloat( getInt( data, o + 16 ) ) );
		state.forwardSpeed = Float.intBitsToFloat( getInt( data, o + 20 ) );
		state.speedY = Float.intBitsToFloat( getInt( data, o + 24 ) );
		slipAngle = getInt( data, o + 28 );
		heading = getInt( data, o + 32 );
		segment = getInt( data, o + 36 );
		int packed = getInt( data, o + 40 );
		enables = packed & 15;
		drifting = ( packed & 16 ) != 0;
		driftDirection = ( packed >> 5 & 3 ) - 1;
		air = packed >> 8 & 255;
		driftTicks = packed >> 16 & 255;
		boostTicks = packed >>> 24;
	}

	private static void putInt( byte[] data, int o, int v )
	{
		data[o] = ( byte ) ( v >> 24 );
		data[o + 1] = ( byte ) ( v >> 16 );
		data[o + 2] = ( byte ) ( v >> 8 );
		data[o + 3] = ( byte ) v;
	}

	private static int getInt( byte[] data, int o )
	{
		return ( data[o] << 24 ) | ( data[o + 1] & 255 ) << 16 | ( data[o + 2] & 255 ) << 8 | ( data[o + 3] & 255 );
	}

	private static void putShort( byte[] data, int o, int v )
	{
		data[o] = ( byte ) ( v >> 8 );
		data[o + 1] = ( byte ) v;
	}

	private static int getShort( byte[] data, int o )
	{
		return ( short ) ( ( data[o] << 8 ) | ( data[o + 1] & 255 ) );
	}

	/** Whether the body is drawn: shown by the scene and not culled. */
	static boolean isVisible( Car car )
	{
		return car.state.visible && !car.culled;
	}

	static void setVisible( Car car, boolean visible )
	{
		car.state.visible = visible;
	}

	/** The player's keys can drive it: the player has it and its wheels are on the road. */
	static boolean canSteer( Car car )
	{
		return ( car.flags & 7 ) == PLAYER && car.air == 0;
	}

	/** Frames in the air, 0 on the road. */
	static int airState( Car car )
	{
		return car.air;
	}

	/** What the wheels run on: 0 road, 1 the kerb along the wall. */
	static int surface( Car car )
	{
		return car.kerb ? 1 : 0;
	}

	static SpriteState getState( Car car )
	{
		return car.state;
	}

	/** Sets the car's local velocity (model space, -z forward); its forward part becomes the speed. */
	static void setLocalVelocity( Car car, Vec3 v )
	{
		car.state.speedX = v.x;
		car.state.speedY = v.y;
		car.state.speedZ = v.z;
		car.state.forwardSpeed = -v.z;
	}

	/** Top speed in km/h. */
	static void setMaxSpeed( Car car, short kmh )
	{
		car.maxSpeed = kmh;
	}

	static void setSteering( Car car, boolean on )
	{
		car.enables = on ? car.enables | CAN_STEER : car.enables & ~CAN_STEER;
	}

	static void setThrottle( Car car, boolean on )
	{
		car.enables = on ? car.enables | CAN_GAS : car.enables & ~CAN_GAS;
	}

	static void setBraking( Car car, boolean on )
	{
		car.enables = on ? car.enables | CAN_BRAKE : car.enables & ~CAN_BRAKE;
	}

	static void setDriftControl( Car car, boolean on )
	{
		car.enables = on ? car.enables | CAN_DRIFT : car.enables & ~CAN_DRIFT;
	}
}

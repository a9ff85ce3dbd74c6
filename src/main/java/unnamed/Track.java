package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Transform;

/**
 * One course map and the stage driven on it. The road is a chain of segments read from
 * path + "course.txt" (see load). Each segment holds 16 ints in vertices, fixed point with 4096 =
 * 1 unit: 0-2 and 3-5 the right and left road edge where it starts, 6-8 and 9-11 the left and right
 * edge where it ends (so 0-5 is its start line and 6-11 its end line), 12-14 its direction times
 * 4096 and 15 its turn (4096 per full turn, positive turns left). A stage (a row of
 * RaceScene.getCourseInfo) picks the driving direction, the start, the checkpoints and the goal.
 */
class Track
{
	private static final int	ROAD_QUADS		= 130;	// capacity of the road buffer
	private static final int	WALL_QUADS		= 64;	// capacity of the wall buffer
	private static final int	GUIDE_QUADS		= 32;	// capacity of the guide line buffer
	private static final int	PART_SEGMENTS	= 64;	// segments per scenery part

	/** Segment where the race starts and where the goal line lies. */
	int					startSegment;
	int					goalSegment;
	/** Driven from high segments to low ones. */
	boolean				reversed;
	/** The guide line (racing line with its on-line marker) is shown. */
	boolean				guideVisible;
	/** First segment of the area prepare built last, and of the area the scene uploaded. */
	int					visibleArea;
	int					loadedArea		= -1;
	/** The point the frame's view is built around; cars and parts are placed relative to it. */
	Vec3				cameraTarget	= new Vec3();
	Vec3				origin			= cameraTarget;
	int[]				vertices;
	/** Smallest x, z and largest x, z of the road centre line; scale divides them for the minimap. */
	int[]				bounds;
	int					scale;
	/** Buffers prepare fills around the camera, 12 shorts per quad relative to the area's centre. */
	short[]				roadVerts;
	short[]				roadUvs;		// 8 per quad
	int					roadCount;		// vertices in use, 4 per quad
	short[]				wallVerts;
	int					wallCount;
	boolean				hasGuide;
	short[]				guideVerts;
	int					guideCount;
	boolean				hasMarker;
	/** View transform of the buffers: the camera times their offset from the camera target. */
	Transform			baseTransform	= new Transform();
	/** Renderer.meshes slot of part 0 and Renderer.textures slot of the map texture (road = +1). */
	int					meshBase;
	int					textureBase;
	String				path;
	SlotState[]			parts;
	int					partCount;
	/** Use the second sky image (reversed stages). */
	boolean				altSky;

	private RaceScene	scene;
	private int			width;			// half width of the road
	private int			buildX, buildY, buildZ;
	private int[][]		checkpoints;	// rows [segment, time, passed]
	private int[][]		curves;			// rows [first, last, value] in driving order
	private int			curveIndex;
	private int			curve;
	private int[][]		ranges;			// replay camera ranges, see getRanges

	Track( RaceScene scene, String path )
	{
		this.scene = scene;
		this.path = path;
	}

	/**
	 * Reads the map of the given kind. course.txt holds ints (anything else separates them, '#'
	 * starts a comment): segment length and road half width, then pieces of three ints: segment
	 * count, turn per segment and rise per segment. The road starts at the origin heading +z.
	 */
	void load( int kind, int stage )
	{
		if ( path == null )
		{
			path = "/map/" + kind + "/";
		}
		int[] data = readInts( path + "course.txt" );
		int length = data[0];
		width = data[1];
		int n = 0;
		for ( int i = 2; i + 2 < data.length; i += 3 )
		{
			n += data[i];
		}
		int[] x = new int[ n + 1 ];
		int[] y = new int[ n + 1 ];
		int[] z = new int[ n + 1 ];
		int[] yaw = new int[ n + 1 ];
		int[] turn = new int[ n ];
		int s = 0;
		int angle = 0;
		for ( int i = 2; i + 2 < data.length; i += 3 )
		{
			for ( int k = 0; k < data[i]; ++k, ++s )
			{
				yaw[s] = angle;
				turn[s] = data[i + 1];
				x[s + 1] = x[s] + ( int ) ( length * Math.sin( angle * Math.PI / 2048 ) );
				z[s + 1] = z[s] + ( int ) ( length * Math.cos( angle * Math.PI / 2048 ) );
				y[s + 1] = y[s] + data[i + 2];
				angle += data[i + 1];
			}
		}
		yaw[n] = angle;

		vertices = new int[ n * 16 ];
		bounds = new int[] { Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE };
		for ( s = 0; s < n; ++s )
		{
			int b = s * 16;
			edges( vertices, b, x[s], y[s], z[s], ( yaw[s] + ( s > 0 ? yaw[s - 1] : yaw[s] ) ) / 2, 1 );
			edges( vertices, b + 6, x[s + 1], y[s + 1], z[s + 1], ( yaw[s] + yaw[s + 1] ) / 2, -1 );
			int dx = x[s + 1] - x[s], dy = y[s + 1] - y[s], dz = z[s + 1] - z[s];
			float len = ( float ) Math.sqrt( ( float ) dx * dx + ( float ) dy * dy + ( float ) dz * dz );
			vertices[b + 12] = ( int ) ( dx * 4096 / len );
			vertices[b + 13] = ( int ) ( dy * 4096 / len );
			vertices[b + 14] = ( int ) ( dz * 4096 / len );
			vertices[b + 15] = turn[s];
			bounds[0] = Math.min( bounds[0], x[s] );
			bounds[1] = Math.min( bounds[1], z[s] );
			bounds[2] = Math.max( bounds[2], x[s] );
			bounds[3] = Math.max( bounds[3], z[s] );
		}
		// the whole map is 200 minimap pixels wide
		scale = ( bounds[2] - bounds[0] ) / 200 + 1;
	}

	/**
	 * Writes the two road edges through the point (x, y, z) across the heading yaw: the right edge
	 * first when side is 1, the left edge first when it is -1.
	 */
	private void edges( int[] v, int b, int x, int y, int z, int yaw, int side )
	{
		// right of heading (sin, cos) is (-cos, sin)
		int rx = ( int ) ( -width * Math.cos( yaw * Math.PI / 2048 ) ) * side;
		int rz = ( int ) ( width * Math.sin( yaw * Math.PI / 2048 ) ) * side;
		v[b] = x + rx;
		v[b + 1] = y;
		v[b + 2] = z + rz;
		v[b + 3] = x - rx;
		v[b + 4] = y;
		v[b + 5] = z - rz;
	}

	/**
	 * Allocates the buffers prepare fills and places the scenery parts, one per 64 segments.
	 */
	static void buildMeshes( Track track )
	{
		track.roadVerts = new short[ ROAD_QUADS * 12 ];
		track.roadUvs = new short[ ROAD_QUADS * 8 ];
		for ( int q = 0; q < ROAD_QUADS; ++q )
		{
			short[] uv = { 0, 0, 256, 0, 256, 256, 0, 256 };
			System.arraycopy( uv, 0, track.roadUvs, q * 8, 8 );
		}
		track.wallVerts = new short[ WALL_QUADS * 12 ];
		track.guideVerts = new short[ GUIDE_QUADS * 12 ];
		int n = track.vertices.length / 16;
		track.partCount = ( n + PART_SEGMENTS - 1 ) / PART_SEGMENTS;
		track.parts = new SlotState[ track.partCount ];
		for ( int i = 0; i < track.partCount; ++i )
		{
			SlotState part = new SlotState();
			part.firstSegment = i * PART_SEGMENTS;
			part.lastSegment = Math.min( n, part.firstSegment + PART_SEGMENTS ) - 1;
			part.position = track.vectorAt( ( part.firstSegment + part.lastSegment ) / 2, 0 );
			track.parts[i] = part;
		}
	}

	/**
	 * Reads the stage's row of RaceScene.getCourseInfo: kind, reversed flag, then segment and time
	 * (seconds) pairs from start to goal; the goal's time is 0.
	 */
	void setStage( int stage )
	{
		short[] row = RaceScene.getCourseInfo( scene )[stage];
		reversed = row[1] == 1;
		checkpoints = new int[ ( row.length - 2 ) / 2 ][];
		for ( int i = 0; i < checkpoints.length; ++i )
		{
			checkpoints[i] = new int[] { row[2 + i * 2], row[3 + i * 2] * 100, 0 };
		}
		startSegment = checkpoints[0][0];
		goalSegment = checkpoints[checkpoints.length - 1][0];
		altSky = reversed;
	}

	/**
	 * Builds the stage's curve list and replay camera ranges in driving order and clears the
	 * checkpoint marks.
	 */
	static void applyStage( Track track )
	{
		int n = track.vertices.length / 16;
		int step = track.reversed ? -1 : 1;
		for ( int i = 0; i < track.checkpoints.length; ++i )
		{
			track.checkpoints[i][2] = 0;
		}

		// runs of turning segments, valued -1..-4 for left and 1..4 for right in driving order
		Vector rows = new Vector();
		int[] run = null;
		for ( int s = track.startSegment; s != track.goalSegment + step; s += step )
		{
			int t = track.vertices[clamp( s, n ) * 16 + 15] * step;
			int a = Math.abs( t );
			int value = a < 8 ? 0 : ( a < 24 ? 1 : ( a < 48 ? 2 : ( a < 80 ? 3 : 4 ) ) ) * ( t > 0 ? -1 : 1 );
			if ( run != null && run[2] == value )
			{
				run[1] = s;
			}
			else if ( value != 0 )
			{
				run = new int[] { s, s, value };
				rows.addElement( run );
			}
			else
			{
				run = null;
			}
		}
		track.curves = new int[ rows.size() ][];
		rows.copyInto( track.curves );
		track.curve = 0;
		track.curveIndex = 0;

		// camera ranges of 30 segments from just before the start to past the goal, cycling a
		// fixed roadside camera, a trailing camera and an orbiting camera
		rows = new Vector();
		int from = clamp( track.startSegment - step * 10, n );
		for ( int k = 0; k < 3 || ( track.reversed ? from >= track.goalSegment - 20 : from <= track.goalSegment + 20 ); ++k )
		{
			int to = from + step * 29;
			int lo = Math.min( from, to ), hi = Math.max( from, to );
			int mid = clamp( ( lo + hi ) / 2, n );
			int b = mid * 16;
			// right of the road, half again the half width out from the centre line, 150 or 200 up
			int dx = ( track.vertices[b] - ( track.vertices[b] + track.vertices[b + 3] ) / 2 ) * 3 / 2;
			int dz = ( track.vertices[b + 2] - ( track.vertices[b + 2] + track.vertices[b + 5] ) / 2 ) * 3 / 2;
			switch ( k % 3 )
			{
				case 0:
					rows.addElement( new int[] { 0, lo, hi, mid, dx, 200, dz, 0, 0 } );
					break;
				case 1:
					rows.addElement( new int[] { 1, lo, hi, clamp( from, n ), dx, 150, dz, 600, 0 } );
					break;
				default:
					rows.addElement( new int[] { 2, lo, hi, 700, 500, 1024, 3584 } );
					break;
			}
			from = to + step;
		}
		track.ranges = new int[ rows.size() ][];
		rows.copyInto( track.ranges );
		track.loadedArea = -1;
	}

	private static int clamp( int s, int n )
	{
		return s < 0 ? 0 : ( s >= n ? n - 1 : s );
	}

	/** Checkpoint rows [segment, time in 1/100 s, passed] from start to goal. */
	static int[][] checkpoints( Track track )
	{
		return track.checkpoints;
	}

	/** Curve rows [first segment, last segment, value] in driving order; value < 0 turns left. */
	static int[][] curves( Track track )
	{
		return track.curves;
	}

	static int curveIndex( Track track )
	{
		return track.curveIndex;
	}

	static void setCurveIndex( Track track, int index )
	{
		track.curveIndex = index;
	}

	/** The curve under the player: 0 straight, -1..-4 left, 1..4 right (sharper further out). */
	static int curve( Track track )
	{
		return track.curve;
	}

	static void setCurve( Track track, int value )
	{
		track.curve = value;
	}

	/**
	 * Replay camera ranges in driving order, each covering segments [1]..[2]. Types 0 and 1:
	 * [type, lo, hi, anchor segment, dx, dy, dz, trailing distance, mode]; type 2 (orbit):
	 * [2, lo, hi, distance, height, angle, seek].
	 */
	static int[][] getRanges( Track track )
	{
		return track.ranges;
	}

	/**
	 * kind 0: centre of the segment's start line; kind 1: the driving direction there (unit
	 * length, against the segment order on a reversed stage). A new vector in world units.
	 */
	Vec3 vectorAt( int segment, int kind )
	{
		int b = clamp( segment, vertices.length / 16 ) * 16;
		if ( kind == 0 )
		{
			return new Vec3( ( vertices[b] + vertices[b + 3] ) / 8192.0F, ( vertices[b + 1] + vertices[b + 4] ) / 8192.0F,
					( vertices[b + 2] + vertices[b + 5] ) / 8192.0F );
		}
		float sign = reversed ? -1.0F : 1.0F;
		return new Vec3( sign * vertices[b + 12] / 4096.0F, sign * vertices[b + 13] / 4096.0F, sign * vertices[b + 14] / 4096.0F );
	}

	/**
	 * The dot product of vectorAt(segment, kind) with (x, 0, z), in the units of x and z.
	 * Negative for a car going the wrong way.
	 */
	int directionDot( int segment, int x, int z, int kind )
	{
		Vec3 d = vectorAt( segment, kind );
		return ( ( int ) ( d.x * 4096.0F ) * x + ( int ) ( d.z * 4096.0F ) * z ) >> 12;
	}

	/**
	 * Offset of the racing line from the centre, across to the right: the inside of a curve.
	 */
	private int guideOffset( int segment )
	{
		int t = vertices[segment * 16 + 15];
		return t >= 8 ? -width / 2 : ( t <= -8 ? width / 2 : 0 );
	}

	/**
	 * Whether the point (x, z) of a car on the given segment is on the racing line: 1 on it, 0 off
	 * it, -1 for a segment off the map.
	 */
	int guideLineState( int segment, int x, int z )
	{
		if ( segment < 0 || segment >= vertices.length / 16 )
		{
			return -1;
		}
		int b = segment * 16;
		int cx = ( vertices[b] + vertices[b + 3] ) / 2;
		int cz = ( vertices[b + 2] + vertices[b + 5] ) / 2;
		// right of the direction (dx, dz) is (-dz, dx)
		int across = ( ( x - cx ) * -vertices[b + 14] + ( z - cz ) * vertices[b + 12] ) >> 12;
		return Math.abs( across - guideOffset( segment ) ) <= width / 4 ? 1 : 0;
	}

	/**
	 * Builds the road, wall and guide line buffers for the segments around the camera (back
	 * behind, ahead in front; swapped for a view facing back) when that area changed or a rebuild
	 * is asked for (rebuild, or the scene setting loadedArea to -1), and sets the view transform of the buffers
	 * and the parts in view. loadedArea first takes the area the scene uploaded after the last call.
	 */
	void prepare( int segment, int back, int ahead, CameraRig rig, boolean mirror, boolean rebuild )
	{
		boolean forced = rebuild || loadedArea == -1;
		loadedArea = visibleArea;
		int n = vertices.length / 16;
		if ( mirror != reversed )
		{
			int t = back;
			back = ahead;
			ahead = t;
		}
		int first = clamp( segment - back, n );
		int last = clamp( segment + ahead, n );
		if ( forced || first != visibleArea )
		{
			int c = clamp( segment, n ) * 16;
			buildX = vertices[c];
			buildY = vertices[c + 1];
			buildZ = vertices[c + 2];
			int quads = 0;
			for ( int s = first; s <= last && quads < ROAD_QUADS; ++s, ++quads )
			{
				int b = s * 16;
				// right and left at the start, then left and right at the end
				for ( int k = 0; k < 12; k += 3 )
				{
					put( roadVerts, quads * 12 + k, vertices[b + k], vertices[b + k + 1], vertices[b + k + 2], 0 );
				}
			}
			roadCount = quads * 4;

			// a low wall along each edge
			quads = 0;
			for ( int s = first; s <= last && quads + 1 < WALL_QUADS; ++s, quads += 2 )
			{
				int b = s * 16;
				int o = quads * 12;
				put( wallVerts, o, vertices[b], vertices[b + 1], vertices[b + 2], 0 );
				put( wallVerts, o + 3, vertices[b + 9], vertices[b + 10], vertices[b + 11], 0 );
				put( wallVerts, o + 6, vertices[b + 9], vertices[b + 10], vertices[b + 11], 64 );
				put( wallVerts, o + 9, vertices[b], vertices[b + 1], vertices[b + 2], 64 );
				put( wallVerts, o + 12, vertices[b + 3], vertices[b + 4], vertices[b + 5], 0 );
				put( wallVerts, o + 15, vertices[b + 6], vertices[b + 7], vertices[b + 8], 0 );
				put( wallVerts, o + 18, vertices[b + 6], vertices[b + 7], vertices[b + 8], 64 );
				put( wallVerts, o + 21, vertices[b + 3], vertices[b + 4], vertices[b + 5], 64 );
			}
			wallCount = quads * 4;

			// the racing line, 48 wide, just above the road
			quads = 0;
			for ( int s = first; s < last && quads < GUIDE_QUADS; ++s, ++quads )
			{
				for ( int end = 0; end < 2; ++end )
				{
					int b = ( s + end ) * 16;
					int cx = ( vertices[b] + vertices[b + 3] ) / 2, cy = vertices[b + 1], cz = ( vertices[b + 2] + vertices[b + 5] ) / 2;
					int g = guideOffset( s );
					for ( int side = 0; side < 2; ++side )
					{
						int off = g + ( ( side ^ end ) == 0 ? 24 : -24 );
						put( guideVerts, quads * 12 + end * 6 + side * 3, cx - vertices[b + 14] * off / 4096, cy + 4, cz + vertices[b + 12] * off / 4096, 0 );
					}
				}
			}
			guideCount = quads * 4;
			visibleArea = first;
			if ( forced )
			{
				// makes the scene upload the rebuilt area even when it starts where it did
				loadedArea = -2;
			}
		}
		hasGuide = guideVisible;
		hasMarker = guideVisible;

		// camera times the offset of the build point from the camera target
		baseTransform.set( rig.transform );
		Transform offset = new Transform();
		offset.set( new float[] { 1, 0, 0, buildX / 4096.0F - cameraTarget.x, 0, 1, 0, buildY / 4096.0F - cameraTarget.y, 0, 0, 1,
				buildZ / 4096.0F - cameraTarget.z, 0, 0, 0, 1 } );
		baseTransform.postMultiply( offset );

		for ( int i = 0; i < partCount; ++i )
		{
			SlotState part = parts[i];
			part.visible = part.lastSegment >= first && part.firstSegment <= last;
			if ( Renderer.meshes != null && Renderer.meshes[meshBase + i] != null )
			{
				Renderer.meshes[meshBase + i].setEnabled( part.visible );
			}
		}
	}

	/** Stores a point relative to the build point, lifted by up. */
	private void put( short[] buffer, int o, int x, int y, int z, int up )
	{
		buffer[o] = ( short ) ( x - buildX );
		buffer[o + 1] = ( short ) ( y - buildY + up );
		buffer[o + 2] = ( short ) ( z - buildZ );
	}

	/**
	 * Draws the stage's stretch of road for the minimap, in map pixels (world / scale from the
	 * bounds' corner).
	 */
	void draw( Graphics g )
	{
		g.setColor( 0xFFFFFF );
		int lo = Math.min( startSegment, goalSegment ), hi = Math.max( startSegment, goalSegment );
		int px = 0, pz = 0;
		for ( int s = lo; s <= hi; s += 4 )
		{
			int b = s * 16;
			int x = ( ( vertices[b] + vertices[b + 3] ) / 2 - bounds[0] ) / scale;
			int z = ( ( vertices[b + 2] + vertices[b + 5] ) / 2 - bounds[1] ) / scale;
			if ( s > lo )
			{
				g.drawLine( px, pz, x, z );
			}
			px = x;
			pz = z;
		}
	}

	/** Frees the scenery meshes and the buffers. */
	void release()
	{
		for ( int i = 0; i < partCount; ++i )
		{
			if ( Renderer.meshes != null && Renderer.meshes[meshBase + i] != null )
			{
				Renderer.meshes[meshBase + i].dispose();
				Renderer.meshes[meshBase + i] = null;
			}
		}
		roadVerts = null;
		roadUvs = null;
		wallVerts = null;
		guideVerts = null;
	}

	/**
	 * The ints of a text resource: runs of digits with an optional leading '-'; everything else
	 * separates them and '#' starts a comment that runs to the end of the line.
	 */
	static int[] readInts( String name )
	{
		Vector values = new Vector();
		try
		{
			InputStream in = Track.class.getResourceAsStream( name );
			int c = in.read();
			while ( c >= 0 )
			{
				if ( c == '#' )
				{
					while ( c >= 0 && c != '\n' )
					{
						c = in.read();
					}
				}
				else if ( c == '-' || ( c >= '0' && c <= '9' ) )
				{
					boolean negative = c == '-';
					int v = 0;
					if ( negative )
					{
						c = in.read();
					}
					while ( c >= '0' && c <= '9' )
					{
						v = v * 10 + c - '0';
						c = in.read();
					}
					values.addElement( new Integer( negative ? -v : v ) );
				}
				else
				{
					c = in.read();
				}
			}
			in.close();
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
		int[] r = new int[ values.size() ];
		for ( int i = 0; i < r.length; ++i )
		{
			r[i] = ( ( Integer ) values.elementAt( i ) ).intValue();
		}
		return r;
	}
}

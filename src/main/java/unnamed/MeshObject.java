package unnamed;

import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;

/**
 * A mesh of quads or lines built from fixed-point vertex arrays (4096 = 1 unit): the road, walls
 * and guide line the track refills, the car shadows and smoke, the weather. Meshes have one
 * sub-mesh, so every sub-mesh index is 0. Drawing goes through the M3G stand-in, which draws
 * nothing, so the mesh only keeps its data.
 */
class MeshObject
{
	/** Colour of an untextured mesh, ARGB. */
	int					color		= 0xFFFFFFFF;

	private int			kind;			// 5 textured quads, 3 coloured quads, 2 lines
	private int			textureWidth;
	private int			textureHeight;
	private int[]		vertices;		// x, y, z per vertex
	private short[]		indices;		// quad count, vertices per quad, then the strip indices
	private short[]		uvs;
	private int[]		colors;			// one colour per quad
	private int			count;			// quads (or lines) in use
	private float		lineWidth;
	private Texture2D	texture;
	private boolean		depthWrite	= true;
	private int			priority;
	private int			blending;		// 0 replace, 1 additive
	private Vec3		translation	= new Vec3();
	private Vec3		rotation	= new Vec3();
	private Vec3		scale		= new Vec3( 1, 1, 1 );

	/**
	 * Builds the mesh from count quads of 4 vertices each (indices[0] holds the count).
	 */
	void build( int kind, int textureWidth, int textureHeight, boolean lit, int[] vertices, short[] indices, short[] uvs, int[] colors, int parts )
	{
		this.kind = kind;
		this.textureWidth = textureWidth;
		this.textureHeight = textureHeight;
		this.vertices = vertices;
		this.indices = indices;
		this.uvs = uvs;
		this.colors = colors;
		this.count = indices[0];
	}

	void setTexture( int sub, Texture2D texture )
	{
		this.texture = texture;
	}

	void setDepthWrite( int sub, boolean enable )
	{
		depthWrite = enable;
	}

	void setPriority( int sub, int priority )
	{
		this.priority = priority;
	}

	void setTranslation( int sub, Vec3 v )
	{
		translation.set( v );
	}

	void setRotation( int sub, Vec3 v )
	{
		rotation.set( v );
	}

	void setScale( int sub, Vec3 v )
	{
		scale.set( v );
	}

	void setMode( int sub, int blending )
	{
		this.blending = blending;
	}

	/**
	 * Replaces the vertices from a short buffer of count quads (12 values each). uvs may be null
	 * to keep the current ones.
	 */
	void updateBuffer( short[] buffer, short[] normals, short[] uvs, int count, float lineWidth )
	{
		if ( vertices == null || vertices.length < count * 12 )
		{
			vertices = new int[ count * 12 ];
		}
		for ( int i = count * 12 - 1; i >= 0; --i )
		{
			vertices[i] = buffer[i];
		}
		if ( uvs != null )
		{
			this.uvs = uvs;
		}
		this.count = count;
	}

	/**
	 * Replaces the quads: count quads of 4 vertices (x, y, z) with their uvs.
	 */
	void setQuads( int[] quads, short[] normals, short[] uvs, int count, int parts )
	{
		vertices = quads;
		if ( uvs != null )
		{
			this.uvs = uvs;
		}
		this.count = count;
	}

	/**
	 * Turns the mesh into count line strips of 4 vertices each, drawn width pixels wide.
	 */
	void setLines( int[] lines, short[] normals, short[] uvs, int count, float width )
	{
		kind = 2;
		vertices = lines;
		this.count = count;
		lineWidth = width;
	}

	/**
	 * Draws the mesh with the given model-view transform; highlight draws it in its colour on top.
	 * The M3G stand-in has no drawing call, so nothing reaches the screen.
	 */
	void render( Graphics3D g3d, Transform transform, boolean highlight )
	{
	}

	void release()
	{
		vertices = null;
		indices = null;
		uvs = null;
		colors = null;
		texture = null;
		count = 0;
	}
}

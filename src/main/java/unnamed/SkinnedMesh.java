package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;

/**
 * A model read from an .obac file: car bodies and track scenery. The file is big-endian: int
 * vertex count n, then n times x, y, z shorts (4096 = 1 unit), then n times u, v shorts, then int
 * index count, then that many short vertex indices, three per triangle. Drawing goes through the
 * M3G stand-in, which draws nothing.
 */
class SkinnedMesh
{
	private short[]		positions;
	private short[]		uvs;
	private short[]		triangles;
	private Texture2D[]	textures	= new Texture2D[ 2 ];
	private boolean		enabled		= true;

	void load( byte[] data ) throws IOException
	{
		DataInputStream in = new DataInputStream( new ByteArrayInputStream( data ) );
		int n = in.readInt();
		positions = new short[ n * 3 ];
		for ( int i = 0; i < positions.length; ++i )
		{
			positions[i] = in.readShort();
		}
		uvs = new short[ n * 2 ];
		for ( int i = 0; i < uvs.length; ++i )
		{
			uvs[i] = in.readShort();
		}
		triangles = new short[ in.readInt() ];
		for ( int i = 0; i < triangles.length; ++i )
		{
			triangles[i] = in.readShort();
		}
		in.close();
	}

	/** Slot 0 is the main texture, slot 1 the second (road) texture of scenery. */
	void setTexture( int slot, Texture2D texture )
	{
		textures[slot] = texture;
	}

	void setEnabled( boolean enabled )
	{
		this.enabled = enabled;
	}

	/**
	 * Draws the model with the given model-view transform when enabled. The M3G stand-in has no
	 * drawing call, so nothing reaches the screen.
	 */
	void render( Graphics3D g3d, Transform transform )
	{
		if ( !enabled || positions == null )
		{
			return;
		}
	}

	void dispose()
	{
		positions = null;
		uvs = null;
		triangles = null;
		textures[0] = null;
		textures[1] = null;
	}
}

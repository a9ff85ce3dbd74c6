package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Fog;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Light;
import javax.microedition.m3g.Material;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;

/**
 * Static holder for the M3G scene state. ready is true only between a successful setupViewport and
 * the next release.
 */
public class Renderer
{
	static int		vp		= 0;
	static Vec3		cam_t	= null;		// camera target
	static Vec3		cam_o	= null;		// camera origin
	static Vec3		cam_u	= null;		// camera upvector
	static Vec3		l1_o	= null;
	static Vec3		l2_o	= null;
	static Vec3		l_o		= null;		// light origin
	static float     l_d;
	static byte		l_f = 0;
	static Transform i_xf = null;		// identity
	static Light ambient = null;
	static Light l1      = null;
	static Light l2 = null;
	static Light l3      = null;
	static Light l4      = null;
	static Fog   fog     = null;
	static SkinnedMesh[] pes     = null;
	static Texture2D[]   texs     = null;
	static PolygonMode polygonMode = null;
	static Material material = null;
	static Appearance appearance = null;
	static CompositingMode compositing = null;
	static Camera camera = null;
	static MeshObject[] bos       = null;
	// offset of the image aligned to 8x16 tile dimensions.
	static int          t_xo      = 0;
	static int          t_yo      = 0;
	static Graphics3D   g3d       = null;
	static boolean ready              = false;
	
	static void setupViewport( int width, int height )
	{
		Renderer.ready = false;
		t_xo = width;
		t_yo = height;
		// Rounds the size up to multiples of 8 wide and 16 high. t_xo and t_yo become half the
		// shortfall, so they are zero or negative. Height 250 becomes 256, giving t_yo = -3.
		width = ( width >> 3 ) + ( ( width & 7 ) != 0 ? 1 : 0 ) << 3;
		height = ( height >> 4 ) + ( ( height & 15 ) != 0 ? 1 : 0 ) << 4;
		t_xo = ( t_xo - width ) >> 1;
		t_yo = ( t_yo - height ) >> 1;
		g3d = Graphics3D.getInstance();

		// Without Graphics3D every field is cleared and ready stays false.
		if ( g3d == null )
		{
			release();
		}
		else
		{
			camera = new Camera();
			// The aspect ratio uses the rounded size, not the requested one.
			camera.setPerspective( 90, ( float ) width / height, 0.07324219F, 1.953125F );
			bos = new MeshObject[ 50 ];
			pes = new SkinnedMesh[ 70 ];
			for (int i = 70 - 1; i >= 0; --i) {
				pes[i] = null;
			}
			
			texs = new Texture2D[ 50 ];
			for (int i = 50 - 1; i >= 0; --i) {
				texs[i] = null;
			}
			
			l_d = 2f;
			l1_o = new Vec3( 0, 0, 0 );
			l2_o = new Vec3( 0, 0, 0 );
			l_f = 0;
			cam_o = new Vec3( 0, 0, 0 );
			cam_t = new Vec3( 0, 0, 0 );
			cam_u = new Vec3( 0, 1, 0 );
			l_o = new Vec3( 0, 0, -1 );
			i_xf = new Transform();
			fog = new Fog();
			ambient = new Light();
			l1 = new Light();
			l2 = new Light();
			l3 = new Light();
			l4 = new Light();
			fog.setColor( 0xFFFFFF );
			fog.setMode( Fog.LINEAR );
			fog.setLinear( 5.5F, 150.0F );
			ambient.setMode( Light.AMBIENT );
			ambient.setIntensity( 0.8f );
			ambient.setColor( 0xFFFFFF );

			l2.setMode( Light.DIRECTIONAL );
			l2.setIntensity( 0.66f );			
			l2.setTranslation( Renderer.l_o.x, Renderer.l_o.y,  Renderer.l_o.z );

			l1.setMode( Light.AMBIENT );
			l1.setIntensity( 2 );
			l1.setColor( 0xFFFFFF );

			Renderer.polygonMode = new PolygonMode();
			Renderer.polygonMode.setCulling( PolygonMode.CULL_NONE );
			Renderer.polygonMode.setWinding( PolygonMode.WINDING_CCW );
			Renderer.polygonMode.setShading( PolygonMode.SHADE_FLAT );
			Renderer.polygonMode.setPerspectiveCorrectionEnable( false );
			Renderer.material = new Material();

			// Diffuse and specular colours are set to opaque white.
			Renderer.material.setColor( Material.DIFFUSE, 0xFFFFFFFF );
			Renderer.material.setColor( Material.SPECULAR, 0xFFFFFFFF );

			Renderer.material.setShininess( 100 );
			Renderer.compositing = new CompositingMode();
			Renderer.compositing.setAlphaWriteEnable( true );
			// Replace blending is used, and fragments with alpha below 0.4 are discarded.
			Renderer.compositing.setBlending( CompositingMode.REPLACE );
			Renderer.compositing.setAlphaThreshold( 0.4f );
			Renderer.appearance = new Appearance();
			Renderer.appearance.setFog( ( null ) );
			
			Renderer.appearance.setMaterial( Renderer.material );
			Renderer.appearance.setPolygonMode( Renderer.polygonMode );
			Renderer.appearance.setCompositingMode( Renderer.compositing );
		
			Renderer.ready = true;
		}
	}

	// ---------------------------------------------------------------------------------

	static void release()
	{
		Renderer.ready = false;
		Renderer.g3d = null;
		Renderer.camera = null;

		// Mesh objects are disposed before their references are dropped, while textures are only
		// dereferenced.
		if ( Renderer.bos != null )
		{
			for ( int i = Renderer.bos.length - 1; i >= 0; --i )
			{
				if ( Renderer.bos[i] != null )
				{
					Renderer.bos[i].release();
					Renderer.bos[i] = null;
				}
			}
			Renderer.bos = null;
		}
		if ( Renderer.pes != null )
		{
			for ( int i = Renderer.pes.length - 1; i >= 0; --i )
			{
				if ( Renderer.pes[i] != null )
				{
					Renderer.pes[i].dispose();
				}
				Renderer.pes[i] = null;
			}
			
		}
		Renderer.pes = null;
		if ( Renderer.texs != null )
		{
			for ( int i = Renderer.texs.length - 1; i >= 0; --i )
			{
				Renderer.texs[i] = null;
			}
		}
		Renderer.texs = null;

		Renderer.i_xf = null;
		Renderer.cam_o = null;
		Renderer.cam_t = null;
		Renderer.cam_u = null;
		Renderer.l1_o = null;
		Renderer.l2_o = null;
		Renderer.l_o = null;

		Renderer.ambient = null;
		Renderer.l1 = null;
		Renderer.l3 = null;
		Renderer.l2 = null;
		Renderer.l4 = null;
		Renderer.fog = null;
		Renderer.polygonMode = null;
		Renderer.material = null;
		Renderer.appearance = null;

		Renderer.compositing = null;
	}

	// ---------------------------------------------------------------------------------

	static void setLights( Vec3 l1_o, Vec3 l2_o )
	{
		// Copies into the existing vectors, so setupViewport must have run first. A null argument
		// keeps that light's position, and l_f is set to 1 either way.
		if ( l1_o != null )
		{
			Renderer.l1_o.set( l1_o );
		}

		if ( l2_o != null )
		{
			Renderer.l2_o.set( l2_o );
		}
		Renderer.l_f = 1;
	}

	// ---------------------------------------------------------------------------------

	static Texture2D createTexture( Image image )
	{
		// A null image gives a null texture rather than an exception.
		if ( image == null )
		{
			return null;
		}
		Image2D image2d = new Image2D( Image2D.RGBA, image );

		Texture2D texture2d = new Texture2D( image2d );
		texture2d.setFiltering( Texture2D.FILTER_BASE_LEVEL, Texture2D.FILTER_NEAREST );
		texture2d.setWrapping( Texture2D.WRAP_CLAMP, Texture2D.WRAP_CLAMP );
		texture2d.setBlending( Texture2D.FUNC_MODULATE );
		return texture2d;
	}
}

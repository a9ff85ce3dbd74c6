/*
 * Holds static M3G rendering state for the game. setupViewport rounds the screen size, gets the
 * Graphics3D instance and builds the camera, lights, fog and appearance parts. It also creates
 * empty slot arrays for 70 meshes, 50 textures and 50 effect meshes, and sets ready only when all
 * of these exist. release disposes what the arrays hold, drops everything and clears ready;
 * GameCanvas2.switchScreen calls it on a screen change when ready is set. setLights updates the
 * two stored light positions, and createTexture wraps an Image for M3G.
 */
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

public class Renderer
{
	static int		vp		= 0;
	static Vec3		cameraTarget	= null;		// camera target
	static Vec3		cameraOrigin	= null;		// camera origin
	static Vec3		cameraUp	= null;		// camera upvector
	static Vec3		light1Origin	= null;
	static Vec3		light2Origin	= null;
	static Vec3		lightOrigin		= null;		// light origin
	static float     l_d;
	static byte		lightsSet = 0;
	static Transform identity = null;		// identity
	static Light ambient = null;
	static Light brightAmbient      = null;
	static Light directional = null;
	static Light l3      = null;
	static Light l4      = null;
	static Fog   fog     = null;
	static SkinnedMesh[] meshes     = null;
	static Texture2D[]   textures     = null;
	static PolygonMode polygonMode = null;
	static Material material = null;
	static Appearance appearance = null;
	static CompositingMode compositing = null;
	static Camera camera = null;
	static MeshObject[] effectMeshes       = null;
	// offset of the image aligned to 8x16 tile dimensions.
	static int          offsetX      = 0;
	static int          offsetY      = 0;
	static Graphics3D   g3d       = null;
	static boolean ready              = false;
	
	static void setupViewport( int width, int height )
	{
		Renderer.ready = false;
		offsetX = width;
		offsetY = height;
		// Rounds the size up to multiples of 8 wide and 16 high. offsetX and offsetY become half the
		// shortfall, so they are zero or negative. Height 250 becomes 256, giving offsetY = -3.
		width = ( width >> 3 ) + ( ( width & 7 ) != 0 ? 1 : 0 ) << 3;
		height = ( height >> 4 ) + ( ( height & 15 ) != 0 ? 1 : 0 ) << 4;
		offsetX = ( offsetX - width ) >> 1;
		offsetY = ( offsetY - height ) >> 1;
		g3d = Graphics3D.getInstance();

		// Without a Graphics3D instance, everything is released and ready stays false.
		if ( g3d == null )
		{
			release();
		}
		else
		{
			camera = new Camera();
			// The aspect ratio uses the rounded size, not the real screen size.
			camera.setPerspective( 90, ( float ) width / height, 0.07324219F, 1.953125F );
			effectMeshes = new MeshObject[ 50 ];
			meshes = new SkinnedMesh[ 70 ];
			// New Java arrays already hold null; these loops only restate it.
			for (int i = 70 - 1; i >= 0; --i) {
				meshes[i] = null;
			}
			
			textures = new Texture2D[ 50 ];
			for (int i = 50 - 1; i >= 0; --i) {
				textures[i] = null;
			}
			
			l_d = 2f;
			light1Origin = new Vec3( 0, 0, 0 );
			light2Origin = new Vec3( 0, 0, 0 );
			// lightsSet stays 0 until setLights runs.
			lightsSet = 0;
			cameraOrigin = new Vec3( 0, 0, 0 );
			cameraTarget = new Vec3( 0, 0, 0 );
			cameraUp = new Vec3( 0, 1, 0 );
			lightOrigin = new Vec3( 0, 0, -1 );
			identity = new Transform();
			fog = new Fog();
			ambient = new Light();
			brightAmbient = new Light();
			directional = new Light();
			// l3 and l4 keep the default Light settings.
			l3 = new Light();
			l4 = new Light();
			// The fog is configured as white and linear but not attached, since the appearance
			// below sets fog to null.
			fog.setColor( 0xFFFFFF );
			fog.setMode( Fog.LINEAR );
			fog.setLinear( 5.5F, 150.0F );
			ambient.setMode( Light.AMBIENT );
			ambient.setIntensity( 0.8f );
			ambient.setColor( 0xFFFFFF );

			directional.setMode( Light.DIRECTIONAL );
			directional.setIntensity( 0.66f );			
			// The directional light is placed at lightOrigin, which is (0, 0, -1) after setup.
			directional.setTranslation( Renderer.lightOrigin.x, Renderer.lightOrigin.y,  Renderer.lightOrigin.z );

			brightAmbient.setMode( Light.AMBIENT );
			// brightAmbient's intensity of 2 is 2.5 times ambient's 0.8.
			brightAmbient.setIntensity( 2 );
			brightAmbient.setColor( 0xFFFFFF );

			Renderer.polygonMode = new PolygonMode();
			Renderer.polygonMode.setCulling( PolygonMode.CULL_NONE );
			Renderer.polygonMode.setWinding( PolygonMode.WINDING_CCW );
			Renderer.polygonMode.setShading( PolygonMode.SHADE_FLAT );
			// No culling, so both faces draw; shading is flat, with no perspective correction.
			Renderer.polygonMode.setPerspectiveCorrectionEnable( false );
			Renderer.material = new Material();

			Renderer.material.setColor( Material.DIFFUSE, 0xFFFFFFFF );
			Renderer.material.setColor( Material.SPECULAR, 0xFFFFFFFF );

			Renderer.material.setShininess( 100 );
			Renderer.compositing = new CompositingMode();
			Renderer.compositing.setAlphaWriteEnable( true );
			Renderer.compositing.setBlending( CompositingMode.REPLACE );
			// With REPLACE blending, fragments whose alpha is under 0.4 are dropped, and the rest
			// overwrite the target, alpha included.
			Renderer.compositing.setAlphaThreshold( 0.4f );
			Renderer.appearance = new Appearance();
			Renderer.appearance.setFog( null );
			
			Renderer.appearance.setMaterial( Renderer.material );
			Renderer.appearance.setPolygonMode( Renderer.polygonMode );
			Renderer.appearance.setCompositingMode( Renderer.compositing );
		
			Renderer.ready = true;
		}
	}

	// ---------------------------------------------------------------------------------

	static void release()
	{
		// ready is cleared first. The null checks let release run even when setupViewport never
		// finished or release already ran.
		Renderer.ready = false;
		Renderer.g3d = null;
		Renderer.camera = null;

		if ( Renderer.effectMeshes != null )
		{
			for ( int i = Renderer.effectMeshes.length - 1; i >= 0; --i )
			{
				if ( Renderer.effectMeshes[i] != null )
				{
					Renderer.effectMeshes[i].release();
					Renderer.effectMeshes[i] = null;
				}
			}
			Renderer.effectMeshes = null;
		}
		if ( Renderer.meshes != null )
		{
			for ( int i = Renderer.meshes.length - 1; i >= 0; --i )
			{
				if ( Renderer.meshes[i] != null )
				{
					// Meshes are disposed and effect meshes released before their slots are
					// nulled, while textures are only dropped.
					Renderer.meshes[i].dispose();
				}
				Renderer.meshes[i] = null;
			}
			
		}
		// meshes and textures are nulled whether or not they were set.
		Renderer.meshes = null;
		if ( Renderer.textures != null )
		{
			for ( int i = Renderer.textures.length - 1; i >= 0; --i )
			{
				Renderer.textures[i] = null;
			}
		}
		Renderer.textures = null;

		Renderer.identity = null;
		Renderer.cameraOrigin = null;
		Renderer.cameraTarget = null;
		Renderer.cameraUp = null;
		Renderer.light1Origin = null;
		Renderer.light2Origin = null;
		Renderer.lightOrigin = null;

		Renderer.ambient = null;
		Renderer.brightAmbient = null;
		Renderer.l3 = null;
		Renderer.directional = null;
		Renderer.l4 = null;
		Renderer.fog = null;
		Renderer.polygonMode = null;
		Renderer.material = null;
		Renderer.appearance = null;

		Renderer.compositing = null;
	}

	// ---------------------------------------------------------------------------------

	static void setLights( Vec3 light1Origin, Vec3 light2Origin )
	{
		// Copies into the existing vectors, so setupViewport must have run first. A null argument
		// keeps that light's position, and lightsSet is set to 1 either way.
		if ( light1Origin != null )
		{
			Renderer.light1Origin.set( light1Origin );
		}

		if ( light2Origin != null )
		{
			Renderer.light2Origin.set( light2Origin );
		}
		Renderer.lightsSet = 1;
	}

	// ---------------------------------------------------------------------------------

	static Texture2D createTexture( Image image )
	{
		// A null image gives a null texture instead of an error.
		if ( image == null )
		{
			return null;
		}
		Image2D image2d = new Image2D( Image2D.RGBA, image );

		Texture2D texture2d = new Texture2D( image2d );
		// Base-level nearest filtering means no mipmaps are used, and edges are clamped. MODULATE
		// multiplies the texel by the lit fragment colour.
		texture2d.setFiltering( Texture2D.FILTER_BASE_LEVEL, Texture2D.FILTER_NEAREST );
		texture2d.setWrapping( Texture2D.WRAP_CLAMP, Texture2D.WRAP_CLAMP );
		texture2d.setBlending( Texture2D.FUNC_MODULATE );
		return texture2d;
	}
}

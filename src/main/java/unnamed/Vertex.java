/*
 * Stores a vertex of its owning Car, with the int position read in 1/4096 units (x 2048 becomes
 * 0.5) and the normal starting at (0, 0, -1).
 */
package unnamed;

final class Vertex
{
	public final Vec3				position;
	public final short				flags;
	public final boolean			locked;
	public Vec3						normal;
	public int				weight;
	final Car owner;

	public Vertex( Car owner, int x, int y, int z, int flags, boolean locked )
	{
		super();
		this.owner = owner;
		this.position = new Vec3( ( float ) x / 4096f, ( float ) y / 4096f,
				( float ) z / 4096f );
		this.flags = (short) flags;
		this.locked = locked;

		this.normal = new Vec3( 0, 0, -1 );
	}

}

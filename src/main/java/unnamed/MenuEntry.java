/*
 * Holds an int id, an enabled flag, a text label and a Point.
 */
package unnamed;

class MenuEntry
{
	int																	id;
	
	boolean																enabled;
	String																label;
	Point																child;
}

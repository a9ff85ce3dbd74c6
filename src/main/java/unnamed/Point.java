/*
 * Plain holder for two int coordinates, x and y, each zero until assigned.
 */
package unnamed;

class Point
{
	int																	x, y;
}

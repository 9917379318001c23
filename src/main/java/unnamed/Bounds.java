/*
 * Holds the left, top, right and bottom edges of a rectangle as shorts.
 */
package unnamed;

public class Bounds
{
	short left;
	short top;
	short right;
	short bottom;
	
	public Bounds(short left2, short top2, short right2, short bottom2)
	{
		this.left = left2;
		this.top = top2;
		this.right = right2;
		this.bottom = bottom2;
	}
}

package unnamed;

/**
 * Edge coordinates are kept as shorts, limited to -32768 to 32767.
 */
public class Bounds
{
	short left;
	short top;
	short right;
	short bottom;
	
	public Bounds(short left, short top, short right, short bottom)
	{
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}
}

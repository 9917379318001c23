/*
 * Rectangle with an index and flag; construction fills bounds and sets enabled to true.
 */
package unnamed;

public class Region2
{

  public Rect2  bounds;
  public int    index;
  public boolean enabled;


  Region2( int x, int y, int w, int h, int i )
  {
    bounds = new Rect2(  );
    bounds.set( x, y, w, h );
    index = i;
    enabled = true;
  }

}

/*
 * Holds tile grid sizes and two short tile arrays for a GameScreen3; only world is set on
 * construction.
 */
package unnamed;

public class MapState
{

  int               tileCols, tileRows;
  short[][]         tileIndices, collisionB;
  GameScreen3            world;


  public MapState( GameScreen3 world )
  {
    this.world = world;
  }

}

package unnamed;

/**
 * Plain holder: only world is set on construction, and both grids start null.
 */
public class MapState
{

  int               tileX, tileY;
  short[][]         tileIndices, collisionB;
  GameScreen3            world;


  public MapState( GameScreen3 world )
  {
    this.world = world;
  }

}

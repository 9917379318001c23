package unnamed;

/**
 * Source rectangle of one tile picture in TileMap: position and size in the image.
 */
public class TileFrame
{
  short srcX;
  short srcY;
  short width;
  short height;
}

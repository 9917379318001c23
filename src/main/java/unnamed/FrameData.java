/*
 * Field holder for a frame's size, flags and child TileInfo entries.
 */
package unnamed;

public class FrameData
{
  short tileCount;
  short width;
  short height;
  short bottom;
  short flags;
  TileInfo[] children;
}

package unnamed;

/**
 * Bounds are stored as shorts, so each edge is limited to -32768..32767.
 */
public class FrameData
{
  short left;
  short top;
  short right;
  short bottom;
  short flags;
  TileInfo[] children;
}

/*
 * Field holder for a frame count, size and FrameData array.
 */
package unnamed;

public class Sequence
{
  int frameCount;
  int width;
  int height;
  FrameData[] frames;
}

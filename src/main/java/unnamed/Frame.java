/*
 * Plain field holder for one frame; it has no methods.
 */
package unnamed;

public class Frame
{
  short index;
  byte flags;
  int startTime;
  int endTime;
  int delay;
  boolean reversed;
}

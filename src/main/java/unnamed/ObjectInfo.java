/*
 * Plain record of an object's type, activity, offsets, state, frame and timer.
 */
package unnamed;

public class ObjectInfo { 
  int           type;
  boolean       active;
  short         offsetX, offsetY;
  byte          state;
  int           frameIndex;
  int           timer;
}

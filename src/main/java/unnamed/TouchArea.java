/*
 * A rectangular touch target whose input state is written to pending fields and copied into the
 * current fields by commitPending under one lock. The three factories differ only in the kind they
 * pass (0, 1 or 2), and the shaped variant also sets shape and radius. Every area starts enabled,
 * while visible starts false.
 */
package unnamed;

public class TouchArea
{
  /**
   * Static, so commits from every area are serialized on the same monitor.
   */
  private static final Object lock = new Object();
  public int x;
  public int y;
  public int width;
  public int height;
  public byte shape;
  public int radius;
  public byte group;
  public boolean enabled;
  public boolean visible;
  public byte kind;
  boolean wasPressed;
  boolean pressed;
  int lastTouchIndex;
  short touchDelay;
  boolean[] pressedStates;
  boolean[] releasedStates;
  boolean dragging;
  boolean hovering;
  long lastTime;
  PointerState listener;
  boolean pendingPressed;
  boolean pendingEnter;
  byte pendingAction;
  byte action;
  
  public TouchArea(byte kind, byte group)
  {
    this.kind = kind;
    this.group = group;
    this.enabled = true;
    this.lastTime = System.currentTimeMillis();
  }
  
  public static TouchArea createButton(byte group, int x, int y, int width, int height)
  {
    TouchArea area = new TouchArea((byte)0, group);
    area.x = x;
    area.y = y;
    area.width = width;
    area.height = height;
    return area;
  }
  
  public static TouchArea createShapedButton(byte group, int x, int y, int width, int height, byte shape, int radius)
  {
    TouchArea area = new TouchArea((byte)2, group);
    area.x = x;
    area.y = y;
    area.width = width;
    area.height = height;
    area.shape = shape;
    area.radius = radius;
    return area;
  }
  
  public static TouchArea createArea(byte group, int x, int y, int width, int height)
  {
    TouchArea area = new TouchArea((byte)1, group);
    area.x = x;
    area.y = y;
    area.width = width;
    area.height = height;
    return area;
  }
  
  // Copies the input state gathered since the last call and clears the one-shot parts.
  void commitPending()
  {
    synchronized (lock)
    {
      // pendingPressed is not cleared, so the same value is copied again on the next commit unless
      // it is set in between.
      this.action = this.pendingAction;
      this.pressed = this.pendingPressed;
      this.wasPressed = this.pendingEnter;
      this.pendingAction = 0;
      this.pendingEnter = false;
    }
  }
  
  public boolean contains(int pointX, int pointY)
  {
    // Bounds are half-open: with x 10 and width 20, points 10 to 29 match but 30 does not; shape
    // and radius are not consulted.
    return (pointX >= this.x) && (pointX < this.x + this.width) && (pointY >= this.y) && (pointY < this.y + this.height);
  }
}

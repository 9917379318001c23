/*
 * Per-scene options whose defaults come from the field initializers; copyFrom copies all seven
 * fields from another instance. BaseScene reads regionCapacity to size its key-region array.
 */
package unnamed;

public class GameConfig
{
  public long timeout = 10L;
  public boolean repeating = false;
  public boolean activateOnShow = true;
  public boolean restartOnResume = true;
  public boolean destroyOnLeave = false;
  public boolean notifyFocus = true;
  public int regionCapacity = 0;
  
  GameConfig() {}
  
  void copyFrom(GameConfig other)
  {
    this.timeout = other.timeout;
    this.repeating = other.repeating;
    this.activateOnShow = other.activateOnShow;
    this.restartOnResume = other.restartOnResume;
    this.destroyOnLeave = other.destroyOnLeave;
    this.notifyFocus = other.notifyFocus;
    this.regionCapacity = other.regionCapacity;
  }
}

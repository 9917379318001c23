package unnamed;

public class GameConfig
{
  public long timeout = 10L;
  public boolean paused = false;
  public boolean soundEnabled = true;
  public boolean vibrate = true;
  public boolean debug = false;
  public boolean showFps = true;
  public int regionCapacity = 0;
  
  GameConfig() {}
  
  /**
   * Copies every field. Any new field must be added here too.
   */
  void copyFrom(GameConfig other)
  {
    this.timeout = other.timeout;
    this.paused = other.paused;
    this.soundEnabled = other.soundEnabled;
    this.vibrate = other.vibrate;
    this.debug = other.debug;
    this.showFps = other.showFps;
    this.regionCapacity = other.regionCapacity;
  }
}

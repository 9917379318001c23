/*
 * Base for scenes: subclasses override the empty hook methods, and every scene shares one static
 * GameEngine listener and one static context object. notifyEvent forwards an index and a flag to
 * the listener's setPendingIndex and does nothing while no listener is set. Each scene keeps its
 * own GameConfig and a list of key regions counted by keyRegionCount.
 */
package unnamed;

public abstract class BaseScene
{
  static GameEngine listener;
  static Object context;
  int slotIndex = 0;
  int previousIndex = -1;
  boolean active = true;
  
  int keyFlags = 0;
  protected GameConfig settings = new GameConfig();
  
  public Region2[] keyRegions = null;
  public int keyRegionCount = 0;
  
  protected void notifyEvent(int index, boolean flag)
  {
    if (listener != null) {
      listener.setPendingIndex(index, flag);
    }
  }
  
  protected void onFocus(boolean focused) {}
  
  public Region2 getKeyRegion(int index)
  {
    return index < this.keyRegionCount ? this.keyRegions[index] : null;
  }
  
  public void disableRegion(int index)
  {
    if (index < this.keyRegionCount) {
      this.keyRegions[index].enabled = false;
    }
  }
  
  public void enableRegion(int index)
  {
    if (index < this.keyRegionCount) {
      this.keyRegions[index].enabled = true;
    }
  }
  
  protected void onKeyEvent(int keyCode) {}
  
  protected void onPause() {}
  
  protected void onVisibility(boolean visible) {}
  
  protected void onCreate() {}
  
  protected Object getContext()
  {
    return context;
  }
  
  public int getKeyRegionCount()
  {
    return this.keyRegionCount;
  }
  
  public void addKeyRegion(int keyCode, int x, int y, int width, int height)
  {
    System.out.println("keyRegions = " + this.keyRegions);
    if (this.keyRegions == null)
    {
      this.keyRegionCount = 0;
      // The array is sized once, from settings.regionCapacity at the first add, so that capacity
      // must be set beforehand and must cover every later add.
      this.keyRegions = new Region2[this.settings.regionCapacity];
    }
    this.keyRegions[this.keyRegionCount] = new Region2(keyCode, x, y, width, height);
    this.keyRegionCount += 1;
  }
  
  public void destroy() {}
  
  protected void onDraw() {}
  
  protected void onTick(int delta) {}
}

/*
 * Contract for a media player that can be prepared, started, stopped, adjusted, seeked and closed;
 * MediaManager returns FileTask objects through it.
 */
package unnamed;

public abstract interface Player
{
  public abstract int getState();
  
  public abstract void close();
  
  public abstract void start();
  
  public abstract void stop();
  
  public abstract void setVolume(int volume);
  
  public abstract void setLoopCount(int count);
  
  public abstract long seekTo(long position);
  
  public abstract void prepareAsync();
  
  public abstract void prepare();
}

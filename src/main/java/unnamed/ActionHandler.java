package unnamed;

/**
 * The sound slots that SoundController plays; only isPlaying returns a value.
 */
public interface ActionHandler {
  public abstract void unload(int slot);
  public abstract void load(int slot, int resId, int loopCount, int unused);
  public abstract boolean isPlaying(int slot);
  public abstract void play(int group, int slot);
  public abstract void stop(int group);
}

package unnamed;

/**
 * Callback interface; onQuery alone returns a value, a boolean for the given int.
 */
public interface ActionHandler {
  public abstract void onAction(int i);
  public abstract void onRegion(int i, int j, int k, int l);
  public abstract boolean onQuery(int i);
  public abstract void onPointer(int i, int j);
  public abstract void onRelease(int x);
}

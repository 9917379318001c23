package unnamed;

/**
 * Something ScreenManager can show: a GameCanvas or an Overlay.
 */
public abstract class Component {

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract boolean isShown();

    /**
     * Tells the component of a pointer press at x, y.
     */
    protected void pointerPressed(int x, int y) {
    }

    /**
     * Tells the component that its size changed to width x height.
     */
    protected void sizeChanged(int width, int height) {
    }
}

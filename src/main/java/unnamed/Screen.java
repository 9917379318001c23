package unnamed;

/**
 * Per-frame timer: GameMain calls update() once per paint, and getElapsed() gives the milliseconds
 * between the last two updates. reset() starts a new measurement.
 */
public class Screen {
    private long last = System.currentTimeMillis();
    private int elapsed;

    public void reset() {
        last = System.currentTimeMillis();
        elapsed = 0;
    }

    public void update() {
        long now = System.currentTimeMillis();
        elapsed = (int) (now - last);
        last = now;
    }

    public int getElapsed() {
        return elapsed;
    }
}

package unnamed;

/**
 * The clock of the timed mode (levelMode 0). update() measures the time since reset(); a frame
 * that must not count calls setElapsed(elapsed()), which moves the start so the clock stands
 * still. getSeconds() gives the seconds left of the level's limit.
 */
public class GameTimer {
    public boolean expired;
    private int limit;
    private long start = System.currentTimeMillis();
    private long elapsed;

    public void setLimit(int seconds) {
        limit = seconds;
    }

    public void reset() {
        expired = false;
        elapsed = 0L;
        start = System.currentTimeMillis();
    }

    public void update() {
        elapsed = System.currentTimeMillis() - start;
    }

    public long elapsed() {
        return elapsed;
    }

    public void setElapsed(long ms) {
        elapsed = ms;
        start = System.currentTimeMillis() - ms;
    }

    public int getSeconds() {
        return limit - (int) (elapsed / 1000L);
    }
}

/*
 * Base for media players that report numeric states: 0 closed, 100 unrealized, 200 realized, 300
 * prefetched and 400 started, as stateName names them. Subclasses supply getState and the doStart,
 * doStop, deallocate and releaseResources steps. start, stop and close wrap these steps, tell
 * listeners about each outcome and turn failures into error events. The loop-count and media-time
 * checks let subclasses refuse calls in states that do not support them.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class Task implements Player {
    protected final String contentType;

    private final List listeners = new ArrayList();

    /**
     * Defaults to playing once; volatile, so a new count is seen by other threads.
     */
    protected volatile int loopCount = 1;

    protected final int uid;

    private List pending = new ArrayList();

    protected Task(String contentType, int uid) {
        this.contentType = contentType;
        this.uid = uid;
    }

    /**
     * Refuses closed and started players and a count of 0; negative counts pass.
     */
    protected void checkLoopCount(int count) {
        if (getState() == 0) {
            throw new IllegalStateException("CLOSED state does not support setLoopCount");
        } else if (getState() == 400) {
            throw new IllegalStateException("STARTED state does not support setLoopCount");
        } else if (count == 0) {
            throw new IllegalArgumentException("loop count invalid: " + count);
        }
    }

    protected void checkMediaTime(long time) {
        if (getState() == 100) {
            throw new IllegalStateException("UNREALIZED state does not support setMediaTime");
        } else if (getState() == 0) {
            throw new IllegalStateException("CLOSED state does not support setMediaTime");
        }
    }

    @Override
    public void close() {
        // Already closed players are left alone. Each step runs in its own try, so a failure is
        // reported as an error event and the later steps still run; the closed event follows in
        // all cases.
        if (getState() != 0) {
            try {
                stop();
            } catch (Exception ex) {
                notifyListeners("error", ex);
            }
            try {
                deallocate();
            } catch (Exception ex) {
                notifyListeners("error", ex);
            }
            try {
                releaseResources();
            } catch (Exception ex) {
                notifyListeners("error", ex);
            }
            setState(0);
            notifyListeners("closed", null);
        }
    }

    protected abstract void deallocate();

    protected abstract void doStart();

    protected abstract void doStop();

    public String getContentType() {
        return contentType;
    }

    @Override
    public abstract int getState();

    protected void handleError(Exception ex) {
        failWith(ex, null);
    }

    /**
     * The message joins the cause's text, the optional msg after a space, and " on " followed by
     * this player's toString.
     */
    protected void failWith(Exception ex, String msg) {
        // PlayerException is thrown without being declared
        throw sneakyThrow(new PlayerException(ex.toString() + (msg != null ? " " + msg : "") + " on " + this));
    }

    protected void notifyListeners(String eventType, Object eventData) {
        EventListener listener = null;
        List listenerList = null;

        // Only the lookup is locked; listeners are called after the block, from a copy when there
        // are several, so a listener may change the list or call back without blocking on the
        // lock.
        synchronized (listeners) {
            final int listenerCount = listeners.size();
            if (listenerCount == 1)
                listener = (EventListener) listeners.get(0);
            else if (listenerCount > 1)
                listenerList = new ArrayList(listeners);
        }

        if (listener != null)
            listener.onEvent(this, eventType, eventData);
        else if (listenerList != null)
            for (Iterator it = listenerList.iterator(); it.hasNext(); )
                ((EventListener) it.next()).onEvent(this, eventType, eventData);
    }

    @Override
    public void prepare() {
    }

    @Override
    public void prepareAsync() {
    }

    protected abstract void releaseResources();

    @Override
    public void start() {
        // Starting a started player does nothing. A failure is reported as an error event and then
        // thrown through handleError.
        if (getState() == 400)
            return;
        try {
            doStart();
            setState(400);
            notifyListeners("started", Integer.valueOf(0));
        } catch (Exception ex) {
            notifyListeners("error", ex);
            handleError(ex);
        }
    }

    private void setState(int state) {
    }

    @Override
    public void stop() {
        // Only a started player is stopped; unlike start, a failure here is reported as an event
        // but not thrown.
        if (getState() == 400) {
            try {
                doStop();
                setState(300);
                notifyListeners("stopped", Long.valueOf(-1L));
            } catch (Exception ex) {
                notifyListeners("error", ex);
            }
        }
    }

    public static String stateName(int state) {
        String name = null;

        // Any code other than the five states is named Unknown.
        switch (state) {
            case 0:
                name = "CLOSED";
                break;
            case 100:
                name = "UNREALIZED";
                break;
            case 200:
                name = "REALIZED";
                break;
            case 300:
                name = "PREFETCHED";
                break;
            case 400:
                name = "STARTED";
                break;
            default:
                name = "Unknown";
        }
        return name;
    }

    @Override
    public String toString() {
        return "Player mimeType:" + getContentType() + ", state:" + stateName(getState()) + ", object@" + System.identityHashCode(this);
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

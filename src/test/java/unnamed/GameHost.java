package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.evsazo.android.AndroidBridgeView;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;

import Project.GameActivity;

/**
 * Plays the host's part for the real launcher activity under Robolectric: media info for
 * MediaPlayer, the surface callbacks that Robolectric's holder never fires, touches with screen
 * coordinates, keys, and real-time waits while the main looper runs. Needs the test class to use
 * QUALIFIERS, graphics mode NATIVE and ShadowBitmapSurfaceView.
 */
public final class GameHost {

    public static final String QUALIFIERS = "w480dp-h320dp-land";

    public final ActivityController<GameActivity> controller;
    public final GameActivity activity;
    public final AndroidBridgeView view;
    public final ShadowBitmapSurfaceView.BitmapHolder holder;
    private boolean destroyed;
    private boolean inBackground;

    private GameHost() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // Statics live on from test to test: drop touch areas left by an earlier game.
        for (int id = 0; id < 32; id++) {
            ButtonRegistry.removeById((byte) id);
        }
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
        idle();
        view = (AndroidBridgeView) AndroidDisplay.getView();
        ShadowBitmapSurfaceView shadow = Shadow.extract(view);
        holder = shadow.getFakeSurfaceHolder();
        createSurface();
    }

    private void createSurface() {
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
        }
    }

    /** Starts the launcher activity and its surface. */
    public static GameHost start() {
        return new GameHost();
    }

    /** The engine's current track, or -1 before the game has started. */
    public static int track() {
        GameMain main = GameMain.getInstance();
        return main == null || main.engine == null ? -1 : main.engine.getCurrentIndex();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits in real time while the main looper runs. */
    public void waitMs(long ms) {
        waitUntil(() -> false, ms);
    }

    /** Waits until the condition holds; false if it did not within timeoutMs. */
    public boolean waitUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() >= end) {
                return false;
            }
            idle();
            SystemClock.sleep(10);
        }
        return true;
    }

    /** Sends a touch at canvas coordinates x, y. */
    public void touch(int action, int x, int y) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, location[0] + x, location[1] + y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    public void tap(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    public void drag(int x1, int y1, int x2, int y2) {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        for (int i = 1; i <= 5; i++) {
            touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5);
        }
        touch(MotionEvent.ACTION_UP, x2, y2);
    }

    /** Presses and releases an Android key. */
    public void key(int keyCode) {
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /** Pauses and stops the activity, as when the user switches to another app. */
    public void background() {
        inBackground = true;
        controller.pause().stop();
        // On a device the surface goes and the window turns invisible once the activity stops.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceDestroyed(holder);
        }
        view.getViewRootImpl().dispatchAppVisibility(false);
        idle();
    }

    /** Restarts and resumes the activity, which gets its window and a new surface back. */
    public void foreground() {
        inBackground = false;
        controller.restart().resume();
        view.getViewRootImpl().dispatchAppVisibility(true);
        createSurface();
        idle();
    }

    /** Destroys the activity, which stops the game thread. */
    public void stop() {
        if (!destroyed) {
            destroyed = true;
            if (!inBackground) {
                background();
            }
            controller.destroy();
            idle();
        }
    }
}

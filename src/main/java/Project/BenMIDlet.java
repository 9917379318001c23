package Project;

import android.content.Context;

import unnamed.AndroidDisplay;
import unnamed.GameMain;
import unnamed.MidletApplication;
import unnamed.ScreenManager;

/**
 * The MIDlet that the descriptor's MIDlet-1 names: creates the game canvas, shows it, and hands
 * the lifecycle to its game thread (1 pause, 2 then 5 resume).
 */
public class BenMIDlet extends MidletApplication {

    private static BenMIDlet instance;

    /** the hosting activity, for the Android services the game needs */
    public Context context;

    private GameMain canvas;

    public BenMIDlet() {
        instance = this;
        context = AndroidDisplay.getActivity();
    }

    public static BenMIDlet getInstance() {
        return instance;
    }

    public void startApp() {
        if (canvas == null) {
            canvas = new GameMain(this);
            ScreenManager.getInstance(this).showScreen(canvas);
        } else {
            canvas.requestState(2);
            canvas.requestState(5);
        }
    }

    public void pauseApp() {
        if (canvas != null) {
            canvas.requestState(1);
        }
    }

    /**
     * Stops the game thread, then saves; nothing is saved if the game never started.
     */
    public void destroyApp(boolean unconditional) {
        if (canvas != null) {
            canvas.stopLoop();
            if (canvas.isStarted()) {
                GameMain.destroy();
            }
        }
    }
}

package Project;

import android.os.Bundle;

import com.evsazo.android.AndroidBridgeActivity;

/**
 * The launcher activity: full screen, no title; the MIDlet does the rest.
 */
public class GameActivity extends AndroidBridgeActivity {

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Valid here: the content view is only set when the MIDlet first shows its canvas.
        requestFullScreen();
    }

    /**
     * Nothing is left to shut down: destroyApp has already stopped the game thread.
     */
    @Override
    protected void shutdownGame() {
    }
}

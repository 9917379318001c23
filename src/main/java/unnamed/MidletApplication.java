/*
 * Base for an application hosted by an Android activity. The constructor attaches it to
 * AndroidDisplay and starts MediaManager with its name and version properties, subclasses supply
 * the start, pause and destroy steps, and exit finishes the activity.
 */
package unnamed;

import android.app.Activity;

import com.evsazo.android.AndroidBridgeActivity;

import java.util.Map;

public abstract class MidletApplication {

    private Map properties;

    public MidletApplication() {
        AndroidDisplay.attach(this);
        // Runs before any setProperties call, so these lookups go through readDescriptor.
        MediaManager.init(getProperty("MIDlet-Name"),
                getProperty("MIDlet-Version"));
    }

    public abstract void startApp();

    public abstract void pauseApp();

    public abstract void destroyApp(boolean cond);

    /**
     * Finishes the hosting activity, if there is one.
     */
    public final void exit() {
        Activity activity = AndroidDisplay.getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    public final void setProperties(Map properties) {
        this.properties = properties;
    }

    public final String getProperty(String key) {
        if (key == null) {
            throw new NullPointerException("The key must not be null");
        }

        // The descriptor is read on first need and kept until setProperties replaces it.
        if (properties == null) {
            properties = AndroidBridgeActivity.readDescriptor();
        }

        return (String) properties.get(key);
    }
}

package unnamed;

import android.view.SurfaceHolder;
import android.view.View;

import com.evsazo.android.AndroidBridgeActivity;

/**
 * AndroidDisplay - Static holder for the current activity, surface holder and view.
 */
public class AndroidDisplay {
	private static AndroidBridgeActivity activity;
	private volatile static int surfaceFormat;
	/**
	 * Volatile with synchronized accessors, so a holder set on one thread is visible to readers on
	 * other threads.
	 */
	private volatile static SurfaceHolder surfaceHolder;
	private static View view;
	
	/**
	 * Sets the surface format.
	 * 
	 * @param format New surface format
	 */
	public synchronized static void setSurfaceFormat(int format) {
		surfaceFormat = format;
	}
	
	/**
	 * Sets the surface holder.
	 * 
	 * @param holder The surface holder
	 */
	public synchronized static void setSurfaceHolder(SurfaceHolder holder) {
		surfaceHolder = holder;
	}
	
	/**
	 * Sets the active Android activity.
	 * 
	 * @param act The activity instance
	 */
	public static void setActivity(AndroidBridgeActivity act) {
		activity = act;
	}
	
	/**
	 * Does nothing with the given graphics object.
	 * 
	 * @param g Graphics object (unused)
	 */
	public static void attach(Object g) {
	}
	
	/**
	 * Gets the current Android activity.
	 * 
	 * @return Current Android activity or null
	 */
	public static AndroidBridgeActivity getActivity() {
		return activity;
	}
	
	/**
	 * Gets the current surface holder.
	 * 
	 * @return Surface holder or null
	 */
	public synchronized static SurfaceHolder getSurfaceHolder() {
		return surfaceHolder;
	}
	
	/**
	 * Does nothing.
	 */
	public static void release() {
	}
	
	public static View getView() {
		return AndroidDisplay.view;
	}
	
	public static void setView(View v) {
		AndroidDisplay.view = v;
	}
}

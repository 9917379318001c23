/*
 * Singleton bound to one host that switches the display between GameCanvas screens and overlays.
 */
package unnamed;

import com.evsazo.android.AndroidBridgeActivity;

public class ScreenManager {
	private static ScreenManager instance;

	private MidletApplication host;
	private GameCanvas currentScreen;
	private Overlay overlay;

	private ScreenManager() {
		AndroidDisplay.attach(this);
	}

	public static ScreenManager getInstance(MidletApplication host) {
		// A different host discards the old instance and builds and attaches a new one; the same
		// host gets the existing one.
		if (instance != null && instance.getHost() != host) {
			instance = null;
		}
		if (instance == null) {
			instance = new ScreenManager();
			instance.setHost(host);
		}
		return instance;
	}

	private MidletApplication getHost() {
		return host;
	}

	public void showScreen(Component nextScreen)
	{
		if (nextScreen instanceof GameCanvas)
		{
			// Any open overlay is hidden and dropped before a canvas is shown again.
			if (this.overlay != null)
			{
				this.overlay.hide();
				this.overlay = null;
			}

			GameCanvas gc = (GameCanvas) nextScreen;

			// Only the first GameCanvas becomes the content view; after that, currentScreen stays
			// as it is and only gets showNotify.
			if (this.currentScreen == null)
			{
				this.currentScreen = gc;
				AndroidBridgeActivity activity = AndroidDisplay.getActivity();
				activity.setCanvas(gc);
				activity.setContentView(AndroidDisplay.getView());
			}
			else
			{
				this.currentScreen.showNotify();
			}
		}
		else
		{
			// Any component that is not a GameCanvas is cast to Overlay; the current canvas gets
			// hideNotify and the overlay is kept so the next canvas can hide it.
			if (this.currentScreen != null)
			{
				this.currentScreen.hideNotify();
			}
			Overlay ol = (Overlay) nextScreen;
			this.overlay = ol;
			ol.show();
		}
	}

	public void setHost(MidletApplication midletApplication) {
		host = midletApplication;
	}

}

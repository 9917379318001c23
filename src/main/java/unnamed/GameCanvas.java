/*
 * Base canvas whose input and visibility callbacks are empty hooks for subclasses to override;
 * EventDispatcher calls them. Size and visibility come from the view held by AndroidDisplay rather
 * than from fields of its own, and gaining focus asks the activity for full screen.
 */
package unnamed;

import android.util.AndroidRuntimeException;
import android.view.View;

public abstract class GameCanvas extends Component {

    private static boolean initialized = false;

    protected GameCanvas() {
    }

    protected void showNotify() {
    }

    protected void hideNotify() {
    }

    @Override
    protected void pointerPressed(int x, int y) {
    }

    protected void pointerDragged(int x, int y) {
    }

    /**
     * Only a gain of focus asks for full screen; an AndroidRuntimeException from that request is
     * dropped, so focus handling goes on.
     */
    public void onFocusChanged(boolean onFocus) {
        if (onFocus) {
            try {
                AndroidDisplay.getActivity().requestFullScreen();
            } catch (final AndroidRuntimeException are) {
                // ignore
            }
        }
    }

    protected void pointerReleased(int x, int y) {
    }

    protected void pointerMoved(int x, int y) {
    }

    /**
     * Returns the shown height of this canvas.
     */
    @Override
    public int getHeight() {
        return AndroidDisplay.getView().getHeight();
    }

    /**
     * Returns the shown width of this canvas.
     */
    @Override
    public int getWidth() {
        return AndroidDisplay.getView().getWidth();
    }

    /**
     * Counts as shown only when the view is shown and has a nonzero width and height.
     */
    @Override
    public boolean isShown() {
        View view = AndroidDisplay.getView();
        return view.isShown() && view.getWidth() > 0 && view.getHeight() > 0;
    }

    protected void keyPressed(int keyCode) {
    }

    protected void keyReleased(int keyCode) {
    }
}

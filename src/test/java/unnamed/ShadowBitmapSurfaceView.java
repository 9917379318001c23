/*
 * Stands in for SurfaceView under Robolectric so drawing lands in an ordinary Bitmap that tests
 * can read. getHolder hands out the one BitmapHolder of each view, pointed at the real view each
 * time it is fetched. lockCanvas sizes a backing bitmap to the view, unlockCanvasAndPost snapshots
 * it and counts the post, and getFrame and getFrameCount give tests the latest snapshot and count
 * under the same lock.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Test host: a SurfaceView whose holder draws into a Bitmap the size of the view and keeps a
 * copy of each posted frame.
 */
@Implements(SurfaceView.class)
public class ShadowBitmapSurfaceView extends ShadowSurfaceView {

    @RealObject
    private SurfaceView surfaceView;
    private final BitmapHolder holder = new BitmapHolder();

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return getFakeSurfaceHolder();
    }

    @Override
    public BitmapHolder getFakeSurfaceHolder() {
        holder.view = surfaceView;
        return holder;
    }

    public static class BitmapHolder extends FakeSurfaceHolder {
        SurfaceView view;
        private Bitmap surface;
        private Bitmap posted;
        private int frames;

        @Override
        public synchronized Canvas lockCanvas() {
            int w = view.getWidth();
            int h = view.getHeight();
            // The backing bitmap is reused while the view keeps its size and replaced when its
            // width or height changes; a zero width or height makes createBitmap throw.
            if (surface == null || surface.getWidth() != w || surface.getHeight() != h) {
                surface = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            }
            return new Canvas(surface);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return lockCanvas();
        }

        @Override
        public synchronized void unlockCanvasAndPost(Canvas canvas) {
            // Copying instead of keeping the backing bitmap means drawing the next frame cannot
            // alter the frame a test is reading.
            posted = surface.copy(Bitmap.Config.ARGB_8888, false);
            frames++;
        }

        @Override
        public Rect getSurfaceFrame() {
            return new Rect(0, 0, view.getWidth(), view.getHeight());
        }

        /** The last posted frame, or null. */
        public synchronized Bitmap getFrame() {
            return posted;
        }

        public synchronized int getFrameCount() {
            return frames;
        }
    }
}

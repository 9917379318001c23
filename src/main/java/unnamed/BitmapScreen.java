/*
 * Renders through an offscreen RGB_565 bitmap that follows the canvas size: callers draw into the
 * graphics returned by getRenderTarget, then present copies that bitmap onto the display surface.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;

public class BitmapScreen extends GameCanvas {

	private Canvas canvas;
	private GameImage buffer;
	boolean fullscreen;
	private Rect dirty;
	
	protected BitmapScreen(boolean fullscreen)
	{
		this.fullscreen = fullscreen;
        this.dirty = new Rect();
        AndroidDisplay.attach(this);
	}
	/**
	 * Keeps the buffer when its size already matches; otherwise the old bitmap is recycled before
	 * a new blank one is allocated, so its pixels are freed first.
	 */
	private void ensureBuffer(int width , int height)
	{
		if (this.buffer != null)
		{
			if (this.buffer.getWidth() == width && this.buffer.getHeight() == height)
				return;
			this.buffer.getBitmap().recycle();
		}
		this.buffer = GameImage.createBlank(width, height, Bitmap.Config.RGB_565);
	}
	protected GraphicsContext getRenderTarget()
	{
		if (this.buffer == null || this.buffer.getHeight() != this.getHeight() || this.buffer.getWidth() != this.getWidth())
		{
			this.ensureBuffer(this.getWidth(), this.getHeight());
		}
		return this.buffer.getGraphics();
	}
	
	/**
	 * Needs a buffer created by an earlier getRenderTarget call; drawing is skipped when there is
	 * no surface holder or lockCanvas returns null.
	 */
	public void present()
    {
		SurfaceHolder sh = AndroidDisplay.getSurfaceHolder();
		if (sh != null)
		{
			this.canvas = sh.lockCanvas();
			if (this.canvas != null)
			{
				this.canvas.drawBitmap(this.buffer.getBitmap(), 0, 0, null);
				sh.unlockCanvasAndPost(canvas);			
			}
		}
    }
}

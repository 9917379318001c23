/*
 * Carries Android input and surface events to the current GameCanvas through EventDispatcher. Keys
 * go through KeyMapper, touches become pointer press, release and drag events at raw screen
 * coordinates, and trackball motion becomes directional key presses. showNotify is sent only while
 * the surface exists and the view has a nonzero size, while hideNotify follows any loss of focus,
 * window visibility or surface. The canvas is fetched lazily from the activity, which the
 * constructor takes by casting its Context. Each input handler sleeps after it dispatches, which
 * blocks the calling thread for 35 or 50 ms.
 */
package com.evsazo.android;

import android.content.Context;
import android.graphics.Rect;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import unnamed.AndroidDisplay;
import unnamed.EventDispatcher;
import unnamed.GameCanvas;
import unnamed.KeyMapper;

public class AndroidBridgeView extends SurfaceView implements SurfaceHolder.Callback {

    private AudioManager audioManager;
    protected AndroidBridgeActivity activity;
    protected GameCanvas canvas;
    /**
     * Trackball motion left over between move events, on each axis, below one key step of 0.75.
     */
    private float trackX;
    private float trackY;
    /**
     * True between surfaceCreated and surfaceDestroyed; setVisible checks it before sending
     * showNotify.
     */
    private boolean surfaceReady;

    public AndroidBridgeView(Context context) {
        super(context);
        AndroidDisplay.attach(this);
        getHolder().addCallback(this);
        setFocusable(true);
        setFocusableInTouchMode(true);
        // Throws ClassCastException unless the Context is an AndroidBridgeActivity.
        activity = (AndroidBridgeActivity) context;
    }

    /**
     * Hiding has no conditions, so focus, window and surface callbacks can each send hideNotify
     * for the same change.
     */
    private void setVisible(boolean visible) {
        if (visible) {
            if (surfaceReady && hasSize()) {
                EventDispatcher.showNotify(getCanvas());
            }
        } else {
            EventDispatcher.hideNotify(getCanvas());
        }
    }

    private boolean hasSize() {
        return getWidth() > 0 && getHeight() > 0;
    }

    public void setActivity(AndroidBridgeActivity androidbridgeactivity) {
        activity = androidbridgeactivity;
    }

    public void setCanvas(GameCanvas gamecanvas) {
        canvas = gamecanvas;
    }

    @Override
    protected void onFocusChanged(boolean flag, int i, Rect rect) {
        setVisible(flag);
        super.onFocusChanged(flag, i, rect);
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyevent) {
        // Volume keys change the music volume and are still passed to the canvas as key presses.
        // Every key is reported as handled.
        adjustVolume(i);
        EventDispatcher.keyPressed(getCanvas(), KeyMapper.getKeyCode(i, keyevent));
        try {
            // Holds the calling thread for 35 ms after each dispatch, which spaces out key events
            // that reach the canvas.
            Thread.sleep(35L);
        } catch (InterruptedException _ex) {
        }
        return true;
    }

    @Override
    public boolean onKeyUp(int i, KeyEvent keyevent) {
        EventDispatcher.keyReleased(getCanvas(), KeyMapper.getKeyCode(i, keyevent));
        try {
            Thread.sleep(35L);
        } catch (InterruptedException _ex) {
        }
        return true;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        EventDispatcher.sizeChanged(getCanvas(), width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionevent) {
        if (canvas == null && activity != null) {
            canvas = activity.getCanvas();
        }
        // getRawX and getRawY are screen coordinates, not coordinates relative to the view, and
        // they are rounded to the nearest int.
        int x = Math.round(motionevent.getRawX());
        int y = Math.round(motionevent.getRawY());
        // Other action values, such as ACTION_CANCEL, are not forwarded, but the handler still
        // sleeps and returns true.
        switch (motionevent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                EventDispatcher.pointerPressed(canvas, x, y);
                break;
            case MotionEvent.ACTION_UP:
                EventDispatcher.pointerReleased(canvas, x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                EventDispatcher.pointerDragged(canvas, x, y);
                break;
        }
        Thread.yield();
        try {
            Thread.sleep(50L);
        } catch (InterruptedException _ex) {
        }
        return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent motionevent) {
        switch (motionevent.getAction()) {
            // A trackball press and release map to key code -5.
            case MotionEvent.ACTION_DOWN:
                EventDispatcher.keyPressed(getCanvas(), -5);
                break;
            case MotionEvent.ACTION_UP:
                EventDispatcher.keyReleased(getCanvas(), -5);
                break;
            case MotionEvent.ACTION_MOVE:
                // Adds the new motion to the remainder. With trackX at 0.5 and x at 0.4, dx is
                // 0.9, which sends one -4 press and release and leaves 0.15. A dx of -1.0 sends -3
                // and leaves -0.25. At most one key is sent per axis per event, so a dx of 2.0
                // carries 1.25 forward.
                float dx = motionevent.getX() + trackX;
                float dy = motionevent.getY() + trackY;
                if (dx > 0.75F || dx < -0.75F) {
                    boolean right = dx > 0.0F;
                    int key = right ? -4 : -3;
                    EventDispatcher.keyPressed(getCanvas(), key);
                    EventDispatcher.keyReleased(getCanvas(), key);
                    trackX = right ? dx - 0.75F : dx + 0.75F;
                } else {
                    trackX = dx;
                }
                // The vertical axis works the same way, with -2 for down and -1 for up.
                if (dy > 0.75F || dy < -0.75F) {
                    boolean down = dy > 0.0F;
                    int key = down ? -2 : -1;
                    EventDispatcher.keyPressed(getCanvas(), key);
                    EventDispatcher.keyReleased(getCanvas(), key);
                    trackY = down ? dy - 0.75F : dy + 0.75F;
                } else {
                    trackY = dy;
                }
                break;
        }
        try {
            Thread.sleep(35L);
        } catch (InterruptedException _ex) {
        }
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean flag) {
        setVisible(flag);
        super.onWindowFocusChanged(flag);
    }

    @Override
    protected void onWindowVisibilityChanged(int i) {
        // INVISIBLE and GONE both hide the canvas.
        setVisible(i == View.VISIBLE);
        super.onWindowVisibilityChanged(i);
    }

    /**
     * Other key codes are ignored. The AudioManager is looked up once, through AndroidDisplay's
     * activity, on the first volume key.
     */
    public void adjustVolume(int keyCode) {
        // Music volume; the volume panel is shown.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (audioManager == null) {
                audioManager = (AudioManager) AndroidDisplay.getActivity().getSystemService(Context.AUDIO_SERVICE);
            }
            int direction = keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ? AudioManager.ADJUST_LOWER : AudioManager.ADJUST_RAISE;
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, direction, AudioManager.FLAG_SHOW_UI);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
        AndroidDisplay.setSurfaceFormat(format);
        // onSizeChanged also reports sizes, so the canvas can receive sizeChanged twice for one
        // change.
        EventDispatcher.sizeChanged(getCanvas(), width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceholder) {
        AndroidDisplay.setSurfaceHolder(getHolder());
        surfaceReady = true;
        setVisible(true);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
        // Once the holder is cleared, release skips removeCallback.
        AndroidDisplay.setSurfaceHolder(null);
        surfaceReady = false;
        setVisible(false);
    }

    /**
     * Caches the activity's canvas. After release, with no activity, it stays null and events are
     * dropped.
     */
    public GameCanvas getCanvas() {
        if (canvas == null && activity != null) {
            canvas = activity.getCanvas();
        }
        return canvas;
    }
}

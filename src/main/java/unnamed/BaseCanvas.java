package unnamed;

import android.view.View;

import com.evsazo.android.AndroidBridgeActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The game canvas's base: runs the game thread (changeState(0) once the canvas is first shown,
 * then a frame every 1000 / Config.frameRate ms), turns the view's events into PointerInput
 * events, touch-area and key states, and stores records in the app's private files.
 */
public abstract class BaseCanvas extends BitmapScreen implements Runnable {

    public static BaseCanvas activeCanvas;

    /** shared reader and writer state (records, PNG decoding) */
    public static byte[] readBuffer;
    public static int readPos;
    public static byte[] writeBuffer;
    public static int writePos;

    protected MidletApplication midlet;
    private Thread thread;
    private volatile boolean looping;
    private volatile boolean shown;
    private volatile boolean started;
    /** states 1, 2 and 5 handed over from the UI thread, applied before the next frame */
    private final Vector states = new Vector();
    private int option;
    private int mode;

    /** key ids held or released since the last frame, and their snapshot for the frame */
    private final boolean[] keyDown = new boolean[32];
    private final boolean[] keyUp = new boolean[32];
    private final boolean[] frameKeyDown = new boolean[32];
    private final boolean[] frameKeyUp = new boolean[32];
    private int offsetX, offsetY;

    protected BaseCanvas(MidletApplication midlet) {
        super(true);
        this.midlet = midlet;
        activeCanvas = this;
        PointerInput.initBuffers();
    }

    public abstract void paintFrame(GraphicsContext g);

    /**
     * 3 quits: the loop ends and the activity finishes (destroyApp then saves). The subclass
     * handles the other states.
     */
    public void changeState(int state) {
        if (state == 3) {
            looping = false;
            midlet.exit();
        }
    }

    /**
     * Hands a state over to the game thread. Ignored until the game thread has been started.
     */
    public void requestState(int state) {
        if (thread != null) {
            states.addElement(Integer.valueOf(state));
        }
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Ends the loop and waits for the game thread, so that nothing draws after the view is gone.
     */
    public void stopLoop() {
        looping = false;
        Thread t = thread;
        if (t != null && t != Thread.currentThread()) {
            try {
                t.join();
            } catch (InterruptedException e) {
            }
        }
    }

    public void run() {
        changeState(0);
        started = true;
        long frameTime = 1000 / Config.frameRate;
        while (looping) {
            long start = System.currentTimeMillis();
            while (!states.isEmpty() && looping) {
                int state = ((Integer) states.elementAt(0)).intValue();
                states.removeElementAt(0);
                changeState(state);
            }
            if (shown && looping) {
                paintFrame(getRenderTarget());
                present();
            }
            long rest = frameTime - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(rest > 0 ? rest : 1);
            } catch (InterruptedException e) {
            }
        }
    }

    /** The first showNotify starts the game thread. */
    @Override
    protected void showNotify() {
        shown = true;
        if (thread == null) {
            looping = true;
            thread = new Thread(this);
            thread.start();
        }
    }

    @Override
    protected void hideNotify() {
        shown = false;
    }

    @Override
    protected void sizeChanged(int width, int height) {
        PointerInput.updateViewport();
        offsetX = getCanvasX();
        offsetY = getCanvasY();
    }

    @Override
    protected void pointerPressed(int x, int y) {
        PointerInput.postPointer((byte) 0, x, y, (byte) 1, System.currentTimeMillis());
        ButtonRegistry.press(x - offsetX, y - offsetY);
    }

    @Override
    protected void pointerDragged(int x, int y) {
        PointerInput.postPointer((byte) 0, x, y, (byte) 2, System.currentTimeMillis());
        ButtonRegistry.drag(x - offsetX, y - offsetY);
    }

    @Override
    protected void pointerReleased(int x, int y) {
        PointerInput.postPointer((byte) 0, x, y, (byte) 3, System.currentTimeMillis());
        ButtonRegistry.release(x - offsetX, y - offsetY);
    }

    @Override
    protected void keyPressed(int keyCode) {
        int id = keyId(keyCode);
        synchronized (keyDown) {
            keyDown[id] = true;
        }
    }

    @Override
    protected void keyReleased(int keyCode) {
        int id = keyId(keyCode);
        synchronized (keyDown) {
            if (keyDown[id]) {
                keyDown[id] = false;
                keyUp[id] = true;
            }
        }
    }

    /**
     * Maps KeyMapper's codes to the ids the game polls: 1 up, 6 down, 2 left, 5 right, 8 fire,
     * 15 back; 0 for the rest.
     */
    private static int keyId(int keyCode) {
        switch (keyCode) {
            case -1: case '2': return 1;
            case -2: case '8': return 6;
            case -3: case '4': return 2;
            case -4: case '6': return 5;
            case -5: case '5': case '\n': return 8;
            case -9: return 15;
        }
        return 0;
    }

    /**
     * Takes this frame's touch and key snapshot.
     */
    public void beginFrame() {
        ButtonRegistry.commit();
        synchronized (keyDown) {
            for (int i = 0; i < keyDown.length; i++) {
                frameKeyDown[i] = keyDown[i];
                frameKeyUp[i] = keyUp[i];
                keyUp[i] = false;
            }
        }
    }

    public boolean isAreaPressed(byte id) {
        return frameKeyDown[id] || ButtonRegistry.isPressed(id);
    }

    public boolean isAreaReleased(byte id) {
        return frameKeyUp[id] || ButtonRegistry.isReleased(id);
    }

    public int getCanvasWidth() {
        return getWidth();
    }

    public int getCanvasHeight() {
        return getHeight();
    }

    public int getCanvasX() {
        int[] location = new int[2];
        AndroidDisplay.getView().getLocationOnScreen(location);
        return location[0];
    }

    public int getCanvasY() {
        int[] location = new int[2];
        AndroidDisplay.getView().getLocationOnScreen(location);
        return location[1];
    }

    public void setOption(int option) {
        this.option = option;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public long getTime() {
        return System.currentTimeMillis();
    }

    private static File recordFile(int id) {
        return new File(AndroidDisplay.getActivity().getFilesDir(), "record" + id);
    }

    /**
     * Returns the stored record, or null if there is none.
     */
    public byte[] loadRecord(int id) {
        File file = recordFile(id);
        if (!file.exists()) {
            return null;
        }
        try {
            FileInputStream in = new FileInputStream(file);
            byte[] data = AndroidBridgeActivity.readAll(in);
            in.close();
            return data;
        } catch (IOException e) {
            return null;
        }
    }

    public boolean saveRecord(int id, byte[] data) {
        try {
            FileUtils.saveToFile(new ByteArrayInputStream(data), recordFile(id));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static byte readByte() {
        return readBuffer[readPos++];
    }

    public static boolean readBoolean() {
        return readByte() != 0;
    }

    public static int readInt() {
        return (readByte() & 255) << 24 | (readByte() & 255) << 16 | (readByte() & 255) << 8 | (readByte() & 255);
    }

    public static long readLong() {
        return ((long) readInt() << 32) | (readInt() & 0xFFFFFFFFL);
    }

    public static void writeByte(int value) {
        writeBuffer[writePos++] = (byte) value;
    }

    public static void writeBoolean(boolean value) {
        writeByte(value ? 1 : 0);
    }

    public static void writeInt(int value) {
        writeByte(value >> 24);
        writeByte(value >> 16);
        writeByte(value >> 8);
        writeByte(value);
    }
}

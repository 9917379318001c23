/*
 * Static entry points that forward key, pointer, size and show or hide events to a GameCanvas, and
 * do nothing when the canvas is null. Each method calls the canvas hook of the same name with its
 * arguments unchanged, so events reach the canvas in whatever order the caller sends them. The
 * hooks that GameCanvas declares are protected, and these methods reach them from the same
 * package.
 */
package unnamed;

public class EventDispatcher {

    public static void keyPressed(GameCanvas canvas, int keyCode) {
        if (canvas != null) {
            canvas.keyPressed(keyCode);
        }
    }

    public static void pointerPressed(GameCanvas canvas, int x, int y) {
        if (canvas != null) {
            canvas.pointerPressed(x, y);
        }
    }

    public static void hideNotify(GameCanvas canvas) {
        if (canvas != null) {
            canvas.hideNotify();
        }
    }

    public static void keyReleased(GameCanvas canvas, int keyCode) {
        if (canvas != null) {
            canvas.keyReleased(keyCode);
        }
    }

    public static void pointerReleased(GameCanvas canvas, int x, int y) {
        if (canvas != null) {
            canvas.pointerReleased(x, y);
        }
    }

    public static void showNotify(GameCanvas canvas) {
        if (canvas != null) {
            canvas.showNotify();
        }
    }

    public static void pointerDragged(GameCanvas canvas, int x, int y) {
        if (canvas != null) {
            canvas.pointerDragged(x, y);
        }
    }

    public static void sizeChanged(GameCanvas canvas, int width, int height) {
        if (canvas != null) {
            canvas.sizeChanged(width, height);
        }
    }

    public static void pointerMoved(GameCanvas canvas, int x, int y) {
        if (canvas != null) {
            canvas.pointerMoved(x, y);
        }
    }
}

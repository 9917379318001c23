package unnamed;

import java.util.Vector;

/**
 * The touch areas on screen and the pointer state they are tested against. The UI thread records
 * the pointer; BaseCanvas.beginFrame takes a snapshot of it for the frame, and an area group
 * counts as pressed or released when the snapshot's point lies in one of its enabled areas.
 */
public class ButtonRegistry {

    private static final Vector areas = new Vector();

    /** pointer input since the last frame, in canvas coordinates */
    private static boolean down, released;
    private static int x, y, pressX, pressY, releaseX, releaseY;

    /** the snapshot of the current frame */
    private static boolean frameDown, frameReleased;
    private static int frameX, frameY, framePressX, framePressY, frameReleaseX, frameReleaseY;

    public static void addArea(TouchArea area) {
        areas.addElement(area);
    }

    /**
     * Removes every area of the given group.
     */
    public static void removeById(byte id) {
        synchronized (areas) {
            for (int i = areas.size() - 1; i >= 0; i--) {
                if (((TouchArea) areas.elementAt(i)).group == id) {
                    areas.removeElementAt(i);
                }
            }
        }
    }

    static synchronized void press(int px, int py) {
        down = true;
        x = pressX = px;
        y = pressY = py;
    }

    static synchronized void drag(int px, int py) {
        if (down) {
            x = px;
            y = py;
        }
    }

    static synchronized void release(int px, int py) {
        if (down) {
            down = false;
            released = true;
            releaseX = px;
            releaseY = py;
        }
    }

    /**
     * Takes the pointer state for this frame; a release is reported in one frame only.
     */
    static synchronized void commit() {
        frameDown = down;
        frameX = x;
        frameY = y;
        frameReleased = released;
        framePressX = pressX;
        framePressY = pressY;
        frameReleaseX = releaseX;
        frameReleaseY = releaseY;
        released = false;
    }

    static boolean isPressed(byte id) {
        return frameDown && hit(id, frameX, frameY, frameX, frameY);
    }

    /**
     * A release counts for an area that holds both the release point and the press point.
     */
    static boolean isReleased(byte id) {
        return frameReleased && hit(id, frameReleaseX, frameReleaseY, framePressX, framePressY);
    }

    private static boolean hit(byte id, int x1, int y1, int x2, int y2) {
        synchronized (areas) {
            for (int i = 0; i < areas.size(); i++) {
                TouchArea area = (TouchArea) areas.elementAt(i);
                if (area.group == id && area.enabled && area.contains(x1, y1) && area.contains(x2, y2)) {
                    return true;
                }
            }
        }
        return false;
    }
}

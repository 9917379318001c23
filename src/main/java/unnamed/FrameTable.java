/*
 * Groups an array of sprite frames with their frame count and shared frame size.
 */
package unnamed;

public class FrameTable {
    public int frameCount;
    public int frameWidth;
    public int frameHeight;

    public Sprite[] frames;
}

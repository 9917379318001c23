package unnamed;

public class Sprite {
    int partCount;
    public int width;
    int height;
    int offsetX;
    int offsetY;
    /**
     * Plain data holder; only width is public.
     */
    Vector3i[] parts;
}

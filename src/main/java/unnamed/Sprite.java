package unnamed;

public class Sprite {
    int flags;
    public int width;
    int height;
    int offset;
    int length;
    /**
     * Plain data holder; only width is public.
     */
    Vector3i[] parts;
}

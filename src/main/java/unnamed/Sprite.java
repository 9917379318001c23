package unnamed;

public class Sprite {
    int flags;
    public int id;
    int count;
    int offset;
    int length;
    /**
     * Plain data holder; only id is public.
     */
    Vector3i[] parts;
}

/*
 * Axis-aligned rectangle stored as integer position and size, with an overlap test.
 */
package unnamed;

public class Rect3 {
    public int x;
    public int y;
    public int width;
    public int height;

    public Rect3() {
    }

    public Rect3(int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        this.width = w;
        this.height = h;
    }

    boolean intersects(Rect3 r) {
        int tw = this.width;
        int tx = this.x;
        int rw = r.width;
        int rx = r.x;
        int th = this.height;
        int ty = this.y;
        int rh = r.height;
        int ry = r.y;
        // Edges count as touching. (0, 0, 10, 10) and (10, 0, 5, 5) intersect because 0 + 10 >=
        // 10.
        return rx + rw >= tx && ry + rh >= ty && tx + tw >= rx && ty + th >= ry;
    }
}

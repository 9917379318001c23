/*
 * Holds a tile's short x, y, z coordinates, solid flag and kind.
 */
package unnamed;

public class TileInfo {
	short x;
	short y;
	short z;
	boolean solid;
	byte kind;
}

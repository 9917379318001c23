/*
 * Same fields as TileInfo, but with int coordinates instead of short.
 */
package unnamed;

public class Vector3i {
	int x;
	int y;
	int z;
	boolean solid;
	byte kind;
}

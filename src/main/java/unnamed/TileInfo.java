package unnamed;

/**
 * Plain data holder whose fields are package-private and accessed directly.
 */
public class TileInfo {
	short width;
	short height;
	short depth;
	boolean solid;
	byte kind;
}

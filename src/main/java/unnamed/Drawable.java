package unnamed;

/**
 * Marker type; implementers share no method.
 */
public interface Drawable
{
}

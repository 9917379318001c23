package unnamed;

/**
 * class to hold the pointer state
 */
class PointerState {
	/**
	 * Plain data holder; fields are set and read directly.
	 */
	public byte kind;
	public boolean dragged;
	public boolean released;
	public boolean pressed;
}

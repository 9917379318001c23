package unnamed;

/**
 * Interface for objects that wait for an event of a certain type.
 */
public interface EventListener {
	/**
	 * eventData has no fixed type; its meaning depends on eventType.
	 */
	void onEvent(Player source, String eventType, Object eventData);
}

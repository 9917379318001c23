package unnamed;

/**
 * Thrown (undeclared) by Task when the underlying MediaPlayer fails.
 */
public class PlayerException extends Exception {
    public PlayerException(String message) {
        super(message);
    }
}

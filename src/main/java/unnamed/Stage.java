package unnamed;

/**
 * Stepwise playback unit that FileTask delegates its work to.
 */
public interface Stage {

	/**
	 * Returns the current state code of this stage.
	 */
	int getState();

	/**
	 * FileTask passes true when its loop count is -1.
	 */
	boolean play(boolean looping);
	
	boolean stop();
	
	void close();

	/**
	 * Sets the volume from 0 (silent) to 100 (full).
	 */
	void setVolume(int level);
}

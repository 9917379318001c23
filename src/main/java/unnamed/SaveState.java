/*
 * Groups package-visible save fields; the three SaveRecord members are created with each instance,
 * while times starts null.
 */
package unnamed;

public class SaveState {
	byte level;
	byte lives;
	byte stage;
	byte difficulty;
	boolean soundOn;
	byte mode;
	boolean completed;
	byte checkpoint;
	SaveRecord progress = new SaveRecord();
	boolean bonusUnlocked;
	int score;
	SaveRecord stats = new SaveRecord();
	long[] times;
	boolean dirty;
	boolean loaded;
	SaveRecord player = new SaveRecord();

	SaveState() {
	}
}

/*
 * Holds a 19-slot sound bank. The constructor loads slots 0 to 14 from fixed resources, and
 * setDrumKit swaps slots 15 to 18. playNote and stopSound route an index to its group, and silence
 * stops the whole bank.
 */
package unnamed;

import Project.BenMIDlet;

/**
 * Maps sound indexes 0 to 18 onto channel groups 0 to 4 of the sound bank.
 */
public class SoundController
{
	/**
	 * Static, so it is shared by every instance; it gates only playNote, while stopSound and
	 * silence still act.
	 */
	public static boolean enabled = false;

	private ActionHandler bank;

	public SoundController()
	{
		// 19 slots, one per index 0 to 18; the slots are loaded before the constructor returns.
		this.bank = new SoundBank (BenMIDlet.getInstance().context, 19);
		this.initChannels();

	}

	/**
	 * Releases the group that playNote plays the given index on.
	 */
	public void stopSound(int index)
	{
		switch (index)
		{
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
			this.bank.stop (0);
			break;
		case 5:
		case 6:
		case 7:
		case 8:
			this.bank.stop (1);
			break;
		case 9:
		case 10:
		case 11:
			this.bank.stop (2);
			break;
		case 12:
		case 13:
		case 14:
			this.bank.stop (3);
			break;
		case 15:
		case 16:
		case 17:
		case 18:
			this.bank.stop (4);
			break;
		}
	}

	public void playNote (byte index)
	{
		// Does nothing when sound is disabled or when isPlaying returns true for the index.
		if (enabled && !this.bank.isPlaying (index))
		{
			// An index outside 0 to 18 matches no case and is ignored; for example 7 plays on
			// group 1.
			switch (index)
			{
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
				this.bank.play (0, index);
				break;
			case 5:
			case 6:
			case 7:
			case 8:
				this.bank.play (1, index);
				break;
			case 9:
			case 10:
			case 11:
				this.bank.play (2, index);
				break;
			case 12:
			case 13:
			case 14:
				this.bank.play (3, index);
				break;
			case 15:
			case 16:
			case 17:
			case 18:
				this.bank.play (4, index);
				break;
			}
		}
	}

	public synchronized void initChannels()
	{

		// Slots 15 to 18 are not loaded here; only setDrumKit fills them.
		this.bank.load (0, 0xd400, 1, 0);
		this.bank.load (1, 0xd802, 1, 0);
		this.bank.load (2, 0xd401, 1, 0);
		this.bank.load (3, 0xd401, 1, 0);
		this.bank.load (4, 0xd401, 1, 0);

		this.bank.load (5, 0xd800, 1, 0);
		this.bank.load (6, 0xdc04, 1, 0);
		this.bank.load (7, 0xd800, 1, 0);
		this.bank.load (8, 0xd800, 1, 0);

		this.bank.load (9, 0xdc05, 1, 0);
		this.bank.load (10, 0xdc00, 1, 0);
		this.bank.load (11, 0xdc00, 1, 0);
		this.bank.load (12, 0xdc02,1, 0);
		this.bank.load (13, 0xdc02, 1, 0);
		this.bank.load (14, 0xdc01, 1, 0);

		ResourceManager.clearCache();
	}

	public void silence()
	{
		// Passes -1 instead of a group number from 0 to 4.
		this.bank.stop(-1);
	}

	public void setDrumKit (int type)
	{
		// All four drum slots are unloaded first, so a type outside 1 to 7, such as 0, leaves them
		// empty. Every kit loads the same resource into slots 16 and 15.
		this.bank.unload (15);
		this.bank.unload (16);
		this.bank.unload (17);
		this.bank.unload (18);

		switch (type)
		{
		case 1:
		case 2:
			this.bank.load (15, 0xD008, 1, 0);
			this.bank.load (18, 0xD007, 1, 0);
			this.bank.load (17, 0xD006, 1, 0);
			this.bank.load (16, 0xD003, 1, 0);
			break;
		case 3:
		case 4:
			this.bank.load (17, 0xD009, 1, 0);
			this.bank.load (16, 0xD003, 1, 0);
			this.bank.load (15, 0xD008, 1, 0);
			this.bank.load (18, 0xD00A, 1, 0);
			break;
		case 5:
		case 6:
			this.bank.load (17, 0xD001, 1, 0);
			this.bank.load (16, 0xD003, 1, 0);
			this.bank.load (15, 0xD008, 1, 0);
			this.bank.load (18, 0xD002, 1, 0);
			break;
		case 7:
			this.bank.load (17, 0xD004, 1, 0);
			this.bank.load (16, 0xD003, 1, 0);
			this.bank.load (15, 0xD008, 1, 0);
			this.bank.load (18, 0xD005, 1, 0);
			break;
		}
	}
}

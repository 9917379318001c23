package unnamed;

import android.content.Context;

import java.io.ByteArrayInputStream;

/**
 * The sound slots of SoundController: each slot holds a Player made from a pack entry, and each of
 * the five channel groups plays one slot at a time.
 */
public class SoundBank implements ActionHandler
{
	private Player[] sounds;

	// The slot last started in each channel group, -1 for none.
	private int[] current = { -1, -1, -1, -1, -1 };

	public SoundBank (Context context, int count)
	{
		this.sounds = new Player[count];
	}

	/** Unloads a slot. */
	public void unload (int slot)
	{
		if (this.sounds[slot] != null)
		{
			this.sounds[slot].close();
			this.sounds[slot] = null;
		}
	}

	/** Loads a slot from the pack entry resId; loopCount is the Player's loop count. */
	public void load (int slot, int resId, int loopCount, int unused)
	{
		this.sounds[slot] = Assets.openFont (new ByteArrayInputStream (ResourceManager.getBytes (resId)), "audio/x-wav");
		this.sounds[slot].setLoopCount (loopCount);
	}

	/** True while the slot is playing. */
	public boolean isPlaying (int slot)
	{
		return this.sounds[slot] != null && this.sounds[slot].getState() == 400;
	}

	/** Plays a slot on a channel group, stopping the group's current one first. */
	public void play (int group, int slot)
	{
		this.stop (group);
		this.current[group] = slot;
		if (this.sounds[slot] != null)
		{
			try
			{
				this.sounds[slot].start();
			}
			catch (Exception e)
			{
				// Task.start throws PlayerException when the MediaPlayer fails; the sound is skipped.
			}
		}
	}

	/** Stops the group's current slot; -1 stops every group. */
	public void stop (int group)
	{
		for (int g = 0; g < this.current.length; g++)
		{
			if ((group == -1 || group == g) && this.current[g] >= 0 && this.sounds[this.current[g]] != null)
			{
				this.sounds[this.current[g]].stop();
			}
		}
	}
}

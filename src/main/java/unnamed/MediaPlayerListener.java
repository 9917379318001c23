/*
 * Passes MediaPlayer callbacks on to the owning SoundPlayer, ignoring any from a player other than
 * its current mediaPlayer.
 */
package unnamed;

import android.media.MediaPlayer;

class MediaPlayerListener implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener
{

	final SoundPlayer owner;

	MediaPlayerListener(SoundPlayer player)
	{
		owner = player;
	}

	@Override
	public void onCompletion(MediaPlayer mplayer)
	{

		if (mplayer == owner.mediaPlayer)
		{
			owner.updateState(PlayerState.PlaybackCompleted );
			owner.owner.notifyListeners ("endOfMedia", (long)-1);
		}
	}

	/* Signal an Error case */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		/* if media player related callback */
		if (mp == owner.mediaPlayer)
		{
			// Sets the error state, calls flushSeek and reports the message for the code.
			// Returning true marks the error as handled, so MediaPlayer does not call
			// onCompletion.
			owner.setStateInternal (PlayerState.Error);
			owner.flushSeek();
			String message = this.owner.errorMessage (what);
			this.owner.owner.notifyListeners ("error", message);
			return true;
		}
		return false;
	}

	@Override
	public void onSeekComplete(MediaPlayer mplayer)
	{

		if (mplayer == owner.mediaPlayer)
		{

			owner.seekOp.notifyWaiters ();
		}
	}

}

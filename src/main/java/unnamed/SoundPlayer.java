/*
 * Plays one sound through an Android MediaPlayer and keeps its own copy of the player's state.
 * Each MediaPlayer call is guarded by PlayerCommand.canExecute, and after it performAction moves
 * the state through changeState, which accepts only the transitions PlayerState allows. A sound
 * comes either from a resource id, built already prepared by MediaPlayer.create, or from a file
 * path, which play passes through setDataSource and prepare before starting. The first play uses
 * the player built by the constructor; each later play releases it and builds a new one.
 */
package unnamed;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.FileInputStream;

public class SoundPlayer implements Stage {
    final FileTask owner;

    private final String contentType;

    private final String dataSource;

    /**
     * Set by the first play so that each later play starts from a newly built player.
     */
    private boolean needsRecreate;

    private final boolean isMidi;

    private final int resourceId;

    MediaPlayer mediaPlayer;

    private final MediaPlayerListener eventListener;

    /**
     * Mirrors the MediaPlayer's state; it moves through changeState or updateState, except that
     * initPlayer sets it directly for resource sounds.
     */
    PlayerState state = PlayerState.Idle;

    /**
     * Kept from setVolume in the range 0.0 to 1.0 and applied by configurePlayer to every new or
     * reset player.
     */
    private float volume = 1.0F;

    SignalNotifier seekOp = new BoundLabel(this, "seekTo");

    public SoundPlayer(FileTask owner, String contentType, int resourceId) {
        this(owner, contentType, null, resourceId);
    }

    public SoundPlayer(FileTask owner, String contentType, String dataSource) {
        this(owner, contentType, dataSource, 0);
    }

    private SoundPlayer(FileTask owner, String contentType, String dataSource, int resourceId) {
        AndroidDisplay.attach(this);

        this.owner = owner;
        this.contentType = contentType;
        this.dataSource = dataSource;
        this.resourceId = resourceId;

        // Any content type containing "mid" anywhere, in any case, counts as MIDI.
        isMidi = contentType.toLowerCase().contains("mid");
        eventListener = new MediaPlayerListener(this);
        initPlayer();
        configurePlayer();
    }

    private synchronized void changeState(PlayerState newState, PlayerCommand cmd) {
        // A move to a different state is accepted only if the current state is listed in
        // newState.successors. Error is left only by the reset command, and a stop after
        // PlaybackCompleted keeps the completed state. A move to the same state changes nothing.
        boolean popState = state != newState;
        if (popState) {
            if (state == PlayerState.Error && cmd != PlayerCommand.reset) {
                popState = false;
            } else if (state == PlayerState.PlaybackCompleted && cmd == PlayerCommand.stop) {
                popState = false;
            } else {
                popState = newState.successors.contains(state);
            }
        }

        if (popState) {
            updateState(newState);
        }
    }

    final String errorMessage(int error) {
        String errorDesc;
        // Code 100 maps to the server-died message; every other code gets the generic one.
        switch (error) {
            case 100:
                errorDesc = "Media server died.";
                break;
            default:
                errorDesc = "Unspecified media player error.";
                break;
        }

        return errorDesc;
    }

    private static void logCall() {

    }

    private static void logStep(String msg) {

    }

    private void logWait(String msg) {

    }

    private void performAction(PlayerCommand action) {
        changeState(action.targetState, action);
    }

    void setStateInternal(PlayerState state) {
        // With no command, an Error state cannot be left this way, since only reset leaves Error.
        changeState(state, null);
    }


    final void flushSeek() {
        seekOp.notifyWaiters();
    }

    private boolean prepareInternal() {
        try {
            // The state is advanced before the blocking prepare call. The result tells whether it
            // ended at Prepared, and checked exceptions from prepare pass through unchecked.
            if (PlayerCommand.prepare.canExecute(this)) {
                performAction(PlayerCommand.prepare);
                logCall();
                mediaPlayer.prepare();
                logStep("prepare");
                return (state == PlayerState.Prepared);
            } else {
                return false;
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    private void initPlayer() {
        // Releases any earlier player before building a new one.
        close();

        if (dataSource == null) { // does the file reside in the resources
            mediaPlayer = MediaPlayer.create(AndroidDisplay.getActivity(), resourceId);
            // MediaPlayer.create returns a player that is already prepared, so the state jumps
            // straight to Prepared without going through changeState.
            state = PlayerState.Prepared;
        } else {
            mediaPlayer = new MediaPlayer();
            performAction(PlayerCommand.newInstance);
        }

    }

    final boolean resetPlayer() {
        // After the reset, the stream type, volume and listeners are set again. Returns whether
        // the state is now Idle, also when the reset was not allowed.
        if (PlayerCommand.reset.canExecute(this)) {
            mediaPlayer.reset();
            configurePlayer();
            performAction(PlayerCommand.reset);
        }
        return state == PlayerState.Idle;
    }

    private void configurePlayer() {
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setVolume(volume, volume);

        mediaPlayer.setOnCompletionListener(eventListener);
        mediaPlayer.setOnSeekCompleteListener(eventListener);
        mediaPlayer.setOnErrorListener(eventListener);
    }

    final synchronized void updateState(PlayerState newState) {
        this.state = newState;


    }

    private boolean setDataSource(String dataSource) {
        try {
            // The file is opened here and only its descriptor is handed over; the stream is closed
            // whether or not setDataSource succeeds. Returns true only if the state reached
            // Initialized.
            if (PlayerCommand.setDataSource.canExecute(this)) {
                logCall();
                FileInputStream fis = new FileInputStream(dataSource);
                try {
                    mediaPlayer.setDataSource(fis.getFD());
                } finally {
                    fis.close();
                }
                logStep("setDataSource");
                performAction(PlayerCommand.setDataSource);
            }
            return state == PlayerState.Initialized;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    private boolean isPlaying() {
        // Reports false whenever the current state does not allow the query.
        return PlayerCommand.isPlaying.canExecute(this) ? mediaPlayer.isPlaying() : false;
    }

    private void setLooping(boolean looping) {
        if (PlayerCommand.setLooping.canExecute(this)) {
            mediaPlayer.setLooping(looping);
        }
    }

    @Override
    public boolean stop() {
        boolean stop = false;
        if (PlayerCommand.stop.canExecute(this)) {
            logCall();
            mediaPlayer.stop();
            logStep("stop");
            logCall();
            // wait until the player has really stopped
            while (isPlaying()) {
                logWait("isPlaying()=true, waiting until mediaPlayer stops...");
                Thread.yield();
            }
            logStep("until isPlaying becomes false");
            performAction(PlayerCommand.stop);
            stop = true;
        }
        return stop;
    }

    /**
     * Kept for the players that play() builds later.
     */
    @Override
    public void setVolume(int level) {
        // Maps a level of 0 to 100 onto 0.0 to 1.0: level 50 gives 0.5 for both channels.
        volume = level / 100.0F;
        if (PlayerCommand.setVolume.canExecute(this)) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    @Override
    public int getState() {
        return state.getTimeoutMs();
    }

    @Override
    public boolean play(boolean looping) {
        // Rebuilds the player on every call after the first, since needsRecreate is set at the
        // end.
        if (needsRecreate) {
            initPlayer();
            configurePlayer();
        }
        // Each step checks canExecute itself and is skipped when the state does not allow it;
        // their return values are not checked here.
        setDataSource(dataSource);
        setLooping(looping);

        prepareInternal();

        boolean start;
        // Returns true only if start was allowed and the state then reached Started.
        if (start = PlayerCommand.start.canExecute(this)) {
            logCall();
            mediaPlayer.start();
            logStep("start");
            performAction(PlayerCommand.start);
            start = state == PlayerState.Started;
        }
        needsRecreate = true;
        return start;
    }

    @Override
    public void close() {
        // The reference is cleared after release, so a second close does nothing.
        if ((mediaPlayer != null) && PlayerCommand.release.canExecute(this)) {
            logCall();
            mediaPlayer.release();
            logStep("release");
            mediaPlayer = null;
            performAction(PlayerCommand.release);
        }
    }

    @Override
    public String toString() {
        return "state: " + state + ", toString:" + mediaPlayer;
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

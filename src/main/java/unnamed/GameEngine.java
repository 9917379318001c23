/*
 * Runs one scene at a time out of a fixed array of slots and switches between them. Callers queue
 * a target with queueIndex or setPendingIndex, and the next update call makes the switch: it
 * notifies and may destroy the old scene, then activates the new one. While no switch is pending,
 * update also fires a per-scene timer whose deadline armDeadline derives from the scene's
 * settings.timeout. Key events, resume and suspend reach the current scene only when no switch is
 * queued. initTracks must run first; before it, update, setTrack and the event methods do nothing
 * and the getters return null or -1.
 */
package unnamed;

public class GameEngine {
    private int pendingIndex = -1;
    private BaseScene[] tracks = null;
    /**
     * Absolute time in milliseconds at which the scene timer fires; -1 means no timer is running.
     */
    private long deadline;
    private boolean pendingRestart;

    private int currentIndex = -1;

    /**
     * Needs currentIndex to point at a filled slot. Example: a timeout of 500 at time 10000 gives
     * a deadline of 10500.
     */
    private void armDeadline() {
        deadline = System.currentTimeMillis() + tracks[currentIndex].settings.timeout;
    }

    private void clearDeadline() {
        deadline = -1;
    }

    /**
     * Ignored when the slots are not set up, the track is null, the index is out of range or the
     * slot already holds an equal track. An old occupant is destroyed before it is replaced, and a
     * non-null config is copied into the new track's settings.
     */
    public void setTrack( int index, BaseScene track, GameConfig config) {
        if (tracks != null && track != null && index >= 0 && index < tracks.length && !track.equals(tracks[index])) {
            track.slotIndex = index;
            if (tracks[index] != null) {
                tracks[index].destroy();
                tracks[index] = null;
            }
            tracks[index] = track;
            if (config != null)
                track.settings.copyFrom(config);
        }
    }

    void setPendingIndex(int index, boolean restart) {
        pendingIndex = index;
        pendingRestart = restart;
    }

    public void addEventFlag(int flag) {
        if (tracks != null && pendingIndex < 0 && currentIndex >= 0 && tracks[currentIndex] != null) {
            // The flag number is offset by 16 to pick a bit: flag 18 sets bit 2, adding 4 to
            // keyFlags.
            tracks[currentIndex].keyFlags |= 1 << (flag - 16);
            tracks[currentIndex].onKeyEvent(flag);
        }
    }

    public void removeEventFlag(int flag) {
        if (tracks != null && pendingIndex < 0 && currentIndex >= 0 && tracks[currentIndex] != null) {
            // Clears the same bit that addEventFlag set for this flag, then passes the flag to
            // onTick.
            tracks[currentIndex].keyFlags &= ~(1 << (flag - 16));
            tracks[currentIndex].onTick(flag);
        }
    }

    public void queueIndex(int index, boolean restart) {
        pendingIndex = index;
        pendingRestart = restart;
    }

    public BaseScene currentTrack() {
        return tracks != null && currentIndex >= 0 ? tracks[currentIndex] : null;
    }

    public int getCurrentIndex() {
        return tracks != null && currentIndex >= 0 ? currentIndex : -1;
    }

    /**
     * Only the first call takes effect; later calls keep the existing slots and the static
     * listener and context.
     */
    public void initTracks(int trackCount, Object context) {
        if (tracks == null) {
            BaseScene.listener = this;
            BaseScene.context = context;
            tracks = new BaseScene[trackCount];
        }
    }

    /**
     * Ignored while a switch is pending. The timer is rearmed only for scenes with restartOnResume.
     */
    public void resume() {
        if (tracks != null && pendingIndex < 0 && currentIndex >= 0 && tracks[currentIndex] != null) {
            tracks[currentIndex].onFocus(true);
            // Activation also clears keyFlags, so no key bits set before the pause remain.
            if (tracks[currentIndex].settings.activateOnShow) {
                tracks[currentIndex].keyFlags = 0;
                tracks[currentIndex].active = true;
            }
            if (tracks[currentIndex].settings.restartOnResume) {
                tracks[currentIndex].onDraw();
                armDeadline();
            }
        }
    }

    /**
     * Returns the index of the first enabled region, in region order, that contains the point;
     * edges count as inside. Example: a region at x 10 with width 20 matches x from 10 to 30.
     * Returns -1 when nothing matches or no scene is current.
     */
    public int hitTest(int x, int y) {
        BaseScene track = currentTrack();
        if (track != null) {
            int regionCount = track.getKeyRegionCount();
            for (int i = 0; i < regionCount; i++) {
                Region2 region = track.getKeyRegion(i);
                if (region != null && region.enabled && x >= region.bounds.x && x <= region.bounds.x + region.bounds.width && y >= region.bounds.y && y <= region.bounds.y + region.bounds.height)
                    return region.index;
            }
            return -1;
        }
        return -1;
    }

    public void suspend() {
        if (tracks != null && pendingIndex < 0 && currentIndex >= 0 && tracks[currentIndex] != null) {
            // Stops the timer so update cannot fire it while the scene is away.
            clearDeadline();

            tracks[currentIndex].onVisibility(true);
        }
    }

    public void update() {
        if (tracks != null)
            if (pendingIndex >= 0) {
                // The old scene's timer must not carry over to the new scene.
                clearDeadline();

                if (currentIndex >= 0 && tracks[currentIndex] != null) {
                    if (tracks[currentIndex].settings.notifyFocus)
                        tracks[currentIndex].onVisibility(false);
                    if (tracks[currentIndex].settings.destroyOnLeave) {
                        tracks[currentIndex].destroy();
                        tracks[currentIndex] = null;
                    }
                }
                // An out-of-range or empty target drops the request, and currentIndex stays as it
                // was.
                if (pendingIndex < tracks.length && tracks[pendingIndex] != null) {
                    tracks[pendingIndex].previousIndex = currentIndex;
                    // currentIndex must change before armDeadline below, which reads the timeout
                    // of the scene at currentIndex.
                    currentIndex = pendingIndex;
                    if (tracks[pendingIndex].settings.activateOnShow) {
                        tracks[pendingIndex].keyFlags = 0;
                        tracks[pendingIndex].active = true;
                    }
                    if (tracks[pendingIndex].settings.notifyFocus)
                        tracks[pendingIndex].onFocus(false);
                    if (pendingRestart) {
                        tracks[pendingIndex].onDraw();
                        armDeadline();
                    }
                }
                // Cleared in every case, so a target that could not be shown is not retried on the
                // next update.
                pendingIndex = -1;
            } else if (currentIndex >= 0 && deadline >= 0) {
                long currentTime = System.currentTimeMillis();
                // Comparing the difference rather than the two values keeps the test right even if
                // the numbers wrap around. Example: deadline 10500 at time 10501 gives -1, so the
                // timer fires.
                if (deadline - currentTime < 0) {
                    tracks[currentIndex].onPause();

                    // A repeating setting rearms the timer for another period. Otherwise the timer
                    // fires only once.
                    if (tracks[currentIndex].settings.repeating) {
                        tracks[currentIndex].onDraw();
                        armDeadline();
                    } else {
                        clearDeadline();
                    }

                    // onCreate runs after the timer has been rearmed or cleared, and only for
                    // active scenes.
                    if (tracks[currentIndex].active)
                        tracks[currentIndex].onCreate();
                }
            }
    }
}

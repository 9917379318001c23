/*
 * Describes player operations as a lifecycle table. Each constant holds the state the player moves
 * to, or null, and the states in which the command may be issued. canExecute checks a
 * SoundPlayer's current state against that list after first recovering a player left in Error.
 * targetState can be read within the package, while allowedStates is reached only through
 * isAllowed.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

public enum PlayerCommand
{
  /**
   * setVolume, setLooping and setAudioStreamType accept every state except Preparing, End and
   * Error.
   */
  setVolume(null, Arrays.asList(new PlayerState[] { PlayerState.Idle, PlayerState.Initialized, PlayerState.Stopped, PlayerState.Prepared, PlayerState.Started, PlayerState.Paused, PlayerState.PlaybackCompleted })), 
  
  start(PlayerState.Started, Arrays.asList(new PlayerState[] { PlayerState.Prepared, PlayerState.Started, PlayerState.Paused, PlayerState.PlaybackCompleted })), 
  


  stop(PlayerState.Stopped, Arrays.asList(new PlayerState[] { PlayerState.Prepared, PlayerState.Started, PlayerState.Stopped, PlayerState.Paused, PlayerState.PlaybackCompleted })), 
  

  setLooping(null, Arrays.asList(new PlayerState[] { PlayerState.Idle, PlayerState.Initialized, PlayerState.Stopped, PlayerState.Prepared, PlayerState.Started, PlayerState.Paused, PlayerState.PlaybackCompleted })), 
  
  /**
   * Allowed only from Idle; it moves the player to Initialized.
   */
  setDataSource(PlayerState.Initialized, Arrays.asList(new PlayerState[] { PlayerState.Idle })), 
  


  setAudioStreamType(null, Arrays.asList(new PlayerState[] { PlayerState.Idle, PlayerState.Initialized, PlayerState.Stopped, PlayerState.Prepared, PlayerState.Started, PlayerState.Paused, PlayerState.PlaybackCompleted })), 
  

  seekTo(null, Arrays.asList(new PlayerState[] { PlayerState.Prepared, PlayerState.Started, PlayerState.Paused, PlayerState.PlaybackCompleted })), 
  
  /**
   * reset is the only command besides release and newInstance whose list includes Error, and
   * canExecute skips its own reset for it.
   */
  reset(PlayerState.Idle, Arrays.asList(new PlayerState[] { PlayerState.Idle, PlayerState.Initialized, PlayerState.Prepared, PlayerState.Started, PlayerState.Paused, PlayerState.Stopped, PlayerState.PlaybackCompleted, PlayerState.Error })), 
  

  /**
   * prepare and prepareAsync accept only Initialized and Stopped; the async form targets Preparing
   * instead of Prepared.
   */
  prepare(PlayerState.Prepared, Arrays.asList(new PlayerState[] { PlayerState.Initialized, PlayerState.Stopped })), 
  


  prepareAsync(PlayerState.Preparing, Arrays.asList(new PlayerState[] { PlayerState.Initialized, PlayerState.Stopped })), 
  
  pause(PlayerState.Paused, Arrays.asList(new PlayerState[] { PlayerState.Started, PlayerState.Paused })), 
  

  getCurrentPosition(null, Arrays.asList(new PlayerState[] { PlayerState.Idle, PlayerState.Initialized, PlayerState.Prepared, PlayerState.Started, PlayerState.Paused, PlayerState.Stopped, PlayerState.PlaybackCompleted })), 
  

  getDuration(null, Arrays.asList(new PlayerState[] { PlayerState.Prepared, PlayerState.Started, PlayerState.Paused, PlayerState.Stopped, PlayerState.PlaybackCompleted })), 
  


  isPlaying(null, Arrays.asList(new PlayerState[] { PlayerState.Idle, PlayerState.Initialized, PlayerState.Prepared, PlayerState.Started, PlayerState.Paused, PlayerState.Stopped, PlayerState.PlaybackCompleted })), 
  


  /**
   * release and newInstance accept any state, each from its own copy of the constants.
   */
  release(PlayerState.End, Arrays.asList(PlayerState.valuesCopy())), 
  

  newInstance(PlayerState.Idle, Arrays.asList(PlayerState.valuesCopy()));
  
  final PlayerState targetState;
  private final List allowedStates;
  
  private PlayerCommand(PlayerState targetState, List allowedStates)
  {
    this.targetState = targetState;
    this.allowedStates = allowedStates;
  }
  
  private boolean isAllowed(PlayerState state)
  {
    return this.allowedStates.contains(state);
  }
  
  /**
   * This has a side effect. A player in Error is reset first (unless the command is reset itself),
   * and the check then uses the state that resetPlayer leaves.
   */
  public boolean canExecute(SoundPlayer player)
  {
    // Example: for start on a player in Error, resetPlayer runs first; if it leaves Idle, start is
    // refused because Idle is not in start's list.
    if (player.state == PlayerState.Error && this != reset) {
      player.resetPlayer();
    }
    return isAllowed(player.state);
  }
}

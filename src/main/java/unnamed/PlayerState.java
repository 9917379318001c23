/*
 * Lists the player lifecycle states, each with a timeout value fixed per constant and a successors
 * list filled in the static block. The static block runs after every constant exists, so each list
 * can name any state. Idle, End and Error list every state.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

public enum PlayerState
{
  Idle(200),  Initialized(200),  Preparing(200),  Prepared(300),  Started(400),  Stopped(300),  Paused(300), 
  PlaybackCompleted(300),  End(0),  Error(200);
  
  private final int timeoutMs;
  List successors;
  
  static
  {
    Idle.successors = Arrays.asList(valuesCopy());
    Initialized.successors = Arrays.asList(new PlayerState[] { Idle });
    Preparing.successors = Arrays.asList(new PlayerState[] { Initialized, Stopped });
    Prepared.successors = Arrays.asList(new PlayerState[] { Initialized, Preparing, Stopped });
    Started.successors = Arrays.asList(new PlayerState[] { Prepared, Paused, PlaybackCompleted });
    Stopped.successors = Arrays.asList(new PlayerState[] { Prepared, Started, Paused, PlaybackCompleted });
    Paused.successors = Arrays.asList(new PlayerState[] { Started });
    PlaybackCompleted.successors = Arrays.asList(new PlayerState[] { Started });
    End.successors = Arrays.asList(valuesCopy());
    Error.successors = Arrays.asList(valuesCopy());
  }
  
  private PlayerState(int timeoutMs)
  {
    this.timeoutMs = timeoutMs;
  }
  
  public static PlayerState[] valuesCopy()
  {
    // Returns a copy of the constants that the static block and PlayerCommand wrap with
    // Arrays.asList.
    return (PlayerState[])values().clone();
  }
  
  public int getTimeoutMs()
  {
    return this.timeoutMs;
  }
}

package unnamed;

/**
 * One enemy record of EnemyController. loadLevel fills bounds and hitBox field by field and
 * replaces offset with frame boxes from LevelData.getFrameRect.
 */
public class Actor
{
  Rect3   bounds = new Rect3(), hitBox = new Rect3(), offset;
  byte    kind, variant, state, nextState, frame, health, spawnGroup;
  boolean flipped, inactive, playerNear, scored, pinned;
  long[]  timers;
}

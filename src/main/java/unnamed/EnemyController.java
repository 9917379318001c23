/*
 * Runs the enemy actors of a level from one shared table. loadLevel reads each actor's box, kind,
 * variant, state, flags and hit margins from a resource stream. Each tick, update() sends every
 * active actor through one of three paths chosen by its kind. Kinds 6 and 7 each have their own
 * path, and every other kind shares updateHit, updateState, resolvePlayerCollision, updateBehavior
 * and applyMovement. These paths damage the player through game.hud, fire projectiles from the
 * parallel projectiles table and add to LevelScene.score when an actor dies. loadAnimations,
 * createProjectiles and loadLevel must run before update() or draw(), because both index animSets
 * by kind and read projectiles.entities by actor index. Static fields such as variantMode,
 * waypointIndex, alarmActive and spawnTimer carry script state between ticks, and reset() rewinds
 * them.
 */
package unnamed;

import java.io.DataInputStream;

/**
 * update() is the per-tick entry point. Every other method either serves it, or sets the
 * controller up or tears it down.
 */
public class EnemyController
  implements Updatable
{
  /**
   * Allocated by loadLevel. Each method reaches an actor through its byte index into this array,
   * and projectiles.entities uses the same index for that actor's shot.
   */
  Actor[] entities;
  /**
   * lastPlayerX holds the x of the wall edge that resolvePlayerCollision last met, not the
   * player's position. That method's facing test reads it back.
   */
  int entityCount, lastPlayerX;
  /**
   * Eight slots indexed by actor kind, filled per stage by loadAnimations. An actor whose kind
   * points at an empty slot fails as soon as its frame is looked up.
   */
  LevelData[] animSets;
  MenuScreen context;
  GameScreen3 game;
  /**
   * Created by createProjectiles. Slot i of its entity table holds the shot that belongs to actor
   * i.
   */
  CharacterController projectiles;
  DataReader reader = new DataReader();
  /**
   * attackLock latches after a melee or projectile hit so that one attack animation damages the
   * player only once. movingRight and movingLeft record the lane change a kind-6 actor has chosen,
   * and advanceStates clears them when the climb animation ends.
   */
  public boolean attackLock = false, movingRight = false, movingLeft = false;
  /**
   * The row-table index where the kind-6 actor stands, compared against
   * GameScreen3.world.startOffset. It is rewritten by indexOf each time the actor lands.
   */
  public int lane = 0;
  /**
   * Direction code read from CellTables.counts for the current waypoint of the kind-7 path.
   */
  public short waypointType;
  public static short nextWaypointX, nextWaypointY;
  /**
   * alarmActive makes kind-6 actors drop what they are doing in updateAttack. alarmCounter decides
   * whether state 14 ends in state 15 or back at idle.
   */
  public static boolean alarmActive = false, spareFlagH = false;
  public static int alarmCounter = 0;
  public static boolean spareFlagJ = false, spareFlagK = false,
    spareFlagL = false, spareFlagM = false;
  /**
   * Index into the CellTables path arrays. It wraps to 0 once it reaches the length of
   * CellTables.widths.
   */
  public static short waypointIndex = (short) 0;
  public static boolean spareFlagN = false;
  /**
   * Script phase of the kind-7 actor, with values 0 to 4. transition advances it, and the state-2
   * branch of advanceFrame reads it to place the actor.
   */
  public static byte variantMode = (byte) 0;
  /**
   * spawnTimer is set to 15000 when a state-13 death ends in updateState. tickTimer counts it down
   * before respawning entry 5. The two alarm timers are only zeroed here and in reset().
   */
  public static long spawnTimer = 0L, alarmTimer1 = 0L, alarmTimer2 = 0L;

  /**
   * Only stores the two screens and creates eight empty animation slots. entities and projectiles
   * stay null until loadLevel and createProjectiles run.
   */
  public EnemyController(GameScreen3 gameRef, MenuScreen menuPanel)
  {
    context = menuPanel;
    game = gameRef;
    animSets = new LevelData[8];
  }
  
  
  /**
   * State machine for kind-7 actors. Each tick adds one to the frame; when the frame reaches the
   * state's frameCount, transition picks nextState from the state that just finished, and only
   * then is the new state adopted. Worked sequence with variantMode 1: state 1 ends and goes to 3;
   * state 3 ends, goes to 2 and sets mode 2; state 2 ends, goes to 3 and is moved next to a player
   * layer while the mode becomes 3; state 3 ends and goes to idle.
   */
  public void advanceFrame(byte eid)
  {
    switch (entities[eid].state)
    {
    case 0:
      entities[eid].frame++;
      if (entities[eid].frame >= animSets[entities[eid].kind].levels[entities[eid].state].frameCount)
      {
        transition(eid);
        entities[eid].state = (byte) entities[eid].nextState;
        entities[eid].frame = (byte) 0;
      }
      break;
    case 1:
      entities[eid].frame++;
      if (entities[eid].frame >= animSets[entities[eid].kind].levels[entities[eid].state].frameCount)
      {
        transition(eid);
        entities[eid].state = (byte) entities[eid].nextState;
        entities[eid].frame = (byte) 0;
      }
      break;
    case 2:
      entities[eid].frame++;
      if (entities[eid].frame >= animSets[entities[eid].kind].levels[entities[eid].state].frameCount)
      {
        transition(eid);
        entities[eid].frame = (byte) 0;
        entities[eid].state = (byte) entities[eid].nextState;
        // The offset is refreshed before the new position is set, so the height lookups below use
        // the state just adopted.
        refreshFrame(eid);
        if (variantMode == (byte) 1 || variantMode == (byte) 4)
        {
          entities[eid].flipped = true;
          // Facing left, x comes from the CellTables.widths entry at this actor's index, and y
          // puts the frame's bottom 10 units above row rates[2]. For example, rates[2] = 5 and a
          // 40-high frame give 5*23 - 40 - 10 = 65.
          entities[eid].bounds.x = CellTables.widths[eid];
          entities[eid].bounds.y = (short) (CellTables.rates[2] * 23 - animSets[entities[eid].kind].levels[entities[eid].state].frames[entities[eid].frame].height - 10);
          // This break leaves the whole switch, so the mode-2 branch below never runs in the same
          // tick; refreshFrame at the end still runs.
          break;
        }
        if (variantMode == (byte) 2)
        {
          entities[eid].flipped = false;
          // Puts the right edge at the startTime of player layer [0][8]. Moving to mode 3 at once
          // makes this placement happen only once.
          entities[eid].bounds.x = (short) (game.player.layers[0][8].startTime - animSets[entities[eid].kind].levels[entities[eid].state].frames[entities[eid].frame].width);
          entities[eid].bounds.y = (short) (CellTables.rates[1] * 23 - animSets[entities[eid].kind].levels[entities[eid].state].frames[entities[eid].frame].height - 10);
          variantMode = (byte) 3;
        }
      }
      break;
    case 3:
      entities[eid].frame++;
      if (entities[eid].frame >= animSets[entities[eid].kind].levels[entities[eid].state].frameCount)
      {
        transition(eid);
        entities[eid].state = (byte) entities[eid].nextState;
        entities[eid].frame = (byte) 0;
      }
      break;
    case 4:
      // Image 0 of slot 7 is the normal picture; states 5 and 6 switch it to image 1 while they
      // play.
      animSets[7].images[0].setFrame(0);
      entities[eid].frame++;
      // timers[1] counts down by the elapsed time. Once it runs out, the next loop of state 4 ends
      // in idle. State 4 never calls transition, so its exit depends only on nextState.
      entities[eid].timers[1] -= context.subScreen.getElapsed();
      if (entities[eid].timers[1] <= 0L) {
        entities[eid].nextState = 0;
      }
      if (entities[eid].frame >= animSets[entities[eid].kind].levels[entities[eid].state].frameCount)
      {
        entities[eid].state = (byte) entities[eid].nextState;
        entities[eid].frame = (byte) 0;
      }
      break;
    case 5:
      animSets[7].images[0].setFrame(1);
      entities[eid].frame++;
      if (entities[eid].frame >= animSets[entities[eid].kind].levels[entities[eid].state].frameCount)
      {
        animSets[7].images[0].setFrame(0);
        transition(eid);
        entities[eid].state = (byte) entities[eid].nextState;
        entities[eid].frame = (byte) 0;
      }
      break;
    case 6: 
      entities[eid].frame++;
      // The actor hits when its box overlaps the player. attackLock lets only the first
      // overlapping frame apply damage.
      if ((hitIndex(eid) >= 0) && (!attackLock))
      {
        attackLock = true;
        GameScreen3.flashing = true;
        game.hud.applyDamage((byte) 11, PlayerController.mode, (short) 0, eid);
      }
      if (entities[eid].frame >= animSets[entities[eid].kind].levels[entities[eid].state].frameCount)
      {
        attackLock = false;
        transition(eid);
        entities[eid].state = (byte) entities[eid].nextState;
        entities[eid].frame = (byte) 0;
        // A 4000 cooldown in timers[0] blocks transition from choosing state 6 again until it has
        // counted down to zero.
        entities[eid].timers[0] = 4000L;
      }
      // Shows image 1 on the last two frames of the current state and image 0 on all others. After
      // a state change the frame is 0, so image 0 is shown.
      if ((entities[eid].frame == animSets[entities[eid].kind].levels[entities[eid].state].frameCount - 1) || (entities[eid].frame == animSets[entities[eid].kind].levels[entities[eid].state].frameCount - 2)) {
        animSets[7].images[0].setFrame(1);
      } else {
        animSets[7].images[0].setFrame(0);
      }
      break;
    default: 
      break;
    }
    // Runs for every state, so offset always matches the state and frame this tick ends with;
    // applyMovement then reads it.
    refreshFrame(eid);
  }
  
  /**
   * Sets playerNear by testing the player box against the actor's bounds grown by the hit margins
   * on all four sides. For example, bounds x = 100 and width 30 with hitBox.width 20 give a test
   * box from x = 80 with width 70, covering 80 to 150.
   */
  public void updateHit(byte eid)
  {
    // The hitBox width and height are margins read from the level data, not a size. Its x and y
    // are moved up and to the left by those margins.
    entities[eid].hitBox.x = ((short)(entities[eid].bounds.x - entities[eid].hitBox.width));
    entities[eid].hitBox.y = ((short)(entities[eid].bounds.y - entities[eid].hitBox.height));
    
    Rect3 rect = new Rect3();
    rect.x = entities[eid].hitBox.x;
    rect.y = entities[eid].hitBox.y;
    rect.width = (short)(entities[eid].hitBox.width * 2 + entities[eid].bounds.width);
    rect.height = (short)(entities[eid].hitBox.height * 2 + entities[eid].bounds.height);
    if (rect.intersects(PlayerController.player.position))
    {
      entities[eid].playerNear = true;
      if ((GameScreen3.level == 2) && (eid == 195) && (game.player.layers[0][97].flags != 1)) {
        entities[eid].playerNear = false;
      }
    }
    else
    {
      entities[eid].playerNear = false;
    }
  }
  
  /**
   * Turns a pixel value into a row by dividing by 23, then returns the first index whose entry
   * equals that row. For example, value 138 gives row 6, and {2, 6, 9} gives index 1. When no
   * entry matches it returns 0, which cannot be told apart from a match at index 0.
   */
  public int indexOf(int value, int[] array)
  {
    int index = 0;
    for (int i = 0; i < array.length; i++) {
      if (value / 23 == array[i]) {
        return i;
      }
    }
    return index;
  }
  
  /**
   * Negative camera values are clamped to 0 before the screen positions are worked out.
   */
  void draw(Painter painter, short camX, short camY)
  {
    if (camX < 0) {
      camX = (short)0;
    }
    if (camY < 0) {
      camY = (short)0;
    }
    for (int i = 0; i < entityCount; i++)
    {
      if (!entities[i].inactive)
      {
        // The box size is taken from the current frame before the view test, so culling uses what
        // is about to be drawn.
        entities[i].bounds.width = ((short)animSets[entities[i].kind].levels[entities[i].state].frames[entities[i].frame].width);
        entities[i].bounds.height = ((short)animSets[entities[i].kind].levels[entities[i].state].frames[entities[i].frame].height);
        short x = (short)(entities[i].bounds.x - camX);
        short y = (short)(entities[i].bounds.y - camY);
        // The actor is drawn only when isInView returns a positive value.
        if (game.isInView(entities[i].bounds, camX, camY) > 0) {
          animSets[entities[i].kind].drawLevel(painter, entities[i].flipped, (byte) entities[i].state, (byte) entities[i].frame, x, y, (byte) 1);
        }
        // Shots for kinds 0, 2 and 6 are drawn from the slot with the same index whenever they are
        // visible, even if their owner failed the view test.
        if (((entities[i].kind == 0) || (entities[i].kind == 2) || (entities[i].kind == 6)) && (projectiles.entities[i].visible)) {
          projectiles.paint(painter, (byte) 1, projectiles.entities[i]);
        }
      }
    }
  }
  
  /**
   * Releases the images of each loaded slot, then unloads it and empties it. Empty slots are
   * skipped, so a second call does nothing.
   */
  public void releaseAnimations()
  {
    for (int i = 0; i < 8; i++) {
      if (animSets[i] != null)
      {
        animSets[i].releaseImages();
        animSets[i].unload();
        animSets[i] = null;
      }
    }
  }
  
  /**
   * Reads a count followed by one fixed-layout record per actor: four shorts for the box; bytes
   * for kind, variant, state, nextState, facing, frame, inactive and health; four skipped bytes;
   * two shorts of hit margins; then near and group bytes. The read order must match the resource
   * layout exactly, or every later field shifts.
   */
  public void loadLevel(int resourceId)
  {
    DataInputStream dis = ResourceManager.openStream(resourceId);
    entityCount = reader.readSafeShort(dis);
    entities = new Actor[entityCount];
    for (short i = 0; i < entityCount; i = (short)(i + 1))
    {
      entities[i] = new Actor();
      entities[i].bounds.x = reader.readSafeShort(dis);
      entities[i].bounds.y = reader.readSafeShort(dis);
      entities[i].bounds.width = reader.readSafeShort(dis);
      entities[i].bounds.height = reader.readSafeShort(dis);
      entities[i].kind = reader.readSafeByte(dis);
      entities[i].variant = reader.readSafeByte(dis);
      entities[i].state = reader.readSafeByte(dis);
      entities[i].nextState = reader.readSafeByte(dis);
      byte facingFlag = reader.readSafeByte(dis);
      // A flag value of 1 means flipped; any other value means not flipped. The inactive and near
      // flags below follow the same rule.
      entities[i].flipped = (facingFlag == 1);
      entities[i].frame = reader.readSafeByte(dis);
      byte inactiveFlag = reader.readSafeByte(dis);
      entities[i].inactive = (inactiveFlag == 1);
      
      entities[i].health = reader.readSafeByte(dis);
      reader.skipSafe(4L, dis);
      entities[i].hitBox.width = reader.readSafeShort(dis);
      entities[i].hitBox.height = reader.readSafeShort(dis);
      byte nearbyFlag = reader.readSafeByte(dis);
      entities[i].playerNear = (nearbyFlag == 1);
      entities[i].spawnGroup = reader.readSafeByte(dis);
      // The health read from the stream is replaced by the health of hud agent kind + 4, so the
      // value stored in the file is never used.
      entities[i].health = ((byte)game.hud.agents[entities[i].kind + 4].health);
      // Kinds 6 and 7 need a second timer, timers[1], for the alarm wait and the state-4
      // countdown. Other kinds use only the cooldown in timers[0].
      if ((entities[i].kind == 6) || (entities[i].kind == 7)) {
        entities[i].timers = new long[2];
      } else {
        entities[i].timers = new long[1];
      }
    }
    // Per-level adjustments made after loading. They need tables of at least 1, 8 and 10 entries
    // on levels 1, 2 and 3.
    switch (GameScreen3.level)
    {
    case 1: 
      entities[0].inactive = true;
      break;
    case 2: 
      entities[7].inactive = true;
      break;
    case 3: 
      entities[9].variant = 3;
    }
  }
  
  /**
   * Drops the references of every actor and then the table itself. Any later update or draw would
   * fail until loadLevel runs again.
   */
  public void clearEntities()
  {
    for (short i = 0; i < entityCount; i = (short)(i + 1))
    {
      if (entities[i].bounds != null) {
        entities[i].bounds = null;
      }
      if (entities[i].hitBox != null) {
        entities[i].hitBox = null;
      }
      if (entities[i].offset != null) {
        entities[i].offset = null;
      }
      if (entities[i] != null) {
        entities[i] = null;
      }
    }
    if (entities != null) {
      entities = null;
    }
  }
  
  /**
   * Releases animations before clearing actors. Because loadLevel needs reader, this instance
   * cannot load another level after dispose.
   */
  public void dispose()
  {
    releaseAnimations();
    clearEntities();
    if (reader != null) {
      reader = null;
    }
  }
  
  /**
   * Rewinds the shared script and lane state so the next run starts at waypoint 0 with no alarm.
   * With spawnTimer at 0, tickTimer respawns entry 5 on the first tick where the row offset is
   * positive.
   */
  public void reset()
  {
    spawnTimer = 0L;
    waypointIndex = (short)0;
    spareFlagN = false;
    variantMode = (byte)0;
    movingRight = false;
    movingLeft = false;
    lane = 0;
    alarmActive = false;
    // Level 7 also hides entries 1 to 5 and clears their scored flags, which needs at least six
    // entries.
    if (GameScreen3.level == 7)
    {
      alarmTimer1 = 0L;
      alarmTimer2 = 0L;
      if (entities != null) {
        for (int i = 1; i <= 5; i++)
        {
          entities[i].inactive = true;
          entities[i].scored = false;
        }
      }
    }
  }
  
  /**
   * Runs only while world.startOffset is positive. When entry 5 is inactive and the timer has run
   * out, entry 5 is respawned; otherwise the timer counts down by the elapsed time, even while
   * entry 5 is alive.
   */
  public void tickTimer()
  {
    if (GameScreen3.world.startOffset > 0) {
      if ((entities[5].inactive) && (spawnTimer <= 0L)) {
        copyFrom((byte) 5);
      } else {
        spawnTimer -= context.subScreen.getElapsed();
      }
    }
  }
  
  /**
   * Builds the projectile controller for the given value, using one resource pair for each group
   * of cases. Any value outside 1 to 7 leaves projectiles as it was.
   */
  public void createProjectiles(byte eid)
  {
    switch (eid)
    {
    case 1: 
    case 2: 
    case 7: 
      projectiles = new CharacterController(this);
      projectiles.init(20483, 20481);
      break;
    case 3: 
    case 4: 
    case 6: 
      projectiles = new CharacterController(this);
      projectiles.init(17409, 17408);
      break;
    case 5: 
      projectiles = new CharacterController(this);
      projectiles.init(14339, 14337);
    }
  }
  
  /**
   * Fills animation slots for a stage, with the slot index matching the actor kind that uses it.
   * Stage 6 loads slots 0, 1 and 2, stage 7 loads slots 0 and 7, and other values load nothing.
   * Earlier slots are not released here; releaseAnimations does that.
   */
  public void loadAnimations(byte stage)
  {
    switch (stage)
    {
    case 1: 
    case 2: 
      animSets[0] = new LevelData();
      animSets[0].initImages(20482);
      animSets[0].load(20480);
      break;
    case 3: 
    case 4: 
      animSets[2] = new LevelData();
      animSets[2].initImages(18437);
      animSets[2].load(18432);
      animSets[1] = new LevelData();
      animSets[1].initImages(22529);
      animSets[1].load(22528);
      break;
    case 5: 
      animSets[6] = new LevelData();
      animSets[6].initImages(14338);
      animSets[6].load(14336);
      break;
    case 6: 
      animSets[0] = new LevelData();
      animSets[0].initImages(20482);
      animSets[0].load(20480);
      animSets[2] = new LevelData();
      animSets[2].initImages(18437);
      animSets[2].load(18432);
      animSets[1] = new LevelData();
      animSets[1].initImages(22529);
      animSets[1].load(22528);
      break;
    case 7: 
      animSets[0] = new LevelData();
      animSets[0].initImages(20482);
      animSets[0].load(20480);
      animSets[7] = new LevelData();
      animSets[7].initImages(23553);
      // Slot 7 gets a list of two image resources; advanceFrame later switches images[0] between
      // frames 0 and 1.
      animSets[7].setImages(new int[] { 23553, 23554 });
      animSets[7].load(23552);
    }
  }
  
  /**
   * State machine for ordinary kinds. A looping state restarts at frame 1, and a return to idle
   * sets frame 0. Idle at frame 0 is the moment updateBehavior waits for to choose the next
   * action.
   */
  public void updateState(byte eid)
  {
    // The nextState set by updateBehavior is adopted only at the start of an idle cycle. A choice
    // made in one tick therefore takes effect the next time idle reaches frame 0.
    if ((entities[eid].state == 0) && (entities[eid].frame == 0)) {
      entities[eid].state = ((byte)entities[eid].nextState);
    }
    switch (entities[eid].state)
    {
    case 0: 
      entities[eid].frame++;
      if (entities[eid].frame >= animSets[entities[eid].kind].levels[entities[eid].state].frameCount)
      {
        entities[eid].state = 0;
        entities[eid].frame = 0;
      }
      break;
    case 1: 
      entities[eid].frame++;
      if (entities[eid].frame >= animSets[entities[eid].kind].levels[entities[eid].state].frameCount)
      {
        entities[eid].state = 2;
        entities[eid].frame = 1;
      }
      break;
    case 2: 
      entities[eid].frame++;
      if (entities[eid].frame >= animSets[entities[eid].kind].levels[entities[eid].state].frameCount)
      {
        entities[eid].state = ((byte)entities[eid].nextState);
        entities[eid].frame = 1;
      }
      break;
    case 3: 
      entities[eid].frame++;
      if (entities[eid].frame >= animSets[entities[eid].kind].levels[entities[eid].state].frameCount)
      {
        entities[eid].state = ((byte)entities[eid].nextState);
        entities[eid].frame = 1;
      }
      break;
    case 4: 
      entities[eid].frame++;
      if (entities[eid].frame >= animSets[entities[eid].kind].levels[entities[eid].state].frameCount)
      {
        entities[eid].state = 0;
        entities[eid].frame = 0;
      }
      break;
    case 5: 
      entities[eid].frame++;
      if (entities[eid].frame >= animSets[entities[eid].kind].levels[entities[eid].state].frameCount)
      {
        entities[eid].state = 0;
        entities[eid].frame = 0;
      }
      break;
    case 6: 
      entities[eid].frame++;
      if (entities[eid].frame >= animSets[entities[eid].kind].levels[entities[eid].state].frameCount)
      {
        entities[eid].state = 7;
        entities[eid].frame = 1;
      }
      break;
    case 7: 
      entities[eid].frame++;
      if (entities[eid].frame >= animSets[entities[eid].kind].levels[entities[eid].state].frameCount)
      {
        entities[eid].state = ((byte)entities[eid].nextState);
        entities[eid].frame = 1;
      }
      break;
    case 8: 
      entities[eid].frame++;
      if (entities[eid].frame >= animSets[entities[eid].kind].levels[entities[eid].state].frameCount)
      {
        entities[eid].state = ((byte)entities[eid].nextState);
        entities[eid].frame = 1;
      }
      break;
    case 9: 
      entities[eid].frame++;
      if (entities[eid].frame >= animSets[entities[eid].kind].levels[entities[eid].state].frameCount)
      {
        entities[eid].state = 0;
        entities[eid].frame = 0;
      }
      break;
    case 10: 
      entities[eid].frame++;
      if (entities[eid].frame >= animSets[entities[eid].kind].levels[entities[eid].state].frameCount)
      {
        entities[eid].state = 0;
        entities[eid].frame = 0;
      }
      break;
    case 11: 
      entities[eid].frame++;
      if (entities[eid].frame >= animSets[entities[eid].kind].levels[entities[eid].state].frameCount)
      {
        entities[eid].state = 0;
        entities[eid].frame = 0;
      }
      break;
    case 12: 
      // Damage is applied only on frame 1 of the melee animation, with the amount chosen by kind;
      // kinds other than 0, 1 and 2 deal none.
      if (entities[eid].frame == 1)
      {
        if (entities[eid].kind == 0) {
          game.hud.applyDamage((byte) 4, PlayerController.mode, (short) 0, eid);
        } else if (entities[eid].kind == 2) {
          game.hud.applyDamage((byte) 6, PlayerController.mode, (short) 0, eid);
        } else if (entities[eid].kind == 1) {
          game.hud.applyDamage((byte) 5, PlayerController.mode, (short) 0, eid);
        }
        GameScreen3.flashing = true;
      }
      entities[eid].frame++;
      if (entities[eid].frame >= animSets[entities[eid].kind].levels[entities[eid].state].frameCount)
      {
        entities[eid].state = 0;
        entities[eid].frame = 0;
        // A 1000 cooldown: updateBehavior starts another melee only after timers[0] has counted
        // down to zero.
        entities[eid].timers[0] = 1000L;
      }
      break;
    case 13: 
      entities[eid].frame++;
      if (entities[eid].frame >= animSets[entities[eid].kind].levels[entities[eid].state].frameCount)
      {
        entities[eid].state = 0;
        entities[eid].frame = 0;
        entities[eid].inactive = true;
        // Each death sets the shared respawn wait, which tickTimer uses for entry 5.
        spawnTimer = 15000L;
        // The scored flag is used up here: an actor already marked scored gets no points this
        // time, and its flag is cleared for the next death.
        if (!entities[eid].scored) {
          awardScore(eid);
        } else {
          entities[eid].scored = false;
        }
      }
      break;
    case 14: 
      // The shot leaves on frame 7 for kind 0 and on frame 2 for kind 2, and only if this actor's
      // shot slot is free.
      if (((entities[eid].kind == 0) && (entities[eid].frame == 7)) || ((entities[eid].kind == 2) && (entities[eid].frame == 2))) {
        if (!projectiles.entities[eid].visible)
        {
          int anchorX = animSets[entities[eid].kind].levels[14].frames[entities[eid].frame].parts[(animSets[entities[eid].kind].levels[14].frames[entities[eid].frame].partCount - 1)].z;
          byte anchorType = animSets[entities[eid].kind].levels[14].frames[entities[eid].frame].parts[(animSets[entities[eid].kind].levels[14].frames[entities[eid].frame].partCount - 1)].kind;
          // Facing right, the shot starts at the x of the frame's last part. Facing left, it
          // starts at the state's frameWidth minus the shot frame's width and the shot box width.
          projectiles.entities[eid].position.x = ((short)(entities[eid].bounds.x + (entities[eid].flipped ? animSets[entities[eid].kind].levels[14].frameWidth - projectiles.frameSet.levels[0].frames[0].width - projectiles.entities[eid].position.width : animSets[entities[eid].kind].levels[14].frames[entities[eid].frame].parts[(animSets[entities[eid].kind].levels[14].frames[entities[eid].frame].partCount - 1)].x)));
          
          projectiles.entities[eid].position.y = ((short)(entities[eid].bounds.y + animSets[entities[eid].kind].levels[14].frames[entities[eid].frame].parts[(animSets[entities[eid].kind].levels[14].frames[entities[eid].frame].partCount - 1)].y));
          
          projectiles.entities[eid].visible = true;
          projectiles.entities[eid].flipped = entities[eid].flipped;
        }
      }
      entities[eid].frame++;
      if (entities[eid].frame >= animSets[entities[eid].kind].levels[entities[eid].state].frameCount)
      {
        entities[eid].state = 0;
        entities[eid].frame = 0;
        entities[eid].timers[0] = 4000L;
      }
    }
    // Checked after the switch, so zero health moves any state except death into state 13,
    // starting from frame 0.
    if ((entities[eid].health <= 0) && (entities[eid].state != 13))
    {
      entities[eid].state = 13;
      entities[eid].frame = 0;
    }
    refreshFrame(eid);
  }
  
  /**
   * Adds points by kind and variant; for example, kind 2 with variant 1 adds 550. Variants not
   * listed add nothing, and kinds 3, 4 and 5 add nothing.
   */
  public void awardScore(byte eid)
  {
    switch (entities[eid].kind)
    {
    case 0: 
      switch (entities[eid].variant)
      {
      case 0: 
        LevelScene.score += 250;
        break;
      case 1: 
        LevelScene.score += 350;
        break;
      case 2: 
        LevelScene.score += 450;
        break;
      case 3: 
        LevelScene.score += 500;
      }
      break;
    case 1: 
      switch (entities[eid].variant)
      {
      case 0: 
        LevelScene.score += 250;
        break;
      case 1: 
        LevelScene.score += 350;
      }
      break;
    case 2: 
      switch (entities[eid].variant)
      {
      case 0: 
        LevelScene.score += 400;
        break;
      case 1: 
        LevelScene.score += 550;
        break;
      case 2: 
        LevelScene.score += 650;
        break;
      case 3: 
        LevelScene.score += 750;
      }
      break;
    case 6: 
      LevelScene.score += 750;
      break;
    case 7: 
      LevelScene.score += 750;
      break;
    }
  }
  
  /**
   * Stores the displacement that the current frame applies to the box. When the actor is flipped,
   * x is negated so that movement mirrors.
   */
  public void refreshFrame(byte eid)
  {
    entities[eid].offset = animSets[entities[eid].kind].getFrameRect((byte) entities[eid].state, (short) entities[eid].frame);
    if (entities[eid].flipped) {
      entities[eid].offset.x = ((short)-entities[eid].offset.x);
    }
  }
  
  /**
   * Moves the box by the current frame offset and resizes it to the frame. It must run after
   * refreshFrame for the same frame, and it reads the old width before overwriting it.
   */
  public void applyMovement(byte eid)
  {
    if (entities[eid].flipped)
    {
      // Facing left keeps the right edge in place while the width changes. For example, old width
      // 30, new width 40 and offset.x -4 give dist 10, so x drops by 14 and the right edge moves
      // from x+30 to x+26, which is 4 units left.
      int dist = animSets[entities[eid].kind].levels[entities[eid].state].frames[entities[eid].frame].width - entities[eid].bounds.width;
      entities[eid].bounds.x = ((short)(entities[eid].bounds.x - (dist - entities[eid].offset.x)));
    }
    else
    {
      entities[eid].bounds.x = ((short)(entities[eid].bounds.x + entities[eid].offset.x));
    }
    entities[eid].bounds.y = ((short)(entities[eid].bounds.y + entities[eid].offset.y));
    entities[eid].bounds.width = ((short)animSets[entities[eid].kind].levels[entities[eid].state].frames[entities[eid].frame].width);
    entities[eid].bounds.height = ((short)animSets[entities[eid].kind].levels[entities[eid].state].frames[entities[eid].frame].height);
  }
  
  /**
   * Chooses the next action of ordinary kinds by variant, using the playerNear value from
   * updateHit and the overlap test from hitIndex. Variant 0 patrols, variant 1 jumps, variant 2
   * patrols and shoots, and variant 3 stands and shoots. Decisions that change state happen only
   * when idle is at frame 0; walking states alternate between 2 and 3 through nextState.
   */
  public void updateBehavior(byte eid)
  {
    switch (entities[eid].variant)
    {
    case 0: 
      if (entities[eid].playerNear)
      {
        // When the player comes near, the current walk step ends in state 4 or 5 instead of the
        // next step.
        if (entities[eid].state == 2) {
          entities[eid].nextState = 4;
        } else if (entities[eid].state == 3) {
          entities[eid].nextState = 5;
        }
        // Kind 0 also hurts on contact while it is moving. This is skipped while it is idle,
        // attacking, shooting or dying, and while the player is flashing. In player mode 2,
        // contact does no damage while the player's animState is 1.
        if ((entities[eid].kind == 0) && (hitIndex(eid) >= 0) && (entities[eid].state != 0) && (entities[eid].state != 13) && (entities[eid].state != 12) && (entities[eid].state != 14))
        {
          boolean damageReady;
          if (PlayerController.mode == 2) {
            damageReady = PlayerController.player.animState != 1;
          } else {
            damageReady = true;
          }
          if ((!GameScreen3.flashing) && (damageReady))
          {
            GameScreen3.flashing = true;
            game.hud.applyDamage((byte) 4, PlayerController.mode, (short) 0, eid);
          }
        }
        if ((entities[eid].state == 0) && (entities[eid].frame == 0))
        {
          if (hitIndex(eid) >= 0)
          {
            if (entities[eid].timers[0] <= 0L) {
              entities[eid].state = 12;
            }
          }
          else {
            entities[eid].state = 1;
          }
          // Frame 1 is set even when the cooldown keeps the actor idle, so this choice is not made
          // again until idle loops back to frame 0.
          entities[eid].frame = 1;
          refreshFrame(eid);
        }
      }
      else
      {
        if (entities[eid].state == 0)
        {
          entities[eid].nextState = 1;
          break;
        }
        if (entities[eid].state == 2) {
          entities[eid].nextState = 3;
        } else if (entities[eid].state == 3) {
          entities[eid].nextState = 2;
        }
      }
      break;
    case 1: 
      // a pinned enemy stays put unless the player is touching it
      if (!entities[eid].pinned || hitIndex(eid) >= 0)
      {
        // Far from the player, a jump in state 7 or 8 ends in 9 or 10 and idle stays idle. Near
        // but not touching, idle starts state 6 and jumps alternate between 7 and 8.
        if (!entities[eid].playerNear)
        {
          if (entities[eid].state == 7) {
            entities[eid].nextState = 9;
          } else if (entities[eid].state == 8) {
            entities[eid].nextState = 10;
          } else if (entities[eid].state == 0) {
            entities[eid].nextState = 0;
          }
        }
        else if (hitIndex(eid) < 0)
        {
          if (entities[eid].state == 0) {
            entities[eid].nextState = 6;
          } else if (entities[eid].state == 7) {
            entities[eid].nextState = 8;
          } else if (entities[eid].state == 8) {
            entities[eid].nextState = 7;
          }
        }
        else
        {
          if (entities[eid].state == 7)
          {
            // Touching the player ends a jump in 9 or 10. The break skips the melee check until
            // the actor is idle again.
            entities[eid].nextState = 9;
            break;
          }
          if (entities[eid].state == 8)
          {
            entities[eid].nextState = 10;
            break;
          }
          if ((entities[eid].state == 0) && (entities[eid].frame == 0))
          {
            if (entities[eid].timers[0] <= 0L) {
              entities[eid].state = 12;
            }
            entities[eid].frame = 1;
            refreshFrame(eid);
          }
        }
      }
      break;
    case 2: 
      if (entities[eid].playerNear)
      {
        if (hitIndex(eid) < 0)
        {
          if (entities[eid].state == 2) {
            entities[eid].nextState = 4;
          } else if (entities[eid].state == 3) {
            entities[eid].nextState = 5;
          } else if ((entities[eid].state == 0) && (entities[eid].frame == 0))
          {
            // A shot in state 14 starts only when the cooldown is done and the actor is on screen.
            // Otherwise the actor is held at idle with nextState 0.
            if (entities[eid].timers[0] <= 0L)
            {
              if (game.isInView(entities[eid].bounds, GameScreen3.getCameraX(), GameScreen3.getCameraY()) > 0) {
                entities[eid].state = 14;
              }
            }
            else {
              entities[eid].state = (entities[eid].nextState = 0);
            }
            refreshFrame(eid);
          }
        }
        else
        {
          if (entities[eid].state == 2) {
            entities[eid].nextState = 4;
          } else if (entities[eid].state == 3) {
            entities[eid].nextState = 5;
          }
          // Unlike variant 0, contact damage here also applies while idle, but only while the
          // cooldown is still running.
          if ((entities[eid].kind == 0) && (hitIndex(eid) >= 0) && (entities[eid].state != 13) && (entities[eid].state != 12) && (entities[eid].state != 14) && (((entities[eid].state == 0) && (entities[eid].timers[0] > 0L)) || (entities[eid].state != 0)))
          {
            boolean damageReady;
            if (PlayerController.mode == 2) {
              damageReady = PlayerController.player.animState != 1;
            } else {
              damageReady = true;
            }
            if ((!GameScreen3.flashing) && (damageReady))
            {
              GameScreen3.flashing = true;
              game.hud.applyDamage((byte) 4, PlayerController.mode, (short) 0, eid);
            }
          }
          if ((entities[eid].state == 0) && (entities[eid].frame == 0))
          {
            if (entities[eid].timers[0] <= 0L) {
              entities[eid].state = 12;
            }
            entities[eid].frame = 1;
            refreshFrame(eid);
          }
        }
      }
      else
      {
        // With the player away, idle sets up the first walk step and the two walk steps then
        // alternate.
        if (entities[eid].state == 0)
        {
          entities[eid].nextState = 1;
          break;
        }
        if (entities[eid].state == 2) {
          entities[eid].nextState = 3;
        } else if (entities[eid].state == 3) {
          entities[eid].nextState = 2;
        }
      }
      break;
    case 3: 
      if (entities[eid].playerNear)
      {
        if (hitIndex(eid) < 0)
        {
          if ((entities[eid].state == 0) && (entities[eid].frame == 0))
          {
            if (entities[eid].timers[0] <= 0L)
            {
              if (game.isInView(entities[eid].bounds, GameScreen3.getCameraX(), GameScreen3.getCameraY()) > 0) {
                entities[eid].state = 14;
              }
            }
            else {
              entities[eid].state = (entities[eid].nextState = 0);
            }
            refreshFrame(eid);
          }
        }
        else if ((entities[eid].state == 0) && (entities[eid].frame == 0))
        {
          if (entities[eid].timers[0] <= 0L) {
            entities[eid].state = 12;
          }
          entities[eid].frame = 1;
          refreshFrame(eid);
        }
      }
      else if (entities[eid].state == 0) {
        // Variant 3 never walks: away from the player it keeps idling.
        entities[eid].nextState = 0;
      }
      break;
    default: 
      break;
    }
  }
  
  /**
   * Handles walls. Hit type 2 while facing right, or 7 while facing left, means the actor has
   * walked into a tile. While attacking or shooting nothing changes. Variants other than 1 turn
   * around against the tile, and variant 1 becomes pinned, returns to idle and is placed so its
   * feet are 2 rows (46) below the tile's top. pinned is cleared on every call, so it lasts only
   * while the wall is being hit.
   */
  public void resolvePlayerCollision(byte eid)
  {
    game.camera.checkCollision(entities[eid].bounds, entities[eid].offset, entities[eid].flipped, (byte) 1);
    entities[eid].pinned = false;
    if ((game.camera.getHitType() == 2) && (!entities[eid].flipped))
    {
      if ((entities[eid].state == 14) || (entities[eid].state == 12))
      {
        byte eState = entities[eid].state;
      }
      else if (entities[eid].variant != 1)
      {
        entities[eid].flipped = true;
        // Places the right edge on the tile's left side, then zeroes offset.x so applyMovement
        // does not push the actor back into the tile this tick.
        entities[eid].bounds.x = ((short)(game.camera.tileHit.x - entities[eid].offset.width));
        entities[eid].offset.x = 0;
      }
      else
      {
        entities[eid].pinned = true;
        if ((entities[eid].state != 0) && (entities[eid].state != 13))
        {
          entities[eid].state = 0;
          entities[eid].nextState = 0;
          entities[eid].frame = 0;
          entities[eid].bounds.x = ((short)(game.camera.tileHit.x - entities[eid].offset.width));
          // State and frame were just set to 0, so the idle frame's height sets the foot position.
          entities[eid].bounds.y = ((short)(game.camera.tileHit.y + 23 * 2 - animSets[entities[eid].kind].levels[entities[eid].state].frames[entities[eid].frame].height));
        }
      }
      lastPlayerX = game.camera.tileHit.x;
    }
    else if ((game.camera.getHitType() == 7) && (entities[eid].flipped))
    {
      if ((entities[eid].state == 14) || (entities[eid].state == 12))
      {
        byte eState = entities[eid].state;
      }
      else if (entities[eid].variant != 1)
      {
        entities[eid].flipped = false;
        entities[eid].bounds.x = ((short)(game.camera.tileHit.x + game.camera.tileHit.width));
        entities[eid].offset.x = 0;
      }
      else
      {
        entities[eid].pinned = true;
        if (entities[eid].state != 13)
        {
          entities[eid].state = 0;
          entities[eid].nextState = 0;
          entities[eid].frame = 0;
          entities[eid].bounds.x = ((short)(game.camera.tileHit.x + game.camera.tileHit.width - 2));
          entities[eid].bounds.y = ((short)(game.camera.tileHit.y + 23 * 2 - animSets[entities[eid].kind].levels[entities[eid].state].frames[entities[eid].frame].height));
        }
      }
      lastPlayerX = game.camera.tileHit.x + game.camera.tileHit.width;
    }
    // Idle actors face the player. Variant 0 does so only when the player is left of the wall edge
    // while it faces left, or more than one 23-wide cell right of it while it faces right;
    // variants 1 to 3 always do.
    if ((entities[eid].playerNear)
        && (((((PlayerController.player.position.x < lastPlayerX) && (entities[eid].flipped)) || ((PlayerController.player.position.x + PlayerController.player.position.width > lastPlayerX + 23) && (!entities[eid].flipped))) && (entities[eid].variant == 0))
          || (entities[eid].variant == 1) || (entities[eid].variant == 2) || (entities[eid].variant == 3))
        && (entities[eid].state == 0)) {
      if (PlayerController.player.position.x < entities[eid].bounds.x)
      {
        entities[eid].flipped = true;
        return;
      }
      entities[eid].flipped = false;
    }
  }
  
  /**
   * Returns the actor's own index when its bounds overlap the player box, or -1 otherwise. There
   * is never an overlap while the player's animState is 4, and callers only test the sign.
   */
  public byte hitIndex(byte enemyIndex)
  {
    boolean hit = (PlayerController.player.animState != 4) && (entities[enemyIndex].bounds.intersects(PlayerController.player.position));
    if (hit) {
      return enemyIndex;
    }
    return -1;
  }
  
  /**
   * Ends a walk step: step 2 leads to 4 and step 3 leads to 5, each shown once the current step's
   * animation ends.
   */
  public void switchPhase(byte eid)
  {
    if (entities[eid].state == 2) {
      entities[eid].nextState = 4;
    }
    if (entities[eid].state == 3) {
      entities[eid].nextState = 5;
    }
  }
  
  /**
   * Ground logic for kind 6, called from updateAttack only for grounded, non-busy states.
   * playerNear is recomputed from rows. A mismatch between lane and the player's startOffset
   * clears it; a match on a nonzero lane sets it; a match on lane 0 keeps the value from
   * updateHit.
   */
  public void updateInteraction(byte enemyid)
  {
    int targetX;
    game.camera.checkCollision(entities[enemyid].bounds, entities[enemyid].offset, entities[enemyid].flipped, (byte) 1);
    
    if (GameScreen3.world.startOffset != lane) {
      entities[enemyid].playerNear = false;
    }
    if ((GameScreen3.world.startOffset == lane) && (lane != 0)) {
      entities[enemyid].playerNear = true;
    }
    if (entities[enemyid].state == 2) {
      entities[enemyid].nextState = 3;
    }
    if (entities[enemyid].state == 3) {
      entities[enemyid].nextState = 2;
    }
    if (entities[enemyid].playerNear)
    {
      movingRight = false;
      movingLeft = false;
      if (entities[enemyid].state != 0)
      {
        // Within 40 units between the two box centres, a walking actor ends its current step.
        targetX = entities[enemyid].bounds.x + (entities[enemyid].bounds.width >> 1);
        if (Math.abs(targetX - (PlayerController.player.position.x + (PlayerController.player.position.width >> 1))) <= 40) {
          switchPhase(enemyid);
        }
      }
    }
    if ((entities[enemyid].playerNear) && (entities[enemyid].state == 0))
    {
      targetX = entities[enemyid].bounds.x + (entities[enemyid].bounds.width >> 1);
      if (targetX - (PlayerController.player.position.x + (PlayerController.player.position.width >> 1)) <= 0) {
        entities[enemyid].flipped = false;
      } else {
        entities[enemyid].flipped = true;
      }
    }
    if ((entities[enemyid].playerNear) && (entities[enemyid].state == 0))
    {
      targetX = entities[enemyid].bounds.x + (entities[enemyid].bounds.width >> 1);
      // Distance picks the attack: up to 30 starts melee once the cooldown ends, 31 to 100 starts
      // throw state 13, and beyond 100 the actor walks and stops counting the player as near. For
      // example, centres at 200 and 150 are 50 apart, so the actor throws.
      if (Math.abs(targetX - (PlayerController.player.position.x + (PlayerController.player.position.width >> 1))) <= 30) {
        if (entities[enemyid].timers[0] <= 0L)
        {
          entities[enemyid].state = 12;
          entities[enemyid].frame = 0;
        }
      } else if ((Math.abs(targetX - (PlayerController.player.position.x + (PlayerController.player.position.width >> 1))) > 30) && (Math.abs(targetX - (PlayerController.player.position.x + (PlayerController.player.position.width >> 1))) <= 100))
      {
        entities[enemyid].state = 13;
        entities[enemyid].frame = 0;
      }
      else if (Math.abs(targetX - (PlayerController.player.position.x + (PlayerController.player.position.width >> 1))) > 100)
      {
        entities[enemyid].state = 1;
        entities[enemyid].frame = 0;
        entities[enemyid].playerNear = false;
      }
    }
    else if ((!entities[enemyid].playerNear) && (entities[enemyid].state == 0))
    {
      entities[enemyid].state = 1;
      entities[enemyid].frame = 0;
    }
    // On tile type 18, with no lane move running and the player on another row, the actor faces
    // the player and heads toward the player's row. A larger startOffset means right and a smaller
    // one means left; lane 4 heading to row 3 goes right, and lane 2 heading to row 3 goes left.
    if ((game.camera.getHitType() == 18) && (!movingRight) && (!movingLeft) && (!entities[enemyid].playerNear) && (entities[enemyid].state != 14) && (entities[enemyid].state != 15))
    {
      if (PlayerController.player.position.x < entities[enemyid].bounds.x) {
        entities[enemyid].flipped = true;
      } else {
        entities[enemyid].flipped = false;
      }
      if (GameScreen3.world.startOffset != lane)
      {
        if (GameScreen3.world.startOffset > lane) {
          movingRight = true;
        } else {
          movingLeft = true;
        }
        if ((lane == 4) && (GameScreen3.world.startOffset == 3))
        {
          movingRight = true;
          movingLeft = false;
        }
        else if ((lane == 2) && (GameScreen3.world.startOffset == 3))
        {
          movingLeft = true;
          movingRight = false;
        }
      }
    }
    // While heading right, tile types 12, 13 and 15 start climb state 6 and snap to the tile. The
    // foot line is set to the tile's top plus 23 minus the idle frame height, and nextState 7 or 8
    // picks the jump. Types 17, 16 and 14 only turn the actor.
    if (movingRight) {
      if (game.camera.getHitType() == 12)
      {
        entities[enemyid].state = 6;
        entities[enemyid].nextState = 7;
        entities[enemyid].flipped = true;
        entities[enemyid].frame = 0;
        refreshFrame(enemyid);
        entities[enemyid].bounds.y = ((short)(game.camera.tileHit.y + 23 - animSets[entities[0].kind].levels[entities[0].state].frames[0].height));
        
        entities[enemyid].bounds.x = ((short)game.camera.tileHit.x);
      }
      else if (game.camera.getHitType() == 13)
      {
        entities[enemyid].state = 6;
        entities[enemyid].nextState = 7;
        entities[enemyid].flipped = false;
        entities[enemyid].frame = 0;
        refreshFrame(enemyid);
        entities[enemyid].bounds.y = ((short)(game.camera.tileHit.y + 23 - animSets[entities[0].kind].levels[entities[0].state].frames[0].height));
        
        entities[enemyid].bounds.x = ((short)(game.camera.tileHit.x + 23 - entities[enemyid].bounds.width));
      }
      else if (game.camera.getHitType() == 15)
      {
        entities[enemyid].state = 6;
        entities[enemyid].nextState = 8;
        entities[enemyid].flipped = false;
        entities[enemyid].frame = 0;
        refreshFrame(enemyid);
        entities[enemyid].bounds.y = ((short)(game.camera.tileHit.y + 23 - animSets[entities[0].kind].levels[entities[0].state].frames[0].height));
        
        entities[enemyid].bounds.x = ((short)(game.camera.tileHit.x + 23 - entities[enemyid].bounds.width));
      }
      else if ((game.camera.getHitType() == 17) && (!entities[enemyid].flipped))
      {
        entities[enemyid].flipped = true;
      }
      else if (((game.camera.getHitType() == 16) || (game.camera.getHitType() == 14)) && (entities[enemyid].flipped))
      {
        entities[enemyid].flipped = false;
      }
    }
    // Heading left uses tile types 16, 17 and 14, with 12, 13 and 15 only turning the actor. It is
    // skipped when lane 1 is heading to row 0.
    if ((movingLeft) && ((lane != 1) || (GameScreen3.world.startOffset != 0))) {
      if (game.camera.getHitType() == 16)
      {
        entities[enemyid].state = 6;
        entities[enemyid].nextState = 11;
        entities[enemyid].flipped = true;
        entities[enemyid].frame = 0;
        refreshFrame(enemyid);
        entities[enemyid].bounds.y = ((short)(game.camera.tileHit.y + 23 - animSets[entities[0].kind].levels[entities[0].state].frames[0].height));
        
        entities[enemyid].bounds.x = ((short)game.camera.tileHit.x);
      }
      else if (game.camera.getHitType() == 17)
      {
        entities[enemyid].state = 6;
        entities[enemyid].nextState = 11;
        entities[enemyid].flipped = false;
        entities[enemyid].frame = 0;
        refreshFrame(enemyid);
        entities[enemyid].bounds.y = ((short)(game.camera.tileHit.y + 23 - animSets[entities[0].kind].levels[entities[0].state].frames[0].height));
        
        entities[enemyid].bounds.x = ((short)(game.camera.tileHit.x + 23 - entities[enemyid].bounds.width));
      }
      else if (game.camera.getHitType() == 14)
      {
        entities[enemyid].state = 6;
        entities[enemyid].nextState = 8;
        entities[enemyid].flipped = true;
        entities[enemyid].frame = 0;
        refreshFrame(enemyid);
        entities[enemyid].bounds.y = ((short)(game.camera.tileHit.y + 23 - animSets[entities[0].kind].levels[entities[0].state].frames[0].height));
        
        entities[enemyid].bounds.x = ((short)game.camera.tileHit.x);
      }
      else if ((game.camera.getHitType() == 12) && (entities[enemyid].flipped))
      {
        entities[enemyid].flipped = false;
      }
      else if (((game.camera.getHitType() == 13) || (game.camera.getHitType() == 15)) && (!entities[enemyid].flipped))
      {
        entities[enemyid].flipped = true;
      }
    }
  }
  
  /**
   * Per-tick order for kind 6: advance the animation, react to the alarm or to the player, test
   * walls, move, then handle ground or falling. Movement runs after collision is sampled, so wall
   * and floor responses use the positions from before this tick's move.
   */
  public void updateAttack(byte eid)
  {
    advanceStates(eid);
    if (alarmActive)
    {
      // With the alarm on: idle starts the alarm reaction 14, a jump becomes a fall in 10, and a
      // walk or climb returns to idle standing on its lane's row. A wait in 15 with at most 5000
      // left starts over at 14, with timers[1] reset to 6000.
      switch (entities[eid].state)
      {
      case 0: 
        entities[eid].state = 14;
        entities[eid].frame = 0;
        break;
      case 7: 
        entities[eid].state = 10;
        entities[eid].frame = 0;
        refreshFrame(eid);
        break;
      case 8: 
        entities[eid].state = 10;
        entities[eid].frame = 0;
        refreshFrame(eid);
        break;
      case 2: 
      case 3: 
      case 6: 
        entities[eid].state = 0;
        entities[eid].frame = 0;
        entities[eid].bounds.y = ((short)(CellTables.offsets[lane] * 23 - animSets[entities[eid].kind].levels[0].frames[0].height));
        
        refreshFrame(eid);
        break;
      case 15: 
        if (entities[eid].timers[1] <= 5000L)
        {
          entities[eid].state = 14;
          entities[eid].frame = 0;
          entities[eid].timers[1] = 6000L;
        }
        break;
      }
    }
    else if ((entities[eid].state != 12) && (entities[eid].state != 13) && (entities[eid].state != 6) && (entities[eid].state != 7) && (entities[eid].state != 8) && (entities[eid].state != 9) && (entities[eid].state != 11) && (entities[eid].state != 10) && (entities[eid].state != 16)) {
      updateInteraction(eid);
    }
    byte collisionFlags = game.camera.checkCollision(entities[eid].bounds, entities[eid].offset, entities[eid].flipped, (byte) 1);
    applyMovement(eid);
    // Bit 8 is a wall on the left: the actor is placed at the hit x, its walk step ends, and on
    // the ground it turns to face right.
    if ((collisionFlags & 0x8) == 8)
    {
      if ((entities[eid].state != 12) && (entities[eid].state != 13))
      {
        entities[eid].bounds.x = ((short)game.camera.leftHit.x);
        
        switchPhase(eid);
        if ((entities[eid].state != 7) && (entities[eid].state != 8) && (entities[eid].state != 11) && (entities[eid].state != 10)) {
          entities[eid].flipped = false;
        }
      }
    }
    else if (((collisionFlags & 0x2) == 2) && (entities[eid].state != 12) && (entities[eid].state != 13))
    {
      // Bit 2 is a wall on the right: the right edge is placed at leftHit.x, and on the ground the
      // actor turns to face left.
      entities[eid].bounds.x = ((short)(game.camera.leftHit.x - entities[eid].bounds.width));
      switchPhase(eid);
      if ((entities[eid].state != 7) && (entities[eid].state != 8) && (entities[eid].state != 11) && (entities[eid].state != 10)) {
        entities[eid].flipped = true;
      }
    }
    // Bit 1 means there is floor below. A falling actor lands only if the rules below allow it;
    // jumps can land after frame 4 of states 7 and 8 or after frame 3 of state 11.
    if ((collisionFlags & 0x1) == 1)
    {
      boolean canLand = true;
      if (entities[eid].state == 10) {
        if (entities[eid].flipped)
        {
          boolean obstacleRight = false;
          // Turns the floor hit into a grid cell by dividing by 23. A neighbour column beyond the
          // map width counts as blocked.
          int row = game.camera.downHit.y / 23, col = game.camera.downHit.x / 23;
          byte cellRight;
          if (col + 1 < TileWorld.world.tileCols)
          {
            cellRight = TileWorld.lowByte(TileWorld.world.collisionB[row][(col + 1)]);
            obstacleRight = (cellRight & 0x1) == 1;
          }
          else
          {
            obstacleRight = true;
          }
          // with open ground beside the tile, land only when fully over it
          if (!obstacleRight) {
            canLand = (entities[eid].bounds.x <= game.camera.downHit.x) && (entities[eid].bounds.x + entities[eid].bounds.width >= game.camera.downHit.x + 23);
          }
        }
        else
        {
          boolean obstacleLeft = false;
          int row = game.camera.downHit.y / 23, col = game.camera.downHit.x / 23;
          byte cellLeft;
          // Left neighbours at column 0 or below also count as blocked.
          if (col - 1 > 0)
          {
            cellLeft = TileWorld.lowByte(TileWorld.world.collisionB[row][(col - 1)]);
            obstacleLeft = (cellLeft & 0x1) == 1;
          }
          else
          {
            obstacleLeft = true;
          }
          if (!obstacleLeft) {
            canLand = (entities[eid].bounds.x + entities[eid].bounds.width >= game.camera.downHit.x + game.camera.downHit.width) && (entities[eid].bounds.x <= game.camera.downHit.x);
          }
        }
        // A box centre already at or below the floor top means the actor is passing through this
        // floor, so it keeps falling.
        if (entities[eid].bounds.y + (entities[eid].bounds.height >> 1) >= game.camera.downHit.y) {
          canLand = false;
        }
      }
      if (((entities[eid].state == 10) || ((entities[eid].state == 7) && (entities[eid].frame > 4)) || ((entities[eid].state == 8) && (entities[eid].frame > 4)) || ((entities[eid].state == 11) && (entities[eid].frame > 3))) && (canLand))
      {
        entities[eid].state = 9;
        entities[eid].frame = 0;
        refreshFrame(eid);
        applyMovement(eid);
        // Puts the feet on the floor top and rewrites lane from the floor row. For example, a
        // floor at y 184 gives row 8.
        entities[eid].bounds.y = ((short)(game.camera.downHit.y - entities[eid].bounds.height));
        
        lane = indexOf(game.camera.downHit.y, CellTables.offsets);
      }
    }
    else if ((entities[eid].state != 9) && (entities[eid].state != 10) && (entities[eid].state != 7) && (entities[eid].state != 8) && (entities[eid].state != 11) && (entities[eid].state != 13) && (entities[eid].state != 16))
    {
      entities[eid].state = 10;
      entities[eid].frame = 0;
    }
  }
  
  /**
   * Runs every active actor once per tick. Each first counts its cooldown down, then goes through
   * the path for its kind. Ordinary kinds take hit test, animation, shot animation, walls,
   * behaviour and movement in that order, so updateBehavior sees the state updateState just
   * produced. A visible shot that triggers damages the player with the amount for its owner's
   * kind.
   */
  public void update()
  {
    for (byte i = 0; i < entityCount; i = (byte)(i + 1))
    {
      if (!entities[i].inactive)
      {
        entities[i].timers[0] -= context.subScreen.getElapsed();
        if ((entities[i].kind != 6) && (entities[i].kind != 7))
        {
          updateHit(i);
          updateState(i);
          if ((entities[i].kind == 0) || (entities[i].kind == 2)) {
            projectiles.advanceAnimation(i);
          }
          resolvePlayerCollision(i);
          updateBehavior(i);
          applyMovement(i);
          hitIndex(i);
          if (((entities[i].kind == 0) || (entities[i].kind == 2)) && (projectiles.entities[i].visible))
          {
            projectiles.updateEntity(i);
            if (projectiles.checkJumpTrigger(i))
            {
              GameScreen3.flashing = true;
              if (entities[i].kind == 0) {
                game.hud.applyDamage((byte) 4, PlayerController.mode, (short) 1, i);
              } else {
                game.hud.applyDamage((byte) 6, PlayerController.mode, (short) 1, i);
              }
            }
          }
        }
        else if (entities[i].kind == 6)
        {
          updateHit(i);
          updateAttack(i);
          if (projectiles.entities[i].visible)
          {
            projectiles.advanceAnimation(i);
            projectiles.updateLinks(projectiles.entities[0]);
            projectiles.updateEntity(i);
            // attackLock is shared with the melee states, so a shot cannot damage the player again
            // until a melee animation of this controller ends.
            if ((projectiles.checkJumpTrigger(i)) && (!attackLock))
            {
              attackLock = true;
              GameScreen3.flashing = true;
              game.hud.applyDamage((byte) 10, PlayerController.mode, (short) 1, i);
            }
          }
        }
        else if (entities[i].kind == 7)
        {
          updateHit(i);
          updateSpecial(i);
        }
      }
    }
  }
  
  /**
   * Animation state machine for kind 6. Walk 1→2→nextState; steps 4, 5 and landing 9 return to
   * idle; climb 6 hands over to the chosen jump; jumps 7, 8 and 11 end falling in 10, which loops.
   * State 12 is melee, 13 is a throw, 14 and 15 are the alarm reaction and wait, and 16 is death.
   */
  public void advanceStates(byte eid)
  {
    switch (entities[eid].state)
    {
    case 0: 
      entities[eid].frame++;
      if (entities[eid].frame >= animSets[entities[eid].kind].levels[entities[eid].state].frameCount)
      {
        entities[eid].state = 0;
        entities[eid].frame = 0;
      }
      break;
    case 1: 
      entities[eid].frame++;
      if (entities[eid].frame >= animSets[entities[eid].kind].levels[entities[eid].state].frameCount)
      {
        entities[eid].state = 2;
        entities[eid].frame = 0;
      }
      break;
    case 2: 
      entities[eid].frame++;
      if (entities[eid].frame >= animSets[entities[eid].kind].levels[entities[eid].state].frameCount)
      {
        entities[eid].state = ((byte)entities[eid].nextState);
        entities[eid].frame = 0;
      }
      break;
    case 3: 
      entities[eid].frame++;
      if (entities[eid].frame >= animSets[entities[eid].kind].levels[entities[eid].state].frameCount)
      {
        entities[eid].state = ((byte)entities[eid].nextState);
        entities[eid].frame = 0;
      }
      break;
    case 4: 
      entities[eid].frame++;
      if (entities[eid].frame >= animSets[entities[eid].kind].levels[entities[eid].state].frameCount)
      {
        entities[eid].state = 0;
        entities[eid].frame = 0;
      }
      break;
    case 5: 
      entities[eid].frame++;
      if (entities[eid].frame >= animSets[entities[eid].kind].levels[entities[eid].state].frameCount)
      {
        entities[eid].state = 0;
        entities[eid].frame = 0;
      }
      break;
    case 6: 
      entities[eid].frame++;
      if (entities[eid].frame >= animSets[entities[eid].kind].levels[entities[eid].state].frameCount)
      {
        entities[eid].state = ((byte)entities[eid].nextState);
        // Ending the climb clears both lane-move flags, so updateInteraction may pick a new
        // direction later.
        entities[eid].frame = 1;
        movingLeft = false;
        movingRight = false;
      }
      break;
    case 7: 
      entities[eid].frame++;
      if (entities[eid].frame >= animSets[entities[eid].kind].levels[entities[eid].state].frameCount)
      {
        entities[eid].state = 10;
        entities[eid].frame = 0;
      }
      break;
    case 8: 
      entities[eid].frame++;
      if (entities[eid].frame >= animSets[entities[eid].kind].levels[entities[eid].state].frameCount)
      {
        entities[eid].state = 10;
        entities[eid].frame = 0;
      }
      break;
    case 9: 
      entities[eid].frame++;
      if (entities[eid].frame >= animSets[entities[eid].kind].levels[entities[eid].state].frameCount)
      {
        entities[eid].state = 0;
        entities[eid].frame = 0;
      }
      break;
    case 10: 
      entities[eid].frame++;
      if (entities[eid].frame >= animSets[entities[eid].kind].levels[entities[eid].state].frameCount)
      {
        entities[eid].state = 10;
        entities[eid].frame = 1;
        movingLeft = false;
      }
      break;
    case 11: 
      entities[eid].frame++;
      if (entities[eid].frame >= animSets[entities[eid].kind].levels[entities[eid].state].frameCount)
      {
        entities[eid].state = 10;
        entities[eid].frame = 0;
      }
      break;
    case 12: 
      entities[eid].frame++;
      if ((hitIndex(eid) >= 0) && (!attackLock))
      {
        attackLock = true;
        GameScreen3.flashing = true;
        game.hud.applyDamage((byte) 10, PlayerController.mode, (short) 0, eid);
      }
      if (entities[eid].frame >= animSets[entities[eid].kind].levels[entities[eid].state].frameCount)
      {
        attackLock = false;
        entities[eid].state = 0;
        entities[eid].frame = 0;
        entities[eid].timers[0] = 4000L;
      }
      break;
    case 13: 
      entities[eid].frame++;
      // The throw leaves once, on frame 6, and only while no earlier shot is still visible.
      if ((entities[eid].frame == 6) && (!projectiles.entities[eid].visible))
      {
        // Thrown projectiles always use slot 0, and direction -1 marks them as thrown by this enemy.
        projectiles.entities[0].position.x = ((short)(entities[eid].bounds.x + (entities[eid].flipped ? -1 : (short)animSets[entities[eid].kind].levels[13].frames[entities[eid].frame].parts[(animSets[entities[eid].kind].levels[13].frames[entities[eid].frame].partCount - 1)].x * 1)));
        
        projectiles.entities[0].position.y = ((short)(entities[eid].bounds.y + animSets[entities[eid].kind].levels[13].frames[entities[eid].frame].parts[(animSets[entities[eid].kind].levels[13].frames[entities[eid].frame].partCount - 1)].y));
        
        projectiles.entities[0].visible = true;
        projectiles.entities[0].flipped = entities[eid].flipped;
        projectiles.entities[0].direction = -1;
      }
      if (entities[eid].frame >= animSets[entities[eid].kind].levels[entities[eid].state].frameCount)
      {
        attackLock = false;
        entities[eid].state = 0;
        entities[eid].frame = 0;
      }
      break;
    case 14: 
      entities[eid].frame++;
      if (entities[eid].frame >= animSets[entities[eid].kind].levels[entities[eid].state].frameCount)
      {
        // When the reaction ends with the alarm on, the actor waits in 15 with timers[1] at 6000
        // and hud.applyDamage is called. With the alarm off, a counter of 0 or less still leads to
        // 15 without resetting timers[1]; otherwise the actor goes back to idle and the counter is
        // cleared.
        if (alarmActive)
        {
          entities[eid].state = 15;
          entities[eid].timers[1] = 6000L;
          game.hud.applyDamage((byte) 12, (byte) 10, (short) 1, eid);
        }
        else if (alarmCounter <= 0)
        {
          entities[eid].state = 15;
        }
        else
        {
          entities[eid].state = 0;
          alarmCounter = 0;
        }
        entities[eid].frame = 0;
      }
      break;
    case 15: 
      entities[eid].frame++;
      entities[eid].timers[1] -= context.subScreen.getElapsed();
      // For example, timers[1] starts at 6000. After 1000 has elapsed the alarm clears at 5000,
      // and after 6000 in total the actor returns to idle.
      if (entities[eid].timers[1] <= 5000L) {
        alarmActive = false;
      }
      if (entities[eid].timers[1] <= 0L)
      {
        entities[eid].state = 0;
        entities[eid].frame = 0;
        alarmCounter = 0;
      }
      if (entities[eid].frame >= animSets[entities[eid].kind].levels[entities[eid].state].frameCount) {
        entities[eid].frame = 0;
      }
      break;
    case 16: 
      entities[eid].frame++;
      // When the death animation ends, the actor is hidden and GameScreen3.subState and timeUp are
      // set.
      alarmActive = false;
      if (entities[eid].frame >= animSets[entities[eid].kind].levels[entities[eid].state].frameCount)
      {
        entities[eid].frame = 0;
        entities[eid].inactive = true;
        GameScreen3.subState = 2;
        GameScreen3.timeUp = true;
      }
      break;
    }
    // Zero health turns a jump into a fall first. Death state 16 then starts only once the actor
    // is not falling and is past frame 1 of landing, so it dies on the ground.
    if (entities[eid].health <= 0)
    {
      if ((entities[eid].state == 7) || (entities[eid].state == 8))
      {
        entities[eid].state = 10;
        entities[eid].frame = 0;
      }
      if ((entities[eid].state != 16) && (entities[eid].state != 10) && (entities[eid].state != 11) && (((entities[eid].state == 9) && (entities[eid].frame > 1)) || (entities[eid].state != 9)))
      {
        entities[eid].state = 16;
        entities[eid].frame = 0;
      }
    }
    refreshFrame(eid);
  }
  
  /**
   * Moves a kind-7 actor along the CellTables path while it is in state 1. The current entry gives
   * the direction and the next entry gives the target; a target past the end wraps to entry 0.
   * When the box centre reaches or passes the target in that direction, the centre is snapped onto
   * it and the index moves on.
   */
  public void followWaypoints(byte eid)
  {
    if (entities[eid].state == 1)
    {
      waypointType = CellTables.counts[waypointIndex];
      nextWaypointX = CellTables.widths[(waypointIndex + 1 >= CellTables.widths.length ? 0 : waypointIndex + 1)];
      
      nextWaypointY = CellTables.heights[(waypointIndex + 1 >= CellTables.heights.length ? 0 : waypointIndex + 1)];
      
      // waypoint type gives the travel direction: 8 left, 2 right, 4 up, 1 down
      if ((waypointType == 8) && (entities[eid].bounds.x + (entities[eid].bounds.width >> 1) <= nextWaypointX))
      {
        entities[eid].bounds.x = ((short)(nextWaypointX - (entities[eid].bounds.width >> 1)));
        waypointIndex = ((short)(waypointIndex + 1));
      }
      if ((waypointType == 2) && (entities[eid].bounds.x + (entities[eid].bounds.width >> 1) >= nextWaypointX))
      {
        entities[eid].bounds.x = ((short)(nextWaypointX - (entities[eid].bounds.width >> 1)));
        waypointIndex = ((short)(waypointIndex + 1));
      }
      if ((waypointType == 4) && (entities[eid].bounds.y + (entities[eid].bounds.height >> 1) <= nextWaypointY))
      {
        entities[eid].bounds.y = ((short)(nextWaypointY - (entities[eid].bounds.height >> 1)));
        waypointIndex = ((short)(waypointIndex + 1));
      }
      if ((waypointType == 1) && (entities[eid].bounds.y + (entities[eid].bounds.height >> 1) >= nextWaypointY))
      {
        entities[eid].bounds.y = ((short)(nextWaypointY - (entities[eid].bounds.height >> 1)));
        waypointIndex = ((short)(waypointIndex + 1));
      }
      if (waypointIndex >= CellTables.widths.length) {
        waypointIndex = ((short)0);
      }
      // Near the player with the cooldown done, the actor stops to attack in state 6. nextState 1
      // makes transition send it back to the path afterwards.
      if ((entities[eid].playerNear) && (entities[eid].timers[0] <= 0L))
      {
        entities[eid].state = 6;
        entities[eid].nextState = 1;
        entities[eid].frame = 0;
      }
      else
      {
        // Steps 4 units toward the target, finishing x before y, and facing follows the x
        // direction. For example, a centre x of 120 and a target of 100 give x -= 4 with the actor
        // facing left.
        waypointType = CellTables.counts[waypointIndex];
        if (entities[eid].bounds.x + (entities[eid].bounds.width >> 1) > nextWaypointX)
        {
          entities[eid].bounds.x -= 4;
          
          entities[eid].flipped = true;
        }
        else if (entities[eid].bounds.x + (entities[eid].bounds.width >> 1) < nextWaypointX)
        {
          entities[eid].bounds.x += 4;
          
          entities[eid].flipped = false;
        }
        else if (entities[eid].bounds.y + (entities[eid].bounds.height >> 1) > nextWaypointY)
        {
          entities[eid].bounds.y -= 4;
        }
        else if (entities[eid].bounds.y + (entities[eid].bounds.height >> 1) < nextWaypointY)
        {
          entities[eid].bounds.y += 4;
        }
      }
    }
  }
  
  /**
   * The template sits (entityCount - 1) / 2 entries later. For example, with 11 entries entry 5
   * copies entry 10. The respawned actor starts in walk state 2 with health 10; index 0 is never
   * respawned.
   */
  public void copyFrom(byte eid)
  {
    if (eid != 0)
    {
      // respawn from the template entry in the second half of the table
      entities[eid].state = 2;
      entities[eid].health = 10;
      entities[eid].frame = 0;
      entities[eid].inactive = false;
      entities[eid].flipped = entities[(eid + (entityCount - 1) / 2)].flipped;
      entities[eid].bounds.x = entities[(eid + (entityCount - 1) / 2)].bounds.x;
      entities[eid].bounds.y = entities[(eid + (entityCount - 1) / 2)].bounds.y;
      entities[eid].bounds.width = entities[(eid + (entityCount - 1) / 2)].bounds.width;
      entities[eid].bounds.height = entities[(eid + (entityCount - 1) / 2)].bounds.height;
    }
  }
  
  /**
   * Per-tick order for kind 7: respawn timer, path step, animation and script, then movement by
   * the refreshed frame offset.
   */
  public void updateSpecial(byte eid)
  {
    tickTimer();
    followWaypoints(eid);
    advanceFrame(eid);
    applyMovement(eid);
  }
  
  /**
   * Picks nextState for a kind-7 state that has just finished and moves variantMode along. State 4
   * is not handled here, because advanceFrame never calls this for it.
   */
  void transition(byte eid)
  {
    switch (entities[eid].state)
    {
    case 0: 
      // Mode 2 always sends idle to state 3. Otherwise a nearby player with the cooldown done gets
      // faced and attacked in state 6, and with the player away mode 3 faces right and goes to
      // state 5.
      if (variantMode == 2) {
        entities[eid].nextState = 3;
      } else if ((entities[eid].playerNear) && (entities[eid].timers[0] <= 0L))
      {
        if (entities[eid].bounds.x > PlayerController.player.position.x) {
          entities[eid].flipped = true;
        } else {
          entities[eid].flipped = false;
        }
        entities[eid].nextState = 6;
      }
      else if ((!entities[eid].playerNear) && (variantMode == 3))
      {
        entities[eid].flipped = false;
        entities[eid].nextState = 5;
      }
      else
      {
        entities[eid].state = 0;
      }
      break;
    case 1: 
      // In mode 1 a finished state 1 normally leads to 3. spareFlagN diverts it once to 2 and is
      // cleared. Outside mode 1 the actor keeps walking the path.
      if ((spareFlagN) && (variantMode == 1))
      {
        entities[eid].nextState = 2;
        spareFlagN = false;
      }
      else if (variantMode == 1)
      {
        entities[eid].nextState = 3;
      }
      else
      {
        entities[eid].nextState = 1;
      }
      break;
    case 2: 
      entities[eid].nextState = 3;
      break;
    case 3: 
      // Mode 1 leads to 2 and moves to mode 2. Mode 4 restarts the path at waypoint 0 facing left
      // and sets mode 0. Any other mode idles, turning any positive mode into 3.
      if (variantMode == 1)
      {
        entities[eid].nextState = 2;
        variantMode = 2;
      }
      else if (variantMode == 4)
      {
        waypointIndex = (short) 0;
        waypointType = CellTables.counts[waypointIndex];
        entities[eid].flipped = true;
        entities[eid].nextState = 1;
        variantMode = 0;
      }
      else
      {
        entities[eid].nextState = 0;
        if (variantMode > 0) {
          variantMode = 3;
        } else {
          variantMode = 0;
        }
      }
      break;
    case 5: 
      if (variantMode == 4) {
        entities[eid].nextState = 2;
      } else {
        entities[eid].nextState = 0;
      }
      break;
    case 6: 
      // A nextState of 1 here was set by followWaypoints, so the actor goes back to the path; any
      // other value returns it to idle.
      if (entities[eid].nextState != 1) {
        entities[eid].nextState = 0;
      }
      break;
    default: 
      break;
    }
  }
}

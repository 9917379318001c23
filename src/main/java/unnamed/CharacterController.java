/*
 * Runs the animation, collision and sprite placement of a fixed group of entities that share one
 * frame set, which init creates. The PlayerController constructor sets up three entities in mode
 * 0, and the EnemyController constructor sets up stage.entityCount entities in mode 1. Each mode
 * sets only its own back-reference. A per-entity pass calls advanceAnimation to step frames and
 * copy the frame rectangle into the hitbox. snapToPlatform and moveWithCollision switch state 0 to
 * 1 or 2 to 3 on contact and align x. updateEntity then hides off-screen entities and pushes
 * position to the sprite.
 */
package unnamed;

public class CharacterController extends SpriteController
{

  EntityState[] entities;
  /**
   * Only the mode 0 constructor creates this. advanceAnimation replaces it with the frame set's
   * reused scratch rectangle, so it changes on every later frame lookup.
   */
  public Rect3 frameBox;
  /**
   * 0 when built from a PlayerController, 1 when built from an EnemyController; updateAll and
   * moveWithCollision branch on it.
   */
  public byte mode;
  /**
   * Result of the last terrain sweep; only bits 0x02 and 0x08 are tested.
   */
  public byte collisionFlags;

  /**
   * Set only by the mode 0 constructor; snapToPlatform and the mode 0 branches dereference it.
   */
  private PlayerController world;
  /**
   * Set only by the mode 1 constructor.
   */
  private EnemyController stage;


  public CharacterController( PlayerController world )
  {
    this.world = world;
    entities = new EntityState[ 3 ];

    for ( int i = 0; i < 3; ++i )
    {
      entities[i] = new EntityState( this );
    }

    resetStates();

    mode = 0;
    // The mode 1 constructor leaves frameBox null until advanceAnimation first assigns it.
    frameBox = new Rect3();
  }


  public CharacterController( EnemyController stage )
  {
    this.stage = stage;
    entities = new EntityState[ stage.entityCount ];

    for ( int i = 0; i < stage.entityCount; ++i )
    {
      entities[i] = new EntityState( this );
    }

    resetStates();

    mode = 1;
  }


  /**
   * A mode other than 0 or 1 visits no entity.
   */
  public void updateAll(  )
  {
    int e = 0;

    if ( mode == 0 )
    {
      for ( e = 0; e < 3; ++e )
      {
        clearLinks( entities[e] );
      }
    }
    else if ( mode == 1 )
    {
      for ( e = 0; e < stage.entityCount; ++e )
      {
        clearLinks( entities[e] );
      }
    }
  }


  public void updatePhysics(  )
  {
    dispose(  );
  }


  /**
   * clearLinks runs on every entity before dispose.
   */
  public void update(  )
  {
    updateAll(  );
    updatePhysics(  );
  }


  //
  //  ()
  //  Resets the animation state and frame index of every entity.
  //
  public void resetStates(  )
  {
    for ( int e = 0; e < entities.length; ++e )
    {
      entities[e].animState = 0;
      entities[e].frameIndex = 0;
    }
  }


  //
  //  (int e)
  //  Advances the animation state of entity e by one frame (if necessary) and
  //    updates its hitbox, position and visibility.
  //
  public void advanceAnimation( int e )
  {
    switch ( entities[e].animState )
    {
      // Looping state: after the last frame it restarts at frame 1, so frame 0 plays only on the
      // first pass. With frameCount 4 the sequence is 0,1,2,3,1,2,3. On level 5 the entity is
      // hidden instead.
      case 0:
        ++entities[ e ].frameIndex;

        if ( entities[ e ].frameIndex >= frameSet.levels[ entities[e].animState ].frameCount )
        {
          if ( GameScreen3.level == 5 )
          {
            entities[ e ].visible = false;
            entities[ e ].frameIndex = 0;
          }
          else
          {
            entities[ e ].animState = 0;
            entities[ e ].frameIndex = 1;
          }
        }
        break;

      // One-shot state: after its last frame the entity is hidden and parked in state 0 at frame
      // 0. State 3 ends the same way.
      case 1:
        ++entities[ e ].frameIndex;

        if ( entities[ e ].frameIndex >= frameSet.levels[ entities[e].animState ].frameCount )
        {
          entities[ e ].animState = 0;
          entities[ e ].frameIndex = 0;
          entities[ e ].visible = false;
          entities[ e ].landed = false;
        }
        break;

      // Loops like state 0 but never hides.
      case 2:
        ++entities[ e ].frameIndex;

        if ( entities[ e ].frameIndex >= frameSet.levels[ entities[e].animState ].frameCount )
        {
          entities[ e ].animState = 2;
          entities[ e ].frameIndex = 1;
        }
        break;

      case 3:
        ++entities[ e ].frameIndex;

        if ( entities[ e ].frameIndex >= frameSet.levels[ entities[e].animState ].frameCount )
        {
          entities[ e ].animState = 0;
          entities[ e ].frameIndex = 0;
          entities[ e ].visible = false;
          entities[ e ].landed = false;
        }
        break;
    }

    // getFrameRect leaves the scratch box unchanged when the state or index is out of range, so
    // the hitbox then keeps the previous frame's values.
    frameBox = frameSet.getFrameRect( entities[e].animState, ( short )entities[e].frameIndex );
    entities[ e ].hitbox.x = frameBox.x;
    entities[ e ].hitbox.y = frameBox.y;
    entities[ e ].hitbox.width = frameBox.width;
    entities[ e ].hitbox.height = frameBox.height;

    // A flipped entity mirrors the frame's x offset.
    if ( entities[ e ].flipped )
    {
      entities[ e ].hitbox.x = -entities[ e ].hitbox.x;
    }

    // In the two one-shot states the frame offset moves the entity on every step. y always moves,
    // but x moves only when unflipped. An offsetY of 3 moves it down 3 per call.
    if ( ( entities[ e ].animState == 1 ) || ( entities[ e ].animState == 3 ) )
    {
      entities[ e ].position.y += entities[ e ].hitbox.y;

      if ( !entities[ e ].flipped )
      {
        entities[ e ].position.x += entities[ e ].hitbox.x;
      }
    }
  }


  //
  //  (int e)
  //  Returns whether entity e overlaps the player's position; outside level 5
  //    a hit also switches the entity to state 1.
  //
  public boolean checkJumpTrigger( int e )
  {
    Rect3 position = entities[e].position;
    GameScreen3 game = stage.game;
    PlayerController controller = GameScreen3.world;

    if ( position.intersects( PlayerController.player.position ) )
    {
      if ( GameScreen3.level != 5 )
      {
        entities[e].landed = false;
        entities[e].animState = 1;
        entities[e].frameIndex = 1;
      }

      return true;
    }

    return false;
  }


  //
  //  (int e)
  //  Finds the first living, on-screen enemy that overlaps entity e. If one is found,
  //    the entity switches to its hit state, is aligned to the enemy's centre and the
  //    enemy's index is returned; otherwise -1.
  //
  public byte snapToPlatform( int e )
  {
    byte i = 0;
    boolean done = false;

    // Mode 0 only, since world is dereferenced. i keeps the matching index when the loop breaks.
    for ( i = 0; i < world.world.enemies.entityCount; ++i )
    {
      done = true;

      // On level 7, enemy 0 is skipped unless its state is 5.
      if ( ( GameScreen3.level == 7 ) && ( i == 0 ) && ( world.world.enemies.entities[i].state != 5 ) )
      {
        done = false;
      }

      if ( done )
      {
        if ( world.world.enemies.entities[i].health > 0 )
        {
          if ( !world.world.enemies.entities[i].inactive )
          {
            if ( world.world.isInView( world.world.enemies.entities[i].bounds, ( short )-GameScreen3.scrollX, ( short )-GameScreen3.scrollY ) > 0 )
            {
              if ( entities[e].position.intersects( world.world.enemies.entities[i].bounds ) )
              {
                // States 1 and 3 keep their state and frame and are only realigned.
                if ( entities[e].animState == 0 )
                {
                  entities[e].animState = 1;
                  entities[e].frameIndex = 1;
                }
                else if ( entities[e].animState == 2 )
                {
                  entities[e].animState = 3;
                  entities[e].frameIndex = 1;
                }

                updateLinks( entities[e] );

                // Unflipped, the entity's right edge lands on the enemy's centre. With bounds x
                // 100, width 40 and frame width 16, x = 100 + 40 - 20 - 16 = 104, so it spans 104
                // to 120. Flipped, its left edge is put at 120.
                if ( !entities[e].flipped )
                {
                  entities[e].position.x = (   world.world.enemies.entities[i].bounds.x
                                             + world.world.enemies.entities[i].bounds.width )
                                           - ( world.world.enemies.entities[i].bounds.width >> 1 )
                                           - getFrameWidth( entities[e].animState, entities[e].frameIndex );
                }
                else
                {
                  entities[e].position.x = world.world.enemies.entities[i].bounds.x + ( world.world.enemies.entities[i].bounds.width >> 1 );
                }

                setX( entities[e].position.x, entities[e] );
                break;
              }
            }
          }
        }
      }
    }

    // Reaching the end without a break means no overlap, reported as -1.
    if ( i >= world.world.enemies.entityCount )
    {
      i = -1;
    }

    return i;
  }


  //
  //  (int e)
  //  Sweeps entity e against the map terrain. When it hits a wall on the side it
  //    is moving towards, the entity switches to its hit state and is aligned to
  //    the contact point.
  //
  public void moveWithCollision( int e )
  {
    // The mode picks which camera does the sweep.
    if ( mode == 1 )
    {
      collisionFlags = stage.game.camera.checkCollision( entities[e].position, entities[e].hitbox, entities[e].flipped, ( byte )2 );
    }
    else
    {
      collisionFlags = world.world.camera.checkCollision( entities[e].position, entities[e].hitbox, entities[e].flipped, ( byte )2 );
    }

    updateLinks( entities[e] );

    // Bit 0x02 counts only while unflipped and bit 0x08 only while flipped. A contact on the other
    // side leaves the entity alone.
    if ( ( ( collisionFlags & 0x02 ) == 0x02 ) && !entities[e].flipped )
    {
      if ( entities[e].animState == 0 )
      {
        entities[e].animState = 1;
        entities[e].frameIndex = 1;
      }
      else if ( entities[e].animState == 2 )
      {
        entities[e].animState = 3;
        entities[e].frameIndex = 1;
      }

      updateLinks( entities[e] );

      if ( mode == 1 )
      {
        // Puts the frame's right edge on the contact point. With leftHit.x 200 and frame width 24,
        // x becomes 176.
        entities[e].position.x = stage.game.camera.leftHit.x - getFrameWidth( entities[e].animState, entities[e].frameIndex );
      }
      else
      {
        entities[e].position.x = world.world.camera.leftHit.x - getFrameWidth( entities[e].animState, entities[e].frameIndex );

        // Only a fresh switch from state 0, which lands on state 1 at frame 1, records x in
        // world.prevX, truncated to short.
        if ( ( entities[e].animState == 1 ) && ( entities[e].frameIndex == 1 ) )
        {
          world.prevX = ( short )entities[e].position.x;
        }
      }
    }
    else if ( ( ( collisionFlags & 0x08 ) == 0x08 ) && entities[e].flipped )
    {
      if ( entities[e].animState == 0 )
      {
        entities[e].animState = 1;
        entities[e].frameIndex = 1;
      }
      else if ( entities[e].animState == 2 )
      {
        entities[e].animState = 3;
        entities[e].frameIndex = 1;
      }

      updateLinks( entities[e] );

      if ( mode == 1 )
      {
        entities[e].position.x = stage.game.camera.leftHit.x;
      }
      else
      {
        entities[e].position.x = world.world.camera.leftHit.x;

        if ( ( entities[e].animState == 1 ) && ( entities[e].frameIndex == 1 ) )
        {
          world.prevX = ( short )entities[e].position.x;
        }
      }
    }
  }


  //
  //  (int e)
  //  Outside level 5, runs terrain collision for entity e and hides it once it
  //    has left the screen. A visible entity then has its sprite moved to its
  //    position.
  //
  public void updateEntity( int e )
  {
    if ( GameScreen3.level != 5 )
    {
      // States 1 and 3 skip the terrain sweep, because advanceAnimation moves them by frame
      // offsets.
      if ( ( entities[e].animState != 1 ) && ( entities[e].animState != 3 ) )
      {
        moveWithCollision( e );
      }

      // Hidden when the left edge is past the screen's right side or the right edge is left of the
      // camera. With screen width 240 and camera x 1000, x 1241 gives 241 > 240, and x 980 with
      // width 16 gives -4 < 0.
      if ( ( MenuScreen.screenWidth < entities[e].position.x - GameScreen3.getCameraX(  ) )
        || ( ( entities[e].position.x + entities[e].position.width ) - GameScreen3.getCameraX(  ) < 0 ) )
      {
        entities[e].visible = false;
        entities[e].landed = false;
        entities[e].animState = 0;
        entities[e].frameIndex = 0;
      }
    }

    // On level 5 only this sprite sync runs.
    if ( entities[e].visible )
    {
      setX( entities[e].position.x, entities[e] );
      setY( entities[e].position.y, entities[e] );
      setWidth( entities[e].position.width, entities[e] );
      setHeight( entities[e].position.height, entities[e] );
    }

    // Cleared on every call, whether or not the entity is visible.
    entities[e].inputReceived = false;
  }


  //
  //  (int textSet, int animSet)
  //  Creates the frame set, loads image resource textSet into it and reads
  //    the animation data from resource animSet.
  //
  public void init( int textSet, int animSet )
  {
    // Must run before advanceAnimation, which reads frameSet.levels.
    frameSet = new LevelData(  );
    frameSet.initImages( textSet );
    frameSet.load( animSet );
  }

}

/*
 * Mutable record of one entity's animation state, frame, flags and two rectangles.
 * CharacterController creates one per entity with itself as owner.
 */
package unnamed;

public class EntityState
{

  public byte       animState;
  public byte       animSubState;
  public int        height;
  public int        x;
  public int        y;
  public boolean    flipped;
  public byte       direction;
  public int        frameIndex;
  public boolean    grounded;
  public boolean    landed;
  public boolean    visible;
  public boolean    hurt;
  public boolean    inputReceived;
  public int        width;
  public Rect3      position, hitbox;

  final SpriteController owner;


  public EntityState( SpriteController owner )
  {
    this.owner = owner;
    // position and hitbox are created here, so they are non-null after construction.
    position = new Rect3(  );
    hitbox = new Rect3(  );
  }

}

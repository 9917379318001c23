/*
 * Animates a sprite through frame sets. An EntityState holds the animation state, frame index,
 * visibility, flip flag, position and hitbox. frameSet is a LevelData built from image ids and a
 * data id, and it supplies per-state frame counts and frame rectangles. One of the three load
 * methods has to run before any stepping method, because every step reads frameSet.levels for the
 * current state. Each stepping method advances frameIndex, settles the end of the state (loop,
 * switch state or hide) and then recomputes the hitbox from that frame's rectangle.
 */
package unnamed;

public class AnimationController
  extends SpriteController
{
  /**
   * Set once in the constructor; advanceCycle reads it each time a state finishes.
   */
  byte type;
  public EntityState state;
  
  public AnimationController(byte type)
  {
    this.type = type;
    // Created before the switch because setType writes animState and frameIndex into it.
    this.state = new EntityState(this);
    // Each case and the default start state 0 at frame 0, so the type matters only inside
    // advanceCycle.
    switch (type)
    {
    case 0: 
      setType((byte)0);
      break;
    case 1: 
      setType((byte)0);
      break;
    case 2: 
      setType((byte)0);
      break;
    case 3: 
      setType((byte)0);
      break;
    default: 
      setType((byte)0);
    }
  }
  
  /**
   * Replaces frameSet with a new LevelData, setting the images before load reads the data id;
   * animState and frameIndex are left unchanged and must be valid for the new data.
   */
  public void loadFrames(int[] imageIds, int dataId)
  {
    this.frameSet = new LevelData();
    this.frameSet.setImages(imageIds);
    this.frameSet.load(dataId);
  }
  
  public void init()
  {
    clearLinks(this.state);
  }
  
  public void refresh()
  {
    dispose();
  }
  
  public void reset()
  {
    init();
    refresh();
  }
  
  /**
   * Advances one frame within the current state and loops that state once it reaches frameCount.
   * The loop restarts at frame 1, so frame 0 plays only after setType. Types 2 and 3 follow
   * GameScreen3.nextScene instead: 0 holds on the last frame and 1 restarts at frame 1. States outside
   * 0..3 are not stepped, but the hitbox is still refreshed.
   */
  public void advanceCycle()
  {
    switch (this.state.animState)
    {
    case 0: 
      this.state.frameIndex += 1;
      // Example: with frameCount 6, successive calls show frames 1 to 5, and the call that reaches
      // 6 falls through to the wrap below.
      if (this.state.frameIndex < this.frameSet.levels[this.state.animState].frameCount) {
        break;
      }
      this.state.animState = 0;
      if ((this.type != 2) && (this.type != 3))
      {
        this.state.frameIndex = 1;
      }
      else
      {
        if (GameScreen3.nextScene == 0) {
          this.state.frameIndex = (this.frameSet.levels[this.state.animState].frameCount - 1);
        } else if (GameScreen3.nextScene == 1) {
          this.state.frameIndex = 1;
        }
      }
      break;
    case 1: 
      this.state.frameIndex += 1;
      if (this.state.frameIndex < this.frameSet.levels[this.state.animState].frameCount) {
        break;
      }
      this.state.animState = 1;
      if ((this.type != 2) && (this.type != 3))
      {
        this.state.frameIndex = 1;
      }
      else
      {
        if (GameScreen3.nextScene == 0) {
          this.state.frameIndex = (this.frameSet.levels[this.state.animState].frameCount - 1);
        } else if (GameScreen3.nextScene == 1) {
          this.state.frameIndex = 1;
        }
      }
      break;
    case 2: 
      this.state.frameIndex += 1;
      if (this.state.frameIndex < this.frameSet.levels[this.state.animState].frameCount) {
        break;
      }
      this.state.animState = 2;
      if ((this.type != 2) && (this.type != 3))
      {
        this.state.frameIndex = 1;
      }
      else
      {
        if (GameScreen3.nextScene == 0) {
          this.state.frameIndex = (this.frameSet.levels[this.state.animState].frameCount - 1);
        } else if (GameScreen3.nextScene == 1) {
          this.state.frameIndex = 1;
        }
      }
      break;
    case 3: 
      this.state.frameIndex += 1;
      if (this.state.frameIndex < this.frameSet.levels[this.state.animState].frameCount) {
        break;
      }
      this.state.animState = 3;
      if ((this.type != 2) && (this.type != 3))
      {
        this.state.frameIndex = 1;
      }
      else
      {
        if (GameScreen3.nextScene == 0) {
          this.state.frameIndex = (this.frameSet.levels[this.state.animState].frameCount - 1);
        } else if (GameScreen3.nextScene == 1) {
          this.state.frameIndex = 1;
        }
      }
      break;
    }
    // The index is narrowed to short for getFrameRect; the rectangle's x is then negated when the
    // state is flipped, mirroring it about the sprite origin.
    this.state.hitbox = this.frameSet.getFrameRect(this.state.animState, (short)this.state.frameIndex);
    if (this.state.flipped == true) {
      this.state.hitbox.x = (-this.state.hitbox.x);
    }
  }
  
  /**
   * Plays state 0 once, then state 1 once, then hides the sprite and rewinds to state 0 at frame
   * 1; other states only refresh the hitbox.
   */
  public void advanceSequence()
  {
    switch (this.state.animState)
    {
    case 0: 
      this.state.frameIndex += 1;
      if (this.state.frameIndex < this.frameSet.levels[this.state.animState].frameCount) {
        break;
      }
      // Example: after setType(0) with 4 frames in state 0, calls show frames 1, 2 and 3, and the
      // fourth call switches to state 1 at frame 1.
      this.state.animState = 1;
      this.state.frameIndex = 1;
      break;
    case 1: 
      this.state.frameIndex += 1;
      if (this.state.frameIndex < this.frameSet.levels[this.state.animState].frameCount) {
        break;
      }
      this.state.animState = 0;
      this.state.frameIndex = 1;
      // update skips the sprite from here on until something sets visible again.
      this.state.visible = false;
      break;
    }
    this.state.hitbox = this.frameSet.getFrameRect(this.state.animState, (short)this.state.frameIndex);
    if (this.state.flipped == true) {
      this.state.hitbox.x = (-this.state.hitbox.x);
    }
  }
  
  /**
   * Plays the current state once: stepping past its last frame rewinds to frame 0 and hides the
   * sprite. Unlike the two methods above, it never mirrors the hitbox x.
   */
  public void stepFrame()
  {
    this.state.frameIndex += 1;
    if (this.state.frameIndex >= this.frameSet.levels[this.state.animState].frameCount)
    {
      this.state.frameIndex = 0;
      this.state.visible = false;
    }
    this.state.hitbox = this.frameSet.getFrameRect(this.state.animState, (short)this.state.frameIndex);
  }
  
  public void loadFramesDirect(int[] imageIds, int dataId)
  {
    this.frameSet = new LevelData();
    this.frameSet.setImages(imageIds);
    this.frameSet.load(dataId);
  }
  
  /**
   * Starts the given state at frame 0; the hitbox keeps its old value until the next stepping
   * call.
   */
  public void setType(byte animState)
  {
    this.state.animState = animState;
    this.state.frameIndex = 0;
  }
  
  /**
   * Same steps as loadFrames, but the frame set gets one image id through initImages.
   */
  public void loadFrameCount(int imageId, int dataId)
  {
    this.frameSet = new LevelData();
    this.frameSet.initImages(imageId);
    this.frameSet.load(dataId);
  }
  
  /**
   * Skipped entirely while hidden. Otherwise it copies position, width and height to the sprite,
   * then clears inputReceived for the next tick.
   */
  public void update()
  {
    if (this.state.visible != true) {
      return;
    }
    // updateLinks sees the state before the sprite's coordinates and size are copied from
    // state.position.
    updateLinks(this.state);
    setX(this.state.position.x, this.state);
    setY(this.state.position.y, this.state);
    setWidth(this.state.position.width, this.state);
    setHeight(this.state.position.height, this.state);
    this.state.inputReceived = false;
  }
  
  public void stepFrameAgain()
  {
    byte testcount = this.state.animState;
    this.state.frameIndex += 1;
    if (this.state.frameIndex >= this.frameSet.levels[this.state.animState].frameCount)
    {
      this.state.frameIndex = 0;
      this.state.visible = false;
    }
    this.state.hitbox = this.frameSet.getFrameRect(this.state.animState, (short)this.state.frameIndex);
  }
}

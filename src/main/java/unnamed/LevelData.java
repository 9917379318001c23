package unnamed;

import java.io.DataInputStream;

/**
 * Holds per-kind part boxes (frameData), animation levels with their frames, and the images
 * indexed by part kind.
 */
public class LevelData implements Loadable
{

  byte             typeCount;
  int              levelCount;
  public ImageHolder[]   images;
  public Bounds[][]         frameData;
  public FrameTable[]           levels;

  DataReader       reader;
  /**
   * getFrameBox and getFrameRect both return scratchBox, so callers must copy its values before
   * the next call.
   */
  Rect3            scratchBox, tmpBox;


  public LevelData(  )
  {
    reader = new DataReader(  );
    scratchBox = new Rect3( 0, 0, 0, 0 );
    tmpBox = new Rect3( 0, 0, 0, 0 );
  }


  //
  //  (int t)
  //  Draws the specified part of the specified frame of the specified animation
  //    level onto the clipping region currently set on Painter t.
  //  Supports sprite flipping.
  //
  public void drawFrame( Painter t, int x, int y, int l, int f, int p, boolean flip, int a, boolean xs, boolean ys )
  {
    Vector3i part = levels[l].frames[f].parts[p];
    int px = part.x;
    int py = part.y;

    if ( !xs )
    {
      px = 0;
    }

    if ( !ys )
    {
      py = 0;
    }

    // When flipped, the part is mirrored within the frame width. With width 32, part x 4, right
    // 10 and x 100, that gives 32 - 4 - 10 + 100 = 118. A part whose solid flag is set inverts the
    // flip for that part only.
    drawImage(
        t,
        images[part.kind + 0],
        ( part.solid == true ) ? !flip : flip,
        ( flip == true ) ? levels[l].frames[f].width - px - frameData[part.kind][part.z].right + x : px + x,
        py + y,
        frameData[part.kind][part.z].left,
        frameData[part.kind][part.z].top,
        frameData[part.kind][part.z].right,
        frameData[part.kind][part.z].bottom,
        a );
  }


  //
  //  (int t)
  //  Draws the specified region of the specified image onto
  //    the clipping region currently set on Painter t.
  //  Supports sprite flipping.
  //
  public void drawImage( Painter t, ImageHolder i, boolean f, int x, int y, int xd, int yd, int rx, int ry, int a )
  {
    // The flag selects transform 2 instead of 0 for drawImageRegion.
    if ( !f )
    {
      t.drawImageRegion( i, x, y, xd, yd, rx, ry, 0, a );
    }
    else if ( f )
    {
      t.drawImageRegion( i, x, y, xd, yd, rx, ry, 2, a );
    }
  }


  //
  //  (int t)
  //  Draws every part of the specified frame of the specified animation level
  //    at the specified coordinates onto the clipping region currently set on
  //    Painter t.
  //  Supports sprite flipping.
  //
  public void drawLevel( Painter t, boolean f, int l, int fm, int x, int y, int a )
  {
    int parts;

    // Nothing is drawn while levels is null. The number of parts comes from the frame's partCount
    // field.
    if ( ( levels != null ) && ( l >= 0 ) && ( fm < levels[l].frameCount ) )
    {
      parts = levels[l].frames[fm].partCount;

      for ( int i = 0; i < parts; ++i )
      {
        drawImage(
            t,
            images[levels[l].frames[fm].parts[i].kind + 0],
            ( levels[l].frames[fm].parts[i].solid == true ) ? !f : f,
            ( f == true )
              ? levels[l].frames[fm].width
                - levels[l].frames[fm].parts[i].x
                - frameData[levels[l].frames[fm].parts[i].kind][levels[l].frames[fm].parts[i].z].right
                + x
              : levels[l].frames[fm].parts[i].x + x,
            levels[l].frames[fm].parts[i].y + y,
            frameData[levels[l].frames[fm].parts[i].kind][levels[l].frames[fm].parts[i].z].left,
            frameData[levels[l].frames[fm].parts[i].kind][levels[l].frames[fm].parts[i].z].top,
            frameData[levels[l].frames[fm].parts[i].kind][levels[l].frames[fm].parts[i].z].right,
            frameData[levels[l].frames[fm].parts[i].kind][levels[l].frames[fm].parts[i].z].bottom,
            a );
      }
    }
  }


  //
  //  ()
  //  Destroys and releases the image bundles used in the current animation.
  //
  public void releaseImages(  )
  {
    byte i = 0;

    // Each holder is destroyed and its slot cleared before the array itself is dropped.
    for ( i = 0; images != null && i < images.length; i++ )
    {
      if ( images[i] != null )
      {
        images[i].destroy(  );
        images[i] = null;
      }
    }

    if ( images != null )
    {
      images = null;
    }
  }


  public void unload(  )
  {
    int level;

    level = levelCount;

    if ( levels != null )
    {
      for ( int i = 0; i < level; ++i )
      {
        int frameCount = levels[i].frameCount;

        for ( int k = 0; k < frameCount; k++ )
        {
          if ( levels[i].frames[k].parts != null )
          {
            levels[i].frames[k].parts = null;
          }
        }

        levels[i].frameCount = 0;

        if ( levels[i].frames != null )
        {
          levels[i].frames = null;
        }
      }

      levels = null;
    }

    if ( frameData != null )
    {
      for ( int i = 0; i < frameData.length; ++i )
      {
        if ( frameData[i] != null )
        {
          frameData[i] = null;
        }
      }

      frameData = null;
    }

    // With levelCount at 0, getFrameHeight and getFrameWidth return 0, and getFrameRect and
    // getFrameBox return scratchBox unchanged.
    levelCount = 0;
  }


  //
  //  (int t)
  //  Creates a single image bundle and loads image resource t into it.
  //
  public void initImages( int t )
  {
    // A single holder, so every part kind must be 0 for drawing to find an image.
    images = new ImageHolder[1];

    for ( int i = 0; i < images.length; i++ )
    {
      images[i] = new ImageHolder(  );
    }

    images[0].loadImage( t, null );
  }


  //
  //  (int l)
  //  Returns the frame height stored for level l, or 0 if l is out of range.
  //
  public int getFrameHeight( int l )
  {
    if ( ( l < levelCount ) && ( l >= 0 ) )
    {
      return levels[l].frameHeight;
    }

    return 0;
  }


  //
  //  (int l)
  //  Returns the frame width stored for level l (taken as a byte), or 0 if it
  //    is out of range.
  //
  public int getFrameWidth( int l )
  {
    // The byte cast wraps, so l = 257 reads level 1.
    byte level = ( byte )l;

    if ( ( level < levelCount ) && ( level >= 0 ) )
    {
      return levels[level].frameWidth;
    }

    return 0;
  }


  //
  //  (int r)
  //  Loads the animation level definition file with resource name r from
  //    the game's assets. Extracts frame definitions, collision definitions
  //    for frames and images specific to each frame.
  //
  public void load( int r )
  {
    int i, j, k;
    short width, boxes, parts, levels, frameCount, frameWidth, frameHeight, offset, length;
    short xCoord, yCoord, zCoord;
    short[] tmpBounds = new short[4];
    byte kind;
    boolean solid;

    DataInputStream in;

    in = ResourceManager.openStream( r );
    // Stream layout: a byte type count, then for each type a short count followed by count >> 3
    // records of four shorts. A count of 24 reads three records, and the array's remaining slots
    // stay null.
    typeCount = reader.readSafeByte( in );
    frameData = new Bounds[typeCount][];

    for ( i = 0; i < typeCount; ++i )
    {
      boxes = reader.readSafeShort( in );
      frameData[i] = new Bounds[boxes];

      for ( j = 0; j < ( boxes >> 3 ); ++j )
      {
        for ( k = 0; k < 4; ++k )
        {
          tmpBounds[k] = reader.readSafeShort( in );
        }

        frameData[i][j] = new Bounds( tmpBounds[0], tmpBounds[1], tmpBounds[2], tmpBounds[3] );
      }
    }

    // Then a short level count. Each level has three shorts: frame count, frameWidth and
    // frameHeight. Each frame has five shorts: part count, width, height, offsetX and offsetY. Each part
    // has three shorts x, y and z, a boolean solid and a byte kind.
    levels = reader.readSafeShort( in );
    this.levelCount = levels;
    this.levels = new FrameTable[levels];

    for ( i = 0; i < levels; ++i )
    {
      frameCount = reader.readSafeShort( in );
      frameWidth = reader.readSafeShort( in );
      frameHeight = reader.readSafeShort( in );
      this.levels[i] = new FrameTable(  );
      this.levels[i].frameCount = frameCount;
      this.levels[i].frameWidth = frameWidth;
      this.levels[i].frameHeight = frameHeight;
      this.levels[i].frames = new Sprite[frameCount];

      for ( j = 0; j < frameCount; ++j )
      {
        parts = reader.readSafeShort( in );
        width = reader.readSafeShort( in );
        boxes = reader.readSafeShort( in );
        offset = reader.readSafeShort( in );
        length = reader.readSafeShort( in );
        this.levels[i].frames[j] = new Sprite(  );
        this.levels[i].frames[j].partCount = parts;
        this.levels[i].frames[j].width = width;
        this.levels[i].frames[j].height = boxes;
        this.levels[i].frames[j].offsetX = offset;
        this.levels[i].frames[j].offsetY = length;
        this.levels[i].frames[j].parts = new Vector3i[parts];

        for ( k = 0; k < parts; ++k )
        {
          this.levels[i].frames[j].parts[k] = new Vector3i(  );
          xCoord = reader.readSafeShort( in );
          yCoord = reader.readSafeShort( in );
          zCoord = reader.readSafeShort( in );
          solid = reader.readSafeBoolean( in );
          kind = reader.readSafeByte( in );
          this.levels[i].frames[j].parts[k].x = xCoord;
          this.levels[i].frames[j].parts[k].y = yCoord;
          this.levels[i].frames[j].parts[k].z = zCoord;
          this.levels[i].frames[j].parts[k].solid = solid;
          this.levels[i].frames[j].parts[k].kind = kind;
        }
      }
    }
  }


  //
  //  (int l, int f, int p)
  //  Returns the bounding box of the subframe defined by subframe p of frame
  //    f from level l.
  //
  public Rect3 getFrameBox( int l, int f, int p )
  {
    int k;
    Vector3i part;

    if ( ( l < levelCount ) && ( f < levels[l].frameCount ) && ( p < levels[l].frames[f].partCount ) )
    {
      part = levels[l].frames[f].parts[p];
      k = part.z;
      // p is reused as the part kind. z selects the box within frameData[kind].
      p = part.kind;
      scratchBox.x = part.x;
      scratchBox.y = part.y;

      scratchBox.width = frameData[p][k].right;
      scratchBox.height = frameData[p][k].bottom;
    }

    return scratchBox;
  }


  //
  //  (int[] p)
  //  Creates one image bundle per resource ID in array p and loads each
  //    resource into its bundle.
  //
  public void setImages( int[] p )
  {
    // The holder's index equals the part kind that selects it when drawing.
    images = new ImageHolder[p.length];

    for ( int i = 0; i < p.length; ++i )
    {
      images[i] = new ImageHolder(  );
      images[i].loadImage( p[i], null );
    }
  }


  //
  //  (int l, int f)
  //  Returns the bounding box defined by frame f from level l.
  //
  public Rect3 getFrameRect( int l, int f )
  {
    // offsetX and offsetY become x and y.
    if ( ( l < levelCount ) && ( f < levels[l].frameCount ) && ( l >= 0 ) && ( f >= 0 ) )
    {
      scratchBox.x = levels[l].frames[f].offsetX;
      scratchBox.y = levels[l].frames[f].offsetY;

      scratchBox.width = levels[l].frames[f].width;
      scratchBox.height = levels[l].frames[f].height;
    }

    return scratchBox;
  }

}

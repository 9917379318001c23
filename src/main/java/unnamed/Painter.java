/*
 * Draws through the GraphicsContext in graphics, which must be assigned before any call. The two
 * fill methods reset the clip to the screen size given at construction before drawing.
 * drawImageRegion keeps the current clip and trims the requested source rectangle to it by hand,
 * drawing nothing when the trimmed area is empty.
 */
package unnamed;

public class Painter
{
  public GraphicsContext graphics;
  private int screenWidth;
  private int screenHeight;
  
  public Painter(int screenWidth, int screenHeight)
  {
    this.screenWidth = screenWidth;
    this.screenHeight = screenHeight;
  }
  
  public void fillOrDrawRect(int x, int y, int width, int height, int color, boolean filled)
  {
    this.graphics.setColor(color);
    // setClip runs only when the clip differs from the full screen, so the fill covers the whole
    // screen whatever clip an earlier draw left.
    if ((this.graphics.getClipX() != 0) || (this.graphics.getClipY() != 0) || (this.graphics.getClipWidth() != this.screenWidth) || (this.graphics.getClipHeight() != this.screenHeight)) {
      this.graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
    }
    if (filled) {
      this.graphics.fillRect(x, y, width, height);
    } else {
      this.graphics.drawRect(x, y, width, height);
    }
  }
  
  // Clips the source region against the image bounds and the current clip before drawing it.
  public void drawImageRegion(ImageHolder holder, int destX, int destY, int srcX, int srcY, int width, int height, int transform, int anchor)
  {
    // A negative source offset moves the destination by the same amount, so source pixel 0 still
    // lands where it would have.
    if (srcX < 0)
    {
      destX += srcX;
      srcX = 0;
    }
    if (srcY < 0)
    {
      destY += srcY;
      srcY = 0;
    }
    // Width is capped by what is left of the image to the right of srcX. Example: an image 100
    // wide with srcX 80 and width 40 gives 20.
    int drawWidth = holder.getWidth() - srcX;
    if (width <= drawWidth) {
      drawWidth = width;
    }
    int drawHeight = holder.getHeight() - srcY;
    if (height <= drawHeight) {
      drawHeight = height;
    }
    int clip = this.graphics.getClipX();
    int overflow = clip - destX;
    if (overflow > 0)
    {
      // With transform 2, a left trim narrows the width but keeps srcX, and the right trim below
      // moves srcX instead; other transforms do the reverse.
      if (transform != 2)
      {
        srcX += overflow;
        drawWidth -= overflow;
      }
      else
      {
        drawWidth -= overflow;
      }
      destX = clip;
    }
    // Example: clip x 0 and clip width 240, destX 200 and drawWidth 60 give overflow 20, leaving
    // 40 pixels.
    overflow = destX + drawWidth - (clip + this.graphics.getClipWidth());
    if (overflow > 0) {
      if (transform == 2)
      {
        drawWidth -= overflow;
        srcX += overflow;
      }
      else
      {
        drawWidth -= overflow;
      }
    }
    clip = this.graphics.getClipY();
    overflow = clip - destY;
    // Vertical trims ignore transform: a top cut always advances srcY.
    if (overflow > 0)
    {
      srcY += overflow;
      destY = clip;
      drawHeight -= overflow;
    }
    overflow = destY + drawHeight - (clip + this.graphics.getClipHeight());
    if (overflow > 0) {
      drawHeight -= overflow;
    }
    // Skips the draw when trimming left nothing, including a region entirely outside the clip.
    if ((drawWidth > 0) && (drawHeight > 0)) {
      this.graphics.drawRegion(holder.image, srcX, srcY, drawWidth, drawHeight, transform, destX, destY, 20);
    }
  }
  
  public void fillBackground(int color)
  {
    this.graphics.setColor(color);
    if ((this.graphics.getClipX() != 0) || (this.graphics.getClipY() != 0) || (this.graphics.getClipWidth() != this.screenWidth) || (this.graphics.getClipHeight() != this.screenHeight)) {
      this.graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
    }
    this.graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
  }
}

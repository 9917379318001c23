package unnamed;

public class ImageHolder
{
  int width;
  int height;
  GameImage image;
  int imageId, frame;
  
  /**
   * Starts empty with zero size.
   */
  public ImageHolder()
  {
    destroy();
  }
  
  public void onLoadProgress(int progress) {}
  
  public boolean loadImage(int imageId, Object context)
  {
    // The old image is cleared first. A failed load leaves the holder empty with a size of 0x0.
    destroy();
    this.imageId = imageId;
    this.frame = 0;
    this.image = ResourceManager.getImage(imageId);
    
    boolean loaded = this.image != null;
    if (loaded)
    {
      this.width = this.image.getWidth();
      this.height = this.image.getHeight();
    }
    return loaded;
  }
  
  public void destroy()
  {
    this.image = null;
    this.width = 0;this.height = 0;
  }
  
  /**
   * Shows picture imageId + frame in place of the loaded one (the pictures of a holder have
   * consecutive ids); 0 shows the loaded picture again.
   */
  public void setFrame(int frame)
  {
    if (this.image != null && frame != this.frame)
    {
      this.frame = frame;
      this.image = ResourceManager.getImage(imageId + frame);
    }
  }
  
  public int getHeight()
  {
    return this.height;
  }
  
  public int getWidth()
  {
    return this.width;
  }
}

package unnamed;

public class ImageHolder
{
  int width;
  int height;
  GameImage image;
  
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
  
  public int getHeight()
  {
    return this.height;
  }
  
  public int getWidth()
  {
    return this.width;
  }
}

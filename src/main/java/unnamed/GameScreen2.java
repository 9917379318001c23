/*
 * Shows one text line centred on a cleared screen with soft keys, using the shared context as a
 * MenuScreen. Key codes 27 and 29 both reset the font renderer and send event 5 with true. Code 27
 * first sets Config.paused, sets wasEnabled and sets speed 0.
 */
package unnamed;

public class GameScreen2
  extends BaseScene
{
  MenuScreen game;
  
  public GameScreen2()
  {
    this.game = ((MenuScreen)getContext());
    
    this.settings.repeating = true;
    this.settings.destroyOnLeave = true;
    this.settings.activateOnShow = true;
  }
  
  @Override
  protected void onKeyEvent(int keyCode)
  {
    switch (keyCode)
    {
    case 27: 
      Config.paused = true;
      this.game.wasEnabled = true;
      this.game.canvasHelper.setSpeed((byte)0);
      this.game.fontRenderer.reset();
      notifyEvent(5, true);
      break;
    case 29: 
      this.game.fontRenderer.reset();
      notifyEvent(5, true);
      break;
    }
  }
  
  @Override
  protected void onDraw()
  {
    MenuScreen menu = (MenuScreen)getContext();
    
    menu.offscreenBuffer.fillBackground(0);
    
    int textWidth = menu.fontRenderer.measureWidth(MenuScreen.texts[11].toCharArray(), 1);
    // x is half the screen width minus half the measured text width, and y is the vertical middle.
    menu.fontRenderer.drawString("" + MenuScreen.texts[11], (MenuScreen.screenWidth >> 1) - (textWidth >> 1), MenuScreen.screenHeight >> 1, 1, 1, menu.fontRenderer.layoutParams, menu.offscreenBuffer, (byte)1);
    

    menu.drawSoftKeys(menu.offscreenBuffer, 2, 3);
  }
}

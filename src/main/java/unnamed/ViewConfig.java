/*
 * Settings for a text view; each new instance covers the screen size read at construction, with
 * line spacing 10, alignment 2 and visible set.
 */
package unnamed;

public class ViewConfig
{
	public boolean scrollable;
	public boolean wrapText;
	public int lineSpacing;
	public int offsetX;
	public int offsetY;
	public int viewWidth;
	public int viewHeight;
	public int alignment;
	public boolean visible;
	public ViewConfig()
	{
		this.lineSpacing = 10;
		this.offsetX = 0;
		this.offsetY = 0;
		this.viewWidth = MenuScreen.screenWidth;
		this.viewHeight = MenuScreen.screenHeight;
		this.alignment = 2;
		this.visible = true;
	}
}

/*
 * Intro scene that draws a centred splash image, then a frame animation over a fading green fill.
 * Once the animation's state is no longer visible it raises event 5. Tick or key 15 switches the
 * main state to 3. When hidden, it frees the splash and the animation and asks the menu screen to
 * load its images.
 */
package unnamed;

public class GameScreen extends BaseScene  {
	AnimationController game;
	/**
	 * Frame count of level 0, read in onFocus; the four fade steps in onDraw are counted back from
	 * it.
	 */
	int fadeStart;

	private final short maxDelay = 3000;
	public int frameTimer = 0;

	MenuScreen app;

	private ImageHolder splash;

	public GameScreen() {
		this.frameTimer = 0;
		this.app = (MenuScreen) this.getContext();
		settings.repeating = true;
		settings.destroyOnLeave = true;
		settings.activateOnShow = true;
		this.splash = new ImageHolder();
		this.splash.loadImage(2048, null);
		this.frameTimer = 0;
	}

	@Override
	protected void onFocus(boolean focused) {
		this.app.subScreen.reset();
		if (!focused)
		{
			this.initLevel();

			this.game.state.visible = true;
			int frameWidth = this.game.frameSet.getFrameWidth (0);
			int frameHeight = this.game.frameSet.getFrameHeight (0);
			// The shift binds after the subtraction, so this centres the frame: screen 240 and
			// frame 100 give (240 - 100) >> 1 = 70.
			this.game.state.position.x = MenuScreen.screenWidth - frameWidth >> 1;
			this.game.state.position.y = MenuScreen.screenHeight - frameHeight >> 1;
			this.fadeStart = this.game.frameSet.levels [0].frameCount;
		}
	}

	public void initLevel()
	{
		this.game = new AnimationController ((byte) 4);
		int[] imageIds = { 0xCC01 };
		this.game.loadFrames(imageIds, 0xCC00);
	}

	public void releaseLevel()
	{
		if (this.game != null)
		{
			this.game.dispose();
			this.game.clearLinks(this.game.state);
			this.game = null;
		}
	}

	@Override
	protected void onVisibility(boolean visible)
	{
		if (!visible)
		{
			this.splash.destroy();
			this.splash = null;

			this.releaseLevel();

			this.app.loadImages ();
		}
	}

	@Override
	protected void onTick(int index) {
		switch (index)
		{
		case 15:
			GameMain.getInstance().changeState (3);
			break;
		}
	}


	@Override
	protected void onKeyEvent(int input) {
		switch (input)
		{

		case 15:
			GameMain.getInstance().changeState (3);
			break;
		}
	}

	@Override
	protected void onPause()
	{
	}

	// The intro is painted.

	@Override
	protected void onDraw()
	{

		MenuScreen mainApp = this.app;
		Painter gc = mainApp.offscreenBuffer;
		// The buffer is cleared.
		gc.fillBackground (-1);

		if (splash != null)
		{
			int x = MenuScreen.screenWidth - splash.getWidth() >> 1;
			int y = MenuScreen.screenHeight - splash.getHeight() >> 1;

			gc.drawImageRegion(splash, x, y, 0, 0, splash.getWidth(), splash.getHeight(), 0, 1);
		}

		// Game animation.
		if (this.game.state.visible)
		{
			// Elapsed time adds up until it reaches 40, then exactly one frame is stepped and the
			// timer resets to 0, so any time past 40 is dropped.
			this.frameTimer += mainApp.subScreen.getElapsed ();
			if (this.frameTimer >= 40)
			{
				this.frameTimer = 0;
				this.game.stepFrame ();
				this.game.update ();
			}
		}

		// Painting the fade transition.
		if (this.game.state.visible)
		{
			// With fadeStart 20, frames 0 to 15 get the darkest green and frames 16, 17 and 18
			// each get a paler one. From frame 19 on there is no fill.
			if (this.game.state.frameIndex < this.fadeStart - 4)
				gc.fillOrDrawRect (0, 0, MenuScreen.screenWidth, MenuScreen.screenHeight, 0xFF00CC00, true);
			else
			if (this.game.state.frameIndex < this.fadeStart - 3)
				gc.fillOrDrawRect (0, 0, MenuScreen.screenWidth, MenuScreen.screenHeight, 0xFF40D940, true);
			else
			if (this.game.state.frameIndex < this.fadeStart - 2)
				gc.fillOrDrawRect (0, 0, MenuScreen.screenWidth, MenuScreen.screenHeight, 0xFF80E680, true);
			else
			if (this.game.state.frameIndex < this.fadeStart - 1)
				gc.fillOrDrawRect (0, 0, MenuScreen.screenWidth, MenuScreen.screenHeight, 0xFFBFF2BF, true);

			// The animation is painted over the fill; once visible turns false, each draw raises
			// event 5 instead.
			this.game.paintAt (gc, 2, this.game.state, true);
		}
		else
			this.notifyEvent(5, true);
	}

}

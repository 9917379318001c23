/*
 * Shows a splash image centered on a white background, and changes the game to state 3 on tick 15
 * or key 15. The constructor sets the scene to repeat, to be destroyed on leave, to time out after
 * 3000 and to activate on show. The image loads lazily; resource 18433 is used when
 * GameMain.screenWidth is 427, and 1024 otherwise. onPause frees the image, notifies event 0 and
 * initializes the menu's fonts.
 */
package unnamed;

public class SplashScreen extends BaseScene {
	private ImageHolder splashImage;
	private	final short delayMs = 3000;
	
	MenuScreen gameView;
	
	public SplashScreen() {
		gameView = (MenuScreen) this.getContext();
		settings.repeating = true;
		settings.destroyOnLeave = true;
		settings.timeout = delayMs;
		settings.activateOnShow = true;
	}
	
	@Override
	protected void onFocus(boolean b) {
		if (!b) {
			if (splashImage == null) {
				splashImage = new ImageHolder();
				if(GameMain.screenWidth == 427)
								splashImage.loadImage(18433, null);
								else splashImage.loadImage(1024, null);
			}
		}
		gameView.subScreen.reset();
	}

	@Override
	protected void onVisibility(boolean b) {
		
	}

	@Override
	protected void onTick(int i) {
		switch (i) {
		case 15: 
			GameMain.getInstance().changeState(3);
			break;
		}
	}

	@Override
	protected void onKeyEvent(int k) {
		switch (k) {
		case 15:{
									GameMain.getInstance().changeState(3);
							}
			break;
		}		
	}

	@Override
	protected void onPause() {
		splashImage.destroy();
		splashImage = null;
		notifyEvent(0, true);
		gameView.fontRenderer.initFonts();
	}

	@Override
	protected void onDraw() {
		MenuScreen cache = (MenuScreen) this.getContext();
		int splashx, splashy;
		if(splashImage == null)
	          splashImage = new ImageHolder();
		// loadImage runs on every draw, even when the holder already exists.
		if(GameMain.screenWidth == 427)
			splashImage.loadImage(18433, null);
			else splashImage.loadImage(1024, null);
		// center the splash image on the screen
		splashx = ((MenuScreen.screenWidth - splashImage.getWidth()  ) >> 1);
		// ">> 1" halves the difference: a screen 240 wide and an image 200 wide give x 20. An
		// image larger than the screen gives a negative offset.
		splashy = ((MenuScreen.screenHeight - splashImage.getHeight() ) >> 1);
		
		// White is filled first so the area around the image is cleared on each draw.
		cache.offscreenBuffer.fillBackground(0xffffff);
		cache.offscreenBuffer.drawImageRegion( splashImage, splashx, splashy,
								   0, 0, splashImage.getWidth(), splashImage.getHeight(), 
								   0, 0 );
	}

}

/*
 * Splash scene: on first focus it loads a logo chosen by screen width plus a background image,
 * turns sound on and sets the drum kit; on a resumed focus it only turns sound back on. Each frame
 * it clears the offscreen buffer, centres the logo and blinks text 15 at the top right. Confirm
 * keys raise event 6, tick event 15 switches the game to state 3, and a visibility callback with
 * suspended false frees both images.
 */
package unnamed;

// Splash screen showing a logo and blinking text
public class SplashScreen2 extends BaseScene {
    public ImageHolder logoSprite;
    public ImageHolder backgroundSprite;
    /**
     * Counts down by the elapsed time each frame, starting from 0, and is refilled to 600 when it
     * runs out.
     */
    long timer;
    MenuScreen menuScreen = (MenuScreen)this.getContext();

    public SplashScreen2() {
        settings.repeating = true;
        settings.destroyOnLeave = true;
        settings.activateOnShow = true;
        this.menuScreen = (MenuScreen)this.getContext();
    }

    @Override
    protected void onFocus(boolean resumed) {
        this.menuScreen.subScreen.reset();
        // On resume the images are still loaded, so only the sound flags are set again.
        if(!resumed) {
            // Load logo sprite (choose by screen width)
        	this.logoSprite = new ImageHolder();
            // Widths 427, 533 and 569 each have their own logo image; any other width falls back
            // to 3073.
            if(GameMain.screenWidth == 427) {
            	this.logoSprite.loadImage(3074, (byte[])null);
            } else if(GameMain.screenWidth == 533) {
            	this.logoSprite.loadImage(3075, (byte[])null);
            } else if(GameMain.screenWidth == 569) {
            	this.logoSprite.loadImage(3076, (byte[])null);
            } else {
            	this.logoSprite.loadImage(3073, (byte[])null);
            }
            
            // Load background sprite
            this.backgroundSprite = new ImageHolder();
            this.backgroundSprite.loadImage(3072, (byte[])null);
            SoundController.enabled = true;
            this.menuScreen.wasEnabled = true;
            this.menuScreen.sounds.setDrumKit((byte)0);
        } else {
            SoundController.enabled = true;
            this.menuScreen.wasEnabled = true;
        }

    }

    @Override
    protected void onVisibility(boolean suspended) {
        // The images are freed only when suspended is false.
        if(!suspended) {
            this.logoSprite.destroy();
            this.logoSprite = null;
            this.backgroundSprite.destroy();
            this.backgroundSprite = null;
        }

    }

    @Override
    protected void onTick(int event) {
        switch(event) {
            case 15:
                GameMain.getInstance().changeState(3);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onKeyEvent(int key) {
        switch(key) {
            case 8:
            case 21:
            case 27:
            case 29:
                this.notifyEvent(6, true);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onPause() {
    }

    @Override
    protected void onDraw() {
        // Center logo on screen
    	int x = (MenuScreen.screenWidth - this.logoSprite.getWidth()) >> 1;
        // Example: a screen width of 480 and a logo width of 200 give x = 140.
        int y = (MenuScreen.screenHeight - this.logoSprite.getHeight()) >> 1;
        
        // Clear screen and draw logo
        this.menuScreen.offscreenBuffer.fillBackground(0);
        this.menuScreen.offscreenBuffer.drawImageRegion(this.logoSprite, x, y, 0, 0, this.logoSprite.getWidth(), this.logoSprite.getHeight(), 0, 1);
        
        // Update timer based on frame delta
        this.timer -= this.menuScreen.subScreen.getElapsed();
        
        // Show text 15 at the top right while the timer is at or below 200
        if(this.timer <= 200L) {
            int textWidth = this.menuScreen.fontRenderer.measureWidth(MenuScreen.texts[15].toCharArray(), 0);
            this.menuScreen.offscreenBuffer.fillOrDrawRect(MenuScreen.screenWidth - textWidth, 6, MenuScreen.screenWidth, this.menuScreen.fontRenderer.getLineHeight(0), 0, true);
            this.menuScreen.fontRenderer.drawString("" + MenuScreen.texts[15], -4, 6, 0, 2, this.menuScreen.fontRenderer.layoutParams, this.menuScreen.offscreenBuffer, (byte)0);
        }

        // Reset timer when it expires (cycle)
        if(this.timer <= 0L) {
            // With the refill at 600, the text stays hidden while the timer is above 200 and shows
            // for the last 200 of each cycle. On the first frame the timer starts at 0, so the
            // text shows at once and the timer refills.
            this.timer = 600L;
        }

    }
}

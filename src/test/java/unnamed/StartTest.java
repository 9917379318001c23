/*
 * Checks start-up on the Bitmap-backed surface: the splash image reaches a posted frame, Back on
 * the splash finishes the activity, and posting pauses while the window lacks focus or another
 * screen is shown. onSplash treats engine index 1 as the splash.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;

import Project.BenMIDlet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = GameHost.QUALIFIERS, shadows = ShadowBitmapSurfaceView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    private GameHost host;

    @After
    public void tearDown() {
        if (host != null) {
            host.stop();
        }
    }

    private static boolean onSplash() {
        GameMain game = GameMain.getInstance();
        return game.engine != null && game.engine.getCurrentIndex() == 1;
    }

    @Test
    public void splashReachesTheSurface() {
        host = GameHost.start();
        assertTrue(host.waitUntil(StartTest::onSplash, 20000));
        ImageHolder splash = new ImageHolder();
        // Image 1024 is loaded on its own so its pixels can be compared with the posted frame.
        splash.loadImage(1024, null);
        int x = MenuScreen.screenWidth / 2;
        int y = MenuScreen.screenHeight / 2;
        // Minus binds tighter than >>, so the image is taken as centred: with a 480-wide screen
        // and a 200-wide image, x = 240 maps to 240 - 140 = 100.
        int expected = splash.image.getBitmap().getPixel(x - (MenuScreen.screenWidth - splash.getWidth() >> 1),
                y - (MenuScreen.screenHeight - splash.getHeight() >> 1));
        assertTrue(host.waitUntil(() -> {
            Bitmap frame = host.holder.getFrame();
            return onSplash() && frame != null && close(frame.getPixel(x, y), expected);
        }, 5000));
    }

    private static boolean close(int a, int b) {
        // Red, green and blue may each differ by up to 8, and alpha is ignored.
        return Math.abs(Color.red(a) - Color.red(b)) <= 8 && Math.abs(Color.green(a) - Color.green(b)) <= 8
                && Math.abs(Color.blue(a) - Color.blue(b)) <= 8;
    }

    @Test
    public void backOnTheSplashFinishesTheActivity() {
        host = GameHost.start();
        assertTrue(host.waitUntil(StartTest::onSplash, 20000));
        host.key(KeyEvent.KEYCODE_BACK);
        assertTrue(host.waitUntil(host.activity::isFinishing, 3000));
    }

    @Test
    public void aHiddenOrCoveredCanvasDrawsNothingUntilShownAgainAndAReleasedViewDropsEvents() {
        host = GameHost.start();
        assertTrue(host.waitUntil(StartTest::onSplash, 20000));
        host.view.onWindowFocusChanged(false);
        assertFramesStop();
        host.view.onWindowFocusChanged(true);
        assertFramesRun();

        ScreenManager screens = ScreenManager.getInstance(BenMIDlet.getInstance());
        // A zero-size overlay that reports itself shown covers the game, so posts must stop until
        // the game screen is shown again.
        screens.showScreen(new Overlay() {
            public int getWidth() { return 0; }
            public int getHeight() { return 0; }
            public boolean isShown() { return true; }
            public void hide() { }
            public void show() { }
        });
        assertFramesStop();
        screens.showScreen(GameMain.getInstance());
        assertFramesRun();

        host.stop();
        // The test fails if a focus change after stop throws.
        host.view.onWindowFocusChanged(false);
    }

    private void assertFramesStop() {
        // The first 300 ms let a frame already in progress post; after that the count must not
        // move for 500 ms.
        host.waitMs(300);
        int frames = host.holder.getFrameCount();
        host.waitMs(500);
        assertEquals(frames, host.holder.getFrameCount());
    }

    private void assertFramesRun() {
        int frames = host.holder.getFrameCount();
        // More than two new posts within 3 seconds show that drawing has resumed, not just one
        // stray frame.
        assertTrue(host.waitUntil(() -> host.holder.getFrameCount() > frames + 2, 3000));
    }
}

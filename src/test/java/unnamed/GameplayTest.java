package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The gameplay scene (track 7) driven from the main menu with the keys and touch regions a player
 * uses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = GameHost.QUALIFIERS, shadows = ShadowBitmapSurfaceView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameplayTest {

    private GameHost host;

    @After
    public void tearDown() {
        if (host != null) {
            host.stop();
        }
    }

    private static GameMain game() {
        return GameMain.getInstance();
    }

    private static int track() {
        return game().engine == null ? -1 : game().engine.getCurrentIndex();
    }

    private static GameScreen3 scene() {
        return (GameScreen3) game().engine.currentTrack();
    }

    private static boolean playing() {
        return track() == 7 && GameScreen3.state == 0 && !GameScreen3.skipActive && !GameScreen3.levelEnding
                && !GameScreen3.gameOver && !GameScreen3.transitioning && !GameScreen3.paused;
    }

    /** From the title: fire through the main menu to stage 1, then past the intro pages. */
    private void startStage() {
        if (host == null) {
            host = GameHost.start();
        }
        assertTrue(host.waitUntil(() -> track() == 5, 40000));
        for (int i = 0; i < 12 && track() != 7; i++) {
            host.key(KeyEvent.KEYCODE_DPAD_CENTER);
            host.waitMs(1000);
        }
        assertTrue(host.waitUntil(() -> track() == 7 && GameScreen3.state != 2, 60000));
        // the stage card, the cut-scene and the story screens come first
        for (int i = 0; i < 40 && !(playing() && !host.waitUntil(() -> !playing(), 1500)); i++) {
            if (playing()) {
                continue;
            }
            // OK, region 0 (key 27), also closes one story screen
            host.tap(420, 284);
            host.waitMs(700);
        }
        assertTrue(playing());
    }

    private boolean red(int x, int y) {
        Bitmap frame = host.holder.getFrame();
        return frame != null && frame.getPixel(x, y) == 0xFFFF0000;
    }

    @Test
    public void aStageStartsWithItsHud() {
        startStage();
        assertEquals(1, GameScreen3.level);
        // the middle row of the full health bar
        assertTrue(host.waitUntil(() -> red(110, 8) && red(250, 8), 3000));
    }

    @Test
    public void pauseOpensThePauseMenuAndResumeContinues() {
        startStage();
        host.tap(460, 15);
        assertTrue(host.waitUntil(() -> GameScreen3.transitioning && GameScreen3.paused, 3000));
        // the first row, "resume"
        host.tap(240, 73);
        assertTrue(host.waitUntil(GameplayTest::playing, 3000));
    }

    @Test
    public void losingEveryLifeOffersRetry() {
        startStage();
        for (int i = 0; i < 20 && GameScreen3.state != 5; i++) {
            if (playing()) {
                scene().hud.agents[PlayerController.mode].stat0 = 0;
                host.waitMs(1500);
            } else {
                host.tap(420, 284);
                host.waitMs(700);
            }
        }
        assertEquals(5, GameScreen3.state);
        assertEquals(14, MenuScreen.choiceA);
    }
}

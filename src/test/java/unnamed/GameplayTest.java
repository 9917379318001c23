package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.KeyEvent;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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

    private static GameScreen3 scene() {
        return (GameScreen3) game().engine.currentTrack();
    }

    private static boolean playing() {
        return GameHost.track() == 7 && GameScreen3.state == 0 && !GameScreen3.skipActive && !GameScreen3.levelEnding
                && !GameScreen3.gameOver && !GameScreen3.transitioning && !GameScreen3.paused;
    }

    /** From the title: fire through the main menu to stage 1, then past the intro pages. */
    private void startStage() {
        startStage(false);
    }

    /**
     * Same, in the story mode or, touching the second row of the mode list, the timed mode (the
     * menus take up and down by touch only: GameMain hands on just keys 8 and 21 as presses).
     */
    private void startStage(boolean timed) {
        host = GameHost.start();
        assertTrue(host.waitUntil(() -> GameHost.track() == 5, 40000));
        for (int i = 0; i < 12 && GameHost.track() != 7; i++) {
            if (timed && GameHost.track() == 6 && game().game.screenState == 7) {
                host.tap(188, 115);
                assertTrue(host.waitUntil(() -> game().game.screenState == 8, 5000));
            }
            // a menu takes no key for 600 ms after it gains focus
            host.waitMs(700);
            int screen = GameHost.track() * 100 + game().game.screenState;
            host.key(KeyEvent.KEYCODE_DPAD_CENTER);
            host.waitUntil(() -> GameHost.track() * 100 + game().game.screenState != screen, 5000);
        }
        assertTrue(host.waitUntil(() -> GameHost.track() == 7 && GameScreen3.state != 2, 60000));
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

    private static int areasOf(byte group) throws Exception {
        Field field = ButtonRegistry.class.getDeclaredField("areas");
        field.setAccessible(true);
        int count = 0;
        for (Object area : (Vector<?>) field.get(null)) {
            count += ((TouchArea) area).group == group ? 1 : 0;
        }
        return count;
    }

    @Test
    public void aStageStartsWithItsHud() {
        startStage();
        assertEquals(1, GameScreen3.level);
        // the middle row of the full health bar
        assertTrue(host.waitUntil(() -> red(110, 8) && red(250, 8), 3000));
    }

    @Test
    public void pauseOpensThePauseMenuAndResumeContinues() throws Exception {
        startStage();
        host.tap(460, 15);
        assertTrue(host.waitUntil(() -> GameScreen3.transitioning && GameScreen3.paused, 3000));
        // one full-screen swipe area a direction, not one a menu row
        assertEquals(1, areasOf((byte) 30));
        assertEquals(1, areasOf((byte) 31));
        // the first row, "resume"
        host.tap(240, 73);
        assertTrue(host.waitUntil(GameplayTest::playing, 3000));
    }

    @Test
    public void losingEveryLifeOffersRetry() {
        startStage();
        for (int i = 0; i < 20 && GameScreen3.state != 5; i++) {
            if (playing()) {
                scene().hud.agents[PlayerController.mode].health = 0;
                host.waitMs(1500);
            } else {
                host.tap(420, 284);
                host.waitMs(700);
            }
        }
        assertEquals(5, GameScreen3.state);
        assertEquals(14, MenuScreen.choiceA);
    }

    @Test
    public void theTimedClockCountsDownAndStopsWhilePaused() throws Exception {
        // The record a won first story level leaves: level 2 open, the timed mode and its level 1.
        DataOutputStream out = new DataOutputStream(new FileOutputStream(
                new File(RuntimeEnvironment.getApplication().getFilesDir(), "record1")));
        out.writeInt(0);
        out.write(new byte[] {2, 2, 1, 1});
        out.write(new byte[28]);
        out.close();
        startStage(true);
        assertEquals(0, MenuScreen.levelMode);
        MenuScreen menu = game().game;
        long first = menu.currentTime;
        assertTrue(first > 90000);
        assertTrue(host.waitUntil(() -> menu.currentTime < first - 1000, 5000));
        host.tap(460, 15);
        assertTrue(host.waitUntil(() -> GameScreen3.transitioning && GameScreen3.paused, 3000));
        long stopped = menu.currentTime;
        host.waitMs(2000);
        assertEquals(stopped, menu.currentTime);
        // resume: the clock goes on from where it stood, one second at a time
        host.tap(240, 73);
        assertTrue(host.waitUntil(() -> menu.currentTime < stopped, 5000));
        assertTrue(menu.currentTime >= stopped - 1000);
    }
}

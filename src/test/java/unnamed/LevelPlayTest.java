package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Plays level 3 of the story mode through the game's own frame loop: the game thread is stopped
 * once the menu is up, and each frame is then painted from the test (GameMain.paintFrame), so the
 * touches of GameHost reach the scene in a fixed order. Level data comes from the generator.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = GameHost.QUALIFIERS, shadows = ShadowBitmapSurfaceView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LevelPlayTest {

    /** Top of the floor row of level 3 (row 19) and level 4 (row 59) in the generated maps. */
    static final int FLOOR_3 = 19 * 23, FLOOR_4 = 59 * 23;
    /** Touch points of the scene's key regions: right (22), fire (21), OK/back (27). */
    static final int[] RIGHT = {130, 240}, FIRE = {436, 268}, OK = {420, 284};
    /** The level 4 button of the stage list on a 480-wide screen. */
    static final int[] STAGE_4 = {319, 121};

    GameHost host;
    GameMain main;
    GameScreen3 scene;
    /** Column 4 of CellTables' rows as the game had it: the table is static and outlives the test. */
    byte[] armed;

    @Before
    public void startLevel3() throws Exception {
        host = GameHost.start();
        // Taps through the splash and intro screens to the main menu.
        for (int i = 0; i < 20 && !host.waitUntil(() -> GameMain.instance != null
                && GameMain.instance.engine != null && GameMain.instance.engine.getCurrentIndex() == 6, 2000); i++) {
            host.tap(240, 160);
        }
        assertTrue(GameMain.instance.engine.getCurrentIndex() == 6);
        main = GameMain.instance;
        main.stopLoop();
        MenuScreen.levelMode = 1;
        GameScreen3.setLevel((byte) 3);
        // Actor cut-scenes count as seen: play() closes none of them.
        armed = new byte[CellTables.rows.length];
        for (int i = 0; i < armed.length; i++) {
            byte[] row = CellTables.rows[i];
            armed[i] = row[4];
            if (row[1] == 0) {
                row[4] = 0;
            }
        }
        main.engine.queueIndex(7, true);
        frame();
        scene = (GameScreen3) main.engine.currentTrack();
        // Keys are ignored for 600 ms after the scene gains focus.
        Thread.sleep(700);
        // Closes the story screens of the level start and waits for the idle player.
        assertTrue(play(200, () -> !GameScreen3.skipActive && GameScreen3.state == 0
                && PlayerController.player.animState == 6));
    }

    @After
    public void rearmCutScenes() {
        for (int i = 0; armed != null && i < armed.length; i++) {
            CellTables.rows[i][4] = armed[i];
        }
    }

    void frame() throws Exception {
        main.paintFrame(main.getRenderTarget());
        Thread.sleep(20);
    }

    /** Presses a key region for one frame. */
    void press(int[] at) throws Exception {
        host.touch(MotionEvent.ACTION_DOWN, at[0], at[1]);
        frame();
        host.touch(MotionEvent.ACTION_UP, at[0], at[1]);
    }

    /**
     * Runs up to n frames until done holds, closing story screens, banners and the score table
     * with OK as a player would; false if done never held.
     */
    boolean play(int n, BooleanSupplier done) throws Exception {
        for (int i = 0; i < n; i++) {
            if (done.getAsBoolean()) {
                return true;
            }
            if (i % 8 == 0 && (GameScreen3.skipActive || GameScreen3.gameOver
                    || GameScreen3.levelEnding && GameScreen3.textShown && !scene.textScrollIn)) {
                press(OK);
            }
            frame();
        }
        return done.getAsBoolean();
    }

    static EntityState player() {
        return PlayerController.player;
    }

    /** The one enemy the generated level 3 leaves active, brought next to the player. */
    Actor enemyAtPlayer() {
        Actor enemy = scene.enemies.entities[11];
        enemy.bounds.x = player().position.x + 10;
        enemy.flipped = true;
        return enemy;
    }

    @Test
    public void playerWalksAndLandsOnTheFloor() throws Exception {
        int startX = player().position.x;
        host.touch(MotionEvent.ACTION_DOWN, RIGHT[0], RIGHT[1]);
        assertTrue(play(40, () -> player().position.x > startX + 40));
        host.touch(MotionEvent.ACTION_UP, RIGHT[0], RIGHT[1]);
        assertEquals(FLOOR_3, player().position.y + player().position.height);

        // Lifted off the floor in the fall state, the player drops back onto the floor row.
        scene.world.setY(player().position.y - 60, player());
        player().position.y -= 60;
        player().animState = 20;
        player().frameIndex = 0;
        assertTrue(play(40, () -> player().animState != 20));
        assertEquals(FLOOR_3, player().position.y + player().position.height);
    }

    @Test
    public void enemyHitLowersPlayerHealth() throws Exception {
        short health = scene.hud.agents[PlayerController.mode].health;
        enemyAtPlayer();
        assertTrue(play(200, () -> scene.hud.agents[PlayerController.mode].health < health));
    }

    @Test
    public void playerHitDefeatsEnemy() throws Exception {
        int score = LevelScene.score;
        Actor enemy = enemyAtPlayer();
        for (int i = 0; i < 10 && enemy.health > 0; i++) {
            enemyAtPlayer();
            press(FIRE);
            play(15, () -> false);
        }
        assertTrue(enemy.health <= 0);
        assertTrue(play(40, () -> enemy.inactive));
        assertTrue(LevelScene.score > score);
    }

    @Test
    public void pickupRaisesScore() throws Exception {
        assertEquals(0, LevelScene.score);
        host.touch(MotionEvent.ACTION_DOWN, RIGHT[0], RIGHT[1]);
        assertTrue(play(40, () -> LevelScene.score > 0));
    }

    @Test
    public void exitShowsScoresThenStageListSavesTheWinAndLoadsTheNextLevel() throws Exception {
        host.touch(MotionEvent.ACTION_DOWN, RIGHT[0], RIGHT[1]);
        assertTrue(play(400, () -> scene.world.terrainType == 9));
        host.touch(MotionEvent.ACTION_UP, RIGHT[0], RIGHT[1]);
        // Level end: story screen and banner, then the score table, then the stage list at level 4.
        assertTrue(play(400, () -> GameScreen3.gameOver));
        assertTrue(play(400, () -> GameScreen3.state == 6));
        assertEquals(3, MenuScreen.selectedIndex);
        assertEquals(8, main.game.screenState);
        // The stored record: level 4 open, the timed mode unlocked, level 3's best.
        SaveSlot saved = new SaveSlot(main);
        assertEquals(4, saved.continues);
        assertTrue(saved.musicOn);
        assertEquals(LevelScene.score, saved.scores[2]);
        assertTrue(saved.scores[2] > 0);
        // Taps the level 4 button of the stage list (480 wide); play() may press OK only after it.
        press(STAGE_4);
        for (int i = 0; i < 20 && GameScreen3.state == 6; i++) {
            frame();
        }
        assertTrue(play(100, () -> GameScreen3.level == 4 && GameScreen3.state == 0));
        assertEquals(FLOOR_4, player().position.y + player().position.height);
        assertEquals(scene.hud.maxHealth, scene.hud.agents[PlayerController.mode].health);
        assertTrue(scene.hud.maxHealth > 0);
    }
}

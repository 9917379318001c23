/*
 * Plays through the real game under Robolectric to check menu sounds, the sound switch and saved
 * progress. Each test reaches the main menu through toMainMenu, which also records every
 * MediaPlayer the shadow creates. It then taps screen coordinates and waits on game state read
 * from static fields or, through reflection, from private fields of SoundController, SoundBank and
 * FileTask. The click is slot 5 of the bank's Player array, and its current MediaPlayer sits in
 * that task's stage field.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Issue 4: menu sounds through SoundBank and the player layer, the sound switch in Options, and
 * saved progress across a restart.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = GameHost.QUALIFIERS, shadows = ShadowBitmapSurfaceView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SoundAndSaveTest {

    private GameHost host;
    /**
     * Collects every MediaPlayer created since toMainMenu, in creation order; the create listener
     * adds to it under the list's own lock.
     */
    private final List<MediaPlayer> created = new ArrayList<>();

    @After
    public void tearDown() {
        if (host != null) {
            host.stop();
        }
    }

    /** Starts the game and taps through the title to the main menu. */
    private void toMainMenu() {
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            synchronized (created) {
                created.add(player);
            }
        });
        host = GameHost.start();
        assertTrue(host.waitUntil(() -> GameHost.track() == 5, 60000));
        host.tap(240, 160);
        assertTrue(host.waitUntil(() -> GameHost.track() == 6, 3000));
        // GameMenu ignores input for 600 ms after it gains focus.
        host.waitMs(700);
    }

    private void tapUntil(int x, int y, BooleanSupplier condition) {
        host.tap(x, y);
        assertTrue(host.waitUntil(condition, 3000));
    }

    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        // getDeclaredField finds only fields declared on type itself, so callers pass the
        // declaring class, such as FileTask for a Player's stage field.
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** The MediaPlayer that currently plays the click. */
    private static MediaPlayer clickPlayer() throws Exception {
        return ((SoundPlayer) field(clickTask(), FileTask.class, "stage")).mediaPlayer;
    }

    /** Switches sound off and on in Options; waits until the click has played to its end. */
    private MediaPlayer toggleSoundAndClick() throws Exception {
        // Two taps on the same row flip SoundController.enabled off and back on, after which the
        // click is expected to play.
        tapUntil(113, 71, () -> !SoundController.enabled);
        tapUntil(113, 71, () -> SoundController.enabled);
        MediaPlayer click = clickPlayer();
        // the player layer hears the end of the sound, so the slot can play again
        assertTrue(host.waitUntil(() -> shadowOf(click).getState() == ShadowMediaPlayer.State.PLAYBACK_COMPLETED
                && clickTask().getState() == 300, 3000));
        return click;
    }

    private static Player clickTask() {
        try {
            Object bank = field(GameMain.game.sounds, SoundController.class, "bank");
            return ((Player[]) field(bank, SoundBank.class, "sounds"))[5];
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void theSoundRowInOptionsPlaysTheClickEveryTime() throws Exception {
        toMainMenu();
        tapUntil(118, 115, () -> GameMain.game.screenState == 6);
        List<MediaPlayer> clicks = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            MediaPlayer click = toggleSoundAndClick();
            // Each of the four rounds must bring a MediaPlayer not seen in an earlier round, so a
            // finished click never reuses its player.
            assertTrue(!clicks.contains(click));
            clicks.add(click);
        }
    }

    @Test
    public void theClickPlaysAgainAfterAMediaPlayerError() throws Exception {
        toMainMenu();
        tapUntil(118, 115, () -> GameMain.game.screenState == 6);
        MediaPlayer click = toggleSoundAndClick();
        // Fires the shadow's error listener as a dead media server would; the next click must then
        // come from a different MediaPlayer.
        shadowOf(click).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        assertTrue(toggleSoundAndClick() != click);
    }

    @Test
    public void aSoundStopsOnTheGroupItPlaysOnAndKeepsTheVolumeItWasGiven() throws Exception {
        toMainMenu();
        SoundController sounds = GameMain.game.sounds;
        Player[] slots = (Player[]) field(field(sounds, SoundController.class, "bank"), SoundBank.class, "sounds");
        for (int index : new int[] { 6, 12 }) {
            // A slot volume of 50 must reach its MediaPlayer as a left volume of 0.5.
            slots[index].setVolume(50);
            sounds.playNote((byte) index);
            // State 400 is what the slot reports right after playNote, and stopSound must move it
            // off that value.
            assertEquals(400, slots[index].getState());
            MediaPlayer player = ((SoundPlayer) field(slots[index], FileTask.class, "stage")).mediaPlayer;
            assertEquals(0.5F, shadowOf(player).getLeftVolume(), 0.001F);
            sounds.stopSound(index);
            assertTrue(slots[index].getState() != 400);
        }
    }

    @Test
    public void withSoundOffTheMenusPlayNothing() {
        toMainMenu();
        tapUntil(118, 115, () -> GameMain.game.screenState == 6);
        tapUntil(113, 71, () -> !SoundController.enabled);
        // The player count is taken with sound off; the two trips to the main menu below must add
        // none to it.
        int before = created.size();
        // with sound on, going back to the main menu plays its track
        tapUntil(40, 295, () -> GameMain.game.screenState == 0);
        tapUntil(118, 115, () -> GameMain.game.screenState == 6);
        tapUntil(40, 295, () -> GameMain.game.screenState == 0);
        // Gives delayed playback 300 ms to start before the checks; the list is copied so a late
        // listener call cannot disturb the loop.
        host.waitMs(300);
        assertEquals(before, created.size());
        for (MediaPlayer p : new ArrayList<>(created)) {
            assertTrue(shadowOf(p).getState() != ShadowMediaPlayer.State.STARTED);
        }
    }

    @Test
    public void progressFromAWonLevelIsThereAfterARestart() throws Exception {
        toMainMenu();
        // Play, the first mode, stage 1: level 1 starts in the gameplay scene
        tapUntil(78, 71, () -> GameMain.game.screenState == 7);
        tapUntil(128, 71, () -> GameMain.game.screenState == 8);
        tapUntil(129, 229, () -> GameHost.track() == 7);
        // Reads slot 7 of the engine's private tracks array, the scene that track 7 runs, and
        // waits until its player exists before saving.
        GameScreen3 scene = (GameScreen3) ((Object[]) field(GameMain.getInstance().engine, GameEngine.class, "tracks"))[7];
        assertTrue(host.waitUntil(() -> scene.player != null, 10000));
        // what a won level 1 runs
        LevelScene.score = 1234;
        // Saves with the static score set as a won level would, then stops the host so the next
        // toMainMenu starts from stored data alone.
        scene.saveScore();
        host.stop();

        toMainMenu();
        SaveSlot save = GameMain.game.saveData;
        assertEquals(2, save.continues);
        assertEquals(1234, save.scores[0]);
        // stage 2 is open in the stage select
        tapUntil(78, 71, () -> GameMain.game.screenState == 7);
        tapUntil(128, 71, () -> GameMain.game.screenState == 8);
        // An open stage 2 shows as a second menu button with a positive width.
        assertTrue(host.waitUntil(() -> GameMain.game.menuButtons[1] != null && GameMain.game.menuButtons[1].width > 0, 3000));
    }
}

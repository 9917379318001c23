package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.evsazo.android.AndroidBridgeActivity;

import Project.BenMIDlet;
import Project.GameActivity;

/**
 * Splash, intro and title up to the main menu, and each main-menu row's page, driven by taps on
 * the 480x320 canvas (row areas from MenuScreen.layoutButtons, soft keys from initButtons).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = GameHost.QUALIFIERS, shadows = ShadowBitmapSurfaceView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuFlowTest {

    private GameHost host;

    @After
    public void tearDown() {
        if (host != null) {
            host.stop();
        }
    }

    private static MenuScreen menu() {
        return GameMain.game;
    }

    /**
     * Starts the game, checks that splash (1), intro (0) and title (5) come in turn, and taps the
     * title into the main menu.
     */
    private void toMainMenu() {
        host = GameHost.start();
        List<Integer> seen = new ArrayList<>();
        // generous: the intro runs in real time, and slow hosts paint few frames a second
        assertTrue(host.waitUntil(() -> {
            int t = GameHost.track();
            if (t >= 0 && (seen.isEmpty() || seen.get(seen.size() - 1) != t)) {
                seen.add(t);
            }
            return t == 5;
        }, 90000));
        assertEquals(Arrays.asList(1, 0, 5), seen);
        host.tap(240, 160);
        assertTrue(host.waitUntil(() -> GameHost.track() == 6, 5000));
        assertEquals(0, menu().screenState);
        assertEquals(17, MenuScreen.firstItem);
        // loadImages ran when the intro was left: the menu pictures are there.
        assertTrue(menu().panelImage != null && MenuScreen.imgRowSprite != null);
        // GameMenu ignores input for 600 ms after it gains focus.
        host.waitMs(700);
    }

    /** Taps and waits until the menu reaches the given condition. */
    private void tapUntil(int x, int y, BooleanSupplier condition) {
        host.tap(x, y);
        assertTrue(host.waitUntil(condition, 5000));
    }

    private void tapState(int x, int y, int screenState) {
        tapUntil(x, y, () -> menu().screenState == screenState);
    }

    @Test
    public void playOpensModeSelectThenStageSelectThenTheLevel() {
        toMainMenu();
        tapState(78, 71, 7);
        assertEquals(40, MenuScreen.firstItem);
        // On a fresh save the second mode stays locked until a story win: its row has no area.
        host.tap(148, 115);
        host.waitMs(300);
        assertEquals(7, menu().screenState);
        tapState(128, 71, 8);
        assertEquals(1, MenuScreen.levelMode);
        // soft-left goes back to the mode select, and the first mode again to the stages
        tapState(40, 295, 7);
        tapState(128, 71, 8);
        // stage 1 (the only open one) starts level 1 in the gameplay scene
        tapUntil(129, 229, () -> GameHost.track() == 7);
        assertEquals(1, GameScreen3.level);
    }

    @Test
    public void optionsScoresHelpAndAboutOpenFromTheMainMenu() {
        toMainMenu();
        // options: the sound row toggles sound (and the music flag with it)
        tapState(118, 115, 6);
        boolean sound = SoundController.enabled;
        tapUntil(113, 71, () -> SoundController.enabled != sound);
        assertEquals(SoundController.enabled, unnamed.Config.paused);
        tapUntil(113, 71, () -> SoundController.enabled == sound);
        // Reset is locked while only one stage is open.
        host.tap(148, 115);
        host.waitMs(300);
        assertEquals(6, menu().screenState);
        // With progress it opens the prompt; yes resets and saves.
        menu().saveData.continues = 3;
        menu().saveData.save(false);
        tapState(40, 295, 0);
        tapState(118, 115, 6);
        tapState(148, 115, 9);
        assertEquals(29, MenuScreen.choiceA);
        tapState(440, 295, 6);
        assertEquals(1, menu().saveData.continues);
        assertEquals(1, new SaveSlot(GameMain.getInstance()).continues);
        tapState(40, 295, 0);
        // scores: its back button is drawn in the normal (blue) art, not the pressed (orange) one
        tapState(128, 159, 1);
        assertTrue(host.waitUntil(() -> {
            Bitmap frame = host.holder.getFrame();
            return menu().screenState == 1 && frame != null && Color.blue(frame.getPixel(32, 275)) > 0x90
                    && Color.red(frame.getPixel(32, 275)) < 0x60;
        }, 5000));
        tapState(40, 295, 0);
        // help (row 3) and about (row 4) scroll by a drag
        int[][] rows = {{95, 203, 4}, {120, 247, 3}};
        for (int[] row : rows) {
            tapUntil(row[0], row[1], () -> menu().screenState == row[2] && menu().scrollY == 30);
            host.drag(240, 200, 240, 100);
            assertTrue(host.waitUntil(() -> menu().scrollY == -70, 5000));
            // dragging down past the top stops at the first line
            host.drag(240, 100, 240, 300);
            assertTrue(host.waitUntil(() -> menu().scrollY == 30, 5000));
            tapState(40, 295, 0);
        }
    }

    @Test
    public void exitPromptNoReturnsAndYesFinishesTheActivity() {
        toMainMenu();
        host.key(KeyEvent.KEYCODE_BACK);
        assertTrue(host.waitUntil(() -> menu().screenState == 5, 5000));
        assertEquals(12, MenuScreen.choiceA);
        tapState(40, 295, 0);
        assertFalse(host.activity.isFinishing());
        host.key(KeyEvent.KEYCODE_BACK);
        assertTrue(host.waitUntil(() -> menu().screenState == 5, 5000));
        host.tap(440, 295);
        assertTrue(host.waitUntil(host.activity::isFinishing, 5000));
    }

    @Test
    public void theLanguageKeyPicksItsStringsFile() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).create();
        try {
            MenuScreen.screenWidth = 480;
            MenuScreen.screenHeight = 320;
            String[] keys = {null, "en", "ita", "esp", "dut", "fra"};
            int[] files = {7168, 7168, 7171, 7172, 7170, 7169};
            List<String> titles = new ArrayList<>();
            for (int i = 0; i < keys.length; i++) {
                Map properties = new HashMap(AndroidBridgeActivity.readDescriptor());
                properties.remove("Language");
                if (keys[i] != null) {
                    properties.put("Language", keys[i]);
                }
                BenMIDlet.getInstance().setProperties(properties);
                MenuScreen screen = new MenuScreen();
                screen.initScreen();
                String[] expected = new String[screen.fontRenderer.countResourceLines(files[i])];
                screen.fontRenderer.readLines(files[i], expected);
                assertArrayEquals(keys[i], expected, MenuScreen.texts);
                titles.add(MenuScreen.texts[17]);
            }
            // five different files for the five languages
            assertEquals(5, new java.util.HashSet<>(titles.subList(1, 6)).size());
            // Accented letters (above 126) draw from the extended atlas of their font in every
            // colour style, as unselected rows and soft keys use them.
            MenuScreen screen = new MenuScreen();
            screen.initScreen();
            screen.fontRenderer.initFonts();
            Bitmap bitmap = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
            screen.offscreenBuffer.graphics = new GraphicsContext(new Canvas(bitmap));
            for (int font = 0; font < 2; font++) {
                for (byte style = 0; style < 3; style++) {
                    screen.fontRenderer.drawString("\u00e9t\u00e9", 0, 0, font, 1, screen.fontRenderer.layoutParams,
                            screen.offscreenBuffer, style);
                }
            }
        } finally {
            controller.destroy();
        }
    }
}

/*
 * Reads each resource pack through the same loader the game uses for that kind of data, without
 * starting the game. It checks images for a non-zero size and string files for 123 non-empty
 * entries. It checks animation sets for enough sequences and frames. It checks each of the seven
 * levels for a floor that runs from the start to an exit, and for object and enemy tables of a
 * minimum size. The shared object sequences are loaded before any level because LevelScene takes
 * them as a constructor argument.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Every resource id the code names is read, from the packs the build generates, by the reader the
 * game uses for it (ids: shared 6-data.md §4).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResourcePacksTest {

    /**
     * The count of these ids is checked in imagesDecode, so adding or removing one means updating
     * the 157 there.
     */
    static final int[] IMAGES = {1024, 2048, 3072, 3073, 3074, 3075, 3076, 4096, 4097, 4098, 4099, 4100, 5120,
        5121, 8192, 9217, 9218, 9219, 9220, 9221, 9222, 9223, 9224, 9225, 9226, 9227, 9228, 9229, 10240, 10241,
        11265, 11266, 11267, 11268, 11269, 11270, 12289, 13313, 13314, 14338, 14339, 15361, 16384, 16385, 17409,
        18433, 18434, 18435, 18436, 18437, 19457, 20482, 20483, 21506, 21507, 22529, 23553, 23554, 24579, 24580,
        24581, 25601, 25602, 25603, 25604, 26624, 26625, 26626, 26627, 26628, 26629, 27649, 27650, 27651, 27652,
        28672, 28673, 28674, 28675, 29696, 31744, 31745, 31746, 31747, 32771, 32772, 32773, 32774, 32775, 32776,
        32777, 32778, 32780, 32781, 33794, 33795, 33796, 33797, 33798, 33799, 33800, 34819, 34820, 34821, 34822,
        34823, 34824, 34826, 34827, 35844, 35845, 35846, 35847, 35848, 35849, 35850, 36864, 36865, 37888, 38912,
        39940, 39941, 39942, 39943, 39944, 39945, 39946, 39947, 40965, 40966, 40967, 40968, 40969, 40970, 40971,
        40972, 40973, 40974, 40975, 40976, 40977, 40978, 40979, 40980, 40981, 40982, 40983, 40984, 40985, 40988,
        45056, 46080, 47104, 48128, 49152, 50176, 52225};
    static final int[] ANIMATIONS = {9216, 11264, 12288, 13312, 14336, 14337, 15360, 17408, 18432, 20480, 20481,
        21504, 21505, 22528, 23552, 24576, 24577, 24578, 52224};
    // actor cut-scene sets: one action per cut-scene row of their level
    static final int[][] ACTOR_SCENES = {{32768, 1}, {34816, 1}, {35840, 1}, {39936, 2}, {40960, 1}, {40961, 2}};
    // per level 1-7: map, objects (levels 4-6 also read their beam table), enemies; the fixed start
    static final int[][] LEVELS = {{32769, 32779, 32770, 184, 897}, {33792, 33801, 33793, 184, 667},
        {34817, 34825, 34818, 138, 437}, {35841, 35851, 35842, 184, 1357}, {39937, 39948, 39938, 184, 667},
        {40962, 40986, 40963, 161, 2208}, {41984, 40987, 41985, 437, 230}};

    @Test
    public void imagesDecode() {
        assertEquals(157, IMAGES.length);
        for (int id : IMAGES) {
            ImageHolder image = new ImageHolder();
            image.loadImage(id, null);
            assertTrue("image " + id, image.getWidth() > 0 && image.getHeight() > 0);
        }
        ImageHolder tiles = new ImageHolder();
        tiles.loadImage(36865, null);
        // At least 23 pixels wide, so the tileset holds a full cell.
        assertTrue("tileset narrower than a cell", tiles.getWidth() >= 23);
    }

    @Test
    public void stringsHoldEveryEntry() {
        TextRenderer renderer = new TextRenderer();
        for (int id = 7168; id <= 7172; id++) {
            // Every language file must hold the same 123 entries, so one index means the same text
            // in each language.
            assertEquals("strings " + id, 123, renderer.countResourceLines(id));
            String[] texts = new String[123];
            renderer.readLines(id, texts);
            for (int i = 0; i < texts.length; i++) {
                assertTrue("strings " + id + " entry " + i, texts[i].length() > 0);
            }
        }
    }

    @Test
    public void animationSetsAndObjectSequencesLoad() {
        for (int id : ANIMATIONS) {
            LevelData set = new LevelData();
            set.load(id);
            // Index 37 must exist and animate, so every set needs at least 38 sequences, the last
            // checked one with two or more frames.
            assertTrue("animation " + id, set.levelCount >= 38 && set.levels[37].frameCount >= 2);
        }
        for (int[] scene : ACTOR_SCENES) {
            LevelData set = new LevelData();
            set.load(scene[0]);
            assertTrue("actor scene " + scene[0], set.levelCount == scene[1] && set.levels[0].frameCount >= 2);
        }
        MenuScreen menu = new MenuScreen();
        menu.sceneRecord = new DataReader();
        TileMap objects = new TileMap(menu);
        // Sequence 41 needs at least two frames, so the pack must hold at least 42 sequences.
        objects.loadLevel(27648);
        assertTrue(objects.layers.length >= 42 && objects.layers[41].frameCount >= 2);
    }

    @Test
    public void levelsLoadWithAFloorToTheExit() {
        MenuScreen menu = new MenuScreen();
        menu.sceneRecord = new DataReader();
        TileMap objects = new TileMap(menu);
        objects.loadLevel(27648);
        GameScreen3 game = new GameScreen3();
        game.hud = new SpriteAgents(game);
        game.hud.resetAgents();
        assertTrue("player health", game.hud.maxHealth > 0);
        for (int l = 0; l < 7; l++) {
            // Set before the map loads; the loaded grid is then read back through the static
            // TileWorld.world rather than through map.
            GameScreen3.level = (byte) (l + 1);
            TileWorld map = new TileWorld(game);
            map.loadLevel(LEVELS[l][0]);
            int row = LEVELS[l][4] / 23, col = LEVELS[l][3] / 23;
            short[] floor = TileWorld.world.collisionB[row];
            // Walks right along the start row while cells have bit 0 set and a high byte other
            // than 9. It stops at the first exit cell, the first cell without bit 0, or the end of
            // the row. The assertion then passes only if an exit cell was reached without a gap.
            while (col < floor.length && (floor[col] & 1) == 1 && floor[col] >> 8 != 9) {
                col++;
            }
            assertTrue("level " + (l + 1) + " exit", col < floor.length && floor[col] >> 8 == 9);
            LevelScene scene = new LevelScene(game, menu, objects);
            scene.loadLevel(LEVELS[l][1]);
            // Each level needs at least 240 entries in the first object layer and 12 enemy slots.
            assertTrue(scene.layers[0].length >= 240);
            EnemyController enemies = new EnemyController(game, menu);
            enemies.loadLevel(LEVELS[l][2]);
            assertTrue(enemies.entities.length >= 12);
        }
    }
}

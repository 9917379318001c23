/*
 * Checks one platform behaviour per test by calling the game's own drawing, touch, text and save
 * classes directly, with no game loop or menu. The drawing tests paint into blank images and read
 * single pixels. The touch test feeds pointer events to a GameMain that is never started. The text
 * tests swap line painting for a list of lines. The PNG and save tests write bytes by hand and
 * read them back. setUp runs before each test and gives AndroidDisplay the activity and view that
 * the drawing and save code reach through it.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import Project.GameActivity;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;
import java.util.zip.Deflater;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The platform rules the jobs rest on, each through the classes the game draws, touches, wraps
 * text and saves with, without starting the game.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlatformRulesTest {

    /**
     * Built but not created, so no game code from the activity's lifecycle runs. The save test
     * uses its files dir to find the record file.
     */
    private Activity activity;

    @Before
    public void setUp() {
        // An activity that is attached but never created: it only lends its files dir and a view.
        activity = Robolectric.buildActivity(GameActivity.class).get();
        // These setters take no instance, so later GameImage and SaveSlot calls find the activity
        // through AndroidDisplay rather than through an argument.
        AndroidDisplay.setActivity((GameActivity) activity);
        AndroidDisplay.setView(new View(activity));
    }

    @Test
    public void setClipReplacesTheClipInTranslatedSpaceAndTheNextFrameLiftsIt() {
        // A blank image reads back as opaque white, which is the 0xFFFFFFFF the white-pixel checks
        // below expect.
        GameImage image = GameImage.createBlank(20, 20, Bitmap.Config.ARGB_8888);
        Bitmap bmp = image.getBitmap();
        GraphicsContext g = image.getGraphics();
        g.translate(2, 2);
        g.setClip(0, 0, 4, 4);
        // a second clip replaces the first rather than narrowing it
        g.setClip(5, 5, 5, 5);
        g.setColor(0xFF0000);
        // Starting at -2 cancels the translation, so without a clip the whole 20x20 image would
        // turn red.
        g.fillRect(-2, -2, 20, 20);
        assertEquals(0xFFFF0000, bmp.getPixel(8, 8));
        assertEquals(0xFFFF0000, bmp.getPixel(11, 11));
        assertEquals(0xFFFFFFFF, bmp.getPixel(3, 3));
        assertEquals(0xFFFFFFFF, bmp.getPixel(6, 6));
        assertEquals(0xFFFFFFFF, bmp.getPixel(12, 12));
        // (15,4) lies in neither clip, so it checks that no area outside the current clip is
        // painted.
        assertEquals(0xFFFFFFFF, bmp.getPixel(15, 4));

        // each frame takes the graphics again, which drops the clip and the translation
        g = image.getGraphics();
        g.setColor(0x0000FF);
        g.fillRect(0, 0, 20, 20);
        // Both corners turning blue shows the new graphics has neither the old clip nor the old
        // translate(2,2).
        assertEquals(0xFF0000FF, bmp.getPixel(0, 0));
        assertEquals(0xFF0000FF, bmp.getPixel(19, 19));
    }

    @Test
    public void aTurnedRegionIsAnchoredByItsTurnedBox() {
        GameImage source = GameImage.createBlank(20, 10, Bitmap.Config.ARGB_8888);
        GraphicsContext s = source.getGraphics();
        s.setColor(0xFF0000);
        s.fillRect(0, 0, 20, 10);
        GameImage target = GameImage.createBlank(60, 60, Bitmap.Config.ARGB_8888);
        // transform 5 turns the 20x10 region into a 10x20 box, here anchored by its bottom-right
        // corner (8 | 32) at 40, 40
        target.getGraphics().drawRegion(source, 0, 0, 20, 10, 5, 40, 40, 8 | 32);
        Bitmap bmp = target.getBitmap();
        // The turned box spans x 30..39 and y 20..39, so (31,21) and (38,38) fall just inside two
        // opposite corners.
        assertEquals(0xFFFF0000, bmp.getPixel(31, 21));
        assertEquals(0xFFFF0000, bmp.getPixel(38, 38));
        // x 25 is left of the box's 10-pixel width, so it shows the region was not drawn at its
        // unturned 20-pixel width.
        assertEquals(0xFFFFFFFF, bmp.getPixel(25, 35));
    }

    @Test
    public void aTruecolourPngWithAColourKeyDecodes() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
        // 2x1, 8-bit RGB, and a tRNS colour key of black
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(2).putInt(1).put((byte) 8).put((byte) 2).array());
        // Six zero bytes form the RGB colour key: a sample is transparent only if it equals black.
        // Neither red nor blue matches, so both pixels must come back opaque.
        chunk(out, "tRNS", new byte[6]);
        Deflater deflater = new Deflater();
        deflater.setInput(new byte[] { 0, (byte) 255, 0, 0, 0, 0, (byte) 255 });
        deflater.finish();
        // 64 bytes is more than enough for the tiny deflated scanline. copyOf trims the buffer to
        // the length deflate returns, so IDAT holds only the compressed stream.
        byte[] idat = new byte[64];
        chunk(out, "IDAT", Arrays.copyOf(idat, deflater.deflate(idat)));
        chunk(out, "IEND", new byte[0]);
        byte[] bytes = png.toByteArray();
        Bitmap bmp = new PngDecoder(bytes, 0, bytes.length).toImage().getBitmap();
        assertEquals(0xFFFF0000, bmp.getPixel(0, 0));
        assertEquals(0xFF0000FF, bmp.getPixel(1, 0));
    }

    /**
     * Writes the length, four-letter type, body and CRC of one PNG chunk in big-endian order, as
     * DataOutputStream writes ints.
     */
    private static void chunk(DataOutputStream out, String type, byte[] body) throws Exception {
        out.writeInt(body.length);
        out.writeBytes(type);
        out.write(body);
        // the decoder reads the CRC but does not check it
        out.writeInt(0);
    }

    @Test
    public void areasGoByGroupAndAReleaseCountsInOneFrameOnly() {
        // Passing null is enough here because the test only feeds pointer events and beginFrame;
        // the game loop never starts.
        GameMain canvas = new GameMain(null);
        for (byte id : new byte[] { 21, 30, 31 }) {
            // ButtonRegistry is static, so areas left by another test in the same JVM would
            // otherwise catch these touches.
            ButtonRegistry.removeById(id);
        }
        canvas.beginFrame();
        // one area per menu row, all under group 30
        ButtonRegistry.addArea(TouchArea.createArea((byte) 30, 0, 0, 100, 20));
        ButtonRegistry.addArea(TouchArea.createArea((byte) 30, 0, 20, 100, 20));
        ButtonRegistry.addArea(TouchArea.createArea((byte) 31, 0, 40, 100, 20));
        // Removing by id drops both rows of group 30. Each press and release at y 5 and y 25 must
        // then hit nothing.
        ButtonRegistry.removeById((byte) 30);
        for (int y : new int[] { 5, 25 }) {
            canvas.pointerPressed(10, y);
            // Touches only show up in isAreaPressed and isAreaReleased after the next beginFrame,
            // so each query follows one.
            canvas.beginFrame();
            assertFalse(canvas.isAreaPressed((byte) 30));
            canvas.pointerReleased(10, y);
            canvas.beginFrame();
            assertFalse(canvas.isAreaReleased((byte) 30));
        }

        canvas.pointerPressed(10, 45);
        canvas.beginFrame();
        assertTrue(canvas.isAreaPressed((byte) 31));
        assertFalse(canvas.isAreaReleased((byte) 31));
        // The release lands two pixels away but still inside the 0..100 by 40..60 area, so it
        // counts as a release of 31.
        canvas.pointerReleased(12, 46);
        canvas.beginFrame();
        assertTrue(canvas.isAreaReleased((byte) 31));
        assertFalse(canvas.isAreaPressed((byte) 31));
        // A second frame with no new touch clears the release, so a release is seen in exactly one
        // frame.
        canvas.beginFrame();
        assertFalse(canvas.isAreaReleased((byte) 31));

        // a release counts only where the press began too
        canvas.pointerPressed(10, 45);
        // y 75 is outside area 31, which covers y 40..59. A press in the area followed by a
        // release outside it must not count, and neither must the reverse on the next lines.
        canvas.pointerReleased(10, 75);
        canvas.beginFrame();
        assertFalse(canvas.isAreaReleased((byte) 31));
        canvas.pointerPressed(10, 75);
        canvas.pointerReleased(10, 45);
        canvas.beginFrame();
        assertFalse(canvas.isAreaReleased((byte) 31));

        // a disabled area takes no touch
        TouchArea off = TouchArea.createArea((byte) 21, 0, 80, 100, 20);
        off.enabled = false;
        ButtonRegistry.addArea(off);
        canvas.pointerPressed(10, 85);
        canvas.pointerReleased(10, 85);
        canvas.beginFrame();
        // Area 21 is removed afterwards, along with 31, so the shared registry is left without the
        // areas this test added.
        assertFalse(canvas.isAreaReleased((byte) 21));
        ButtonRegistry.removeById((byte) 21);
        ButtonRegistry.removeById((byte) 31);
    }

    @Test
    public void pagesAndScrollingShowEachLineInTurnAndALongWordKeepsEveryLetter() {
        Vector<String> shown = new Vector<>();
        // Replaces painting with recording, so the test sees exactly which lines drawString would
        // show and in what order.
        TextRenderer renderer = new TextRenderer() {
            @Override
            public void drawLine(String line, int x, int y, Painter painter) {
                shown.add(line);
            }
        };
        ViewConfig layout = renderer.layoutParams;
        layout.visible = false;
        layout.viewWidth = 480;
        // Five lines of font 0 fit the view, so every page shows exactly five lines.
        layout.viewHeight = 5 * TextRenderer.lineSpacings[0];
        String twenty = "0\n1\n2\n3\n4\n5\n6\n7\n8\n9\n10\n11\n12\n13\n14\n15\n16\n17\n18\n19";
        // alignment 1 pages forward from the first page, then back
        layout.alignment = 1;
        String[][] pages = { { "0", "4" }, { "5", "9" }, { "10", "14" }, { "5", "9" } };
        for (int i = 0; i < pages.length; i++) {
            if (i == 1 || i == 2) {
                // Scroll requests persist in the renderer and take effect on the next drawString.
                // Two requests move 0-4 to 5-9 and then 10-14, and the scroll down brings back
                // 5-9.
                renderer.requestScrollUp();
            } else if (i == 3) {
                renderer.requestScrollDown();
            }
            shown.clear();
            renderer.drawString(twenty, 0, 0, 0, 2, layout, null, (byte) 0);
            assertEquals(5, shown.size());
            assertEquals(pages[i][0], shown.firstElement());
            assertEquals(pages[i][1], shown.lastElement());
        }

        // alignment 0 scrolls three lines, but no further than the last full window
        renderer.reset();
        layout.alignment = 0;
        renderer.requestScrollUp();
        shown.clear();
        renderer.drawString("0\n1\n2\n3\n4\n5\n6", 0, 0, 0, 2, layout, null, (byte) 0);
        assertEquals(Arrays.asList("2", "3", "4", "5", "6"), shown);

        renderer.reset();
        layout.alignment = 2;
        layout.viewWidth = 40;
        shown.clear();
        // A 40-pixel view is narrower than this unspaced word, so it must be split across lines.
        // Joining the lines must give back all sixteen letters in order.
        renderer.drawString("abcdefghijklmnop", 0, 0, 0, 2, layout, null, (byte) 0);
        assertTrue(shown.size() > 1);
        assertEquals("abcdefghijklmnop", String.join("", shown));
    }

    @Test
    public void wrappingKeepsTheLeadingSpaceOfTheScoreSeparator() {
        TextRenderer renderer = new TextRenderer();
        ViewConfig layout = renderer.layoutParams;
        layout.viewWidth = 480;
        layout.viewHeight = 320;
        // no alignment bit: drawString wraps as the score page does and leaves the lines unpainted
        renderer.drawString(" = ", 0, 0, 1, 0, layout, null, (byte) 1);
        assertEquals(1, renderer.lineCount);
        assertEquals(" = ", renderer.lines.elementAt(0));
    }

    @Test
    public void theSaveRecordRoundTripsBigEndianAndAMissingOneKeepsTheDefaults() throws Exception {
        GameMain storage = new GameMain(null);
        File record = new File(activity.getFilesDir(), "record1");
        // Deleting first makes the constructor below read no record, so it must fall back to its
        // defaults.
        record.delete();
        SaveSlot save = new SaveSlot(storage);
        assertEquals(0, save.stage);
        assertEquals(1, save.lives);
        assertEquals(1, save.continues);
        assertFalse(save.musicOn);
        assertEquals(0, save.difficulty);
        assertArrayEquals(new int[7], save.scores);
        // Reading defaults does not create the record; only save writes it.
        assertFalse(record.exists());

        save.stage = 5;
        save.lives = 3;
        save.continues = 2;
        save.musicOn = true;
        save.difficulty = 4;
        int[] scores = { 0x01020304, 7, 8, 9, 10, 11, -2 };
        save.scores = scores.clone();
        save.save(true);
        byte[] bytes = Files.readAllBytes(record.toPath());
        // Traced from the values set above: stage 5 as a four-byte big-endian int, then one byte
        // each for lives 3, continues 2, musicOn as 1 and difficulty 4. Then scores[0],
        // 0x01020304, appears as the bytes 1, 2, 3, 4.
        assertArrayEquals(new byte[] { 0, 0, 0, 5, 3, 2, 1, 4, 1, 2, 3, 4 }, Arrays.copyOf(bytes, 12));

        SaveSlot loaded = new SaveSlot(storage);
        assertEquals(5, loaded.stage);
        assertEquals(3, loaded.lives);
        assertEquals(2, loaded.continues);
        assertTrue(loaded.musicOn);
        assertEquals(4, loaded.difficulty);
        // Scores include a negative value, -2, so the round trip must keep the sign of each
        // four-byte int.
        assertArrayEquals(scores, loaded.scores);
        record.delete();
    }
}

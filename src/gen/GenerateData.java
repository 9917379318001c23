/*
 * Fills one shared map of packs with generated payloads and then writes each pack to a file named
 * after its number. main runs the steps in a fixed order. It loads the two fonts, then draws
 * images and font atlases as PNGs through Java2D. Next it writes text files, animation, object,
 * map, enemy and stats records with the little-endian writer LE, and square-wave WAV sounds. All
 * of these go through put, which splits an id into pack and entry. Only after every put does main
 * turn each pack into bytes through pack and be32.
 */
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.TreeMap;
import javax.imageio.ImageIO;

/**
 * Build-time generator of the game's placeholder data (run by Maven in generate-sources with the
 * JDK source launcher): writes every resource pack to <out>/res/raw/rp<N>.rp, where RawResources
 * finds them on the class path. Resource id = pack << 10 | entry. A pack is big-endian: u8 mode
 * (1 = u32 sizes), u16 entry count, the sizes, one flag byte per entry, s32 data length, data.
 * Entry payloads are little-endian. The art is plain placeholder shapes, the font atlases are
 * drawn from a font the machine has, the levels are plain floors with an exit.
 */
public class GenerateData {
    /**
     * Pack number to (entry number to payload), both sorted, so packs are written in ascending
     * order and entries can be walked by index. It is static state shared by every generator
     * method through put.
     */
    static final TreeMap<Integer, TreeMap<Integer, byte[]>> packs = new TreeMap<>();
    /**
     * Loaded once in main before any drawing; word and the atlases read them, so images() or
     * fonts() would fail if run before main sets them.
     */
    static Font plain, bold;

    public static void main(String[] args) throws Exception {
        // Set before the first AWT call so images can be drawn on a machine without a display.
        System.setProperty("java.awt.headless", "true");
        plain = font("DejaVuSans.ttf");
        bold = font("DejaVuSans-Bold.ttf");
        // Runs after both fonts are loaded, because the labels drawn in images() use the bold
        // font.
        images();
        fonts();
        strings();
        // Each id is pack << 10 | entry, e.g. 9216 = 9 << 10 (pack 9, entry 0) and 14337 = pack
        // 14, entry 1; each gets a 40-state set.
        for (int id : new int[]{9216, 11264, 12288, 13312, 14336, 14337, 15360, 17408, 18432, 20480, 20481, 21504,
                21505, 22528, 23552, 24576, 24577, 24578, 52224}) {
            put(id, animation(40));
        }
        // an actor cut-scene ends after its last action: one action per cut-scene row of its level
        put(32768, animation(1));
        put(34816, animation(1));
        put(35840, animation(1));
        put(40960, animation(1));
        put(39936, animation(2));
        put(40961, animation(2));
        put(27648, tileMap());
        levels();
        put(25600, stats());
        // sounds: rp52 #1-#10, rp53 #0-#1, rp54 #0 and #2, rp55 #0-#2, #4, #5; the gaps stay empty
        for (int e = 1; e <= 10; e++) {
            // These ten pass only the entry number to wav, while the loop below passes the whole
            // id, so the two groups get pitches from different inputs.
            put(52 << 10 | e, wav(e));
        }
        for (int id : new int[]{53 << 10, 53 << 10 | 1, 54 << 10, 54 << 10 | 2, 55 << 10, 55 << 10 | 1,
                55 << 10 | 2, 55 << 10 | 4, 55 << 10 | 5}) {
            put(id, wav(id));
        }
        // An empty payload still fills its slot. For pack 19 it is the only entry, so rp19.rp is
        // written holding one zero-length entry.
        for (int unused : new int[]{19 << 10, 52 << 10, 54 << 10 | 1, 55 << 10 | 3}) {
            put(unused, new byte[0]);
        }
        // args[0] is the output root and must be given. Without it the run stops with an index
        // exception before any file is written.
        File dir = new File(args[0], "res/raw");
        dir.mkdirs();
        for (Map.Entry<Integer, TreeMap<Integer, byte[]>> p : packs.entrySet()) {
            // Files are written only after every put has run, so a later put on the same id
            // replaces the earlier payload and only the last one reaches disk.
            try (OutputStream out = new FileOutputStream(new File(dir, "rp" + p.getKey() + ".rp"))) {
                out.write(pack(p.getValue()));
            }
        }
    }

    /**
     * Tries the three directories in order and loads the first file that exists. If none has it,
     * the build stops with the message naming the package to install.
     */
    static Font font(String name) throws Exception {
        for (String dir : new String[]{"/usr/share/fonts/truetype/dejavu/", "/usr/share/fonts/dejavu/",
                "/usr/share/fonts/TTF/"}) {
            File f = new File(dir + name);
            if (f.exists()) {
                return Font.createFont(Font.TRUETYPE_FONT, f);
            }
        }
        throw new IllegalStateException("font not found: " + name + " (install fonts-dejavu-core)");
    }

    static void put(int id, byte[] data) {
        // The high bits pick the pack and the low 10 bits the entry, so an entry number is always
        // 0-1023. For example 52 << 10 | 3 = 53251 goes to pack 52, entry 3.
        packs.computeIfAbsent(id >> 10, k -> new TreeMap<>()).put(id & 1023, data);
    }

    static byte[] pack(TreeMap<Integer, byte[]> entries) {
        // The entry count is the highest entry number plus one. Entries are below 1024, so the
        // count always fits the u16 written next.
        int count = entries.lastKey() + 1;
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(1);
        // ByteArrayOutputStream.write(int) keeps only the low 8 bits, so these two calls give the
        // high and low byte of the count.
        out.write(count >> 8);
        out.write(count);
        for (int e = 0; e < count; e++) {
            // Missing entry numbers below the highest become zero-length entries, so every index
            // up to count - 1 has a size.
            byte[] b = entries.getOrDefault(e, new byte[0]);
            data.write(b, 0, b.length);
            // The size table is written while the payloads are gathered in a separate buffer, so
            // the sizes come before all data as the layout needs.
            be32(out, b.length);
        }
        // One flag byte per entry, all zero.
        out.write(new byte[count], 0, count);
        // Total length of all payloads, which equals the sum of the sizes written above.
        be32(out, data.size());
        out.write(data.toByteArray(), 0, data.size());
        return out.toByteArray();
    }

    static void be32(ByteArrayOutputStream out, int v) {
        // Big-endian: each shift brings the next byte down and write keeps its low 8 bits. For
        // example 0x00010203 gives 00 01 02 03.
        out.write(v >> 24);
        out.write(v >> 16);
        out.write(v >> 8);
        out.write(v);
    }

    /** Little-endian writer for the entry payloads. */
    static class LE extends ByteArrayOutputStream {
        /**
         * Writes the low 8 bits of v; higher bits are dropped.
         */
        LE b(int v) { write(v); return this; }
        /**
         * Low byte first, then the next; bits above 16 are lost, so a value must fit in a short.
         */
        LE s(int v) { write(v); write(v >> 8); return this; }
        /**
         * Two shorts, low half first, so i(0x12345678) writes 78 56 34 12.
         */
        LE i(int v) { s(v); s(v >> 16); return this; }
    }

    // ---------------------------------------------------------------- images

    static final int[] WIDTHS = {480, 427, 533, 569};

    static BufferedImage canvas(int w, int h) {
        return new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
    }

    /**
     * Turns on shape and text anti-aliasing for every image drawn here.
     */
    static Graphics2D g(BufferedImage img) {
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        return g;
    }

    /** One shape in a box: 0 rectangle, 1 rounded rectangle, 2 ellipse; an optional word centred on it. */
    static void shape(Graphics2D g, int x, int y, int w, int h, int rgb, int kind, String word) {
        // The alpha comes from the top byte of rgb, so callers must pass it: solid forces 0xff,
        // and the pad passes 0x60 for a see-through fill.
        g.setColor(new Color(rgb, true));
        if (kind == 0) {
            g.fillRect(x, y, w, h);
        } else if (kind == 1) {
            // The corner arc is a third of the shorter side, e.g. 176x27 gives 9.
            g.fillRoundRect(x, y, w, h, Math.min(w, h) / 3, Math.min(w, h) / 3);
        } else {
            g.fillOval(x, y, w, h);
        }
        if (word != null) {
            Color c = new Color(rgb);
            // Weighted brightness (3, 6, 1 parts of 10, alpha ignored). For example 0xffe040
            // scores 2173 and gets black text, while 0x3060c0 scores 912 and gets white.
            boolean light = c.getRed() * 3 + c.getGreen() * 6 + c.getBlue() > 1400;
            word(g, x, y, w, h, word, light ? 0x000000 : 0xffffff);
        }
    }

    static void word(Graphics2D g, int x, int y, int w, int h, String word, int rgb) {
        // Starts at 70% of the box height, at most 16 pt, e.g. h = 12 gives 8.4.
        float size = Math.min(h * 0.7f, 16f);
        g.setFont(bold.deriveFont(size));
        // Shrinks by half a point until the word fits with a pixel to spare on each side. It stops
        // at 6 pt even if the word is still too wide.
        while (g.getFontMetrics().stringWidth(word) > w - 2 && size > 6) {
            g.setFont(bold.deriveFont(size -= 0.5f));
        }
        FontMetrics m = g.getFontMetrics();
        g.setColor(new Color(rgb));
        // Centres the text box horizontally and vertically, then adds the ascent because
        // drawString takes the baseline.
        g.drawString(word, x + (w - m.stringWidth(word)) / 2, y + (h - m.getHeight()) / 2 + m.getAscent());
    }

    static void png(int id, BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Encodes to memory so the PNG bytes can be stored as a pack entry. An IOException is
            // rethrown unchecked so the build stops.
            ImageIO.write(img, "png", out);
            put(id, out.toByteArray());
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** A placeholder image holding one shape that fills it. */
    static void solid(int id, int w, int h, int rgb, int kind, String word) {
        BufferedImage img = canvas(w, h);
        Graphics2D g = g(img);
        // Forces full opacity, so callers pass plain 0xRRGGBB colours.
        shape(g, 0, 0, w, h, 0xff000000 | rgb, kind, word);
        g.dispose();
        png(id, img);
    }

    /** Four ids holding the default (480) and 427/533/569 wide variants of a screen image. */
    static void screens(int[] ids, int rgb, String word) {
        for (int v = 0; v < 4; v++) {
            // ids must hold at least four ids; ids[v] gets width WIDTHS[v], and all are 320 high.
            solid(ids[v], WIDTHS[v], 320, rgb, 0, word);
        }
    }

    /**
     * Varargs helper that lets id lists be written inline.
     */
    static int[] ids(int... v) {
        return v;
    }

    static void images() {
        // screens: splash, backdrops, menu backgrounds, pictures (dark, so text over them reads)
        solid(1024, 480, 320, 0x203060, 0, null);
        // A 427-wide variant next to the splash; the hudBar ids start at 18434, so they do not
        // collide with it.
        solid(18433, 427, 320, 0x203060, 0, null);
        solid(2048, 480, 320, 0x101828, 0, null);
        solid(3072, 480, 320, 0x182838, 0, null);
        // Ids 3073 to 3076, one 300x90 rounded button each.
        for (int v = 0; v < 4; v++) {
            solid(3073 + v, 300, 90, 0x4070c0, 1, null);
        }
        solid(5120, 480, 320, 0x102040, 0, null);
        solid(5121, 8, 8, 0x808080, 0, null);
        solid(8192, 480, 1024, 0x283848, 0, null);
        solid(10240, 480, 775, 0x283848, 0, null);
        solid(10241, 8, 200, 0x8090a0, 1, null);
        screens(ids(9217, 9222, 9223, 9224), 0x302050, null);
        screens(ids(9218, 9219, 9220, 9221), 0x203050, null);
        solid(9225, 176, 27, 0x405080, 1, null);
        solid(9227, 480, 40, 0x304060, 0, null);
        solid(9228, 480, 40, 0x304060, 0, null);
        solid(9229, 176, 28, 0x506070, 1, null);
        solid(46080, 176, 27, 0x6070a0, 1, null);
        screens(ids(26625, 26626, 26627, 26628), 0x204030, null);
        screens(ids(32775, 32776, 32777, 32778), 0x402820, null);
        for (int id : ids(32771, 32772, 33794, 33795, 34819, 34820, 35844, 35845, 36864, 39941, 39942, 40965,
                40966, 40967, 40968)) {
            solid(id, 480, 320, 0x283040, 0, null);
        }
        // story pictures
        for (int id : ids(32773, 32774, 33796, 33797, 33798, 33799, 33800, 34821, 34822, 34823, 34824, 35848,
                35849, 35850, 39944, 39945, 39946, 39947)) {
            solid(id, 353, 153, 0x506078, 1, null);
        }
        for (int id = 40970; id <= 40985; id++) {
            solid(id, 353, 153, 0x506078, 1, null);
        }
        // portraits: three figures side by side at the regions the story screen draws
        BufferedImage img = canvas(343, 171);
        Graphics2D g = g(img);
        shape(g, 0, 0, 126, 165, 0xffc08040, 2, null);
        shape(g, 126, 0, 95, 171, 0xff40a0c0, 2, null);
        shape(g, 221, 0, 122, 139, 0xffa060c0, 2, null);
        png(15361, img);
        solid(16384, 23, 46, 0xa060c0, 2, null);
        solid(16385, 110, 139, 0xc0c040, 2, null);
        // sprites: one colour per role (player, team, partner, enemies, projectiles, actors)
        for (int id : ids(19457, 21506, 24580, 12289, 13313, 13314, 47104, 50176)) {
            solid(id, 23, 46, 0x2080ff, 1, null);
        }
        for (int id : ids(21507, 24579)) {
            solid(id, 23, 46, 0x20c0c0, 1, null);
        }
        solid(24581, 23, 46, 0x80ff80, 1, null);
        for (int id : ids(20482, 22529, 18437, 14338, 23553, 23554)) {
            solid(id, 23, 46, 0xe03030, 1, null);
        }
        for (int id : ids(14339, 17409, 20483)) {
            solid(id, 23, 46, 0xff8000, 2, null);
        }
        for (int id : ids(11270, 32780, 32781, 34826, 34827, 35846, 35847, 39943, 40969, 40988, 48128, 49152,
                52225)) {
            solid(id, 23, 46, 0xc0a080, 1, null);
        }
        // tilesets 23 px cells; parallax images the size of their level's map
        solid(36865, 23, 23, 0x806040, 0, null);
        solid(37888, 23, 23, 0x607080, 0, null);
        solid(38912, 23, 23, 0x705070, 0, null);
        // One row per level: four ids for levels 0, 1 and 6, none for levels 2-5.
        int[][] parallax = {{29696, 28673, 28674, 28675}, {28672, 27649, 27650, 27651}, null, null, null, null,
            {31744, 31745, 31746, 31747}};
        for (int l = 0; l < 7; l++) {
            if (parallax[l] != null) {
                for (int id : parallax[l]) {
                    // The image is the full map size, e.g. level 0 has 41 rows and is 1472x943.
                    // The colour gets lighter per level, e.g. level 6 gives 0x485060.
                    solid(id, COLS * 23, rows(l) * 23, 0x182030 + l * 0x080808, 0, null);
                }
            }
        }
        // object tiles: one 23 px cell per object role (see objectTile)
        img = canvas(7 * 23, 23);
        g = g(img);
        int[] objectColours = {0xff707070, 0xffffe040, 0xff40e040, 0xffff60c0, 0xffffffff, 0xffff2020, 0xffff9020};
        for (int k = 0; k < 7; k++) {
            // Each mark sits 2 px inside its 23 px cell. Cell 5 is a square, the rest are
            // ellipses, and only cell 4 has a word.
            shape(g, k * 23 + 2, 2, 19, 19, objectColours[k], k == 5 ? 0 : 2, k == 4 ? "EXIT" : null);
        }
        png(27652, img);
        solid(45056, 62, 65, 0xff4040, 0, null);
        // HUD
        hudBar(25601, 480);
        for (int v = 1; v < 4; v++) {
            hudBar(18433 + v, WIDTHS[v]);
        }
        solid(25602, 20, 20, 0xffffff, 2, null);
        solid(25603, 200, 12, 0xe03030, 1, null);
        solid(25604, 8, 8, 0x808080, 0, null);
        solid(39940, 95, 19, 0xffe040, 2, null);
        touchPad();
        solid(11267, 64, 64, 0x3060c0, 2, "ACTION");
        solid(11268, 64, 64, 0xffa020, 2, "ACTION");
        // menu art
        panel();
        stageArt();
    }

    /** The top HUD strip (screen wide, 41 high, the pause button at its right end) followed by the 10x10 life icon. */
    static void hudBar(int id, int width) {
        // Ten extra pixels on the right hold the life icon, so the strip itself stays exactly
        // screen wide.
        BufferedImage img = canvas(width + 10, 41);
        Graphics2D g = g(img);
        shape(g, 0, 0, width, 41, 0xa0102030, 0, null);
        // The pause button is the strip's last 41 pixels, 39 high.
        shape(g, width - 41, 0, 41, 39, 0xff3060c0, 1, "PAUSE");
        shape(g, width, 0, 10, 10, 0xffff4080, 2, null);
        png(id, img);
    }

    /**
     * The in-level pad: panelA (normal, 164x162, drawn at 23, h-184), the icon strip (six pad-sized cells,
     * each lighting the direction of keys 20, 17, 18, 19, 22, 24 as drawHudIcons picks them) and panelB
     * (the centre knob, drawn over both). Positions follow GameScreen3's key regions.
     */
    static void touchPad() {
        // Each row is x, y, w, h of one key inside the 164x162 pad; a negative x reaches past the
        // pad's left edge.
        int[][] keys = {{-23, 83, 82, 51}, {-21, 27, 56, 56}, {35, 0, 55, 83}, {90, 27, 56, 56}, {67, 83, 96, 51},
            {34, 134, 57, 28}};
        String[] words = {"LEFT", "UP-L", "UP", "UP-R", "RIGHT", "DOWN"};
        BufferedImage pad = canvas(164, 162), strip = canvas(6 * 164, 162);
        Graphics2D g = g(pad), s = g(strip);
        shape(g, 0, 0, 164, 162, 0x60304050, 2, null);
        for (int k = 0; k < 6; k++) {
            // Clips a key that starts left of the pad: {-23, 83, 82, 51} becomes x 0, w 59, drawn
            // 55x47 at (2, 85) after the 2 px inset.
            int x = Math.max(keys[k][0], 0), w = keys[k][2] + Math.min(keys[k][0], 0);
            shape(g, x + 2, keys[k][1] + 2, w - 4, keys[k][3] - 4, 0xc0406080, 1, words[k]);
            // The same key, in a brighter colour, in its own 164 px cell k of the strip, so cell k
            // shows only key k lit.
            shape(s, k * 164 + x + 2, keys[k][1] + 2, w - 4, keys[k][3] - 4, 0xe0ffa020, 1, words[k]);
        }
        png(11266, pad);
        png(11269, strip);
        BufferedImage knob = canvas(164, 162);
        // The knob gets its own canvas the size of the pad, with the knob drawn at (120, 138).
        shape(g(knob), 120, 138, 20, 20, 0xffc0c0c0, 2, null);
        png(11265, knob);
    }

    /** panelImage: menu rows (pressed / normal), the soft button (pressed / normal) and its word labels. */
    static void panel() {
        BufferedImage img = canvas(312, 111);
        Graphics2D g = g(img);
        shape(g, 0, 34, 176, 27, 0xffe08020, 1, null);
        shape(g, 0, 61, 176, 27, 0xff304880, 1, null);
        shape(g, 179, 0, 69, 72, 0xffffa020, 2, null);
        shape(g, 248, 0, 64, 62, 0xff3060c0, 2, null);
        // Black labels sit on the orange pressed rows and white on the blue normal ones.
        int pressed = 0x000000, normal = 0xffffff;
        word(g, 0, 87, 33, 12, "SKIP", normal);
        word(g, 133, 87, 39, 12, "MENU", pressed);
        word(g, 38, 99, 39, 12, "MENU", normal);
        word(g, 77, 99, 39, 12, "BACK", pressed);
        word(g, 116, 99, 39, 12, "BACK", normal);
        word(g, 0, 99, 38, 12, "NEXT", normal);
        word(g, 265, 99, 38, 12, "NEXT", pressed);
        png(9226, img);
    }

    /** Stage select: the 7-frame icon strip and the tile sheet at the regions drawStageSelect reads. */
    static void stageArt() {
        BufferedImage img = canvas(476, 68);
        Graphics2D g = g(img);
        for (int k = 0; k < 7; k++) {
            // Circles grow by 4 px per frame and stay centred in each 68 px cell, e.g. frame 6 is
            // 64 px wide at offset 2.
            int d = 40 + k * 4;
            shape(g, k * 68 + (68 - d) / 2, (68 - d) / 2, d, d, 0xffffe040, 2, null);
        }
        png(26624, img);
        img = canvas(133, 105);
        g = g(img);
        int[][] r = {{91, 43, 39, 44}, {53, 0, 38, 56}, {0, 0, 53, 65}, {54, 56, 40, 40}, {14, 65, 40, 40},
            {91, 1, 42, 42}};
        int[] c = {0xffffe040, 0xffffd020, 0xffffc000, 0xff40a040, 0xff606060, 0xffff8020};
        for (int k = 0; k < 6; k++) {
            // The first three regions are ellipses and the rest rounded boxes; region 4 carries
            // the word LOCK.
            shape(g, r[k][0], r[k][1], r[k][2], r[k][3], c[k], k < 3 ? 2 : 1, k == 4 ? "LOCK" : null);
        }
        png(26629, img);
    }

    // ---------------------------------------------------------------- font atlases (TextRenderer's tables)

    static final int[] OFF0 = {0, 3, 11, 19, 25, 34, 43, 47, 52, 57, 65, 72, 76, 82, 85, 93, 99, 102, 108, 114, 121,
        127, 133, 138, 144, 150, 154, 157, 163, 169, 175, 181, 190, 198, 206, 214, 222, 230, 238, 246, 254, 262, 269,
        276, 283, 293, 301, 309, 317, 325, 333, 341, 349, 357, 365, 375, 382, 389, 397, 402, 410, 415, 421, 427, 431,
        438, 445, 451, 458, 465, 472, 479, 486, 489, 496, 503, 509, 519, 526, 533, 540, 547, 553, 560, 567, 574, 582,
        593, 600, 607, 615, 621, 624, 630, 638};
    /**
     * Cell widths, one per glyph; with OFF0 each cell runs from its x offset over this many
     * pixels.
     */
    static final int[] W0 = {3, 8, 8, 6, 9, 9, 4, 5, 5, 8, 7, 4, 6, 3, 8, 6, 3, 6, 6, 7, 6, 6, 5, 6, 6, 4, 3, 6, 6, 6,
        6, 9, 8, 8, 8, 8, 8, 8, 8, 8, 8, 7, 7, 7, 10, 8, 8, 8, 8, 8, 8, 8, 8, 8, 10, 7, 7, 8, 5, 8, 5, 6, 6, 4, 7, 7,
        6, 7, 7, 7, 7, 7, 3, 7, 7, 6, 10, 7, 7, 7, 7, 6, 7, 7, 7, 8, 11, 7, 7, 8, 6, 3, 6, 8, 11};
    /**
     * Extended-atlas x offsets for byte values from 127 up; a 0 here means no glyph is drawn in
     * that slot.
     */
    static final int[] WOFF0 = {0, 19, 0, 0, 0, 30, 0, 625, 632, 638, 645, 652, 0, 534, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 547, 0, 0, 0, 0, 42, 0, 45, 0, 0, 0, 0, 0, 8, 0, 52, 560, 566, 572, 582, 61, 0, 0, 0, 0, 592,
        598, 605, 612, 618, 0, 0, 0, 0, 66, 75, 82, 89, 96, 103, 110, 117, 124, 136, 144, 152, 160, 168, 176, 185,
        194, 203, 212, 221, 229, 236, 243, 250, 257, 264, 272, 279, 286, 293, 300, 307, 314, 321, 328, 335, 342,
        349, 356, 363, 370, 383, 391, 398, 405, 412, 419, 424, 429, 435, 441, 448, 455, 462, 469, 476, 483, 490,
        499, 506, 513, 520, 527, 0, 0, 0};
    static final int[] WW0 = {8, 11, 8, 8, 8, 12, 8, 6, 6, 6, 6, 5, 8, 13, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8,
        8, 13, 8, 8, 8, 8, 3, 8, 7, 8, 8, 8, 8, 8, 11, 8, 9, 6, 6, 10, 10, 5, 8, 8, 8, 8, 6, 6, 6, 6, 6, 8, 8, 8, 8,
        9, 7, 7, 7, 7, 7, 7, 7, 12, 8, 8, 8, 8, 8, 9, 9, 9, 9, 9, 8, 7, 7, 7, 7, 7, 8, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7,
        7, 7, 7, 7, 13, 8, 7, 7, 7, 7, 5, 5, 6, 6, 7, 7, 7, 7, 7, 7, 7, 9, 7, 7, 7, 7, 7, 8, 8, 8};
    static final int[] OFF1 = {0, 4, 9, 25, 41, 57, 77, 80, 87, 94, 105, 116, 120, 127, 131, 140, 156, 168, 184, 200,
        216, 0, 16, 32, 48, 64, 68, 72, 77, 85, 90, 106, 115, 131, 147, 163, 179, 195, 210, 0, 16, 21, 35, 50, 62,
        80, 95, 111, 127, 143, 159, 175, 191, 206, 222, 0, 15, 31, 48, 53, 62, 67, 74, 86, 90, 103, 116, 129, 142,
        155, 164, 177, 190, 194, 199, 211, 215, 0, 12, 25, 38, 51, 63, 76, 85, 97, 110, 125, 137, 150, 164, 172, 175,
        183, 194};
    static final int[] W1 = {4, 5, 16, 16, 16, 20, 3, 7, 7, 11, 11, 4, 7, 4, 9, 16, 12, 16, 16, 16, 16, 16, 16, 16,
        16, 4, 4, 5, 8, 5, 16, 9, 16, 16, 16, 16, 16, 15, 16, 16, 5, 14, 15, 12, 18, 15, 16, 16, 16, 16, 16, 16, 15,
        16, 19, 15, 16, 17, 5, 9, 5, 7, 12, 4, 13, 13, 13, 13, 13, 9, 13, 13, 4, 5, 12, 4, 16, 12, 13, 13, 13, 12,
        13, 9, 12, 13, 15, 12, 13, 14, 8, 3, 8, 11, 9};
    static final int[] WOFF1 = {0, 17, 0, 0, 0, 26, 0, 639, 643, 647, 651, 655, 0, 566, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 578, 0, 0, 0, 0, 36, 0, 40, 0, 0, 0, 0, 0, 8, 0, 48, 589, 595, 601, 610, 58, 0, 0, 0, 0, 619,
        623, 627, 631, 635, 0, 0, 0, 0, 63, 73, 80, 88, 96, 104, 112, 120, 128, 140, 148, 156, 164, 172, 180, 188,
        196, 204, 212, 221, 229, 237, 245, 253, 261, 269, 277, 285, 293, 301, 309, 317, 325, 333, 341, 349, 357,
        365, 373, 381, 389, 401, 409, 417, 425, 433, 441, 446, 451, 457, 463, 471, 479, 487, 495, 503, 511, 519,
        526, 534, 542, 550, 558, 0, 0, 0};
    static final int[] WW1 = {8, 9, 8, 8, 8, 10, 8, 4, 4, 4, 4, 4, 8, 12, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8,
        11, 8, 8, 8, 8, 4, 8, 8, 8, 8, 8, 8, 8, 9, 8, 10, 6, 6, 9, 9, 5, 8, 8, 8, 8, 4, 4, 4, 4, 4, 8, 8, 8, 8, 10, 7,
        8, 8, 8, 8, 8, 8, 12, 8, 8, 8, 8, 8, 8, 8, 8, 8, 9, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8,
        8, 8, 8, 12, 8, 8, 8, 8, 8, 5, 5, 6, 6, 8, 8, 8, 8, 8, 8, 8, 7, 8, 8, 8, 8, 8, 8, 8, 8};

    /**
     * The basic atlases get rows from rows(), while the extended ones pass an all-zero y array, so
     * they are a single row as tall as h.
     */
    static void fonts() {
        // font 0 (white) and its extended atlas; font 1 in two colours (white for colours 0/1, yellow for 2)
        png(4097, atlas(plain, 12f, OFF0, rows(OFF0, 16), W0, 16, 0, 0xffffff));
        png(4098, atlas(plain, 12f, WOFF0, new int[WOFF0.length], WW0, 16, 127, 0xffffff));
        png(4099, atlas(bold, 15f, OFF1, rows(OFF1, 18), W1, 18, 0, 0xffffff));
        // Same layout as 4099, differing only in the colour of the glyphs.
        png(4100, atlas(bold, 15f, OFF1, rows(OFF1, 18), W1, 18, 0, 0xffe040));
        png(4096, atlas(bold, 13f, WOFF1, new int[WOFF1.length], WW1, 16, 127, 0xffffff));
    }

    /** Row y of each glyph: a new row starts wherever the x offsets restart at 0. */
    static int[] rows(int[] offsets, int height) {
        int[] y = new int[offsets.length];
        for (int i = 1; i < offsets.length; i++) {
            // Each 0 after the first starts a new row one height lower. For example offsets {0, 4,
            // 0, 5} with height 18 give y {0, 0, 18, 18}.
            y[i] = y[i - 1] + (offsets[i] == 0 ? height : 0);
        }
        return y;
    }

    /**
     * Draws each glyph (char first + 33 for the basic atlas, first for the extended one, whose chars
     * are taken as windows-1252 bytes) in its cell, squeezed to the cell width, with a dark shadow.
     * Extended cells at x 0 are the unused ones and stay empty, as do control chars.
     */
    static BufferedImage atlas(Font font, float size, int[] x, int[] y, int[] w, int h, int first, int rgb) {
        // The canvas is just big enough for the furthest cell right and the lowest row.
        int width = 0, height = 0;
        for (int i = 0; i < x.length; i++) {
            width = Math.max(width, x[i] + w[i]);
            height = Math.max(height, y[i] + h);
        }
        BufferedImage img = canvas(width, height);
        Graphics2D g = g(img);
        g.setFont(font.deriveFont(size));
        FontMetrics m = g.getFontMetrics();
        for (int i = 0; i < x.length; i++) {
            // With first == 0, index 0 is '!' (char 33) and later indexes follow in order.
            // Otherwise the byte first + i is decoded as windows-1252.
            String s = first == 0 ? String.valueOf((char) (i + 33))
                : new String(new byte[]{(byte) (first + i)}, java.nio.charset.Charset.forName("windows-1252"));
            // && binds tighter than ||: an extended slot with x 0 is skipped, and so is any
            // control character, whichever atlas it is in.
            if (first != 0 && x[i] == 0 || Character.isISOControl(s.charAt(0))) {
                continue;
            }
            int adv = Math.max(1, m.stringWidth(s));
            // The glyph is only squeezed, never widened, to fit one pixel less than the cell. For
            // example, a 10 px advance in an 8 px cell gets scale 0.7.
            double sx = Math.min(1.0, (w[i] - 1) / (double) adv);
            // A child context clipped to the cell with its origin at the cell corner, so drawing
            // cannot spill into neighbours.
            Graphics2D c = (Graphics2D) g.create(x[i], y[i], w[i], h);
            // Centres an unsqueezed glyph in the cell; a squeezed one fills the cell, so the shift
            // is 0.
            c.translate(Math.max(0, (w[i] - 1 - adv * sx) / 2), 0);
            c.scale(sx, 1);
            // Baseline that centres the part between ascent and descent in the cell height.
            int base = (h + m.getAscent() - m.getDescent()) / 2;
            c.setColor(new Color(0x000000));
            // Shadow first, one pixel right and down, then the coloured glyph on top, so the glyph
            // stays in front.
            c.drawString(s, 1, base + 1);
            c.setColor(new Color(rgb));
            c.drawString(s, 0, base);
            c.dispose();
        }
        return img;
    }

    // ---------------------------------------------------------------- strings

    /** Entry: index, then English, Italian, Spanish, Dutch, French (plain ASCII). */
    static final String[] TEXTS = {
        "1|Back|Indietro|Volver|Terug|Retour",
        "2|Yes|Si|Si|Ja|Oui",
        "3|No|No|No|Nee|Non",
        "4|Select|Scegli|Elegir|Kies|Choisir",
        "5|OK|OK|OK|OK|OK",
        "6|Menu|Menu|Menu|Menu|Menu",
        "7|Start|Inizia|Empezar|Start|Jouer",
        "8|Exit|Esci|Salir|Stop|Quitter",
        "9|Pause|Pausa|Pausa|Pauze|Pause",
        "10| | | | | ",
        "11|Enable sound?|Attivare l'audio?|Activar sonido?|Geluid aan?|Activer le son?",
        "12|Exit the game?|Uscire dal gioco?|Salir del juego?|Spel verlaten?|Quitter le jeu?",
        "13|Options|Opzioni|Opciones|Opties|Options",
        "14|Try again?|Riprovare?|Otra vez?|Opnieuw?|Reessayer ?",
        "15|Tap to continue|Tocca per continuare|Toca para seguir|Tik om verder te gaan|Touchez pour continuer",
        "16|Quit to the menu?|Tornare al menu?|Volver al menu?|Naar het menu?|Retour au menu?",
        "17|Play|Gioca|Jugar|Spelen|Jouer",
        "18|Options|Opzioni|Opciones|Opties|Options",
        "19|Best scores|Record|Records|Topscores|Records",
        "20|Help|Aiuto|Ayuda|Help|Aide",
        "21|About|Info|Acerca de|Info|A propos",
        "22|Exit|Esci|Salir|Stop|Quitter",
        "23|Select a stage|Scegli un livello|Elige un nivel|Kies een level|Choisis un niveau",
        "24|Sound|Audio|Sonido|Geluid|Son",
        "25|Reset progress|Azzera i progressi|Borrar progreso|Voortgang wissen|Effacer la progression",
        "27|Please wait|Attendere|Espera|Even wachten|Patientez",
        "28|Level complete!|Livello completato!|Nivel superado!|Level gehaald!|Niveau termine !",
        "29|Reset all progress?|Azzerare tutto?|Borrar todo?|Alles wissen?|Tout effacer ?",
        "30|Progress reset|Progressi azzerati|Progreso borrado|Voortgang gewist|Progression effacee",
        "32|Resume|Riprendi|Continuar|Verder|Reprendre",
        "33|Restart|Ricomincia|Reiniciar|Opnieuw|Recommencer",
        "34|Sound|Audio|Sonido|Geluid|Son",
        "35|Help|Aiuto|Ayuda|Help|Aide",
        "36|Quit|Esci|Salir|Stoppen|Quitter",
        "37|Stage|Livello|Nivel|Level|Niveau",
        "40|Story mode|Storia|Historia|Verhaal|Histoire",
        "41|Time attack|A tempo|Contrarreloj|Tijdrit|Contre la montre",
        "42|Sound: on|Audio: si|Sonido: si|Geluid: aan|Son : oui",
        "43|Sound: off|Audio: no|Sonido: no|Geluid: uit|Son : non",
        "49|Next|Avanti|Seguir|Verder|Suite",
        "50|Game over|Fine partita|Fin del juego|Game over|Partie terminee",
        "51|All stages cleared!|Tutti i livelli superati!|Todos los niveles superados!|Alle levels gehaald!|Tous les niveaux finis !",
        "52|New best score!|Nuovo record!|Nuevo record!|Nieuwe topscore!|Nouveau record !",
        "54|Select a stage|Scegli un livello|Elige un nivel|Kies een level|Choisis un niveau",
        "55|Name: |Nome: |Nombre: |Naam: |Nom : ",
        "56|Version: |Versione: |Version: |Versie: |Version : ",
        "57|Vendor: |Editore: |Editor: |Uitgever: |Editeur : ",
        "58|Placeholder data|Dati provvisori|Datos provisionales|Voorlopige gegevens|Donnees provisoires",
        "59|Exit reached! |Uscita raggiunta! |Salida alcanzada! |Uitgang bereikt! |Sortie atteinte ! ",
        "60|Score|Punti|Puntos|Score|Score",
        "61|Time|Tempo|Tiempo|Tijd|Temps",
        "62|Best score|Record|Record|Beste score|Record",
        "63|You have|Hai|Tienes|Je hebt|Il te reste",
        "64|Restart the level?|Ricominciare il livello?|Reiniciar el nivel?|Level opnieuw?|Recommencer le niveau ?",
        "65|Time is up|Tempo scaduto|Se acabo el tiempo|De tijd is om|Temps ecoule",
        "75|Level|Livello|Nivel|Level|Niveau",
        "77|New mode unlocked!|Nuova modalita!|Nuevo modo!|Nieuwe modus!|Nouveau mode !",
        "78|Best scores|Record|Records|Topscores|Records",
        "79|In Time attack,|Modalita A tempo:|En Contrarreloj,|In Tijdrit is|En Contre la montre,",
        "80|is now open.|sbloccato!|ya esta abierto.|nu open.|est ouvert.",
        "88|That was the last stage open in Time attack.|Era l'ultimo livello aperto in A tempo.|"
            + "Era el ultimo nivel abierto en Contrarreloj.|Dit was het laatste open level in Tijdrit.|"
            + "C'etait le dernier niveau ouvert en Contre la montre.",
    };
    static final String[] LANG_LEVEL = {"Level", "Livello", "Nivel", "Level", "Niveau"};
    static final String[] LANG_STORY = {"Story, part", "Storia, parte", "Historia, parte", "Verhaal, deel",
        "Histoire, partie"};
    static final String[] LANG_INTRO = {"reach the exit", "raggiungi l'uscita", "llega a la salida",
        "bereik de uitgang", "atteins la sortie"};

    /** Files: rp7 #0 en, #1 fra, #2 dut, #3 ita, #4 esp; one line per entry, '#' ends the file. */
    static void strings() {
        // File e takes this TEXTS column: e 0 English, 1 French, 2 Dutch, 3 Italian, 4 Spanish.
        // Minus one, it also indexes the LANG_ arrays, which follow the TEXTS column order.
        int[] column = {1, 5, 4, 2, 3};
        for (int e = 0; e < 5; e++) {
            int lang = column[e] - 1;
            // Entries 0-122. Any index no rule fills, such as 0 and 26, later becomes "-".
            String[] lines = new String[123];
            for (String row : TEXTS) {
                // The -1 limit keeps trailing empty fields, so every row yields six fields,
                // including the all-space entry 10.
                String[] f = row.split("\\|", -1);
                lines[Integer.parseInt(f[0])] = f[column[e]];
            }
            for (int l = 0; l < 7; l++) {
                // Generated entries 66-72 and 81-87 do not overlap TEXTS indexes, so nothing set
                // above is overwritten. For French, level 0 reads "Niveau 1: atteins la sortie".
                lines[66 + l] = LANG_LEVEL[lang] + " " + (l + 1) + ": " + LANG_INTRO[lang];
                lines[81 + l] = LANG_LEVEL[lang] + " " + (l + 1);
            }
            for (int s = 89; s <= 122; s++) {
                // Entries 89-122 number parts 1-34, e.g. 89 gives "Story, part 1." in English.
                lines[s] = LANG_STORY[lang] + " " + (s - 88) + ".";
            }
            StringBuilder sb = new StringBuilder();
            for (String line : lines) {
                // Each line ends with CR LF, and an unset entry still takes one line, so line
                // numbers match entry indexes.
                sb.append(line == null ? "-" : line).append("\r\n");
            }
            // Stored as ISO-8859-1, one byte per character; the texts are ASCII, so each byte is
            // the character itself.
            put(7168 + e, sb.append("#").toString().getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
        }
    }

    // ---------------------------------------------------------------- animation sets and objects

    /**
     * One uniform animation set: one 23x46 box; the given number of states of 8 frames, each frame 23x46 with three
     * parts drawing box 0 of image 0 (the last part is read as an anchor).
     */
    static byte[] animation(int states) {
        LE o = new LE();
        // Header of 11 bytes: a mode byte and five shorts describing the single 23x46 box.
        o.b(1).s(8).s(0).s(0).s(23).s(46);
        o.s(states);
        for (int l = 0; l < states; l++) {
            o.s(8).s(23).s(46);
            for (int f = 0; f < 8; f++) {
                // Per frame: part count 3, frame size, then a value that is 4 for states 9-15 and
                // 8 for state 20. Sets with 1 or 2 states therefore have 0 in both.
                o.s(3).s(23).s(46).s(l >= 9 && l <= 15 ? 4 : 0).s(l == 20 ? 8 : 0);
                for (int p = 0; p < 3; p++) {
                    // Every part is 8 zero bytes. A state takes 278 bytes, so animation(40) is 13
                    // + 40 * 278 = 11133 bytes.
                    o.s(0).s(0).s(0).b(0).b(0);
                }
            }
        }
        return o.toByteArray();
    }

    /** Object role of a type, as the cell of the object tiles image: see LevelScene's touch handling. */
    static int objectTile(int type) {
        // Returns a cell 0-6 of the object tiles image; any type not listed falls to cell 0. For
        // example, type 30 gets the red square in cell 5 and type 10 gets the EXIT cell 4.
        switch (type) {
            case 5: case 6: return 1;
            case 7: case 8: return 2;
            case 11: return 3;
            case 10: return 4;
            case 30: return 5;
            case 13: case 14: case 16: case 17: case 18: case 19: case 20: case 21: case 22: return 6;
            default: return 0;
        }
    }

    /** Object animations: tile frames for the 7 cells, then 42 sequences (one per type) of 2 frames. */
    static byte[] tileMap() {
        LE o = new LE();
        o.b(1).s(7);
        for (int k = 0; k < 7; k++) {
            // Tile frame k covers cell k of the 7x23 object image: x k * 23, y 0, 23 square.
            o.s(k * 23).s(0).s(23).s(23);
        }
        o.s(42);
        // Sequence t serves object type t, so types 0-41 have one. Both of its frames point at the
        // same tile, so the object shows one still image.
        for (int t = 0; t < 42; t++) {
            o.s(2).s(23).s(23);
            for (int f = 0; f < 2; f++) {
                o.s(1).s(23).s(23).s(0).s(0);
                o.s(0).s(0).s(objectTile(t)).b(0).b(0);
            }
        }
        return o.toByteArray();
    }

    // ---------------------------------------------------------------- levels

    static final int COLS = 64, EXIT_COL = 40;
    /**
     * Start positions in pixels, one per level; levels() turns them into a column with / 23.
     */
    static final int[] START_X = {184, 184, 138, 184, 184, 161, 437};
    static final int[] FLOOR_ROW = {39, 29, 19, 59, 29, 96, 10};
    static final int[] MAP = {32769, 33792, 34817, 35841, 39937, 40962, 41984};
    static final int[] OBJECTS = {32779, 33801, 34825, 35851, 39948, 40986, 40987};
    static final int[] ENEMIES = {32770, 33793, 34818, 35842, 39938, 40963, 41985};
    /**
     * Per level, the value written into the active enemy's record.
     */
    static final int[] ACTIVE_KIND = {0, 0, 1, 1, 6, 0, 0};

    static int rows(int level) {
        // The floor row plus one row below it, but never fewer than 16 rows. For example, level 6
        // has floor 10, so 12 becomes 16, and level 5 has floor 96, so 98.
        return Math.max(FLOOR_ROW[level] + 2, 16);
    }

    static void levels() {
        for (int l = 0; l < 7; l++) {
            int rows = rows(l), floor = FLOOR_ROW[l], floorY = floor * 23;
            // map: tiles on the floor row and below and in the side columns; walkable floor (0x01) on the
            // floor row, exit terrain (9) from EXIT_COL; walls (0x08 left, 0x02 right) in the side columns
            LE m = new LE();
            // Header: width and height in cells, then a zero int, then two full grids of one short
            // per cell.
            m.s(COLS).s(rows).i(0);
            for (int pass = 0; pass < 2; pass++) {
                for (int r = 0; r < rows; r++) {
                    for (int c = 0; c < COLS; c++) {
                        boolean side = c == 0 || c == COLS - 1, ground = r >= floor;
                        if (pass == 0) {
                            // First grid: tile 1 on the side columns and on every row from the
                            // floor down, 0 elsewhere.
                            m.s(side || ground ? 1 : 0);
                        } else {
                            // Second grid: flags. The floor row gets 0x0001, or 0x0901 from column
                            // 40 on. The side columns add their wall bits only down to the floor
                            // row, so the bottom-left floor cell is 0x0009.
                            m.s((r == floor ? (c >= EXIT_COL ? 0x0901 : 0x0001) : 0)
                                | (r <= floor && c == 0 ? 0x08 : 0) | (r <= floor && c == COLS - 1 ? 0x02 : 0));
                        }
                    }
                }
            }
            put(MAP[l], m.toByteArray());
            // objects: 240 in layer 0; 22 score pickups (type 6) on the way to the exit, a life and
            // energy; on level 7 one-shot frames 0-3 and the exit object (type 10) at frame 12
            LE o = new LE();
            o.s(COLS).s(rows).b(1).s(240);
            // For example, START_X 184 gives column 8 + 2 = 10 and span 40 - 3 - 10 = 27.
            int startCol = START_X[l] / 23 + 2, span = EXIT_COL - 3 - startCol;
            for (int k = 0; k < 240; k++) {
                int type = 3, x = 0, y = 0;
                // Objects 20-43 are the 24 floor objects: 42 is type 11, 43 is type 7, and the
                // other 22 are type 6.
                if (k >= 20 && k <= 43) {
                    type = k == 42 ? 11 : k == 43 ? 7 : 6;
                    // Spaced by integer division. With start 10 and span 27, object 20 is at
                    // column 10 and object 43 at 10 + 621 / 24 = 35, ahead of EXIT_COL.
                    x = (startCol + (k - 20) * span / 24) * 23;
                    // One cell above the floor row's top, so the object rests on the floor.
                    y = floorY - 23;
                } else if (l == 6 && k < 4) {
                    type = 2;
                } else if (l == 6 && k == 12) {
                    // Level 6 only; objectTile maps type 10 to the EXIT cell, and it stands at
                    // column 38, one row above the floor.
                    type = 10;
                    x = (EXIT_COL - 2) * 23;
                    y = floorY - 23;
                }
                // Each record is 11 bytes: a short, the type byte and x, y as ints. Objects not
                // given a place stay type 3 at (0, 0).
                o.s(0).b(type).i(x).i(y);
            }
            put(OBJECTS[l], o.toByteArray());
            // enemies: 12, all inactive in the top-left corner except entity 11, which stands on the
            // floor past the exit
            LE e = new LE();
            e.s(12);
            for (int k = 0; k < 12; k++) {
                boolean active = k == 11;
                // The active entity stands at column 52, past the exit. y is the floor top minus
                // its 46 px height, so its bottom touches the floor.
                e.s(active ? 52 * 23 : 0).s(active ? floorY - 46 : 0).s(23).s(46);
                // The seventh byte is 0 only for the active entity and 1 for the others. Each
                // enemy record totals 26 bytes.
                e.b(ACTIVE_KIND[l]).b(0).b(0).b(0).b(1).b(0).b(active ? 0 : 1).b(20).i(0);
                e.s(23).s(46).b(0).b(0);
            }
            put(ENEMIES[l], e.toByteArray());
        }
        for (int id : new int[]{35843, 39939, 40964}) {
            // Each of these ids gets a payload of two zero bytes.
            put(id, new LE().s(0).toByteArray());
        }
    }

    /** 14 agents x 18 shorts: players (0-3) 150 health, the others 20; defence 0; attacks 10. */
    static byte[] stats() {
        LE o = new LE();
        for (int a = 0; a < 14; a++) {
            for (int s = 0; s < 18; s++) {
                // && binds before || and both before ?:, so health (0) is 150 or 20, slots 6-10
                // and 17 are 10, and the rest are 0. That is 14 * 18 shorts, 504 bytes.
                o.s(s == 0 ? (a < 4 ? 150 : 20) : s >= 6 && s <= 10 || s == 17 ? 10 : 0);
            }
        }
        return o.toByteArray();
    }

    /** A 0.12 s 8-bit mono 8 kHz PCM WAV: a fading square tone whose pitch follows the id. */
    static byte[] wav(int id) {
        // 960 samples at 8000 Hz is 0.12 s. period is 8 to 47 samples, e.g. id 1 gives 15, so each
        // half wave is 7 samples. period / 2 is at least 4, so the division below is never by
        // zero.
        int n = 960, period = 8 + (id * 7) % 40;
        LE o = new LE();
        o.write('R'); o.write('I'); o.write('F'); o.write('F');
        // The RIFF size counts everything after this field: 4 for WAVE, 24 for the fmt chunk and 8
        // + n for the data chunk.
        o.i(36 + n);
        o.write('W'); o.write('A'); o.write('V'); o.write('E');
        o.write('f'); o.write('m'); o.write('t'); o.write(' ');
        // fmt chunk: 16 bytes, PCM, 1 channel, 8000 Hz, 8000 bytes per second, 1-byte blocks, 8
        // bits per sample.
        o.i(16).s(1).s(1).i(8000).i(8000).s(1).s(8);
        o.write('d'); o.write('a'); o.write('t'); o.write('a');
        o.i(n);
        for (int k = 0; k < n; k++) {
            // Amplitude falls linearly from 60 at the first sample towards 0 at the last.
            int amp = 60 * (n - k) / n;
            // 8-bit WAV samples are unsigned around 128, so the tone swings between 68 and 188 at
            // most, and the sign flips every half period.
            o.b(128 + ((k / (period / 2)) % 2 == 0 ? amp : -amp));
        }
        return o.toByteArray();
    }
}

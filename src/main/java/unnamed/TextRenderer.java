/*
 * Lays out and draws text in bitmap fonts. wrapText splits a string into lines that fit
 * layout.viewWidth, using per-glyph width tables. updateScrollState picks which of those lines are
 * visible, and one of the aligned draw methods paints them glyph by glyph through Painter. The
 * glyph metrics live in static tables that the constructor fills for fonts 0 and 1, and initFonts
 * loads the atlas images, so both must run before drawLine is reached. The lines vector is shared
 * state: drawString fills it through wrapText, the aligned draw method it calls empties it, and a
 * pending scroll request is applied by the next drawString.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.util.Vector;

public class TextRenderer {
    /**
     * Static tables indexed [font][glyph], shared by every instance. Each constructor call
     * rewrites them. Only fonts 0 and 1 get entries, so a fontIndex of 2 finds null rows.
     */
    public static final int[][] glyphOffsets = new int[3][];
    /**
     * Second atlas coordinate per glyph. For font 0 it is an all-zero array, and for font 1 it
     * steps by 18 at each new atlas row.
     */
    public static final int[][] glyphIds = new int[3][];
    public static final int[][] glyphWidths = new int[3][];
    /**
     * lineHeights is the glyph cell height of the basic atlas. lineSpacings (17 and 19) is that
     * height plus one and is used as the vertical advance between drawn lines.
     */
    public static final int[] lineHeights = new int[3];
    public static final int[][] wideGlyphOffsets = new int[3][];
    public static final int[][] wideGlyphWidths = new int[3][];
    public static final int[] wideLineHeights = new int[3];
    public static final int[] lineSpacings = new int[3];
    /**
     * plainStates[0] is font 0's atlas. plainStates[1..3] are font 1's atlases, chosen by
     * colorIndex in drawLine. wideStates[0] and [1] hold the extended glyphs of fonts 0 and 1.
     */
    public static ImageHolder[] plainStates = null;
    public static ImageHolder[] wideStates = null;
    public int colorIndex;
    /**
     * Copied from layout.alignment on each drawString. 2 shows every line, 0 scrolls in steps of
     * three lines, and 1 pages a screen at a time.
     */
    public int alignment = 2;
    public int fontIndex = 0;
    public boolean scrollDownRequested = false;
    public boolean scrollUpRequested = false;
    public int pendingCount = 0;
    /**
     * firstVisibleLine and endVisibleLine bound the half-open range of entries in lines that gets
     * drawn. scrollOffset is the start line used only in mode 0.
     */
    private int firstVisibleLine = 0;
    private int endVisibleLine = 0;
    private int linesPerPage = 0;
    private int scrollOffset = 0;
    public int lineCount = 0;
    public int spareWidth = 0;
    public int cursorX = 0;
    public int marginX = 0;
    public int spaceWidth = 5;
    public Vector lines = new Vector();

    /**
     * Adds each glyph's advance, with spaces costing spaceWidth. For example, "A B" in font 0 is 8
     * + 5 + 8 = 21. fontIndex must be 0 or 1, because only those rows are filled.
     */
    public int measureWidth(char[] chars, int fontIndex) {
        int index;
        int width = 0;
        for (index = 0; index < chars.length; index += 1) {
            if (chars[index] == ' ') {
                width += spaceWidth;
            } else {
                int glyphIndex = toGlyphIndex(chars[index]);
                // characters up to '~' live in the basic atlas, the rest in the extended one
                if (glyphIndex + 33 <= 126) {
                    width += glyphWidths[fontIndex][glyphIndex] + 0;
                } else {
                    width += wideGlyphWidths[fontIndex][glyphIndex - 94] + 0;
                }
            }
        }
        return width - 0;
    }

    public void initFonts() {
        // Every font used in drawLine needs its image loaded here first, because the arrays start
        // out null. plainStates[1] and [2] load the same resource.
        plainStates = new ImageHolder[4];
        plainStates[0] = new ImageHolder();
        plainStates[0].loadImage(4097, null);
        wideStates = new ImageHolder[4];
        wideStates[0] = new ImageHolder();
        wideStates[0].loadImage(4098, null);
        wideStates[1] = new ImageHolder();
        wideStates[1].loadImage(4096, null);
        plainStates[1] = new ImageHolder();
        plainStates[1].loadImage(4099, null);
        plainStates[2] = new ImageHolder();
        plainStates[2].loadImage(4099, null);
        plainStates[3] = new ImageHolder();
        plainStates[3].loadImage(4100, null);
    }

    /**
     * Sets layout.scrollable when lines exist before the visible window and layout.wrapText when
     * lines remain after it. A caller can read these flags after drawing.
     */
    public void drawDecorations(int x, int y, ViewConfig layout, Painter painter) {
        if (layout.visible) {
            String indicator = new String();
            layout.scrollable = false;
            layout.wrapText = false;
            // Each boundary that has hidden lines beyond it also appends one glyph from the
            // extended table to the indicator string.
            if (firstVisibleLine != 0) {
                indicator = indicator + '\u00af';
                layout.scrollable = true;
            }
            if (endVisibleLine != lineCount) {
                indicator = indicator + '\u00ae';
                layout.wrapText = true;
            }
            int indicatorX = ((layout.viewWidth - measureWidth(indicator.toCharArray(), fontIndex)) >> 1) + x;
        }
    }

    /**
     * Reads the resource one byte at a time, so each byte becomes one character in the 0..255
     * range that toGlyphIndex accepts. target must have a slot for every entry before the '#'.
     */
    public void readLines(int resourceId, String[] target) {
        int lineIdx = 0;
        byte[] data = ResourceManager.getBytes(resourceId);
        ByteArrayInputStream stream = new ByteArrayInputStream(data);
        char c = (char) stream.read();
        // '#' ends the resource, '~' stands for a line break inside an entry
        while (c != '#') {
            target[lineIdx] = "";
            while (c != '\n' && c != '\r') {
                if (c == '~') {
                    target[lineIdx] = target[lineIdx] + '\n';
                } else {
                    target[lineIdx] = target[lineIdx] + c;
                }
                c = (char) stream.read();
            }
            // Skips the line terminator plus at most one more CR or LF, so a CRLF pair ends a
            // single entry rather than producing an empty one.
            c = (char) stream.read();
            if (c == '\n' || c == '\r') {
                c = (char) stream.read();
            }
            lineIdx++;
        }
    }

    /**
     * Bit 8 of alignFlag centres the block vertically. Bits 1, 2 and 4 select left, right or
     * centred lines, and they are tested in that order, so 1 wins if several are set. If none of
     * those three bits is set, nothing is drawn.
     */
    public void drawString(String text, int startX, int baseY, int fontIndex, int alignFlag, ViewConfig layout, Painter painter, byte style) {
        this.fontIndex = fontIndex;
        this.colorIndex = style;
        this.alignment = layout.alignment;
        int drawX = startX + layout.offsetX;
        int drawY = layout.offsetY + baseY;
        // Wraps the text and fixes the visible window. It must run before the draw methods, which
        // index lines by firstVisibleLine and endVisibleLine.
        updateScrollState(text, layout);
        if ((alignFlag & 8) > 0) {
            // For example, with viewHeight 100 and three font-0 lines, (100 - 3*17) >> 1 = 24
            // pixels down. A block taller than the view would give a negative shift, so it is
            // clamped to the top edge.
            drawY += (layout.viewHeight - lineCount * lineSpacings[this.fontIndex]) >> 1;
            if (drawY < layout.offsetY) {
                drawY = layout.offsetY;
            }
        }
        if ((alignFlag & 1) > 0) {
            drawLeftAligned(text, drawX, drawY, layout, painter);
        } else if ((alignFlag & 2) > 0) {
            drawRightAligned(text, drawX, drawY, layout, painter);
        } else if ((alignFlag & 4) > 0) {
            drawCentered(text, drawX, drawY, layout, painter);
        }
    }

    /**
     * Centres each visible line in viewWidth. For example, with a view 100 wide, "A B" (21 wide)
     * starts at (79 >> 1) = 39 plus startX. Clearing lines afterwards lets the next wrapText start
     * from an empty vector.
     */
    public void drawCentered(String text, int startX, int y, ViewConfig layout, Painter painter) {
        for (int i = firstVisibleLine; i < endVisibleLine; i++) {
            String line = (String) lines.elementAt(i);
            int lineWidth = measureWidth(line.toCharArray(), fontIndex);
            int x = ((layout.viewWidth - lineWidth) >> 1) + startX;
            drawLine(line, x, y, painter);
            y += lineSpacings[fontIndex];
        }
        drawDecorations(startX, y, layout, painter);
        lines.removeAllElements();
    }

    /**
     * Walks the string, advancing x by each glyph's width or spaceWidth. Each glyph is drawn from
     * the basic or wide atlas, using the region found in the tables at its index.
     */
    public void drawLine(String line, int x, int y, Painter painter) {
        ImageHolder fontSource = plainStates[fontIndex];
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == ' ') {
                x += spaceWidth;
            } else {
                int idx = toGlyphIndex(c);
                if (idx + 33 <= 126) {
                    plainStates[fontIndex].onLoadProgress(colorIndex);
                    // Font 1 takes its atlas from plainStates[1 + colorIndex], so its style must
                    // be 0..2 to stay inside the four-slot array. Font 0 always draws from
                    // plainStates[0].
                    ImageHolder source = fontIndex == 1 ? plainStates[fontIndex + colorIndex] : fontSource;
                    painter.drawImageRegion(source, x, y, glyphOffsets[fontIndex][idx], glyphIds[fontIndex][idx], glyphWidths[fontIndex][idx], lineHeights[fontIndex], 0, 1);
                    x += glyphWidths[fontIndex][idx] + 0;
                } else {
                    wideStates[fontIndex].onLoadProgress(colorIndex);
                    // The assignment inside the argument list runs before the later arguments are
                    // evaluated. This means the width lookup here, and the one on the next line,
                    // already use the wide-table index.
                    painter.drawImageRegion(wideStates[fontIndex], x, y, wideGlyphOffsets[fontIndex][idx -= 94], 0, wideGlyphWidths[fontIndex][idx], wideLineHeights[fontIndex], 0, 1);
                    x += wideGlyphWidths[fontIndex][idx] + 0;
                }
            }
        }
    }

    /**
     * Mode 2, or text that fits on one page, shows everything. For example, viewHeight 100 with
     * font 0 gives 100 / 17 = 5 lines per page. The early return leaves any scroll request flag
     * set.
     */
    public void updateScrollState(String text, ViewConfig layout) {
        lineCount = wrapText(text, layout);
        linesPerPage = layout.viewHeight / lineSpacings[fontIndex];
        if (alignment == 2 || lineCount <= linesPerPage) {
            firstVisibleLine = 0;
            endVisibleLine = lineCount;
            return;
        }
        if (scrollUpRequested) {
            if (alignment == 0) {
                // Mode 0 moves three lines forward but never past the last full page. For example,
                // with 20 lines, 5 per page and an offset of 14, 14 + 3 + 5 >= 20, so the offset
                // becomes 15.
                if (scrollOffset + 3 + linesPerPage >= lineCount) {
                    scrollOffset = lineCount - linesPerPage;
                } else {
                    scrollOffset += 3;
                }
            } else if (alignment == 1 && endVisibleLine != lineCount) {
                // Mode 1 pages forward. For example, with 20 lines and 5 per page, [5,10) becomes
                // [10,15). From [10,15), 15 + 5 >= 20, so the last page becomes [14,20) and
                // repeats one line.
                if (endVisibleLine + linesPerPage >= lineCount) {
                    firstVisibleLine = endVisibleLine - 1;
                    endVisibleLine = lineCount;
                } else {
                    firstVisibleLine = endVisibleLine;
                    endVisibleLine = firstVisibleLine + linesPerPage;
                }
            }
            scrollUpRequested = false;
        } else if (scrollDownRequested) {
            if (alignment == 0) {
                if (scrollOffset <= 0) {
                    scrollOffset = 0;
                } else {
                    // For example, an offset of 6 goes back to 3.
                    scrollOffset -= 3;
                }
            } else if (alignment == 1 && firstVisibleLine != 0) {
                // Paging back from [5,10) with 5 per page gives 0 as the start, so the window
                // becomes [0,5). From [15,20) it becomes [10,15).
                if (firstVisibleLine - linesPerPage <= 0) {
                    firstVisibleLine = 0;
                    endVisibleLine = firstVisibleLine + linesPerPage;
                } else {
                    endVisibleLine = firstVisibleLine;
                    firstVisibleLine = endVisibleLine - linesPerPage;
                }
            }
            scrollDownRequested = false;
        }
        if (alignment == 0) {
            firstVisibleLine = scrollOffset;
            endVisibleLine = firstVisibleLine + linesPerPage;
        } else if (firstVisibleLine == 0) {
            endVisibleLine = firstVisibleLine + linesPerPage;
        }
    }

    public int getTopPadding() {
        return 0;
    }

    /**
     * Greedy word wrap. carry holds the characters since the last committed point, and current
     * holds the text committed to the line so far. Lines are appended to lines, and their count is
     * returned. Empty text gives 0, and a trailing '\n' adds no empty line.
     */
    public int wrapText(String text, ViewConfig layout) {
        int width = 0;
        String carry = "";
        boolean spaceSeen = false;
        boolean pendingBreak = false;
        String current = "";
        int lineCount = 0;
        int startIdx = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == ' ') {
                // A space commits the pending word to current only while the line still fits.
                // startIdx records where to resume if a later character overflows.
                if (width <= layout.viewWidth) {
                    current = current + carry;
                    startIdx = i;
                }
                width += spaceWidth;
                carry = "";
                spaceSeen = true;
            } else {
                // A '\n' also reaches this lookup. Its width is added, but the line break on the
                // next check resets width anyway.
                int idx = toGlyphIndex(c);
                if (idx + 33 <= 126) {
                    width += glyphWidths[fontIndex][idx] + 0;
                } else {
                    width += wideGlyphWidths[fontIndex][idx - 94] + 0;
                }
            }
            // The break check runs after the character's width is added, so a line breaks as soon
            // as its measured width exceeds viewWidth.
            if (c == '\n' || width > layout.viewWidth) {
                // overflow after a space: restart the next line right after that space
                if (c != '\n' && spaceSeen) {
                    i = startIdx;
                } else {
                    current = current + carry;
                    // A word wider than the view breaks here, and the character that overflowed
                    // is read again at the start of the next line.
                    if (c != '\n' && carry.length() > 0) {
                        // When carry is empty, the overflowing character is not reread. A single
                        // glyph wider than the view is therefore dropped rather than retried
                        // endlessly.
                        i--;
                    }
                }
                lines.addElement(current);
                width = 0;
                lineCount++;
                carry = "";
                pendingBreak = false;
                current = "";
                spaceSeen = false;
            } else {
                // Characters that fit, including spaces, are held in carry until the next space or
                // break commits them.
                carry = carry + c;
                pendingBreak = true;
            }
        }
        String finalLine = current + carry;
        // pendingBreak is true only when characters were added after the last break, which is what
        // makes empty or '\n'-terminated text add no extra line.
        if (pendingBreak) {
            lines.addElement(finalLine);
            lineCount++;
        }
        return lineCount;
    }

    public int getScrollStep() {
        return 1;
    }

    /**
     * Right-aligns each line by placing its end at x + viewWidth. For example, a 21-wide line in a
     * view 100 wide starts at x + 79.
     */
    public void drawRightAligned(String text, int x, int y, ViewConfig layout, Painter painter) {
        for (int i = firstVisibleLine; i < endVisibleLine; i++) {
            String line = (String) lines.elementAt(i);
            int lineWidth = measureWidth(line.toCharArray(), fontIndex);
            int drawX = (layout.viewWidth - lineWidth) + x;
            drawLine(line, drawX, y, painter);
            y += lineSpacings[fontIndex];
        }
        drawDecorations(x, y, layout, painter);
        lines.removeAllElements();
    }

    /**
     * Draws every visible line starting at x, one spacing apart.
     */
    public void drawLeftAligned(String text, int x, int y, ViewConfig layout, Painter painter) {
        for (int i = firstVisibleLine; i < endVisibleLine; i++) {
            String line = (String) lines.elementAt(i);
            drawLine(line, x, y, painter);
            y += lineSpacings[fontIndex];
        }
        drawDecorations(x, y, layout, painter);
        lines.removeAllElements();
    }

    public int getLineHeight(int fontIndex) {
        return lineHeights[fontIndex];
    }

    /**
     * The two request flags are mutually exclusive. updateScrollState clears the flag once it has
     * been applied.
     */
    public void requestScrollUp() {
        scrollUpRequested = true;
        scrollDownRequested = false;
    }

    /**
     * Font 0 gives 'W' (10) + '<' (6) = 16.
     */
    public int measureMaxWidth(int fontIndex) {
        return measureWidth("W<".toCharArray(), fontIndex);
    }

    public void requestScrollDown() {
        scrollUpRequested = false;
        scrollDownRequested = true;
    }

    /**
     * Maps '!' (33) to 0 and characters up to 255 onward from there. Anything below 33 or above
     * 255, including '\n', becomes 127, which falls in the wide range at slot 33.
     */
    public int toGlyphIndex(int c) {
        if (c < 33 || c > 255) {
            return 127;
        }
        return c - 33;
    }

    /**
     * Counts '\n' and '~' bytes up to the '#' terminator. CR bytes are not counted, so CRLF
     * endings count once per entry.
     */
    public int countResourceLines(int resourceId) {
        byte[] data = ResourceManager.getBytes(resourceId);
        ByteArrayInputStream stream = new ByteArrayInputStream(data);
        int c = stream.read();
        int count = 0;
        while ((char) c != '#') {
            if ((char) c == '\n' || (char) c == '~') {
                count++;
            }
            c = stream.read();
        }
        return count;
    }

    /**
     * Returns to the first page and empties the wrapped lines. The constructor calls this method.
     */
    public void reset() {
        firstVisibleLine = 0;
        endVisibleLine = 0;
        scrollOffset = 0;
        scrollUpRequested = false;
        lines.removeAllElements();
    }

    public ViewConfig layoutParams;

    public TextRenderer() {
        // Each basic atlas x offset is the previous offset plus the previous glyph's width. For
        // example, for font 0, 0 + 3 = 3, then 3 + 8 = 11.
        glyphOffsets[0] = new int[]{0, 3, 11, 19, 25, 34, 43, 47, 52, 57, 65, 72, 76, 82, 85, 93, 99, 102, 108, 114, 121, 127, 133, 138, 144, 150, 154, 157, 163, 169, 175, 181, 190, 198, 206, 214, 222, 230, 238, 246, 254, 262, 269, 276, 283, 293, 301, 309, 317, 325, 333, 341, 349, 357, 365, 375, 382, 389, 397, 402, 410, 415, 421, 427, 431, 438, 445, 451, 458, 465, 472, 479, 486, 489, 496, 503, 509, 519, 526, 533, 540, 547, 553, 560, 567, 574, 582, 593, 600, 607, 615, 621, 624, 630, 638};
        glyphIds[0] = new int[glyphOffsets[0].length];
        glyphWidths[0] = new int[]{3, 8, 8, 6, 9, 9, 4, 5, 5, 8, 7, 4, 6, 3, 8, 6, 3, 6, 6, 7, 6, 6, 5, 6, 6, 4, 3, 6, 6, 6, 6, 9, 8, 8, 8, 8, 8, 8, 8, 8, 8, 7, 7, 7, 10, 8, 8, 8, 8, 8, 8, 8, 8, 8, 10, 7, 7, 8, 5, 8, 5, 6, 6, 4, 7, 7, 6, 7, 7, 7, 7, 7, 3, 7, 7, 6, 10, 7, 7, 7, 7, 6, 7, 7, 7, 8, 11, 7, 7, 8, 6, 3, 6, 8, 11};
        lineHeights[0] = 16;
        wideGlyphOffsets[0] = new int[]{0, 19, 0, 0, 0, 30, 0, 625, 632, 638, 645, 652, 0, 534, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 547, 0, 0, 0, 0, 42, 0, 45, 0, 0, 0, 0, 0, 8, 0, 52, 560, 566, 572, 582, 61, 0, 0, 0, 0, 592, 598, 605, 612, 618, 0, 0, 0, 0, 66, 75, 82, 89, 96, 103, 110, 117, 124, 136, 144, 152, 160, 168, 176, 185, 194, 203, 212, 221, 229, 236, 243, 250, 257, 264, 272, 279, 286, 293, 300, 307, 314, 321, 328, 335, 342, 349, 356, 363, 370, 383, 391, 398, 405, 412, 419, 424, 429, 435, 441, 448, 455, 462, 469, 476, 483, 490, 499, 506, 513, 520, 527, 0, 0, 0};
        wideGlyphWidths[0] = new int[]{8, 11, 8, 8, 8, 12, 8, 6, 6, 6, 6, 5, 8, 13, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 13, 8, 8, 8, 8, 3, 8, 7, 8, 8, 8, 8, 8, 11, 8, 9, 6, 6, 10, 10, 5, 8, 8, 8, 8, 6, 6, 6, 6, 6, 8, 8, 8, 8, 9, 7, 7, 7, 7, 7, 7, 7, 12, 8, 8, 8, 8, 8, 9, 9, 9, 9, 9, 8, 7, 7, 7, 7, 7, 8, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 13, 8, 7, 7, 7, 7, 5, 5, 6, 6, 7, 7, 7, 7, 7, 7, 7, 9, 7, 7, 7, 7, 7, 8, 8, 8};
        wideLineHeights[0] = 16;
        lineSpacings[0] = lineHeights[0] + 1;
        glyphOffsets[1] = new int[]{0, 4, 9, 25, 41, 57, 77, 80, 87, 94, 105, 116, 120, 127, 131, 140, 156, 168, 184, 200, 216, 0, 16, 32, 48, 64, 68, 72, 77, 85, 90, 106, 115, 131, 147, 163, 179, 195, 210, 0, 16, 21, 35, 50, 62, 80, 95, 111, 127, 143, 159, 175, 191, 206, 222, 0, 15, 31, 48, 53, 62, 67, 74, 86, 90, 103, 116, 129, 142, 155, 164, 177, 190, 194, 199, 211, 215, 0, 12, 25, 38, 51, 63, 76, 85, 97, 110, 125, 137, 150, 164, 172, 175, 183, 194};
        // Row y positions for font 1 step by 18, its line height. The x offsets in glyphOffsets[1]
        // restart at 0 at glyphs 21, 39, 55 and 77, the same indices where these rows change.
        int[] rowOffsets = new int[95];
        rowOffsets[0] = 0;
        rowOffsets[1] = 0;
        rowOffsets[2] = 0;
        rowOffsets[3] = 0;
        rowOffsets[4] = 0;
        rowOffsets[5] = 0;
        rowOffsets[6] = 0;
        rowOffsets[7] = 0;
        rowOffsets[8] = 0;
        rowOffsets[9] = 0;
        rowOffsets[10] = 0;
        rowOffsets[11] = 0;
        rowOffsets[12] = 0;
        rowOffsets[13] = 0;
        rowOffsets[14] = 0;
        rowOffsets[15] = 0;
        rowOffsets[16] = 0;
        rowOffsets[17] = 0;
        rowOffsets[18] = 0;
        rowOffsets[19] = 0;
        rowOffsets[20] = 0;
        rowOffsets[21] = 18;
        rowOffsets[22] = 18;
        rowOffsets[23] = 18;
        rowOffsets[24] = 18;
        rowOffsets[25] = 18;
        rowOffsets[26] = 18;
        rowOffsets[27] = 18;
        rowOffsets[28] = 18;
        rowOffsets[29] = 18;
        rowOffsets[30] = 18;
        rowOffsets[31] = 18;
        rowOffsets[32] = 18;
        rowOffsets[33] = 18;
        rowOffsets[34] = 18;
        rowOffsets[35] = 18;
        rowOffsets[36] = 18;
        rowOffsets[37] = 18;
        rowOffsets[38] = 18;
        rowOffsets[39] = 36;
        rowOffsets[40] = 36;
        rowOffsets[41] = 36;
        rowOffsets[42] = 36;
        rowOffsets[43] = 36;
        rowOffsets[44] = 36;
        rowOffsets[45] = 36;
        rowOffsets[46] = 36;
        rowOffsets[47] = 36;
        rowOffsets[48] = 36;
        rowOffsets[49] = 36;
        rowOffsets[50] = 36;
        rowOffsets[51] = 36;
        rowOffsets[52] = 36;
        rowOffsets[53] = 36;
        rowOffsets[54] = 36;
        rowOffsets[55] = 54;
        rowOffsets[56] = 54;
        rowOffsets[57] = 54;
        rowOffsets[58] = 54;
        rowOffsets[59] = 54;
        rowOffsets[60] = 54;
        rowOffsets[61] = 54;
        rowOffsets[62] = 54;
        rowOffsets[63] = 54;
        rowOffsets[64] = 54;
        rowOffsets[65] = 54;
        rowOffsets[66] = 54;
        rowOffsets[67] = 54;
        rowOffsets[68] = 54;
        rowOffsets[69] = 54;
        rowOffsets[70] = 54;
        rowOffsets[71] = 54;
        rowOffsets[72] = 54;
        rowOffsets[73] = 54;
        rowOffsets[74] = 54;
        rowOffsets[75] = 54;
        rowOffsets[76] = 54;
        rowOffsets[77] = 72;
        rowOffsets[78] = 72;
        rowOffsets[79] = 72;
        rowOffsets[80] = 72;
        rowOffsets[81] = 72;
        rowOffsets[82] = 72;
        rowOffsets[83] = 72;
        rowOffsets[84] = 72;
        rowOffsets[85] = 72;
        rowOffsets[86] = 72;
        rowOffsets[87] = 72;
        rowOffsets[88] = 72;
        rowOffsets[89] = 72;
        rowOffsets[90] = 72;
        rowOffsets[91] = 72;
        rowOffsets[92] = 72;
        rowOffsets[93] = 72;
        rowOffsets[94] = 72;
        glyphIds[1] = rowOffsets;
        glyphWidths[1] = new int[]{4, 5, 16, 16, 16, 20, 3, 7, 7, 11, 11, 4, 7, 4, 9, 16, 12, 16, 16, 16, 16, 16, 16, 16, 16, 4, 4, 5, 8, 5, 16, 9, 16, 16, 16, 16, 16, 15, 16, 16, 5, 14, 15, 12, 18, 15, 16, 16, 16, 16, 16, 16, 15, 16, 19, 15, 16, 17, 5, 9, 5, 7, 12, 4, 13, 13, 13, 13, 13, 9, 13, 13, 4, 5, 12, 4, 16, 12, 13, 13, 13, 12, 13, 9, 12, 13, 15, 12, 13, 14, 8, 3, 8, 11, 9};
        lineHeights[1] = 18;
        wideGlyphOffsets[1] = new int[]{0, 17, 0, 0, 0, 26, 0, 639, 643, 647, 651, 655, 0, 566, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 578, 0, 0, 0, 0, 36, 0, 40, 0, 0, 0, 0, 0, 8, 0, 48, 589, 595, 601, 610, 58, 0, 0, 0, 0, 619, 623, 627, 631, 635, 0, 0, 0, 0, 63, 73, 80, 88, 96, 104, 112, 120, 128, 140, 148, 156, 164, 172, 180, 188, 196, 204, 212, 221, 229, 237, 245, 253, 261, 269, 277, 285, 293, 301, 309, 317, 325, 333, 341, 349, 357, 365, 373, 381, 389, 401, 409, 417, 425, 433, 441, 446, 451, 457, 463, 471, 479, 487, 495, 503, 511, 519, 526, 534, 542, 550, 558, 0, 0, 0};
        wideGlyphWidths[1] = new int[]{8, 9, 8, 8, 8, 10, 8, 4, 4, 4, 4, 4, 8, 12, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 11, 8, 8, 8, 8, 4, 8, 8, 8, 8, 8, 8, 8, 9, 8, 10, 6, 6, 9, 9, 5, 8, 8, 8, 8, 4, 4, 4, 4, 4, 8, 8, 8, 8, 10, 7, 8, 8, 8, 8, 8, 8, 12, 8, 8, 8, 8, 8, 8, 8, 8, 8, 9, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 12, 8, 8, 8, 8, 8, 5, 5, 6, 6, 8, 8, 8, 8, 8, 8, 8, 7, 8, 8, 8, 8, 8, 8, 8, 8};
        wideLineHeights[1] = 16;
        lineSpacings[1] = lineHeights[1] + 1;
        layoutParams = new ViewConfig();
        reset();
    }

}

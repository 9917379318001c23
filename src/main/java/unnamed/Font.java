package unnamed;

import android.graphics.Paint;

/**
 * A font: the paint that text is drawn with. Face, style and size take the MIDP values (style 1
 * bold; size 8 small, 0 medium, 16 large).
 */
public class Font {

    private static Font defaultFont;
    private final Paint paint = new Paint();

    public static Font getDefault() {
        if (defaultFont == null) {
            defaultFont = new Font();
        }
        return defaultFont;
    }

    public static Font getFont(int face, int style, int size) {
        Font font = new Font();
        font.paint.setFakeBoldText((style & 1) != 0);
        font.paint.setTextSize(size == 8 ? 12 : size == 16 ? 20 : 16);
        return font;
    }

    public Paint getPaint() {
        return paint;
    }
}

/*
 * Wraps an Android Canvas and one Paint to draw rectangles and image regions with clipping, colour
 * and an accumulated translation. setCanvas must come before drawing; it calls reset, which drops
 * saved clips and restores black paint, the default font and an identity matrix. translate keeps
 * translateX and translateY in step with the canvas, so setClip and drawRegion can turn local
 * coordinates into device ones. drawRegion picks one of eight flip or turn matrices, shifts it
 * back onto the target box with translateForTransform, and restores the matrix afterwards. The
 * static scratch rectangles, region and matrices are shared by every instance, so their contents
 * last only until the next call.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;

// Represents a drawing context for rendering operations
public class GraphicsContext {
    private Canvas canvas;
    /**
     * Scratch objects reused by every call and every instance; a value read from them is valid
     * only until the next call that writes them.
     */
    private static final Region tmpRegion = new Region();
    private Font font;
    private static final RectF tmpRectF = new RectF();
    private static final Rect srcRect = new Rect();
    private static final Rect dstRect = new Rect();
    private Paint paint;
    /**
     * Sum of all translate calls since the last reset; setClip and drawRegion add it to map local
     * coordinates to device coordinates.
     */
    public int translateX;
    private int state = 0;
    public int translateY;
    protected int clipY = 0;
    /**
     * Dash pattern of two pixels drawn, two skipped, starting at phase zero.
     */
    public static final PathEffect dashedStroke = new DashPathEffect(new float[] { 2.0F, 2.0F }, 0.0F);
    public static final PathEffect noStroke = null;
    private static final Path tmpPath = new Path();
    /**
     * Holds the canvas matrix while drawRegion applies a transform; reset also clears it to
     * identity, so it is not a lasting copy.
     */
    private static final Matrix savedMatrix = new Matrix();
    /**
     * Entry i is the pure flip or turn for transform i, built once for the class.
     */
    private static final Matrix[] transformMatrices = createTransformMatrices();
    private static char[] charBuffer = new char[256];
    /**
     * Returned by getTransformMatrix and overwritten on every call, so callers must use it before
     * asking again.
     */
    private static final Matrix transformMatrix = new Matrix();
    private static final PorterDuffXfermode srcXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC);

    /**
     * Antialiasing, dithering and bitmap filtering are off, so bitmaps and edges stay pixel-exact.
     */
    public GraphicsContext(Canvas canvas) {
        this.paint = new Paint();
        this.paint.setAntiAlias(false);
        this.paint.setDither(false);
        this.paint.setFilterBitmap(false);
        this.setCanvas(canvas);
        AndroidDisplay.attach(this);
    }

    // Moves the transformed region back to its target position
    protected static void translateForTransform(int transform, Matrix matrix, int x, int y, int width, int height) {
        float dx = 0.0F;
        float dy = 0.0F;
        switch(transform) {
            case 0:
                dy = 0.0F;
                break;
            case 1:
                dy = (float)((y << 1) + height);
                break;
            case 2:
                dx = (float)((x << 1) + width);
                dy = 0.0F;
                break;
            case 3:
                dx = (float)((x << 1) + width);
                dy = (float)((y << 1) + height);
                break;
            case 4:
                dx = (float)(x - y);
                dy = (float)(y - x);
                break;
            case 5:
                dx = (float)(height + y + x);
                dy = (float)(y - x);
                break;
            case 6:
                dx = (float)(x - y);
                dy = (float)(width + x + y);
                break;
            case 7:
                dx = (float)(height + x + y);
                dy = (float)(width + x + y);
                break;
            default:
                throw new IllegalArgumentException("Invalid transformation: " + transform);
        }

        matrix.postTranslate(dx, dy);
    }

    /**
     * Transform 0 leaves the canvas alone and returns false, so the caller skips the restore.
     * Otherwise the current matrix is kept in savedMatrix before the concat, and the caller must
     * put it back before another transform overwrites it.
     */
    private boolean applyTransform(int transform, int x, int y, int width, int height) {
        boolean transformed = transform != 0;
        if(transformed) {
            this.canvas.getMatrix(savedMatrix);
            Matrix matrix = getTransformMatrix(transform, x, y, width, height);
            this.canvas.concat(matrix);
        }

        return transformed;
    }

    private void reset() {
        // Drops any clip that setClip saved.
        this.canvas.restoreToCount(1);
        this.font = Font.getDefault();
        this.paint.setColor(Color.BLACK);
        this.paint.setPathEffect(null);
        this.translateX = 0;
        this.translateY = 0;
        savedMatrix.reset();
        this.canvas.setMatrix(savedMatrix);
    }

    /**
     * Transform 1 flips vertically, 2 mirrors, 3 turns 180 degrees, 5 and 6 turn 90 and 270
     * degrees, and 4 and 7 mirror and then turn 270 and 90 degrees.
     */
    private static Matrix[] createTransformMatrices() {
        Matrix[] matrices = new Matrix[8];

        for(int i = 0; i < 8; ++i) {
            Matrix matrix = new Matrix();
            matrices[i] = matrix;
            switch(i) {
                case 0:
                default:
                    break;
                case 1:
                    matrix.setScale(1.0F, -1.0F);
                    break;
                case 2:
                    matrix.setScale(-1.0F, 1.0F);
                    break;
                case 3:
                    matrix.setRotate(180.0F);
                    break;
                case 4:
                    matrix.setScale(-1.0F, 1.0F);
                    matrix.postRotate(270.0F);
                    break;
                case 5:
                    matrix.setRotate(90.0F);
                    break;
                case 6:
                    matrix.setRotate(270.0F);
                    break;
                case 7:
                    matrix.setScale(-1.0F, 1.0F);
                    matrix.postRotate(90.0F);
            }
        }

        return matrices;
    }

    /**
     * The table index is masked to 0 to 7, but the unmasked value goes to translateForTransform,
     * which throws for anything outside that range.
     */
    public static Matrix getTransformMatrix(int transform, int x, int y, int width, int height) {
        transformMatrix.set(transformMatrices[transform & 7]);
        translateForTransform(transform, transformMatrix, x, y, width, height);
        return transformMatrix;
    }

    /**
     * Bit 8 shifts left by the full width and bit 1 by half; bit 8 wins when both are set. Unary
     * minus binds before the shift, so width 21 with bit 1 gives -11.
     */
    static int anchorOffsetX(int anchor, int width) {
        return anchor == 0?0:((anchor & 8) != 0?-width:((anchor & 1) != 0?-width >> 1:0));
    }

    /**
     * Bit 32 shifts up by the full height; otherwise bit 2 or bit 64 shifts up by half, so height
     * 15 gives -8. Anchor 0, or none of these bits, gives 0.
     */
    static int anchorOffsetY(int anchor, int height) {
        return anchor == 0?0:((anchor & 32) != 0?-height:((anchor & 2) == 0 && (anchor & 64) == 0?0:-height >> 1));
    }

    /**
     * Any canvas, even a reused one, starts again with no saved clip, no translation and black
     * paint.
     */
    public void setCanvas(Canvas canvas) {
        this.canvas = canvas;
        this.reset();
    }

    /**
     * Draws only the outline of the box from (x, y) to (x+width, y+height); with no canvas set
     * nothing is drawn.
     */
    public void drawRect(int x, int y, int width, int height) {
        if(this.canvas != null) {
            this.paint.setStyle(Paint.Style.STROKE);
            srcRect.set(x, y, x + width, y + height);
            this.canvas.drawRect(srcRect, this.paint);
        }

    }

    /**
     * With full alpha the region is copied straight with drawBitmap. Otherwise the whole image is
     * drawn through its drawable with that alpha, shifted by -srcX and -srcY and clipped to the
     * target box so only the region shows; the earlier clip is kept first and put back at the end.
     */
    public void drawRegion(GameImage image, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor) {
        int alpha = this.getAlpha();
        boolean translucent = alpha != 255;
        // Transforms 4 to 7 turn the region a quarter, so the anchored box is height by width.
        boolean turned = (transform & 4) != 0;
        // Example: width 30, height 10, transform 5 and anchor 8|32 give a 10 by 30 box, so x
        // moves by -10 and y by -30.
        x += anchorOffsetX(anchor, turned ? height : width);
        y += anchorOffsetY(anchor, turned ? width : height);
        if(translucent) {
            // Clip bounds come back in translated coordinates; adding the translation gives device
            // coordinates, which clipRegion takes as given without the matrix. They are read
            // before applyTransform so the turn cannot change them.
            this.canvas.getClipBounds(srcRect);
            tmpRegion.set(srcRect.left + this.translateX, srcRect.top + this.translateY, srcRect.right + this.translateX, srcRect.bottom + this.translateY);
        }

        boolean transformed = this.applyTransform(transform, x, y, width, height);
        if(!translucent) {
            dstRect.set(x, y, x + width, y + height);
            srcRect.set(srcX, srcY, srcX + width, srcY + height);
            this.canvas.drawBitmap(image.getBitmap(), srcRect, dstRect, this.paint);
        } else {
            this.canvas.clipRect(x, y, x + width, y + height);
            x -= srcX;
            y -= srcY;
            BitmapDrawable drawable = image.getDrawable();
            drawable.setAlpha(alpha);
            drawable.setBounds(x, y, x + image.getWidth(), y + image.getHeight());
            drawable.draw(this.canvas);
        }

        if(transformed) {
            this.canvas.setMatrix(savedMatrix);
        }

        if(translucent) {
            // REPLACE drops the box clip set above and restores the clip captured before drawing.
            this.canvas.clipRegion(tmpRegion, Region.Op.REPLACE);
        }

    }

    /**
     * The style is set on each call because drawRect and fillRect share one Paint.
     */
    public void fillRect(int x, int y, int width, int height) {
        if(this.canvas != null) {
            this.paint.setStyle(Paint.Style.FILL);
            this.canvas.drawRect((float)x, (float)y, (float)(x + width), (float)(y + height), this.paint);
        }

    }

    public int getAlpha() {
        return this.paint.getAlpha();
    }

    /**
     * Each clip getter queries the canvas again into the shared srcRect and reports the bounds in
     * translated coordinates; with no canvas it returns 0.
     */
    public int getClipHeight() {
        int height = 0;
        if(this.canvas != null) {
            this.canvas.getClipBounds(srcRect);
            height = srcRect.height();
        }

        return height;
    }

    public int getClipWidth() {
        int width = 0;
        if(this.canvas != null) {
            this.canvas.getClipBounds(srcRect);
            width = srcRect.width();
        }

        return width;
    }

    public int getClipX() {
        int left = 0;
        if(this.canvas != null) {
            this.canvas.getClipBounds(srcRect);
            left = srcRect.left;
        }

        return left;
    }

    public int getClipY() {
        int top = 0;
        if(this.canvas != null) {
            this.canvas.getClipBounds(srcRect);
            top = srcRect.top;
        }

        return top;
    }

    public void setClip(int x, int y, int width, int height) {
        if(this.canvas != null) {
            // The clip replaces the previous one: it is set on the untranslated canvas, so the
            // translation is added here by hand and put back afterwards.
            x += this.translateX;
            y += this.translateY;
            // restoreToCount(1) undoes the previous setClip's save, and the new save lets the next
            // setClip or reset drop this clip.
            this.canvas.restoreToCount(1);
            this.canvas.save();
            // An identity matrix makes clipRect work in device coordinates: with translation (10,
            // 5), setClip(0, 0, 50, 20) clips x 10 to 60 and y 5 to 25. Only the translation is
            // put back afterwards, so any other matrix is lost.
            this.canvas.setMatrix(null);
            this.canvas.clipRect(x, y, x + width, y + height);
            this.canvas.translate((float)this.translateX, (float)this.translateY);
        }

    }

    public void setColor(int color) {
        if(this.canvas != null) {
            // Alpha is forced to 255, so 0x00FF0000 becomes 0xFFFF0000; the font paint gets the
            // same colour so text matches shapes.
            color |= -16777216;
            this.paint.setColor(color);
            this.font.getPaint().setColor(color);
        }

    }

    /**
     * Keeps translateX and translateY equal to the canvas translation since the last reset, which
     * setClip and drawRegion rely on; with no canvas nothing changes.
     */
    public void translate(int dx, int dy) {
        if(this.canvas != null) {
            this.translateX += dx;
            this.translateY += dy;
            this.canvas.translate((float)dx, (float)dy);
        }

    }
}

/*
 * Wraps an Android Bitmap and builds images from encoded bytes, ARGB pixel arrays or a blank size.
 * Each new image is registered with AndroidDisplay. Drawing into an image goes through
 * getGraphics, which needs a mutable bitmap, and display code receives a lazily built, unfiltered
 * BitmapDrawable.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

/**
 * GameImage - image backed by an Android Bitmap, with a drawing context
 * when the bitmap is mutable.
 */
public class GameImage {

    private Bitmap bitmap;
    private GraphicsContext graphics;
    private Canvas canvas;
    private BitmapDrawable drawable;

    /**
     * Only a mutable bitmap gets a canvas and graphics context; for an immutable one both stay
     * null.
     */
    protected GameImage(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (bitmap.isMutable()) {
            canvas = new Canvas(bitmap);
            graphics = new GraphicsContext(canvas);
        }

        AndroidDisplay.attach(this);
    }

    public static GameImage createBlank(int width, int height, Bitmap.Config config) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        // Starts the blank image as opaque white.
        bitmap.eraseColor(0xffffffff);
        return new GameImage(bitmap);
    }

    public static GameImage createImage(byte[] buffer, int offset, int length) {
        GameImage image;

        final int inputLength = buffer.length;
        // Only the end of the range is checked against the buffer length.
        if (offset + length > inputLength)
            throw new ArrayIndexOutOfBoundsException("Failed to create image, invalid offset/length: " +
                    offset + " + " + length + " > " + inputLength);
        Bitmap bitmap = BitmapFactory.decodeByteArray(buffer, offset, length);

        // When the platform decoder returns null, PngDecoder is tried if the bytes look like PNG;
        // anything else is rejected.
        if (bitmap != null) {
            image = new GameImage(bitmap);
        } else if (PngDecoder.isPng(buffer, offset, length)) {
            image = new PngDecoder(buffer, offset, length).toImage();
        } else {
            throw new IllegalArgumentException("Failed to decode image!");
        }

        return image;
    }

    public static GameImage createRGBImage(int[] rgb, int width, int height, boolean processAlpha) {
        if (processAlpha) {
            // Alpha is kept only if some pixel is not fully opaque; an all-opaque array goes to
            // RGB_565, which stores 16 bits per pixel and no alpha channel.
            processAlpha = GameImage.hasAlpha(rgb);
        }
        Bitmap bitmap;
        try {
            bitmap = Bitmap.createBitmap(rgb, width, height,
                    processAlpha ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        } catch (Throwable t) {
            System.out.println("Exception in createRGBImage: " + (rgb == null ? (Object) rgb : (Object) (rgb.length + " " + width + " " + height)));
            t.printStackTrace();
            bitmap = null;
        }
        return new GameImage(bitmap);
    }

    public static boolean hasAlpha(int[] rgb) {
        boolean hasAlpha = false;
        // Scans from the last pixel and stops at the first whose top byte is not 0xff. Example: a
        // pixel of 0x80ff0000 makes the result true.
        for (int i = rgb.length - 1; i >= 0; i--) {
            if ((rgb[i] & 0xff000000) != 0xff000000) {
                hasAlpha = true;
                break;
            }
        }
        return hasAlpha;
    }

    public GraphicsContext getGraphics() {
        // Rebinds the canvas on each call before handing out the shared context.
        graphics.setCanvas(canvas);
        return graphics;
    }

    protected BitmapDrawable getDrawable() {
        // Built once and reused; dithering, anti-aliasing and filtering are turned off so scaled
        // pixels keep hard edges.
        if (drawable == null) {
            drawable = new BitmapDrawable(bitmap);
            drawable.setDither(false);
            drawable.setAntiAlias(false);
            drawable.setFilterBitmap(false);
        }
        return drawable;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getHeight() {
        return bitmap.getHeight();
    }

    public int getWidth() {
        return bitmap.getWidth();
    }
}

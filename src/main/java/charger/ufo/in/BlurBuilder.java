/*
 * Draws a view's background into a bitmap and blurs it. The image is first scaled down, then run
 * through alternating horizontal and vertical box-blur passes over an int pixel array, and the
 * smaller blurred bitmap is returned. Each pass reads one array and writes the other, so the two
 * buffers trade roles on every pass.
 */
package charger.ufo.in;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Makes a blurred copy of a view's background (the blurred header behind a profile picture).
 * Plain Java box blur on a scaled-down copy; never returns null.
 */
public class BlurBuilder {

    private static final float BITMAP_SCALE = 0.4f;
    private static final int BLUR_RADIUS = 6;
    private static final int BLUR_PASSES = 2;

    public static Bitmap blur(View v) {
        int width = v.getWidth();
        int height = v.getHeight();
        Drawable background = v.getBackground();
        // A view that has not been laid out has zero size, so the drawable's own size is tried
        // next. A null background leaves the new bitmap transparent, and a size that is still
        // unknown falls back to 1x1, so createBitmap never gets a zero dimension.
        if ((width <= 0 || height <= 0) && background != null) {
            width = background.getIntrinsicWidth();
            height = background.getIntrinsicHeight();
        }
        if (width <= 0 || height <= 0) {
            width = 1;
            height = 1;
        }
        Bitmap screenshot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (background != null) {
            Canvas canvas = new Canvas(screenshot);
            background.setBounds(0, 0, width, height);
            background.draw(canvas);
        }
        return blur(screenshot);
    }

    public static Bitmap blur(Bitmap image) {
        // The output is 40% of the input size, e.g. 500x200 becomes 200x80; Math.max keeps a tiny
        // input at least one pixel wide and high.
        int width = Math.max(1, Math.round(image.getWidth() * BITMAP_SCALE));
        int height = Math.max(1, Math.round(image.getHeight() * BITMAP_SCALE));
        Bitmap small = Bitmap.createScaledBitmap(image, width, height, true);
        Bitmap output = small.copy(Bitmap.Config.ARGB_8888, true);

        int[] pixels = new int[width * height];
        int[] buffer = new int[width * height];
        output.getPixels(pixels, 0, width, 0, 0, width, height);
        // Each pass blurs rows from pixels into buffer, then columns from buffer back into pixels,
        // so after every pass the result sits in pixels, which setPixels writes out.
        for (int i = 0; i < BLUR_PASSES; i++) {
            boxBlur(pixels, buffer, width, height, BLUR_RADIUS, true);
            boxBlur(buffer, pixels, width, height, BLUR_RADIUS, false);
        }
        output.setPixels(pixels, 0, width, 0, 0, width, height);
        return output;
    }

    // one direction of a box blur: averages each pixel with its neighbours within the radius
    private static void boxBlur(int[] in, int[] out, int width, int height,
                                int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        for (int line = 0; line < lines; line++) {
            long a = 0, r = 0, g = 0, b = 0;
            int count = 0;
            // The first window spans -radius..radius with indices clamped to the line's ends, so
            // edge pixels are repeated; with radius 6, count is always 13.
            for (int k = -radius; k <= radius; k++) {
                int pos = Math.min(Math.max(k, 0), length - 1);
                int p = in[index(line, pos, width, horizontal)];
                a += (p >>> 24) & 0xff;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
                count++;
            }
            for (int pos = 0; pos < length; pos++) {
                out[index(line, pos, width, horizontal)] = (int) ((a / count) << 24
                        | (r / count) << 16 | (g / count) << 8 | (b / count));
                // After pos is written, the running sums slide one step: the pixel at pos-radius
                // leaves and the one at pos+radius+1 enters, both clamped, which gives the window
                // for pos+1 without summing it again.
                int leaving = in[index(line, Math.min(Math.max(pos - radius, 0), length - 1), width, horizontal)];
                int entering = in[index(line, Math.min(pos + radius + 1, length - 1), width, horizontal)];
                a += ((entering >>> 24) & 0xff) - ((leaving >>> 24) & 0xff);
                r += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                g += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                b += (entering & 0xff) - (leaving & 0xff);
            }
        }
    }

    private static int index(int line, int pos, int width, boolean horizontal) {
        return horizontal ? line * width + pos : pos * width + line;
    }
}

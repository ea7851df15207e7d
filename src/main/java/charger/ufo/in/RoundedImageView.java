package charger.ufo.in;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its picture cut to a circle (profile pictures, business logos).
 * Any drawable is drawn: a bitmap, a placeholder or what Picasso sets.
 */
public class RoundedImageView extends ImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Bitmap offscreen;
    private Canvas offscreenCanvas;

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (getDrawable() == null || width == 0 || height == 0) {
            return;
        }
        if (offscreen == null || offscreen.getWidth() != width
                || offscreen.getHeight() != height) {
            offscreen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            offscreenCanvas = new Canvas(offscreen);
        }
        offscreen.eraseColor(Color.TRANSPARENT);
        // let ImageView place the drawable (scale type, padding), then cut the result to a circle
        super.onDraw(offscreenCanvas);

        paint.setShader(new BitmapShader(offscreen, Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP));
        float radius = Math.min(width, height) / 2f;
        canvas.drawCircle(width / 2f, height / 2f, radius, paint);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        offscreen = null;
        offscreenCanvas = null;
    }
}

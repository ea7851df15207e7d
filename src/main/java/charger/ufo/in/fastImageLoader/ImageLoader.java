package charger.ufo.in.fastImageLoader;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Shows an image from a URL in an ImageView: the placeholder at once, then the picture when Picasso has
 * downloaded it (Picasso keeps it in memory and on disk).
 */
public class ImageLoader {

    private final Context context;

    public ImageLoader(Context context) {
        this.context = context;
    }

    public void DisplayImage(String url, int loader, ImageView imageView) {
        Picasso.with(context).load(url).placeholder(loader).into(imageView);
    }
}

/*
 * Acts as a ViewPager adapter that inflates one full-screen ImageView page per name in the list
 * and passes its loading to a single ImageLoader shared by all pages; the page view itself is the
 * key the pager tracks.
 */
package charger.ufo.in;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import charger.ufo.in.fastImageLoader.ImageLoader;

import java.util.ArrayList;

/**
 * Pages of full-screen images for FullScreenViewActivity: one page per image name, loaded from
 * the uploads folder where business and user photos are kept.
 */
public class FullScreenImageAdapter extends PagerAdapter {

    private Activity activity;
    private ArrayList<String> imagePaths;
    private LayoutInflater inflater;
    private ImageLoader imgLoader;

    public FullScreenImageAdapter(Activity activity, ArrayList<String> imagePaths) {
        this.activity = activity;
        // A null list becomes an empty one, so getCount() returns 0 instead of failing.
        this.imagePaths = imagePaths == null ? new ArrayList<String>() : imagePaths;
        imgLoader = new ImageLoader(activity);
    }

    @Override
    public int getCount() {
        return imagePaths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated page, so the pager's key and the view are the same
        // object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewLayout = inflater.inflate(R.layout.layout_fullscreen_image, container, false);
        ImageView imgDisplay = (ImageView) viewLayout.findViewById(R.id.imgDisplay);
        // The image URL is WebserviceUrl.businessMoreImage followed by the name, and the
        // placeholder shows until the image loads.
        imgLoader.DisplayImage(WebserviceUrl.businessMoreImage + imagePaths.get(position),
                R.drawable.placeholder, imgDisplay);
        // The page must be added here; destroyItem removes the same view when it leaves the
        // pager's range.
        container.addView(viewLayout);
        return viewLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}

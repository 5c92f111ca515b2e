package vn.com.mimenix.projectbase.util.image;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import vn.com.mimenix.projectbase.util.ImageDisplayOptions;

/**
 * Loads an image url into an ImageView through Universal Image Loader, with a placeholder.
 */
public class ImageLoader {

    public static void load(Context context, String url, int placeholderRes, ImageView imageView) {
        if (context == null || imageView == null) {
            return;
        }
        com.nostra13.universalimageloader.core.ImageLoader loader =
                com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
        loader.displayImage(url, imageView, ImageDisplayOptions.create(placeholderRes, context));
    }

    /**
     * Does nothing once the fragment has left its activity.
     */
    public static void load(Fragment fragment, String url, int placeholderRes, ImageView imageView) {
        if (fragment == null || !fragment.isAdded()) {
            return;
        }
        load(fragment.getActivity(), url, placeholderRes, imageView);
    }
}

package vn.com.mimenix.projectbase.util;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

/**
 * Display options of Universal Image Loader with one placeholder image.
 */
public class ImageDisplayOptions {
    /**
     * The placeholder shows while loading, for an empty url and on failure; images are cached in
     * memory and on disk and fade in.
     */
    public static DisplayImageOptions create(int placeholderRes, Context context) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholderRes)
                .showImageForEmptyUri(placeholderRes)
                .showImageOnFail(placeholderRes)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();
    }
}

package com.elnovia.fly.util;

import android.widget.ImageView;

import com.elnovia.fly.R;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Loads images (http(s) URLs or local files) through xUtils, with placeholders while loading and
 * when the url is empty or fails.
 */
public class ImageUtil {
    private static ImageOptions defaultOptions;
    private static ImageOptions headOptions;

    public static void loadImage(ImageView view, String url) {
        displayImage(view, url, getDefaultOptions());
    }

    public static void displayImage(ImageView view, String url, ImageOptions options) {
        x.image().bind(view, url, options);
    }

    /**
     * The gray placeholder image.
     */
    public static ImageOptions getDefaultOptions() {
        if (defaultOptions == null) {
            defaultOptions = new ImageOptions.Builder()
                    .setLoadingDrawableId(R.drawable.icon_gray)
                    .setFailureDrawableId(R.drawable.icon_gray)
                    .build();
        }
        return defaultOptions;
    }

    /**
     * The default avatar as placeholder, so an empty url shows the default head.
     */
    public static ImageOptions getHeadOptions() {
        if (headOptions == null) {
            headOptions = new ImageOptions.Builder()
                    .setLoadingDrawableId(R.drawable.icon_profile_student)
                    .setFailureDrawableId(R.drawable.icon_profile_student)
                    .build();
        }
        return headOptions;
    }
}

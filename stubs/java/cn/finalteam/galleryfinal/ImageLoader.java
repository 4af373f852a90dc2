/*
 * Stand-in for GalleryFinal's image-loader hook (cn.finalteam.galleryfinal), written from this app's calls:
 * the app's util.GalleryImageLoader implements it and hands it to CoreConfig.Builder.
 */
package cn.finalteam.galleryfinal;

import android.widget.ImageView;

public interface ImageLoader {
    /** Shows the image file at {@code path} in {@code imageView}. */
    void displayImage(ImageView imageView, String path);
}

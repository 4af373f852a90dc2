package com.elnovia.fly.util;

import android.widget.ImageView;

import cn.finalteam.galleryfinal.ImageLoader;

import org.xutils.x;

/**
 * GalleryFinal's image loader, backed by xUtils' image loading.
 */
public class GalleryImageLoader implements ImageLoader {

    @Override
    public void displayImage(ImageView imageView, String path) {
        x.image().bind(imageView, path);
    }
}

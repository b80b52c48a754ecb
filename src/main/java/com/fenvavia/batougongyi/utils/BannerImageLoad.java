/*
 * The banner widget calls displayImage for each entry and passes the path object, such as a URL
 * string, straight to Glide.
 */
package com.fenvavia.batougongyi.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;

/**
 * Loads each banner picture with Glide.
 */
public class BannerImageLoad extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        Glide.with(context).load(path).into(imageView);
    }
}

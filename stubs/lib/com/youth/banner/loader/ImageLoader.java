/*
 * Stand-in for com.youth.banner.loader.ImageLoader (com.youth.banner:banner, not served by any
 * registry). Written from this app's calls; holds only the member the app overrides.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/**
 * Puts one banner item's picture into the ImageView the Banner made for it. path is the item as
 * given to Banner.setImages.
 */
public abstract class ImageLoader {
    /**
     * Unlike the library class, this stub lacks createImageView and ImageLoaderInterface.
     */
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}

/*
 * Loads banner images for the banner library. Each item object is cast to MallBannerData and its
 * image URL is read. Picasso then fetches that URL into the ImageView. The drawable named
 * img_book_none is shown both for an empty URL and for a failed download.
 */
package com.quaberio.yujian.reader.app.home.page.mall;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.quaberio.yujian.reader.bean.MallBannerData;
import com.quaberio.yujian.reader.utils.ResourceUtils;
import com.youth.banner.loader.ImageLoader;

/**
 * Banner image loader; each banner item arrives as a MallBannerData in the Object parameter.
 */
public class PicassoImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {

        // A null path casts without error; any other type than MallBannerData throws
        // ClassCastException here.
        MallBannerData mallBannerData= (MallBannerData) path;
        // Starting from an empty string lets a null item fall through to the placeholder branch
        // below.
        String url="";
        if (path!=null){
            url=mallBannerData.image;
        }
        // The placeholder id is resolved from its resource type and name on every call, and both
        // branches below share it.
        int resId = ResourceUtils.getResourceId(context, "drawable", "img_book_none");
        // A missing or empty image URL shows the placeholder at once instead of starting a
        // request.
        if (TextUtils.isEmpty(url)){
            imageView.setImageResource(resId);
        }else {
            // The placeholder drawable doubles as the error image when the download fails.
            Picasso.with(context)
                    .load(url)
                    .error(resId)
                    .into(imageView);
        }
    }
}

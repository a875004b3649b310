/*
 * Stand-in for com.youth.banner.listener.OnBannerListener (com.youth.banner:banner, not served by
 * any registry). Written from this app's calls.
 */
package com.youth.banner.listener;

/**
 * Told the index (into the list given to Banner.setImages) of the banner item tapped.
 */
public interface OnBannerListener {
    void OnBannerClick(int position);
}

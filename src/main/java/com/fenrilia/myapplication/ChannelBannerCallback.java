/*
 * When home data arrives, shows or hides the banner container and attaches a SearchClickListener
 * to the info view. Mode 1 is used on success and mode 0 on error.
 */
package com.fenrilia.myapplication;

import android.view.View;

class ChannelBannerCallback implements DataManager.HomeDataCallback {
    public final ChannelBannerViews banner;

    public ChannelBannerCallback(ChannelBannerViews banner) {
        this.banner = banner;
    }

    @Override
    public final void onSuccess(HomeData homeData) {
        View searchLayout = banner.bannerContainer;
        View searchBtn = banner.bannerInfo;
        // If either view is null, nothing is changed.
        if (searchBtn == null || searchLayout == null) return;

        if (homeData.isSearch_enabled()) {
            searchLayout.setVisibility(View.VISIBLE);
            searchBtn.setOnClickListener(new SearchClickListener(banner, 1));
        } else {
            // A disabled search hides the container and attaches no listener.
            searchLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onError(String error) {
        View searchBtn = banner.bannerInfo;
        if (searchBtn == null) return;

        // On error the container is still shown with mode 0, unlike the disabled case, which hides
        // it.
        View searchLayout = banner.bannerContainer;
        if (searchLayout != null) {
            searchLayout.setVisibility(View.VISIBLE);
            searchBtn.setOnClickListener(new SearchClickListener(banner, 0));
        }
    }
}

package com.fenrilia.myapplication;

import android.view.View;

class ChannelBannerCallback implements DataManager.HomeDataCallback {
    // 捕获的外部类变量
    public final DataManager.OnDataLoadedListener final_listener;

    // 构造函数，初始化捕获的变量
    public ChannelBannerCallback(DataManager.OnDataLoadedListener listener) {
        this.final_listener = listener;
    }

    @Override
    public final void onSuccess(HomeData homeData) {
        ChannelBannerViews outerInstance = (ChannelBannerViews) final_listener;
        View searchLayout = outerInstance.bannerContainer;
        View searchBtn = outerInstance.bannerInfo;
        if (searchBtn == null || searchLayout == null) return;

        if (homeData.isSearch_enabled()) {
            searchLayout.setVisibility(View.VISIBLE);
            searchBtn.setOnClickListener(new SearchClickListener(outerInstance, 1));
        } else {
            searchLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onError(String error) {
        new Exception(error);
        ChannelBannerViews outerInstance = (ChannelBannerViews) final_listener;
        View searchBtn = outerInstance.bannerInfo;
        if (searchBtn == null) return;

        View searchLayout = outerInstance.bannerContainer;
        if (searchLayout != null) {
            searchLayout.setVisibility(View.VISIBLE);
            searchBtn.setOnClickListener(new SearchClickListener(outerInstance, 0));
        }
    }
}

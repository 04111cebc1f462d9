/*
 * Holds final references that ChannelBannerCallback reads, and is itself handed to every
 * SearchClickListener that callback creates.
 */
package com.fenrilia.myapplication;

import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Carries the activity and the two banner views from initViews to the loaded-data listener.
 */
class ChannelBannerViews implements DataManager.OnDataLoadedListener {
    public final ChannelActivity activity;
    /**
     * Either view may be null; ChannelBannerCallback checks both before use.
     */
    public final TextView bannerInfo;
    public final LinearLayout bannerContainer;

    public ChannelBannerViews(final ChannelActivity activity, final TextView bannerInfo, final LinearLayout bannerContainer) {
        this.activity = activity;
        this.bannerInfo = bannerInfo;
        this.bannerContainer = bannerContainer;
    }
}

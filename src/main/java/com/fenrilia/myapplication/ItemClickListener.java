/*
 * One click listener type serves five kinds of view, and mode decides how holder and payload are
 * cast. Modes 0 and 1 start PlayerActivity with the movie's title, type, video URL and poster as
 * extras; they differ only in which view holder's adapter supplies the context. Mode 2 switches
 * MainActivity's channel and closes its popup. Mode 3 forwards the movie to MovieAdapter's item
 * listener, and other modes open an ad link in whatever app handles it.
 */
package com.fenrilia.myapplication;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * 列表项及广告的点击事件
 * mode=0/1 → 打开播放页；2 → 切换频道；3 → 回调 MovieAdapter 的条目点击；其他 → 打开广告链接
 */
public final class ItemClickListener implements View.OnClickListener {

    public final int mode;

    /**
     * The types of holder and payload depend on mode; a mismatched pair throws ClassCastException
     * on click.
     */
    public final Object holder;
    public final Object payload;

    public ItemClickListener(Object holder, int mode, Object payload) {
        this.mode = mode;
        this.holder = holder;
        this.payload = payload;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0: {
                HomeFragment.ModuleAdapter.ItemViewHolder holder = (HomeFragment.ModuleAdapter.ItemViewHolder) this.holder;
                Movie movie = (Movie) payload;
                HomeFragment.ModuleAdapter adapter = holder.adapter;
                // Uses the same four extra keys as mode 1.
                adapter.context.startActivity(new Intent(adapter.context, PlayerActivity.class)
                    .putExtra("MOVIE_TITLE", movie.getTitle())
                    .putExtra("MOVIE_TYPE", movie.getType())
                    .putExtra("VIDEO_URL", movie.getVideoUrl())
                    .putExtra("POSTER_URL", movie.getPoster()));
                break;
            }
            case 1: {
                HomeFragment.MoviesAdapter.BannerAdapter.BannerItemViewHolder holder = (HomeFragment.MoviesAdapter.BannerAdapter.BannerItemViewHolder) this.holder;
                Movie movie = (Movie) payload;
                HomeFragment.MoviesAdapter.BannerAdapter adapter = holder.adapter;
                adapter.context.startActivity(new Intent(adapter.context, PlayerActivity.class)
                    .putExtra("MOVIE_TITLE", movie.getTitle())
                    .putExtra("MOVIE_TYPE", movie.getType())
                    .putExtra("VIDEO_URL", movie.getVideoUrl())
                    .putExtra("POSTER_URL", movie.getPoster()));
                break;
            }
            case 2: {
                MainActivity.ChannelPopupAdapter adapter = (MainActivity.ChannelPopupAdapter) this.holder;
                HomeData.NavigationItem item = (HomeData.NavigationItem) payload;
                MainActivity.ChannelPopupAdapter.OnChannelClickListener clickListener = adapter.onChannelClickListener;
                // Nothing happens, not even closing the popup, when the adapter has no channel
                // listener. The listener is only checked here, never called.
                if (clickListener != null) {
                    // The clicked view's context must be the MainActivity itself, or this cast
                    // fails.
                    MainActivity activity = (MainActivity) v.getContext();
                    String channelKey = item.getChannel_key();
                    // A null key, or re-selecting the current channel, only closes the popup.
                    // Restyling the tabs and showing the channel happen only on a real change.
                    if (channelKey != null && !channelKey.equals(activity.selectedChannel)) {
                        activity.selectedChannel = channelKey;
                        MainActivity.updateTabStyles(activity);
                        MainActivity.showChannel(activity, channelKey);
                    }
                    if (activity.channelPopup != null && activity.channelPopup.isShowing()) {
                        activity.channelPopup.dismiss();
                    }
                }
                break;
            }
            case 3: {
                MovieAdapter adapter = (MovieAdapter) this.holder;
                Movie movie = (Movie) payload;
                MovieAdapter.OnItemClickListener itemClickListener = adapter.itemClickListener;
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(movie);
                }
                break;
            }
            default: {
                PlayerActivity activity = (PlayerActivity) this.holder;
                HomeData.AdData adData = (HomeData.AdData) payload;
                String adLinkUrl = adData.getLink_url();
                // Null or empty links are ignored. Backtick characters are stripped before
                // parsing, so a link wrapped in backticks still opens.
                if (adLinkUrl != null && !adLinkUrl.isEmpty()) {
                    adLinkUrl = adLinkUrl.replace("`", "");
                    try {
                        // A failure to start the activity, such as no app for the scheme, is
                        // swallowed.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(adLinkUrl)));
                    } catch (Exception e) {
                    }
                }
                break;
            }
        }
    }
}

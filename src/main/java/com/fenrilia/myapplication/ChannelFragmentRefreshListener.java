/*
 * Handles pull-to-refresh by dropping the current page from the fragment's cache and reloading it.
 * Without a channel config, it stops the spinner and shows an error instead.
 */
package com.fenrilia.myapplication;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

class ChannelFragmentRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    private final ChannelFragment fragment;
    ChannelFragmentRefreshListener(ChannelFragment chan) {
        fragment = chan;
    }
    @Override
    public void onRefresh() {
        if (fragment.channelConfig == null) {
            fragment.showContent();
            // refreshLayout may be null, in which case there is no spinner to stop.
            if (fragment.refreshLayout != null) {
                fragment.refreshLayout.setRefreshing(false);
            }
            fragment.showError("无法获取频道配置");
            return;
        }

        // 清除当前页的缓存，强制重新加载
        fragment.pageCache.remove(fragment.currentPage);
        fragment.loadPage(fragment.currentPage);
    }
}

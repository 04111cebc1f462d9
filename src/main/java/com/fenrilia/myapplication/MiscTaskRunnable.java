/*
 * A Runnable whose run() picks one of six jobs by kind and casts target to the type that job
 * needs, so a mismatched kind and target fails with a ClassCastException. Kind 0 rebuilds
 * ChannelConfigManager.channelMap from a remote navigation menu, falls back to the bundled
 * channels.json asset, then posts a ConfigTaskRunnable outcome to the manager's main handler. The
 * other kinds advance a banner pager, touch the splash logo drawable, dismiss a non-forced upgrade
 * dialog, notify an init listener, or show a search-failure toast.
 */
package com.fenrilia.myapplication;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

/**
 * 按 kind 分派的频道配置加载、轮播翻页、升级弹窗等任务
 */
public final class MiscTaskRunnable implements Runnable {
    /**
     * Values 0 to 4 select a specific job; any other value falls to the search-failure toast.
     */
    public final int kind;
    public final Object target;

    public MiscTaskRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                Context context = (Context) target;
                Handler mainHandler = ChannelConfigManager.mainHandler;
                try {
                    // A fresh map replaces the shared one up front, and entries are put straight
                    // into it as they are parsed.
                    ChannelConfigManager.channelMap = new HashMap<>();
                    boolean remoteLoaded = false;
                    // Fetch and parse errors are swallowed here. If one is thrown after a
                    // non-empty menu was seen, remoteLoaded stays true, so a partly filled map is
                    // kept and the asset is not read.
                    try {
                        String remoteJson = ChannelConfigManager.fetchRemoteConfig();
                        Gson gson = new GsonBuilder()
                                .setLenient()
                                .serializeNulls()
                                .create();
                        HomeData homeData = gson.fromJson(remoteJson, HomeData.class);
                        if (homeData != null && homeData.getNavigation_menu() != null 
                                && !homeData.getNavigation_menu().isEmpty()) {
                            // 菜单非空即视为远程配置已加载
                            remoteLoaded = true;
                            for (HomeData.NavigationItem item : homeData.getNavigation_menu()) {
                                String channelId = item.getChannel_key();
                                // A null or empty channel_key falls back to channelId, and items
                                // that have neither are skipped.
                                if (channelId == null || channelId.isEmpty()) {
                                    channelId = item.getChannelId();
                                }
                                if (channelId != null && !channelId.isEmpty()) {
                                    ChannelConfig config = new ChannelConfig();
                                    config.id = channelId;
                                    config.name = item.getName();
                                    config.apiEndpoint = (item.getApi_endpoint() != null && !item.getApi_endpoint().isEmpty()) ?
                                            item.getApi_endpoint() : "https://api.example.com/" + channelId;
                                    // A null order becomes 0.
                                    config.order = item.getOrder() != null ? item.getOrder() : 0;
                                    // For duplicate ids in the remote menu, the later item
                                    // overwrites the earlier one.
                                    ChannelConfigManager.channelMap.put(config.id, config);
                                }
                            }
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    // The asset is read only when the remote source gave no non-empty menu, so the
                    // map is still empty at this point.
                    if (!remoteLoaded) {
                        String localJson = null;
                        try {
                            // An IOException while opening or reading leaves localJson null, so
                            // the asset step is skipped.
                            InputStream is = context.getAssets().open("channels.json");
                            byte[] buffer = new byte[is.available()];
                            is.read(buffer);
                            is.close();
                            localJson = new String(buffer, "UTF-8");
                        } catch (IOException e) {
                            // 本地文件也不存在
                        }
                        if (localJson != null && !localJson.isEmpty()) {
                            Gson gson = new GsonBuilder()
                                    .setLenient()
                                    .serializeNulls()
                                    .create();
                            // The anonymous TypeToken subclass keeps the List<ChannelConfig>
                            // element type for Gson. A malformed asset throws an unchecked Gson
                            // exception that reaches the outer catch.
                            List<ChannelConfig> configs = gson.fromJson(localJson, new ChannelConfigListToken().getType());
                            if (configs != null && !configs.isEmpty()) {
                                for (ChannelConfig config : configs) {
                                    // For duplicate ids in the asset the first entry wins, which
                                    // is the opposite of the remote path.
                                    if (!ChannelConfigManager.channelMap.containsKey(config.id)) {
                                        ChannelConfigManager.channelMap.put(config.id, config);
                                    }
                                }
                            }
                        }
                    }
                    // Outcome 1 is posted even when both sources yielded nothing and the map is
                    // empty.
                    mainHandler.post(new ConfigTaskRunnable(1));
                } catch (Exception e) {
                    // Any error outside the inner remote try, such as a bad asset file, resets the
                    // map to empty and posts outcome 2.
                    ChannelConfigManager.channelMap = new HashMap<>();
                    mainHandler.post(new ConfigTaskRunnable(2));
                }
                break;
            }
            case 1: {
                HomeFragment.MoviesAdapter.BannerViewHolder holder = (HomeFragment.MoviesAdapter.BannerViewHolder) target;
                if (holder.viewPager != null) {
                    // Wraps from the last page to the first; with 3 banners, currentPage 2 gives
                    // (2+1)%3 = 0. The next page is computed from the holder's currentPage field,
                    // not from the pager.
                    int nextPage = (holder.currentPage + 1) % holder.adapter.banners.size();
                    holder.viewPager.setCurrentItem(nextPage);
                }
                break;
            }
            case 2: {
                ((SplashHomeDataCallback) target).activity.logoView.getDrawable();
                break;
            }
            case 3: {
                UpgradeDialog dialog = (UpgradeDialog) target;
                // A forced upgrade ignores this task and the dialog stays open; otherwise the
                // listener is told after the dialog is dismissed.
                if (!dialog.versionResult.isForceUpgrade()) {
                    dialog.dismiss();
                    if (dialog.listener != null) {
                        dialog.listener.onCancel();
                    }
                }
                break;
            }
            case 4: {
                ((ChannelConfigManager.OnInitListener) target).onInitialized();
                break;
            }
            // MultiTaskRunnable posts kind 5 here when a search throws.
            default: {
                SearchActivity activity = (SearchActivity) target;
                Toast.makeText(activity, "搜索失败，请稍后重试", Toast.LENGTH_SHORT).show();
                break;
            }
        }
    }
}

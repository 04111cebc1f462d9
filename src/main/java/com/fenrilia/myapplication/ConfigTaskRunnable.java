/*
 * Mode 0 fetches the search index from SearchDataManager's URL, parses it with SearchDataManager's
 * Gson and stores the item list in its static index. Any other mode drains ChannelConfigManager's
 * pending init listeners, clears its initializing flag and notifies each listener. Mode 1 and the
 * default branch do identical work. All state touched here is static and shared with those two
 * managers.
 */
package com.fenrilia.myapplication;

import android.text.TextUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 配置/索引相关的 Runnable
 * mode=0 → 加载并解析搜索索引
 * 其他   → 通知并清空 ChannelConfigManager 中等待初始化完成的监听器
 */
public final class ConfigTaskRunnable implements Runnable {

    public final int mode;

    public ConfigTaskRunnable(int mode) {
        this.mode = mode;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                // Only IOException is caught here; any other exception propagates out of run.
                try {
                    String url = SearchDataManager.dataUrl;
                    // A fallback URL is built and cached in dataUrl only when none was set.
                    if (TextUtils.isEmpty(url)) {
                        url = "https://data.example/raw/search";
                        url = url.replace("home_data.json", "search_index.json");
                        SearchDataManager.dataUrl = url;
                    }
                    String searchUrl = url;

                    String json = SearchDataManager.fetchText(searchUrl);
                    Type indexType = new SearchIndexWrapperToken().getType();
                    SearchDataManager.SearchIndexWrapper wrapper = SearchDataManager.gson.fromJson(json, indexType);
                    // A null parse result or a null items list leaves any existing index
                    // unchanged.
                    if (wrapper != null && wrapper.items != null) {
                        SearchDataManager.index = wrapper.items;
                    }
                }
        catch (IOException e) {
                    // 加载失败时清空索引，下次搜索时重新加载
                    SearchDataManager.index = null;
                }
                break;
            }
            case 1: {
                // Listeners are copied and the list cleared before notifying. A listener that
                // registers again during onInitialized goes into the fresh list rather than the
                // one being iterated.
                ArrayList<ChannelConfigManager.OnInitListener> toNotify = new ArrayList<>(ChannelConfigManager.pendingListeners);
                ChannelConfigManager.pendingListeners.clear();
                ChannelConfigManager.initializing = false;
                for (ChannelConfigManager.OnInitListener l : toNotify) {
                    l.onInitialized();
                }
                break;
            }
            default: {
                // Same work as mode 1.
                ArrayList<ChannelConfigManager.OnInitListener> toNotify = new ArrayList<>(ChannelConfigManager.pendingListeners);
                ChannelConfigManager.pendingListeners.clear();
                ChannelConfigManager.initializing = false;
                for (ChannelConfigManager.OnInitListener l : toNotify) {
                    l.onInitialized();
                }
                break;
            }
        }
    }
}

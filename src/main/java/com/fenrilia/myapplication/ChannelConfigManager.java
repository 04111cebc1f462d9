/*
 * Loads the channel configs and keeps them in the static channelMap, keyed by trimmed lowercase
 * id. init is synchronized and uses the initializing flag, so only the first call before loading
 * starts a background task on the single-thread executor. Calls made during loading queue their
 * listeners, and calls made after the map exists get their callback posted to the main thread.
 * getChannelConfig returns null until the map is set.
 */
package com.fenrilia.myapplication;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ChannelConfigManager {

    private static final String REMOTE_URL = "https://pastebin.com/raw/PASTE_ID";

    /**
     * Null means not loaded yet; parseAndStore replaces it with a newly built map.
     */
    public static HashMap<String, ChannelConfig> channelMap = null;
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static boolean initializing = false;
    public static final ArrayList<OnInitListener> pendingListeners = new ArrayList<>();

    public interface OnInitListener {
        void onInitialized();
    }

    public static synchronized void init(Context context, OnInitListener listener) {
        if (channelMap != null) {
            if (listener != null) {
                // Posted rather than called directly, so the listener always runs later on the
                // main thread and never inside init.
                mainHandler.post(() -> listener.onInitialized());
            }
            return;
        }

        if (initializing) {
            if (listener != null) pendingListeners.add(listener);
            return;
        }
        initializing = true;
        if (listener != null) pendingListeners.add(listener);

        // 后台加载频道配置，完成后在主线程通知所有等待的监听者
        executor.execute(new MiscTaskRunnable(context, 0));
    }

    public static ChannelConfig getChannelConfig(String channelId) {
        // E.g. " TiAi " is looked up as "tiai"; if that misses, the raw id is tried as given.
        String key = channelId != null ? channelId.trim().toLowerCase() : null;
        if (key == null || channelMap == null) return null;
        ChannelConfig c = channelMap.get(key);
        if (c == null) c = channelMap.get(channelId);
        return c;
    }

    private static void parseAndStore(String json) {
        try {
            Gson gson = new Gson();
            Type listType = new ChannelConfigListToken().getType();
            // The JSON must be an array of configs. Entries without an id are dropped, and ids
            // that match after normalizing keep the last entry. A null result or a parse error
            // leaves the previous map in place.
            List<ChannelConfig> configs = gson.fromJson(json, listType);
            if (configs != null) {
                channelMap = new HashMap<String, ChannelConfig>();
                for (ChannelConfig c : configs) {
                    String id = c.id != null ? c.id.trim().toLowerCase() : null;
                    if (id != null) channelMap.put(id, c);
                }
            }
        } catch (Exception e) { }
    }

    public static String fetchRemoteConfig() throws IOException {
        URL url = new URL(REMOTE_URL);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("GET");
        // Connecting waits up to 5 s and each read up to 10 s. An error status makes
        // getInputStream throw, so the caller gets an IOException, and the finally closes the
        // connection either way.
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(10000);
        StringBuilder sb = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
            String line;
            while ((line = reader.readLine()) != null) sb.append(line);
        } finally {
            conn.disconnect();
        }
        return sb.toString();
    }

    public static class HomeDataWrapper {
    }
}

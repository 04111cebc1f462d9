/*
 * Keeps one shared copy of the home screen HomeData in static fields and in the "data_cache"
 * SharedPreferences file, and loads it from the network, a bundled asset or that cache.
 * fetchHomeData checks connectivity and either starts a HomeDataFetchTask or calls
 * loadHomeDataFallback, which tries assets/home_data.json before readCachedHomeData. Cached data
 * is only handed back when the static sessionId equals the id stored with it, so sessionId must be
 * set before saveHomeData and readCachedHomeData for the cache to be reused. Every member is
 * static, so all callers share one cache state.
 */
package com.fenrilia.myapplication;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * 数据管理器
 * 用于统一管理应用数据缓存和网络请求
 */
public class DataManager {

    /**
     * In-memory copy shared by all callers. saveHomeData and readCachedHomeData set it, and
     * clearCache or a session mismatch clears it.
     */
    public static HomeData cachedHomeData;
    /**
     * Epoch milliseconds of the last save or disk load, and 0 after clearCache.
     */
    public static long cacheTimestamp;
    /**
     * Must be non-null and equal to the stored "session_id" for readCachedHomeData to return
     * anything. saveHomeData stores it alongside the data.
     */
    public static String sessionId; // 会话ID，用于校验缓存

    /**
     * 首页数据回调接口
     */
    public interface HomeDataCallback {
        void onSuccess(HomeData homeData);
        void onError(String error);
    }

    /**
     * 应用启动时开始首次加载首页数据
     */
    public static void init(Context context) {
        // Same as refreshData. The result arrives later through the callback, so nothing is
        // returned here.
        refreshData(context);
    }

    /**
     * 重新加载首页数据（结果写入缓存）
     */
    public static void refreshData(Context context) {
        fetchHomeData(context, new HomeDataRefreshCallback());
    }

    /**
     * 保存首页数据到缓存
     */
    public static void saveHomeData(Context context, HomeData data) {
        if (context == null) return;

        try {
            // Memory is updated before the disk write, so later reads in this process see the new
            // data even if the write below throws.
            cachedHomeData = data;
            cacheTimestamp = System.currentTimeMillis();

            SharedPreferences prefs = context.getSharedPreferences("data_cache", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            Gson gson = new Gson();
            editor.putString("home_data", gson.toJson(data));
            editor.putLong("cache_timestamp", cacheTimestamp);
            // When sessionId is null the key is left untouched, so any previously stored id stays
            // paired with the new data.
            if (sessionId != null) {
                editor.putString("session_id", sessionId);
            }
            // apply() writes to disk asynchronously, but a later read through getSharedPreferences
            // in this process already sees the new values.
            editor.apply();
        } catch (Exception e) {
            // 保存失败不影响功能
        }
    }

    /**
     * 清除缓存
     */
    public static void clearCache(Context context) {
        cachedHomeData = null;
        cacheTimestamp = 0;

        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("data_cache", Context.MODE_PRIVATE);
            // Removing session_id too means data saved later while sessionId is null has no stored
            // id and cannot pass the session check.
            prefs.edit()
                    .remove("home_data")
                    .remove("cache_timestamp")
                    .remove("session_id")
                    .apply();
        }
    }

    /**
     * 从JSON字符串中提取JSON部分（处理可能的多余字符）
     */
    public static String extractJsonBody(String response) {
        // Null or blank input is returned as is, untrimmed.
        if (response == null || response.trim().isEmpty()) {
            return response;
        }

        try {
            String trimmed = response.trim();

            // 检查是否已经是纯JSON（以{或[开头，以}或]结尾）
            boolean startsWithJson = trimmed.startsWith("{") || trimmed.startsWith("[");
            boolean endsWithJson = trimmed.endsWith("}") || trimmed.endsWith("]");

            // Only the first and last characters are checked, not whether the brackets balance.
            if (startsWithJson && endsWithJson) {
                return trimmed;
            }

            // 查找JSON开始位置
            if (!startsWithJson) {
                // Picks whichever of '{' or '[' comes first. For example, "abc{\"a\":1}xyz" gives
                // index 3 and becomes "{\"a\":1}xyz".
                int firstBrace = trimmed.indexOf('{');
                int firstBracket = trimmed.indexOf('[');
                int startIndex = -1;
                if (firstBrace >= 0 && (firstBracket < 0 || firstBrace < firstBracket)) {
                    startIndex = firstBrace;
                } else if (firstBracket >= 0) {
                    startIndex = firstBracket;
                }
                // Index 0 cannot occur here because the text did not start with a bracket. -1
                // means none was found, and the text is kept.
                if (startIndex > 0) {
                    trimmed = trimmed.substring(startIndex);
                }
            }

            // 查找JSON结束位置
            if (!endsWithJson) {
                // Cuts after the last closing bracket of either kind. Continuing the example, the
                // last '}' is at 6, which gives "{\"a\":1}".
                int endIndex = Math.max(trimmed.lastIndexOf('}'), trimmed.lastIndexOf(']'));
                if (endIndex > 0) {
                    trimmed = trimmed.substring(0, endIndex + 1);
                }
            }

            // If no opening bracket was found, the original untrimmed response is returned rather
            // than the partly cut text.
            if (trimmed.startsWith("{") || trimmed.startsWith("[")) {
                return trimmed;
            }
        } catch (Exception e) {
            // 提取失败，返回原始内容
        }

        return response;
    }

    /**
     * 从缓存读取首页数据（如果缓存有效）
     */
    public static HomeData readCachedHomeData(Context context) {
        if (context == null) return null;

        // The in-memory copy is returned without the 30-minute age check, as long as the stored
        // session id still matches.
        if (cachedHomeData != null && sessionId != null) {
            try {
                SharedPreferences prefs = context.getSharedPreferences("data_cache", Context.MODE_PRIVATE);
                String cachedSessionId = prefs.getString("session_id", null);
                if (sessionId.equals(cachedSessionId)) {
                    return cachedHomeData;
                } else {
                    // After a mismatch the disk path below also fails its session check, so null
                    // is returned.
                    cachedHomeData = null;
                }
            } catch (Exception e) {
                // 验证失败，继续从SharedPreferences读取
            }
        }

        try {
            SharedPreferences prefs = context.getSharedPreferences("data_cache", Context.MODE_PRIVATE);
            String cachedData = prefs.getString("home_data", null);
            long timestamp = prefs.getLong("cache_timestamp", 0);
            String cachedSessionId = prefs.getString("session_id", null);

            // A null sessionId makes both paths fail, so this method returns null until an id is
            // set.
            if (cachedData != null && sessionId != null && sessionId.equals(cachedSessionId)) {
                // Disk data counts as fresh for 30 minutes (30*60*1000 = 1,800,000 ms). Older data
                // stays on disk but is not returned.
                if (System.currentTimeMillis() - timestamp < 30 * 60 * 1000) {
                    Gson gson = new Gson();
                    // Reloading also refills the in-memory fields, so the next call takes the
                    // memory path above.
                    cachedHomeData = gson.fromJson(cachedData, HomeData.class);
                    cacheTimestamp = timestamp;
                    return cachedHomeData;
                }
            }
        } catch (Exception e) {
            // 缓存读取失败不影响功能
        }

        return null;
    }

    /**
     * 从远端获取首页数据
     */
    public static void fetchHomeData(Context context, HomeDataCallback callback) {
        if (context == null) {
            callback.onError("Context is null");
            return;
        }

        // The task and its callers then hold the application context rather than a shorter-lived
        // one such as an activity.
        Context appContext = context.getApplicationContext();
        if (appContext == null) {
            // With a null application context, the fallback reports "Context is null" through the
            // callback.
            loadHomeDataFallback(appContext, callback);
            return;
        }

        // 检查网络状态
        boolean hasNetwork = true;
        try {
            ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                Network network;
                NetworkCapabilities capabilities;
                // On API 23+ a network counts only if it offers internet and is validated. Older
                // releases just need a connected active network.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && (network = cm.getActiveNetwork()) != null
                        && (capabilities = cm.getNetworkCapabilities(network)) != null) {
                    boolean hasInternet = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                    boolean isValidated = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
                    if (!hasInternet || !isValidated) {
                        hasNetwork = false;
                    }
                } else {
                    NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
                    if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
                        hasNetwork = false;
                    }
                }
            }
        } catch (Exception e) {
            // If the check itself throws, the request is attempted anyway instead of going
            // straight to the fallback.
            hasNetwork = true;
        }

        if (!hasNetwork) {
            loadHomeDataFallback(appContext, callback);
            return;
        }

        // 执行网络请求
        new HomeDataFetchTask(appContext, callback).execute();
    }

    /**
     * 加载首页数据（兜底逻辑：先读取本地assets，失败则用缓存）
     */
    public static void loadHomeDataFallback(Context context, HomeDataCallback callback) {
        if (context == null) {
            callback.onError("Context is null");
            return;
        }

        // 优先：加载本地assets中的JSON文件
        try {
            String assetsJson = null;
            AssetManager assetManager = context.getAssets();
            // Lists the asset root to test for the file before opening it. A missing file is
            // turned into an exception below so that control reaches the cache fallback.
            String[] files = assetManager.list("");
            boolean fileExists = false;
            if (files != null) {
                for (String file : files) {
                    if ("home_data.json".equals(file)) {
                        fileExists = true;
                        break;
                    }
                }
            }

            if (fileExists) {
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(assetManager.open("home_data.json"), "UTF-8")
                );
                StringBuilder sb = new StringBuilder();
                String line;
                // readLine drops line breaks, so the lines are joined with no separator. This
                // suits JSON, where whitespace between tokens is optional.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
                assetsJson = sb.toString();

                String jsonBody = extractJsonBody(assetsJson);
                Gson gson = new Gson();
                HomeData data = gson.fromJson(jsonBody, HomeData.class);
                // Gson returns null for empty input, and in that case the cache is tried next.
                if (data != null) {
                    // Asset data is cached with the current time, so it serves as the cached copy
                    // for the next 30 minutes.
                    saveHomeData(context, data); // 保存到缓存
                    callback.onSuccess(data);
                    return;
                }
            } else {
                throw new Exception("home_data.json not found in assets");
            }
        } catch (Exception e) {
            // 本地文件加载失败，继续兜底
        }

        // 最后兜底：读取缓存数据
        HomeData cachedData = readCachedHomeData(context);
        if (cachedData != null) {
            callback.onSuccess(cachedData);
        } else {
            callback.onError("网络请求失败且无缓存数据");
        }
    }

    /**
     * 数据加载监听接口
     */
    public interface OnDataLoadedListener {
    }

    /**
     * 轮播影片数据加载接口
     */
    public interface OnBannerMoviesLoadedListener {
    }
}

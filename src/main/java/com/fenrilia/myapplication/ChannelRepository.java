/*
 * Fetches a channel's item list and turns it into one page of results. The list comes from an app
 * asset when apiEndpoint starts with the android_asset file prefix, and from an HTTP GET
 * otherwise. Both sources pass the full response text to parsePage, which parses it with Gson into
 * a PageResult and slices out the requested page on the device using a fixed page size of 20.
 * getPage hands the work to a PageLoadRunnable on a new thread, while the fragment calls
 * loadPageFromNetwork directly from its own worker thread.
 */
package com.fenrilia.myapplication;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class ChannelRepository {

    /**
     * Receives the outcome of one page load; callers in this code invoke it on the loading thread.
     */
    public interface PageCallback {
        void onSuccess(PageResult result);
        void onError(Exception e);
    }

    /**
     * Loads one page on a background thread; the callback runs on that thread.
     */
    public void getPage(ChannelConfig channelConfig, Context ctx, int page, PageCallback callback) {
        new Thread(new PageLoadRunnable(this, channelConfig, ctx, page, callback)).start();
    }

    /**
     * Throws IllegalArgumentException for a missing config or endpoint, and IOException for asset,
     * connection or non-200 failures. The page number is only used by parsePage.
     */
    public static PageResult loadPageFromNetwork(ChannelConfig channelConfig, Context ctx, int page) throws IOException {
        if (channelConfig == null || channelConfig.apiEndpoint == null) {
            throw new IllegalArgumentException("频道配置或 apiEndpoint 为空");
        }
        // The endpoint is read whole on every call and paged locally, so each page request fetches
        // the full list again.
        int pageSize = 20;

        // 处理本地 asset
        if (channelConfig.apiEndpoint.startsWith("file:///android_asset/")) {
            String assetPath = channelConfig.apiEndpoint
                    .replace("file:///android_asset/", "");
            String content;
            try {
                InputStream is = ctx.getAssets().open(assetPath);
                content = Utils.readStream(is);
                is.close();
            } catch (IOException e) {
                throw new IOException("无法加载本地文件: " + assetPath, e);
            }
            return parsePage(content, channelConfig, page, pageSize);
        }

        String urlStr = channelConfig.apiEndpoint;
        HttpURLConnection conn = (HttpURLConnection) new URL(urlStr).openConnection();
        // Both values are in milliseconds, so a stalled connect or read fails with an exception
        // after 15 seconds instead of blocking the worker.
        conn.setConnectTimeout(15_000);
        conn.setReadTimeout(15_000);
        conn.setRequestMethod("GET");
        conn.setRequestProperty(
                "User-Agent",
                "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36"
        );
        conn.setRequestProperty("Accept", "application/json, text/javascript, */*; q=0.01");
        conn.setRequestProperty("Accept-Language", "zh-CN,zh;q=0.9");
        int code = conn.getResponseCode();
        // Any status other than 200 is an error, other 2xx codes included, and the message carries
        // the code and the URL.
        if (code != HttpURLConnection.HTTP_OK) {
            conn.disconnect();
            throw new IOException("HTTP " + code + ", URL: " + urlStr);
        }
        String response;
        // try-with-resources closes the stream, and finally disconnects even if reading fails.
        try (InputStream in = conn.getInputStream()) {
            response = Utils.readStream(in);
        } finally {
            conn.disconnect();
        }
        return parsePage(response, channelConfig, page, pageSize);
    }

        /**
         * Malformed JSON or a null parse result becomes an empty PageResult instead of an
         * exception.
         */
        public static PageResult parsePage(String raw, ChannelConfig channelConfig, int page, int pageSize) {
            Gson gson = new GsonBuilder()
                    .setLenient() // 放宽 JSON 解析，忽略一些非标准格式
                    .serializeNulls()
                    .create();
            PageResult result;
            try {
                result = gson.fromJson(raw, PageResult.class);

            } catch (JsonSyntaxException e) {
                result = new PageResult();
            }
            if (result == null) {
                result = new PageResult();
            }
            result.channelId = channelConfig.id;
            result.pageSize = pageSize;

            // 如果返回结构没有正确的items或total，创建空结果
            if (result.totalCount <= 0 || result.items == null || result.items.size() <= 0) {
                result.items = new ArrayList<>();
                result.totalCount = 0;
                result.totalPages = 1;
                result.page = 1;
                return result;
            }

            // 计算总页数
            int totalPages = Math.max(1, (int) Math.ceil((double) result.totalCount / pageSize));
            
            // 对返回的数据进行本地分页
            // 计算当前页在返回数据中的范围
            int requestedPage = Math.min(Math.max(page, 1), totalPages);
            int startIndex = (requestedPage - 1) * pageSize;
            int endIndex = Math.min(startIndex + pageSize, result.items.size());
            
            // 确保索引有效
            if (startIndex < endIndex) {
                // subList is a view backed by the parsed list, not a separate copy.
                result.items = result.items.subList(startIndex, endIndex);
            } else {
                result.items = new ArrayList<>();
            }
            
            // 更新分页信息
            result.page = requestedPage;
            result.totalPages = totalPages;

            return result;
        }

}

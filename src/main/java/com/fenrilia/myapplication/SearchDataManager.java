/*
 * Keeps the app-wide search index in static state and matches keywords against it. ensureLoaded
 * puts an empty index in place and starts the loader thread only when index is null. search reads
 * whatever the index holds at that moment. fetchText is a blocking HTTP GET that returns the
 * response body as one string, so it must run off the main thread. Each match in search becomes a
 * new Movie, with defaults filled in for missing fields.
 */
package com.fenrilia.myapplication;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

public class SearchDataManager {
    /**
     * When non-empty, it replaces dataUrl at the next load.
     */
    private static final String suburl = "";
    /**
     * Raw list; search casts each element to SearchIndexItem, so anything else stored here throws
     * ClassCastException. Null means no load has started.
     */
    public static ArrayList index;
    public static String dataUrl = "https://search-index.example/raw/data";
    /**
     * Lenient parsing accepts loosely formed JSON such as unquoted names. serializeNulls writes
     * null fields as JSON null instead of dropping them.
     */
    public static final Gson gson = new GsonBuilder()
            .setLenient()
            .serializeNulls()
            .create();

    /**
     * Runs once, and again after a failed load sets index back to null. index is set to an empty
     * list before the loader thread starts, so later calls return at once, and search sees an
     * empty index until that thread fills it.
     */
    public static synchronized void ensureLoaded() {
        if (index != null) {
            return;
        }

        if (!TextUtils.isEmpty(suburl)) {
            dataUrl = suburl;
        }
        index = new ArrayList();
        // The load runs on a new plain thread, so callers such as SearchActivity.onCreate do not
        // wait for the network.
        new Thread(new ConfigTaskRunnable(0)).start();
    }

    /**
     * Allows 5 s to connect and 10 s between reads. An HTTP error status makes getInputStream
     * throw IOException to the caller, and the finally block disconnects either way.
     */
    public static String fetchText(String urlStr) throws IOException {
        URL url = new URL(urlStr);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("GET");
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);

        StringBuilder response = new StringBuilder();
        try (BufferedReader in = new BufferedReader(
                new InputStreamReader(connection.getInputStream()))) {
            String line;
            while ((line = in.readLine()) != null) {
                // readLine drops line breaks, so the body "a\nb" comes back as "ab".
                response.append(line);
            }
        } finally {
            connection.disconnect();
        }

        return response.toString();
    }

    public static ArrayList search(String keyword) {
        // Always starts a load first when none has begun. A search made right after startup can
        // therefore return nothing until the loader thread fills the index.
        ensureLoaded();

        ArrayList suggestions = new ArrayList();
        // An empty or null keyword returns an empty list rather than every entry.
        if (TextUtils.isEmpty(keyword) || index == null) {
            return suggestions;
        }

        // Both sides are lower-cased with the same locale, so "Ab" matches the title "xaBc".
        // Entries without a title are skipped.
        String lowercaseKeyword = keyword.toLowerCase(Locale.CHINA);
        for (Object item : index) {
            SearchIndexItem entry = (SearchIndexItem) item;
            if (entry.title == null) {
                continue;
            }

            if (entry.title.toLowerCase(Locale.CHINA).contains(lowercaseKeyword)) {
                // A missing id is replaced by the title, and a missing type or video URL by an
                // empty string. A missing poster stays null, so MovieAdapter shows its
                // placeholder.
                Movie movie = new Movie(
                        entry.id != null ? entry.id : entry.title,
                        entry.title != null ? entry.title : "未命名影片",
                        entry.type != null ? entry.type : "",
                        entry.poster != null ? entry.poster : null,
                        entry.videoUrl != null ? entry.videoUrl : "");
                // Channel fields go through setters because the five-argument constructor does not
                // take them.
                movie.setChannelId(entry.channelId);
                movie.setChannelName(entry.channelName);
                suggestions.add(movie);
            }
        }

        return suggestions;
    }

    /**
     * Describes JSON of the form {"items":[...]}; the typed list lets Gson build SearchIndexItem
     * objects for each element.
     */
    public static class SearchIndexWrapper {
        public ArrayList<SearchIndexItem> items;
    }
}

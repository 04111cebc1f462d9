/*
 * Fetches the remote config on a background thread and reads its version block into a
 * VersionManager.VersionCheckResult. It records the latest version and download URL in the
 * version_prefs preferences, then hands the result to the VersionCheckHandler on the main thread.
 * A failure, a non-200 status or a missing version block all yield null, so the handler must
 * accept null.
 */
package com.fenrilia.myapplication;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

class VersionCheckTask extends AsyncTask<Void, Void, VersionManager.VersionCheckResult> {
    public final VersionCheckHandler callback;
    public final VersionManager manager;

    public VersionCheckTask(final VersionManager manager, final VersionCheckHandler callback) {
    	super();
        this.manager = manager;
        this.callback = callback;
    }

    /**
     * Exceptions are swallowed by the empty catch, so every failure returns the initial null.
     */
    public VersionManager.VersionCheckResult doInBackground(Void[] voids) {
        VersionManager.VersionCheckResult versionResult = null;
        HttpURLConnection conn = null;
        try {
            final URL url = new URL("https://config.example/raw/version");
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36");
            conn.setRequestProperty("Accept", "application/json");
            conn.connect();
            final int responseCode = conn.getResponseCode();
            if (responseCode == 200) {
                // No charset is given, so the platform default, UTF-8 on Android, decodes the
                // body.
                final BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                final StringBuilder response = new StringBuilder();

                String inputLine;
                while(null != (inputLine = in.readLine())) {
                    response.append(inputLine);
                }

                in.close();
                // The whole body is parsed as HomeData, of which only the version block is used.
                final HomeData homeData = new Gson().fromJson(response.toString(), HomeData.class);
                if(homeData != null && homeData.getVersion() != null) {
                    final HomeData.VersionData versionData = homeData.getVersion();
                    versionResult = new VersionManager.VersionCheckResult();
                    versionResult.setLatestVersion(versionData.getCurrentVersion());
                    versionResult.setForceUpgrade(versionData.isForceUpgrade());
                    versionResult.setDownloadUrl(versionData.getDownloadUrl());
                    // The description and APK size come from these two calls, not from the server
                    // data.
                    versionResult.setDefaultDescription();
                    versionResult.clearApkSize();
                    final String latestVersion = versionResult.getLatestVersion();
                    // apply() updates the in-memory preferences at once and writes to disk
                    // asynchronously; each value opens its own editor.
                    this.manager.context.getSharedPreferences("version_prefs", Context.MODE_PRIVATE).edit().putString("last_remote_version", latestVersion).apply();
                    final String downloadUrl = versionData.getDownloadUrl();
                    // A null download URL removes the stored key, since putString with null acts
                    // as remove.
                    this.manager.context.getSharedPreferences("version_prefs", Context.MODE_PRIVATE).edit().putString("download_url", downloadUrl).apply();
                }
            }
        } catch(Exception e) {
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return versionResult;
    }

    /**
     * Runs on the main thread and always calls the handler, with null included.
     */
    public void onPostExecute(final VersionManager.VersionCheckResult result) {
        this.callback.onVersionCheckResult(result);
    }
}

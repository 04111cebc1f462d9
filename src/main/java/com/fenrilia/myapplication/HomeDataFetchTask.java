/*
 * Downloads the home data JSON on a background thread and returns the raw body. On the main thread
 * the body is parsed into HomeData, stored through DataManager.saveHomeData and passed to
 * callback.onSuccess. Every failure, whether network, status or parsing, is routed to
 * DataManager.loadHomeDataFallback instead.
 */
package com.fenrilia.myapplication;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * 从远端拉取首页数据的异步任务
 */
class HomeDataFetchTask extends AsyncTask<Void, Void, String> {
    /**
     * Set only on doInBackground's failure paths: the HTTP status with any error body, or a
     * timeout, IO or other exception message.
     */
    public String errorMessage;
    public final Context context;
    public final DataManager.HomeDataCallback callback;

    public HomeDataFetchTask(Context context, DataManager.HomeDataCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final String doInBackground(Void... voids) {
        // Declared outside the try so the finally block can disconnect it on every path.
        HttpURLConnection connection = null;
        try {
            // 远程JSON地址
            URL url = new URL("https://config.example/raw/home_data");
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            // Connecting and reading each wait up to 30 seconds; a stall ends in the
            // SocketTimeoutException caught below.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);

            // 请求头
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/91.0.4472.124 Safari/537.36");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Cache-Control", "no-cache");
            connection.setDoInput(true);
            connection.connect();

            int responseCode = connection.getResponseCode();
            // Only 200 counts as success; any other status, other 2xx codes included, returns
            // null.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(connection.getInputStream(), "UTF-8")
                );
                StringBuilder response = new StringBuilder();
                String line;
                // readLine strips line breaks and they are not re-added, so a multi-line body is
                // joined into one line, which JSON tolerates.
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                reader.close();
                String result = response.toString();
                return result; // 返回原始响应，由onPostExecute处理解析
            } else {
                // Example: a 404 gives the status and its message, followed by the error body when
                // one can be read.
                errorMessage = "HTTP错误: " + responseCode + " " + connection.getResponseMessage();
                try {
                    if (connection.getErrorStream() != null) {
                        BufferedReader errorReader = new BufferedReader(
                                new InputStreamReader(connection.getErrorStream(), "UTF-8")
                        );
                        StringBuilder errorResponse = new StringBuilder();
                        String errorLine;
                        while ((errorLine = errorReader.readLine()) != null) {
                            errorResponse.append(errorLine);
                        }
                        errorReader.close();
                        errorMessage += ", 错误内容: " + errorResponse.toString();
                    }
                } catch (Exception e) {
                    // 错误流读取失败不影响主流程
                }
                return null;
            }
        } catch (SocketTimeoutException e) {
            errorMessage = "网络请求超时: " + e.getMessage();
            return null;
        } catch (IOException e) {
            errorMessage = "IO异常: " + e.getMessage();
            return null;
        } catch (Exception e) {
            errorMessage = "远程请求异常: " + e.getMessage();
            return null;
        } finally {
            // 读取中途出错时也断开连接，连同其输入流
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    public final void onCancelled() {
        super.onCancelled();
    }

    @Override
    public final void onPostExecute(String response) {
        // null covers every failure above; a blank body is treated the same way.
        if (response == null || response.trim().isEmpty()) {
            DataManager.loadHomeDataFallback(context, callback);
            return;
        }
        try {
            String jsonBody = DataManager.extractJsonBody(response);
            Gson gson = new Gson();
            // Gson yields null for a JSON null document, which the else branch handles.
            HomeData data = gson.fromJson(jsonBody, HomeData.class);
            if (data != null) {
                DataManager.saveHomeData(context, data);
                callback.onSuccess(data);
            } else {
                DataManager.loadHomeDataFallback(context, callback);
            }
        } catch (JsonSyntaxException e) {
            // JSON解析异常，兜底逻辑
            DataManager.loadHomeDataFallback(context, callback);
        } catch (Exception e) {
            // Exceptions thrown by extractJsonBody, saveHomeData or callback.onSuccess itself also
            // end here, in the fallback.
            DataManager.loadHomeDataFallback(context, callback);
        }
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
    }
}

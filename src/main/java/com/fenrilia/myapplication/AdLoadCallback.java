/*
 * Receives the home data fetched for PlayerActivity and decides whether the player ad appears. A
 * missing ad, a disabled ad or a failed fetch all hide the ad container. Otherwise it shows the
 * container, configures the ad WebView's settings and clients, and registers AdLayoutListener, so
 * that sizing and content loading wait until the WebView has been laid out.
 */
package com.fenrilia.myapplication;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

class AdLoadCallback implements DataManager.HomeDataCallback {

    public final PlayerActivity activity;

    AdLoadCallback(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(HomeData data) {
        // 检查播放器广告是否存在且启用
        HomeData.AdData adData = data.getPlayer_ad();
        // GONE, not INVISIBLE, so the hidden container takes no layout space.
        if (adData == null) {
            activity.adContainer.setVisibility(View.GONE);
            return;
        }

        if (!adData.isEnabled()) {
            activity.adContainer.setVisibility(View.GONE);
            return;
        }

        // 显示广告容器
        activity.adContainer.setVisibility(View.VISIBLE);

        // 隐藏广告标题
        TextView adTitle = activity.adContainer.findViewById(R.id.tv_ad_title);
        if (adTitle != null) {
            adTitle.setVisibility(View.GONE);
        }

        // 初始化WebView用于显示广告
        View adWebView = activity.adContainer.findViewById(R.id.ad_web_view);
        // If the layout has no WebView under this id, the container stays visible, but nothing is
        // ever loaded into it.
        if (adWebView != null && adWebView instanceof android.webkit.WebView) {
            android.webkit.WebView webView = (android.webkit.WebView) adWebView;

            // 设置背景透明，避免黑色背景
            webView.setBackgroundColor(Color.TRANSPARENT);
            webView.setBackgroundResource(android.R.color.transparent);

            // 配置WebView设置
            android.webkit.WebSettings webSettings = webView.getSettings();
            // JavaScript is needed both for script ads and for the image page, whose height
            // calculation runs as script.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            // With no cache, every load of the ad fetches its resources again from the network.
            webSettings.setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);

            // 允许JavaScript自动打开窗口
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

            // 设置文件和内容访问
            webSettings.setAllowFileAccess(true);
            webSettings.setAllowContentAccess(true);
            webSettings.setAllowUniversalAccessFromFileURLs(true);
            webSettings.setAllowFileAccessFromFileURLs(true);

            // 禁用缩放
            webSettings.setSupportZoom(false);
            webSettings.setBuiltInZoomControls(false);
            webSettings.setDisplayZoomControls(false);

            // 允许混合内容
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

            // 强制再次设置可见性
            webView.setVisibility(View.VISIBLE);

            // 再次启用JavaScript
            webSettings.setJavaScriptEnabled(true);
            // These repeat settings applied above; applying them again changes nothing.
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

            // 设置WebChromeClient
            webView.setWebChromeClient(new AdWebChromeClient());

            // 设置WebViewClient以处理页面加载事件
            webView.setWebViewClient(new AdWebViewClient(adData, webView));

            // 布局完成后设置WebView高度并加载广告内容
            webView.getViewTreeObserver().addOnGlobalLayoutListener(new AdLayoutListener(this, webView, adData));
        }
    }

    /**
     * A failed fetch is treated like a disabled ad; the error message is not used.
     */
    @Override
    public void onError(String errorMessage) {
        // 加载失败，隐藏广告容器
        activity.adContainer.setVisibility(View.GONE);
    }
}

/*
 * WebView client installed on the ad WebView by AdLoadCallback; it holds the ad data and the same
 * WebView it is attached to. Its page-start and page-finish callbacks read the ad format and the
 * view's current width and height. The error callbacks are empty, so network and HTTP failures
 * leave the ad container and the page as they are.
 */
package com.fenrilia.myapplication;

import android.webkit.WebView;

class AdWebViewClient extends android.webkit.WebViewClient {

    public final HomeData.AdData adData;
    public final WebView webView;

    AdWebViewClient(HomeData.AdData adData, WebView webView) {
        this.adData = adData;
        this.webView = webView;
    }

    @Override
    public void onPageStarted(android.webkit.WebView view, String url, android.graphics.Bitmap favicon) {
        // 页面开始加载
        adData.getAd_format();
    }

    @Override
    public void onPageFinished(android.webkit.WebView view, String url) {
        // 页面加载完成，读取尺寸信息
        int width = webView.getWidth();
        int height = webView.getHeight();
    }

    @Override
    public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
    }

    @Override
    public void onReceivedHttpError(android.webkit.WebView view, android.webkit.WebResourceRequest request, android.webkit.WebResourceResponse errorResponse) {
    }
}

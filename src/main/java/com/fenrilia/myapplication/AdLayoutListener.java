/*
 * Runs once, after the ad WebView's first layout pass, on the WebView that AdLoadCallback
 * configured. It fixes the WebView's height, then loads one of three HTML pages built from the ad
 * data: the ad's own script markup, a page that shows the image at full width, or a placeholder
 * text page. Last, it sets or clears the click handler on the activity's ad container. It holds
 * the callback only to reach its PlayerActivity for display density and adContainer.
 */
package com.fenrilia.myapplication;

import android.view.ViewTreeObserver;
import android.webkit.WebView;

class AdLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final AdLoadCallback callback;
    public final WebView webView;
    public final HomeData.AdData adData;

    AdLayoutListener(AdLoadCallback callback, WebView webView, HomeData.AdData adData) {
        this.callback = callback;
        this.webView = webView;
        this.adData = adData;
    }

    /**
     * The listener removes itself first because global layout fires on every layout pass, and
     * setLayoutParams below triggers another pass; without removal the ad page would be rebuilt
     * and reloaded each time. The target height is 300 times the display density, so density 2.75
     * gives (int) 825.0 = 825 pixels.
     */
    @Override
    public void onGlobalLayout() {
        // 只执行一次
        webView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        // 获取当前的布局参数
        android.view.ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();

        // 高度固定为300dp
        int targetHeight = (int) (300 * callback.activity.getResources().getDisplayMetrics().density);

        // 更新布局参数
        layoutParams.height = targetHeight;
        // Assigning the params back through setLayoutParams requests a new layout; changing the
        // height field alone would not resize the view.
        webView.setLayoutParams(layoutParams);

        // 根据广告格式加载内容
        if ("script".equals(adData.getAd_format()) && adData.getScript_content() != null && !adData.getScript_content().isEmpty()) {
            // 去除反引号
            String sanitizedContent = adData.getScript_content()
                    .replace("`", "")
                    .replace("`", "")
                    .trim();

            // 将脚本类型广告内容包装在标准HTML中
            String htmlContent = "<html><head>" + "<meta charset='UTF-8'>" + "<meta name='viewport' content='width=device-width,initial-scale=1,maximum-scale=1,user-scalable=no,shrink-to-fit=no'>" + "</head><body style='margin:0;padding:0;background-color:transparent;width:100%;height:100%;min-width:100%;'>" + sanitizedContent + "</body></html>";

            // 使用标准MIME类型
            webView.loadDataWithBaseURL("https://emergencystopped.com/", htmlContent, "text/html", "UTF-8", null);
        } else if (adData.getImage_url() != null && !adData.getImage_url().isEmpty()) {
            // 为图片广告创建HTML内容，确保图片等比例拉伸占满屏幕
            String htmlContent =
                    "<html><head><meta charset='UTF-8'><meta name='viewport' content='width=device-width,initial-scale=1,maximum-scale=1,user-scalable=no,shrink-to-fit=no'><script>function setImageHeight() {  console.log('setImageHeight called');  var img = document.getElementById('adImage');  if (img) {    console.log('Image found, complete: ' + img.complete);    if (img.complete) {      var width = img.naturalWidth;      var height = img.naturalHeight;      var screenWidth = window.innerWidth;      console.log('Image dimensions: ' + width + 'x' + height);      console.log('Screen width: ' + screenWidth);      var aspectRatio = height / width;      var calculatedHeight = Math.round(screenWidth * aspectRatio);      console.log('Calculated height: ' + calculatedHeight);      if (window.AndroidInterface) {        window.AndroidInterface.setHeight(calculatedHeight);        console.log('Called setHeight with: ' + calculatedHeight);      } else {        console.log('AndroidInterface not found');      }    } else {      console.log('Image not loaded yet');    }  } else {    console.log('Image not found');  }}window.onload = function() {  console.log('Window loaded');  setTimeout(setImageHeight, 100);};</script></head><body style='margin:0;padding:0;background-color:black;width:100%;height:100%;min-width:100%;'><img id='adImage' src='" + adData.getImage_url().replace("`", "") + "' " + "style='width:100%;height:auto;display:block;min-width:100%;' " + "onload='setImageHeight()' " + "onerror='console.log(\"Image error\"); setImageHeight()'/>" + "</body></html>";

            // The image page's script measures the image once it loads, or after an error, and
            // computes screenWidth * naturalHeight / naturalWidth, rounded. For example, a 400 px
            // wide window and a 1200x600 image give 200. It passes that value to
            // window.AndroidInterface.setHeight only when the page has such an object.
            webView.loadDataWithBaseURL("about:blank", htmlContent, "text/html", "UTF-8", null);
        } else {
            // 加载占位HTML内容
            String htmlContent = "<html><head><meta charset='UTF-8'><meta name='viewport' content='width=device-width,initial-scale=1,maximum-scale=1,user-scalable=no,shrink-to-fit=no'></head><body style='margin:0;padding:0;background-color:black;color:white;width:100%;height:100%;min-width:100%;text-align:center;'><div style='text-align:center;padding:20px;min-width:100%;'>广告内容</div></body></html>";
            // This is the fallback when the ad is neither a script ad with content nor has an
            // image URL: a black page with centered static text, loaded with no base URL.
            webView.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null);
        }

        // 添加点击事件监听器，使整个广告容器可点击
        if ("script".equals(adData.getAd_format())) {
            // Script ads get no container click handler, which also drops any handler an earlier
            // load left on the container. Every other ad passes 4 and this ad data to
            // ItemClickListener.
            callback.activity.adContainer.setOnClickListener(null);
        } else {
            callback.activity.adContainer.setOnClickListener(new ItemClickListener(callback.activity, 4, adData));
        }
    }
}

/*
 * Chrome client for the ad WebView that takes every JavaScript console message and returns true,
 * which tells WebView the message has been handled.
 */
package com.fenrilia.myapplication;

class AdWebChromeClient extends android.webkit.WebChromeClient {

    @Override
    public boolean onConsoleMessage(android.webkit.ConsoleMessage consoleMessage) {
        // 读取JavaScript控制台消息
        consoleMessage.message();
        consoleMessage.lineNumber();
        consoleMessage.sourceId();
        return true;
    }
}

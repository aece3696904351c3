/*
 * Bridge object whose three @JavascriptInterface methods let page JavaScript pass a string to
 * Java. Each one forwards the string to the single callback given at construction, tagged with its
 * own method name as the type.
 */
package com.fenmevo.paperlesssign.utils.web;

import android.webkit.JavascriptInterface;

public class AztJSMethod {

    private final onAztJSCallback onAztJSCallback;

    public AztJSMethod(onAztJSCallback onAztJSCallback) {
        this.onAztJSCallback = onAztJSCallback;
    }

    @JavascriptInterface
    public void sendData(String data) {
        onAztJSCallback.onJSCallback("sendData", data);
    }

    @JavascriptInterface
    public void controlData(String data) {
        onAztJSCallback.onJSCallback("controlData", data);
    }

    @JavascriptInterface
    public void errorData(String data) {
        onAztJSCallback.onJSCallback("errorData", data);
    }

    public interface onAztJSCallback {
        void onJSCallback(String type, String data);
    }
}

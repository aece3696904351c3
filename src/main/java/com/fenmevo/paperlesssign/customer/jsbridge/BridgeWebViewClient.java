/*
 * Connects X5 WebView events to BridgeWebView. Both shouldOverrideUrlLoading overloads pass URLs
 * to handleMessageUrl, page start and finish call onLoadStarted and onLoadFinished, and both
 * shouldInterceptRequest overloads answer NATIVE_KEY URLs from RequestDecoder.requestData without
 * loading anything over the network.
 */
package com.fenmevo.paperlesssign.customer.jsbridge;

import android.graphics.Bitmap;

import com.fenmevo.paperlesssign.params.AztInnerParams;
import com.fenmevo.paperlesssign.utils.web.bridge.BridgeCallJSUtils;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * BridgeWebView 的 WebViewClient：截下页面的 aztbridge:// 消息，页面加载完成时注入桥脚本，
 * 并用 BridgeCallJSUtils.RequestDecoder 回答页面对 AztInnerParams.NATIVE_KEY 地址的数据请求。
 */
public class BridgeWebViewClient extends WebViewClient {

    /**
     * The view whose bridge state this client drives; each view creates its own client.
     */
    private final BridgeWebView bridgeWebView;

    public BridgeWebViewClient(BridgeWebView bridgeWebView) {
        this.bridgeWebView = bridgeWebView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // A bridge URL is consumed, so it never navigates; any other URL gets the default
        // decision.
        return bridgeWebView.handleMessageUrl(url) || super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return bridgeWebView.handleMessageUrl(request.getUrl().toString()) || super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Resetting readiness makes messages sent during the new load wait for the new script.
        super.onPageStarted(view, url, favicon);
        bridgeWebView.onLoadStarted();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Runs after super, so injection and flushing follow the platform's own handling.
        bridgeWebView.onLoadFinished();
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        WebResourceResponse response = nativeData(url);
        // A null response means the request loads normally.
        return response != null ? response : super.shouldInterceptRequest(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        WebResourceResponse response = nativeData(request.getUrl().toString());
        return response != null ? response : super.shouldInterceptRequest(view, request);
    }

    /**
     * 页面向 native 要数据（续签、实名制、补录）：以 JSON 作答；其他地址返回 null
     */
    private static WebResourceResponse nativeData(String url) {
        // A prefix match, so every URL beginning with NATIVE_KEY is answered here.
        if (url == null || !url.startsWith(AztInnerParams.NATIVE_KEY)) {
            return null;
        }
        // The answer is built in memory and encoded as UTF-8, which matches the declared charset.
        byte[] body = BridgeCallJSUtils.RequestDecoder.requestData(url).getBytes(StandardCharsets.UTF_8);
        // 页面与该地址不同源，允许页面读取应答
        Map<String, String> headers = new HashMap<>();
        headers.put("Access-Control-Allow-Origin", "*");
        // Every such request gets 200 OK.
        return new WebResourceResponse("application/json", "utf-8", 200, "OK", headers, new ByteArrayInputStream(body));
    }
}

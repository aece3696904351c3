package com.fenmevo.paperlesssign.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.fenmevo.paperlesssign.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays the signing page under Robolectric, where the WebView runs no JS: fires page-finished,
 * sends bridge messages as the page's script would (aztbridge://msg/...), collects what native sends
 * to the page (javascript:window.AztBridge._handleMessageFromNative([...])) and calls the page's
 * `android` JS interface.
 */
public final class PagePlayer {
    private static final String TO_PAGE = "javascript:window.AztBridge._handleMessageFromNative(";
    private static final String READ_MARK = "javascript:void(0)";

    public final Activity activity;
    public final WebView web;
    public final ShadowWebView shadow;
    private final String pageUrl;
    private final List<JSONObject> messages = new ArrayList<>();

    private PagePlayer(Activity activity) {
        this.activity = activity;
        this.web = (WebView) ((com.tencent.smtt.sdk.WebView) activity.findViewById(R.id.azt_webview)).getView();
        this.shadow = shadowOf(web);
        this.pageUrl = shadow.getLastLoadedUrl();
    }

    public static PagePlayer of(Activity signingActivity) {
        idleMain();
        return new PagePlayer(signingActivity);
    }

    /** The page URL the activity loaded. */
    public String url() {
        return pageUrl;
    }

    public PagePlayer pageFinished() {
        shadow.getWebViewClient().onPageFinished(web, pageUrl);
        return idle();
    }

    /** The page calls a native handler; answers come back as messages with responseId = callbackId. */
    public PagePlayer send(String handlerName, String data, String callbackId) throws Exception {
        JSONObject msg = new JSONObject().put("handlerName", handlerName).put("data", data).put("callbackId", callbackId);
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, "aztbridge://msg/" + Uri.encode(msg.toString()));
        return idle();
    }

    /** The page answers a native callHandler. */
    public PagePlayer respond(String responseId, String responseData) throws Exception {
        JSONObject msg = new JSONObject().put("responseId", responseId).put("responseData", responseData);
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, "aztbridge://msg/" + Uri.encode(msg.toString()));
        return idle();
    }

    /** The page calls its `android` JS interface (sendData, errorData, controlData). */
    public PagePlayer android(String function, String text) throws Exception {
        Object js = shadow.getJavascriptInterface("android");
        js.getClass().getMethod(function, String.class).invoke(js, text);
        return idle();
    }

    /** Idles the main looper and keeps every batch native sent to the page meanwhile (one task at a time). */
    public PagePlayer idle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        collect();
        while (!looper.isIdle()) {
            looper.runOneTask();
            collect();
        }
        return this;
    }

    /** Waits (a few seconds at most) for a message from a background thread to a page handler. */
    public JSONObject awaitCallTo(String handlerName) throws Exception {
        for (int i = 0; i < 50 && lastCallTo(handlerName) == null; i++) {
            Thread.sleep(100);
            idle();
        }
        return lastEnvelopeTo(handlerName);
    }

    /** The page fetches an address (e.g. AztInnerParams.NATIVE_KEY...): the body native answers, or null if it lets it go. */
    public String fetch(String url) throws Exception {
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
        WebResourceResponse response = shadow.getWebViewClient().shouldInterceptRequest(web, request);
        if (response == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = response.getData().read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    public List<JSONObject> messages() {
        collect();
        return messages;
    }

    /** The last message native sent to a page handler, or null. */
    public JSONObject lastCallTo(String handlerName) {
        List<JSONObject> all = messages();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (handlerName.equals(all.get(i).optString("handlerName"))) {
                return all.get(i);
            }
        }
        return null;
    }

    /** The envelope (parsed data) of the last message to a page handler. */
    public JSONObject lastEnvelopeTo(String handlerName) throws Exception {
        JSONObject call = lastCallTo(handlerName);
        return call == null ? null : new JSONObject(call.getString("data"));
    }

    /** Native's answer to a page call. */
    public String responseTo(String callbackId) {
        for (JSONObject m : messages()) {
            if (callbackId.equals(m.optString("responseId"))) {
                return m.optString("responseData", null);
            }
        }
        return null;
    }

    private void collect() {
        String last = shadow.getLastLoadedUrl();
        if (last == null || !last.startsWith(TO_PAGE)) {
            return;
        }
        try {
            JSONArray batch = new JSONArray(last.substring(TO_PAGE.length(), last.length() - 2));
            for (int i = 0; i < batch.length(); i++) {
                messages.add(batch.getJSONObject(i));
            }
        } catch (Exception e) {
            throw new AssertionError("bad bridge batch: " + last, e);
        }
        web.loadUrl(READ_MARK);
    }

    public static void idleMain() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

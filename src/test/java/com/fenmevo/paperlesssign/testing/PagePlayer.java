package com.fenmevo.paperlesssign.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.fenmevo.paperlesssign.R;
import com.fenmevo.paperlesssign.activity.AztPaperlessSignActivity;
import com.fenmevo.paperlesssign.application.AztApplicationInit;
import com.fenmevo.paperlesssign.params.AztInnerParams;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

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

    /**
     * Inits the SDK and opens the signing page for an order as toAztPaperlessCommon(host, order)
     * does once permissions are granted, then finishes loading the page (order folders are set).
     */
    public static PagePlayer signingPage(String host, String order) {
        AztApplicationInit.initialize(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AztPaperlessSignActivity.class)
                .putExtra("azt_host", host).putExtra("azt_order", order).putExtra("sys_code", "");
        return of(Robolectric.buildActivity(AztPaperlessSignActivity.class, intent).setup().get()).pageFinished();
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

    /** The page fetches native data (AztInnerParams.NATIVE_KEY + key); the JSON text native answers. */
    public String nativeData(String key) throws Exception {
        WebResourceResponse answer = shadow.getWebViewClient().shouldInterceptRequest(web, AztInnerParams.NATIVE_KEY + "/" + key);
        return new String(answer.getData().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Idles the main looper and keeps every batch native sent to the page meanwhile. */
    public PagePlayer idle() {
        idleMain();
        collect();
        return this;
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

    /** Idles the main looper until done holds (background work posting back), for up to 10 s. */
    public static void idleUntil(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            idleMain();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idleMain();
        if (!done.getAsBoolean()) throw new AssertionError("timed out waiting");
    }
}

package com.fenmevo.paperlesssign.customer.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;

import com.tencent.smtt.sdk.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 带 JS 桥的 X5 WebView。页面一侧的脚本是 assets/azt_bridge.js（window.AztBridge）。
 *
 * 协议：
 * - 消息是 JSON 对象，两种：
 *   调用 {"handlerName": 名称, "data": 文本, "callbackId": 编号（要应答时才有）}，
 *   应答 {"responseId": 对方调用的 callbackId, "responseData": 文本}。
 *   data / responseData 都是字符串（通常是 JSON 文本），可为 null。
 * - native -> 页面：loadUrl("javascript:window.AztBridge._handleMessageFromNative([消息, ...]);")，
 *   参数是按发送顺序排列的消息数组。发出的消息先进队列，页面加载完成且脚本注入后，
 *   在主线程上一次送出队列中的全部消息（同一轮里发出的消息合在一个 javascript: 地址里）。
 *   消息 JSON 中的 '%' 写成 JSON 的 unicode 转义（反斜杠 + u0025），免得 javascript: 地址被按 URL 解码。
 * - 页面 -> native：脚本让一个隐藏 iframe 打开 "aztbridge://msg/" + encodeURIComponent(消息 JSON)，
 *   由 BridgeWebViewClient.shouldOverrideUrlLoading 截下：调用交给注册的 BridgeHandler，
 *   其 CallBackFunction 把应答（responseId = 页面的 callbackId）送回页面；应答交给 callHandler
 *   时留下的 CallBackFunction。
 * - 每次加载：onPageStarted 起新的一次加载；onPageFinished 注入脚本（页面收到 "AztBridgeReady"
 *   事件），然后运行 registerInitState 登记的回调（每次加载只运行一次），再送出队列。
 */
public class BridgeWebView extends WebView {

    private static final String TAG = "BridgeWebView";
    static final String SCHEME = "aztbridge://msg/";
    static final String TO_PAGE_PREFIX = "javascript:window.AztBridge._handleMessageFromNative(";
    private static final String SCRIPT_ASSET = "azt_bridge.js";

    /**
     * Registering the same name again replaces the earlier handler.
     */
    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    /**
     * Pending replies by callbackId; each entry is removed on its first reply, so a duplicate
     * reply finds nothing.
     */
    private final Map<String, CallBackFunction> callbacks = new HashMap<>();
    // 待送往页面的消息（JSON 文本），按发送顺序
    private final List<String> outbox = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Incremented under the callbacks lock, so ids run "native_cb_1", "native_cb_2" and so on; the
     * counter is never reset between loads.
     */
    private long uniqueId = 0;
    /**
     * True from script injection until the next load starts; while false, sends only queue.
     * Guarded by the outbox lock.
     */
    private boolean pageReady = false;
    /**
     * Keeps at most one flush pending, so messages sent in the same round share one URL.
     */
    private boolean flushPosted = false;
    private Runnable initState;
    private boolean initStateDone = false;
    private String script;

    public BridgeWebView(Context context) {
        super(context);
        // Installing the client here routes load events and bridge URLs back to this view.
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    /**
     * 注册页面可调用的处理器
     */
    public void registerHandler(String name, BridgeHandler handler) {
        synchronized (handlers) {
            handlers.put(name, handler);
        }
    }

    /**
     * 调用页面注册的处理器；callback 收到页面的应答
     */
    public void callHandler(String name, String data, CallBackFunction callback) {
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", name);
            // A null data value is sent as JSON null, so the page sees null rather than the text
            // "null".
            message.put("data", data == null ? JSONObject.NULL : data);
            if (callback != null) {
                String callbackId;
                synchronized (callbacks) {
                    // The callback is stored before the message is sent, so even a fast reply
                    // finds it.
                    callbackId = "native_cb_" + (++uniqueId);
                    callbacks.put(callbackId, callback);
                }
                message.put("callbackId", callbackId);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        send(message);
    }

    /**
     * 页面加载完成、脚本注入后运行（之后每次加载完成各运行一次）
     */
    public void registerInitState(Runnable initState) {
        this.initState = initState;
        // The new callback runs at the next onLoadFinished, not at once, even if a page is already
        // loaded.
        this.initStateDone = false;
    }

    /**
     * 新的一次加载开始：页面脚本要重新注入
     */
    void onLoadStarted() {
        synchronized (outbox) {
            // Messages sent from now on wait until the script has been injected again.
            pageReady = false;
        }
        initStateDone = false;
    }

    /**
     * 加载完成：注入脚本，运行初始化回调，送出排队的消息
     */
    void onLoadFinished() {
        boolean inject;
        synchronized (outbox) {
            // If onLoadFinished is called again within the same load, the script is not injected
            // twice.
            inject = !pageReady;
        }
        if (inject) {
            // The flush is only posted after this call, so queued messages reach the page after
            // the script has been loaded.
            loadUrl("javascript:" + bridgeScript());
            synchronized (outbox) {
                pageReady = true;
                postFlush();
            }
        }
        if (initState != null && !initStateDone) {
            initStateDone = true;
            // Runs on the thread that called onLoadFinished, after injection; messages it sends
            // join the outbox.
            initState.run();
        }
    }

    /**
     * 页面发来的 aztbridge:// 地址；不是桥消息时返回 false
     */
    boolean handleMessageUrl(String url) {
        // Returning false leaves other URLs to the client's default handling.
        if (url == null || !url.startsWith(SCHEME)) {
            return false;
        }
        try {
            // A malformed message is logged, and the method still returns true so the bridge URL
            // never navigates.
            dispatch(new JSONObject(URLDecoder.decode(url.substring(SCHEME.length()), "UTF-8")));
        } catch (JSONException | UnsupportedEncodingException e) {
            Log.e(TAG, "bad bridge message: " + url, e);
        }
        return true;
    }

    private void dispatch(JSONObject message) {
        // Any message with responseId is treated as a reply and never reaches a handler.
        if (message.has("responseId")) {
            CallBackFunction callback;
            synchronized (callbacks) {
                callback = callbacks.remove(message.optString("responseId"));
            }
            if (callback != null) {
                // An unknown or already answered responseId is dropped silently.
                callback.onCallBack(text(message, "responseData"));
            }
            return;
        }
        String name = message.optString("handlerName");
        BridgeHandler handler;
        synchronized (handlers) {
            handler = handlers.get(name);
        }
        if (handler == null) {
            // The page's callback gets no answer in this case.
            Log.w(TAG, "no handler registered: " + name);
            return;
        }
        String callbackId = text(message, "callbackId");
        // The reply is dropped when the page sent no callbackId; each call of the function sends a
        // separate response.
        handler.handler(text(message, "data"), data -> {
            if (callbackId != null) {
                respond(callbackId, data);
            }
        });
    }

    private void respond(String responseId, String responseData) {
        JSONObject message = new JSONObject();
        try {
            message.put("responseId", responseId);
            message.put("responseData", responseData == null ? JSONObject.NULL : responseData);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        send(message);
    }

    private void send(JSONObject message) {
        String text = message.toString().replace("%", "\\u0025")
                .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
        synchronized (outbox) {
            outbox.add(text);
            postFlush();
        }
    }

    // 持有 outbox 锁时调用
    private void postFlush() {
        // Posts only when the page is ready, no flush is pending and something is queued.
        if (pageReady && !flushPosted && !outbox.isEmpty()) {
            flushPosted = true;
            mainHandler.post(this::flush);
        }
    }

    private void flush() {
        StringBuilder batch = new StringBuilder();
        synchronized (outbox) {
            // The flag is cleared first, so sends made after the drain schedule a new flush.
            flushPosted = false;
            // A load may have restarted since the flush was posted; in that case the messages stay
            // queued.
            if (!pageReady || outbox.isEmpty()) {
                return;
            }
            for (String text : outbox) {
                // Messages a and b become the array text "[a,b]", in send order.
                batch.append(batch.length() == 0 ? "" : ",").append(text);
            }
            outbox.clear();
        }
        // Called outside the lock, on the main looper.
        loadUrl(TO_PAGE_PREFIX + "[" + batch + "]);");
    }

    private String bridgeScript() {
        if (script == null) {
            try (InputStream in = getContext().getAssets().open(SCRIPT_ASSET)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                // The asset is read once and cached; if it is missing, this throws.
                script = out.toString("UTF-8");
            } catch (IOException e) {
                throw new IllegalStateException("bridge script asset missing: " + SCRIPT_ASSET, e);
            }
        }
        return script;
    }

    private static String text(JSONObject message, String key) {
        Object value = message.opt(key);
        // An absent key and JSON null both give null; other values become their text, for example
        // callbackId 5 becomes "5".
        return value == null || value == JSONObject.NULL ? null : value.toString();
    }
}

// Stand-in for the OkGo HTTP library (com.lzy.okgo), which is not served: only what the app calls,
// handing requests on to OkHttp 3 and delivering callbacks on the Android main thread.
package com.lzy.okgo;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.request.PostRequest;

import okhttp3.OkHttpClient;

public class OkGo {

    private static OkGo instance;

    private OkHttpClient okHttpClient = new OkHttpClient();
    private Handler delivery = new Handler(Looper.getMainLooper());
    private Application context;

    private OkGo() {
    }

    public static synchronized OkGo getInstance() {
        if (instance == null) {
            instance = new OkGo();
        }
        return instance;
    }

    /** Sets the library up for the app: a fresh client (taking the current trust settings) and delivery. */
    public OkGo init(Application app) {
        context = app;
        okHttpClient = new OkHttpClient();
        delivery = new Handler(Looper.getMainLooper());
        return this;
    }

    public Application getContext() {
        return context;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public Handler getDelivery() {
        return delivery;
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }
}

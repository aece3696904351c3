package com.fenmevo.paperlesssign.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.tencent.smtt.sdk.QbSdk;

/**
 * Started by AztApplicationInit in the main process: pre-initialises the X5 core there so the
 * first WebView opens faster.
 */
public class X5ProcessInitService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        QbSdk.preInit(this, new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
                Log.i("X5ProcessInitService", "onCoreInitFinished");
            }

            @Override
            public void onViewInitFinished(boolean isX5) {
                Log.i("X5ProcessInitService", "onViewInitFinished: " + isX5);
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

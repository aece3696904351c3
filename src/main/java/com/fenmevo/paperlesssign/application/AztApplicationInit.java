/*
 * Holds process-wide static state for the library and sets it up in a single initialize call. That
 * call sets a VM policy, stores the context, sets up the X5 web kernel (only in the process whose
 * name matches the package), and adds a pretty-printing log adapter. It then builds the shared
 * compressor, Gson, area params and Volley queue, and initializes crash handling and OkGo.
 * configShTelParams separately overwrites the four static parameter strings with the caller's
 * values.
 */
package com.fenmevo.paperlesssign.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.fenmevo.paperlesssign.BuildConfig;
import com.fenmevo.paperlesssign.params.BaseParams;
import com.fenmevo.paperlesssign.utils.X5ProcessInitService;
import com.fenmevo.paperlesssign.utils.compress.Compressor;
import com.fenmevo.paperlesssign.utils.crash.AztCrashUtils;
import com.fenmevo.paperlesssign.utils.logger.AndroidLogAdapter;
import com.fenmevo.paperlesssign.utils.logger.Logger;
import com.fenmevo.paperlesssign.utils.logger.PrettyFormatStrategy;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;
import com.tencent.smtt.sdk.WebView;

public class AztApplicationInit {

    /**
     * Empty until assigned somewhere, like the other static strings below.
     */
    public static String HOST_URL = "";
    public static String GH = "";
    public static String channelCode = "";
    public static String orderId = "";
    public static String operId = "";
    public static Context baseContext;
    public static Compressor baseCompressor;
    public static Gson baseGson;
    public static RequestQueue baseQueue;
    public static BaseParams areaParams;

    /**
     * 初始化
     * @param context 上下文
     */
    public static void initialize(Context context) {
        // On API 24 and above, installs a VmPolicy built with no detections, which replaces any VM
        // policy set earlier.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
        AztApplicationInit.baseContext = context;
        initX5(context);
        initLogger();
        initBaseConfig(context);
        AztCrashUtils.init();
        // The cast needs an Application instance, so any other Context type throws
        // ClassCastException here.
        OkGo.getInstance().init((Application) context);
    }

    private static boolean startX5WebProcessPreinitService(Context context) {
        String packageName = context.getPackageName();
        String processName = QbSdk.getCurrentProcessName(context);
        // The web data directory suffix is set from the process name in every process, before the
        // main-process check.
        WebView.setDataDirectorySuffix(QbSdk.getCurrentProcessName(context));
        // Only the main process, whose name equals the package name, starts X5ProcessInitService
        // and returns true.
        if (processName.equals(packageName)) {
            Intent intent = new Intent(context, X5ProcessInitService.class);
            context.startService(intent);
            return true;
        }
        return false;
    }

    private static void initX5(Context context) {
        //x5內核初始化接口
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

            @Override
            public void onViewInitFinished(boolean isX5) {
                // x5內核初始化完成的回调，为true表示x5内核加载成功，否则表示x5内核加载失败，会自动切换到系统内核。
                Log.i("TAG", "onViewInitFinished: " + isX5);
            }

            @Override
            public void onCoreInitFinished() {
            }
        };
        // In any other process the X5 setup below is skipped entirely.
        if (!startX5WebProcessPreinitService(context)) {
            return;
        }
        // Lets the kernel download over non-Wi-Fi networks. The download and install listener
        // below only logs error codes and progress.
        QbSdk.setDownloadWithoutWifi(true);
        QbSdk.setCoreMinVersion(45912);
        //SDK内核初始化接口
        QbSdk.setTbsListener(new TbsListener() {
            @Override
            public void onDownloadFinish(int errorCode) {
                Log.i("TAG", "onDownloadFinished: " + errorCode);
            }

            @Override
            public void onInstallFinish(int errorCode) {
                Log.i("TAG", "onInstallFinished: " + errorCode);
            }

            @Override
            public void onDownloadProgress(int progress) {
                Log.i("TAG", "Core Downloading: " + progress);
            }
        });
        QbSdk.initX5Environment(context, cb);
    }

    /**
    * 日志格式化加载
    */
    private static void initLogger() {
        // Each entry shows three stack method lines with no offset, the thread info, and the tag
        // "Azt-Logger".
        PrettyFormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder()
                .methodCount(3)
                .methodOffset(0)
                .tag("Azt-Logger")
                .showThreadInfo(true)
                .build();
        Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy));
    }
    /**
     * Volley及Compressor初始化
     * @param context 上下文
     */
    private static void initBaseConfig(Context context) {
        // Shared compressor that writes JPEG at quality 75. CropperActivity builds its crop file
        // paths from this compressor's getOcrPath.
        baseCompressor = new Compressor(context)
                .setQuality(75)
                .setCompressFormat(Bitmap.CompressFormat.JPEG);
        baseGson = new Gson();
        AztApplicationInit.areaParams = BaseParams.configArea(new BuildConfig());
        AztApplicationInit.baseQueue = Volley.newRequestQueue(context);
    }

    /**
     * 配置SH-TEL参数
     * @param _GH 工号
     * @param _CHANNEL_CODE 渠道
     * @param _ORDER_ID 订单号
     * @param _OPER_ID 业务ID
     */
    public static void configShTelParams(String _GH,String _CHANNEL_CODE,String _ORDER_ID,String _OPER_ID){
        GH = _GH;
        channelCode = _CHANNEL_CODE;
        orderId = _ORDER_ID;
        operId = _OPER_ID;
    }

}

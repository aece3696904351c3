package com.fenmevo.paperlesssign.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fenmevo.paperlesssign.application.AztApplicationInit;
import com.fenmevo.paperlesssign.params.AztInnerParams;
import com.fenmevo.paperlesssign.utils.logger.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * Device info and saved exception log uploads to the signing server.
 * Both are JSON POSTs through AztApplicationInit.baseQueue to
 * http(s)://host + areaParams.deviceInfoPre() + path (one "/" where the two meet). The server
 * answers JSON with "result" 0 on success.
 */
public class DeviceUtils {

    /**
     * POST host/<pre>/n/client/pcinfolist with {"packageName", "appVersionName",
     * "appVersionCode", "brand", "manufacturer", "model", "osVersion", "sdkInt", "screenWidth",
     * "screenHeight", "density", "androidId"}. The answer is only logged.
     */
    public static void uploadDeviceInfo(Context context, String host) {
        try {
            JSONObject info = baseInfo(context);
            PackageManager pm = context.getPackageManager();
            try {
                PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
                info.put("appVersionName", packageInfo.versionName);
                info.put("appVersionCode", packageInfo.versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            info.put("brand", Build.BRAND);
            info.put("manufacturer", Build.MANUFACTURER);
            info.put("osVersion", Build.VERSION.RELEASE);
            info.put("sdkInt", Build.VERSION.SDK_INT);
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            info.put("screenWidth", metrics.widthPixels);
            info.put("screenHeight", metrics.heightPixels);
            info.put("density", metrics.density);
            info.put("androidId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            String url = buildUrl(host, AztInnerParams.DEVICE_INFO_REQUEST);
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, info,
                    response -> Logger.e("设备信息上传完成：" + response),
                    error -> Logger.e("设备信息上传失败：" + error));
            AztApplicationInit.baseQueue.add(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * POST host/<pre>/n/client/uploadLogFile with {"packageName", "model", "fileName",
     * "content"} where content is the text of the exception file. The file is deleted once the
     * server answers "result" 0; nothing is sent when it is absent or empty.
     */
    public static void uploadExceptionFile(Context context, String host) {
        if (!AztApplicationInit.baseCompressor.existExceptionFile()) {
            return;
        }
        File exceptionFile = AztApplicationInit.baseCompressor.getExceptionFile();
        String content = Base64Utils.readFile(exceptionFile.getAbsolutePath());
        if (content.length() == 0) {
            return;
        }
        try {
            JSONObject body = baseInfo(context);
            body.put("fileName", exceptionFile.getName());
            body.put("content", content);
            String url = buildUrl(host, AztInnerParams.UPLOAD_EX_REQUEST);
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, body, response -> {
                Logger.e("异常日志上传完成：" + response);
                if (response.optInt("result", -1) == 0) {
                    exceptionFile.delete();
                }
            }, error -> Logger.e("异常日志上传失败：" + error));
            AztApplicationInit.baseQueue.add(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static JSONObject baseInfo(Context context) throws JSONException {
        JSONObject info = new JSONObject();
        info.put("packageName", context.getPackageName());
        info.put("model", Build.MODEL);
        return info;
    }

    private static String buildUrl(String host, String path) {
        String pre = AztApplicationInit.areaParams.deviceInfoPre();
        if (pre.endsWith("/") && path.startsWith("/")) {
            path = path.substring(1);
        }
        return (AztApplicationInit.areaParams.needHttps() ? "https://" : "http://") + host + pre + path;
    }
}

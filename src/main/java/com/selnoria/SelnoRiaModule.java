/*
 * Bridges a uni-app JavaScript call to a paperless signing screen and sends that screen's result
 * back to the script. toAztPaperlessTianjinGD first initializes the signing library through
 * ensureInit. It then checks the options, builds PaperlessParams and launches the screen with
 * REQUEST_CODE_PAPERLESS, keeping the JS callback in mCallback. onActivityResult later matches
 * that request code, turns the azt_response extra into a success/state/reason/data object, sends
 * it through the stored callback and clears it. Failures before the launch go through returnError,
 * so in either path the script receives an object with a success flag and a reason.
 */
package com.selnoria;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.fenmevo.paperlesssign.application.AztApplicationInit;
import com.fenmevo.paperlesssign.params.area.TianjinGDParams;
import com.fenmevo.paperlesssign.utils.AztOpenPaperlessUtils;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import org.json.JSONArray;

public class SelnoRiaModule extends UniModule {

    private static final String TAG = "SelnoRia";
    private static final String AZT_RESPONSE = "azt_response";
    private static final int REQUEST_CODE_PAPERLESS = 1001;
    /**
     * Only a parsed state equal to this value is reported with success true.
     */
    private static final int SUCCESS_CODE = -1;

    /**
     * Holds the caller of the pending launch until onActivityResult runs. While it is null,
     * activity results are ignored.
     */
    private UniJSCallback mCallback;
    /**
     * Kept per module instance and set only after initialize returns, so a failed attempt is tried
     * again on the next call.
     */
    private boolean mInitialized = false;

    /**
     * 延迟初始化 SDK（在调用 AztOpenPaperlessUtils 前执行）
     */
    private boolean ensureInit(UniJSCallback callback) {
        if (mInitialized) {
            return true;
        }

        Context context = mWXSDKInstance.getContext();
        if (context == null) {
            returnError(callback, "Context is null");
            return false;
        }

        // Both the Application passed to initialize and the Activity used to launch the screen
        // come from this context, so it must be an Activity.
        if (!(context instanceof Activity)) {
            returnError(callback, "Context is not an Activity, type: " + context.getClass().getName());
            return false;
        }

        Activity activity = (Activity) context;

        try {
            AztApplicationInit.initialize(activity.getApplication());
            mInitialized = true;
            Log.i(TAG, "AztApplicationInit.initialize OK");
            return true;
        } catch (Throwable e) {
            Log.e(TAG, "SDK init failed", e);
            returnError(callback, "SDK init failed: " + e.getClass().getName() + " - " + e.getMessage());
            return false;
        }
    }

    /**
     * 发起天津 GD 无纸化签署，结果在 onActivityResult 中回调
     */
    @UniJSMethod(uiThread = true)
    public void toAztPaperlessTianjinGD(JSONObject options, UniJSCallback callback) {
        Log.i(TAG, "========== toAztPaperlessTianjinGD ==========");
        Log.i(TAG, "options: " + (options != null ? options.toString() : "null"));

        try {
            // ensureInit has already sent its own error, so this returns without a second
            // callback.
            if (!ensureInit(callback)) {
                return;
            }

            Activity activity = (Activity) mWXSDKInstance.getContext();

            // A null options object throws here, and the catch below turns that into an error
            // callback. getBooleanValue gives false when isTest is absent.
            String orderNo = options.getString("orderNo");
            String source = options.getString("source");
            String staffCode = options.getString("staffCode");
            String cityCode = options.getString("cityCode");
            String productCode = options.getString("productCode");
            boolean isTest = options.getBooleanValue("isTest");
            String host = options.getString("host");

            // orderNo, staffCode, cityCode and host are required, and an empty string counts as
            // missing. source and productCode get defaults: a missing source becomes BOSS and a
            // missing productCode becomes 2000.
            if (orderNo == null || orderNo.isEmpty()) {
                returnError(callback, "orderNo is required");
                return;
            }
            if (source == null || source.isEmpty()) source = "BOSS";
            if (staffCode == null || staffCode.isEmpty()) {
                returnError(callback, "staffCode is required");
                return;
            }
            if (cityCode == null || cityCode.isEmpty()) {
                returnError(callback, "cityCode is required");
                return;
            }
            if (productCode == null || productCode.isEmpty()) productCode = "2000";
            if (host == null || host.isEmpty()) {
                returnError(callback, "host is required");
                return;
            }

            Log.i(TAG, "params: orderNo=" + orderNo + ", source=" + source + 
                ", staffCode=" + staffCode + ", cityCode=" + cityCode + 
                ", productCode=" + productCode + ", isTest=" + isTest + ", host=" + host);

            // 使用 TianjinGDParams.PaperlessParams 构建参数
            TianjinGDParams.PaperlessParams params = new TianjinGDParams.PaperlessParams(
                orderNo,
                source,
                staffCode,
                cityCode,
                productCode,
                isTest
            );

            // The built string is only logged; the launch call receives the params object itself.
            String buildParams = params.buildParams();
            Log.i(TAG, "PaperlessParams.buildParams: " + buildParams);

            // The callback is stored only for a valid call, and a later valid call replaces it, so
            // only the latest launch's caller receives the activity result.
            mCallback = callback;
            // The outcome arrives later through onActivityResult, not through this method's
            // return.
            AztOpenPaperlessUtils.toAztPaperlessTianjinGD(activity, host, params, REQUEST_CODE_PAPERLESS);

            Log.i(TAG, "toAztPaperlessTianjinGD called, waiting for activity result...");

        } catch (Throwable e) {
            Log.e(TAG, "toAztPaperlessTianjinGD exception", e);
            returnError(callback, "error: " + e.getClass().getName() + " - " + e.getMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "========== onActivityResult ==========");
        Log.i(TAG, "requestCode=" + requestCode + ", resultCode=" + resultCode + ", hasData=" + (data != null));

        // The base class is called first, so it still sees every result, including ones this
        // module ignores.
        super.onActivityResult(requestCode, resultCode, data);

        // Results with other request codes are dropped here, as are results that arrive when no
        // caller is waiting.
        if (requestCode != REQUEST_CODE_PAPERLESS || mCallback == null) {
            return;
        }

        JSONObject result = new JSONObject();
        StringBuilder debug = new StringBuilder();

        if (data != null) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                // Every extra is written into the debug text, whatever its type, so the script can
                // see the full intent.
                for (String key : extras.keySet()) {
                    Object val = extras.get(key);
                    debug.append("extra key=" + key + ", type=" + (val != null ? val.getClass().getName() : "null") + ", value=" + val);
                    debug.append("\n");
                }
            } else {
                debug.append("intent extras is null\n");
            }

            String response = data.getStringExtra(AZT_RESPONSE);
            debug.append("azt_response raw: ").append(response).append("\n");
            if (response != null && !response.isEmpty()) {
                try {
                    org.json.JSONObject respObj = new org.json.JSONObject(response);
                    // A missing state reads as 0, which does not equal SUCCESS_CODE, so the result
                    // becomes success false.
                    int state = respObj.optInt("state", 0);
                    String reason = respObj.optString("reason", "");
                    Object dataObj = respObj.opt("data");
                    debug.append("data rawType=").append(dataObj != null ? dataObj.getClass().getName() : "null").append(", rawValue=").append(dataObj).append("\n");
                    String dataStr = "";
                    // data is always sent as a string. A JSON object or array becomes its JSON
                    // text, another value such as 5 becomes "5", and an absent key becomes "". A
                    // JSON null value is not Java null, so it becomes "null".
                    if (dataObj instanceof org.json.JSONObject || dataObj instanceof JSONArray) {
                        dataStr = dataObj.toString();
                    } else if (dataObj != null) {
                        dataStr = String.valueOf(dataObj);
                    }
                    debug.append("data final: ").append(dataStr).append("\n");

                    result.put("success", state == SUCCESS_CODE);
                    result.put("state", state);
                    result.put("reason", reason);
                    result.put("data", dataStr);
                    result.put("resultCode", resultCode);
                } catch (Exception e) {
                    debug.append("parse error: ").append(e.getMessage()).append("\n");
                    result.put("success", false);
                    result.put("reason", "解析响应失败: " + e.getMessage());
                    result.put("response", response);
                    result.put("resultCode", resultCode);
                }
            } else {
                result.put("success", false);
                result.put("reason", "响应为空");
                result.put("resultCode", resultCode);
            }
        } else {
            result.put("success", false);
            result.put("reason", "无返回数据, resultCode=" + resultCode);
            result.put("resultCode", resultCode);
        }

        // _debug is added on every path that reaches this point, listing each extra and each
        // parsing step.
        result.put("_debug", debug.toString());

        Log.i(TAG, "callback result: " + result.toString());

        // invokeAndKeepAlive delivers the result without releasing the callback. Clearing
        // mCallback afterwards stops a later result with the same request code from reaching this
        // caller again.
        mCallback.invokeAndKeepAlive(result);
        mCallback = null;
    }

    /**
     * Sends a one-time failure object that holds only success and reason. With a null callback the
     * message is only logged.
     */
    private void returnError(UniJSCallback callback, String message) {
        Log.e(TAG, "returnError: " + message);
        if (callback != null) {
            JSONObject result = new JSONObject();
            result.put("success", false);
            result.put("reason", message);
            callback.invoke(result);
        }
    }
}

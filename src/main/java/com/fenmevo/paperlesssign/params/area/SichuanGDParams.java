/*
 * Supplies the sichuan_gd settings for the paperless signing flow by overriding each BaseParams
 * hook with a constant: a plain-HTTP H5 pdfPage route, photo-capture image mode, no resume,
 * success code -1, and error and cancel both 0. pushOrder posts an order JSON to a face-liveness
 * endpoint through the shared Volley queue and hands the returned URL and tokens, or a message, to
 * an AztFaceCheckListener. The nested Serializable holders carry the values for the paperless
 * page's query fragment and for a ReInputParams request, which bundles a ReInputData and a list of
 * ReInputBean image entries.
 */
package com.fenmevo.paperlesssign.params.area;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fenmevo.paperlesssign.application.AztApplicationInit;
import com.fenmevo.paperlesssign.interfaces.AztFaceCheckListener;
import com.fenmevo.paperlesssign.params.BaseParams;
import com.fenmevo.paperlesssign.params.ImageType;
import com.fenmevo.paperlesssign.utils.logger.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SichuanGDParams extends BaseParams {
    public static final String ENVIRONMENT_SICHUAN_GD = "sichuan_gd";
    /**
     * Error and cancel share the value 0, so a result of 0 matches both errorCode() and
     * cancelCode(); only -1 matches successCode().
     */
    private static final int ERROR_CODE = 0;
    private static final int CANCEL_CODE = 0;
    private static final int SUCCESS_CODE = -1;
    private static final String HTML_BASE = "/saferycom/n/h5/index.html#/pdfPage";
    private static final String secretKey = "YOUR_SECRET_KEY";
    /**
     * Public and static, so one value is shared by every instance and caller; it starts as an
     * empty string.
     */
    public static String currentReInputString="";

    @Override
    public String htmlPath() {
        return HTML_BASE;
    }

    @Override
    public String environment() {
        return ENVIRONMENT_SICHUAN_GD;
    }

    @Override
    public String secretKey() {
        return secretKey;
    }

    @Override
    public int errorCode() {
        return ERROR_CODE;
    }

    @Override
    public int cancelCode() {
        return CANCEL_CODE;
    }

    @Override
    public int successCode() {
        return SUCCESS_CODE;
    }

    @Override
    public boolean needHttps() {
        return false;
    }

    @Override
    public ImageType configType() {
        return ImageType.TAKE_PHOTO;
    }

    @Override
    public boolean resumeConfig() {
        return false;
    }

    /**
     * Prefix for device-info requests; it ends with a slash, so whatever is appended after it
     * should not start with one.
     */
    @Override
    public String deviceInfoPre() {
        return "/v1/saferycom/";
    }

    @Override
    public String ocrPath() {
        // Empty, so this environment has no separate OCR route.
        return "";
    }

    /**
     * Returns as soon as the request is queued; the listener is called later from Volley's
     * response delivery, once per request, through exactly one of onSuccess, onTips or onError.
     */
    public static void pushOrder(String host, String json, final AztFaceCheckListener listener) {
        // Captured before the request is built so the response handler can log the elapsed
        // milliseconds.
        long start = System.currentTimeMillis();
        Logger.e("推送无纸化订单开始..." + json);
        String url = "http://" + host + "/v1/saferycom/n/face/api/h5FaceLiveness";
        // The json string is sent unchanged as the POST body, and the response must parse as a
        // JSON object or Volley treats it as an error.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, json, response -> {
            try {
                Logger.e("推送无纸化订单完成，结果为：" + response);
                Logger.e("推送无纸化接口请求耗时：" + (System.currentTimeMillis() - start) + "ms");
                // A result of 0 is success; the data object must then hold url, accessToken and
                // verifyToken, and any missing key throws JSONException, which the catch below
                // turns into onError.
                if (response.getInt("result") == 0) {
                    JSONObject jsonObject = response.getJSONObject("data");
                    String livenessUrl = jsonObject.getString("url");
                    String accessToken = jsonObject.getString("accessToken");
                    String verifyToken = jsonObject.getString("verifyToken");
                    listener.onSuccess(livenessUrl, accessToken, verifyToken);
                } else {
                    // Any nonzero result ends in onTips, which receives the server's text rather
                    // than the fixed network message.
                    if (response.getInt("result") != 0) {
                        // Text is read from msg when present, otherwise from message; if neither
                        // key exists, getString throws and the caller gets onError with the
                        // network message instead.
                        listener.onTips(response.has("msg") ? response.getString("msg") : response.getString("message"));
                    } else {
                        listener.onError(response.has("msg") ? response.getString("msg") : response.getString("message"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A malformed reply produces the same fixed message as a transport failure, so the
                // listener cannot tell the two apart.
                listener.onError("网络异常无法加载，请检查您的网络设置！");
            }
        }, error -> {
            // Timeouts, lost connections and non-2xx statuses all end here with the fixed network
            // message.
            listener.onError("网络异常无法加载，请检查您的网络设置！");
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // The staffCode header comes from the static ShanghaiTelecomParams.STAFF_CODE when
                // the request is sent, not from the order JSON.
                headers.put("staffCode", ShanghaiTelecomParams.STAFF_CODE);
                return headers;
            }
        };
        // First attempt waits 60 s; with one retry and multiplier 1.0, Volley grows the timeout by
        // itself, so the retry waits 120 s, about three minutes in the worst case.
        request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1.0f));
        // baseQueue must already be created by AztApplicationInit before this is called.
        AztApplicationInit.baseQueue.add(request);
    }


    //无纸化接口参数
    public static class PaperlessParams implements Serializable {
        /**
         * Kept with the other values but not written by buildParams.
         */
        private String orderId;
        private String sysCode;
        private String staffCode;
        private String regionId;
        private String channelId;

        public PaperlessParams(String orderId, String sysCode, String staffCode, String regionId, String channelId) {
            this.orderId = orderId;
            this.sysCode = sysCode;
            this.staffCode = staffCode;
            this.regionId = regionId;
            this.channelId = channelId;
        }

        public String getOrderId() {
            return orderId;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public String getSysCode() {
            return sysCode;
        }

        public void setSysCode(String sysCode) {
            this.sysCode = sysCode;
        }

        public String getStaffCode() {
            return staffCode;
        }

        public void setStaffCode(String staffCode) {
            this.staffCode = staffCode;
        }

        public String getRegionId() {
            return regionId;
        }

        public void setRegionId(String regionId) {
            this.regionId = regionId;
        }

        public String getChannelId() {
            return channelId;
        }

        public void setChannelId(String channelId) {
            this.channelId = channelId;
        }

        //拼接需要的url参数
        public String buildParams() {
            // Every pair begins with '&', so the result can only follow a URL that already has a
            // query; values are appended without URL-encoding. Example: staffCode A1, sysCode S,
            // regionId 10, channelId C gives &staffCode=A1&sysCode=S&regionId=10&channelId=C.
            StringBuilder builder = new StringBuilder();
            builder.append("&staffCode=").append(staffCode);
            builder.append("&sysCode=").append(sysCode);
            builder.append("&regionId=").append(regionId);
            builder.append("&channelId=").append(channelId);
            return builder.toString();
        }
    }

    //重收像接口参数
    public static class ReInputParams implements Serializable {
        private String orderId;
        private ReInputData data;//实际就是重收像info类
        /**
         * One entry per image type, each with its Y/N flag; the constructor stores the caller's
         * list itself.
         */
        private ArrayList<ReInputBean> imageInfo;
        private String staffCode;
        private String regionId;
        private String uiCode;

        /**
         * No setters exist, so all six values are fixed here and are only read afterwards through
         * the getters.
         */
        public ReInputParams(String orderId, ReInputData data, ArrayList<ReInputBean> imageInfo, String staffCode, String regionId, String uiCode) {
            this.orderId = orderId;
            this.data = data;
            this.imageInfo = imageInfo;
            this.staffCode = staffCode;
            this.regionId = regionId;
            this.uiCode = uiCode;
        }

        public String getUiCode() {
            return uiCode;
        }

        public String getOrderId() {
            return orderId;
        }


        public ReInputData getData() {
            return data;
        }


        public ArrayList<ReInputBean> getImageInfo() {
            return imageInfo;
        }


        public String getStaffCode() {
            return staffCode;
        }


        public String getRegionId() {
            return regionId;
        }

    }

    /**
     * Operator and request metadata held as the data field of ReInputParams; every value,
     * including opTime, is kept as a string.
     */
    public static class ReInputData implements Serializable {
        private String sysCode;
        private String operateId;
        private String deptId;
        private String opTime;
        private String apiMethod;
        private String channelId;

        public ReInputData(String sysCode, String operateId, String deptId, String opTime, String apiMethod, String channelId) {
            this.sysCode = sysCode;
            this.operateId = operateId;
            this.deptId = deptId;
            this.opTime = opTime;
            this.apiMethod = apiMethod;
            this.channelId = channelId;
        }

        public String getApiMethod() {
            return apiMethod;
        }

        public void setApiMethod(String apiMethod) {
            this.apiMethod = apiMethod;
        }

        public String getChannelId() {
            return channelId;
        }

        public void setChannelId(String channelId) {
            this.channelId = channelId;
        }

        public String getSysCode() {
            return sysCode;
        }

        public void setSysCode(String sysCode) {
            this.sysCode = sysCode;
        }

        public String getOperateId() {
            return operateId;
        }

        public void setOperateId(String operateId) {
            this.operateId = operateId;
        }

        public String getDeptId() {
            return deptId;
        }

        public void setDeptId(String deptId) {
            this.deptId = deptId;
        }

        public String getOpTime() {
            return opTime;
        }

        public void setOpTime(String opTime) {
            this.opTime = opTime;
        }
    }

    /**
     * Describes one entry of ReInputParams.imageInfo; ismust is kept as Y/N text rather than a
     * boolean.
     */
    public static class ReInputBean implements Serializable {
        private String uitype;//证件照片类型
        private String ismust;//'是否把人脸信息填入该证件照片 Y.是 N.否  默认为否

        public ReInputBean(String uitype, String ismust) {
            this.uitype = uitype;
            this.ismust = ismust;
        }

        public String getUitype() {
            return uitype;
        }

        public void setUitype(String uitype) {
            this.uitype = uitype;
        }

        public String getIsmust() {
            return ismust;
        }

        public void setIsmust(String ismust) {
            this.ismust = ismust;
        }
    }
}

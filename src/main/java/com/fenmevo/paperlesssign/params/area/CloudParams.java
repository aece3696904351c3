/*
 * Supplies area settings under the sichuan_gd environment key and adds pushOrder. pushOrder posts
 * a JSON request through the shared Volley queue and reports a liveness page URL, or a message,
 * through AztFaceCheckListener. The nested serializable classes hold order, staff, region and
 * re-input fields. PaperlessParams turns its fields into a query string, and ReInputParams groups
 * an order with its re-input data and image list. Because environment() returns sichuan_gd,
 * BaseParams.getAllParams handles an instance of this class as the Sichuan case and reads
 * SichuanGDParams.PaperlessParams, not the PaperlessParams declared here.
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

public class CloudParams extends BaseParams {

    /**
     * Holds the same string as the sichuan_gd case in BaseParams.getAllParams, so this class and
     * SichuanGDParams share one environment key.
     */
    public static final String ENVIRONMENT_SICHUAN_GD = "sichuan_gd";

    private static final String secretKey = "Safery@~1a";
    private static final String HTML_BASE = "/saferycom/n/h5/index.html#/pdfPage";
    /**
     * Success is -1, and error and cancel are both 0, as in the Anhui classes.
     */
    private static final int SUCCESS_CODE = -1;
    private static final int ERROR_CODE = 0;
    private static final int CANCEL_CODE = 0;

    @Override
    public boolean needHttps() {
        return false;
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
    public String htmlPath() {
        return HTML_BASE;
    }

    @Override
    public String ocrPath() {
        return "";
    }

    @Override
    public ImageType configType() {
        return ImageType.TAKE_PHOTO;
    }

    @Override
    public String deviceInfoPre() {
        // Same device-info prefix as AnhuiGDParams, and htmlPath returns the same page path as
        // that class.
        return "/v1/saferycom/";
    }

    @Override
    public int successCode() {
        return SUCCESS_CODE;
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
    public boolean resumeConfig() {
        return false;
    }

    /**
     * 云从科技测试
     */

    public static void pushOrder(String server, String componseRequest, AztFaceCheckListener listener) {
        // componseRequest must be JSON text, since it becomes the POST body. Each outcome reaches
        // listener through onSuccess, onTips or onError.
        long time = System.currentTimeMillis();
        // The start time read just above is compared in the response handler, so the logged
        // duration includes queue wait and any retry.
        Logger.e("推送无纸化订单开始...");
        // The scheme is plain http whatever needHttps() returns, and the path is fixed here
        // instead of coming from the area settings.
        String url = "http://" + server + "/v1/saferycom/n/face/api/cloudwalk/h5FaceLiveness";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, componseRequest,
            response -> {
                try {
                    Logger.e("推送无纸化订单完成，结果为：" + response);
                    Logger.e("推送无纸化接口请求耗时：" + (System.currentTimeMillis() - time) + "ms");
                    // Example: {"result":0,"data":{"url":"u"}} gives onSuccess("u","",""), and
                    // {"result":2,"msg":"m"} gives onTips("m").
                    if(response.getInt("result") == 0){
                        listener.onSuccess(response.getJSONObject("data").getString("url"), "", "");
                    }else  if(response.getInt("result") != 0){
                        listener.onTips(response.has("msg") ? response.getString("msg") : response.getString("message"));
                    }else  {
                        listener.onError(response.has("msg") ? response.getString("msg") : response.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply without result, or a result 0 reply without data.url, ends here with
                    // the network message.
                    listener.onError("网络异常无法加载，请检查您的网络设置！");
                }
            },
            error -> listener.onError("网络异常无法加载，请检查您的网络设置！")){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("staffCode",ShanghaiTelecomParams.STAFF_CODE);
                return headers;
            }
        };
        // With Volley's DefaultRetryPolicy, the first attempt times out at 60000 ms and there is
        // one retry. A multiplier of 1.0 adds the timeout to itself, so the retry may wait up to
        // 120000 ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60*1000, 1, 1.0f));
        // AztApplicationInit.baseQueue is a static field and must be non-null when pushOrder runs.
        AztApplicationInit.baseQueue.add(jsonObjectRequest);
    }

    //传参模板，提交报文写在此处
    public static class PaperlessParams implements Serializable {
        private String orderId;//订单号（orderId）
        private String sysCode;//系统标识（sysCode）
        private String staffCode;//员工账号（staffCode）
        private String regionId;//地区编码（regionId）
        private String channelId;//渠道ID (channelId)

        public PaperlessParams(String orderId,String sysCode,String staffCode,String regionId,String channelId){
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

        /**
         * Same query format as AnhuiGDParams but without sysId, and orderId is left out. Example:
         * "&staffCode=a1&sysCode=S&regionId=R&channelId=C".
         */
        public String buildParams(){
            return "&staffCode=" + staffCode + "&sysCode=" + sysCode
                    + "&regionId=" + regionId + "&channelId=" + channelId;
        }
    }


    /**
     * 重新拍照、录制视频、手工录入
     */
    public static class ReInputParams implements Serializable{
        private String orderId;//订单号（orderId）
        /**
         * The data and the image list are typed with SichuanGDParams' ReInputData and ReInputBean,
         * not the same-named classes nested below, so instances of those nested classes cannot be
         * passed in.
         */
        private SichuanGDParams.ReInputData data;
        private ArrayList<SichuanGDParams.ReInputBean> imageInfo;
        private String staffCode;//员工账号（staffCode）
        private String regionId;//地区编码（regionId）
        private String uiCode;

        /**
         * The list reference is kept as passed, so later changes to the caller's list show through
         * getImageInfo.
         */
        public ReInputParams(String orderId, SichuanGDParams.ReInputData data, ArrayList<SichuanGDParams.ReInputBean> imageInfo, String staffCode, String regionId,
                             String uiCode) {
            this.orderId = orderId;
            this.data = data;
            this.imageInfo = imageInfo;
            this.staffCode = staffCode;
            this.regionId = regionId;
            this.uiCode = uiCode;
        }

        /**
         * Every field in this class has a getter but no setter, so a ReInputParams stays as it was
         * built.
         */
        public String getUiCode() {
            return uiCode;
        }

        public String getOrderId() {
            return orderId;
        }

        public SichuanGDParams.ReInputData getData() {
            return data;
        }

        public ArrayList<SichuanGDParams.ReInputBean> getImageInfo() {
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
     * 重新拍照、录制视频、手工录入
     */
    public static class ReInputData implements Serializable{
        /**
         * All six fields are plain strings set by the constructor, and opTime is kept as given
         * with no format check.
         */
        private String sysCode;
        private String operateId;
        private String deptId;
        private String opTime;
        private String apiMethod;//接口名称
        private String channelId;//渠道编码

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
     * 重新拍照、录制视频、手工录入
     */
    public static class ReInputBean implements Serializable{
        /**
         * uitype and ismust are free strings, and no value is checked here.
         */
        private String uitype;
        private String ismust;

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

/*
 * Supplies the anhui_gd settings: plain http, a fixed page path and device-info prefix, camera
 * photos, an empty OCR path and no re-login handling. The nested PaperlessParams is the
 * serializable bundle that BaseParams.getAllParams reads from the all-params extra when
 * environment() is anhui_gd and turns into a query string. ENVIRONMENT_ANHUI_GD links
 * environment() to that switch case, so both read the same constant.
 */
package com.fenmevo.paperlesssign.params.area;

import com.fenmevo.paperlesssign.params.BaseParams;
import com.fenmevo.paperlesssign.params.ImageType;

import java.io.Serializable;

//安徽环境适配中
public class AnhuiGDParams extends BaseParams {

    /**
     * BaseParams.getAllParams uses this constant by name as its case label, so changing the value
     * keeps the switch in step, unlike the literal cases there.
     */
    public static final String ENVIRONMENT_ANHUI_GD = "anhui_gd";

    /**
     * The same literal is declared in the other area classes shown, so secretKey() gives one value
     * across them.
     */
    private static final String secretKey = "Safery@~1a";
    private static final String HTML_BASE = "/saferycom/n/h5/index.html#/pdfPage";
    /**
     * Error and cancel share 0, so the code alone cannot tell an error result from a cancel
     * result. Success is -1.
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
        return ENVIRONMENT_ANHUI_GD;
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
     * Serializable so that it can be carried as the all-params Intent extra and read back by
     * BaseParams.getAllParams.
     */
    public static class PaperlessParams implements Serializable {
        private String orderId;//订单号（orderId）
        private String sysCode;//系统标识（sysCode）
        private String staffCode;//员工账号（staffCode）
        private String regionId;//地区编码（regionId）
        private String channelId;//渠道ID (channelId)
        /**
         * sysId has no constructor argument of its own, so it starts as a copy of sysCode.
         */
        private String sysId;

        public PaperlessParams(String orderId,String sysCode,String staffCode,String regionId,String channelId){
            this.orderId = orderId;
            this.sysCode = sysCode;
            this.staffCode = staffCode;
            this.regionId = regionId;
            this.channelId = channelId;
            // The copy is taken once, and a later setSysCode leaves sysId as it was. Example:
            // built with sysCode S, then setSysCode("T"), buildParams prints &sysCode=T&sysId=S.
            this.sysId = sysCode;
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

        public String getSysId() {
            return sysId;
        }

        public void setSysId(String sysId) {
            this.sysId = sysId;
        }

        /**
         * The leading "&" appends to an existing query. orderId is left out, and a null field
         * prints as null. Example: staffCode a1, sysCode S, regionId R and channelId C give
         * "&staffCode=a1&sysCode=S&sysId=S&regionId=R&channelId=C".
         */
        public String buildParams(){
            return "&staffCode=" + staffCode + "&sysCode=" + sysCode + "&sysId=" + sysId
                    + "&regionId=" + regionId + "&channelId=" + channelId;
        }
    }
}

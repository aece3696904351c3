/*
 * Supplies the Hebei GD settings through the BaseParams overrides as fixed constants, and carries
 * PaperlessParams, a serializable holder of order, system, staff, region and channel fields.
 * PaperlessParams.buildParams turns four of those fields into a query-string fragment beginning
 * with '&'. deviceInfoPre returns a fixed path prefix while ocrPath stays empty.
 */
package com.fenmevo.paperlesssign.params.area;

import com.fenmevo.paperlesssign.params.BaseParams;
import com.fenmevo.paperlesssign.params.ImageType;

import java.io.Serializable;

public class HebeiGDParams extends BaseParams {
    public static final String ENVIRONMENT_HEBEI_GD = "hebei_gd";
    private static final String HTML_BASE = "/saferycom/n/h5/index.html#/pdfPage";
    private static final int SUCCESS_CODE = -1;
    /**
     * Error and cancel share the value 0, so a result code of 0 cannot tell the two apart; only -1
     * means success.
     */
    private static final int ERROR_CODE = 0;
    private static final int CANCEL_CODE = 0;
    private static final String secretKey = "<SECRET_KEY_A>";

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

    @Override
    public String ocrPath() {
        return "";
    }

    @Override
    public String htmlPath() {
        return HTML_BASE;
    }

    @Override
    public boolean needHttps() {
        return false;
    }

    @Override
    public String environment() {
        return ENVIRONMENT_HEBEI_GD;
    }

    @Override
    public String secretKey() {
        return secretKey;
    }

    @Override
    public ImageType configType() {
        return ImageType.TAKE_PHOTO;
    }

    @Override
    public String deviceInfoPre() {
        return "/v1/saferycom/";
    }

    /**
     * Serializable, so every field must stay a serializable type; all five are Strings.
     */
    public static class PaperlessParams implements Serializable {
        private String orderId;
        private String sysCode;
        private String staffCode;
        private String regionId;
        private String channelId;

        /**
         * Sets all five fields at once; the setters allow later changes before buildParams is
         * called.
         */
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

        /**
         * Concatenates four fields in a fixed order with no URL encoding; orderId is left out, and
         * a null field appears as the text null. For example staffCode S1, sysCode X, regionId 42,
         * channelId 7 gives &staffCode=S1&sysCode=X&regionId=42&channelId=7.
         */
        public String buildParams() {
            return "&staffCode=" + staffCode + "&sysCode=" + sysCode + "&regionId=" + regionId + "&channelId=" + channelId;
        }
    }
}

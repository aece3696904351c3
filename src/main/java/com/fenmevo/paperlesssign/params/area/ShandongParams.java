/*
 * Supplies fixed Shandong settings through the BaseParams overrides, plus PaperlessParams, a
 * serializable holder of order, system and staff identifiers. Unlike several other areas, its
 * PaperlessParams has no buildParams; its toString lists all three fields.
 */
package com.fenmevo.paperlesssign.params.area;

import com.fenmevo.paperlesssign.params.BaseParams;
import com.fenmevo.paperlesssign.params.ImageType;

import java.io.Serializable;

public class ShandongParams extends BaseParams {

    public static final String ENVIRONMENT_SHANDONG = "shandong";
    /**
     * Fixed at class load with no setter, so htmlPath() never returns null here.
     */
    private static final String HTML_PATH = "/portal/h5Sign/index.html#/pdfPage";
    private static final String secretKey = "<SECRET_KEY_B>";
    private static final String PRE = "";
    private static final int successOriginCode = 0;
    private static final int errorOriginCode = -1;
    /**
     * Success 0, error -1 and cancel 2 are three distinct values, so each outcome has its own
     * code.
     */
    private static final int cancelOriginCode = 2;

    @Override
    public int successCode() {
        return successOriginCode;
    }

    @Override
    public int errorCode() {
        return errorOriginCode;
    }

    @Override
    public int cancelCode() {
        return cancelOriginCode;
    }

    @Override
    public boolean resumeConfig() {
        return false;
    }

    @Override
    public String ocrPath() {
        return PRE;
    }

    @Override
    public String htmlPath() {
        return HTML_PATH;
    }

    @Override
    public boolean needHttps() {
        return false;
    }

    @Override
    public String environment() {
        return ENVIRONMENT_SHANDONG;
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
        return PRE;
    }

    /**
     * All three fields are Strings set together by the constructor, keeping the class
     * serializable.
     */
    public static class PaperlessParams implements Serializable {
        private String orderId;
        private String sysId;
        private String staffCode;

        /**
         * Argument order is orderId, sysId, staffCode; all are Strings, so a swap compiles
         * silently.
         */
        public PaperlessParams(String orderId, String sysId, String staffCode) {
            this.orderId = orderId;
            this.sysId = sysId;
            this.staffCode = staffCode;
        }

        public String getOrderId() {
            return orderId;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public String getSysId() {
            return sysId;
        }

        public void setSysId(String sysId) {
            this.sysId = sysId;
        }

        public String getStaffCode() {
            return staffCode;
        }

        public void setStaffCode(String staffCode) {
            this.staffCode = staffCode;
        }

        @Override
        public String toString() {
            // Wraps each value in single quotes, so a null field prints as 'null', e.g.
            // PaperlessParams{orderId='7', sysId='null', staffCode='S1'}.
            return "PaperlessParams{" +
                    "orderId='" + orderId + '\'' +
                    ", sysId='" + sysId + '\'' +
                    ", staffCode='" + staffCode + '\'' +
                    '}';
        }
    }
}

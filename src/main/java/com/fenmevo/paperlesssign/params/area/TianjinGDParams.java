/*
 * Supplies the tianjin_gd settings, all constant except needHttps(), which reads a static flag.
 * PaperlessParams's constructor writes that flag through setNeed, so the scheme reported by every
 * TianjinGDParams instance follows the most recently built PaperlessParams and stays false until
 * one is built. PaperlessParams also builds the query fragment for the paperless page, where
 * sysCode also goes out under the sysId key.
 */
package com.fenmevo.paperlesssign.params.area;

import com.fenmevo.paperlesssign.params.BaseParams;
import com.fenmevo.paperlesssign.params.ImageType;

import java.io.Serializable;

public class TianjinGDParams extends BaseParams {
    public static final String ENVIRONMENT_TIANJIN_GD = "tianjin_gd";
    private static final int ERROR_CODE = 0;
    private static final int CANCEL_CODE = 0;
    private static final int SUCCESS_CODE = -1;
    private static final String HTML_BASE = "/saferycom/n/h5/index.html#/pdfPage";
    private static final String secretKey = "YOUR_SECRET_KEY";
    /**
     * Static and false by default; one value serves every instance of this class.
     */
    public static boolean need;

    @Override
    public String htmlPath() {
        return HTML_BASE;
    }

    @Override
    public String environment() {
        return ENVIRONMENT_TIANJIN_GD;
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
        // Reports the last value passed to setNeed, not a per-instance setting; building
        // PaperlessParams with true and then with false makes this return false.
        return need;
    }

    @Override
    public ImageType configType() {
        return ImageType.TAKE_PHOTO;
    }

    @Override
    public boolean resumeConfig() {
        return false;
    }

    @Override
    public String deviceInfoPre() {
        return "/v1/saferycom/";
    }

    @Override
    public String ocrPath() {
        return "";
    }


    public static class PaperlessParams implements Serializable {
        //是否需要https
        private boolean need;
        private String orderId;
        private String sysCode;
        private String staffCode;
        private String regionId;
        private String channelId;
        private String sysId;

        public PaperlessParams(String orderId, String sysCode, String staffCode, String regionId, String channelId,boolean need) {
            this.orderId = orderId;
            this.sysCode = sysCode;
            this.staffCode = staffCode;
            this.regionId = regionId;
            this.channelId = channelId;
            // sysId starts as a copy of sysCode; setSysId can later make the two differ, and
            // buildParams sends both.
            this.sysId = sysCode;
            // Writes the outer static flag, so the HTTPS choice is global and the last constructed
            // PaperlessParams decides it.
            TianjinGDParams.setNeed(need);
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

        //拼接需要的url参数
        public String buildParams() {
            // Same &-prefixed, unencoded form as the other regions, without orderId. Example:
            // staffCode A1, sysCode S, regionId 10, channelId C gives
            // &staffCode=A1&sysCode=S&sysId=S&regionId=10&channelId=C unless setSysId changed
            // sysId.
            StringBuilder builder = new StringBuilder();
            builder.append("&staffCode=").append(staffCode);
            builder.append("&sysCode=").append(sysCode);
            builder.append("&sysId=").append(sysId);
            builder.append("&regionId=").append(regionId);
            builder.append("&channelId=").append(channelId);
            return builder.toString();
        }
    }

    /**
     * Called by PaperlessParams's constructor; any other caller also changes needHttps() for every
     * instance.
     */
    public static void setNeed(boolean need){
        TianjinGDParams.need = need;
    }
}

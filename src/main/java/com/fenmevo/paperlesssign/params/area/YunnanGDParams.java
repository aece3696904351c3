/*
 * Supplies the yunnan_gd settings as constants: HTTPS always on, photo-capture image mode, no
 * resume, success -1, and error and cancel both 0. Its page path stops at the H5 root with no
 * #/pdfPage route, unlike the sichuan_gd and tianjin_gd paths. PaperlessParams keeps the order and
 * operator identifiers and builds a query fragment keyed by sysId with no sysCode.
 */
package com.fenmevo.paperlesssign.params.area;

import com.fenmevo.paperlesssign.params.BaseParams;
import com.fenmevo.paperlesssign.params.ImageType;

import java.io.Serializable;

public class YunnanGDParams extends BaseParams {
    public static final String ENVIRONMENT_YUNNAN_GD = "yunnan_gd";
    private static final int ERROR_CODE = 0;
    private static final int CANCEL_CODE = 0;
    private static final int SUCCESS_CODE = -1;
    /**
     * Ends at the h5 directory; no #/pdfPage route is added here, so the page reached is whatever
     * that directory serves.
     */
    private static final String HTML_BASE = "/saferycom/n/h5/";
    private static final String secretKey = "YOUR_SECRET_KEY";


    @Override
    public String htmlPath() {
        return HTML_BASE;
    }

    @Override
    public String environment() {
        return ENVIRONMENT_YUNNAN_GD;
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
        // Fixed to true, unlike sichuan_gd's constant false and tianjin_gd's static flag.
        return true;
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


    //无纸化接口参数
    public static class PaperlessParams implements Serializable {
        private String orderId;
        private String sysId;
        private String staffCode;
        private String regionId;
        private String channelId;

        /**
         * sysId is passed in directly rather than copied from a sysCode as in the tianjin_gd
         * holder.
         */
        public PaperlessParams(String orderId, String sysId, String staffCode, String regionId, String channelId) {
            this.orderId = orderId;
            this.sysId = sysId;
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
            // Example: staffCode A1, sysId S, regionId 10, channelId C gives
            // &staffCode=A1&sysId=S&regionId=10&channelId=C; values are not URL-encoded and
            // orderId is not sent.
            StringBuilder builder = new StringBuilder();
            builder.append("&staffCode=").append(staffCode);
            builder.append("&sysId=").append(sysId);
            builder.append("&regionId=").append(regionId);
            builder.append("&channelId=").append(channelId);
            return builder.toString();
        }
    }
}

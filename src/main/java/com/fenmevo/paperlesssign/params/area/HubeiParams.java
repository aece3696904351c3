/*
 * Supplies fixed Hubei settings through the BaseParams overrides and defines PAPERLESS_TYPE, whose
 * getMergeUrl turns a numeric type code into an hbdxMode query fragment.
 */
package com.fenmevo.paperlesssign.params.area;

import com.fenmevo.paperlesssign.params.BaseParams;
import com.fenmevo.paperlesssign.params.ImageType;

public class HubeiParams extends BaseParams {
    public static final String ENVIRONMENT_HUBEI = "hubei";
    private static final String HTML_PATH = "/n/h5/index.html#/pdfPage";
    private static final String secretKey = "<SECRET_KEY_B>";
    private static final String PRE = "";
    private static final int successOriginCode = -1;
    private static final int errorOriginCode = 0;
    /**
     * Error and cancel share 0, so only -1 marks success.
     */
    private static final int cancelOriginCode = 0;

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
        return ENVIRONMENT_HUBEI;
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


    public enum PAPERLESS_TYPE {
        NORMAL(0), SHOW(1), FIX(2);

        /**
         * Numeric code that callers pass around in place of the enum and that getMergeUrl compares
         * against.
         */
        private int typeCode;

        PAPERLESS_TYPE(int typeCode) {
            this.typeCode = typeCode;
        }

        /**
         * Takes a raw int rather than the enum and only tests for SHOW: 1 gives &hbdxMode=show,
         * while 0 (NORMAL), 2 (FIX) or any other value gives &hbdxMode=fix.
         */
        public static String getMergeUrl(int typeCode) {
            return "&hbdxMode=".concat(typeCode == SHOW.getTypeCode() ? "show" : "fix");
        }

        public int getTypeCode() {
            return this.typeCode;
        }
    }
}

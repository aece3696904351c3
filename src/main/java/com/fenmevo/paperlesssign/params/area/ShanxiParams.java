/*
 * Supplies the Shanxi area settings for BaseParams: a fixed secret key, an HTML page path, photo
 * capture, an empty prefix, and the same result codes as the Shanghai Telecom area.
 */
package com.fenmevo.paperlesssign.params.area;

import com.fenmevo.paperlesssign.params.BaseParams;
import com.fenmevo.paperlesssign.params.ImageType;

public class ShanxiParams extends BaseParams {

    public static final String ENVIRONMENT_SHANXI = "shanxi";

    /**
     * Empty string returned by both ocrPath() and deviceInfoPre(), so a URL built as host plus
     * prefix gains no extra segment.
     */
    private static final String PRE = "";
    private static final String secretKey = "SECRET_KEY_PLACEHOLDER";

    /**
     * Returned unchanged by htmlPath().
     */
    private static final String HTML_PATH = "/portal/font/index.html#/pdfPage";

    private static final int successOriginCode = -1;
    private static final int cancelOriginCode = 0;
    private static final int errorOriginCode = 0;

    @Override
    public String environment() {
        return ENVIRONMENT_SHANXI;
    }

    @Override
    public String secretKey() {
        return secretKey;
    }

    @Override
    public String htmlPath() {
        return HTML_PATH;
    }

    @Override
    public ImageType configType() {
        return ImageType.TAKE_PHOTO;
    }

    @Override
    public String ocrPath() {
        return PRE;
    }

    @Override
    public String deviceInfoPre() {
        return PRE;
    }


    @Override
    public int cancelCode() {
        return cancelOriginCode;
    }

    @Override
    public int errorCode() {
        return errorOriginCode;
    }

    @Override
    public boolean needHttps() {
        return false;
    }

    @Override
    public boolean resumeConfig() {
        // Returns false, unlike ShanghaiTelecomParams.
        return false;
    }

    @Override
    public int successCode() {
        return successOriginCode;
    }
}

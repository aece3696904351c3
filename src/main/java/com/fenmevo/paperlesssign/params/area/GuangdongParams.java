/*
 * Supplies the Guangdong settings through the BaseParams overrides: result codes, page path,
 * secret key, image mode and path prefixes. Only the page path can change, through the static
 * setCloud switch; every other value is a constant, and ocrPath and deviceInfoPre both return the
 * empty PRE.
 */
package com.fenmevo.paperlesssign.params.area;

import com.fenmevo.paperlesssign.params.BaseParams;
import com.fenmevo.paperlesssign.params.ImageType;

public class GuangdongParams extends BaseParams {
    public static final String ENVIRONMENT_GUANGDONG = "guangdong";

    /**
     * Static and unset at class load, so htmlPath() returns null until setCloud has been called;
     * being static, the last setCloud call applies to every instance.
     */
    private static String HTML_PATH;
    private static final String secretKey = "<SECRET_KEY_A>";
    private static final String PRE = "";
    /**
     * Success, error and cancel use three distinct values here (0, 1, 2), so each result code maps
     * to exactly one outcome.
     */
    private static final int successOriginCode = 0;
    private static final int errorOriginCode = 1;
    private static final int cancelOriginCode = 2;

    public static void setCloud(boolean isCloud) {
        if (isCloud) {
            // true selects the /esignwzh route and false the /esignSDK route, both ending in
            // index.html#/pdfPage.
            HTML_PATH = "/esignwzh/app/index.html#/pdfPage";
        } else {
            HTML_PATH = "/esignSDK/app/index.html#/pdfPage";
        }
    }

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
        return ENVIRONMENT_GUANGDONG;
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
}

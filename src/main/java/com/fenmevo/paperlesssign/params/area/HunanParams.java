/*
 * Supplies Hunan settings through the BaseParams overrides; all are constants except the page
 * path, which setRepair switches between a re-photo route and the PDF route.
 */
package com.fenmevo.paperlesssign.params.area;

import com.fenmevo.paperlesssign.params.BaseParams;
import com.fenmevo.paperlesssign.params.ImageType;

public class HunanParams extends BaseParams {
    public static final String ENVIRONMENT_HUNAN = "hunan";
    /**
     * Null until setRepair is called, so htmlPath() returns null before then; static, so the last
     * call applies to every instance.
     */
    private static String HTML_PATH;
    private static final String secretKey = "<SECRET_KEY_C>";
    private static final String PRE = "";
    private static final int successOriginCode = -1;
    private static final int errorOriginCode = 0;
    /**
     * Error and cancel share 0, leaving -1 as the only distinct success value.
     */
    private static final int cancelOriginCode = 0;

    /**
     * true selects the #/rePhoto route and false the #/pdfPage route, both under
     * /portal/n/h5/index.html.
     */
    public static void setRepair(boolean isRepair) {
        if (isRepair) {
            HTML_PATH = "/portal/n/h5/index.html#/rePhoto";
        } else {
            HTML_PATH = "/portal/n/h5/index.html#/pdfPage";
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
        return ENVIRONMENT_HUNAN;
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

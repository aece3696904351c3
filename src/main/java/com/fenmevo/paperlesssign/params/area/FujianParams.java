/*
 * Supplies the fujian settings: plain http, a fixed page path, camera photos and no re-login
 * handling. Its environment key has no case in BaseParams.getAllParams, so that helper returns an
 * empty string for this area.
 */
package com.fenmevo.paperlesssign.params.area;

import com.fenmevo.paperlesssign.params.BaseParams;
import com.fenmevo.paperlesssign.params.ImageType;

//福建环境适配中
public class FujianParams extends BaseParams {

    public static final String ENVIRONMENT_FUJIAN = "fujian";

    private static final String secretKey = "Safery@~1a";
    private static final String PRE = "";
    private static final String HTML_PATH = "/portal/font/index.html#/pdfPage";

    /**
     * Unlike the Anhui and cloud classes, the three codes all differ here: success 1, error -1,
     * cancel 0.
     */
    private static final int cancelOriginCode = 0;
    private static final int errorOriginCode = -1;
    private static final int successOriginCode = 1;

    @Override
    public String environment() {
        return ENVIRONMENT_FUJIAN;
    }

    @Override
    public String secretKey() {
        return secretKey;
    }

    @Override
    public String htmlPath() {
        return PRE + HTML_PATH;
    }

    @Override
    public ImageType configType() {
        return ImageType.TAKE_PHOTO;
    }

    @Override
    public String ocrPath() {
        // ocrPath returns PRE while deviceInfoPre returns its own literal, so changing PRE moves
        // the page and OCR paths but not the device-info prefix.
        return PRE;
    }

    @Override
    public String deviceInfoPre() {
        return "";
    }

    @Override
    public boolean needHttps() {
        return false;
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
}

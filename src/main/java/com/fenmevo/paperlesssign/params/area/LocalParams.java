/*
 * Supplies settings for the local environment, where ocrPath and htmlPath are built on each call
 * from a base chosen by the AztBaseParams.LOCAL_TEST flag plus a fixed route name.
 */
package com.fenmevo.paperlesssign.params.area;

import com.fenmevo.paperlesssign.params.AztBaseParams;
import com.fenmevo.paperlesssign.params.BaseParams;
import com.fenmevo.paperlesssign.params.ImageType;

public class LocalParams extends BaseParams {
    public static final String ENVIRONMENT_LOCAL = "local";

    private static final String pdfPath = "pdfPage";
    private static final String ocrPath = "ocr";
    private static final String secretKey = "<SECRET_KEY_B>";
    private static final String PRE = "";
    private static final int successOriginCode = 1;
    private static final int errorOriginCode = -1;
    /**
     * Success 1, error -1 and cancel 0 are all distinct, so each outcome has its own code.
     */
    private static final int cancelOriginCode = 0;
    private static final String HTML_BASE = "/portal/resources/h5/newdist/index.html#/";
    private static final String TEST_BASE = "/#/";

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
        return true;
    }

    @Override
    public String ocrPath() {
        // LOCAL_TEST true gives /#/ocr; false gives /vueServer/ocr/#/ocr.
        return (AztBaseParams.LOCAL_TEST ? TEST_BASE : "/vueServer/ocr/#/") + ocrPath;
    }

    @Override
    public String htmlPath() {
        // LOCAL_TEST true gives /#/pdfPage; false gives
        // /portal/resources/h5/newdist/index.html#/pdfPage, and since the flag is read on every
        // call, flipping it changes later results without re-creating this object.
        return (AztBaseParams.LOCAL_TEST ? TEST_BASE : HTML_BASE) + pdfPath;
    }

    @Override
    public boolean needHttps() {
        return false;
    }

    @Override
    public String environment() {
        return ENVIRONMENT_LOCAL;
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

/*
 * Returns constant tb settings for each BaseParams hook: success -1, error and cancel both 0,
 * photo-capture image mode, no HTTPS and no resume. The device-info prefix and the OCR path both
 * come from the same empty PRE string, and the H5 pdfPage route has no saferycom segment.
 */
package com.fenmevo.paperlesssign.params.area;

import com.fenmevo.paperlesssign.params.BaseParams;
import com.fenmevo.paperlesssign.params.ImageType;

public class TBParams extends BaseParams {
    public static final String ENVIRONMENT_TB = "tb";
    private static final String HTML_PATH = "/n/h5/#/pdfPage";
    private static final String secretKey = "YOUR_SECRET_KEY";
    /**
     * Returned by both deviceInfoPre() and ocrPath(), so changing it changes both.
     */
    private static final String PRE = "";
    private static final int successOriginCode = -1;
    private static final int errorOriginCode = 0;
    private static final int cancelOriginCode = 0;

    @Override
    public String environment() {
        return ENVIRONMENT_TB;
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
    public String deviceInfoPre() {
        return PRE;
    }

    @Override
    public String htmlPath() {
        return HTML_PATH;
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
    public boolean needHttps() {
        return false;
    }
}

/*
 * Supplies the zhejiang settings, where the H5 page and OCR routes depend on two static switches.
 * The constructor picks the gray or online base from __GRAY_CONFIG and stores it in a static
 * field, so the newest instance decides it for all; htmlPath() then uses the test base instead
 * when AztBaseParams.LOCAL_TEST is set. Result codes differ from the other regions here: success
 * 1, error -1, cancel 0. OCRParams carries customer and checker details and encodes them into a
 * full query string for the OCR page.
 */
package com.fenmevo.paperlesssign.params.area;

import android.net.Uri;

import com.fenmevo.paperlesssign.params.AztBaseParams;
import com.fenmevo.paperlesssign.params.BaseParams;
import com.fenmevo.paperlesssign.params.ImageType;

import java.io.Serializable;

public class ZhejiangParams extends BaseParams {
    public static final String ENVIRONMENT_ZHEJIANG = "zhejiang";
    private static final String PRE = "";
    /**
     * Not final: every constructor call overwrites it, so the newdist path is held only until the
     * first ZhejiangParams is created.
     */
    private static String HTML_BASE = "/portal/resources/h5/newdist/index.html#/";
    private static final String TEST_BASE = "/portal/resources/h5/dist/index.html#/";
    private static final String ONLINE_PATH = "/aztprod/v1/saferycom/html/h5/index.html#/";
    private static final String GRAY_PATH = "/aztgray/v1/saferycom/html/h5/index.html#/";
    private static final String PDF_PATH = "pdfPage";
    private static final String OCR_PATH = "ocr";
    /**
     * Read only in the constructor: changing it does nothing until another ZhejiangParams is
     * built, which then changes HTML_BASE for every instance.
     */
    public static boolean __GRAY_CONFIG = false; // 控制对整体的H5路径的配置的灰度开关
    private static final String secretKey = "YOUR_SECRET_KEY";
    private static final int successOriginCode = 1;
    private static final int errorOriginCode = -1;
    private static final int cancelOriginCode = 0;

    public ZhejiangParams() {
        // Example: with __GRAY_CONFIG true this sets /aztgray/v1/saferycom/html/h5/index.html#/
        // for every instance, and with false the /aztprod/ path.
        HTML_BASE = __GRAY_CONFIG ? GRAY_PATH : ONLINE_PATH;
    }

    @Override
    public String environment() {
        return ENVIRONMENT_ZHEJIANG;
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
        // Example: LOCAL_TEST false with the gray switch off gives
        // /aztprod/v1/saferycom/html/h5/index.html#/pdfPage; LOCAL_TEST true gives
        // /portal/resources/h5/dist/index.html#/pdfPage whatever the gray switch says.
        return (AztBaseParams.LOCAL_TEST ? TEST_BASE : HTML_BASE) + PDF_PATH;
    }

    @Override
    public boolean resumeConfig() {
        return false;
    }

    @Override
    public String ocrPath() {
        // LOCAL_TEST true gives /#/ocr, otherwise /vueServer/ocr/#/ocr; unlike htmlPath(), the
        // gray switch plays no part.
        return (AztBaseParams.LOCAL_TEST? "/#/" : "/vueServer/ocr/#/").concat(OCR_PATH);
    }

    @Override
    public boolean needHttps() {
        // Fixed to true for this environment.
        return true;
    }

    //ocr页面的url参数
    public static class OCRParams implements Serializable {

        private String companyId;
        private String operateId;
        private String custNo;
        private String custName;
        private String custIdCard;
        private String departmentName;
        private String checkName;
        private String checkIdCard;
        private String scene;

        /**
         * All nine values are strings and are stored as given; buildParams encodes them only when
         * the query is built.
         */
        public OCRParams(String companyId, String operateId, String custNo, String custName, String custIdCard, String departmentName, String checkName, String checkIdCard, String scene) {
            this.companyId = companyId;
            this.operateId = operateId;
            this.custNo = custNo;
            this.custName = custName;
            this.custIdCard = custIdCard;
            this.departmentName = departmentName;
            this.checkName = checkName;
            this.checkIdCard = checkIdCard;
            this.scene = scene;
        }

        public String getCompanyId() {
            return companyId;
        }

        public void setCompanyId(String companyId) {
            this.companyId = companyId;
        }

        public String getOperateId() {
            return operateId;
        }

        public void setOperateId(String operateId) {
            this.operateId = operateId;
        }

        public String getCustNo() {
            return custNo;
        }

        public void setCustNo(String custNo) {
            this.custNo = custNo;
        }

        public String getCustName() {
            return custName;
        }

        public void setCustName(String custName) {
            this.custName = custName;
        }

        public String getCustIdCard() {
            return custIdCard;
        }

        public void setCustIdCard(String custIdCard) {
            this.custIdCard = custIdCard;
        }

        public String getDepartmentName() {
            return departmentName;
        }

        public void setDepartmentName(String departmentName) {
            this.departmentName = departmentName;
        }

        public String getCheckName() {
            return checkName;
        }

        public void setCheckName(String checkName) {
            this.checkName = checkName;
        }

        public String getCheckIdCard() {
            return checkIdCard;
        }

        public void setCheckIdCard(String checkIdCard) {
            this.checkIdCard = checkIdCard;
        }

        public String getScene() {
            return scene;
        }

        public void setScene(String scene) {
            this.scene = scene;
        }

        @Override
        public String toString() {
            // Values are printed raw here, while buildParams percent-encodes them.
            return "OCRParams{" +
                    "companyId='" + companyId + '\'' +
                    ", operateId='" + operateId + '\'' +
                    ", custNo='" + custNo + '\'' +
                    ", custName='" + custName + '\'' +
                    ", custIdCard='" + custIdCard + '\'' +
                    ", departmentName='" + departmentName + '\'' +
                    ", checkName='" + checkName + '\'' +
                    ", checkIdCard='" + checkIdCard + '\'' +
                    ", scene='" + scene + '\'' +
                    '}';
        }

        //返回ocr的参数
        public String buildParams() {
            // Starts with '?', so unlike the other regions' &-prefixed fragments this is a
            // complete query string. Each value goes through Uri.encode, so spaces, '&' and
            // non-ASCII names are percent-encoded; custName A B becomes custName=A%20B.
            StringBuilder builder = new StringBuilder();
            builder.append("?companyId=").append(Uri.encode(companyId));
            builder.append("&operateId=").append(Uri.encode(operateId));
            builder.append("&custNo=").append(Uri.encode(custNo));
            builder.append("&custName=").append(Uri.encode(custName));
            builder.append("&custIdCard=").append(Uri.encode(custIdCard));
            builder.append("&departmentName=").append(Uri.encode(departmentName));
            builder.append("&checkName=").append(Uri.encode(checkName));
            builder.append("&checkIdCard=").append(Uri.encode(checkIdCard));
            builder.append("&scene=").append(Uri.encode(scene));
            return builder.toString();
        }
    }
}

/*
 * Supplies the Hubei GD settings, where ocrPath, htmlPath and secretKey return null and
 * resumeConfig returns true. PaperlessParams nests ContractRootDTO, which holds a TcpContDTO
 * header and a SvcContDTO body, using the same contractRoot and svcCont key names that pushOrder
 * reads back from the server. pushOrder posts a JSON string through the shared Volley queue and
 * reports either a document URL or an error message to the listener.
 */
package com.fenmevo.paperlesssign.params.area;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fenmevo.paperlesssign.application.AztApplicationInit;
import com.fenmevo.paperlesssign.interfaces.AztSuccessListener;
import com.fenmevo.paperlesssign.params.BaseParams;
import com.fenmevo.paperlesssign.params.ImageType;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class HubeiGDParams extends BaseParams {
    public static final String ENVIRONMENT_HUBEI_GD = "hubei_gd";
    private static final int SUCCESS_CODE = -1;
    private static final int ERROR_CODE = 0;
    private static final int CANCEL_CODE = 0;
    private static final String PRE = "/v1/saferycom/";
    private static final String URL_PUSH_DATA = "/n/core/api/h5ForSign";

    @Override
    public int successCode() {
        return SUCCESS_CODE;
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
    public boolean resumeConfig() {
        return true;
    }

    @Override
    public String ocrPath() {
        // Returns null rather than an empty string, as do htmlPath() and secretKey(); callers must
        // handle null for this area.
        return null;
    }

    @Override
    public String htmlPath() {
        return null;
    }

    @Override
    public boolean needHttps() {
        return false;
    }

    @Override
    public String environment() {
        return ENVIRONMENT_HUBEI_GD;
    }

    @Override
    public String secretKey() {
        return null;
    }

    @Override
    public ImageType configType() {
        return ImageType.TAKE_PHOTO;
    }

    @Override
    public String deviceInfoPre() {
        return PRE;
    }

    public static class PaperlessParams implements Serializable {
        private ContractRootDTO contractRoot;

        public PaperlessParams(ContractRootDTO contractRoot) {
            this.contractRoot = contractRoot;
        }

        public ContractRootDTO getContractRoot() {
            return contractRoot;
        }

        public void setContractRoot(ContractRootDTO contractRoot) {
            this.contractRoot = contractRoot;
        }

        /**
         * Serializable along with both nested types, so PaperlessParams can be serialized as one
         * object graph; every field is a String or another Serializable DTO.
         */
        public static class ContractRootDTO implements Serializable {
            private TcpContDTO tcpCont;
            private SvcContDTO svcCont;

            public TcpContDTO getTcpCont() {
                return tcpCont;
            }

            public void setTcpCont(TcpContDTO tcpCont) {
                this.tcpCont = tcpCont;
            }

            public SvcContDTO getSvcCont() {
                return svcCont;
            }

            public void setSvcCont(SvcContDTO svcCont) {
                this.svcCont = svcCont;
            }

            public static class TcpContDTO implements Serializable {
                private String transactionId;
                private String svcCode;
                private String appKey;
                private String sign;
                private String reqTime;
                private String version;

                public String getTransactionId() {
                    return transactionId;
                }

                public void setTransactionId(String transactionId) {
                    this.transactionId = transactionId;
                }

                public String getSvcCode() {
                    return svcCode;
                }

                public void setSvcCode(String svcCode) {
                    this.svcCode = svcCode;
                }

                public String getAppKey() {
                    return appKey;
                }

                public void setAppKey(String appKey) {
                    this.appKey = appKey;
                }

                public String getSign() {
                    return sign;
                }

                public void setSign(String sign) {
                    this.sign = sign;
                }

                public String getReqTime() {
                    return reqTime;
                }

                public void setReqTime(String reqTime) {
                    this.reqTime = reqTime;
                }

                public String getVersion() {
                    return version;
                }

                public void setVersion(String version) {
                    this.version = version;
                }
            }

            public static class SvcContDTO implements Serializable {
                private String orderId;
                private String sysCode;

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
            }
        }
    }

    /**
     * Needs AztApplicationInit.areaParams and AztApplicationInit.baseQueue to be set first, since
     * both are dereferenced here; the request runs asynchronously and each delivered response or
     * error leads to one onSuccess or onError call.
     */
    public static void pushOrder(String baseUrl, String paramsJson, AztSuccessListener listener) {

        String pushUrl = "http://" + baseUrl + AztApplicationInit.areaParams.deviceInfoPre() + URL_PUSH_DATA;

        // paramsJson is sent as the raw POST body, and Volley parses the response body as a
        // JSONObject.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, pushUrl, paramsJson,
                response -> {
                    try {
                        // A missing contractRoot, svcCont, resultCode or resultObject key throws
                        // JSONException and ends in the generic network message below.
                        JSONObject svcCont = response.getJSONObject("contractRoot").getJSONObject("svcCont");
                        if (svcCont.getInt("resultCode") == 0) {
                            listener.onSuccess("http://" + baseUrl + "/saferycom/" + svcCont.getJSONObject("resultObject").getString("docUrl").replace("&str", "&screenType=android&str"));
                        } else {
                            // Any resultCode other than 0 passes the server's resultMsg through as
                            // the error text.
                            listener.onError(svcCont.getString("resultMsg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed response reports the same network-error message as a
                        // transport failure, so the listener cannot tell them apart; the stack
                        // trace is only printed.
                        listener.onError("网络异常无法加载，请检查您的网络设置！");
                    }
                }, error -> listener.onError("网络异常无法加载，请检查您的网络设置！"));

        // Raises the per-attempt timeout to 60000 ms while keeping Volley's default retry count
        // and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AztApplicationInit.baseQueue.add(request);
    }
}

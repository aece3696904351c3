/*
 * Supplies the anhui settings and sends a paperless order to the server, returning the resulting
 * document link through AztAnhuiUrlListener. pushOrder reads staff, region and channel codes from
 * a JSON header string. It posts the JSON order body with OkGo, using those codes as HTTP headers,
 * and then reads contractRoot.svcCont from the reply. needHttps() picks both the scheme and which
 * of the release or debug interface paths is used. Bad header input, JSON errors in the reply and
 * transport errors each end in onFail with a fixed message.
 */
package com.fenmevo.paperlesssign.params.area;

import com.fenmevo.paperlesssign.interfaces.AztAnhuiUrlListener;
import com.fenmevo.paperlesssign.params.BaseParams;
import com.fenmevo.paperlesssign.params.ImageType;
import com.fenmevo.paperlesssign.utils.logger.Logger;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

//安徽环境适配中
public class AnhuiParams extends BaseParams {

    public static final String ENVIRONMENT_ANHUI = "anhui";

    private static final String secretKey = "Safery@~1a";
    private static final String PRE = "";
    private static final String HTML_PATH = "/wzhsign/n/h5/#/pdfPage";

    /**
     * Success is -1, and error and cancel share 0, the same as in AnhuiGDParams.
     */
    private static final int successOriginCode = -1;
    private static final int errorOriginCode = 0;
    private static final int cancelOriginCode = 0;

    @Override
    public boolean needHttps() {
        return true;
    }

    @Override
    public String environment() {
        return ENVIRONMENT_ANHUI;
    }

    @Override
    public String secretKey() {
        return secretKey;
    }

    @Override
    public String htmlPath() {
        // PRE is put in front of the page path here and is also what deviceInfoPre returns, so
        // changing it moves both.
        return PRE + HTML_PATH;
    }

    @Override
    public String ocrPath() {
        return "";
    }

    @Override
    public ImageType configType() {
        return ImageType.TAKE_PHOTO;
    }

    @Override
    public String deviceInfoPre() {
        return PRE;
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

    /**
     * These paths are public and not final, so other code can reassign them, and pushOrder reads
     * the interface paths at each call.
     */
    public static String debugHtml = "/saferycom";
    public static String debugInterFace = "/v1/saferycom/n/ahdx/api/h5ForZhyw";

    public static String releaseHtml = "/wzhsign";
    public static String releaseInterFace = "/wzhupload/n/ahdx/api/h5ForZhyw";

    public static void pushOrder(String server, String componseHeadRequest,String componseRequest, AztAnhuiUrlListener listener) {
        Logger.e("推送无纸化订单开始..." + componseRequest);
        try {
            // getString throws JSONException when a key is missing, and the outer catch turns that
            // into onFail with the bad-parameter message before any request is sent.
            JSONObject headObject = new JSONObject(componseHeadRequest);
            String staffCode = headObject.getString("staffCode");
            String regionId = headObject.getString("regionId");
            String channelId = headObject.getString("channelId");

            String url;

            //是否使用https开关
            if(new AnhuiParams().needHttps()){
                url = "https://" + server + releaseInterFace;
            }else{
                url = "http://" + server + debugInterFace;
            }

            //创建请求体  json类型
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), componseRequest);
            // The three header codes become HTTP headers with the same names, and the body is sent
            // as given, so componseRequest must already be JSON text.
            PostRequest request = OkGo.<String>post(url).headers("staffCode",staffCode)
                .headers("regionId",regionId)
                .headers("channelId",channelId)
                .upRequestBody(body);

            // execute is asynchronous, so pushOrder returns before the listener is called, and
            // exceptions inside the callbacks are not reached by the outer catch.
            request.execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    try {
                        // Example:
                        // {"contractRoot":{"svcCont":{"resultCode":"0","resultObject":{"docUrl":"d"}}}}
                        // gives onSuccess("d"), while resultCode "3" gives onFail with resultMsg.
                        JSONObject svcCont = new JSONObject(response.body()).getJSONObject("contractRoot").getJSONObject("svcCont");
                        if(Integer.parseInt(svcCont.getString("resultCode")) == 0) {
                            JSONObject resultObject = svcCont.getJSONObject("resultObject");
                            String docUrl = resultObject.getString("docUrl");
                            listener.onSuccess(docUrl);
                        }else{
                            listener.onFail(svcCont.getString("resultMsg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A reply that lacks any expected key gets the same network message as a
                        // transport error.
                        listener.onFail("网络异常无法加载，请检查您的网络设置！");
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    listener.onFail("网络异常无法加载，请检查您的网络设置！");
                }

            });

        } catch (Exception e) {
            e.printStackTrace();
            listener.onFail("传入参数有误");
        }
    }
}

/*
 * Carries results from native features back to the page in the bridge web view, and answers the
 * page's keyed data requests. Each CALL_ method serializes a BaseCallBackBean with the shared Gson
 * and pushes it to a fixed JavaScript handler name, ignoring whatever the page replies. Decoder
 * turns activity result Intents into those beans, and Builder gives every reply the same
 * resultCode 0 or 1 and message shape. RequestDecoder answers pulls from static area parameters
 * or, for resumed orders, from the files saved in that order's folders. The resume path also moves
 * the shared AztApplicationInit.baseCompressor to the order's folder, so later reads of its paths
 * see that order.
 */
package com.fenmevo.paperlesssign.utils.web.bridge;

import android.content.Intent;

import com.fenmevo.paperlesssign.application.AztApplicationInit;
import com.fenmevo.paperlesssign.bean.BaseCallBackBean;
import com.fenmevo.paperlesssign.bean.OcrDecoderBean;
import com.fenmevo.paperlesssign.bean.PhotoBaseBean;
import com.fenmevo.paperlesssign.bean.ResumeBean;
import com.fenmevo.paperlesssign.bean.SignBaseBean;
import com.fenmevo.paperlesssign.bean.VideoBaseBean;
import com.fenmevo.paperlesssign.customer.jsbridge.BridgeWebView;
import com.fenmevo.paperlesssign.customer.jsbridge.CallBackFunction;
import com.fenmevo.paperlesssign.params.area.ShanghaiTelecomParams;
import com.fenmevo.paperlesssign.params.area.SichuanGDParams;
import com.fenmevo.paperlesssign.utils.AztImageUtils;
import com.fenmevo.paperlesssign.utils.AztUtils;
import com.fenmevo.paperlesssign.utils.logger.Logger;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * js call back
 */
public class BridgeCallJSUtils {
    /**
     * These strings are the handler names passed to callHandler, so the page must register
     * handlers under exactly the same spellings.
     */
    private static final String
            VALID_CALL = "AZT_CallJS_Valid",//初始化
            PHOTO_CALL = "AZT_CallJS_TakePhoto",//拍照
            OCR_CALL = "AZT_CallJS_OCR",//OCR
            VIDEO_CALL = "AZT_CallJS_Video",//视频录像
            SCAN_CALL = "AZT_CallJS_Scan",//扫码
            CAPTURE_CALL = "AZT_CallJS_Capture";//抓拍

    /**
     * 更新状态、恢复状态 handler
     */
    public static void CALL_VALID(BridgeWebView bridgeWebView, String packageName) {
        // The packageName travels as the data of a success bean, so the page receives resultCode
        // 0, the message "AZT_CallJS_Valid call success!" and the package name as data; the empty
        // callback drops any reply from the page.
        bridgeWebView.callHandler(VALID_CALL, Builder.simpleCallBack(true, VALID_CALL, packageName), new CallBackFunction() {
            @Override
            public void onCallBack(String data) {

            }
        });
    }

    /**
     * 拍照 handler
     */
    public static void CALL_PHOTO(BridgeWebView bridgeWebView, BaseCallBackBean<Object> data) {
        // When the bean comes from Decoder.decodePhoto, a cancelled capture still reaches the
        // page, with resultCode 1, the cancel text and null data.
        bridgeWebView.callHandler(PHOTO_CALL,
                AztApplicationInit.baseGson.toJson(data), new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {

                    }
                });
    }


    /**
     * ocr识别 handler
     */
    public static void CALL_OCR(BridgeWebView bridgeWebView, BaseCallBackBean<Object> data) {
        // When the bean comes from Decoder.decodeOcr, the values field of every box has already
        // been set to an empty string.
        bridgeWebView.callHandler(OCR_CALL,
                AztApplicationInit.baseGson.toJson(data), new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {

                    }
                });
    }


    /**
     * 视频录像 handler
     */
    public static void CALL_VIDEO(BridgeWebView bridgeWebView, BaseCallBackBean<Object> data) {
        bridgeWebView.callHandler(VIDEO_CALL,
                AztApplicationInit.baseGson.toJson(data), new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {

                    }
                });
    }

    /**
     * 扫码 handler
     */

    public static void CALL_SCAN(BridgeWebView bridgeWebView, BaseCallBackBean<Object> data) {
        // When the bean comes from Decoder.decodeScan, the data is the raw SCAN_RESULT string,
        // which is null if the Intent lacked that extra.
        bridgeWebView.callHandler(SCAN_CALL,
                AztApplicationInit.baseGson.toJson(data), new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {

                    }
                });
    }

    /**
     * 抓拍 handler
     */

    public static void CALL_CAPTURE(BridgeWebView bridgeWebView, BaseCallBackBean<Object> data) {
        // No Decoder method builds this bean, so callers pass one they assembled themselves, for
        // example with Builder.simpleCallBackForJSON.
        bridgeWebView.callHandler(CAPTURE_CALL,
                AztApplicationInit.baseGson.toJson(data), new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {

                    }
                });
    }

    public static class Builder {

        /**
         * Builds the bean and serializes it at once. Because data is a String here, the JSON data
         * field is a string, and plain acknowledgements pass an empty one.
         */
        public static String simpleCallBack(boolean isSuccess, String callMethod, String data) {
            return AztApplicationInit.baseGson.toJson(simpleCallBackForJSON(isSuccess, callMethod, data));
        }

        /**
         * Message rules: on success it is "<callMethod> call success!". On failure, "take photo"
         * and "video" get fixed cancel text and any other name gets "<callMethod> call failed!".
         * data is stored in both cases, so on success it carries the payload.
         * callMethod must not be null.
         */
        public static BaseCallBackBean<Object> simpleCallBackForJSON(boolean isSuccess, String callMethod, Object data) {
            String tipMessage = "";
            // Matching is exact and case-sensitive, so names such as AZT_CallNative_TakePhoto
            // never get the cancel texts; only Decoder's literal names "take photo" and "video"
            // do.
            if (callMethod.equals("take photo")) {
                tipMessage = "取消拍照";
            } else if (callMethod.equals("video")) {
                tipMessage = "取消录像";
            } else {
                tipMessage = callMethod + " call failed!";
            }
            BaseCallBackBean<Object> callBack = new BaseCallBackBean<>();
            callBack.setResultCode(isSuccess ? 0 : 1);
            callBack.setMessage(isSuccess ? callMethod + " call success!" : tipMessage);
            callBack.setData(data);
            return callBack;
        }
    }

    /**
     * decoder handler data
     */
    public static class RequestDecoder {
        /**
         * Keys are matched by substring, so a request may carry extra text around these markers.
         */
        private static final String REAL_NAME_KEY = "_____real__name";//pull real name info
        private static final String RE_INPUT_KEY = "_____reInput";//pull re-input info
        private static final String RESUME_KEY = "_____resume";//resume backup order
        public static String requestData(String key) {
            // Markers are checked in a fixed order: re-input first, then real name, then resume. A
            // key containing more than one marker is answered only by the first matching branch.
            if (key.contains(RE_INPUT_KEY)) {
                BaseCallBackBean<Object> reInputBean = new BaseCallBackBean<>();
                // The re-input data is a JSON string kept in SichuanGDParams. An empty string
                // means nothing is pending and yields resultCode 1 with null data.
                if (SichuanGDParams.currentReInputString.length() == 0) {
                    reInputBean.setData(null);
                    reInputBean.setMessage("当前无补录信息!");
                    reInputBean.setResultCode(1);
                } else {
                    Logger.e("推送补录数据：" + SichuanGDParams.currentReInputString);
                    // The stored string must be a JSON object, which is then embedded in the reply
                    // as an object rather than a quoted string. Otherwise the parse or
                    // getAsJsonObject throws out of requestData.
                    reInputBean.setData(new JsonParser().parse(SichuanGDParams.currentReInputString).getAsJsonObject());
                    reInputBean.setMessage("获取实名制数据成功!");
                    reInputBean.setResultCode(0);
                }
                return AztApplicationInit.baseGson.toJson(reInputBean);
            } else if (key.contains(REAL_NAME_KEY)) {
                BaseCallBackBean<Object> realNameBean = new BaseCallBackBean<>();
                // Real-name data is an object held in ShanghaiTelecomParams; null means none has
                // been set, and the reply is resultCode 1 with null data.
                if (ShanghaiTelecomParams.currentRealName == null) {
                    realNameBean.setData(null);
                    realNameBean.setMessage("当前无实名制数据!");
                    realNameBean.setResultCode(1);
                } else {
                    Logger.e("推送实名制数据：" + AztApplicationInit.baseGson.toJson(ShanghaiTelecomParams.currentRealName));
                    JsonObject emptyJson = new JsonObject();
                    // The object is serialized and reparsed into a JsonObject so that it can be
                    // passed to AztUtils.combineJson together with its extra JSON, which is itself
                    // a string. With no extra JSON, an empty object is passed instead, and
                    // realNameJson is what the page receives.
                    JsonObject realNameJson = new JsonParser().parse(AztApplicationInit.baseGson.toJson(ShanghaiTelecomParams.currentRealName)).getAsJsonObject();
                    AztUtils.combineJson(
                            realNameJson,
                            ShanghaiTelecomParams.currentRealName.getExtraJson() != null ? new JsonParser().parse(ShanghaiTelecomParams.currentRealName.getExtraJson()).getAsJsonObject() : emptyJson
                    );
                    realNameBean.setData(realNameJson);
                    realNameBean.setMessage("获取实名制数据成功!");
                    realNameBean.setResultCode(0);
                }
                return AztApplicationInit.baseGson.toJson(realNameBean);
            } else if (key.contains(RESUME_KEY)) {
                // The key must contain "__order_id=" followed by the order number. For example,
                // "_____resume__order_id=A123" splits into "_____resume" and "A123", giving A123;
                // without that marker, keyParts[1] throws.
                String[] keyParts = key.split("__order_id=");
                String receiptNumber = keyParts[1];
                BaseCallBackBean<Object> resumeData = new BaseCallBackBean<>();
                // When the area's resume setting is off, the reply is only resultCode 0, with no
                // message or data.
                if (AztApplicationInit.areaParams.resumeConfig()) {
                    if (AztApplicationInit.baseCompressor.existOrder(receiptNumber)) {
                        // baseCompressor is static shared state, so reassigning it points every
                        // later path lookup, including the three below, at this order's folders.
                        AztApplicationInit.baseCompressor = AztApplicationInit.baseCompressor.setOrderPath(receiptNumber);
                        ResumeBean resumeBean = new ResumeBean();
                        // listFiles returns null for a missing folder, and the null checks below
                        // treat that as having no files.
                        File[] photoFiles = new File(AztApplicationInit.baseCompressor.getPhotoPath()).listFiles();
                        File[] videoFiles = new File(AztApplicationInit.baseCompressor.getVideoPath()).listFiles();
                        File[] signFiles = new File(AztApplicationInit.baseCompressor.getSignPath()).listFiles();
                        List<PhotoBaseBean> photoBaseBeans = new ArrayList<>();
                        if (photoFiles != null && photoFiles.length > 0) {
                            for (File eachFile : photoFiles) {
                                PhotoBaseBean eachPhoto = new PhotoBaseBean();
                                // Only photos whose full path contains "mark" are reported. Names
                                // follow "<flag>-<id>-<index>.jpg": "T-7-2.jpg" gives upload
                                // "true", id "7" and index 2, and any flag other than "T" gives
                                // "false". A name with fewer than three parts, or a non-numeric
                                // index, throws.
                                if (eachFile.getAbsolutePath().contains("mark")) {
                                    String fileName = eachFile.getName().replace(".jpg", "");
                                    String[] nameArray = fileName.split("-");
                                    eachPhoto.setUpload(String.valueOf("T".equals(nameArray[0])));
                                    eachPhoto.setId(nameArray[1]);
                                    eachPhoto.setImageInfoIndex(Integer.parseInt(nameArray[2]));
                                    eachPhoto.setPhotoBase(AztImageUtils.readFile(eachFile.getAbsolutePath()));
                                    photoBaseBeans.add(eachPhoto);
                                }
                            }
                        }
                        // One VideoBaseBean collects every video file. Each file is routed by
                        // substrings of its full path, so one file can fill several fields, and a
                        // later match overwrites an earlier one.
                        VideoBaseBean eachVideo = new VideoBaseBean();
                        if (videoFiles != null && videoFiles.length > 0) {
                            for (File eachFile : videoFiles) {
                                if (eachFile.getAbsolutePath().contains("video")) {
                                    eachVideo.setVideoPath(eachFile.getAbsolutePath());
                                }
                                if (eachFile.getAbsolutePath().contains("thumb")) {
                                    eachVideo.setThumbPath(eachFile.getAbsolutePath());
                                    eachVideo.setThumbBase(AztImageUtils.readFile(eachFile.getAbsolutePath()));
                                }
                                if (eachFile.getAbsolutePath().contains("mark")) {
                                    eachVideo.setWaterMarkPath(eachFile.getAbsolutePath());
                                    eachVideo.setWaterMarkBase(AztImageUtils.readFile(eachFile.getAbsolutePath()));
                                }
                            }
                        }
                        List<SignBaseBean> signBaseBeans = new ArrayList<>();
                        if (signFiles != null && signFiles.length > 0) {
                            // Every sign file is parsed, with no filter. Names follow
                            // "<id>-<key>-<recogType>.png": "3-buyer-hand.png" gives id 3, key
                            // "buyer" and recogType "hand". Extra parts are ignored, while a
                            // missing part or a non-numeric id throws.
                            for (File eachFile : signFiles) {
                                SignBaseBean eachSign = new SignBaseBean();
                                String fileName = eachFile.getName().replace(".png", "");
                                eachSign.setId(Integer.parseInt(fileName.split("-")[0]));
                                eachSign.setKey(fileName.split("-")[1]);
                                eachSign.setRecogType(fileName.split("-")[2]);
                                eachSign.setSrc(AztImageUtils.readFile(eachFile.getAbsolutePath()));
                                signBaseBeans.add(eachSign);
                            }
                        }
                        resumeBean.setPhotoData(photoBaseBeans);
                        resumeBean.setVideoData(eachVideo);
                        resumeBean.setSignData(signBaseBeans);
                        resumeData.setMessage(receiptNumber + " Resume Data Success!");
                        resumeData.setResultCode(0);
                        resumeData.setData(resumeBean);
                    } else {
                        // With no saved order of this number, baseCompressor is replaced by the
                        // result of addOrderPath for it, and the reply reports failure with null
                        // data.
                        AztApplicationInit.baseCompressor = AztApplicationInit.baseCompressor.addOrderPath(receiptNumber);
                        resumeData.setMessage(receiptNumber + " Resume Data Failed!");
                        resumeData.setResultCode(1);
                        resumeData.setData(null);
                    }
                } else {
                    resumeData.setResultCode(0);
                }
                return AztApplicationInit.baseGson.toJson(resumeData);
            } else {
                // Keys without any marker get an empty string rather than a JSON bean.
                return "";
            }
        }
    }

    /**
     * decoder handler
     */
    public static class Decoder {
        public static BaseCallBackBean<Object> decodeOcr(Intent ocrResult) {
            // A null Intent, as when the activity returned no data, becomes a failure bean named
            // "ocr" with null data.
            if (ocrResult == null) {
                return Builder.simpleCallBackForJSON(false, "ocr", null);
            }
            // The cast assumes the OCR_DIRECTION extra holds an OcrDecoderBean. The boxes are
            // cleared in place, so the page receives them with empty values.
            OcrDecoderBean ocrDecoderBean = (OcrDecoderBean) ocrResult.getSerializableExtra("OCR_DIRECTION");
            if (ocrDecoderBean.getBoxes().size() > 0) {
                for (OcrDecoderBean.BoxesBean eachBean : ocrDecoderBean.getBoxes()) {
                    eachBean.setValues("");
                }
            }
            return Builder.simpleCallBackForJSON(true, "ocr", ocrDecoderBean);
        }

        public static BaseCallBackBean<Object> decodePhoto(Intent photoResult) {
            if (photoResult == null) {
                // A null Intent is reported as a cancelled capture: resultCode 1, the photo cancel
                // text and null data.
                return Builder.simpleCallBackForJSON(false, "take photo", null);
            }
            PhotoBaseBean photoBaseBean = (PhotoBaseBean) photoResult.getSerializableExtra("PHOTO_CONFIG");
            return Builder.simpleCallBackForJSON(true, "take photo", photoBaseBean);
        }

        public static BaseCallBackBean<Object> decodeVideo(Intent videoResult) {
            if (videoResult == null) {
                return Builder.simpleCallBackForJSON(false, "video", null);
            }
            VideoBaseBean videoBaseBean = (VideoBaseBean) videoResult.getSerializableExtra("VIDEO_CONFIG");
            return Builder.simpleCallBackForJSON(true, "video", videoBaseBean);
        }

        public static BaseCallBackBean<Object> decodeScan(Intent scanResult) {
            if (scanResult == null) {
                return Builder.simpleCallBackForJSON(false, "scan", null);
            }
            // getStringExtra returns null when SCAN_RESULT is absent, and that still yields a
            // success bean, with null data.
            String scanResultCode = scanResult.getStringExtra("SCAN_RESULT");
            return Builder.simpleCallBackForJSON(true, "scan", scanResultCode);
        }
    }

}

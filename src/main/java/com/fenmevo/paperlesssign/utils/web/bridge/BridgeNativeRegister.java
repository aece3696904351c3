/*
 * Registers the native handlers that the page in a BridgeWebView can call. Most handlers parse the
 * request JSON into a bean with the shared Gson, answer through the supplied CallBackFunction with
 * a Builder.simpleCallBack string, and pass the bean to AztRegisterCallback.nativeDirection tagged
 * with a BridgeNativeEnum value. The order of those two steps differs. Most reply first, so an
 * exception from nativeDirection adds a failure reply after the success one, while merge id, save
 * photo and video capture forward first, so a failure replaces the success reply. The real-name
 * pair stores and reads shared-preference data keyed by order id instead of forwarding.
 */
package com.fenmevo.paperlesssign.utils.web.bridge;

import android.content.Context;
import android.graphics.Bitmap;

import com.fenmevo.paperlesssign.application.AztApplicationInit;
import com.fenmevo.paperlesssign.bean.BaseReceiveBean;
import com.fenmevo.paperlesssign.bean.OrderIdBean;
import com.fenmevo.paperlesssign.bean.RealNamePhotoGroup;
import com.fenmevo.paperlesssign.customer.jsbridge.BridgeWebView;
import com.fenmevo.paperlesssign.customer.jsbridge.CallBackFunction;
import com.fenmevo.paperlesssign.interfaces.AztRegisterCallback;
import com.fenmevo.paperlesssign.utils.AztImageUtils;
import com.fenmevo.paperlesssign.utils.Base64Utils;
import com.fenmevo.paperlesssign.utils.SPUtils;

import org.json.JSONObject;

/**
 * Native handler register,receive js request
 */

public class BridgeNativeRegister {

    /**
     * AZT_REALNAME_GetDATA_RECEIVER names a page handler that native code pushes data to; the
     * names passed to registerHandler below are the ones the page calls.
     */
    private static final String
            OCR_REGISTER = "AZT_CallNative_OCR",//OCR
            SAVE_PHOTO_REGISTER = "AZT_CallNative_Save_Photo",//保存拍照信息
            CAPTURE_VIDEO_REGISTER = "AZT_CallNative_Capture_Video",//保存抓拍截图
            PHOTO_REGISTER = "AZT_CallNative_TakePhoto",//拍照
            PHOTO_DELETE_REGISTER = "AZT_CallNative_DeletePhoto",//照片删除
            VIDEO_REGISTER = "AZT_CallNative_Video",//视频录像
            SCAN_REGISTER = "AZT_CallNative_Scan",//扫码
            SIGN_REGISTER = "AZT_CallNative_Save_Sign",//签字通知
            WATER_MARK_REGISTER = "AZT_CallNative_WaterMark",//添加水印
            MERGE_ID_REGISTER = "AZT_CallNative_MergeId",//merge id
            AZT_CallNative_ReInput = "AZT_CallNative_ReInput",//重填
            AZT_REALNAME_SetDATA_REQUEST = "AZT_REALNAME_SetDATA_REQUEST",//save realname info
            AZT_REALNAME_GetDATA_REQUEST = "AZT_REALNAME_GetDATA_REQUEST",//pull realname info
            AZT_REALNAME_GetDATA_RECEIVER = "AZT_REALNAME_GetDATA_RECEIVER",//push realname info
            AZT_REALNAME_SetDATA_RECEIVER = "AZT_REALNAME_SetDATA_RECEIVER"; //push realname info

    /**
     * 注册实名制数据接口（仅在非简易模式下注册）
     */
    public static void REGISTER_RealNameStore(BridgeWebView bridgeWebView, Context context, Boolean isSimple) {
        // In simple mode nothing is registered, so neither real-name request has a native handler.
        if (isSimple) {
            return;
        }
        //设置实名制数据
        bridgeWebView.registerHandler(AZT_REALNAME_SetDATA_REQUEST, (data, function) -> {
            RealNamePhotoGroup realNamePhotoGroup = null;
            try {
                // The success reply goes out before the save. If getOrderId or
                // getImageinfoGroupList throws afterwards, the page receives a failure reply
                // carrying the exception message as well.
                realNamePhotoGroup = AztApplicationInit.baseGson.fromJson(data, RealNamePhotoGroup.class);
                function.onCallBack(
                        BridgeCallJSUtils.Builder.simpleCallBack(true, AZT_REALNAME_SetDATA_REQUEST, "")
                );
                // Only the image info group list is stored, as JSON, under "RealName" plus the
                // order id; for example, order 88 uses the key "RealName88".
                SPUtils.put(context, "RealName" + realNamePhotoGroup.getOrderId(), AztApplicationInit.baseGson.toJson(realNamePhotoGroup.getImageinfoGroupList()));
            } catch (Exception e) {
                e.printStackTrace();
                function.onCallBack(
                        BridgeCallJSUtils.Builder.simpleCallBack(false, AZT_REALNAME_SetDATA_REQUEST, e.getMessage())
                );
            }
        });
        bridgeWebView.registerHandler(AZT_REALNAME_GetDATA_REQUEST, (data, function) -> {
            OrderIdBean orderIdBean = null;
            try {
                // The request only needs an order id. The acknowledgement is sent first, and the
                // stored data follows as a separate push to AZT_REALNAME_GetDATA_RECEIVER, not
                // inside this reply.
                orderIdBean = AztApplicationInit.baseGson.fromJson(data, OrderIdBean.class);
                function.onCallBack(
                        BridgeCallJSUtils.Builder.simpleCallBack(true, AZT_REALNAME_GetDATA_REQUEST, "")
                );
                // An order with nothing saved yields the default empty string, which is pushed
                // unchanged, so the receiver gets empty data rather than an error.
                String realNameData = (String) SPUtils.get(context, "RealName" + orderIdBean.getOrderId(), "");
                bridgeWebView.callHandler(AZT_REALNAME_GetDATA_RECEIVER, realNameData, new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                function.onCallBack(
                        BridgeCallJSUtils.Builder.simpleCallBack(false, AZT_REALNAME_GetDATA_REQUEST, e.getMessage())
                );
            }
        });
    }

    /**
     * 注册所有与Js交互接口
     * handler:与JS交互
     */
    public static void REGISTER_ALL(BridgeWebView bridgeWebView, AztRegisterCallback bridgeRegisterNativeCallback) {
        //重拍
        bridgeWebView.registerHandler(AZT_CallNative_ReInput, (data, function) -> {
            BaseReceiveBean baseReceiveBean = null;
            try {
                // Re-input requests are forwarded as PHOTO, so by the enum alone the callback
                // cannot tell them apart from a normal photo request.
                baseReceiveBean = AztApplicationInit.baseGson.fromJson(data, BaseReceiveBean.class);
                function.onCallBack(
                        BridgeCallJSUtils.Builder.simpleCallBack(true, AZT_CallNative_ReInput, "")
                );
                bridgeRegisterNativeCallback.nativeDirection(BridgeNativeEnum.PHOTO, baseReceiveBean);
            } catch (Exception e) {
                e.printStackTrace();
                function.onCallBack(
                        BridgeCallJSUtils.Builder.simpleCallBack(false, AZT_CallNative_ReInput, e.getMessage())
                );
            }
        });


        //拍照接口
        bridgeWebView.registerHandler(PHOTO_REGISTER, (data, function) -> {
            BaseReceiveBean baseReceiveBean = null;
            try {
                // If parsing throws, only the failure reply is sent and nothing is forwarded; the
                // same holds for every handler below that parses a bean.
                baseReceiveBean = AztApplicationInit.baseGson.fromJson(data, BaseReceiveBean.class);
                function.onCallBack(
                        BridgeCallJSUtils.Builder.simpleCallBack(true, PHOTO_REGISTER, "")
                );
                bridgeRegisterNativeCallback.nativeDirection(BridgeNativeEnum.PHOTO, baseReceiveBean);
            } catch (Exception e) {
                e.printStackTrace();
                function.onCallBack(
                        BridgeCallJSUtils.Builder.simpleCallBack(false, PHOTO_REGISTER, e.getMessage())
                );
            }

        });
        //删除照片
        bridgeWebView.registerHandler(PHOTO_DELETE_REGISTER, (data, function) -> {
            BaseReceiveBean baseReceiveBean = null;
            try {
                baseReceiveBean = AztApplicationInit.baseGson.fromJson(data, BaseReceiveBean.class);
                function.onCallBack(
                        BridgeCallJSUtils.Builder.simpleCallBack(true, PHOTO_DELETE_REGISTER, "")
                );
                // The bean is parsed exactly as for a photo request; only the enum tells the
                // callback to delete instead.
                bridgeRegisterNativeCallback.nativeDirection(BridgeNativeEnum.DELETE_PHOTO, baseReceiveBean);
            } catch (Exception e) {
                e.printStackTrace();
                function.onCallBack(
                        BridgeCallJSUtils.Builder.simpleCallBack(false, PHOTO_DELETE_REGISTER, e.getMessage())
                );
            }
        });
        //OCR接口
        bridgeWebView.registerHandler(OCR_REGISTER, (data, function) -> {
            BaseReceiveBean baseReceiveBean = null;
            try {
                baseReceiveBean = AztApplicationInit.baseGson.fromJson(data, BaseReceiveBean.class);
                function.onCallBack(
                        BridgeCallJSUtils.Builder.simpleCallBack(true, OCR_REGISTER, "")
                );
                bridgeRegisterNativeCallback.nativeDirection(BridgeNativeEnum.OCR, baseReceiveBean);
            } catch (Exception e) {
                e.printStackTrace();
                function.onCallBack(
                        BridgeCallJSUtils.Builder.simpleCallBack(false, OCR_REGISTER, e.getMessage())
                );
            }
        });
        //视频录像接口
        bridgeWebView.registerHandler(VIDEO_REGISTER, (data, function) -> {
            BaseReceiveBean baseReceiveBean = null;
            try {
                baseReceiveBean = AztApplicationInit.baseGson.fromJson(data, BaseReceiveBean.class);
                function.onCallBack(
                        BridgeCallJSUtils.Builder.simpleCallBack(true, VIDEO_REGISTER, "")
                );
                bridgeRegisterNativeCallback.nativeDirection(BridgeNativeEnum.VIDEO, baseReceiveBean);
            } catch (Exception e) {
                e.printStackTrace();
                function.onCallBack(
                        BridgeCallJSUtils.Builder.simpleCallBack(false, VIDEO_REGISTER, e.getMessage())
                );
            }

        });
        //扫码
        bridgeWebView.registerHandler(SCAN_REGISTER, (data, function) -> {
            // Scan ignores the request data and has no try block. A null bean is forwarded, so the
            // SCAN case of the callback gets no parameters, and anything nativeDirection throws
            // propagates after the success reply.
            function.onCallBack(
                    BridgeCallJSUtils.Builder.simpleCallBack(true, SCAN_REGISTER, "")
            );
            bridgeRegisterNativeCallback.nativeDirection(BridgeNativeEnum.SCAN, null);
        });
        //签字通知
        bridgeWebView.registerHandler(SIGN_REGISTER, (data, function) -> {
            BaseReceiveBean baseReceiveBean = null;
            try {
                baseReceiveBean = AztApplicationInit.baseGson.fromJson(data, BaseReceiveBean.class);
                function.onCallBack(
                        BridgeCallJSUtils.Builder.simpleCallBack(true, SIGN_REGISTER, "")
                );
                // The signature bean is forwarded only after the acknowledgement, so a throw here
                // adds a failure reply after the success one.
                bridgeRegisterNativeCallback.nativeDirection(BridgeNativeEnum.SIGN, baseReceiveBean);
            } catch (Exception e) {
                e.printStackTrace();
                function.onCallBack(
                        BridgeCallJSUtils.Builder.simpleCallBack(false, SIGN_REGISTER, e.getMessage())
                );
            }
        });
        //添加水印
        bridgeWebView.registerHandler(WATER_MARK_REGISTER, (data, function) -> {
            BaseReceiveBean baseReceiveBean = null;
            try {
                baseReceiveBean = AztApplicationInit.baseGson.fromJson(data, BaseReceiveBean.class);
                // Watermarking runs inside the handler and returns its result in the reply. The
                // base64 photo becomes a Bitmap, receives the text, the watermark config and the
                // order params (an empty JSONObject when they are absent), and is encoded back to
                // base64 as the reply's data. Malformed orderParams JSON or missing photo params
                // throw, giving a failure reply whose data is the exception message.
                Bitmap baseImage = AztImageUtils.waterMarkWithConfig(
                        Base64Utils.baseToBitmap(baseReceiveBean.getPhotoParams().getPhotoBase()), baseReceiveBean.getPhotoParams().getWaterText(), baseReceiveBean.getWaterMarkParams(),
                        baseReceiveBean.getOrderParams() == null ? new JSONObject() : new JSONObject(baseReceiveBean.getOrderParams())
                );
                function.onCallBack(
                        BridgeCallJSUtils.Builder.simpleCallBack(true, WATER_MARK_REGISTER, Base64Utils.bitmapToBase(baseImage))
                );
            } catch (Exception e) {
                e.printStackTrace();
                function.onCallBack(
                        BridgeCallJSUtils.Builder.simpleCallBack(false, WATER_MARK_REGISTER, e.getMessage())
                );
            }
        });
        //merge id
        bridgeWebView.registerHandler(MERGE_ID_REGISTER, (data, function) -> {
            BaseReceiveBean baseReceiveBean = null;
            try {
                baseReceiveBean = AztApplicationInit.baseGson.fromJson(data, BaseReceiveBean.class);
                // nativeDirection runs before the reply, so the page hears success only after the
                // merge call has returned without throwing.
                bridgeRegisterNativeCallback.nativeDirection(BridgeNativeEnum.MERGE, baseReceiveBean);
                function.onCallBack(
                        BridgeCallJSUtils.Builder.simpleCallBack(true, MERGE_ID_REGISTER, "")
                );
            } catch (Exception e) {
                e.printStackTrace();
                function.onCallBack(
                        BridgeCallJSUtils.Builder.simpleCallBack(false, MERGE_ID_REGISTER, e.getMessage())
                );
            }
        });
        //保存拍照信息
        bridgeWebView.registerHandler(SAVE_PHOTO_REGISTER, (data, function) -> {
            BaseReceiveBean baseReceiveBean = null;
            try {
                baseReceiveBean = AztApplicationInit.baseGson.fromJson(data, BaseReceiveBean.class);
                // Forwarded before replying, so a throw while saving the photo info yields a
                // single failure reply instead of success.
                bridgeRegisterNativeCallback.nativeDirection(BridgeNativeEnum.SAVE_PHOTO, baseReceiveBean);
                function.onCallBack(
                        BridgeCallJSUtils.Builder.simpleCallBack(true, SAVE_PHOTO_REGISTER, "")
                );
            } catch (Exception e) {
                e.printStackTrace();
                function.onCallBack(
                        BridgeCallJSUtils.Builder.simpleCallBack(false, SAVE_PHOTO_REGISTER, e.getMessage())
                );
            }
        });
        //保存视频抓拍截图
        bridgeWebView.registerHandler(CAPTURE_VIDEO_REGISTER, (data, function) -> {
            BaseReceiveBean baseReceiveBean = null;
            try {
                baseReceiveBean = AztApplicationInit.baseGson.fromJson(data, BaseReceiveBean.class);
                // As with save photo, the capture is handed over first, and the page's success
                // reply depends on that call finishing without an exception.
                bridgeRegisterNativeCallback.nativeDirection(BridgeNativeEnum.VIDEO_CAPTURE, baseReceiveBean);
                function.onCallBack(
                        BridgeCallJSUtils.Builder.simpleCallBack(true, CAPTURE_VIDEO_REGISTER, "")
                );
            } catch (Exception e) {
                e.printStackTrace();
                function.onCallBack(
                        BridgeCallJSUtils.Builder.simpleCallBack(false, CAPTURE_VIDEO_REGISTER, e.getMessage())
                );
            }
        });
    }
}

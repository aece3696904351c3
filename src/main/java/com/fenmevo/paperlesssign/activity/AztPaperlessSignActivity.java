/*
 * Hosts a signing page in a bridged web view and turns the page's requests into native work, then
 * reports the outcome to the calling app through the activity result. Setup in onCreate shows a
 * loading dialog, reads intent extras such as tokens, title and region flags, and configures the
 * web view; getResult then loads the page and, once the page reports it is ready, fixes the
 * per-order storage folders and hides the dialog. Page messages arrive in onJSCallback and
 * nativeDirection: they start camera, album, video, scan or OCR screens, whose results come back
 * through onActivityResult. They also write, rename or delete files under the storage folders,
 * checking paths with isInsideFolder first. response builds the result intent and closes the
 * screen on success, cancel, or a recognition failure.
 */
package com.fenmevo.paperlesssign.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenmevo.paperlesssign.R;
import com.fenmevo.paperlesssign.application.AztApplicationInit;
import com.fenmevo.paperlesssign.bean.AztActionBar;
import com.fenmevo.paperlesssign.bean.BaseReceiveBean;
import com.fenmevo.paperlesssign.bean.SignBaseBean;
import com.fenmevo.paperlesssign.bean.VideoBaseBean;
import com.fenmevo.paperlesssign.bean.WaterMarkBean;
import com.fenmevo.paperlesssign.customer.jsbridge.BridgeWebView;
import com.fenmevo.paperlesssign.customer.view.popup.PhotoPickerPopupWindow;
import com.fenmevo.paperlesssign.interfaces.AztDataCheckCallback;
import com.fenmevo.paperlesssign.interfaces.AztRegisterCallback;
import com.fenmevo.paperlesssign.params.AztInnerParams;
import com.fenmevo.paperlesssign.params.ImageType;
import com.fenmevo.paperlesssign.params.area.FujianParams;
import com.fenmevo.paperlesssign.params.area.ShanghaiTelecomParams;
import com.fenmevo.paperlesssign.params.area.ZhejiangParams;
import com.fenmevo.paperlesssign.utils.AztImageUtils;
import com.fenmevo.paperlesssign.utils.AztUtils;
import com.fenmevo.paperlesssign.utils.Base64Utils;
import com.fenmevo.paperlesssign.utils.SPUtils;
import com.fenmevo.paperlesssign.utils.web.AztJSMethod;
import com.fenmevo.paperlesssign.utils.web.AztWebChromeClient;
import com.fenmevo.paperlesssign.utils.web.AztWebUtils;
import com.fenmevo.paperlesssign.utils.web.bridge.BridgeCallJSUtils;
import com.fenmevo.paperlesssign.utils.web.bridge.BridgeNativeEnum;
import com.fenmevo.paperlesssign.utils.web.bridge.BridgeNativeRegister;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class AztPaperlessSignActivity extends Activity implements AztJSMethod.onAztJSCallback, AztRegisterCallback, AztDataCheckCallback {

    private RelativeLayout aztTabbar;
    private ImageView aztBack;
    private TextView aztTitle;
    private Button aztBackDoor;
    private BridgeWebView aztWebview;
    private ProgressBar aztProgressbar;
    private Intent aztIntent;
    private Dialog loadingDialog;
    /**
     * Set once the page reports an error, so that the back control then closes the screen at once
     * instead of asking to confirm a cancel.
     */
    private boolean jsErrorStatus = false;
    //存放Activity回调的集合
    private SparseArray<OnActivityCallback> mActivityCallbacks;
    private PhotoPickerPopupWindow pickerPopupWindow;

    /**
     * 隐藏入口
     */
    private long[] mHits = new long[5];//连击事件
    /**
     * Only set when the environment is shanghai_telecom and the isTest extra is JHPZ;
     * configWebView passes it to the real-name bridge registration.
     */
    private Boolean mIsSimple = false;

    /**
     * 视频的存储位置
     */
    private String localThumb = "";
    /**
     * These four capture paths are rebuilt by each VIDEO_CAPTURE request, either from the request
     * id or from the static CameraVideoActivity paths set in getResult.
     */
    private String localVideo = "";
    private String localPre = "";
    private String localAfter = "";

    /**
     * token
     */
    private String accessToken = "";
    /**
     * Both tokens are copied together or not at all; response only adds them to the reply when
     * both are non-empty.
     */
    private String verifyToken = "";

    /**
     * 请求控制
     */
    private CountDownTimer loadUrlCounter;

    /**
     * The order matters: the dialog is shown first, views are bound before initData writes to the
     * title bar, and configWebView runs last because it reads the intent and mIsSimple that
     * initData prepared.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.azt_paperless_sign);
        createDialog();
        initView();
        initData();
        initEvent();
        configWebView();
    }

    /**
     * 进度提示
     */
    private void createDialog() {
        // The dialog cannot be cancelled by back or outside touches; it stays up until the
        // page-ready callback in getResult dismisses it.
        loadingDialog = new Dialog(this);
        loadingDialog.setCancelable(false);
        loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        //绑定布局
        loadingDialog.setContentView(R.layout.azt_loading_view);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
        // Thirty-second countdown ticking each second, started with the dialog; getResult cancels
        // it once the page reports it is ready, and its tick and finish callbacks do nothing.
        loadUrlCounter = new CountDownTimer(30000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {

            }
        };
        loadUrlCounter.start();
    }

    /**
     * The web view is destroyed and a still-showing dialog is dismissed before the window goes
     * away, so the dialog does not outlive the activity.
     */
    @Override
    protected void onDestroy() {
        if (null != aztWebview) {
            aztWebview.destroy();
        }
        if (null != loadingDialog) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
        super.onDestroy();
    }

    /**
     * The default title set here is the exact text the sendData branch compares against when it
     * builds the success message.
     */
    private void initView() {
        aztTabbar = findViewById(R.id.azt_tabbar);
        aztBack = findViewById(R.id.azt_back);
        aztTitle = findViewById(R.id.azt_title);
        aztBackDoor = findViewById(R.id.azt_back_door);
        aztWebview = findViewById(R.id.azt_webview);
        aztProgressbar = findViewById(R.id.azt_progress);
        aztProgressbar.setVisibility(View.VISIBLE);
        aztProgressbar.setProgress(10);
        aztTitle.setText("业务单");
    }

    /**
     * The back control either closes at once after a page error, or asks for confirmation and then
     * replies with state 1 (cancel), which finishes the screen.
     */
    private void initEvent() {
        aztBack.setOnClickListener(v -> {
            if (jsErrorStatus){
                finish();
            }else {
                AztUtils.showDialog(this, "确认关闭" + aztTitle.getText().toString() + "？",  (dialog, which) -> {
                    response(1, "取消", "");
                });
            }
        });
        aztBackDoor.setOnClickListener(v -> {
            // Shifts the last five tap times left and appends the newest, so mHits[0] is always
            // the fifth-most-recent tap.
            System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
            mHits[mHits.length - 1] = SystemClock.uptimeMillis();
            // Five taps within three seconds trigger the else branch; for taps at 0, 500, 1000,
            // 1500 and 2000 ms, mHits[0] is 0, which is not below 2000 minus 3000, so the page is
            // loaded.
            if (mHits[0] < (SystemClock.uptimeMillis() - 3000)) {
            } else {
                String url = "http://soft.imtt.qq.com/browser/tes/feedback.html";
                aztWebview.loadUrl(url);
            }
        });
    }

    /**
     * Each extra is optional and only overrides a default when present.
     */
    private void initData() {
        aztIntent = getIntent();
        //配置ActionBar
        if (aztIntent.hasExtra("azt_actionbar")) {
            AztActionBar aztActionBar = (AztActionBar) aztIntent.getSerializableExtra("azt_actionbar");
            AztActionBar.configActionBar(aztActionBar, aztTabbar, aztBack, aztTitle);
        }

        //设置token
        if (aztIntent.hasExtra("accessToken") && aztIntent.hasExtra("verifyToken")) {
            accessToken = aztIntent.getStringExtra("accessToken");
            verifyToken = aztIntent.getStringExtra("verifyToken");
        }
        //设置标题
        if (aztIntent.hasExtra("titleContent")) {
            aztTitle.setText(aztIntent.getStringExtra("titleContent"));
        }
        // The isTest extra only has an effect in the shanghai_telecom environment; any value other
        // than JHPZ leaves mIsSimple false.
        if (aztIntent.hasExtra("isTest") && AztApplicationInit.areaParams.environment().equals("shanghai_telecom")) {
            mIsSimple = aztIntent.getStringExtra("isTest").equals("JHPZ");
        }
        // Copies the operate id from OCR parameters into the static operateId, so it outlives this
        // instance.
        if (aztIntent.hasExtra("ocr_params")) {
            ZhejiangParams.OCRParams params = (ZhejiangParams.OCRParams) aztIntent.getSerializableExtra("ocr_params");
            operateId = params.getOperateId();
        }
    }

    /**
     * Static, so it keeps the last value read from ocr_params across instances until another
     * intent carrying that extra replaces it.
     */
    public static String operateId = "";

    /**
     * The JS interface is exposed to the page under the name android, and the chrome client drives
     * the progress bar.
     */
    private void configWebView() {
        //配置Webview
        AztWebUtils.ConfigWebView(aztWebview);
        aztWebview.addJavascriptInterface(new AztJSMethod(this), "android");
        aztWebview.setWebChromeClient(new AztWebChromeClient(this, aztProgressbar));
        //加载地址
        AztWebUtils.initUrl(aztIntent, AztApplicationInit.areaParams, this);
        // Bridge handlers are registered with this activity as the receiver, which is why page
        // requests arrive in nativeDirection.
        BridgeNativeRegister.REGISTER_ALL(aztWebview, this);
        BridgeNativeRegister.REGISTER_RealNameStore(aztWebview, this, mIsSimple);
    }

    /**
     * State 0 means error, 1 cancel and 2 success; each maps to the region's error, cancel or
     * success code.
     */
    private void response(int state, String reason, String data) {
        aztIntent = new Intent();
        if (AztApplicationInit.areaParams.environment().equals("fujian")){
            FujianParams params = new FujianParams();
            aztIntent.putExtra("azt_response", reason);
            // Fujian gets the region code as the result code itself and only the plain reason text
            // as azt_response.
            setResult(state == 0 ? params.errorCode() : (state == 2 ? params.successCode() : params.cancelCode()), aztIntent);
        }else {
            // Other regions always get RESULT_OK with a JSON string whose state field carries the
            // region code; for example, state 2 with no tokens gives
            // {"state":<successCode>,"reason":"...","data":"..."}, and JSONObject.quote escapes
            // the reason and data.
            String response = accessToken.length() == 0 || verifyToken.length() == 0 ? "{\"state\":" + (state == 0 ? AztApplicationInit.areaParams.errorCode() : (state == 2 ? AztApplicationInit.areaParams.successCode() : AztApplicationInit.areaParams.cancelCode())) + ",\"reason\":" + JSONObject.quote(reason) + ",\"data\":" + JSONObject.quote(data) + "}"
                    : "{\"accessToken\":" + JSONObject.quote(accessToken) + ",\"verifyToken\":" + JSONObject.quote(verifyToken) + ",\"reason\":" + JSONObject.quote(reason) + ",\"data\":" + JSONObject.quote(data) + ",\"state\":" + (state == 0 ? AztApplicationInit.areaParams.errorCode() : (state == 2 ? AztApplicationInit.areaParams.successCode() : AztApplicationInit.areaParams.cancelCode())) + "}";
            aztIntent.putExtra("azt_response", response);
            setResult(Activity.RESULT_OK, aztIntent);
        }
        // 成功和取消的时候采用finish()
        if (state == 2 || state == 1) {
            // setResult alone does not close the screen; success and cancel finish here, while
            // other errors leave the page open so it can keep working.
            finish();
        }
        // 未获取到识别结果的失败同样关闭页面
        if (state == 0 && reason.contains("未获取到识别结果")) {
            // An error whose reason carries the recognition-failure text also closes the screen.
            finish();
        }
    }

    /**
     * Page callbacks may arrive off the main thread, so all handling is posted to the UI thread
     * before it touches views or finishes the activity.
     */
    @Override
    public void onJSCallback(String function, String message) {
        runOnUiThread(() -> {
            switch (function) {
                case "controlData":
                    // Any message containing the text true enables the back control, and anything
                    // else disables it.
                    aztBack.setEnabled(message.contains("true"));
                    break;
                case "errorData":
                    try {
                        // A message containing true is parsed for errorMsg; otherwise only a
                        // message carrying the recognition-failure text is handled, using its data
                        // field as the reason, and a parse failure is just logged.
                        if (message.contains("true")) {
                            jsErrorStatus = true;
                            JSONObject object = new JSONObject(message);
                            response(0, object.getString("errorMsg"), "");
                        } else {
                            if (message.contains("未获取到识别结果")) {
                                jsErrorStatus = true;
                                JSONObject object = new JSONObject(message);
                                response(0, object.getString("data"), "");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case "sendData":
                    try {
                        JSONObject object = new JSONObject(message);
                        // The success reason is the current title plus the success suffix, with
                        // the default title replaced by a fixed label; data falls back to an empty
                        // string when the message has no data field.
                        response(2, (aztTitle.getText().toString().equals("业务单") ? "无纸化签字" : aztTitle.getText().toString()) + "处理成功", object.has("data") ? object.getString("data") : "");
                        // finish() in response does not stop this block, so the stored images and
                        // SharedPreferences are still cleared after the result is set, and a
                        // failure while clearing is only logged.
                        try {
                            /**
                             * 删除对应图片
                             */
                            AztApplicationInit.baseCompressor.deleteAllFile();
                            /**
                             * 清空SharedPreferences
                             */
                            SPUtils.clear(this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        });
    }

    /**
     * The fixed request codes are checked first; only other codes reach the map filled by the
     * startActivityForResult overloads below.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /**
         * 1、拍照
         * 2、相册
         * 3、视频
         * 4、扫码
         */
        if (requestCode == AztInnerParams.CAMERA_REQUEST_CODE || requestCode == AztInnerParams.PICKER_REQUEST_CODE) {
            // Camera and album results share one decoder and one page call.
            BridgeCallJSUtils.CALL_PHOTO(aztWebview, BridgeCallJSUtils.Decoder.decodePhoto(data));
        } else if (requestCode == AztInnerParams.OCR_REQUEST_CODE || requestCode == AztInnerParams.OCR_PICKER_REQUEST_CODE) {
            // OCR结果回调
            BridgeCallJSUtils.CALL_OCR(aztWebview, BridgeCallJSUtils.Decoder.decodeOcr(data));
        } else if (requestCode == AztInnerParams.VIDEO_REQUEST_CODE) {
            BridgeCallJSUtils.CALL_VIDEO(aztWebview, BridgeCallJSUtils.Decoder.decodeVideo(data));
        } else if (requestCode == AztInnerParams.SCAN_REQUEST_CODE) {
            BridgeCallJSUtils.CALL_SCAN(aztWebview, BridgeCallJSUtils.Decoder.decodeScan(data));
        } else if (mActivityCallbacks != null) {
            // Each callback fires at most once and is then removed; an unknown code or a missing
            // map is ignored.
            OnActivityCallback callback = mActivityCallbacks.get(requestCode);
            if (callback != null) {
                callback.onActivityResult(resultCode, data);
                mActivityCallbacks.remove(requestCode);
            }
        }
    }


    /**
     * Each page request is routed by its enum value; most cases start another screen whose result
     * returns through onActivityResult.
     */
    @Override
    public void nativeDirection(BridgeNativeEnum direction, BaseReceiveBean receiveBean) {
        switch (direction) {
            case PHOTO:
                // The region's image type picks the source: ALL offers a chooser, ALBUM goes
                // straight to the album, and any other type opens the camera.
                if (AztApplicationInit.areaParams.configType() == ImageType.ALL) {
                    pickerPopupWindow = new PhotoPickerPopupWindow(this);
                    pickerPopupWindow.setClickListener(v -> {
                        CameraActivity.toTakePhoto(AztPaperlessSignActivity.this, receiveBean.getPhotoParams(), receiveBean.getWaterMarkParams(), receiveBean.getOrderParams(), AztInnerParams.CAMERA_REQUEST_CODE);
                        if (pickerPopupWindow != null && pickerPopupWindow.isShowing()) {
                            pickerPopupWindow.dismiss();
                        }
                    }, v -> {
                        AztImageUtils.openAlbum(this, receiveBean.getPhotoParams(), receiveBean.getWaterMarkParams(), receiveBean.getOrderParams());
                        if (pickerPopupWindow != null && pickerPopupWindow.isShowing()) {
                            pickerPopupWindow.dismiss();
                        }
                    }, v -> {
                        if (pickerPopupWindow != null && pickerPopupWindow.isShowing()) {
                            pickerPopupWindow.dismiss();
                        }
                    });
                    pickerPopupWindow.showPopupWindow();
                } else if (AztApplicationInit.areaParams.configType() == ImageType.ALBUM) {
                    AztImageUtils.openAlbum(this, receiveBean.getPhotoParams(), receiveBean.getWaterMarkParams(), receiveBean.getOrderParams());
                } else {
                    CameraActivity.toTakePhoto(AztPaperlessSignActivity.this, receiveBean.getPhotoParams(), receiveBean.getWaterMarkParams(), receiveBean.getOrderParams(), AztInnerParams.CAMERA_REQUEST_CODE);
                }
                break;
            case VIDEO:
                CameraVideoActivity.toVideo(AztPaperlessSignActivity.this, receiveBean.getVideoParams(), receiveBean.getWaterMarkParams(), receiveBean.getOrderParams(), receiveBean.getVideoUploadUrl(), receiveBean.getUploadHeader(), AztInnerParams.VIDEO_REQUEST_CODE);
                break;
            case SCAN:
                ScanActivity.toScan(AztPaperlessSignActivity.this, AztInnerParams.SCAN_REQUEST_CODE);
                break;
            // OCR always offers the camera-or-album chooser, whatever the configured image type.
            case OCR:
                pickerPopupWindow = new PhotoPickerPopupWindow(this);
                pickerPopupWindow.setClickListener(v -> {
                    CameraOcrActivity.toOcr(this, receiveBean.getOcrParams(), AztInnerParams.OCR_REQUEST_CODE, false);
                    if (pickerPopupWindow != null && pickerPopupWindow.isShowing()) {
                        pickerPopupWindow.dismiss();
                    }
                }, v -> {
                    AztImageUtils.openAlbumToOcr(this, receiveBean.getOcrParams());
                    if (pickerPopupWindow != null && pickerPopupWindow.isShowing()) {
                        pickerPopupWindow.dismiss();
                    }
                }, v -> {
                    if (pickerPopupWindow != null && pickerPopupWindow.isShowing()) {
                        pickerPopupWindow.dismiss();
                    }
                });
                pickerPopupWindow.showPopupWindow();
                break;
            case VIDEO_CAPTURE:
                // The capture work runs on a new thread, and the page is answered through
                // CALL_CAPTURE on success or failure.
                new Thread(() -> {
                    VideoBaseBean videoBean = receiveBean.getVideoParams();
                    WaterMarkBean waterMarkBean = receiveBean.getWaterMarkParams();
                    localThumb = "";
                    localVideo = "";
                    localPre = "";
                    localAfter = "";
                    // With an id such as abc, files are named abc_thumb.jpg, abc_video.mp4,
                    // abc_thumb-mark-pre.jpg and abc_thumb-mark-after.jpg in the video folder.
                    if (videoBean.getId() != null && videoBean.getId().length() > 0) {
                        String imgName = videoBean.getId();
                        localThumb = AztApplicationInit.baseCompressor.getVideoPath() + imgName + "_thumb.jpg";
                        localVideo = AztApplicationInit.baseCompressor.getVideoPath() + imgName + "_video.mp4";
                        localPre = AztApplicationInit.baseCompressor.getVideoPath() + imgName + "_thumb-mark-pre.jpg";
                        localAfter = AztApplicationInit.baseCompressor.getVideoPath() + imgName + "_thumb-mark-after.jpg";
                        // If the id makes the thumb or video path resolve outside the video
                        // folder, the page gets a failed capture reply and nothing is written.
                        if (!isInsideFolder(AztApplicationInit.baseCompressor.getVideoPath(), localThumb)
                                || !isInsideFolder(AztApplicationInit.baseCompressor.getVideoPath(), localVideo)) {
                            BridgeCallJSUtils.CALL_CAPTURE(aztWebview, BridgeCallJSUtils.Builder.simpleCallBackForJSON(false, "capture", null));
                            return;
                        }
                    } else {
                        // Without an id the static paths set in getResult are used, so this branch
                        // depends on the page-ready callback having run first.
                        localThumb = CameraVideoActivity.THUMB_PATH;
                        localVideo = CameraVideoActivity.VIDEO_PATH;
                        localPre = CameraVideoActivity.PRE_PATH;
                        localAfter = CameraVideoActivity.AFTER_PATH;
                    }
                    String orderParams = receiveBean.getOrderParams();
                    // Glide decodes a frame of the recorded video into a drawable, bypassing its
                    // memory and disk caches so a new recording at the same path is not served
                    // stale.
                    Glide.with(this).load(new File(localVideo)).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                            try {
                                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                                // A simple count of -1 means one thumbnail; any other value must
                                // parse as an integer, or the exception lands in the catch and the
                                // page gets a failure reply.
                                if (!videoBean.getSimpleCount().equals("-1")) {
                                    /**
                                     * 多张采集后组成List<VideoBaseBean>传入回调到JS
                                     */
                                    Bitmap baseBitmap = Base64Utils.baseToBitmap(Base64Utils.readFile(localThumb.replace(".jpg", "")));
                                    // In this branch the base image is read from the thumb path
                                    // without its .jpg suffix, not from the decoded video frame.
                                    int count = Integer.parseInt(videoBean.getSimpleCount());
                                    List<VideoBaseBean> simplePhotoList = new ArrayList<>();
                                    for (int i = 0; i < count; i++) {
                                        VideoBaseBean bean = new VideoBaseBean();
                                        // For count 2 and thumb abc_thumb.jpg, copies are
                                        // abc_thumb-1.jpg and abc_thumb-2.jpg, with marks
                                        // abc_thumb-1-mark.jpg and abc_thumb-2-mark.jpg.
                                        String realPath = localThumb.replace(".jpg", "-" + (i + 1) + ".jpg");
                                        String prePath = localPre.replace(".jpg", "-" + (i + 1) + ".jpg");
                                        String afterPath = localAfter.replace(".jpg", "-" + (i + 1) + ".jpg");
                                        // Thumb
                                        AztImageUtils.saveImage(baseBitmap, realPath);
                                        AztImageUtils.saveRealImage(baseBitmap, realPath);
                                        Bitmap realBitmap = BitmapFactory.decodeFile(realPath);
                                        Bitmap markBitmap;
                                        if (waterMarkBean != null) {
                                            // With no watermark settings the unmarked image is
                                            // saved as the mark file, and absent order params
                                            // become an empty JSONObject.
                                            markBitmap = AztImageUtils.waterMarkWithConfig(realBitmap, videoBean.getWaterText(), waterMarkBean, orderParams == null ? new JSONObject() : new JSONObject(orderParams), i + 1);
                                        } else {
                                            markBitmap = realBitmap;
                                        }
                                        String markPath = realPath.replace(".jpg", "-mark.jpg");
                                        AztImageUtils.saveImage(markBitmap, markPath);
                                        bean.setWaterMarkPath(markPath);
                                        // Pre and after images are only made when the order
                                        // params' ISWLW field is Y; the index passed is i-9 for
                                        // pre and i+6 for after, so for i = 0 the main, pre and
                                        // after marks get 1, -9 and 6.
                                        if (orderParams != null && AztApplicationInit.baseGson.fromJson(orderParams, ShanghaiTelecomParams.RealNameParams.class).getISWLW() != null && AztApplicationInit.baseGson.fromJson(orderParams, ShanghaiTelecomParams.RealNameParams.class).getISWLW().equals("Y")) {
                                            // Pre
                                            Bitmap preBitmap = AztImageUtils.waterMarkWithConfig(realBitmap, videoBean.getWaterText(), waterMarkBean, new JSONObject(orderParams), i - 9);
                                            AztImageUtils.saveImage(preBitmap, prePath);
                                            bean.setPrePath(prePath);
                                            // After
                                            Bitmap afterBitmap = AztImageUtils.waterMarkWithConfig(realBitmap, videoBean.getWaterText(), waterMarkBean, new JSONObject(orderParams), i + 6);
                                            AztImageUtils.saveImage(afterBitmap, afterPath);
                                            bean.setAfterPath(afterPath);
                                        }
                                        simplePhotoList.add(bean);
                                    }
                                    videoBean.setSimplePhotos(simplePhotoList);
                                } else {
                                    // Single-shot path: the video frame is saved as the thumb,
                                    // marked into a -mark.jpg beside it, and the thumb, video and
                                    // mark paths are set on the bean.
                                    AztImageUtils.saveImage(bitmap, localThumb);
                                    AztImageUtils.saveRealImage(bitmap, localThumb);
                                    Bitmap realBitmap = BitmapFactory.decodeFile(localThumb);
                                    Bitmap markBitmap = waterMarkBean != null ? AztImageUtils.waterMarkWithConfig(realBitmap, videoBean.getWaterText(), waterMarkBean, orderParams == null ? new JSONObject() : new JSONObject(orderParams)) : realBitmap;
                                    AztImageUtils.saveImage(markBitmap, localThumb.replace(".jpg", "-mark.jpg"));
                                    videoBean.setWaterMarkPath(localThumb.replace(".jpg", "-mark.jpg"));
                                    videoBean.setThumbPath(localThumb);
                                    videoBean.setVideoPath(localVideo);
                                    // Same ISWLW test as above; the pre and after marks here use
                                    // the fixed indexes -10 and 5.
                                    if (orderParams != null && AztApplicationInit.baseGson.fromJson(orderParams, ShanghaiTelecomParams.RealNameParams.class).getISWLW() != null && AztApplicationInit.baseGson.fromJson(orderParams, ShanghaiTelecomParams.RealNameParams.class).getISWLW().equals("Y")) {
                                        Bitmap preBitmap = AztImageUtils.waterMarkWithConfig(realBitmap, videoBean.getWaterText(), waterMarkBean, new JSONObject(orderParams), -10);
                                        AztImageUtils.saveImage(preBitmap, localPre);
                                        videoBean.setPrePath(localPre);
                                        Bitmap afterBitmap = AztImageUtils.waterMarkWithConfig(realBitmap, videoBean.getWaterText(), waterMarkBean, new JSONObject(orderParams), 5);
                                        AztImageUtils.saveImage(afterBitmap, localAfter);
                                        videoBean.setAfterPath(localAfter);
                                    }
                                }
                                // The unmarked thumb file is deleted on the UI thread before the
                                // bean is sent, so the page receives only the paths that still
                                // exist.
                                runOnUiThread(() -> {
                                    new File(localThumb).delete();
                                    BridgeCallJSUtils.CALL_CAPTURE(aztWebview, BridgeCallJSUtils.Builder.simpleCallBackForJSON(true, "capture", videoBean));
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Any failure in marking or saving reports capture as failed with
                                // no bean.
                                BridgeCallJSUtils.CALL_CAPTURE(aztWebview, BridgeCallJSUtils.Builder.simpleCallBackForJSON(false, "capture", null));
                            }
                        }
                    });
                }).start();
                break;
            case SIGN:
                // 直接存储签名原图
                SignBaseBean signBean = receiveBean.getSignParams();
                // The file name comes from the signature bean; if it resolves outside the sign
                // folder, nothing is saved.
                String signPath = AztApplicationInit.baseCompressor.getSignPath() + signBean.buildFileName() + ".png";
                if (!isInsideFolder(AztApplicationInit.baseCompressor.getSignPath(), signPath)) {
                    break;
                }
                // The base64 source is decoded and stored as PNG without a watermark.
                Bitmap signBmp = Base64Utils.baseToBitmap(signBean.getSrc());
                AztImageUtils.saveImagePNG(signBmp, signPath);
                break;
            case DELETE_PHOTO:
                // Photo names follow the F-id-type-mark.jpg pattern written by SAVE_PHOTO; the
                // second dash-separated part is the id.
                File[] files = new File(AztApplicationInit.baseCompressor.getPhotoPath()).listFiles();
                if (files != null && files.length > 0) {
                    for (File file : files) {
                        String[] nameArray = file.getName().split("-");
                        // For F-12-3-mark.jpg the parts are F, 12, 3 and mark.jpg, so a delete id
                        // of 12 removes it; names without a dash are skipped.
                        if (nameArray.length > 1 && nameArray[1].equals(receiveBean.getDeleteId().toString())) {
                            file.delete();
                        }
                    }
                }
                break;
            case MERGE:
                //                    修改文件名称
                files = new File(AztApplicationInit.baseCompressor.getPhotoPath()).listFiles();
                // Files whose id part matches the old id are renamed to the new id, with the
                // leading F turned into T.
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        String oldPath = files[i].getAbsolutePath();
                        String[] nameArray = files[i].getName().split("-");
                        if (nameArray.length > 1 && nameArray[1].equals(receiveBean.getOldId())) {
                            // For old id 12 and new id 40, F-12-3-mark.jpg becomes
                            // T-40-3-mark.jpg; every F in the first part is replaced, not only the
                            // first.
                            nameArray[0] = nameArray[0].replace("F", "T");
                            nameArray[1] = receiveBean.getNewId();
                            File file = new File(files[i].getParent(), TextUtils.join("-", nameArray));
                            // A new name that would resolve outside the photo folder is skipped
                            // and the file is left untouched.
                            if (!isInsideFolder(AztApplicationInit.baseCompressor.getPhotoPath(), file.getPath())) {
                                continue;
                            }
                            // The old path is deleted after the rename, which only removes
                            // something if a file is still at that path.
                            files[i].renameTo(file);
                            new File(oldPath).delete();
                        }
                    }
                }
                break;
            case SAVE_PHOTO:
                // Builds the F-id-type-mark.jpg name that DELETE_PHOTO and MERGE later parse by
                // splitting on dashes.
                String saveImg = AztApplicationInit.baseCompressor.getPhotoPath() + "F" + "-" + receiveBean.getSaveId() + "-" + receiveBean.getSaveType() + "-mark.jpg";
                if (!isInsideFolder(AztApplicationInit.baseCompressor.getPhotoPath(), saveImg)) {
                    break;
                }
                AztImageUtils.saveImage(Base64Utils.baseToBitmap(receiveBean.getSaveContent()), saveImg);
                break;
            default:
                break;
        }
    }

    /**
     * Both paths are made canonical first, so dot-dot segments and links are resolved before
     * comparing; any IOException counts as outside.
     */
    private static boolean isInsideFolder(String folder, String path) {
        try {
            String base = new File(folder).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // Adding a trailing separator means the folder itself is not inside, and a sibling
            // such as /a/photo2/x.jpg does not count as inside /a/photo; /a/photo/../x.jpg becomes
            // /a/x.jpg and also fails.
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Left empty, so the system back key does nothing here; leaving goes through the title-bar
     * back control and its confirmation.
     */
    @Override
    public void onBackPressed() {
        //关闭无纸化签署平台返回键功能
    }

    /**
     * 页面初始化完成回调
     *
     * @param baseUrl 页面地址
     * @param path    存储路径
     */
    @Override
    public void getResult(String baseUrl, String path) {
        // The page is loaded at once, but the storage setup waits for the page's init signal.
        aztWebview.loadUrl(baseUrl);
        // An order folder that already exists is reused; otherwise a new one is added, and the
        // returned compressor replaces the shared one.
        aztWebview.registerInitState(() -> {
            if (AztApplicationInit.baseCompressor.existOrder(path)) {
                AztApplicationInit.baseCompressor = AztApplicationInit.baseCompressor.setOrderPath(path);
            } else {
                AztApplicationInit.baseCompressor = AztApplicationInit.baseCompressor.addOrderPath(path);
            }
            // These static CameraVideoActivity paths are what VIDEO_CAPTURE uses when a request
            // has no id.
            CameraVideoActivity.VIDEO_PATH = AztApplicationInit.baseCompressor.getVideoPath() + "video.mp4";
            CameraVideoActivity.THUMB_PATH = AztApplicationInit.baseCompressor.getVideoPath() + "thumb.jpg";
            CameraVideoActivity.PRE_PATH = AztApplicationInit.baseCompressor.getVideoPath() + "thumb-mark-pre.jpg";
            CameraVideoActivity.AFTER_PATH = AztApplicationInit.baseCompressor.getVideoPath() + "thumb-mark-after.jpg";
            BridgeCallJSUtils.CALL_VALID(aztWebview, getPackageName());
            // The countdown is cancelled and the loading dialog dismissed only here, so a page
            // that never signals ready keeps the dialog up.
            loadUrlCounter.cancel();
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Errors reported here use state 0, so the screen stays open unless the reason carries the
     * recognition-failure text.
     */
    @Override
    public void errorData(String reason) {
        response(0, reason, "");
    }

    /**
     * ==================== 对外暴露Activity回调 ====================
     */

    public interface OnActivityCallback {

        /**
         * 方法回调
         *
         * @param resultCode 结果码
         * @param data       数据
         */
        void onActivityResult(int resultCode, Intent data);
    }

    /**
     * Both shorter overloads pass null options to the full one.
     */
    public void startActivityForResult(Class<? extends Activity> clazz, OnActivityCallback callback) {
        startActivityForResult(new Intent(this, clazz), null, callback);
    }

    public void startActivityForResult(Intent intent, OnActivityCallback callback) {
        startActivityForResult(intent, null, callback);
    }

    /**
     * The callback map is created on first use and keyed by request code; onActivityResult removes
     * an entry after calling it.
     */
    public void startActivityForResult(Intent intent, Bundle options, OnActivityCallback callback) {
        if (mActivityCallbacks == null) {
            mActivityCallbacks = new SparseArray<>(1);
        }
        //请求码随机生成
        int requestCode = new Random().nextInt((int) Math.pow(2, 16));
        // The code is drawn from 0 to 65535, and a repeated code replaces the earlier callback in
        // the map.
        mActivityCallbacks.put(requestCode, callback);
        // Uses the platform's three-argument startActivityForResult, so the result comes back
        // through onActivityResult above.
        startActivityForResult(intent, requestCode, options);
    }

}

/*
 * Shows a signing web page in an X5 WebView and hands the outcome back to the calling activity
 * through setResult. onCreate binds the views and applies window and X5 settings, then requests
 * storage, camera and phone-state permissions. The hasPermission callback reads the intent and
 * area config, builds the signed URL, wires the back button, configures and loads the WebView, and
 * creates the photo popup. The page reports back through AztJSMethod callbacks, which end in
 * response(). A file input on the page opens the camera or a picker popup, and onActivityResult
 * delivers the chosen Uri to whichever WebView callback is pending.
 */
package com.fenmevo.paperlesssign.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenmevo.paperlesssign.BuildConfig;
import com.fenmevo.paperlesssign.R;
import com.fenmevo.paperlesssign.application.AztApplicationInit;
import com.fenmevo.paperlesssign.customer.matisse.Matisse;
import com.fenmevo.paperlesssign.customer.view.popup.PhotoPickerPopupWindow;
import com.fenmevo.paperlesssign.params.AztInnerParams;
import com.fenmevo.paperlesssign.params.BaseParams;
import com.fenmevo.paperlesssign.params.ImageType;
import com.fenmevo.paperlesssign.params.area.FujianParams;
import com.fenmevo.paperlesssign.permissions.OnPermission;
import com.fenmevo.paperlesssign.permissions.Permission;
import com.fenmevo.paperlesssign.permissions.XXPermissions;
import com.fenmevo.paperlesssign.utils.AztImageOldUtils;
import com.fenmevo.paperlesssign.utils.AztUtils;
import com.fenmevo.paperlesssign.utils.web.AztJSMethod;
import com.fenmevo.paperlesssign.utils.web.AztWebUtils;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AztPaperlessSignOldActivity extends Activity implements AztJSMethod.onAztJSCallback {
    /**
     * Internal status values; response() maps each one to the area-specific result code.
     */
    private static final int ERROR = 0;
    private static final int CANCEL = 1;
    private static final int SUCCESS = 2;
    private static final String TAG = "AztPaperless";
    static final int COUNTS = 5;
    static final long DURATION = 3000L;

    private static final BuildConfig paperlessConfig = new BuildConfig();

    private Intent aztIntent;
    private RelativeLayout aztTabbar;         // 导航
    private ImageView aztBack;                // 返回
    private TextView aztTitle;                // 标题
    private Button aztBackDoor;
    private WebView aztWebview;               // webView
    private ProgressBar aztProgressbar;       // 进度条
    private String requestUrl;                // 网页路径
    /**
     * Set from AztApplicationInit in getConfig and read by initUrl, configWebview, the file
     * chooser and response, so getConfig must run before any of them.
     */
    private BaseParams areaParams;
    /**
     * Set once the page reports an error, so the back button closes the screen without asking for
     * confirmation.
     */
    private boolean jsErrorStatus = false;
    long[] mHits = new long[COUNTS];

    /**
     * 拍照用参数
     */
    private PhotoPickerPopupWindow pickerPopupWindow;
    /**
     * Capture target returned by openCamera, or the first album pick, and handed to the page in
     * onActivityResult.
     */
    private Uri mCameraUri;
    /**
     * True while no chooser is open. onShowFileChooser clears it and onActivityResult sets it
     * again, so chooser requests in between are ignored.
     */
    private boolean cameraLock = true;
    /**
     * Pending callbacks from the legacy openFileChooser and from onShowFileChooser.
     * onActivityResult answers each non-null one once, then clears both.
     */
    private ValueCallback<Uri> uploadMsgNormal;
    private ValueCallback<Uri[]> uploadMsgHigh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.azt_paperless_sign);
        initView();
        initX5Web();
        // Reading the intent, building the URL and loading the page all wait for the permission
        // result, so the WebView stays empty until the user answers.
        initPermissions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        aztWebview.onResume();
        aztWebview.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        aztWebview.onPause();
        aztWebview.getSettings().setLightTouchEnabled(false);
    }

    @Override
    protected void onDestroy() {
        if(aztWebview != null){
            aztWebview.destroy();
        }
        super.onDestroy();
    }

    /**
     * 数据读取
     */
    private void initData() {
        aztIntent = getIntent();
    }

    /**
     * 初始化X5环境
     */
    private void initX5Web(){
        WebView.getCrashExtraMessage(this);

        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // Keeps the keyboard hidden on entry and resizes the window when it opens, so inputs on
        // the page stay visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        HashMap<String, Object> map = new HashMap<>();
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        QbSdk.initTbsSettings(map);
    }

    /**
     * 权限管理
     */
    private void initPermissions(){
        XXPermissions.with(this)
                .permission(Permission.Group.STORAGE)
                .permission("android.permission.CAMERA")
                .permission("android.permission.READ_PHONE_STATE")
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {
                        // initData sets aztIntent and getConfig sets areaParams; initUrl reads
                        // both, so these two calls must come first.
                        initData();
                        getConfig();
                        initUrl();
                        initEvent();
                        configWebview();
                        initPopWindow();

                    }

                    @Override
                    public void noPermission(List<String> denied,boolean quick) {
                        // response() reads areaParams.environment(), so the config has to be
                        // loaded even on the denial path.
                        getConfig();
                        response(ERROR, "当前授予权限不足","");
                    }
                });
    }

    private void initPopWindow() {
        pickerPopupWindow = new PhotoPickerPopupWindow(this);
        // Listeners in order: take a photo, pick from the album, cancel.
        pickerPopupWindow.setClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The Uri is kept so onActivityResult can pass it to the page once the
                        // capture returns.
                        mCameraUri = AztImageOldUtils.openCamera(AztPaperlessSignOldActivity.this);
                        pickerPopupWindow.dismiss();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pickerPopupWindow.dismiss();
                        // The album result arrives in onActivityResult and is read with Matisse
                        // when requestCode is AztInnerParams.PICKER_REQUEST_CODE.
                        AztImageOldUtils.openAlbum(AztPaperlessSignOldActivity.this);
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (pickerPopupWindow != null && pickerPopupWindow.isShowing()) {
                            pickerPopupWindow.dismiss();
                        }
                        // 取消选图：与拍照、相册取消一样回复页面并解锁
                        onActivityResult(0, RESULT_CANCELED, null);
                    }
                }
        );
    }

    /**
     * 视图初始化
     */
    private void initView() {
        aztTabbar = findViewById(R.id.azt_tabbar);
        aztBack = findViewById(R.id.azt_back);
        aztTitle = findViewById(R.id.azt_title);
        aztBackDoor = findViewById(R.id.azt_back_door);
        aztWebview = findViewById(R.id.azt_webview);
        aztProgressbar = findViewById(R.id.azt_progress);
        // Starts at 10 so the bar is visible before onProgressChanged reports real progress.
        aztProgressbar.setVisibility(View.VISIBLE);
        aztProgressbar.setProgress(10);
        aztTitle.setText("业务单");
    }

    /**
     * 初始化网页地址
     */
    private void initUrl() {
        // The same timestamp goes into the digest and into strTimestamp, so both describe the same
        // moment.
        String outTime = System.currentTimeMillis() + "";
        String host = aztIntent.hasExtra("azt_host") ? aztIntent.getStringExtra("azt_host") : "";

        // Without azt_order, host alone is loaded as the whole URL.
        if (aztIntent.hasExtra("azt_order")) {
            String order = aztIntent.getStringExtra("azt_order");
            // response(ERROR) only sets a result and does not finish, so execution continues past
            // this check.
            if (order.equals("") || host.equals("")) response(ERROR, "传入参数有误", "");
            String businessType = "";
            // The fujian environment also needs azt_type, which becomes businessType.
            if (areaParams.environment().equals("fujian") && aztIntent.hasExtra("azt_type"))
                businessType = aztIntent.getStringExtra("azt_type");
            if (areaParams.environment().equals("fujian") && businessType.equals("")) response(ERROR, "传入参数有误", "");

            String deviceCode = "";
            // The anhui environment also needs sys_code, which becomes sysCode.
            if (areaParams.environment().equals("anhui") && aztIntent.hasExtra("sys_code"))
                deviceCode = aztIntent.getStringExtra("sys_code");

            if (areaParams.environment().equals("anhui") && deviceCode.equals(""))
                response(ERROR, "传入参数有误", "");

            // Digest input is order, then timestamp, then the area secret key, joined with no
            // separator.
            String strHashCode = AztUtils.digest(order + outTime + areaParams.secretKey());
            requestUrl = (areaParams.needHttps() ? "https://" : "http://") + host + areaParams.htmlPath() + "?orderId=" + order + "&strTimestamp=" + outTime + "&strHashCode=" + strHashCode + "&screenType=android" + (areaParams.environment().equals("fujian") ? "&businessType=" + businessType : "") + (areaParams.environment().equals("anhui") ? "&sysCode=" + deviceCode : "");
        } else requestUrl = host;
    }

    /**
     * 事件初始化
     */
    private void initEvent() {
        aztBack.setOnClickListener(v -> {
            // While the title is still the default set in initView, the dialog names the signing
            // flow instead of the title. Confirming sends CANCEL, and response() finishes on
            // CANCEL.
            if (jsErrorStatus) finish();
            else
                AztUtils.showDialog(AztPaperlessSignOldActivity.this, "确认关闭" + (aztTitle.getText().toString().equals("业务单") ? "无纸化签字" : aztTitle.getText().toString()) + "？", (dialog, which) -> response(CANCEL, "取消", ""));
        });

        aztBackDoor.setOnClickListener(v -> {
        });
    }

    /**
     * 网页配置
     */
    private void configWebview() {
        AztWebUtils.ConfigWebView(aztWebview);
        // The page reaches AztJSMethod as the JavaScript object named android, and its callbacks
        // come back through onJSCallback.
        aztWebview.addJavascriptInterface(new AztJSMethod(this), "android");
        aztWebview.setWebChromeClient(new AztWebClient());
        // In HTTPS mode any SSL error cancels the load, and mixed HTTP content is blocked.
        if (areaParams.needHttps()) {
            aztWebview.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                    sslErrorHandler.cancel();
                }
            });
            aztWebview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        aztWebview.loadUrl(requestUrl);
    }

    /**
     * 进度与选图接口
     */
    private class AztWebClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            // Made visible on every update and hidden again at 100, so a later load shows the bar
            // again.
            aztProgressbar.setVisibility(View.VISIBLE);
            aztProgressbar.setProgress(newProgress);
            if (newProgress == 100) {
                aztProgressbar.setVisibility(View.GONE);
            }
            super.onProgressChanged(webView, newProgress);
        }

        /**
         * The legacy chooser overloads all end in the two-argument version.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooser(uploadMsg, "");
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            // This legacy path does not clear cameraLock. For image types other than ALL and
            // TAKE_PHOTO nothing opens, and the callback stays pending.
            if (cameraLock) {
                uploadMsgNormal = uploadMsg;
                if (areaParams.configType() == ImageType.ALL) {
                    pickerPopupWindow.showPopupWindow();
                } else if (areaParams.configType() == ImageType.TAKE_PHOTO) {
                    mCameraUri = AztImageOldUtils.openCamera(AztPaperlessSignOldActivity.this);
                }
            }
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            openFileChooser(uploadMsg, acceptType);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            if (cameraLock) {
                // Any earlier callback is answered with null first, so the page is not left
                // waiting on it.
                if (uploadMsgHigh != null) {
                    uploadMsgHigh.onReceiveValue(null);
                    uploadMsgHigh = null;
                }
                uploadMsgHigh = filePathCallback;
                if (areaParams.configType() == ImageType.ALL) {
                    pickerPopupWindow.showPopupWindow();
                } else if (areaParams.configType() == ImageType.TAKE_PHOTO) {
                    mCameraUri = AztImageOldUtils.openCamera(AztPaperlessSignOldActivity.this);
                }
                // Locked until onActivityResult answers the callback.
                cameraLock = false;
            }
            // Returning true tells the WebView that the activity owns filePathCallback and will
            // answer it.
            return true;
        }
    }

    private void getConfig() {
        // Shared static config from the application.
        areaParams = AztApplicationInit.areaParams;
    }

    /**
     * 监听返回数据
     */
    @Override
    public void onJSCallback(String func, String message) {
        // Moved to the UI thread because the cases change views and may finish the activity.
        runOnUiThread(() -> {
            switch (func) {
                // js 通知安卓
                case "controlData":
                    // A plain substring check: the back button is enabled only if the message
                    // contains true anywhere.
                    aztBack.setEnabled(message.contains("true"));
                    break;
                // 错误信息
                case "errorData":
                    try {
                        // Only messages containing true count as errors. ERROR keeps the screen
                        // open, and jsErrorStatus lets the back button close it directly.
                        if (message.contains("true")) {
                            jsErrorStatus = true;
                            JSONObject jsonObject = new JSONObject(message);
                            response(ERROR, jsonObject.getString("errorMsg"), "");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // 成功信息
                case "sendData":
                    try {
                        JSONObject jsonObject = new JSONObject(message);
                        // data is optional and becomes an empty string when absent. JSON errors
                        // are printed and the message is dropped.
                        response(SUCCESS, (aztTitle.getText().toString().equals("业务单") ? "无纸化签字" : aztTitle.getText().toString()) + "处理成功", jsonObject.has("data") ? jsonObject.getString("data") : "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * Left empty, so the system back key does nothing. The screen closes through the tab-bar back
     * button or a SUCCESS or CANCEL response.
     */
    @Override
    public void onBackPressed(){
    }

    /**
     * 返回响应
     * @param status  状态（ERROR、CANCEL、SUCCESS）
     * @param message 提示信息
     * @param data    附加数据
     */
    private void response(int status, String message, String data) {
        // Replaces the input intent with a fresh result intent.
        aztIntent = new Intent();
        // In fujian the outcome is carried by the resultCode and azt_response holds only the
        // message. Other areas always return RESULT_OK with a JSON body.
        if (areaParams.environment().equals("fujian")) {
            FujianParams params = new FujianParams();
            aztIntent.putExtra("azt_response", message);
            setResult(status == ERROR ?  params.errorCode() : status == SUCCESS ? params.successCode() : params.cancelCode(), aztIntent);
        } else {
            // Example: SUCCESS with message M and empty data gives
            // {"state":<successCode>,"reason":"M","data":""}. JSONObject.quote escapes both
            // strings.
            String response = "{\"state\":" + (status == ERROR ? areaParams.errorCode() : status == SUCCESS ? areaParams.successCode() : areaParams.cancelCode()) + ",\"reason\":" + JSONObject.quote(message) + ",\"data\":" + JSONObject.quote(data) + "}";
            aztIntent.putExtra("azt_response", response);
            setResult(RESULT_OK, aztIntent);
        }
        // ERROR leaves the activity open.
        if (status == SUCCESS || status == CANCEL) finish();
    }

    /**
     * 拍照界面回调
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // 相册选择返回
            if (requestCode == AztInnerParams.PICKER_REQUEST_CODE) {
                // An album pick replaces mCameraUri with the first selected item. Otherwise it
                // keeps the Uri from openCamera.
                mCameraUri = Matisse.obtainResult(data).get(0);
            }
            if (uploadMsgHigh != null) {
                uploadMsgHigh.onReceiveValue(new Uri[]{mCameraUri});
            }
            if (uploadMsgNormal != null) {
                uploadMsgNormal.onReceiveValue(mCameraUri);
            }
        } else {
            // A cancel answers with an empty array or null, which also covers the popup cancel
            // button that calls this method directly.
            if (uploadMsgHigh != null) {
                uploadMsgHigh.onReceiveValue(new Uri[]{});
            }
            if (uploadMsgNormal != null) {
                uploadMsgNormal.onReceiveValue(null);
            }
        }
        // Clearing both callbacks and unlocking lets the next file input open a chooser.
        uploadMsgHigh = null;
        uploadMsgNormal = null;
        cameraLock = true;
    }
}

/*
 * Hosts a barcode scanner. onCreate inflates the layout and hands its SurfaceView to
 * CaptureHelper, and resume, pause and destroy are forwarded to the helper. The decoded text comes
 * back through onResultCallback and is returned with RESULT_OK.
 */
package com.fenmevo.paperlesssign.customer.zxing;

import android.content.Intent;
import android.os.Bundle;
import android.view.SurfaceView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenmevo.paperlesssign.R;

/**
 * 扫码界面：布局中需有 id 为 surfaceView 的 SurfaceView。
 * 识别成功返回 RESULT_OK，文本在 SCAN_RESULT 中；返回键为 RESULT_CANCELED。
 */
public class CaptureActivity extends AppCompatActivity implements CaptureHelper.OnResultCallback {
    public static final String SCAN_RESULT = "SCAN_RESULT";

    private CaptureHelper captureHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getLayoutId is read here, before the surface lookup, so an overriding layout must keep
        // R.id.surfaceView or the helper gets no surface.
        setContentView(getLayoutId());
        SurfaceView surfaceView = findViewById(R.id.surfaceView);
        captureHelper = new CaptureHelper(this, surfaceView, this);
    }

    /**
     * 子类可换布局（须含 R.id.surfaceView）
     */
    public int getLayoutId() {
        return R.layout.azt_custom_capture_activity;
    }

    public CaptureHelper getCaptureHelper() {
        return captureHelper;
    }

    @Override
    protected void onResume() {
        super.onResume();
        captureHelper.onResume();
    }

    @Override
    protected void onPause() {
        // The helper releases the camera before the activity finishes pausing.
        captureHelper.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        captureHelper.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onResultCallback(String result) {
        Intent intent = new Intent();
        intent.putExtra(SCAN_RESULT, result);
        setResult(RESULT_OK, intent);
        finish();
    }
}

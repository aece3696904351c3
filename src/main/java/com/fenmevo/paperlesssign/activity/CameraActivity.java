/*
 * Full-screen camera screen that takes a snapshot, compresses it to a file, optionally adds a
 * watermark, and returns the updated PhotoBaseBean. Callers start it through toTakePhoto, which
 * packs the photo bean, an optional watermark config and an optional order JSON string into the
 * intent. onCreate reads them back, then sets up the camera, buttons and tip overlay. The shutter
 * shows a loading dialog and takes a snapshot. onPictureTaken runs savePhoto on a worker thread
 * and, on success, returns RESULT_OK with the bean under PHOTO_CONFIG; on failure it hides the
 * dialog and shows the error as a toast.
 */
package com.fenmevo.paperlesssign.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fenmevo.paperlesssign.R;
import com.fenmevo.paperlesssign.application.AztApplicationInit;
import com.fenmevo.paperlesssign.bean.PhotoBaseBean;
import com.fenmevo.paperlesssign.bean.WaterMarkBean;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import com.fenmevo.paperlesssign.customer.view.loading.LoadingDialog;
import com.fenmevo.paperlesssign.utils.AztImageUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;

import org.json.JSONObject;

/**
 * 拍照
 */
public class CameraActivity extends AppCompatActivity {
    /**
     * camera
     */
    private CameraView aztCameraView;

    /**
     * 压缩+水印
     */
    private LoadingDialog loadingDialog;

    public static final String PHOTO_CONFIG = "PHOTO_CONFIG";
    public static final String WATER_MARK_CONFIG = "WATER_MARK_CONFIG";
    public static final String ORDER_CONFIG = "ORDER_CONFIG";
    public static final String PHOTO_PATH = "PHOTO_PATH";

    /**
     * 输入intent
     */
    private Intent inputIntent;
    /**
     * Updated in place by savePhoto with the output paths and returned as the result.
     */
    private PhotoBaseBean basePhoto;

    /**
     * The watermark and order extras are optional. Their absence switches off the tip overlay and
     * the watermark step.
     */
    public static void toTakePhoto(Activity activity, PhotoBaseBean photoBean, WaterMarkBean waterBean, String order, int requestCode) {
        Intent intent = new Intent(activity,CameraActivity.class);
        intent.putExtra(PHOTO_CONFIG, photoBean);
        if (waterBean != null)
            intent.putExtra(WATER_MARK_CONFIG, waterBean);
        if (order != null)
            intent.putExtra(ORDER_CONFIG, order);
        activity.startActivityForResult(intent, requestCode);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate but before setContentView, so the layout inflates with the
        // fullscreen theme.
        setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        setContentView(R.layout.azt_camera_ocr_vertical);
        loadingDialog = new LoadingDialog(this);
        // Must run before the camera and tip setup, which read inputIntent and basePhoto.
        initData();
        initCameraView();
        initButtonView();
        initTipsView();
    }


    private void initTipsView() {
        TextView tipText = findViewById(R.id.tv_tips);
        RelativeLayout rlTips = findViewById(R.id.rl_tip_back);
        if (inputIntent.hasExtra(WATER_MARK_CONFIG)) {
            WaterMarkBean waterMarkBean = (WaterMarkBean) inputIntent.getSerializableExtra(WATER_MARK_CONFIG);
            // The tip text is hidden when the configured text is empty.
            tipText.setVisibility(waterMarkBean.getImgTipText().equals("") ? View.GONE : View.VISIBLE);
            tipText.setText(waterMarkBean.getImgTipText());
            // The frame image is fetched with both caches off and applied as the tip background
            // once it is ready.
            if (!waterMarkBean.getImgFrame().equals("")) {
                SimpleTarget<Drawable> simpleTarget = new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        rlTips.setBackground(resource);
                    }
                };
                Glide.with(this).load(waterMarkBean.getImgFrame())
                        .skipMemoryCache(true) // 不使用内存缓存
                        .diskCacheStrategy(DiskCacheStrategy.NONE) // 不使用硬盘缓存
                        .into(simpleTarget);
            }
        }
    }

    /**
     * 数据读取
     */
    private void initData() {
        inputIntent = getIntent();
        basePhoto = (PhotoBaseBean) inputIntent.getSerializableExtra(PHOTO_CONFIG);
    }

    /**
     * 拍照初始化
     */
    private void initCameraView() {
        aztCameraView = findViewById(R.id.azt_camera_view);
        // Ties the camera to this activity's lifecycle, so CameraView opens and closes it with the
        // screen.
        aztCameraView.setLifecycleOwner(this);
        aztCameraView.addCameraListener(new CameraListener() {
            @Override
            public void onPictureTaken(final PictureResult result) {
                super.onPictureTaken(result);
                // Compression and watermarking run off the main thread. Only the result handling
                // goes back to the UI thread.
                new Thread(() -> {
                    try {
                        savePhoto(result.getData(), basePhoto, inputIntent);
                        runOnUiThread(() -> {
                            // Returns the caller's own intent with the updated bean under
                            // PHOTO_CONFIG.
                            inputIntent.putExtra(PHOTO_CONFIG, basePhoto);
                            setResult(RESULT_OK, inputIntent);
                            finish();
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        runOnUiThread(() -> {
                            if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
                            Toast.makeText(CameraActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        });
                    }
                }).start();
            }
        });
        aztCameraView.open();
    }

    /**
     * 照片落盘（相册选图同样处理）
     */
    public static void savePhoto(byte[] data, PhotoBaseBean basePhoto, Intent inputIntent) throws Exception {
        // 压缩
        File imageFile = AztApplicationInit.baseCompressor.compressToFile(data, AztApplicationInit.baseCompressor.getPhotoPath(), "F-" + basePhoto.getId() + "-" + basePhoto.getImageInfoIndex() + ".jpg");
        // Output file names follow F-<id>-<imageInfoIndex>.jpg.
        String bitmapPath = imageFile.getAbsolutePath();
        Bitmap bitmap = BitmapFactory.decodeFile(bitmapPath);
        // The watermark uses the bean's text, the watermark config and the order JSON, or an empty
        // JSONObject when no order was passed.
        if (inputIntent.hasExtra(WATER_MARK_CONFIG)) {
            Bitmap waterMarkBitmap = AztImageUtils.waterMarkWithConfig(bitmap, basePhoto.getWaterText(), (WaterMarkBean) inputIntent.getSerializableExtra(WATER_MARK_CONFIG), inputIntent.hasExtra(ORDER_CONFIG) ? new JSONObject(inputIntent.getStringExtra(ORDER_CONFIG)) : new JSONObject());
            // Example: F-7-2.jpg becomes F-7-2-mark.jpg.
            String waterMarkPath = bitmapPath.replace(".jpg", "-mark.jpg");
            AztImageUtils.saveImage(waterMarkBitmap, waterMarkPath);
            basePhoto.setWaterMarkPath(waterMarkPath);
        }
        imageFile.delete();
        basePhoto.setBitmapPath(bitmapPath);
    }

    /**
     * 拍照、取消
     */
    private void initButtonView() {
        findViewById(R.id.azt_photo_cancel).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });

        findViewById(R.id.azt_photo_take).setOnClickListener(v -> {
            // The dialog stays up until the worker finishes. It is dismissed on failure, and on
            // success through onDestroy.
            loadingDialog.show();
            // Triggers onPictureTaken with the snapshot bytes.
            aztCameraView.takePictureSnapshot();
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed here so the dialog is not left attached to a destroyed activity.
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}

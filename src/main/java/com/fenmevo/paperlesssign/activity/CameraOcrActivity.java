/*
 * Runs a full-screen camera screen that overlays a frame with labelled boxes described by an
 * OcrDecoderBean, takes a snapshot, and saves the whole picture plus one crop per box. The bean
 * arrives in the launching intent under OCR_CONFIG. initData uses its direction to fix orientation
 * and layout before the camera and overlay views are looked up. onGlobalLayout measures the
 * overlay once, draws the frame and boxes, and fills realRects. The picture callback later reuses
 * those fractions on a worker thread to cut the crops. The updated bean then goes to
 * CropperActivity, or straight back to the caller when there are no boxes, and the cropper's bean
 * is passed back as the result.
 */
package com.fenmevo.paperlesssign.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.fenmevo.paperlesssign.R;
import com.fenmevo.paperlesssign.application.AztApplicationInit;
import com.fenmevo.paperlesssign.bean.OcrDecoderBean;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import com.fenmevo.paperlesssign.customer.view.loading.LoadingDialog;
import com.fenmevo.paperlesssign.params.AztInnerParams;
import com.fenmevo.paperlesssign.utils.AztDisplayUtils;
import com.fenmevo.paperlesssign.utils.AztImageUtils;

/**
 * Listens for global layout on the overlay so box geometry is computed only once the overlay has
 * its real width and height.
 */
public class CameraOcrActivity extends AppCompatActivity implements ViewTreeObserver.OnGlobalLayoutListener {
    private CameraView aztCameraView;
    private RelativeLayout ocrView;
    private LoadingDialog loadingDialog;

    /**
     * Extra key for the bean, both in the launching intent and in each RESULT_OK intent this
     * screen returns.
     */
    public static final String OCR_CONFIG = "OCR_DIRECTION";
    public static final String OCR_ShowMark = "OCR_showMark";
    private Intent inputIntent;
    private OcrDecoderBean decoderBean;
    /**
     * Static, so they are replaced on every onCreate; initData must run before onGlobalLayout uses
     * them.
     */
    private static Drawable backOuterDrawable;
    private static Drawable backInnerDrawable;
    // Box id -> box rectangle as fractions of the preview size
    private final SparseArray<RectF> realRects = new SparseArray<>();
    /**
     * Read from OCR_ShowMark; when false, onGlobalLayout draws nothing and realRects stays empty,
     * so no box crops are made.
     */
    Boolean needShowMark = true;
    private static final int PADDING_VALUE = 12;
    /**
     * Pixel size of the 12 dp padding, set in initData; the frame is inset by at least this much
     * on each side.
     */
    private static int COMMON_PADDING;

    /**
     * Starts this screen for a result: RESULT_OK carries the updated bean under OCR_CONFIG, and
     * the cancel button gives RESULT_CANCELED with no data.
     */
    public static void toOcr(Activity activity, OcrDecoderBean ocrDecoderBean, int requestCode,Boolean needShowMark) {
        Intent intent = new Intent(activity, CameraOcrActivity.class);
        intent.putExtra(OCR_CONFIG, ocrDecoderBean);
        intent.putExtra(OCR_ShowMark, needShowMark);
        activity.startActivityForResult(intent, requestCode);
    }
    /**
     * Shows the box overlay by default.
     */
    public static void toOcr(Activity activity, OcrDecoderBean ocrDecoderBean, int requestCode) {
        CameraOcrActivity.toOcr(activity, ocrDecoderBean, requestCode, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        loadingDialog = new LoadingDialog(this);
        // initData must come first: it sets the content view that the later findViewById calls
        // need, and it loads the bean that every later step reads.
        initData();
        initCameraView();
        initOcrView();
        initButtonView();

    }


    private void initData() {
        backOuterDrawable = getResources().getDrawable(R.drawable.azt_border_view);
        backInnerDrawable = getResources().getDrawable(R.drawable.azt_border_inner_view);
        COMMON_PADDING = AztDisplayUtils.dip2px(this, PADDING_VALUE);
        inputIntent = getIntent();
        // Precondition: the launching intent must carry a bean under OCR_CONFIG, since its
        // direction is read straight away.
        decoderBean = (OcrDecoderBean) inputIntent.getSerializableExtra(OCR_CONFIG);
        needShowMark = inputIntent.getBooleanExtra(OCR_ShowMark, true);
        // Direction "v" selects portrait and the vertical layout; any other value selects
        // landscape and the horizontal layout.
        if (decoderBean.getDirection().equals("v")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.azt_camera_ocr_vertical);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            setContentView(R.layout.azt_camera_ocr_horizontal);
        }
    }

    private void initCameraView() {
        aztCameraView = findViewById(R.id.azt_camera_view);
        aztCameraView.setLifecycleOwner(this);
        // Tells CameraView not to follow device orientation; the screen orientation is already
        // fixed in initData.
        aztCameraView.setUseDeviceOrientation(false);
        aztCameraView.addCameraListener(new CameraListener() {
            @Override
            public void onPictureTaken(@NonNull PictureResult result) {
                super.onPictureTaken(result);
                // The decoded bitmap arrives through a callback; scaling, file writes and cropping
                // then run on a new thread, and UI changes go back through runOnUiThread.
                result.toBitmap(bitmap -> {
                    new Thread(() -> {
                        // A null bitmap ends the thread with nothing saved and no result set; the
                        // dialog is dismissed so the user can shoot again.
                        if (bitmap == null) {
                            runOnUiThread(() -> {
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                            });
                            return;
                        }
                        // Scale so that the longer side is 1600 px
                        Matrix matrix = new Matrix();
                        // For a 1200x900 bitmap, scale = 1600/1200 ≈ 1.333, giving 1600x1200;
                        // smaller images are enlarged as well.
                        float scale = 1600f / (bitmap.getWidth() > bitmap.getHeight() ? bitmap.getWidth() : bitmap.getHeight());
                        matrix.setScale(scale, scale);
                        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        int bitmapWidth = scaledBitmap.getWidth();
                        int bitmapHeight = scaledBitmap.getHeight();
                        // The whole scaled image is written as ocr_origin.jpg in the OCR folder,
                        // and that path becomes the bean's photoBase.
                        AztImageUtils.saveRealImage(scaledBitmap, AztApplicationInit.baseCompressor.getOcrPath() + "ocr_origin" + ".jpg");
                        decoderBean.setPhotoBase(AztApplicationInit.baseCompressor.getOcrPath() + "ocr_origin.jpg");
                        // Iterates realRects rather than the bean's boxes, so only boxes laid out
                        // by onGlobalLayout get crops.
                        for (int i = 0; i < realRects.size(); i++) {
                            int boxId = realRects.keyAt(i);
                            RectF rectF = realRects.get(boxId);
                            // Fractions are multiplied by the scaled size and truncated; for
                            // example, left 0.1 and right 0.5 on a 1600-wide image give x 160 and
                            // width 640. The rectangle must lie inside the bitmap, or createBitmap
                            // throws.
                            Bitmap realBitmap = Bitmap.createBitmap(scaledBitmap,
                                    (int) (rectF.left * bitmapWidth),
                                    (int) (rectF.top * bitmapHeight),
                                    (int) ((rectF.right - rectF.left) * bitmapWidth),
                                    (int) ((rectF.bottom - rectF.top) * bitmapHeight)
                                    , new Matrix(), false);
                            AztImageUtils.saveRealImage(realBitmap, AztApplicationInit.baseCompressor.getOcrPath() + "ocr_" + boxId + ".jpg");
                            // Each box gets the crop saved under its own id.
                            for (OcrDecoderBean.BoxesBean box : decoderBean.getBoxes()) {
                                // Matches by id, so boxes sharing an id all receive the same path.
                                if (box.getId() == boxId) box.setPath(AztApplicationInit.baseCompressor.getOcrPath() + "ocr_" + boxId + ".jpg");
                            }
                        }
                        runOnUiThread(() -> {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            // If there are any boxes, the bean goes to CropperActivity and its
                            // result comes back in onActivityResult; with none, the bean is
                            // returned at once on the launching intent.
                            if (decoderBean.getBoxes().size() > 0) {
                                CropperActivity.toCropper(CameraOcrActivity.this, decoderBean, AztInnerParams.CROPPER_REQUEST_CODE);
                            } else {
                                inputIntent.putExtra(OCR_CONFIG, decoderBean);
                                setResult(Activity.RESULT_OK, inputIntent);
                                finish();
                            }
                        });
                    }).start();
                });
            }
        });
        aztCameraView.open();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Non-OK results, including a cancelled cropper, leave this screen open so the user can
        // shoot again.
        if (resultCode != Activity.RESULT_OK)
            return;
        if (requestCode == AztInnerParams.CROPPER_REQUEST_CODE) {
            // The bean returned by the cropper is forwarded under the same key.
            OcrDecoderBean decoderResult = (OcrDecoderBean) intent.getSerializableExtra(OCR_CONFIG);
            Intent ocrResult = new Intent();
            ocrResult.putExtra(OCR_CONFIG, decoderResult);
            setResult(RESULT_OK, ocrResult);
            finish();
        }
    }

    private void initOcrView() {
        ocrView = findViewById(R.id.view_ocr);
        // The first onGlobalLayout call that passes the needShowMark check removes this listener.
        ocrView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    private void initButtonView() {
        findViewById(R.id.azt_photo_cancel).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        findViewById(R.id.azt_photo_take).setOnClickListener(v -> {
            // The dialog stays up until the picture callback dismisses it on the UI thread.
            loadingDialog.show();
            aztCameraView.takePictureSnapshot();
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the field makes a late callback see null and skip the dismiss.
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onGlobalLayout() {
        // When marks are hidden, the listener is not removed, so this returns early on every
        // layout pass.
        if (!needShowMark) return;
        ocrView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        int viewWidth = ocrView.getWidth();
        int viewHeight = ocrView.getHeight();
        // Fit the frame with the configured aspect ratio inside the padded view
        int displayWidth, displayHeight;
        // Vertical: the width fills the padded view and the height follows sideScale taken as
        // width/height. With 36 px padding, a 1080-wide view gives 1008 and sideScale 1.6 gives
        // 630, capped to the padded height if taller.
        if (decoderBean.getDirection().equals("v")) {
            displayWidth = viewWidth - COMMON_PADDING * 2;
            displayHeight = (int) (displayWidth / decoderBean.getSideScale());
            if (displayHeight > viewHeight - COMMON_PADDING * 2) {
                displayHeight = viewHeight - COMMON_PADDING * 2;
                displayWidth = (int) (displayHeight * decoderBean.getSideScale());
            }
        } else {
            // Other directions: the height fills the padded view and the width follows, so height
            // 1000 with sideScale 1.6 gives 1600, then shrinks to the padded width if wider.
            displayHeight = viewHeight - COMMON_PADDING * 2;
            displayWidth = (int) (displayHeight * decoderBean.getSideScale());
            if (displayWidth > viewWidth - COMMON_PADDING * 2) {
                displayWidth = viewWidth - COMMON_PADDING * 2;
                displayHeight = (int) (displayWidth / decoderBean.getSideScale());
            }
        }
        // The outer frame is centred, which matches the offsets computed below.
        View shadowView = new View(this);
        shadowView.setBackground(backOuterDrawable);
        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(displayWidth, displayHeight);
        lParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        ocrView.addView(shadowView, lParams);
        int xOffset = (viewWidth - displayWidth) / 2;
        int yOffset = (viewHeight - displayHeight) / 2;
        // Frame bounds inside the overlay; each box's x, y, w and h are fractions of this frame.
        RectF offsetRect = new RectF(xOffset, yOffset, viewWidth - xOffset, viewHeight - yOffset);
        for (int i = 0; i < decoderBean.getBoxes().size(); i++) {
            // A generated id lets the title and tip views be placed relative to this box.
            int viewId = View.generateViewId();
            OcrDecoderBean.BoxesBean box = decoderBean.getBoxes().get(i);
            View boxView = new View(this);
            int width = (int) (displayWidth * box.getW());
            int height = (int) (displayHeight * box.getH());
            RelativeLayout.LayoutParams boxParams = new RelativeLayout.LayoutParams(width, height);
            boxView.setBackground(backInnerDrawable);
            boxView.setId(viewId);
            // For a 1008x630 frame at offset (36, 300), a box with x 0.5 and y 0.2 gets leftMargin
            // 36+504 = 540 and topMargin 300+126 = 426.
            boxParams.topMargin = (int) (offsetRect.top + box.getY() * displayHeight);
            boxParams.leftMargin = (int) (offsetRect.left + box.getX() * displayWidth);
            RectF realRect = new RectF();
            realRect.top = boxParams.topMargin;
            realRect.left = boxParams.leftMargin;
            realRect.right = realRect.left + width;
            realRect.bottom = realRect.top + height;
            // Divided by the whole overlay size, not the frame, so the fractions line up with the
            // full picture when it has the overlay's proportions.
            RectF normalRect = new RectF();
            normalRect.top = realRect.top / viewHeight;
            normalRect.left = realRect.left / viewWidth;
            normalRect.bottom = realRect.bottom / viewHeight;
            normalRect.right = realRect.right / viewWidth;
            // Keyed by box id, so a repeated id keeps only the last box's rectangle.
            realRects.put(box.getId(), normalRect);
            ocrView.addView(boxView, boxParams);
            TextView textTitle = new TextView(this);
            textTitle.setText(box.getText());
            textTitle.setTextColor(Color.parseColor("#ffff4444"));
            textTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
            RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The title sits just below the box, left-aligned with it.
            titleParams.addRule(RelativeLayout.ALIGN_LEFT, viewId);
            titleParams.addRule(RelativeLayout.BELOW, viewId);
            titleParams.topMargin = 4;
            titleParams.leftMargin = 4;
            ocrView.addView(textTitle, titleParams);
            TextView textNotes = new TextView(this);
            textNotes.setText(box.getTip());
            textNotes.setTextColor(Color.parseColor("#ffff4444"));
            textNotes.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
            RelativeLayout.LayoutParams tipParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The tip sits inside the box's top-right corner; its top margin comes from the box
            // width and its right margin from the box height.
            tipParams.addRule(RelativeLayout.ALIGN_RIGHT, viewId);
            tipParams.addRule(RelativeLayout.ALIGN_TOP, viewId);
            tipParams.topMargin = width / 6;
            tipParams.rightMargin = height / 4;
            ocrView.addView(textNotes, tipParams);
        }
    }
}

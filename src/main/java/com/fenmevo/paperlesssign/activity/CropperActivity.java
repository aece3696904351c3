/*
 * Walks the user through cropping one photo once per OCR box, saving each crop as a JPEG and
 * returning the updated bean. The bean arrives in the launch intent under "OCR_DIRECTION", its
 * photo file is decoded into the crop view, and currentStep indexes the box being cropped. Each
 * press of azt_next saves the current crop and either advances to the next box or, after the last
 * one, puts the bean back into the same intent with RESULT_OK. showTitle updates the prompt and
 * the help overlay for each step, and closeMark hides that overlay and can store a preference that
 * keeps it hidden.
 */
package com.fenmevo.paperlesssign.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fenmevo.paperlesssign.R;
import com.fenmevo.paperlesssign.application.AztApplicationInit;
import com.fenmevo.paperlesssign.bean.OcrDecoderBean;
import com.fenmevo.paperlesssign.customer.cropper.CropImageView;
import com.fenmevo.paperlesssign.customer.view.loading.LoadingDialog;
import com.fenmevo.paperlesssign.utils.AztImageUtils;
import com.fenmevo.paperlesssign.utils.SPUtils;

public class CropperActivity extends AppCompatActivity {

    /**
     * Starts the cropper for a result, so the caller gets the bean back in onActivityResult under
     * the same requestCode and the same "OCR_DIRECTION" key.
     */
    public static void toCropper(Activity activity, OcrDecoderBean bean, int requestCode) {
        Intent intent = new Intent(activity, CropperActivity.class);
        intent.putExtra("OCR_DIRECTION", bean);
        activity.startActivityForResult(intent, requestCode);
    }

    private CropImageView cropImageView;
    private Intent inputIntent;

    private OcrDecoderBean ocrBean;
    private ImageView iv1,iv2;
    private TextView tvClose,tvAlerts;
    private ImageView ivCheck;
    private LinearLayout llAlert;
    /**
     * Checkbox state shown by refreshUI and toggled by ivCheck; closeMark persists it only when
     * the table illustration is being closed.
     */
    private Boolean checkSelect = false;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.azt_activity_cropper);
        cropImageView = findViewById(R.id.cropImage);
        iv1 = findViewById(R.id.iv1);
        iv2 = findViewById(R.id.iv2);
        tvClose = findViewById(R.id.tvClose);
        tvAlerts = findViewById(R.id.tvAlerts);
        llAlert = findViewById(R.id.llAlert);
        ivCheck = findViewById(R.id.ivCheck);
        // Created before initEvent, because the azt_next listener and onDestroy both use this
        // dialog.
        loadingDialog = new LoadingDialog(this);
        initData();
        initView();
        initEvent();
    }

    private void initData() {
        inputIntent = getIntent();
        ocrBean = (OcrDecoderBean) inputIntent.getSerializableExtra("OCR_DIRECTION");
        // getPhotoBase is used here as a file path, and the decoded bitmap becomes the image to
        // crop for every box.
        cropImageView.setImageBitmap(BitmapFactory.decodeFile(ocrBean.getPhotoBase()));
    }
    private ImageView aztNext;
    private TextView aztTitle;
    private void initView() {
        findViewById(R.id.azt_back).setOnClickListener(view -> {
            // Back returns RESULT_CANCELED with no data, so crops already saved for earlier boxes
            // are not reported to the caller.
            setResult(RESULT_CANCELED);
            finish();
        });
        findViewById(R.id.azt_back_door).setVisibility(View.GONE);
        aztNext = findViewById(R.id.azt_next);
        aztTitle = findViewById(R.id.azt_title);
        refreshUI();
    }

    private void refreshUI() {
        if(checkSelect){
            ivCheck.setImageDrawable(getResources().getDrawable(R.drawable.yellow_check));
        }else{
            ivCheck.setImageDrawable(getResources().getDrawable(R.drawable.yellow_uncheck));
        }
    }

    /**
     * Index into ocrBean.getBoxes(), from 0 up to size - 1; it only moves forward.
     */
    private int currentStep;

    private void initEvent() {
        aztNext.setVisibility(View.VISIBLE);
        currentStep = 0;
        showTitle();
        aztNext.setOnClickListener(view -> {
            // While the overlay's close control is visible, the crop is blocked until closeMark
            // hides it.
            if(tvClose.getVisibility()==View.VISIBLE){
                Toast.makeText(CropperActivity.this, "请先关闭图示", Toast.LENGTH_SHORT).show();
                return;
            }
            loadingDialog.show();
            Bitmap bitmap = cropImageView.getCroppedImage();
            // The file name comes from the box id, so for a box with id 7 the crop is written to
            // the compressor's OCR path plus "ocr_7.jpg", and the same path is recorded on the
            // box.
            AztImageUtils.saveRealImage(bitmap, AztApplicationInit.baseCompressor.getOcrPath() + "ocr_" + ocrBean.getBoxes().get(currentStep).getId() + ".jpg");
            ocrBean.getBoxes().get(currentStep).setPath(AztApplicationInit.baseCompressor.getOcrPath() + "ocr_" + ocrBean.getBoxes().get(currentStep).getId() + ".jpg");
            // With 3 boxes, presses at steps 0 and 1 advance, and the press at step 2 finishes
            // because 2 + 1 == 3. The dialog is left showing on finish and is dismissed in
            // onDestroy.
            if (currentStep + 1 == ocrBean.getBoxes().size()) {
                inputIntent.putExtra("OCR_DIRECTION", ocrBean);
                setResult(RESULT_OK, inputIntent);
                finish();
            } else {
                currentStep++;
                showTitle();
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // The crop rectangle is reset because the next box is cropped from the same photo.
                cropImageView.resetCropRect();
            }
        });
        ivCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkSelect=!checkSelect;
                refreshUI();
            }
        });
    }

    private void showTitle() {
        aztTitle.setText("");
        // The prompt reads 截取<box text> followed by the position, for example "2/3" for the second
        // of three boxes.
        tvAlerts.setText("截取<"+ocrBean.getBoxes().get(currentStep).getText()+">"+(currentStep+1)+"/"+ocrBean.getBoxes().size());
        // If any box in the list mentions 表格, the overlay is shown on every step, not just on that
        // box's step.
        boolean hasTableBox = false;
        for (int i = 0; i < ocrBean.getBoxes().size(); i++) {
            if(ocrBean.getBoxes().get(i).getText().contains("表格")){
                hasTableBox = true;
                break;
            }
        }
        String selectTxt = ocrBean.getBoxes().get(currentStep).getText();
        if(hasTableBox==true){
            tvClose.setVisibility(View.VISIBLE);
            llAlert.setVisibility(View.VISIBLE);
            // A table box shows iv2 and a seal box (公章) shows iv1. Other boxes keep whatever
            // visibility the images had before.
            if(selectTxt.contains("表格")){
                iv1.setVisibility(View.INVISIBLE);
                iv2.setVisibility(View.VISIBLE);
                tvClose.setVisibility(View.VISIBLE);
                llAlert.setVisibility(View.VISIBLE);
            }else if(selectTxt.contains("公章")){
                iv1.setVisibility(View.VISIBLE);
                iv2.setVisibility(View.INVISIBLE);
                tvClose.setVisibility(View.VISIBLE);
                llAlert.setVisibility(View.VISIBLE);
            }
        }
        // A true flag stored for the current operateId overrides everything above and hides the
        // whole overlay.
        boolean uncheck = (boolean) SPUtils.get(CropperActivity.this, "operateId" + AztPaperlessSignActivity.operateId, false);
        if(uncheck){
            iv1.setVisibility(View.INVISIBLE);
            iv2.setVisibility(View.INVISIBLE);
            tvClose.setVisibility(View.INVISIBLE);
            llAlert.setVisibility(View.INVISIBLE);
        }
    }

    private LoadingDialog loadingDialog;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
    }

    /**
     * Takes a View, so it can serve as a click handler. It hides the overlay and both
     * illustrations.
     */
    public void closeMark(View view) {
        tvClose.setVisibility(View.INVISIBLE);
        llAlert.setVisibility(View.INVISIBLE);
        if (iv1.getVisibility()==View.VISIBLE){
            iv1.setVisibility(View.INVISIBLE);
        }
        // Only closing the table illustration saves the checkbox state. The visibility test must
        // run before iv2 is hidden, and a saved true makes later showTitle calls hide the overlay
        // for this operateId.
        if(iv2.getVisibility()==View.VISIBLE){
            iv2.setVisibility(View.INVISIBLE);
            SPUtils.put(CropperActivity.this,"operateId" + AztPaperlessSignActivity.operateId,checkSelect);
        }
    }
}

/*
 * These Robolectric tests cover the cropping step. One test drives CropperActivity through an OCR
 * bean with two boxes. It checks the step titles, the help overlay that blocks cropping until it
 * is closed, the "don't show again" preference stored per operateId, the saved crop files and the
 * result intent. The other test drives CropImageView directly with a touch drag and a reset. Both
 * tests share a drawn half-red, half-blue photo and a pixel classifier. The static
 * AztPaperlessSignActivity.operateId is set before each open and cleared after each test.
 */
package com.fenmevo.paperlesssign.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fenmevo.paperlesssign.R;
import com.fenmevo.paperlesssign.application.AztApplicationInit;
import com.fenmevo.paperlesssign.bean.OcrDecoderBean;
import com.fenmevo.paperlesssign.customer.cropper.CropImageView;
import com.fenmevo.paperlesssign.utils.AztImageUtils;
import com.fenmevo.paperlesssign.utils.SPUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CropperActivityTest {

    /** A photo the run draws: left half red, right half blue. */
    static Bitmap halves(int width, int height) {
        // ARGB_8888 keeps exact colours in memory; only the JPEG written from it later shifts
        // them.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.RED);
        // The clip limits the second fill to the right half, so in a 1000x800 photo columns 0..499
        // stay red and columns 500..999 become blue.
        canvas.clipRect(width / 2, 0, width, height);
        canvas.drawColor(Color.BLUE);
        return bitmap;
    }

    /**
     * operateId is static, so a value left by open would carry into the next test's activity and
     * its help-overlay preference.
     */
    @After
    public void noOperateId() {
        AztPaperlessSignActivity.operateId = "";
    }

    /**
     * The id is set before setup() so the activity sees it while it is created; the overlay choice
     * is stored under "operateId" + id.
     */
    private static CropperActivity open(Intent intent, String operateId) {
        AztPaperlessSignActivity.operateId = operateId;
        return Robolectric.buildActivity(CropperActivity.class, intent).setup().get();
    }

    @Test
    public void cropsEachBoxWithStepTitlesAndHelpOverlay() throws Exception {
        // Initialising the SDK creates baseCompressor and baseGson, which the next lines use.
        AztApplicationInit.initialize(RuntimeEnvironment.getApplication());
        String ocrPath = AztApplicationInit.baseCompressor.addOrderPath("CROP1").getOcrPath();
        // The cropper reads its source photo from the bean's photoBase, set to this file just
        // below.
        AztImageUtils.saveRealImage(halves(1000, 800), ocrPath + "ocr_origin.jpg");
        // Box ids 7 and 9 become the crop file names ocr_7.jpg and ocr_9.jpg asserted later.
        OcrDecoderBean bean = AztApplicationInit.baseGson.fromJson("{\"direction\":\"v\",\"sideScale\":1.5,\"boxes\":"
                + "[{\"id\":7,\"text\":\"表格\"},{\"id\":9,\"text\":\"公章\"}]}", OcrDecoderBean.class);
        bean.setPhotoBase(ocrPath + "ocr_origin.jpg");
        // toCropper only starts the activity for a result (request code 134), so a plain host
        // activity is enough to capture its intent.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CropperActivity.toCropper(host, bean, 134);
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;

        CropperActivity cropper = open(intent, "op-1");
        TextView steps = cropper.findViewById(R.id.tvAlerts);
        assertEquals("截取<表格>1/2", steps.getText().toString());
        assertEquals(View.VISIBLE, cropper.findViewById(R.id.iv2).getVisibility());
        // the help overlay blocks the crop until closed; "don't show again" is kept on closing
        cropper.findViewById(R.id.azt_next).performClick();
        // While the overlay is open, the next button only shows this toast and writes no crop
        // file.
        assertEquals("请先关闭图示", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(ocrPath + "ocr_7.jpg").exists());
        cropper.findViewById(R.id.ivCheck).performClick();
        cropper.findViewById(R.id.tvClose).performClick();
        // Ticking the check box and then closing stores true under "operateIdop-1".
        assertEquals(true, SPUtils.get(cropper, "operateIdop-1", false));

        cropper.findViewById(R.id.azt_next).performClick();
        Bitmap crop = BitmapFactory.decodeFile(ocrPath + "ocr_7.jpg");
        // The default crop is 80% of the photo, centred: 1000x800 gives 800x640, taken from x
        // 100..899.
        assertEquals(800, crop.getWidth());
        assertEquals(640, crop.getHeight());
        // Crop column 10 is photo column 110, which is red; crop column 790 is photo column 890,
        // which is blue.
        assertEquals(Color.RED, nearest(crop.getPixel(10, 320)));
        assertEquals(Color.BLUE, nearest(crop.getPixel(790, 320)));
        assertEquals("截取<公章>2/2", steps.getText().toString());
        // After the first box is cropped, iv1 is hidden while the step title moves on to the
        // second box.
        assertEquals(View.INVISIBLE, cropper.findViewById(R.id.iv1).getVisibility());

        // Cropping the last box finishes the activity with RESULT_OK. The bean is returned under
        // "OCR_DIRECTION", with each box's path set in box order.
        cropper.findViewById(R.id.azt_next).performClick();
        assertTrue(cropper.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        OcrDecoderBean result = (OcrDecoderBean) shadowOf(cropper).getResultIntent().getSerializableExtra("OCR_DIRECTION");
        assertEquals(ocrPath + "ocr_7.jpg", result.getBoxes().get(0).getPath());
        assertEquals(ocrPath + "ocr_9.jpg", result.getBoxes().get(1).getPath());
        assertTrue(new File(ocrPath + "ocr_9.jpg").exists());

        // the choice holds for this operateId only; back cancels
        assertEquals(View.INVISIBLE, open(intent, "op-1").findViewById(R.id.tvClose).getVisibility());
        CropperActivity other = open(intent, "op-2");
        assertEquals(View.VISIBLE, other.findViewById(R.id.tvClose).getVisibility());
        // The back button sets RESULT_CANCELED.
        other.findViewById(R.id.azt_back).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
    }

    /** Dragging the crop's left edge picks another region; resetCropRect goes back to the default. */
    @Test
    public void dragMovesCropAndResetRestoresDefault() {
        // CropImageView is built without an activity. Layout alone fits the image, so the crop can
        // be read back without drawing.
        CropImageView view = new CropImageView(RuntimeEnvironment.getApplication());
        view.setImageBitmap(halves(1000, 800));
        view.layout(0, 0, 500, 400); // fit at scale 0.5: default crop 100..900 shows at x 50..450
        // The left edge moves from view x 50 to 350, which is photo x 350 / 0.5 = 700. The crop
        // then spans 700..900, a width of 200, and its top and bottom stay put, so the height
        // stays 640.
        drag(view, 50, 200, 350, 200);
        Bitmap crop = view.getCroppedImage();
        assertEquals(200, crop.getWidth());
        assertEquals(640, crop.getHeight());
        // Crop column 0 is photo column 700, which lies in the blue half.
        assertEquals(Color.BLUE, nearest(crop.getPixel(0, 320)));

        // After the reset, the crop is 800 wide again, and its column 0 is photo column 100, which
        // is red.
        view.resetCropRect();
        crop = view.getCroppedImage();
        assertEquals(800, crop.getWidth());
        assertEquals(Color.RED, nearest(crop.getPixel(0, 320)));
    }

    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        // The down, move and up events share one gesture with rising event times (0, 10, 20 ms).
        // The drag is one move straight to the target, with no intermediate points.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /** The closer of pure red or blue (JPEG shifts colours a little). */
    static int nearest(int pixel) {
        // The red and blue channels are compared rather than matching exact values, so a pixel
        // that JPEG has shifted still classifies by its dominant channel.
        return Color.red(pixel) > Color.blue(pixel) ? Color.RED : Color.BLUE;
    }
}

/*
 * Robolectric tests of the OCR camera, reached either through the page's AZT_CallNative_OCR call
 * and a picker popup, or directly through CameraOcrActivity.toOcr in the open helper. After a shot
 * the photo is scaled so its long side is 1600 and saved as ocr_origin.jpg in the OCR directory.
 * Each box is cropped to ocr_<id>.jpg, and the OcrDecoderBean is passed in the OCR_CONFIG extra to
 * a CropperActivity started for result. With no boxes, the camera finishes at once with RESULT_OK.
 * The page finally receives photoBase and the per-box paths in the AZT_CallJS_OCR envelope.
 */
package com.fenmevo.paperlesssign.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.widget.RelativeLayout;

import com.fenmevo.paperlesssign.R;
import com.fenmevo.paperlesssign.application.AztApplicationInit;
import com.fenmevo.paperlesssign.bean.OcrDecoderBean;
import com.fenmevo.paperlesssign.stub.devices.ShadowCameraView;
import com.fenmevo.paperlesssign.stub.devices.ShadowContentRetriever;
import com.fenmevo.paperlesssign.testing.PagePlayer;
import com.fenmevo.paperlesssign.testing.ScreenRun;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowCameraView.class, ShadowContentRetriever.class})
public class CameraOcrActivityTest {

    @Test
    public void ocrCameraScalesThePhotoCropsEachBoxAndGivesItToThePage() throws Exception {
        PagePlayer page = ScreenRun.openPage("ORD19");
        // Box coordinates are fractions of the on-screen frame, as the layout test below checks;
        // ids 2 and 1 are deliberately out of order.
        String boxes = "[{id:2,x:0.1,y:0.1,w:0.4,h:0.2,text:'姓名',tip:'a'},{id:1,x:0.5,y:0.5,w:0.4,h:0.3,text:'号码',tip:'b'}]";
        page.send("AZT_CallNative_OCR", "{ocrParams:{direction:'h',sideScale:1.5,boxes:" + boxes + "}}", "cb1");
        // The OCR call first shows a popup picker; clicking its camera entry is what starts
        // CameraOcrActivity.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.azt_picker_camera).performClick();
        CameraOcrActivity camera = ScreenRun.started(page.activity, CameraOcrActivity.class);
        // Direction 'h' gives landscape orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, camera.getRequestedOrientation());

        // An 800x600 shot with a blue card filling its top-left 400x300 quarter.
        ShadowCameraView.input = ScreenRun.jpeg(800, 600, new Rect(0, 0, 400, 300));
        camera.findViewById(R.id.azt_photo_take).performClick();
        // Saving and cropping finish off the main thread's current work, so the test waits until
        // the cropper has been started for result.
        PagePlayer.idleUntil(() -> shadowOf(camera).peekNextStartedActivityForResult() != null);
        String ocrDir = AztApplicationInit.baseCompressor.getOcrPath();
        Bitmap origin = BitmapFactory.decodeFile(ocrDir + "ocr_origin.jpg");
        // Scaling 800x600 by 2 to a long side of 1600 gives 1600x1200, and the card becomes
        // 800x600; the slightly smaller rect must be more than 95% blue.
        assertEquals(1600, origin.getWidth()); // long side 1600
        assertEquals(1200, origin.getHeight());
        assertTrue(ScreenRun.share(origin, new Rect(0, 0, 790, 590), Color.BLUE) > 0.95f);

        CropperActivity cropper = ScreenRun.started(camera, CropperActivity.class);
        // One azt_next press per box, two boxes, after which the cropper finishes.
        for (int i = 0; i < 2; i++) {
            cropper.findViewById(R.id.azt_next).performClick();
        }
        PagePlayer.idleUntil(cropper::isFinishing);
        // Robolectric does not route activity results itself, so the cropper's result code and
        // intent are handed to the camera by hand.
        shadowOf(camera).receiveResult(cropper.getIntent(), shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        ScreenRun.finishInto(camera, page);

        JSONObject envelope = page.lastEnvelopeTo("AZT_CallJS_OCR");
        assertEquals(0, envelope.getInt("resultCode"));
        JSONObject ocr = envelope.getJSONObject("data");
        assertEquals(ocrDir + "ocr_origin.jpg", ocr.getString("photoBase"));
        // Boxes keep the request order, and each path is named by that box's own id.
        assertEquals(ocrDir + "ocr_2.jpg", ocr.getJSONArray("boxes").getJSONObject(0).getString("path"));
        assertEquals(ocrDir + "ocr_1.jpg", ocr.getJSONArray("boxes").getJSONObject(1).getString("path"));
        assertTrue(BitmapFactory.decodeFile(ocrDir + "ocr_1.jpg").getWidth() > 0);
    }

    @Test
    public void boxLaidOutOnTheFrameIsTheRegionCroppedFromThePhoto() throws Exception {
        // Direction 'v' with frame ratio 1.5; box 5 starts a quarter across and halfway down the
        // frame, half as wide and a quarter as tall.
        CameraOcrActivity camera = open("{direction:'v',sideScale:1.5,boxes:[{id:5,x:0.25,y:0.5,w:0.5,h:0.25,text:'姓名',tip:'t'},"
                + "{id:3,x:0,y:0,w:0.1,h:0.1,text:'号码',tip:'n'}]}");
        RelativeLayout ocrView = camera.findViewById(R.id.view_ocr);
        // The 12dp side padding, converted to pixels.
        int pad = Math.round(12 * camera.getResources().getDisplayMetrics().density);
        int vw = ocrView.getWidth(), vh = ocrView.getHeight();
        int fw = vw - 2 * pad, fh = (int) (fw / 1.5); // frame fits the width at 1.5:1, centred
        View frame = ocrView.getChildAt(0);
        View boxView = ocrView.getChildAt(1);
        assertEquals(fw, frame.getLayoutParams().width);
        assertEquals(fh, frame.getLayoutParams().height);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) boxView.getLayoutParams();
        // Box position is the frame origin plus the fraction times the frame size; for example,
        // with fw 600 and fh 400 the box lies 150 px from the frame's left, 200 px below its top,
        // and is 300x100.
        int left = pad + fw / 4, top = (vh - fh) / 2 + fh / 2;
        // A delta of 1 allows for rounding of the fractional positions.
        assertEquals(left, lp.leftMargin, 1);
        assertEquals(top, lp.topMargin, 1);
        assertEquals(fw / 2, lp.width, 1);
        assertEquals(fh / 4, lp.height, 1);

        // the camera sees a blue card exactly where the box lies on the preview
        int scale = 4;
        // The photo is the preview scaled by 4, with a blue card exactly under the box, so a
        // correct crop is all card.
        Rect card = new Rect(left * scale, top * scale, (left + lp.width) * scale, (top + lp.height) * scale);
        ShadowCameraView.input = ScreenRun.jpeg(vw * scale, vh * scale, card);
        camera.findViewById(R.id.azt_photo_take).performClick();
        PagePlayer.idleUntil(() -> shadowOf(camera).peekNextStartedActivityForResult() != null);
        String ocrDir = AztApplicationInit.baseCompressor.getOcrPath();
        OcrDecoderBean handed = (OcrDecoderBean) shadowOf(camera).peekNextStartedActivityForResult().intent.getSerializableExtra(CameraOcrActivity.OCR_CONFIG);
        assertEquals(ocrDir + "ocr_5.jpg", handed.getBoxes().get(0).getPath()); // each box its own id's crop, ids in any order
        assertEquals(ocrDir + "ocr_3.jpg", handed.getBoxes().get(1).getPath());
        Bitmap crop = BitmapFactory.decodeFile(ocrDir + "ocr_5.jpg");
        // The photo's long side is scaled to 1600, and here the height is that long side, so the
        // factor from the preview-scaled shot is 1600 / (vh * 4).
        float toPhoto = 1600f / (vh * scale);
        assertEquals(card.width() * toPhoto, crop.getWidth(), 2);
        assertEquals(card.height() * toPhoto, crop.getHeight(), 2);
        // A 2 px inset ignores edge rounding; the crop must be more than 95% blue.
        assertTrue(ScreenRun.share(crop, new Rect(2, 2, crop.getWidth() - 2, crop.getHeight() - 2), Color.BLUE) > 0.95f);
    }

    @Test
    public void withoutBoxesThePhotoReturnsAtOnce() throws Exception {
        // An empty boxes list.
        CameraOcrActivity camera = open("{direction:'h',sideScale:1.5,boxes:[]}");
        ShadowCameraView.input = ScreenRun.jpeg(400, 300, new Rect());
        camera.findViewById(R.id.azt_photo_take).performClick();
        PagePlayer.idleUntil(camera::isFinishing);
        ShadowActivity shadow = shadowOf(camera);
        // No cropper was started; the result goes straight back with a photoBase file on disk.
        assertNull(shadow.getNextStartedActivityForResult());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        OcrDecoderBean result = (OcrDecoderBean) shadow.getResultIntent().getSerializableExtra(CameraOcrActivity.OCR_CONFIG);
        assertTrue(new File(result.getPhotoBase()).isFile());
    }

    /** The OCR camera opened by its own launcher (marks shown) for a bean made from json. */
    private static CameraOcrActivity open(String json) {
        // The SDK is started and given an order path before launching, so the OCR directory
        // resolves.
        ScreenRun.startSdk();
        AztApplicationInit.baseCompressor.addOrderPath("ORD19R");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Request code 7, launched from a bare host activity instead of a page.
        CameraOcrActivity.toOcr(host, AztApplicationInit.baseGson.fromJson(json, OcrDecoderBean.class), 7);
        CameraOcrActivity camera = ScreenRun.started(host, CameraOcrActivity.class);
        // Let the layout pass run so the frame and box views have their sizes.
        PagePlayer.idleMain();
        return camera;
    }
}

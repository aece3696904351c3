/*
 * Robolectric tests of the photo camera screen that the signing page opens with
 * AZT_CallNative_TakePhoto. PagePlayer sends the page's native call with a callback id, and
 * ScreenRun.started picks up the CameraActivity it launched. ShadowCameraView.input is static
 * state shared across the tests: it holds the bytes a shot yields, so each test sets it before
 * pressing the take button. ScreenRun.finishInto hands the finished camera's result back to the
 * page, where the test reads the envelope sent to AZT_CallJS_TakePhoto.
 */
package com.fenmevo.paperlesssign.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import com.fenmevo.paperlesssign.R;
import com.fenmevo.paperlesssign.application.AztApplicationInit;
import com.fenmevo.paperlesssign.stub.devices.ShadowCameraView;
import com.fenmevo.paperlesssign.stub.devices.ShadowContentRetriever;
import com.fenmevo.paperlesssign.testing.PagePlayer;
import com.fenmevo.paperlesssign.testing.ScreenRun;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The two shadows stand in for the camera view and content retriever, so no camera hardware is
 * needed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowCameraView.class, ShadowContentRetriever.class})
public class CameraActivityTest {

    @Test
    public void takePhotoGivesCompressedWatermarkedPictureToThePage() throws Exception {
        PagePlayer page = ScreenRun.openPage("ORD18");
        // The frame overlay must be a real image file, so a blank 40x40 PNG is written into the
        // order directory before imgFrame is pointed at it.
        File frame = new File(AztApplicationInit.baseCompressor.getOrderPath(), "frame.png");
        try (FileOutputStream out = new FileOutputStream(frame)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The test later finds red only in the lower-left area, from fontColor RED and this
        // position; imgTipText is the text expected on tv_tips.
        JSONObject mark = new JSONObject().put("imgTipText", "对准证件").put("imgFrame", frame.getPath())
                .put("fontColor", Color.RED).put("fontSize", 12).put("rotate", 0).put("position", new org.json.JSONArray("[0,2]"));
        // The id p1 and imageInfoIndex 2 show up in the asserted file names F-p1-2.jpg and
        // F-p1-2-mark.jpg; orderParams supplies the name used by the <name> placeholder in
        // waterText.
        JSONObject data = new JSONObject().put("photoParams", new JSONObject("{id:'p1',imageInfoIndex:2,waterText:'<name> %d'}"))
                .put("waterMarkParams", mark).put("orderParams", "{\"name\":\"ZS\"}");
        page.send("AZT_CallNative_TakePhoto", data.toString(), "cb1");
        // The call is answered at once on cb1 with resultCode 0, before any photo exists; the
        // picture comes later in a separate envelope.
        assertEquals(0, new JSONObject(page.responseTo("cb1")).getInt("resultCode"));

        CameraActivity camera = ScreenRun.started(page.activity, CameraActivity.class);
        TextView tip = camera.findViewById(R.id.tv_tips);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals("对准证件", tip.getText().toString());
        // The tip background is set some time after start, so the shot waits until it is non-null.
        PagePlayer.idleUntil(() -> camera.findViewById(R.id.rl_tip_back).getBackground() != null);

        // A 1000x750 JPEG with an empty Rect, so no coloured card is drawn into the shot.
        ShadowCameraView.input = ScreenRun.jpeg(1000, 750, new Rect(0, 0, 0, 0));
        camera.findViewById(R.id.azt_photo_take).performClick();
        ScreenRun.finishInto(camera, page);

        JSONObject envelope = page.lastEnvelopeTo("AZT_CallJS_TakePhoto");
        assertEquals(0, envelope.getInt("resultCode"));
        JSONObject photo = envelope.getJSONObject("data");
        String photoDir = AztApplicationInit.baseCompressor.getPhotoPath();
        // Both paths are compared as Files so that separator differences in the returned strings
        // do not matter.
        assertEquals(new File(photoDir, "F-p1-2.jpg").getPath(), new File(photo.getString("bitmapPath")).getPath());
        assertEquals(new File(photoDir, "F-p1-2-mark.jpg").getPath(), new File(photo.getString("waterMarkPath")).getPath());
        Bitmap marked = ScreenRun.base64Image(photo.getString("waterMarkPath"));
        assertNotNull(marked);
        // compressed to the 612x816 box; red text drawn at the bottom left, none elsewhere
        assertEquals(612, marked.getWidth());
        // 1000x750 fitted into 612x816 scales by min(612/1000, 816/750) = 0.612, giving 612x459.
        assertEquals(459, marked.getHeight());
        // The rect is the lower-left half-width band below row 300; more than 0.5% of its pixels
        // must be red, while the top 200 rows must hold none.
        assertTrue(ScreenRun.share(marked, new Rect(0, 300, 306, 459), Color.RED) > 0.005f);
        assertEquals(0f, ScreenRun.share(marked, new Rect(0, 0, 612, 200), Color.RED), 0f);
    }

    @Test
    public void aPictureThatCannotBeSavedLetsTheUserShootAgain() throws Exception {
        PagePlayer page = ScreenRun.openPage("ORD18F");
        page.send("AZT_CallNative_TakePhoto", "{photoParams:{id:'p1'}}", "cb1");
        CameraActivity camera = ScreenRun.started(page.activity, CameraActivity.class);
        // These bytes are not a decodable image, so saving fails.
        ShadowCameraView.input = "no picture".getBytes();
        camera.findViewById(R.id.azt_photo_take).performClick();
        // The latest dialog is the loading dialog shown while the shot is saved; once it closes,
        // the camera must still be open for another try.
        Dialog loading = ShadowDialog.getLatestDialog();
        PagePlayer.idleUntil(() -> !loading.isShowing());
        assertFalse(camera.isFinishing());
    }

    @Test
    public void cancelOnThePhotoOrVideoScreenGivesThePageTheFailureEnvelope() throws Exception {
        PagePlayer page = ScreenRun.openPage("ORD18C");
        page.send("AZT_CallNative_TakePhoto", "{photoParams:{id:'p1'}}", "cb1");
        CameraActivity camera = ScreenRun.started(page.activity, CameraActivity.class);
        camera.findViewById(R.id.azt_photo_cancel).performClick();
        ScreenRun.finishInto(camera, page);
        JSONObject envelope = page.lastEnvelopeTo("AZT_CallJS_TakePhoto");
        // Cancelling gives resultCode 1 with the message below instead of a photo.
        assertEquals(1, envelope.getInt("resultCode"));
        assertEquals("取消拍照", envelope.getString("message"));

        // The video screen is checked the same way in the same page; videoLength '-1' is passed as
        // given.
        page.send("AZT_CallNative_Video", "{videoParams:{id:'v1',videoLength:'-1'}}", "cb2");
        CameraVideoActivity video = ScreenRun.started(page.activity, CameraVideoActivity.class);
        video.findViewById(R.id.azt_photo_cancel).performClick();
        ScreenRun.finishInto(video, page);
        assertEquals("取消录像", page.lastEnvelopeTo("AZT_CallJS_Video").getString("message"));
    }
}

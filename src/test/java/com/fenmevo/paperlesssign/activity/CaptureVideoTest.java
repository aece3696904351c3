/*
 * A video is first recorded through the shadowed CameraView to v2_video.mp4. The page then sends
 * AZT_CallNative_Capture_Video twice with the same request template, and the test waits for each
 * answer on AZT_CallJS_Capture. A simpleCount of "-1" yields one bean with the video path, a
 * thumbnail and watermarked images. A simpleCount of "2" yields a simplePhotos array of two
 * watermarked copies, whose file names carry the 1-based index.
 */
package com.fenmevo.paperlesssign.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Rect;

import com.fenmevo.paperlesssign.application.AztApplicationInit;
import com.fenmevo.paperlesssign.stub.devices.ShadowCameraView;
import com.fenmevo.paperlesssign.stub.devices.ShadowContentRetriever;
import com.fenmevo.paperlesssign.testing.PagePlayer;
import com.fenmevo.paperlesssign.testing.ScreenRun;
import com.otaliastudios.cameraview.CameraView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/** The signing page's Capture_Video handler: frame captures of the order's recorded video. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowCameraView.class, ShadowContentRetriever.class})
public class CaptureVideoTest {

    @Test
    public void captureSendsWatermarkedFramesOfTheRecordingToThePage() throws Exception {
        PagePlayer page = ScreenRun.openPage("ORD14");
        String dir = AztApplicationInit.baseCompressor.getVideoPath();
        // Frames of 480x360, so the thumbnail is expected at 480 px wide.
        ShadowCameraView.input = ScreenRun.jpeg(480, 360, new Rect());
        CameraView camera = new CameraView(page.activity); // the order's recording of video v2
        camera.takeVideoSnapshot(new File(dir + "v2_video.mp4"));
        camera.stopVideo();
        // simpleCount is left as %s and filled in for each of the two requests.
        String request = "{videoParams:{id:'v2',simpleCount:'%s',waterText:'<name>'},waterMarkParams:"
                + CameraVideoActivityTest.MARK + ",orderParams:'{\"name\":\"ZS\",\"ISWLW\":\"Y\"}'}";

        page.send("AZT_CallNative_Capture_Video", String.format(request, "-1"), "c1");
        // The answer arrives asynchronously, so the test waits for the call.
        PagePlayer.idleUntil(() -> page.lastCallTo("AZT_CallJS_Capture") != null);
        JSONObject single = page.lastEnvelopeTo("AZT_CallJS_Capture");
        assertEquals(0, single.getInt("resultCode"));
        JSONObject bean = single.getJSONObject("data");
        assertEquals(dir + "v2_video.mp4", bean.getString("videoPath"));
        assertEquals(480, ScreenRun.base64Image(bean.getString("thumbPath")).getWidth());
        for (String key : new String[]{"waterMarkPath", "prePath", "afterPath"}) {
            // The lower-left quarter of the 480x360 image must be more than 0.5% red in each
            // variant.
            assertTrue(key, ScreenRun.share(ScreenRun.base64Image(bean.getString(key)), new Rect(0, 240, 240, 360), Color.RED) > 0.005f);
        }

        // several captures: each a watermarked copy of the saved thumbnail
        page.send("AZT_CallNative_Capture_Video", String.format(request, "2"), "c2");
        // The last call still holds the first capture's answer until the second arrives, so the
        // wait is for data that contains simplePhotos.
        PagePlayer.idleUntil(() -> page.lastCallTo("AZT_CallJS_Capture").optString("data").contains("simplePhotos"));
        JSONArray photos = page.lastEnvelopeTo("AZT_CallJS_Capture").getJSONObject("data").getJSONArray("simplePhotos");
        assertEquals(2, photos.length());
        for (int i = 0; i < 2; i++) {
            JSONObject photo = photos.getJSONObject(i);
            // The index in the file names starts at 1.
            assertEquals(dir + "v2_thumb-" + (i + 1) + "-mark.jpg", photo.getString("waterMarkPath"));
            assertTrue(ScreenRun.share(ScreenRun.base64Image(photo.getString("waterMarkPath")), new Rect(0, 240, 240, 360), Color.RED) > 0.005f);
            assertEquals(dir + "v2_thumb-mark-pre-" + (i + 1) + ".jpg", photo.getString("prePath"));
        }
    }
}

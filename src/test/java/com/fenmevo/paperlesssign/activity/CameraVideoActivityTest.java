/*
 * Robolectric tests of the video screen, CameraVideoActivity. Recording runs on main-looper
 * timers, so the tests move time forward with idleFor. Frames come from ShadowCameraView.input,
 * and the recording is saved as <id>_video.mp4 next to a thumbnail and watermarked copies. When
 * toVideo is given an upload url and data, confirm posts the file and data, takes the id from the
 * server's answer and finishes. When the server answers with a non-200 code, the screen shows that
 * answer's message and stays open, and retry then cancels.
 */
package com.fenmevo.paperlesssign.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.fenmevo.paperlesssign.R;
import com.fenmevo.paperlesssign.application.AztApplicationInit;
import com.fenmevo.paperlesssign.bean.VideoBaseBean;
import com.fenmevo.paperlesssign.stub.devices.ShadowCameraView;
import com.fenmevo.paperlesssign.stub.devices.ShadowContentRetriever;
import com.fenmevo.paperlesssign.stub.server.PlatformServer;
import com.fenmevo.paperlesssign.stub.server.Received;
import com.fenmevo.paperlesssign.testing.PagePlayer;
import com.fenmevo.paperlesssign.testing.ScreenRun;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.controls.Facing;

import org.json.JSONObject;
import com.sun.net.httpserver.HttpServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowCameraView.class, ShadowContentRetriever.class})
public class CameraVideoActivityTest {
    // Shared with CaptureVideoTest: no tip text and no frame image, so the watermark is only red
    // text.
    static final String MARK = "{imgTipText:'',imgFrame:'',fontColor:" + Color.RED + ",fontSize:12,rotate:0,position:[0,2]}";

    @Test
    public void videoRecordsWithinItsLengthAndGivesThumbnailsToThePage() throws Exception {
        PagePlayer page = ScreenRun.openPage("ORD21");
        // videoLength '[1,2]' is passed as given; the assertions below expect the stop button once
        // more than a second has run, and a timer reading 00:00:02 after another second.
        page.send("AZT_CallNative_Video", "{videoParams:{id:'v1',videoLength:'[1,2]',waterText:'<name> %d'},waterMarkParams:" + MARK
                + ",orderParams:'{\"name\":\"ZS\",\"ISWLW\":\"Y\"}'}", "cb1");
        CameraVideoActivity video = ScreenRun.started(page.activity, CameraVideoActivity.class);
        CameraView camera = video.findViewById(R.id.azt_camera_view);
        Facing facing = camera.getFacing();
        // The switch button must flip the camera facing.
        video.findViewById(R.id.azt_switch).performClick();
        assertNotEquals(facing, camera.getFacing());

        ShadowCameraView.input = ScreenRun.jpeg(640, 480, new Rect());
        video.findViewById(R.id.azt_photo_take).performClick();
        // on a device the timers' first tick comes a moment after the tap
        ShadowSystemClock.advanceBy(Duration.ofMillis(5));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(View.VISIBLE, video.findViewById(R.id.azt_photo_stop).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // After about 2.5 s of idling, the timer shows 00:00:02 and recording has ended, so the
        // screen can be finished into the page.
        assertEquals("00:00:02", ((TextView) video.findViewById(R.id.tv_time)).getText().toString());
        ScreenRun.finishInto(video, page);

        JSONObject envelope = page.lastEnvelopeTo("AZT_CallJS_Video");
        assertEquals(0, envelope.getInt("resultCode"));
        JSONObject bean = envelope.getJSONObject("data");
        String dir = AztApplicationInit.baseCompressor.getVideoPath();
        assertEquals(dir + "v1_video.mp4", bean.getString("videoPath"));
        byte[] mp4 = Files.readAllBytes(new File(dir + "v1_video.mp4").toPath());
        // Bytes 4 to 7 of an MP4 file are the ftyp box type.
        assertEquals("ftyp", new String(mp4, 4, 4, "US-ASCII"));
        assertTrue(mp4.length > 2 * ShadowCameraView.input.length); // two seconds, two frames
        assertEquals(dir + "v1_thumb.jpg", bean.getString("thumbPath"));
        // The thumbnail keeps the frame's 640 px width.
        assertEquals(640, ScreenRun.base64Image(bean.getString("thumbPath")).getWidth());
        for (String key : new String[]{"waterMarkPath", "prePath", "afterPath"}) {
            Bitmap marked = ScreenRun.base64Image(bean.getString(key));
            // The lower-left quarter of the 640x480 image; more than 0.5% of it must be red in
            // every watermarked variant.
            assertTrue(key, ScreenRun.share(marked, new Rect(0, 320, 320, 480), Color.RED) > 0.005f);
        }
        assertEquals(dir + "v1_thumb-mark-pre.jpg", bean.getString("prePath"));
    }

    @Test
    public void confirmUploadsTheRecordingAndDataAndTakesTheServersId() throws Exception {
        // Port 0 lets the system pick a free port.
        PlatformServer server = PlatformServer.start(0);
        try {
            CameraVideoActivity video = recordForUpload("http://" + server.host() + PlatformServer.VIDEO_UPLOAD, "{\"orderId\":\"O1\"}");
            video.findViewById(R.id.azt_photo_confirm).performClick();
            PagePlayer.idleUntil(video::isFinishing);
            Received upload = server.received(PlatformServer.VIDEO_UPLOAD).get(0);
            File recorded = new File(AztApplicationInit.baseCompressor.getVideoPath(), "u1_video.mp4");
            // The multipart file part must equal the recorded bytes, and the data part the JSON
            // string as given.
            assertArrayEquals(Files.readAllBytes(recorded.toPath()), upload.parts.get("file").data);
            assertEquals("{\"orderId\":\"O1\"}", upload.parts.get("data").text());
            VideoBaseBean result = (VideoBaseBean) shadowOf(video).getResultIntent().getSerializableExtra(CameraVideoActivity.VIDEO_CONFIG);
            assertEquals("1-u1_video.mp4", result.getId()); // the server's answer data
            assertTrue(result.getThumbPath().endsWith("u1_thumb.jpg"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void uploadAnswerOtherThan200ShowsTheServersMessageAndRetryCancels() throws Exception {
        // Each request takes the next answer: a code 500 whose text is under msg, then a code 401
        // whose text is under message, so both field names are exercised.
        Deque<String> answers = new ArrayDeque<>(Arrays.asList("{\"code\":500,\"msg\":\"no file\"}", "{\"code\":401,\"message\":\"expired\"}"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/upload", exchange -> {
            byte[] answer = answers.poll().getBytes(StandardCharsets.UTF_8);
            // The HTTP status is always 200, so the error comes only from the code field in the
            // body.
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        try {
            CameraVideoActivity video = recordForUpload("http://127.0.0.1:" + server.getAddress().getPort() + "/upload", "{\"orderId\":\"O1\"}");
            for (String shown : new String[]{"no file", "expired"}) {
                video.findViewById(R.id.azt_photo_confirm).performClick();
                // Each failed confirm shows that answer's text as a toast.
                PagePlayer.idleUntil(() -> shown.equals(ShadowToast.getTextOfLatestToast()));
            }
            assertFalse(video.isFinishing());
            video.findViewById(R.id.azt_photo_retry).performClick();
            assertTrue(video.isFinishing());
            // After the failed uploads, retry finishes the screen as cancelled rather than
            // returning a result.
            assertEquals(Activity.RESULT_CANCELED, shadowOf(video).getResultCode());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void unreadableUploadDataShowsAMessageInsteadOfHanging() throws Exception {
        // The data is not JSON; port 1 is given as the url.
        CameraVideoActivity video = recordForUpload("http://127.0.0.1:1/upload", "orderId=O1");
        video.findViewById(R.id.azt_photo_confirm).performClick();
        // Checked right after the click with no idling, so the loading dialog is already closed
        // and the toast already shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("传入数据有误！", ShadowToast.getTextOfLatestToast());
    }

    /** Records a one-second video (the camera stops itself) on a screen that uploads data to url; the preview plays it. */
    private static CameraVideoActivity recordForUpload(String url, String data) {
        // The SDK and an order path must be set up first, so the video directory resolves.
        ScreenRun.startSdk();
        AztApplicationInit.baseCompressor.addOrderPath("ORD21U");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        VideoBaseBean bean = new VideoBaseBean();
        bean.setId("u1");
        bean.setVideoLength("1");
        // Request code 9; the two null arguments are passed as given.
        CameraVideoActivity.toVideo(host, bean, null, null, url, data, 9);
        CameraVideoActivity video = ScreenRun.started(host, CameraVideoActivity.class);
        ShadowCameraView.input = ScreenRun.jpeg(320, 240, new Rect());
        video.findViewById(R.id.azt_photo_take).performClick();
        // The progress bar shows while recording.
        assertEquals(View.VISIBLE, video.findViewById(R.id.pb_video).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // With videoLength "1", one second of looper time ends the recording and shows the play
        // layout, whose VideoView is given the saved file.
        assertEquals(View.VISIBLE, video.findViewById(R.id.azt_rl_play).getVisibility());
        String played = shadowOf((VideoView) video.findViewById(R.id.azt_player)).getVideoPath();
        assertEquals(new File(AztApplicationInit.baseCompressor.getVideoPath(), "u1_video.mp4").getPath(), played);
        return video;
    }
}

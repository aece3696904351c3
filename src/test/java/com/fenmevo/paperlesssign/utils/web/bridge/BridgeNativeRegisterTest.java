/*
 * Drives AztPaperlessSignActivity through PagePlayer the way the web page would. openPage runs the
 * common launcher against Launch.HOST and loads the page. call sends a handler message and checks
 * the immediate success envelope. answer feeds a sub-screen's result back to the activity and
 * reads what native then pushed to the page's JS handler. Between them, the tests cover camera,
 * video, OCR, scan, image saving, renaming and deleting, watermarking, real-name data, native data
 * requests and path checks.
 */
package com.fenmevo.paperlesssign.utils.web.bridge;

import static com.fenmevo.paperlesssign.testing.Launch.HOST;
import static com.fenmevo.paperlesssign.utils.AztOpenPaperlessUtils.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.PopupWindow;

import com.fenmevo.paperlesssign.R;
import com.fenmevo.paperlesssign.activity.AztPaperlessSignActivity;
import com.fenmevo.paperlesssign.activity.CameraActivity;
import com.fenmevo.paperlesssign.activity.CameraOcrActivity;
import com.fenmevo.paperlesssign.activity.CameraVideoActivity;
import com.fenmevo.paperlesssign.activity.ScanActivity;
import com.fenmevo.paperlesssign.application.AztApplicationInit;
import com.fenmevo.paperlesssign.bean.OcrDecoderBean;
import com.fenmevo.paperlesssign.bean.PhotoBaseBean;
import com.fenmevo.paperlesssign.bean.VideoBaseBean;
import com.fenmevo.paperlesssign.bean.WaterMarkBean;
import com.fenmevo.paperlesssign.customer.matisse.ui.MatisseActivity;
import com.fenmevo.paperlesssign.params.area.LocalParams;
import com.fenmevo.paperlesssign.testing.Launch;
import com.fenmevo.paperlesssign.testing.PagePlayer;
import com.fenmevo.paperlesssign.utils.Base64Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

/** The page's calls to native, the sub-screens' results back to the page, native data. */
@RunWith(RobolectricTestRunner.class)
public class BridgeNativeRegisterTest {
    private PagePlayer page;
    private Activity sign;
    /**
     * Incremented on every call, so each callback id ("cb1", "cb2", ...) is unique within a test
     * and responseTo cannot pick up another call's reply.
     */
    private int calls;

    private void openPage(String order) throws Exception {
        Activity host = Launch.host();
        toAztPaperlessCommon(host, HOST, order, 7);
        // pageFinished marks the page as loaded before any handler message is sent.
        page = PagePlayer.of(Launch.open(host, AztPaperlessSignActivity.class)).pageFinished();
        sign = page.activity;
    }

    /** The page calls a handler; native must confirm with the success envelope. */
    private void call(String handler, String data) throws Exception {
        String id = "cb" + ++calls;
        page.send(handler, data, id);
        // The immediate reply always has empty data; the real outcome of screen-opening handlers
        // reaches the page later through its CallJS handler.
        assertEquals("{\"resultCode\":0,\"message\":\"" + handler + " call success!\",\"data\":\"\"}", page.responseTo(id));
    }

    /** A screen the page opened returns: the envelope native then pushes to the page handler. */
    private String answer(Intent screen, int resultCode, Intent result, String pageHandler) throws Exception {
        // receiveResult delivers the result to the sign activity's onActivityResult. idle then
        // lets native push the envelope to the page, and the envelope is read from that handler's
        // last call.
        shadowOf(sign).receiveResult(screen, resultCode, result);
        return page.idle().lastCallTo(pageHandler).getString("data");
    }

    /** The page calls a handler and the screen it opened is cancelled. */
    private String cancelled(String handler, String data, Class<?> screen, int requestCode, String pageHandler) throws Exception {
        call(handler, data);
        // Launch.started checks the screen class and request code, then returns the Intent that
        // was used to start it.
        return answer(Launch.started(sign, screen, requestCode), Activity.RESULT_CANCELED, null, pageHandler);
    }

    private void savePhoto(String id, String type, int color) throws Exception {
        // saveType becomes the index part of the stored name; id "7" with type "2" is stored as
        // "F-7-2-mark".
        call("AZT_CallNative_Save_Photo", "{\"saveId\":\"" + id + "\",\"saveType\":\"" + type + "\",\"saveContent\":\"" + png(color) + "\"}");
    }

    private void saveSign(String src) throws Exception {
        // The id, key and recogType form the stored sign name, here "3-sig-hand".
        call("AZT_CallNative_Save_Sign", "{\"signParams\":{\"id\":3,\"key\":\"sig\",\"recogType\":\"hand\",\"src\":\"" + src + "\"}}");
    }

    private static String png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(120, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // PNG is lossless, so the colour sent in is exact.
        return Base64Utils.bitmapToBase(bitmap, Bitmap.CompressFormat.PNG);
    }

    /** Stored pictures are JPEG: colours stay within a few steps. */
    private static void assertNear(int color, int pixel) {
        // The sum of the three channel differences must stay below 24. For example, pure blue read
        // back as (0,2,250) differs by 0+2+5=7 and passes.
        int diff = Math.abs(Color.red(color) - Color.red(pixel)) + Math.abs(Color.green(color) - Color.green(pixel)) + Math.abs(Color.blue(color) - Color.blue(pixel));
        assertTrue(Integer.toHexString(pixel), diff < 24);
    }

    /** TakePhoto/ReInput open the photo screen (this build's image type), Video the video screen, with the page's settings; results and cancels reach the page. */
    @Test
    public void photoAndVideoScreensOpenAndAnswerThePage() throws Exception {
        openPage("V1");
        // orderParams is a JSON string, not an object, and reaches the camera unchanged as the
        // ORDER_CONFIG extra "{}".
        String photo = "{\"photoParams\":{\"id\":\"p1\",\"imageInfoIndex\":2},\"waterMarkParams\":{\"imgTipText\":\"tip\"},\"orderParams\":\"{}\"}";
        call("AZT_CallNative_TakePhoto", photo);
        // The photo screen must be started with request code 129.
        Intent camera = Launch.started(sign, CameraActivity.class, 129);
        PhotoBaseBean shot = (PhotoBaseBean) camera.getSerializableExtra(CameraActivity.PHOTO_CONFIG);
        assertEquals("p1", shot.getId());
        assertEquals("tip", ((WaterMarkBean) camera.getSerializableExtra(CameraActivity.WATER_MARK_CONFIG)).getImgTipText());
        assertEquals("{}", camera.getStringExtra(CameraActivity.ORDER_CONFIG));
        // Plays the screen filling in the path of the saved picture. The page then receives id,
        // imageInfoIndex and that path, plus direction "v" even though the page sent no direction.
        shot.setWaterMarkPath("/m/F-p1-2-mark.jpg");
        assertEquals("{\"resultCode\":0,\"message\":\"take photo call success!\",\"data\":{\"id\":\"p1\",\"direction\":\"v\","
                + "\"imageInfoIndex\":2,\"waterMarkPath\":\"/m/F-p1-2-mark.jpg\"}}",
                answer(camera, Activity.RESULT_OK, new Intent(camera).putExtra(CameraActivity.PHOTO_CONFIG, shot), "AZT_CallJS_TakePhoto"));
        // ReInput opens the same camera screen with the same request code, and a cancel answers
        // the TakePhoto page handler with resultCode 1.
        assertEquals("{\"resultCode\":1,\"message\":\"取消拍照\"}",
                cancelled("AZT_CallNative_ReInput", photo, CameraActivity.class, 129, "AZT_CallJS_TakePhoto"));

        String clip = "{\"videoParams\":{\"id\":\"v1\",\"videoLength\":\"15\"},\"videoUploadUrl\":\"http://127.0.0.1:9/up\",\"uploadHeader\":\"{}\"}";
        call("AZT_CallNative_Video", clip);
        Intent video = Launch.started(sign, CameraVideoActivity.class, 132);
        VideoBaseBean recorded = (VideoBaseBean) video.getSerializableExtra(CameraVideoActivity.VIDEO_CONFIG);
        assertEquals("15", recorded.getVideoLength());
        // The upload URL and header travel as two separate string extras.
        assertEquals("http://127.0.0.1:9/up {}", video.getStringExtra("UPLOAD_URL") + " " + video.getStringExtra("UPLOAD_DATA"));
        recorded.setVideoPath("/v/v1_video.mp4");
        assertEquals("{\"resultCode\":0,\"message\":\"video call success!\",\"data\":{\"id\":\"v1\",\"videoLength\":\"15\","
                + "\"videoPath\":\"/v/v1_video.mp4\"}}",
                answer(video, Activity.RESULT_OK, new Intent(video).putExtra(CameraVideoActivity.VIDEO_CONFIG, recorded), "AZT_CallJS_Video"));
        assertEquals("{\"resultCode\":1,\"message\":\"取消录像\"}",
                cancelled("AZT_CallNative_Video", clip, CameraVideoActivity.class, 132, "AZT_CallJS_Video"));
    }

    /** OCR offers camera or album, Scan opens the QR screen; results (box values blanked) and cancels reach the page. */
    @Test
    public void ocrAndScanScreensOpenAndAnswerThePage() throws Exception {
        openPage("K2");
        String ocr = "{\"ocrParams\":{\"direction\":\"h\",\"sideScale\":1.5,\"boxes\":[{\"id\":1,\"text\":\"name\"}]}}";
        call("AZT_CallNative_OCR", ocr);
        // The OCR call first shows a picker popup; choosing the camera must dismiss it before the
        // OCR screen starts.
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        picker.getContentView().findViewById(R.id.azt_picker_camera).performClick();
        assertFalse(picker.isShowing());
        Intent camera = Launch.started(sign, CameraOcrActivity.class, 131);
        // The default of true is passed, so the false asserted here must come from an extra that
        // the call explicitly set to false.
        assertFalse(camera.getBooleanExtra(CameraOcrActivity.OCR_ShowMark, true));
        OcrDecoderBean read = (OcrDecoderBean) camera.getSerializableExtra(CameraOcrActivity.OCR_CONFIG);
        read.getBoxes().get(0).setPath("/o/1.jpg");
        read.getBoxes().get(0).setValues("Zhang");
        // The screen set values to "Zhang", but the page receives "" in its place, along with x,
        // y, w and h of 0.0.
        assertEquals("{\"resultCode\":0,\"message\":\"ocr call success!\",\"data\":{\"direction\":\"h\",\"sideScale\":1.5,\"boxes\":"
                + "[{\"id\":1,\"x\":0.0,\"y\":0.0,\"w\":0.0,\"h\":0.0,\"text\":\"name\",\"path\":\"/o/1.jpg\",\"values\":\"\"}]}}",
                answer(camera, Activity.RESULT_OK, new Intent().putExtra(CameraOcrActivity.OCR_CONFIG, read), "AZT_CallJS_OCR"));
        call("AZT_CallNative_OCR", ocr);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.azt_picker_album).performClick();
        // The album choice opens the Matisse screen with request code 135, carrying the same OCR
        // config; a cancel gives the failure envelope.
        Intent album = Launch.started(sign, MatisseActivity.class, 135);
        assertEquals("h", ((OcrDecoderBean) album.getSerializableExtra(CameraOcrActivity.OCR_CONFIG)).getDirection());
        assertEquals("{\"resultCode\":1,\"message\":\"ocr call failed!\"}", answer(album, Activity.RESULT_CANCELED, null, "AZT_CallJS_OCR"));

        // Scan takes no data, so null is sent.
        call("AZT_CallNative_Scan", null);
        assertEquals("{\"resultCode\":0,\"message\":\"scan call success!\",\"data\":\"QR-1\"}", answer(Launch.started(sign, ScanActivity.class, 133),
                Activity.RESULT_OK, new Intent().putExtra(ScanActivity.SCAN_RESULT, "QR-1"), "AZT_CallJS_Scan"));
        assertEquals("{\"resultCode\":1,\"message\":\"scan call failed!\"}",
                cancelled("AZT_CallNative_Scan", null, ScanActivity.class, 133, "AZT_CallJS_Scan"));
    }

    /** Save_Sign and Save_Photo write real images into the order's folders; DeletePhoto removes and MergeId marks uploaded under a new id only the photos whose id part matches. */
    @Test
    public void imageHandlersWriteRenameAndDeleteOrderPictures() throws Exception {
        openPage("F79");
        // The data-URL prefix is accepted; the stored sign decodes back to the exact red, unlike
        // the JPEG photo below, which is only checked for a near match.
        saveSign("data:image/png;base64," + png(Color.RED));
        String signs = AztApplicationInit.baseCompressor.getSignPath();
        assertEquals(Color.RED, Base64Utils.baseToBitmap(Base64Utils.readFile(signs + "3-sig-hand")).getPixel(60, 30));
        String photos = AztApplicationInit.baseCompressor.getPhotoPath();
        savePhoto("7", "2", Color.BLUE);
        assertNear(Color.BLUE, Base64Utils.baseToBitmap(Base64Utils.readFile(photos + "F-7-2-mark")).getPixel(60, 30));
        // Empty files with stored photo names "F-<id>-<index>.jpg" are created to test matching by
        // id.
        for (String name : new String[]{"F-15-3.jpg", "F-2-5.jpg", "F-6-1.jpg", "F-2-2.jpg", "F-12-4.jpg"}) {
            new File(photos, name).createNewFile();
        }
        // deleteId 5 removes nothing, because F-15-3 has id 15 and F-2-5 has id 2. deleteId 7
        // removes F-7-2-mark. MergeId renames only the files with id 2 to T-70-2 and T-70-5,
        // leaving F-12-4 alone.
        call("AZT_CallNative_DeletePhoto", "{\"deleteId\":5}");
        call("AZT_CallNative_DeletePhoto", "{\"deleteId\":7}");
        call("AZT_CallNative_MergeId", "{\"oldId\":\"2\",\"newId\":\"70\"}");
        String[] left = new File(photos).list();
        // File.list returns names in no set order, so they are sorted before comparing.
        Arrays.sort(left);
        assertArrayEquals(new String[]{"F-12-4.jpg", "F-15-3.jpg", "F-6-1.jpg", "T-70-2.jpg", "T-70-5.jpg"}, left);
    }

    /** WaterMark sends the page's picture back watermarked (base64); real-name groups are stored per order and pushed back; bad JSON fails. */
    @Test
    public void waterMarkRealNameAndBadInputReplies() throws Exception {
        openPage("M3");
        // "<shop>" is filled from orderParams and "%d" from the time, and the text is drawn in red
        // (-65536) on a white picture.
        page.send("AZT_CallNative_WaterMark", "{\"photoParams\":{\"photoBase\":\"" + png(Color.WHITE) + "\",\"waterText\":\"<shop> %d\"},"
                + "\"waterMarkParams\":{\"fontColor\":-65536,\"fontSize\":4,\"position\":[1,1]},\"orderParams\":\"{\\\"shop\\\":\\\"S1\\\"}\"}", "w");
        JSONObject reply = new JSONObject(page.responseTo("w"));
        assertEquals("AZT_CallNative_WaterMark call success!", reply.getString("message"));
        int[] pixels = new int[120 * 60];
        Base64Utils.baseToBitmap(reply.getString("data")).getPixels(pixels, 0, 120, 0, 0, 120, 60);
        // More than 20 strongly red pixels show that text was drawn onto the white image.
        assertTrue(Arrays.stream(pixels).filter(p -> Color.red(p) > 200 && Color.green(p) < 80).count() > 20);

        // Set stores the groups under order A1; Get pushes the same list to the RECEIVER handler.
        call("AZT_REALNAME_SetDATA_REQUEST", "{\"orderId\":\"A1\",\"imageinfoGroupList\":[{\"imageinfoGroupName\":\"g\"}]}");
        call("AZT_REALNAME_GetDATA_REQUEST", "{\"orderId\":\"A1\"}");
        assertEquals("[{\"imageinfoGroupName\":\"g\"}]", page.lastCallTo("AZT_REALNAME_GetDATA_RECEIVER").getString("data"));

        // Malformed JSON gets the failure envelope, and no screen is started.
        page.send("AZT_CallNative_TakePhoto", "{bad", "b");
        JSONObject failed = new JSONObject(page.responseTo("b"));
        assertEquals("1 AZT_CallNative_TakePhoto call failed!", failed.getInt("resultCode") + " " + failed.getString("message"));
        assertNull(shadowOf(sign).getNextStartedActivityForResult());
    }

    /** Re-input data; "" for an unknown key; resume of a saved order reads back photos, video and signs (in an area that keeps orders). */
    @Test
    public void nativeDataRequestsAnsweredFromOrderAndState() throws Exception {
        Activity host = Launch.host();
        // The repair launcher opens the same sign activity; its re-input JSON is served back under
        // _____reInput.
        toAztPaperlessSiChuanGDRepair(host, HOST, "N4", "{\"r\":1}", 7);
        page = PagePlayer.of(Launch.open(host, AztPaperlessSignActivity.class)).pageFinished();
        assertEquals(HOST, page.url()); // Tianjin has no re-record page: the bare host is loaded
        assertEquals("{\"resultCode\":0,\"message\":\"获取实名制数据成功!\",\"data\":{\"r\":1}}", page.nativeData("_____reInput"));
        // An unknown key yields the empty string, not an envelope.
        assertEquals("", page.nativeData("other"));

        // The page is reopened for the same order N4, so the saved sign, photo and video land in
        // N4's folders.
        openPage("N4");
        saveSign(png(Color.RED));
        savePhoto("7", "2", Color.RED);
        new File(AztApplicationInit.baseCompressor.getVideoPath() + "v1_video.mp4").createNewFile();
        assertEquals("{\"resultCode\":0}", page.nativeData("_____resume__order_id=N4")); // Tianjin keeps no orders
        // Switching the area on the live page is enough: the same request now reads the stored
        // data.
        AztApplicationInit.areaParams = new LocalParams();
        JSONObject resume = new JSONObject(page.nativeData("_____resume__order_id=N4"));
        assertEquals("N4 Resume Data Success!", resume.getString("message"));
        JSONObject data = resume.getJSONObject("data");
        JSONObject photo = data.getJSONArray("photoData").getJSONObject(0);
        // upload is false because the photo was stored with the "F" prefix.
        assertEquals("7 false 2", photo.getString("id") + " " + photo.getString("upload") + " " + photo.getInt("imageInfoIndex"));
        assertNear(Color.RED, Base64Utils.baseToBitmap(photo.getString("photoBase")).getPixel(1, 1));
        assertTrue(data.getJSONObject("videoData").getString("videoPath").endsWith("/N4/VideoData/v1_video.mp4"));
        JSONObject signed = data.getJSONArray("signData").getJSONObject(0);
        assertEquals("3 sig hand", signed.getInt("id") + " " + signed.getString("key") + " " + signed.getString("recogType"));
    }

    /** Path checks: names leaving the order's folder are refused (Capture_Video answers with the failure envelope). */
    @Test
    public void namesLeavingTheOrderFolderAreRefused() throws Exception {
        openPage("X5");
        // An id of "../../c" would lead outside the order folder; the handler refuses it and
        // answers only later, through the Capture handler.
        call("AZT_CallNative_Capture_Video", "{\"videoParams\":{\"id\":\"../../c\",\"simpleCount\":\"-1\"}}");
        // The failure arrives asynchronously, so the test waits for the page handler to be called.
        PagePlayer.idleUntil(() -> page.lastCallTo("AZT_CallJS_Capture") != null);
        assertEquals("{\"resultCode\":1,\"message\":\"capture call failed!\"}", page.lastCallTo("AZT_CallJS_Capture").getString("data"));
    }
}

/*
 * Robolectric tests for the newer signing activity. Each test calls one of the static
 * AztOpenPaperlessUtils launchers from a host activity. It then builds the activity from the
 * intent that launch started, and uses PagePlayer to read the loaded URL, mark the page finished
 * and play the page's JavaScript bridge calls. Results are checked in the activity's result
 * intent, parsed through Launch.result. Several checks read static fields that the launchers fill
 * in, such as AztBaseParams.LOCAL_TEST, AztPaperlessSignActivity.operateId,
 * AztApplicationInit.channelCode and ShanghaiTelecomParams.currentRealName. The order of calls
 * within a test matters, because a later launcher can switch the area used by the ones after it.
 */
package com.fenmevo.paperlesssign.activity;

import static com.fenmevo.paperlesssign.testing.Launch.HOST;
import static com.fenmevo.paperlesssign.testing.Launch.result;
import static com.fenmevo.paperlesssign.utils.AztOpenPaperlessUtils.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.widget.TextView;

import com.fenmevo.paperlesssign.R;
import com.fenmevo.paperlesssign.application.AztApplicationInit;
import com.fenmevo.paperlesssign.bean.AztActionBar;
import com.fenmevo.paperlesssign.params.AztBaseParams;
import com.fenmevo.paperlesssign.params.area.HubeiParams;
import com.fenmevo.paperlesssign.params.area.ShanghaiTelecomParams;
import com.fenmevo.paperlesssign.params.area.TianjinGDParams;
import com.fenmevo.paperlesssign.params.area.ZhejiangParams;
import com.fenmevo.paperlesssign.testing.Launch;
import com.fenmevo.paperlesssign.testing.PagePlayer;
import com.fenmevo.paperlesssign.utils.SPUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AztPaperlessSignActivityTest {
    /**
     * Each real-name page URL is this base plus the page name and a staffCode query.
     */
    private static final String REAL_NAME = "http://127.0.0.1:9/realname/index.html#/";
    /**
     * A fresh host is created before each test; every launcher below starts from it.
     */
    private Activity host;

    @Before
    public void setUp() throws Exception {
        host = Launch.host();
    }

    /**
     * This must follow a launcher call, since the activity is built from the launch just made from
     * host.
     */
    private AztPaperlessSignActivity open() {
        return Launch.open(host, AztPaperlessSignActivity.class);
    }

    private String openUrl() {
        return PagePlayer.of(open()).url();
    }

    /**
     * The page path and key are fixed for the order launchers. The tail holds the area-specific
     * query parameters that each launcher adds.
     */
    private void assertOrderPage(String order, String tail) throws Exception {
        Launch.assertOrderUrl(openUrl(), "http://127.0.0.1:9/saferycom/n/h5/index.html#/pdfPage", order, "YOUR_SECRET_KEY", tail);
    }

    private AztPaperlessSignActivity openCommon(String order) {
        // The same 7 is passed to every launcher and is the value Launch.started is given when a
        // test checks which activity a launch started.
        toAztPaperlessCommon(host, HOST, order, 7);
        return open();
    }

    private static String title(Activity page) {
        return ((TextView) page.findViewById(R.id.azt_title)).getText().toString();
    }

    /** Each order launcher opens the page at host + html path with order, timestamp, hash, screenType and its params. */
    @Test
    public void orderLaunchersOpenSigningPage() throws Exception {
        // The Tianjin parameter object supplies staffCode, sysCode (repeated as sysId), regionId
        // and channelId.
        toAztPaperlessTianjinGD(host, HOST, new TianjinGDParams.PaperlessParams("T1", "SYS", "S1", "R1", "C1", false), 7);
        assertOrderPage("T1", "&staffCode=S1&sysCode=SYS&sysId=SYS&regionId=R1&channelId=C1");
        // Launchers without those parameters carry businessType and sysCode instead, left empty
        // when not given. Here sysCode is SC, and Fujian's second argument lands in businessType.
        toAztPaperlessCommon(host, HOST, "C2", "SC", 7);
        assertOrderPage("C2", "&businessType=&sysCode=SC");
        toAztPaperlessFujian(host, HOST, "J3", "M1", 7);
        assertOrderPage("J3", "&businessType=M1&sysCode=");
        toAztPaperlessGuangdong(host, HOST, "G4", true, 7);
        assertOrderPage("G4", "&businessType=&sysCode=");
        toAztPaperlessHubei(host, HOST, "H5", HubeiParams.PAPERLESS_TYPE.NORMAL, 7);
        assertOrderPage("H5", "&businessType=&sysCode=");
        toAztPaperlessCommonLocalTest(host, HOST, "L6", 7);
        assertOrderPage("L6", "&businessType=&sysCode=");
        // The flag is read after the local-test launcher has run, so the test expects that
        // launcher to have set it.
        assertTrue(AztBaseParams.LOCAL_TEST);
    }

    /** The url launchers load the given page; the face check has its title and answers in the token form. */
    @Test
    public void urlLaunchersOpenGivenPageAndFaceCheckAnswersWithTokens() throws Exception {
        // A URL with a fragment and a query is expected to be loaded exactly as given.
        String url = "http://127.0.0.1:9/h5/index.html#/face?x=1";
        toAztPaperlessCommon(host, url, 7);
        assertEquals(url, openUrl());
        toAztPaperlessFaceCheck(host, url, "AT", "VT", 7);
        AztPaperlessSignActivity face = open();
        // The bridge calls below are played only after the page reports it has finished loading.
        PagePlayer page = PagePlayer.of(face).pageFinished();
        assertEquals(url, page.url());
        assertEquals("活体认证", title(face));
        // This sendData call is what finishes the face-check page.
        page.android("sendData", "{\"data\":\"ok\"}");
        assertTrue(face.isFinishing());
        // The whole string is compared, so key order matters: both tokens, the reason, the page's
        // data, then state -1, which goes with a success reason here.
        assertEquals("{\"accessToken\":\"AT\",\"verifyToken\":\"VT\",\"reason\":\"活体认证处理成功\",\"data\":\"ok\",\"state\":-1}",
                shadowOf(face).getResultIntent().getStringExtra("azt_response"));
    }

    /** A title bar with images goes whole through serialization, as an intent's extra. */
    @Test
    public void titleBarWithImagesSurvivesSerialization() throws Exception {
        // Solid colours on 8x8 bitmaps let the centre pixel at (4, 4) show that each image came
        // back intact and in the right slot.
        Bitmap back = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        back.eraseColor(Color.RED);
        Bitmap background = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        background.eraseColor(Color.BLUE);
        AztActionBar bar = new AztActionBar.Builder("自定义").backgroundBuilder(Color.BLACK, new BitmapDrawable(host.getResources(), background))
                .returnDrawable(new BitmapDrawable(host.getResources(), back)).build();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A round trip through Java serialization, as happens when the bar rides in an intent
        // extra.
        new ObjectOutputStream(bytes).writeObject(bar);
        AztActionBar read = (AztActionBar) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("自定义", read.getBarTitle());
        assertEquals(Color.RED, read.getReturnDrawable().getBitmap().getPixel(4, 4));
        assertEquals(Color.BLUE, read.getBackgroundDrawable().getBitmap().getPixel(4, 4));
    }

    /** This build's area (Tianjin) has no OCR page, so the page answers with an error; the Zhejiang area has it. */
    @Test
    public void zhejiangOcrLaunchersOpenOcrPageOnlyInZhejiangArea() throws Exception {
        // The nine arguments map, in order, to the companyId through scene parameters of the URL
        // checked at the end of this test.
        ZhejiangParams.OCRParams ocr = new ZhejiangParams.OCRParams("co", "op1", "n1", "nm", "id1", "dp", "ck", "ci", "sc");
        toAztPaperlessZhejiangOCR(host, HOST, ocr, 7);
        AztPaperlessSignActivity sign = open();
        assertEquals("OCR识别", title(sign));
        // The operate id is expected to be stored even though the page goes on to fail.
        assertEquals("op1", AztPaperlessSignActivity.operateId);
        // Only the prefix is compared; state 0 goes with the failure reason.
        assertTrue(shadowOf(sign).getResultIntent().getStringExtra("azt_response").startsWith("{\"state\":0,\"reason\":\"参数组装失败："));
        // the Zhejiang telecom launcher switches the SDK to the Zhejiang area
        toAztPaperlessZhejiangTelecom(host, HOST, "Z1", false, 7);
        // This checks that the Zhejiang telecom launch went to the older page.
        Launch.started(host, AztPaperlessSignOldActivity.class, 7);
        toAztPaperlessZhejiangOCRTest(host, HOST, ocr, 7);
        // After the area switch, the OCR test launcher builds an https URL whose fragment path is
        // /ocr, with every field as a query parameter.
        assertEquals("https://127.0.0.1:9/#/ocr?companyId=co&operateId=op1&custNo=n1&custName=nm&custIdCard=id1"
                + "&departmentName=dp&checkName=ck&checkIdCard=ci&scene=sc", openUrl());
    }

    /** Real-name launchers (object, JSON, Intent; repair) open the new/old customer or repair page and serve the real-name data. */
    @Test
    public void realNameLaunchersOpenCustomerOrRepairPage() throws Exception {
        // devicesNum is a string here, and extraJson holds nested JSON whose key k is later
        // expected inside the real-name data.
        String json = "{\"GH\":\"G1\",\"orderId\":\"R1\",\"devicesNum\":\"2\",\"channelCode\":\"CH\",\"extraJson\":\"{\\\"k\\\":\\\"v\\\"}\"}";
        ShanghaiTelecomParams.RealNameParams params = AztApplicationInit.baseGson.fromJson(json, ShanghaiTelecomParams.RealNameParams.class);
        toAztPaperlessSHTelecomRealName(host, HOST, params, 7);
        AztPaperlessSignActivity sign = open();
        PagePlayer page = PagePlayer.of(sign).pageFinished();
        // In these cases, newCustom goes with a devicesNum in the input and oldCustom with none.
        assertEquals(REAL_NAME + "newCustom?staffCode=G1", page.url());
        assertEquals("实名制", title(sign));
        assertEquals("CH", AztApplicationInit.channelCode);
        // This is the real-name payload the page can fetch from native code under that name; its
        // data object merges the parameters and the extraJson contents.
        JSONObject data = new JSONObject(page.nativeData("_____real__name")).getJSONObject("data");
        assertEquals("R1", data.getString("orderId"));
        assertEquals("v", data.getString("k"));

        toAztPaperlessSHTelecomRealName(host, HOST, "{\"GH\":\"G2\"}", 7);
        assertEquals(REAL_NAME + "oldCustom?staffCode=G2", openUrl());
        // The Intent form takes the staff code from job_number. Its integer devicesNum of 1 is
        // expected back as the string "1".
        Intent extras = new Intent().putExtra("job_number", "G3").putExtra("orderId", "R3").putExtra("devicesNum", 1);
        toAztPaperlessSHTelecomRealName(host, HOST, "img", extras, 7);
        assertEquals(REAL_NAME + "newCustom?staffCode=G3", openUrl());
        assertEquals("1", ShanghaiTelecomParams.currentRealName.getDevicesNum());

        // The repair launchers always open repairPhoto, whichever input form they get.
        toAztPaperlessSHTelecomRealNameRepair(host, HOST, params, 7);
        assertEquals(REAL_NAME + "repairPhoto?staffCode=G1", openUrl());
        toAztPaperlessSHTelecomRealNameRepair(host, HOST, "{\"GH\":\"G4\"}", 7);
        assertEquals(REAL_NAME + "repairPhoto?staffCode=G4", openUrl());
        // The expected orderId R5 comes from inputJson, although the extras still carry orderId
        // R3.
        extras.putExtra("inputJson", "{\"orderId\":\"R5\"}");
        toAztPaperlessSHTelecomRealNameRepair(host, HOST, "img", extras, 7);
        assertEquals(REAL_NAME + "repairPhoto?staffCode=G3", openUrl());
        assertEquals("R5", ShanghaiTelecomParams.currentRealName.getOrderId());
    }

    /** Loading until the page is ready; then order folders, video paths, the valid call; sendData → success, order files and prefs cleared. */
    @Test
    public void readyPageThenSendDataGivesSuccessAndClearsOrder() throws Exception {
        AztPaperlessSignActivity sign = openCommon("P7");
        PagePlayer page = PagePlayer.of(sign);
        // The loading dialog is expected to stay up, and the Valid call to wait, until the page
        // finishes.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertNull(page.lastCallTo("AZT_CallJS_Valid"));
        page.pageFinished();
        assertFalse(loading.isShowing());
        String video = AztApplicationInit.baseCompressor.getVideoPath();
        // The video folder is expected to sit under the order's own folder and to exist on disk.
        assertTrue(video, video.contains("/P7/") && new File(video).isDirectory());
        // The video path ends with a separator, since the file name is appended directly.
        assertEquals(video + "video.mp4", CameraVideoActivity.VIDEO_PATH);
        assertEquals("{\"resultCode\":0,\"message\":\"AZT_CallJS_Valid call success!\",\"data\":\"net.lanverel.bsx\"}",
                page.lastCallTo("AZT_CallJS_Valid").getString("data"));

        // This seeds a preference keyed by "RealName" plus the order id, so its removal can be
        // seen after sendData.
        SPUtils.put(sign, "RealNameP7", "[]");
        // The data is a JSON object holding escaped quotes. The result is expected to carry it as
        // JSON text with those quotes intact.
        page.android("sendData", "{\"data\":{\"sign\":\"say \\\"ok\\\"\"}}");
        assertTrue(sign.isFinishing());
        JSONObject signed = result(sign);
        assertEquals(-1, signed.getInt("state"));
        assertEquals("无纸化签字处理成功", signed.getString("reason"));
        assertEquals("{\"sign\":\"say \\\"ok\\\"\"}", signed.getString("data")); // the page's object, quotes kept
        // The order's folder is expected to be deleted once the result is sent.
        assertFalse(new File(AztApplicationInit.baseCompressor.getOrderPath()).exists());
        // Reading back the default "" shows the key is gone.
        assertEquals("", SPUtils.get(sign, "RealNameP7", ""));
    }

    /** controlData locks the close button; back → confirm → cancel; errorData → error result, then back closes at once. */
    @Test
    public void controlBackAndErrorGiveTheirResults() throws Exception {
        AztPaperlessSignActivity sign = openCommon("B8");
        PagePlayer page = PagePlayer.of(sign).pageFinished();
        // With enable false the close button is disabled; the next call turns it back on before it
        // is clicked.
        page.android("controlData", "{\"enable\":false}");
        assertFalse(sign.findViewById(R.id.azt_back).isEnabled());
        page.android("controlData", "{\"enable\":true}");
        sign.findViewById(R.id.azt_back).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("确认关闭业务单？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Finishing after the confirm button is expected only once queued work has run, hence the
        // idle.
        page.idle();
        assertTrue(sign.isFinishing());
        assertEquals("{\"state\":0,\"reason\":\"取消\",\"data\":\"\"}", result(sign).toString());

        sign = openCommon("E9");
        page = PagePlayer.of(sign).pageFinished();
        // errorData with status true sets an error result but leaves the page open. The later back
        // click then finishes it without a confirm dialog.
        page.android("errorData", "{\"status\":true,\"errorMsg\":\"签署失败\"}");
        assertFalse(sign.isFinishing());
        assertEquals("{\"state\":0,\"reason\":\"签署失败\",\"data\":\"\"}", result(sign).toString());
        sign.findViewById(R.id.azt_back).performClick();
        assertTrue(sign.isFinishing());
    }

    /** A console error is appended to the web log; the page's file chooser goes through the camera and gets its picture's Uri. */
    @Test
    public void consoleErrorLoggedAndFileChooserReturnsCameraPicture() throws Exception {
        AztPaperlessSignActivity sign = openCommon("W1");
        PagePlayer page = PagePlayer.of(sign).pageFinished();
        WebChromeClient chrome = page.shadow.getWebChromeClient();
        // The LOG-level message is expected to be skipped; only ERROR messages reach the web log.
        chrome.onConsoleMessage(new ConsoleMessage("note", "a.js", 1, ConsoleMessage.MessageLevel.LOG));
        chrome.onConsoleMessage(new ConsoleMessage("boom is not defined", "http://127.0.0.1:9/app.js", 12, ConsoleMessage.MessageLevel.ERROR));
        File log = AztApplicationInit.baseCompressor.getWebLogFile();
        String text = "";
        // The file is re-read up to 50 times, 100 ms apart, until "boom" appears. A write that
        // lands after onConsoleMessage returns still passes within about 5 seconds.
        for (int i = 0; i < 50 && !text.contains("boom"); i++, Thread.sleep(100)) {
            text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
        }
        // An error entry is expected at the end of the file as three lines: line number, source,
        // then message.
        assertTrue(text, text.endsWith("12\nhttp://127.0.0.1:9/app.js\nboom is not defined\n"));
        assertFalse(text.contains("note"));

        // A one-slot holder, because the lambda cannot assign a local variable.
        Uri[][] chosen = new Uri[1][];
        // Capture is enabled with an image accept type; this case is expected to produce a chooser
        // that wraps the camera intent.
        chrome.onShowFileChooser(page.web, uris -> chosen[0] = uris, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return true; }
            public CharSequence getTitle() { return "拍照"; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        });
        ShadowActivity.IntentForResult chooser = shadowOf(sign).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Bitmap thumb = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        thumb.eraseColor(Color.BLUE);
        // The camera returns only a thumbnail in the "data" extra. The page is expected to get a
        // file-provider Uri for a picture made from it.
        shadowOf(sign).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().putExtra("data", thumb));
        Uri uri = chosen[0][0];
        assertEquals("net.lanverel.bsx.azt.fileprovider", uri.getAuthority());
        int pixel = BitmapFactory.decodeStream(sign.getContentResolver().openInputStream(uri)).getPixel(4, 4);
        // The bounds accept a nearly pure blue pixel rather than an exact value.
        assertTrue(Integer.toHexString(pixel), Color.blue(pixel) > 240 && Color.red(pixel) < 16);
    }
}

package com.fenmevo.paperlesssign.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.fenmevo.paperlesssign.R;
import com.fenmevo.paperlesssign.testing.PagePlayer;
import com.fenmevo.paperlesssign.testing.devices.QrCameraStandIn;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {
    private PagePlayer page;
    private ShadowActivity.IntentForResult started;
    private ScanActivity scan;

    /** The page asks for a scan; the scanner opens on the back camera with its preview running. */
    @Before
    public void openScanner() throws Exception {
        QrCameraStandIn.installBackCamera();
        page = PagePlayer.signingPage("127.0.0.1:1", "SCAN1");
        page.send("AZT_CallNative_Scan", "", "scan-1");
        started = shadowOf(page.activity).getNextStartedActivityForResult();
        assertEquals(133, started.requestCode);
        scan = Robolectric.buildActivity(ScanActivity.class, started.intent).setup().get();
        SurfaceView surface = scan.findViewById(R.id.surfaceView);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void qrCodeInPreviewGoesBackToPage() throws Exception {
        scan.getCaptureHelper().onPreviewFrame(QrCameraStandIn.frameOf("ORDER-42 扫码", BarcodeFormat.QR_CODE), null);
        PagePlayer.idleUntil(scan::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        assertTrue(shadowOf((Vibrator) scan.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

        shadowOf(page.activity).receiveResult(started.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        JSONObject envelope = page.idle().lastEnvelopeTo("AZT_CallJS_Scan");
        assertEquals(0, envelope.getInt("resultCode"));
        assertEquals("scan call success!", envelope.getString("message"));
        assertEquals("ORDER-42 扫码", envelope.getString("data"));
    }

    /** Only QR codes count: an empty scene or a readable 1D barcode gives nothing; back cancels. */
    @Test
    public void nonQrFramesGiveNothingAndBackCancels() throws Exception {
        byte[] barcode = QrCameraStandIn.frameOf("ORDER-42", BarcodeFormat.CODE_128);
        PlanarYUVLuminanceSource luminance = new PlanarYUVLuminanceSource(barcode, QrCameraStandIn.WIDTH, QrCameraStandIn.HEIGHT,
                0, 0, QrCameraStandIn.WIDTH, QrCameraStandIn.HEIGHT, false);
        assertEquals(BarcodeFormat.CODE_128, new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(luminance))).getBarcodeFormat());
        assertNull(scan.getCaptureHelper().decode(barcode, QrCameraStandIn.WIDTH, QrCameraStandIn.HEIGHT));
        assertNull(scan.getCaptureHelper().decode(QrCameraStandIn.emptyFrame(), QrCameraStandIn.WIDTH, QrCameraStandIn.HEIGHT));
        scan.getCaptureHelper().onPreviewFrame(barcode, null);
        Thread.sleep(300);
        PagePlayer.idleMain();
        assertFalse(scan.isFinishing());

        scan.onBackPressed();
        shadowOf(page.activity).receiveResult(started.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        assertEquals("{\"resultCode\":1,\"message\":\"scan call failed!\"}", page.idle().lastCallTo("AZT_CallJS_Scan").getString("data"));
    }
}

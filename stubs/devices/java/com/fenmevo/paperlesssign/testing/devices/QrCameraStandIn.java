// Stand-in for the phone's back camera (a device) as the QR scanner sees it: registers one
// back-facing camera with Robolectric's ShadowCamera and makes NV21 preview frames at Robolectric's
// preview size (640x480) showing a code the run encodes with zxing (QR or another format), or an
// empty scene.
package com.fenmevo.paperlesssign.testing.devices;

import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import org.robolectric.shadows.ShadowCamera;

import java.util.Arrays;
import java.util.Collections;

public final class QrCameraStandIn {
    public static final int WIDTH = 640;
    public static final int HEIGHT = 480;

    private QrCameraStandIn() {
    }

    public static void installBackCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
    }

    /** A grey scene: Y plane light grey, chroma neutral (128). */
    public static byte[] emptyFrame() {
        byte[] frame = new byte[WIDTH * HEIGHT * 3 / 2];
        Arrays.fill(frame, 0, WIDTH * HEIGHT, (byte) 200);
        Arrays.fill(frame, WIDTH * HEIGHT, frame.length, (byte) 128);
        return frame;
    }

    /** The scene with a code of text in its middle (black modules on white). */
    public static byte[] frameOf(String text, BarcodeFormat format) throws WriterException {
        BitMatrix code = new MultiFormatWriter().encode(text, format, 320, format == BarcodeFormat.QR_CODE ? 320 : 120,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        byte[] frame = emptyFrame();
        int left = (WIDTH - code.getWidth()) / 2;
        int top = (HEIGHT - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                frame[(top + y) * WIDTH + left + x] = code.get(x, y) ? 0 : (byte) 255;
            }
        }
        return frame;
    }
}

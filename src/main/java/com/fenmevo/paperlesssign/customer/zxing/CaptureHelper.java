/*
 * Scans barcodes from the back camera's preview. The camera opens only when the activity is
 * resumed and the surface exists, whichever happens last. Each frame is handed to one background
 * thread unless a decode is still running. The first decoded text closes the camera, optionally
 * beeps or vibrates, and reaches the callback on the UI thread. found stops further frames and any
 * reopening, and decoding keeps at most one decode in flight.
 */
package com.fenmevo.paperlesssign.customer.zxing;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.fenmevo.paperlesssign.customer.zxing.camera.open.CameraFacing;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 扫码：打开后置相机预览，逐帧（NV21）用 zxing 识别，识别到后提示音/振动并回调结果
 */
public class CaptureHelper implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public interface OnResultCallback {
        void onResultCallback(String result);
    }

    private final Activity activity;
    private final SurfaceView surfaceView;
    private final OnResultCallback resultCallback;
    /**
     * Shared by the decode thread and decodeFormats, so every use is under this object's lock.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
    private final ExecutorService decodeExecutor = Executors.newSingleThreadExecutor();
    /**
     * Set on the camera callback thread and cleared on the decode thread, which is why it is
     * atomic.
     */
    private final AtomicBoolean decoding = new AtomicBoolean(false);
    /**
     * Written on the decode thread and read on the camera and UI threads; once true it is never
     * reset.
     */
    private volatile boolean found;
    private boolean playBeep;
    private boolean vibrate;
    private boolean hasSurface;
    private boolean resumed;
    private Camera camera;
    private int previewWidth;
    private int previewHeight;

    public CaptureHelper(Activity activity, SurfaceView surfaceView, OnResultCallback resultCallback) {
        this.activity = activity;
        this.surfaceView = surfaceView;
        this.resultCallback = resultCallback;
        // Text is read as UTF-8; formats are left open until decodeFormats is called.
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        reader.setHints(hints);
        surfaceView.getHolder().addCallback(this);
    }

    /**
     * 只识别给定码制；不设置时识别全部码制
     */
    public CaptureHelper decodeFormats(Collection<BarcodeFormat> decodeFormats) {
        // Locked so the hints never change in the middle of a synchronized decode.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, new ArrayList<>(decodeFormats));
        synchronized (this) {
            reader.setHints(hints);
        }
        return this;
    }

    public CaptureHelper playBeep(boolean playBeep) {
        this.playBeep = playBeep;
        return this;
    }

    public CaptureHelper vibrate(boolean vibrate) {
        this.vibrate = vibrate;
        return this;
    }

    /**
     * If the surface is not ready yet, surfaceCreated opens the camera instead.
     */
    public void onResume() {
        resumed = true;
        if (hasSurface) openCamera(surfaceView.getHolder());
    }

    public void onPause() {
        resumed = false;
        closeCamera();
    }

    /**
     * shutdownNow interrupts any running decode; the helper cannot be restarted afterwards.
     */
    public void onDestroy() {
        closeCamera();
        decodeExecutor.shutdownNow();
    }

    /**
     * 识别一帧 NV21 预览数据（取其亮度平面），识别到返回文本，否则 null
     */
    public synchronized String decode(byte[] data, int width, int height) {
        // The Y plane of an NV21 frame occupies its first width × height bytes, so the whole frame
        // is used as a luminance source without cropping.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        try {
            return reader.decodeWithState(bitmap).getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            // reset runs after success or failure so no state from this frame carries over to the
            // next.
            reader.reset();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // 上一帧还在识别时丢弃本帧
        if (found || data == null || previewWidth == 0 || !decoding.compareAndSet(false, true)) return;
        // The size is copied now because a camera reopen can change it before the task runs.
        final int width = previewWidth;
        final int height = previewHeight;
        decodeExecutor.execute(() -> {
            String text = decode(data, width, height);
            // Cleared before the found check, so the next frame may start while this result is
            // delivered.
            decoding.set(false);
            // The found check stops a second result from being posted.
            if (text != null && !found) {
                found = true;
                activity.runOnUiThread(() -> onDecoded(text));
            }
        });
    }

    private void onDecoded(String text) {
        // The camera is closed before the callback so no more frames arrive.
        closeCamera();
        if (playBeep) beep();
        if (vibrate) vibrate();
        resultCallback.onResultCallback(text);
    }

    private void beep() {
        try {
            // Volume 80 on the music stream, with a 150 ms tone.
            ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
            tone.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
            // 界面随即关闭，提示音放完后再释放
            new Handler(Looper.getMainLooper()).postDelayed(tone::release, 300);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            // Pre-O API: a plain 200 ms vibration.
            vibrator.vibrate(200);
        }
    }

    private void openCamera(SurfaceHolder holder) {
        // found blocks reopening after a result, e.g. if the activity resumes again before it
        // finishes.
        if (camera != null || found) return;
        int cameraId = findCameraId(CameraFacing.BACK);
        try {
            // Falls back to the default camera when no back camera is listed; the display
            // orientation is then left unchanged.
            camera = cameraId >= 0 ? Camera.open(cameraId) : Camera.open();
            if (camera == null) throw new RuntimeException("no back camera");
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Continuous autofocus is set only when the device lists it.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            // The preview size is read back after parameters are applied; onPreviewFrame ignores
            // frames while the width is 0.
            Camera.Size size = camera.getParameters().getPreviewSize();
            previewWidth = size.width;
            previewHeight = size.height;
            if (cameraId >= 0) camera.setDisplayOrientation(displayOrientation(cameraId));
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            // Releases a half-opened camera so a later onResume can retry.
            closeCamera();
            Toast.makeText(activity, "无法打开相机", Toast.LENGTH_SHORT).show();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is removed first so no frame arrives for a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Returns the first camera facing the wanted way, or -1 when none does.
     */
    private static int findCameraId(CameraFacing facing) {
        int wanted = facing == CameraFacing.FRONT ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == wanted) return i;
        }
        return -1;
    }

    /**
     * 后置相机预览相对屏幕当前方向需要旋转的角度
     */
    private int displayOrientation(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                degrees = 0;
        }
        // The sensor angle minus the screen rotation, kept in 0–359, e.g. a sensor at 90 gives 90
        // in portrait and 0 at ROTATION_90.
        return (info.orientation - degrees + 360) % 360;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        // If not resumed yet, onResume opens the camera later.
        if (resumed) openCamera(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is closed with the surface, and reopens only after the next surfaceCreated
        // while resumed.
        hasSurface = false;
        closeCamera();
    }
}

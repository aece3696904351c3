package com.fenmevo.paperlesssign.stub.devices;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraResults;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.VideoResult;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.Consumer;

/**
 * Stand-in for the camera device under Robolectric: a shadow of cameraview's CameraView that replaces
 * only the capture calls (inflating, listeners, open, facing run the library's code). The camera
 * "sees" the run's JPEG ({@link #input}):
 * takePictureSnapshot hands the listeners a PictureResult carrying it; takeVideoSnapshot starts a
 * recording that stopVideo (or the given length) ends, writing the file as a real MP4 of that frame,
 * one a second, registering the frames for the file's content (see ShadowContentRetriever), and
 * handing the listeners a VideoResult. Use with @Config(shadows = {ShadowCameraView.class,
 * ShadowContentRetriever.class}).
 */
@Implements(CameraView.class)
public class ShadowCameraView extends ShadowViewGroup {
    /** The JPEG in front of the camera; the run sets it. */
    public static byte[] input;

    @RealObject
    private CameraView real;
    private final Handler ui = new Handler(Looper.getMainLooper());
    private File recording;
    private long startedAt;

    @Implementation
    protected void takePictureSnapshot() {
        BitmapFactory.Options size = bounds(input);
        byte[] jpeg = input;
        dispatch(l -> l.onPictureTaken(CameraResults.picture(real, jpeg, size.outWidth, size.outHeight)));
    }

    @Implementation
    protected void takeVideoSnapshot(File file) {
        recording = file;
        startedAt = SystemClock.uptimeMillis();
        dispatch(CameraListener::onVideoRecordingStart);
    }

    @Implementation
    protected void takeVideoSnapshot(File file, int durationMillis) {
        takeVideoSnapshot(file);
        ui.postDelayed(() -> stop(VideoResult.REASON_MAX_DURATION_REACHED), durationMillis);
    }

    @Implementation
    protected void stopVideo() {
        stop(VideoResult.REASON_USER);
    }

    @Implementation
    protected boolean isTakingVideo() {
        return recording != null;
    }

    private void stop(int reason) {
        if (recording == null) {
            return;
        }
        File file = recording;
        recording = null;
        int seconds = (int) Math.max(1, (SystemClock.uptimeMillis() - startedAt) / 1000);
        byte[][] frames = new byte[seconds][];
        Arrays.fill(frames, input);
        BitmapFactory.Options size = bounds(input);
        try {
            MjpegMp4.write(file, frames, size.outWidth, size.outHeight);
            DataSource source = ShadowContentRetriever.sourceOf(Files.readAllBytes(file.toPath()));
            Bitmap frame = BitmapFactory.decodeByteArray(input, 0, input.length);
            ShadowMediaMetadataRetriever.addFrame(source, -1, frame); // the representative frame
            for (int i = 0; i < seconds; i++) {
                ShadowMediaMetadataRetriever.addFrame(source, i * 1_000_000L, frame);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        VideoResult result = CameraResults.video(real, file, size.outWidth, size.outHeight, seconds * 1000, reason);
        dispatch(l -> {
            l.onVideoRecordingEnd();
            l.onVideoTaken(result);
        });
    }

    private void dispatch(Consumer<CameraListener> call) {
        ui.post(() -> {
            for (CameraListener l : CameraResults.listeners(real)) {
                call.accept(l);
            }
        });
    }

    private static BitmapFactory.Options bounds(byte[] jpeg) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, o);
        return o;
    }
}

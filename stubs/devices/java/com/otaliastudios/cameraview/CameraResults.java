package com.otaliastudios.cameraview;

import com.otaliastudios.cameraview.controls.Audio;
import com.otaliastudios.cameraview.controls.PictureFormat;
import com.otaliastudios.cameraview.controls.VideoCodec;
import com.otaliastudios.cameraview.size.Size;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of the camera stand-in (test source root only, see ShadowCameraView): it sits in cameraview's
 * package to reach the package-private PictureResult / VideoResult constructors and the view's
 * listener list.
 */
public final class CameraResults {
    private CameraResults() {
    }

    public static PictureResult picture(CameraView view, byte[] jpeg, int width, int height) {
        PictureResult.Stub stub = new PictureResult.Stub();
        stub.isSnapshot = true;
        stub.data = jpeg;
        stub.size = new Size(width, height);
        stub.facing = view.getFacing();
        stub.format = PictureFormat.JPEG;
        return new PictureResult(stub);
    }

    public static VideoResult video(CameraView view, File file, int width, int height, int durationMillis, int endReason) {
        VideoResult.Stub stub = new VideoResult.Stub();
        stub.isSnapshot = true;
        stub.file = file;
        stub.size = new Size(width, height);
        stub.facing = view.getFacing();
        stub.videoCodec = VideoCodec.DEVICE_DEFAULT;
        stub.audio = Audio.OFF;
        // Here the recording's length fills the field that cameraview's VideoResult reports as
        // getMaxDuration, which the library fills with the configured maximum length rather than
        // the clip's length.
        stub.maxDuration = durationMillis;
        stub.endReason = endReason;
        return new VideoResult(stub);
    }

    public static List<CameraListener> listeners(CameraView view) {
        return new ArrayList<>(view.mListeners);
    }
}

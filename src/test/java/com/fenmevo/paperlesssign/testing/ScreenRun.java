package com.fenmevo.paperlesssign.testing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Base64;

import com.fenmevo.paperlesssign.application.AztApplicationInit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

/**
 * Runs the sub-screens as the signing page starts them: opens the page for an order, builds the
 * screen the page started, waits for it to finish and hands its result back to the page.
 */
public final class ScreenRun {
    private ScreenRun() {
    }

    /** Initialises the SDK as the program does; the user has granted the camera and microphone. */
    public static Application startSdk() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        AztApplicationInit.initialize(app);
        return app;
    }

    public static PagePlayer openPage(String order) {
        startSdk();
        return PagePlayer.signingPage("127.0.0.1:1", order);
    }

    /** The screen the page started last, created and resumed. */
    public static <T extends Activity> T started(Activity page, Class<T> screen) {
        Intent intent = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits for the screen to finish and gives its result to the page. */
    public static void finishInto(Activity screen, PagePlayer page) {
        PagePlayer.idleUntil(screen::isFinishing);
        shadowOf(page.activity).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        page.idle();
    }

    /** A JPEG the camera sees: grey, with a blue box at box. */
    public static byte[] jpeg(int width, int height, Rect box) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.GRAY);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        canvas.drawRect(box, blue);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    /** An image the program keeps as Base64 text (its saveImage form: the path without ".jpg"). */
    public static Bitmap base64Image(String path) throws Exception {
        byte[] bytes = Base64.decode(Files.readAllBytes(new File(path.replace(".jpg", "")).toPath()), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /** Share of pixels in the region whose colour is near the given one. */
    public static float share(Bitmap bitmap, Rect region, int color) {
        int near = 0;
        for (int y = region.top; y < region.bottom; y++) {
            for (int x = region.left; x < region.right; x++) {
                int p = bitmap.getPixel(x, y);
                if (Math.abs(Color.red(p) - Color.red(color)) + Math.abs(Color.green(p) - Color.green(color))
                        + Math.abs(Color.blue(p) - Color.blue(color)) < 120) {
                    near++;
                }
            }
        }
        return near / (float) (region.width() * region.height());
    }
}

/*
 * Calls the static m overloads of f$$ExternalSyntheticApiModelOutline0 one after another against
 * one Robolectric activity, with the ShadowOsDup shadow installed. After each call it checks an
 * effect the platform itself exposes. Registered receivers count the broadcasts they get, an Exif
 * read by file descriptor sees a written JPEG's width, bitmap options hold a colour space, an app
 * bar reports the cluster flag, and a text input layout's autofill id and structure come back.
 */
package com.getui.gtc.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.media.ExifInterface;
import android.view.contentcapture.ViewNode;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import com.fenmevo.paperlesssign.stub.devices.ShadowOsDup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicInteger;

/** Each forward of the getui helper reaches its platform call. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowOsDup.class)
public class ExternalSyntheticApiModelOutlineTest {

    @Test
    public void forwardsReachTheirPlatformCalls() throws Exception {
        // setup() drives the activity through its full start, so it can register receivers and
        // host views.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The anonymous receiver can only capture an effectively final local, so the count lives
        // in an AtomicInteger.
        AtomicInteger received = new AtomicInteger();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.incrementAndGet();
            }
        };
        // The same receiver is registered twice, once per filter: the four-argument form here, and
        // below the form with a null permission and a null scheduler.
        f$$ExternalSyntheticApiModelOutline0.m(activity, receiver, new IntentFilter("gtc.a"), Context.RECEIVER_NOT_EXPORTED);
        f$$ExternalSyntheticApiModelOutline0.m(activity, receiver, new IntentFilter("gtc.b"), null, null, Context.RECEIVER_NOT_EXPORTED);
        activity.sendBroadcast(new Intent("gtc.a"));
        activity.sendBroadcast(new Intent("gtc.b"));
        // Robolectric queues broadcast delivery on the main looper, so without idling it the count
        // would still be 0.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // Expects 2, one delivery for each of the two registrations.
        assertEquals(2, received.get());

        File jpeg = new File(activity.getCacheDir(), "exif.jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            // A real 8x6 JPEG is written so that ExifInterface has actual image data to parse.
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        try (FileInputStream in = new FileInputStream(jpeg)) {
            ExifInterface exif = f$$ExternalSyntheticApiModelOutline0.m(in.getFD());
            // Expects 8, the bitmap's width read back from the file.
            assertEquals(8, exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0));
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        ColorSpace p3 = ColorSpace.get(ColorSpace.Named.DISPLAY_P3);
        f$$ExternalSyntheticApiModelOutline0.m(options, p3);
        assertEquals(p3, options.inPreferredColorSpace);

        // Material views such as AppBarLayout and TextInputLayout refuse to inflate without a
        // MaterialComponents theme, so the theme must be set before they are built.
        activity.setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar);
        AppBarLayout appBar = new AppBarLayout(activity);
        f$$ExternalSyntheticApiModelOutline0.m(appBar, true);
        assertTrue(appBar.isKeyboardNavigationCluster());

        TextInputLayout input = new TextInputLayout(activity);
        // The forwarded result must equal the view's own autofill id.
        assertEquals(input.getAutofillId(), f$$ExternalSyntheticApiModelOutline0.m(input));
        ViewNode.ViewStructureImpl structure = new ViewNode.ViewStructureImpl(input);
        f$$ExternalSyntheticApiModelOutline0.m(input, structure, 0);
        // The non-virtual form records the view's accessibility class name in the structure.
        assertEquals(input.getAccessibilityClassName(), structure.getNode().getClassName());
        ViewNode.ViewStructureImpl virtual = new ViewNode.ViewStructureImpl(input);
        f$$ExternalSyntheticApiModelOutline0.m$1(input, virtual, 0);
        // the virtual form fills no class name: a layout without virtual children adds nothing
        assertNull(virtual.getNode().getClassName());
        // The no-argument form is only checked to return without throwing.
        f$$ExternalSyntheticApiModelOutline0.m();
    }
}

package com.fenmevo.paperlesssign.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.core.content.FileProvider;

import com.fenmevo.paperlesssign.application.AztApplicationInit;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts the SDK as the program does, opens what a launcher or a page started as the system would,
 * and reads the signing pages' results.
 */
public final class Launch {
    /** The host the launchers get; nothing listens there, so the device-info uploads just fail. */
    public static final String HOST = "127.0.0.1:9";

    /** SDK initialised, every permission the launchers ask for granted, and a host activity. */
    public static Activity host() throws Exception {
        // FileProvider keeps each authority's roots in a static cache; every test has new data dirs
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Application app = RuntimeEnvironment.getApplication();
        AztApplicationInit.initialize(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The intent the activity started for a result: for cls, under requestCode. */
    public static Intent started(Activity from, Class<?> cls, int requestCode) {
        PagePlayer.idleMain();
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(cls.getName(), next.intent.getComponent().getClassName());
        assertEquals(requestCode, next.requestCode);
        return next.intent;
    }

    /** Builds the activity a launcher started (request code 7), as the system would. */
    public static <T extends Activity> T open(Activity from, Class<T> cls) {
        return Robolectric.buildActivity(cls, started(from, cls, 7)).setup().get();
    }

    /** The page's result JSON (azt_response) as the activity set it. */
    public static JSONObject result(Activity page) throws Exception {
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        return new JSONObject(shadowOf(page).getResultIntent().getStringExtra("azt_response"));
    }

    /** url = base?orderId=order&strTimestamp=t&strHashCode=md5(order+t+secret)&screenType=android + tail. */
    public static void assertOrderUrl(String url, String base, String order, String secret, String tail) throws Exception {
        Matcher m = Pattern.compile(Pattern.quote(base + "?orderId=" + order + "&strTimestamp=")
                + "(\\d+)&strHashCode=(\\w+)&screenType=android(.*)").matcher(url);
        assertTrue(url, m.matches());
        byte[] md5 = MessageDigest.getInstance("MD5").digest((order + m.group(1) + secret).getBytes(StandardCharsets.UTF_8));
        assertEquals(String.format("%032x", new BigInteger(1, md5)), m.group(2));
        assertEquals(tail, m.group(3));
    }
}

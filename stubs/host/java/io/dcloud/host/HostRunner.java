// Stand-in for the uni-app runtime (its part only), run under Robolectric as the app's start:
// opens the host page, creates the native module, calls the @UniJSMethod named by -Dmethod with the
// options JSON of -Doptions, answers the permission prompt as the user (-Dpermissions=grant|deny),
// forwards activity results to the module and prints each JSON its callback gets. The WebView runs
// no JS here, so it also plays the page: page finished, then -Dpage=sendData:<json> | errorData:<json>
// | controlData:<json> | back (the close button, confirmed).
package io.dcloud.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.fenmevo.paperlesssign.R;
import com.fenmevo.paperlesssign.permissions.PermissionActivity;
import com.selnoria.SelnoRiaModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.util.Arrays;

import io.dcloud.feature.uniapp.AbsSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

@RunWith(RobolectricTestRunner.class)
public class HostRunner {

    @Test
    public void start() throws Exception {
        String method = System.getProperty("method", "toAztPaperlessTianjinGD");
        String options = System.getProperty("options", "{}");
        String page = System.getProperty("page", "");
        boolean grant = !"deny".equals(System.getProperty("permissions", "grant"));

        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        SelnoRiaModule module = new SelnoRiaModule();
        module.setWXSDKInstance(new AbsSDKInstance(host));
        host.module = module;
        Method js = findJsMethod(module, method);
        js.invoke(module, JSONObject.parseObject(options), new UniJSCallback() {
            // Both methods print on every call; in uni-app a callback answered through invoke is
            // dropped after that call, and only invokeAndKeepAlive lets the module answer again.
            @Override
            public void invoke(Object data) {
                System.out.println("HOST callback: " + data);
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                System.out.println("HOST callback: " + data);
            }
        });
        idle();
        answerPermissions(host, grant);

        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        while (started != null && (started.intent.getComponent() == null || started.requestCode < 0)) {
            started = shadowOf(host).getNextStartedActivityForResult(); // the permission prompt, not the page
        }
        if (started == null) {
            System.out.println("HOST no page opened" + (ShadowToast.getTextOfLatestToast() != null ? ", toast: " + ShadowToast.getTextOfLatestToast() : ""));
            return;
        }
        Class<? extends Activity> cls = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity signing = Robolectric.buildActivity(cls, started.intent).setup().get();
        idle();
        WebView web = (WebView) ((com.tencent.smtt.sdk.WebView) signing.findViewById(R.id.azt_webview)).getView();
        ShadowWebView shadowWeb = shadowOf(web);
        String url = shadowWeb.getLastLoadedUrl();
        System.out.println("HOST page url: " + url);
        playPage(signing, web, shadowWeb, url, page);
        idle();
        if (signing.isFinishing()) {
            shadowOf(host).receiveResult(started.intent, shadowOf(signing).getResultCode(), shadowOf(signing).getResultIntent());
            idle();
        } else {
            System.out.println("HOST page still open");
        }
    }

    private static void playPage(Activity signing, WebView web, ShadowWebView shadowWeb, String url, String page) throws Exception {
        shadowWeb.getWebViewClient().onPageFinished(web, url);
        idle();
        if (page.isEmpty()) {
            return;
        }
        if (page.equals("back")) {
            signing.findViewById(R.id.azt_back).performClick();
            idle();
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            return;
        }
        int colon = page.indexOf(':');
        String function = page.substring(0, colon);
        Object android = shadowWeb.getJavascriptInterface("android");
        android.getClass().getMethod(function, String.class).invoke(android, page.substring(colon + 1));
    }

    /** The user's answer to the permission prompt, if one opened. */
    public static void answerPermissions(Activity host, boolean grant) {
        Intent prompt = shadowOf(host).peekNextStartedActivity();
        if (prompt == null || !PermissionActivity.class.getName().equals(prompt.getComponent().getClassName())) {
            return;
        }
        shadowOf(host).getNextStartedActivity();
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, prompt).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        System.out.println("HOST permissions " + (grant ? "granted: " : "denied: ") + Arrays.toString(request.requestedPermissions));
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle();
    }

    private static Method findJsMethod(Object module, String name) {
        for (Method m : module.getClass().getMethods()) {
            if (m.getName().equals(name) && m.isAnnotationPresent(UniJSMethod.class)) {
                return m;
            }
        }
        throw new IllegalArgumentException("no @UniJSMethod " + name);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

/*
 * Robolectric tests for the older signing activity. They use the same host-and-launch pattern as
 * the newer page's tests, reading results through Launch.result. They cover its order and URL
 * launchers, the https page of the Zhejiang area, its own permission prompt, and the file
 * chooser's camera and album paths. The album path depends on AztApplicationInit.areaParams, which
 * one test replaces with an area offering both image sources.
 */
package com.fenmevo.paperlesssign.activity;

import static com.fenmevo.paperlesssign.testing.Launch.HOST;
import static com.fenmevo.paperlesssign.testing.Launch.result;
import static com.fenmevo.paperlesssign.utils.AztOpenPaperlessUtils.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;

import com.fenmevo.paperlesssign.R;
import com.fenmevo.paperlesssign.application.AztApplicationInit;
import com.fenmevo.paperlesssign.customer.matisse.ui.MatisseActivity;
import com.fenmevo.paperlesssign.params.ImageType;
import com.fenmevo.paperlesssign.params.area.TianjinGDParams;
import com.fenmevo.paperlesssign.permissions.PermissionActivity;
import com.fenmevo.paperlesssign.testing.Launch;
import com.fenmevo.paperlesssign.testing.PagePlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;

/** The older signing page. */
@RunWith(RobolectricTestRunner.class)
public class AztPaperlessSignOldActivityTest {
    /**
     * This is the order page path for the plain and Hunan launchers; the Zhejiang one uses its own
     * https path.
     */
    private static final String PAGE = "http://127.0.0.1:9/saferycom/n/h5/index.html#/pdfPage";
    private Activity host;

    @Before
    public void setUp() throws Exception {
        host = Launch.host();
    }

    /**
     * This wraps the activity built from host's latest launch; it must follow a launcher call.
     */
    private PagePlayer open() {
        return PagePlayer.of(Launch.open(host, AztPaperlessSignOldActivity.class));
    }

    /** Its launchers open the order or given URL (the Zhejiang one in its own area); the page's JS results come back. */
    @Test
    public void launchersOpenOldPageAndJsResultsComeBack() throws Exception {
        toAztPaperlessCommonOld(host, HOST, "O1", 7);
        PagePlayer page = open();
        // The empty tail means the old page's URL carries no area-specific parameters.
        Launch.assertOrderUrl(page.url(), PAGE, "O1", "YOUR_SECRET_KEY", "");
        // The escaped quote inside errorMsg is expected back, still escaped, in the result's
        // reason.
        page.android("errorData", "{\"status\":true,\"errorMsg\":\"坏\\\"单\"}");
        assertFalse(page.activity.isFinishing());
        assertEquals("{\"state\":0,\"reason\":\"坏\\\"单\",\"data\":\"\"}", result(page.activity).toString());
        page.android("sendData", "{\"data\":\"d1\"}");
        assertTrue(page.activity.isFinishing());
        // sendData replaces the earlier error result, and string data is passed through as is.
        assertEquals("{\"state\":-1,\"reason\":\"无纸化签字处理成功\",\"data\":\"d1\"}", result(page.activity).toString());

        toAztPaperlessHunan(host, HOST, "O2", true, 7);
        Launch.assertOrderUrl(open().url(), PAGE, "O2", "YOUR_SECRET_KEY", "");
        String url = "http://127.0.0.1:9/doc/index.html?x=1";
        toAztPaperlessCommonOld(host, url, 7);
        assertEquals(url, open().url());
        // Both URL launchers are expected to load the given URL unchanged.
        toAztPaperlessHunanAllUrl(host, url, false, 7);
        assertEquals(url, open().url());

        toAztPaperlessZhejiangTelecom(host, HOST, "Z1", true, 7);
        page = open();
        Launch.assertOrderUrl(page.url(), "https://127.0.0.1:9/aztgray/v1/saferycom/html/h5/index.html#/pdfPage", "Z1", "YOUR_SECRET_KEY", "");
        // Mixed content is refused, so the https page cannot pull resources over http.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.web.getSettings().getMixedContentMode()); // the https page loads nothing over http
        page.activity.findViewById(R.id.azt_back).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The queued work after the confirm click must run before finishing can be seen.
        page.idle();
        assertTrue(page.activity.isFinishing());
        assertEquals("{\"state\":0,\"reason\":\"取消\",\"data\":\"\"}", result(page.activity).toString());
    }

    /** Its own permission check: refused at the prompt, the page answers with the error result. */
    @Test
    public void refusedPermissionsGiveErrorResult() throws Exception {
        toAztPaperlessCommonOld(host, HOST, "O3", 7);
        // This grabs the started intent so the activity can be built by hand after the permissions
        // are denied.
        Intent intent = Launch.started(host, AztPaperlessSignOldActivity.class, 7);
        shadowOf(host.getApplication()).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity old = Robolectric.buildActivity(AztPaperlessSignOldActivity.class, intent).setup().get();
        // The old page is expected to open PermissionActivity itself rather than ask the system
        // directly.
        Intent prompt = shadowOf(old).getNextStartedActivity();
        PermissionActivity ask = Robolectric.buildActivity(PermissionActivity.class, prompt).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(ask).getLastRequestedPermission();
        // One denial is given for each of the four permissions denied above.
        ask.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // The error result shows up only after the main looper has run.
        PagePlayer.idleMain();
        assertEquals("{\"state\":0,\"reason\":\"当前授予权限不足\",\"data\":\"\"}", result(old).toString());
    }

    /** The page's file chooser: the camera's picture Uri (this build's image type), or, where an area offers both, the album's pick through the popup. */
    @Test
    public void fileChooserHandsCameraOrAlbumPictureToPage() throws Exception {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Shoot";
        // Registering an app for the capture action makes the camera intent resolvable, so the
        // page starts it directly.
        shadowOf(host.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        toAztPaperlessCommonOld(host, HOST, "O4", 7);
        PagePlayer page = open();
        WebChromeClient chrome = page.shadow.getWebChromeClient();
        Uri[][] chosen = new Uri[1][];
        chrome.onShowFileChooser(page.web, uris -> chosen[0] = uris, null);
        ShadowActivity.IntentForResult shot = shadowOf(page.activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // The page is expected to use this request code for its camera launch.
        assertEquals(0x81, shot.requestCode);
        // The camera writes to a file-provider Uri, and that same Uri is what the page receives.
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("net.lanverel.bsx.azt.fileprovider", output.getAuthority());
        // RESULT_OK with no data still hands the page the output Uri.
        shadowOf(page.activity).receiveResult(shot.intent, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{output}, chosen[0]);
        chrome.onShowFileChooser(page.web, uris -> chosen[0] = uris, null);
        shadowOf(page.activity).receiveResult(shadowOf(page.activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // A cancelled camera gives the page an empty array, not null.
        assertEquals(0, chosen[0].length);

        // Overriding configType to ALL makes the chooser show a popup with camera and album
        // choices.
        AztApplicationInit.areaParams = new TianjinGDParams() {
            @Override
            public ImageType configType() {
                return ImageType.ALL;
            }
        };
        toAztPaperlessCommonOld(host, HOST, "O5", 7);
        page = open();
        page.shadow.getWebChromeClient().onShowFileChooser(page.web, uris -> chosen[0] = uris, null);
        shadowOf(host.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.azt_picker_album).performClick();
        // This checks that the album button started the picker with its own request code.
        Intent album = Launch.started(page.activity, MatisseActivity.class, 0x82);
        Uri picked = Uri.parse("content://media/external/images/media/5");
        // The picker's selection list is passed to the page as it comes.
        shadowOf(page.activity).receiveResult(album, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION, new ArrayList<>(Collections.singletonList(picked))));
        assertArrayEquals(new Uri[]{picked}, chosen[0]);

        // cancelled in the popup: the page hears so and can choose again
        page.shadow.getWebChromeClient().onShowFileChooser(page.web, uris -> chosen[0] = uris, null);
        // Cancelling in the popup also answers with an empty array.
        shadowOf(host.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.azt_picker_cancel).performClick();
        assertEquals(0, chosen[0].length);
        page.shadow.getWebChromeClient().onShowFileChooser(page.web, uris -> chosen[0] = uris, null);
        // A new chooser request shows the popup again, so a cancelled choice does not block later
        // picks.
        assertTrue(shadowOf(host.getApplication()).getLatestPopupWindow().isShowing());
    }
}

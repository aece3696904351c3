package com.fenmevo.paperlesssign.customer.matisse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.graphics.Bitmap.CompressFormat.JPEG;
import static android.graphics.Bitmap.CompressFormat.PNG;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenmevo.paperlesssign.BuildConfig;
import com.fenmevo.paperlesssign.R;
import com.fenmevo.paperlesssign.activity.AztPaperlessSignOldActivity;
import com.fenmevo.paperlesssign.activity.CropperActivity;
import com.fenmevo.paperlesssign.application.AztApplicationInit;
import com.fenmevo.paperlesssign.bean.PhotoBaseBean;
import com.fenmevo.paperlesssign.bean.WaterMarkBean;
import com.fenmevo.paperlesssign.customer.matisse.ui.MatisseActivity;
import com.fenmevo.paperlesssign.params.BaseParams;
import com.fenmevo.paperlesssign.params.ImageType;
import com.fenmevo.paperlesssign.params.area.TianjinGDParams;
import com.fenmevo.paperlesssign.testing.PagePlayer;
import com.fenmevo.paperlesssign.testing.devices.MediaStoreStandIn;
import com.fenmevo.paperlesssign.utils.AztImageOldUtils;
import com.fenmevo.paperlesssign.utils.AztImageUtils;
import com.fenmevo.paperlesssign.utils.Base64Utils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MatisseTest {
    private MediaStoreStandIn media;

    @Before
    public void installMediaStore() {
        media = MediaStoreStandIn.install();
    }

    @After
    public void configuredArea() {
        AztApplicationInit.areaParams = BaseParams.configArea(new BuildConfig());
    }

    /** File bytes of a one-colour image the run draws. */
    private static byte[] image(int width, int height, int color, Bitmap.CompressFormat format) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return MediaStoreStandIn.encode(bitmap, format);
    }

    private static ShadowActivity.IntentForResult started;

    /** Opens the picker the host started and waits for the media grid (capture cell first). */
    private static MatisseActivity openPicker(Activity host, int requestCode) throws Exception {
        started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        MatisseActivity picker = Robolectric.buildActivity(MatisseActivity.class, started.intent).setup().get();
        RecyclerView grid = picker.findViewById(R.id.azt_matisse_grid);
        PagePlayer.idleUntil(() -> grid.getAdapter().getItemCount() > 1);
        return picker;
    }

    private static View cell(MatisseActivity picker, int position, int id) {
        RecyclerView grid = picker.findViewById(R.id.azt_matisse_grid);
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void photoFromAlbumIsCompressedAndWatermarked() throws Exception {
        PagePlayer page = PagePlayer.signingPage("127.0.0.1:1", "ALBUM1");
        media.add("photo.jpg", "image/jpeg", image(1200, 900, Color.GRAY, JPEG));
        PhotoBaseBean photo = AztApplicationInit.baseGson.fromJson("{\"id\":\"p1\",\"imageInfoIndex\":2,\"waterText\":\"<name>\"}", PhotoBaseBean.class);
        WaterMarkBean mark = AztApplicationInit.baseGson.fromJson("{\"fontColor\":-65536,\"fontSize\":10,\"rotate\":0,\"position\":[0,2]}", WaterMarkBean.class);
        AztImageUtils.openAlbum(page.activity, photo, mark, "{\"name\":\"张三\"}");
        MatisseActivity picker = openPicker(page.activity, 130);
        cell(picker, 1, R.id.azt_matisse_thumb).performClick();
        picker.findViewById(R.id.azt_matisse_apply).performClick();
        PagePlayer.idleUntil(picker::isFinishing);

        Intent result = shadowOf(picker).getResultIntent();
        PhotoBaseBean back = (PhotoBaseBean) result.getSerializableExtra("PHOTO_CONFIG");
        assertEquals(new File(AztApplicationInit.baseCompressor.getPhotoPath(), "F-p1-2.jpg"), new File(back.getBitmapPath()));
        Bitmap marked = Base64Utils.baseToBitmap(Base64Utils.readFile(back.getWaterMarkPath().replace(".jpg", "")));
        assertEquals(612, marked.getWidth());
        assertEquals(459, marked.getHeight());
        assertTrue(hasRed(marked));

        shadowOf(page.activity).receiveResult(started.intent, shadowOf(picker).getResultCode(), result);
        JSONObject envelope = page.idle().lastEnvelopeTo("AZT_CallJS_TakePhoto");
        assertEquals(back.getWaterMarkPath(), envelope.getJSONObject("data").getString("waterMarkPath"));
    }

    private static boolean hasRed(Bitmap bitmap) {
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int p = bitmap.getPixel(x, y);
                if (Color.red(p) > 200 && Color.green(p) < 80) return true;
            }
        }
        return false;
    }

    @Test
    public void ocrFromAlbumGoesThroughCropper() throws Exception {
        PagePlayer page = PagePlayer.signingPage("127.0.0.1:1", "ALBUM2");
        media.add("card.jpg", "image/jpeg", image(2000, 1500, Color.BLUE, JPEG));
        page.send("AZT_CallNative_OCR", "{\"ocrParams\":{\"direction\":\"v\",\"sideScale\":1.5,\"boxes\":[{\"id\":3,\"text\":\"姓名\"}]}}", "ocr-1");
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.azt_picker_album).performClick();
        MatisseActivity picker = openPicker(page.activity, 135);
        ShadowActivity.IntentForResult toPage = started;
        cell(picker, 1, R.id.azt_matisse_thumb).performClick();
        picker.findViewById(R.id.azt_matisse_apply).performClick();
        PagePlayer.idleUntil(() -> shadowOf(picker).peekNextStartedActivityForResult() != null);

        ShadowActivity.IntentForResult toCrop = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(134, toCrop.requestCode);
        Bitmap origin = BitmapFactory.decodeFile(AztApplicationInit.baseCompressor.getOcrPath() + "ocr_origin.jpg");
        assertEquals(1600, origin.getWidth());
        CropperActivity cropper = Robolectric.buildActivity(CropperActivity.class, toCrop.intent).setup().get();
        assertEquals("截取<姓名>1/1", ((TextView) cropper.findViewById(R.id.tvAlerts)).getText().toString());
        cropper.findViewById(R.id.azt_next).performClick();
        shadowOf(picker).receiveResult(toCrop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        assertTrue(picker.isFinishing());

        shadowOf(page.activity).receiveResult(toPage.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        JSONObject box = page.idle().lastEnvelopeTo("AZT_CallJS_OCR").getJSONObject("data").getJSONArray("boxes").getJSONObject(0);
        Bitmap crop = BitmapFactory.decodeFile(box.getString("path"));
        assertTrue(box.getString("path").endsWith("ocr_3.jpg"));
        assertEquals(1280, crop.getWidth());
        assertEquals(960, crop.getHeight());
    }

    /** The older page's file chooser, in an area offering camera and album, gets the picked Uri. */
    @Test
    public void olderPageFileChooserGetsPickedUri() throws Exception {
        Uri uri = media.add("a.png", "image/png", image(40, 30, Color.GREEN, PNG));
        AztApplicationInit.initialize(RuntimeEnvironment.getApplication());
        AztApplicationInit.areaParams = new TianjinGDParams() {
            @Override
            public ImageType configType() {
                return ImageType.ALL;
            }
        };
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AztPaperlessSignOldActivity.class).putExtra("azt_host", "127.0.0.1:1").putExtra("azt_order", "OLD1");
        Activity oldPage = Robolectric.buildActivity(AztPaperlessSignOldActivity.class, intent).setup().get();
        android.webkit.WebView web = (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) oldPage.findViewById(R.id.azt_webview)).getView();
        List<Uri[]> chosen = new ArrayList<>();
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, chosen::add, null);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.azt_picker_album).performClick();
        MatisseActivity picker = openPicker(oldPage, 130);
        // with preview on, a tap on the thumbnail only previews
        cell(picker, 1, R.id.azt_matisse_thumb).performClick();
        assertEquals(View.VISIBLE, picker.findViewById(R.id.azt_matisse_preview).getVisibility());
        assertFalse(picker.findViewById(R.id.azt_matisse_apply).isEnabled());
        cell(picker, 1, R.id.azt_matisse_check).performClick();
        picker.findViewById(R.id.azt_matisse_apply).performClick();

        shadowOf(oldPage).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(1, chosen.size());
        assertArrayEquals(new Uri[]{uri}, chosen.get(0));
    }

    /** Only JPEG/PNG are listed; the filter refuses an unreadable image; one pick at most, numbered. */
    @Test
    public void pickerRules() throws Exception {
        media.add("c.jpg", "image/jpeg", image(40, 30, Color.RED, JPEG));
        media.add("b.png", "image/png", image(40, 30, Color.GREEN, PNG));
        media.add("d.gif", "image/gif", new byte[]{'G', 'I', 'F', '8', '9', 'a'});
        media.add("broken.jpg", "image/jpeg", new byte[]{1, 2, 3, 4});
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AztImageOldUtils.openAlbum(host);
        MatisseActivity picker = openPicker(host, 130);
        assertEquals(4, ((RecyclerView) picker.findViewById(R.id.azt_matisse_grid)).getAdapter().getItemCount());
        Button apply = picker.findViewById(R.id.azt_matisse_apply);

        cell(picker, 1, R.id.azt_matisse_check).performClick();
        assertEquals("图片无法读取，请重新选择", ShadowToast.getTextOfLatestToast());
        assertEquals("确定(0/1)", apply.getText().toString());
        cell(picker, 2, R.id.azt_matisse_check).performClick();
        PagePlayer.idleMain();
        assertEquals("1", ((TextView) cell(picker, 2, R.id.azt_matisse_check)).getText().toString());
        cell(picker, 3, R.id.azt_matisse_check).performClick();
        assertEquals("最多只能选择1张图片", ShadowToast.getTextOfLatestToast());
        assertEquals("确定(1/1)", apply.getText().toString());
    }
}

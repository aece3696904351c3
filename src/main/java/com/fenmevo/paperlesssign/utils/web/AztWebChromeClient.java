/*
 * Chrome client for the com.tencent.smtt WebView that drives a progress bar, copies page console
 * errors to a crash record, grants media capture requests and answers page file choosers with a
 * camera photo. onShowFileChooser first requests storage and camera permission. Only when all of
 * them are granted does it open the camera through the hosting activity; otherwise the page's file
 * callback gets null.
 */
package com.fenmevo.paperlesssign.utils.web;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ProgressBar;

import com.fenmevo.paperlesssign.activity.AztPaperlessSignActivity;
import com.fenmevo.paperlesssign.permissions.OnPermission;
import com.fenmevo.paperlesssign.permissions.Permission;
import com.fenmevo.paperlesssign.permissions.XXPermissions;
import com.fenmevo.paperlesssign.utils.AztUtils;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.util.List;

public class AztWebChromeClient extends WebChromeClient {

    private Context context;
    private ProgressBar progressBar;

    public AztWebChromeClient(Context context, ProgressBar progressBar) {
        this.context = context;
        this.progressBar = progressBar;
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        // Grants audio and video capture whatever resources the request named; no other resource
        // type is granted.
        request.grant(new String[]{"android.webkit.resource.AUDIO_CAPTURE", "android.webkit.resource.VIDEO_CAPTURE"});
    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        // Shown on every progress update and hidden again only at 100, so a load that stops below
        // 100 leaves the bar visible.
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(newProgress);
        if (newProgress == 100) {
            progressBar.setVisibility(View.GONE);
        }
        super.onProgressChanged(webView, newProgress);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
            // Only ERROR-level messages are recorded, as line number, source and message on three
            // lines. Each message starts a new thread, so the merge does not run on the callback's
            // thread.
            new Thread(() -> AztUtils.mergeWebCrash(consoleMessage.lineNumber() + "\n" + consoleMessage.sourceId() + "\n" + consoleMessage.message())).start();
        }
        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // Returning true below commits this method to answering filePathCallback, so each
        // permission outcome calls it.
        XXPermissions.with(context).permission(Permission.Group.STORAGE).permission(Manifest.permission.CAMERA).request(new OnPermission() {
            @Override
            public void hasPermission(List<String> granted, boolean all) {
                if (all) {
                    openSystemFileChooser(context, filePathCallback, fileChooserParams);
                } else {
                    // A partial grant is answered with null, the same as a denial.
                    filePathCallback.onReceiveValue(null);
                }
            }

            @Override
            public void noPermission(List<String> denied, boolean never) {
                filePathCallback.onReceiveValue(null);
            }
        });

        return true;
    }

    private void openSystemFileChooser(Context context, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        Intent takePictureIntent = new
                Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // The chooser wraps only ACTION_IMAGE_CAPTURE, so it lists camera apps alone; the page's
        // accepted types are not used, only its title.
        Intent chooserIntent = Intent.createChooser(takePictureIntent, fileChooserParams.getTitle());
        ((AztPaperlessSignActivity) context).startActivityForResult(chooserIntent, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Without EXTRA_OUTPUT, ACTION_IMAGE_CAPTURE returns only a small thumbnail Bitmap
                // in the "data" extra, and that thumbnail is what becomes the URI here.
                Bitmap photo = (Bitmap) data.getExtras().get("data");
                Uri imageUri = AztUtils.getImageUri(context, photo);
                Uri[] results = null;
                if (imageUri != null) {
                    results = new Uri[]{imageUri};
                } else {
                    // This fallback runs only when the photo gave no URI. Each clip item
                    // contributes its URI, so two items give a two-element array, and no clip data
                    // leaves results null.
                    ClipData clipData = data.getClipData();
                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    }
                }
                // results may still be null here, which the page receives as a cancelled choice.
                filePathCallback.onReceiveValue(results);
            } else {
                filePathCallback.onReceiveValue(null);
            }
        });
    }
}

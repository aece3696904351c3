/*
 * Starts the two ways of getting a user image: the system camera, which writes to a timestamped
 * PNG path in the app's external Pictures folder, and a picker limited to one JPEG or PNG. Both
 * launch for a result, so the outcome reaches the calling Activity's onActivityResult, not these
 * methods. The camera path also returns its output Uri, which the caller has to keep to find the
 * photo afterwards. Each method casts the Context to Activity, so it must be one.
 */
package com.fenmevo.paperlesssign.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.fenmevo.paperlesssign.customer.matisse.Matisse;
import com.fenmevo.paperlesssign.customer.matisse.MimeType;
import com.fenmevo.paperlesssign.customer.matisse.engine.impl.GlideEngine;
import com.fenmevo.paperlesssign.customer.matisse.internal.entity.CaptureStrategy;
import com.fenmevo.paperlesssign.params.AztInnerParams;
import com.fenmevo.paperlesssign.utils.file.AztFileProvider;
import com.fenmevo.paperlesssign.utils.file.ImageFilter;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 图片工具类
 */
public class AztImageOldUtils {
    /**
     * A null return means either that no app can handle image capture, in which case nothing is
     * started, or that the output file could not be created.
     */
    public static Uri openCamera(Context context) {
        Uri photoUri = null;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 判断是否有可处理拍照的应用
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile(context);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (photoFile != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    photoUri = AztFileProvider.getUriForFile(context,
                            context.getPackageName() + ".azt.fileprovider",
                            photoFile);
                } else {
                    photoUri = Uri.fromFile(photoFile);
                }
            }
            // If file creation failed, photoUri is null here and the camera still starts. The
            // result comes back under CAMERA_REQUEST_CODE.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            // Lets the camera app write into the Uri it was given, which matters for the content
            // Uri.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            ((Activity) context).startActivityForResult(intent, AztInnerParams.CAMERA_REQUEST_CODE);
        }

        return photoUri;
    }

    /**
     * The name only resolves to the second, so two calls within the same second return the same
     * path. mkdir creates only the Pictures folder itself, not missing parents.
     */
    public static File createImageFile(Context context) throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(new Date());
        File storageDir =
                context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (!storageDir.exists()) {
            storageDir.mkdir();
        }
        return new File(storageDir, timeStamp + ".png");
    }

    /**
     * Unlike the picker in AztImageUtils, this one shows a preview and passes only the request
     * code.
     */
    public static void openAlbum(Context context) {
        // The selection comes back under PICKER_REQUEST_CODE, limited to one JPEG or PNG.
        Matisse.from((Activity) context)
                .choose(MimeType.of(MimeType.JPEG, MimeType.PNG))
                .countable(true)
                .maxSelectable(1)
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.85f)
                .imageEngine(new GlideEngine())
                .addFilter(new ImageFilter())
                .showSingleMediaType(true)
                .captureStrategy(new CaptureStrategy(true, context.getPackageName() + ".azt.fileprovider"))
                .showPreview(true)
                .forResult(AztInnerParams.PICKER_REQUEST_CODE);
    }

}

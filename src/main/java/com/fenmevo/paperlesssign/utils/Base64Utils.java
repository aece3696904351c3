package com.fenmevo.paperlesssign.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Bitmap <-> base64 text
 */
public class Base64Utils {

    /**
     * Decodes base64 image text; a "data:image/...;base64," prefix, as the page's canvas gives,
     * is dropped first. Returns null when the bytes are no image.
     */
    public static Bitmap baseToBitmap(String base64) {
        String data = base64;
        if (data.startsWith("data:") && data.contains(",")) {
            data = data.substring(data.indexOf(",") + 1);
        }
        byte[] bytes = Base64.decode(data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * JPEG at quality 100, base64 without line breaks.
     */
    public static String bitmapToBase(Bitmap bitmap) {
        return bitmapToBase(bitmap, Bitmap.CompressFormat.JPEG);
    }

    public static String bitmapToBase(Bitmap bitmap, Bitmap.CompressFormat format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * The whole file as UTF-8 text (e.g. a base64 file written by AztImageUtils.saveImage);
     * "" when it cannot be read.
     */
    public static String readFile(String path) {
        try (FileInputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}

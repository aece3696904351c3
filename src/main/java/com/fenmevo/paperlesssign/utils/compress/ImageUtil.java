/*
 * Shrinks a photo file into a new file on disk. compressImage creates the target folder, gets the
 * bitmap from decodeSampledBitmapFromFile and writes it compressed. The decoder first reads only
 * the bounds and compares the upright size, based on EXIF orientation, with the box. It then picks
 * a power-of-two sample size, decodes, and rotates and scales with one matrix.
 */
package com.fenmevo.paperlesssign.utils.compress;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩
 */
public class ImageUtil {

    /**
     * Decodes imageFile no larger than needed, turns it upright by its EXIF orientation (90, 180,
     * 270), scales it down to fit reqWidth x reqHeight keeping its aspect ratio, and writes it to
     * destinationPath in the given format and quality.
     */
    public static File compressImage(File imageFile, int reqWidth, int reqHeight, Bitmap.CompressFormat compressFormat,
                                     int quality, String destinationPath) throws IOException {
        File destFile = new File(destinationPath);
        File parent = destFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        Bitmap bitmap = decodeSampledBitmapFromFile(imageFile, reqWidth, reqHeight);
        try (FileOutputStream out = new FileOutputStream(destFile)) {
            bitmap.compress(compressFormat, quality, out);
            out.flush();
        }
        return destFile;
    }

    private static Bitmap decodeSampledBitmapFromFile(File imageFile, int reqWidth, int reqHeight) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Bounds-only pass: fills outWidth and outHeight without allocating pixels.
        BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
        int rotation = exifRotation(imageFile);
        // Compare with the upright size, so a portrait photo stored sideways fits the same box.
        boolean sideways = rotation == 90 || rotation == 270;
        int width = sideways ? options.outHeight : options.outWidth;
        int height = sideways ? options.outWidth : options.outHeight;
        // Sampling only gets cheaply close to the box; the exact fit comes from the matrix scale
        // below.
        options.inSampleSize = calculateInSampleSize(width, height, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
        if (bitmap == null) {
            throw new IOException("Cannot decode image: " + imageFile.getAbsolutePath());
        }
        Matrix matrix = new Matrix();
        if (rotation != 0) {
            matrix.postRotate(rotation);
        }
        int uprightWidth = sideways ? bitmap.getHeight() : bitmap.getWidth();
        int uprightHeight = sideways ? bitmap.getWidth() : bitmap.getHeight();
        // Never enlarges. For example, an upright 2000x1500 bitmap in a 1000x1000 box gives
        // min(0.5, 0.667) = 0.5, so the result is 1000x750.
        float scale = Math.min(1f, Math.min((float) reqWidth / uprightWidth, (float) reqHeight / uprightHeight));
        if (scale < 1f) {
            matrix.postScale(scale, scale);
        }
        // Skips the copy when neither rotation nor scaling is needed.
        if (matrix.isIdentity()) {
            return bitmap;
        }
        // Rotation and scale are applied in one pass; filter=true smooths the scaled pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    // Largest power of two that keeps both sides at least the requested size.
    private static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            // Example: 4000x3000 into 1000x1000 gives halves of 2000 and 1500. Both are at least
            // 1000, so the size becomes 2. Then 1500/2 = 750 is below 1000 and the loop stops, so
            // the file is decoded at 2000x1500.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    private static int exifRotation(File imageFile) throws IOException {
        int orientation = new ExifInterface(imageFile.getAbsolutePath())
                .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        // Mirrored and transposed orientations fall through to 0 and are left as stored.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }
}

/*
 * Checks a picked album item in three steps: format, then a positive size, then a header-only
 * decode. It returns the error message for the first step that fails, or null when the image is
 * usable.
 */
package com.fenmevo.paperlesssign.utils.file;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.fenmevo.paperlesssign.customer.matisse.MimeType;
import com.fenmevo.paperlesssign.customer.matisse.filter.Filter;
import com.fenmevo.paperlesssign.customer.matisse.internal.entity.Item;

import java.io.InputStream;

/**
 * 相册选择过滤：只接受可读取的 JPG/PNG 图片
 */
public class ImageFilter extends Filter {

    @Override
    public String filter(Context context, Item item) {
        // The item passes this step when either MimeType.JPEG or MimeType.PNG accepts its MIME
        // type and display name.
        if (!MimeType.JPEG.matches(item.getMimeType(), item.getDisplayName())
                && !MimeType.PNG.matches(item.getMimeType(), item.getDisplayName())) {
            return "仅支持JPG、PNG格式的图片";
        }
        if (item.getSize() <= 0) {
            return "图片为空，请重新选择";
        }
        // 只读图片尺寸，读不出即视为损坏
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding reads the header without allocating pixels, so even a large photo
        // costs almost nothing to check.
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(item.getUri())) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            return "图片无法读取，请重新选择";
        }
        // Non-positive bounds mean the decoder found no image header, even though the stream
        // opened.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return "图片无法读取，请重新选择";
        }
        // Null means accepted; every rejection above returns the text to show instead.
        return null;
    }
}

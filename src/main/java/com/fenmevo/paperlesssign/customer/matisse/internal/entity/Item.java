/*
 * Immutable record of one image, holding its MediaStore id, content Uri, MIME type, byte size and
 * display name; the picker builds these from query rows and compares them by Uri.
 */
package com.fenmevo.paperlesssign.customer.matisse.internal.entity;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 相册中的一张图片
 */
public class Item {
    /**
     * The picker uses -1 for a freshly captured photo that was not read from MediaStore.
     */
    private final long id;
    private final Uri uri;
    private final String mimeType;
    private final long size;
    private final String displayName;

    public Item(long id, Uri uri, String mimeType, long size, String displayName) {
        this.id = id;
        this.uri = uri;
        this.mimeType = mimeType;
        this.size = size;
        this.displayName = displayName;
    }

    /**
     * 由 MediaStore.Images 的一行生成（需含 _ID、MIME_TYPE、SIZE、DISPLAY_NAME 列）
     */
    public static Item valueOf(Cursor cursor) {
        long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
        return new Item(id,
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id),
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE)),
                cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE)),
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME)));
    }

    public long getId() {
        return id;
    }

    public Uri getUri() {
        return uri;
    }

    public String getMimeType() {
        return mimeType;
    }

    public long getSize() {
        return size;
    }

    public String getDisplayName() {
        return displayName;
    }
}

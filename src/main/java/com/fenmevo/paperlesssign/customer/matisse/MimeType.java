/*
 * Lists the picker's image types with their MIME names and file extensions; matches decides by
 * MIME type when one is given and by extension otherwise.
 */
package com.fenmevo.paperlesssign.customer.matisse;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * 可选择的图片类型：MIME 名称及文件后缀
 */
public enum MimeType {
    JPEG("image/jpeg", "jpg", "jpeg"),
    PNG("image/png", "png");

    private final String mimeTypeName;
    private final Set<String> extensions;

    MimeType(String mimeTypeName, String... extensions) {
        this.mimeTypeName = mimeTypeName;
        // Copied into an unmodifiable set, so getExtensions cannot be changed.
        this.extensions = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(extensions)));
    }

    public static Set<MimeType> of(MimeType type, MimeType... rest) {
        // The EnumSet iterates in declaration order, JPEG before PNG.
        return EnumSet.of(type, rest);
    }

    public String getMimeTypeName() {
        return mimeTypeName;
    }

    public Set<String> getExtensions() {
        return extensions;
    }

    /**
     * 以 MIME 名称判断；没有 MIME 时按文件后缀判断
     */
    public boolean matches(String mimeType, String fileName) {
        if (mimeType != null && !mimeType.isEmpty()) {
            // Case-insensitive, so "IMAGE/PNG" matches PNG; a non-empty MIME decides alone, and
            // the file name is ignored.
            return mimeTypeName.equalsIgnoreCase(mimeType);
        }
        if (fileName == null) {
            return false;
        }
        int dot = fileName.lastIndexOf('.');
        // Uses the lowercased text after the last dot, so "a.b.JPG" gives "jpg" and matches JPEG;
        // no dot, or a trailing dot, gives false.
        return dot >= 0 && extensions.contains(fileName.substring(dot + 1).toLowerCase(Locale.ROOT));
    }

    @Override
    public String toString() {
        return mimeTypeName;
    }
}

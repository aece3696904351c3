/*
 * Groups Android permission names into arrays that callers pass to
 * XXPermissions.permission(String[]). The storage group asks for external storage read and write
 * together.
 */
package com.fenmevo.paperlesssign.permissions;

import android.Manifest;

/**
 * 权限常量。
 */
public final class Permission {

    private Permission() {
    }

    public static final class Group {

        private Group() {
        }

        // 存储权限
        public static final String[] STORAGE = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }
}

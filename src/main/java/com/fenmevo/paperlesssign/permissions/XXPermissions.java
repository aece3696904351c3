/*
 * Collects permission names through a builder and requests them. with() creates the builder,
 * permission() adds names without duplicates, and request() splits the names by their current
 * grant state. If every name is granted, the callback runs at once with all set to true. Otherwise
 * the granted part and the callback are registered with PermissionActivity, which is started to
 * ask for the rest and reports later.
 */
package com.fenmevo.paperlesssign.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限申请：已授予的直接返回，其余交给透明的 PermissionActivity 向用户申请。
 */
public final class XXPermissions {

    private final Context context;
    /**
     * Keeps insertion order and holds no duplicates, because every add goes through
     * permission(String).
     */
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Context context) {
        this.context = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public XXPermissions permission(String permission) {
        if (!permissions.contains(permission)) {
            permissions.add(permission);
        }
        return this;
    }

    public XXPermissions permission(String[] permissions) {
        for (String permission : permissions) {
            permission(permission);
        }
        return this;
    }

    public void request(OnPermission callback) {
        List<String> granted = new ArrayList<>();
        ArrayList<String> needAsk = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            } else {
                needAsk.add(permission);
            }
        }
        // This also covers the case where no permission was added: hasPermission then gets an
        // empty list and true.
        if (needAsk.isEmpty()) {
            callback.hasPermission(granted, true);
            return;
        }
        // 未授予的权限由 PermissionActivity 申请，结果回到 callback
        int requestId = PermissionActivity.addRequest(granted, callback);
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra(PermissionActivity.EXTRA_REQUEST_ID, requestId);
        intent.putStringArrayListExtra(PermissionActivity.EXTRA_PERMISSIONS, needAsk);
        // Starting an activity from a non-activity context, such as the application, needs the
        // new-task flag.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}

/*
 * Runs one permission request for XXPermissions and passes the outcome back to the waiting
 * callback. The caller first stores the already-granted list and the callback with addRequest. It
 * puts the returned id and the permissions to ask into the launching intent. onCreate asks the
 * system. onRequestPermissionsResult takes the stored entry by that id, sorts each asked
 * permission into granted or denied, calls the callback and finishes. The map is static, so an
 * entry outlives an activity instance that is recreated.
 */
package com.fenmevo.paperlesssign.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 透明界面：在 onCreate 中申请 intent 里的权限，把结果交回等待的 OnPermission 后关闭。
 */
public class PermissionActivity extends Activity {

    static final String EXTRA_REQUEST_ID = "request_id";
    static final String EXTRA_PERMISSIONS = "permissions";

    private static final int REQUEST_CODE = 1024;

    // 等待结果的申请：请求 id -> 申请前已授予的权限与回调
    private static final Map<Integer, PendingRequest> PENDING = new HashMap<>();
    /**
     * Ids start at 1, so the default of 0, read when the intent has no id, never matches a stored
     * request.
     */
    private static int nextId = 1;

    private static final class PendingRequest {
        final List<String> granted;
        final OnPermission callback;

        PendingRequest(List<String> granted, OnPermission callback) {
            this.granted = granted;
            this.callback = callback;
        }
    }

    /**
     * Synchronized together with takeRequest, so ids stay unique and the map is never changed from
     * two threads at once.
     */
    static synchronized int addRequest(List<String> granted, OnPermission callback) {
        int id = nextId++;
        PENDING.put(id, new PendingRequest(granted, callback));
        return id;
    }

    /**
     * Removes the entry as it reads it, so each stored callback is handed out at most once.
     */
    private static synchronized PendingRequest takeRequest(int id) {
        return PENDING.remove(id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 重建时系统仍会把上一次申请的结果交给新实例，不再重复申请
        if (savedInstanceState == null) {
            ArrayList<String> permissions = getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS);
            requestPermissions(permissions.toArray(new String[0]), REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE) {
            return;
        }
        PendingRequest request = takeRequest(getIntent().getIntExtra(EXTRA_REQUEST_ID, 0));
        if (request == null) {
            finish();
            return;
        }
        // Copies the list so the stored one is left unchanged; permissions granted before launch
        // are reported together with the newly granted ones.
        List<String> granted = new ArrayList<>(request.granted);
        List<String> denied = new ArrayList<>();
        // 申请被打断时 grantResults 为空，未返回结果的权限都算拒绝
        List<String> asked = getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS);
        for (String permission : asked) {
            int index = indexOf(permissions, permission);
            // Results are matched by name, not by position; a permission absent from the result,
            // or past the end of grantResults, counts as denied.
            if (index >= 0 && index < grantResults.length && grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            } else {
                denied.add(permission);
            }
        }
        // Both callbacks can run for one request. For example, asking for read and write with only
        // read granted calls hasPermission([read], false) and then noPermission([write], never).
        if (!granted.isEmpty()) {
            request.callback.hasPermission(granted, denied.isEmpty());
        }
        if (!denied.isEmpty()) {
            boolean never = false;
            for (String permission : denied) {
                // A false rationale flag for any one denied permission sets never for the whole
                // denied list.
                if (!shouldShowRequestPermissionRationale(permission)) {
                    never = true;
                }
            }
            request.callback.noPermission(denied, never);
        }
        finish();
    }

    /**
     * Linear search using equals; returns -1 when the value is not in the array.
     */
    private static int indexOf(String[] array, String value) {
        for (int i = 0; i < array.length; i++) {
            if (array[i].equals(value)) {
                return i;
            }
        }
        return -1;
    }
}

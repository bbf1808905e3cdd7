/*
 * Replacement for the com.luopingelec.permission helper, which no registry serves: runtime
 * permissions over the platform's calls. A request asks only for the permissions not yet held;
 * the screen forwards the platform's answer (notifyPermissionsChange, also named
 * onRequestPermissionsResult), which goes to the callback of the pending request. The callers
 * use two sets of names (request / requestPermissions); both do the same.
 */
package com.luopingelec.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionManager {

    private static final int REQUEST_CODE = 0x5e1;
    private static final PermissionManager INSTANCE = new PermissionManager();

    private PermissionCallback pending;

    public static PermissionManager getInstance() {
        return INSTANCE;
    }

    public boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    public void request(Activity activity, String[] permissions, PermissionCallback callback) {
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (!hasPermission(activity, permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            pending = null;
            if (callback != null) {
                callback.onGranted();
            }
            return;
        }
        pending = callback;
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
    }

    public void requestPermissions(Activity activity, String[] permissions,
                                   PermissionCallback callback) {
        request(activity, permissions, callback);
    }

    /** Asks for every permission the app's manifest declares. */
    public void requestPermissions(Activity activity, PermissionCallback callback) {
        String[] declared = null;
        try {
            declared = activity.getPackageManager().getPackageInfo(activity.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions;
        } catch (PackageManager.NameNotFoundException e) {
            // no package info: nothing declared to ask for
        }
        request(activity, declared == null ? new String[0] : declared, callback);
    }

    /** An empty answer (the request was interrupted) ends the request with no callback. */
    public void notifyPermissionsChange(String[] permissions, int[] grantResults) {
        PermissionCallback callback = pending;
        pending = null;
        if (callback == null || grantResults.length == 0) {
            return;
        }
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                callback.onDenied(permissions[i]);
                return;
            }
        }
        callback.onGranted();
    }

    public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
        notifyPermissionsChange(permissions, grantResults);
    }
}

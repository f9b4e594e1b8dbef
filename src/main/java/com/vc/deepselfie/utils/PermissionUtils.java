package com.vc.deepselfie.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

public class PermissionUtils {

    /**
     * Runs the runnable at once when every permission is granted. Otherwise the permissions are
     * requested, and the activity's onRequestPermissionsResult runs it for that request code.
     */
    public static void askPermission(Activity activity, String[] permissions, int requestCode, Runnable runnable) {
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                // One missing permission requests the whole list again, not only the missing ones.
                activity.requestPermissions(permissions, requestCode);
                return;
            }
        }
        runnable.run();
    }
}

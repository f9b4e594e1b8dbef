/*
 * Starts the system image picker or the camera for a result. The result comes back to the
 * activity's onActivityResult under the given request code.
 */
package com.vc.deepselfie.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.vc.deepselfie.consts.AppConst;

import java.io.File;

public class ActionUtils {

    public static void startImageContentAction(Activity activity, int requestCode) {
        // Any image type may be picked. The chosen content comes back in the result intent.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /** The camera app writes its photo to AppConst.CAMERA_TMP_IMAGE_PATH. */
    public static void startCamera(Activity activity, int requestCode) {
        File file = new File(AppConst.CAMERA_TMP_IMAGE_PATH);
        // Creates the app folder first so the camera app has somewhere to write the file.
        file.getParentFile().mkdirs();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        activity.startActivityForResult(intent, requestCode);
    }
}

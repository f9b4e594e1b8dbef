/*
 * Holds the log tag used by FaceNN, BitmapUtils and CameraView.
 */
package com.vc.deepselfie.utils;

public class Common {
    public static final String TAG = "DeepSelfie";
}

/*
 * Wraps an MNN face detector that is created asynchronously in image mode. initialize must run
 * first. Until its listener delivers the detector, getDetectionReport returns null.
 */
package com.vc.deepselfie.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.alibaba.android.mnnkit.actor.FaceDetector;
import com.alibaba.android.mnnkit.entity.FaceDetectionReport;
import com.alibaba.android.mnnkit.entity.MNNFlipType;
import com.alibaba.android.mnnkit.intf.InstanceCreatedListener;
import com.vc.deepselfie.utils.Common;

public class FaceNN {
    private FaceDetector faceDetector;

    public void initialize(Context context) {
        FaceDetector.FaceDetectorCreateConfig config = new FaceDetector.FaceDetectorCreateConfig();
        config.mode = FaceDetector.FaceDetectMode.MOBILE_DETECT_MODE_IMAGE;
        // Returns at once. faceDetector is set later on success, so calls made in between see
        // null.
        FaceDetector.createInstanceAsync(context, config, new InstanceCreatedListener<FaceDetector>() {
            @Override
            public void onSucceeded(FaceDetector detector) {
                faceDetector = detector;
            }

            @Override
            public void onFailed(int code, Error error) {
                // On failure only a log line is written, and faceDetector stays null, so every
                // later report is null.
                Log.e(Common.TAG, "create face detetector failed: " + error);
            }
        });
    }

    /** Returns null until the detector has been created. */
    public FaceDetectionReport[] getDetectionReport(Bitmap bitmap) {
        if (faceDetector == null) {
            return null;
        }
        // Runs detection on the whole bitmap with no flip and returns one report per face found.
        return faceDetector.inference(bitmap, 0, 0, 0, MNNFlipType.FLIP_NONE);
    }
}

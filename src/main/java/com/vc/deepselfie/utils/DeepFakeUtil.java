package com.vc.deepselfie.utils;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.hardware.Camera;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class DeepFakeUtil {
    // The 11 landmarks of the 106 key points that the swapper aligns: the jaw line, the eye
    // corners, the nose tip and the mouth corners.
    private static final int[] FEATURE_POINTS = {0, 8, 16, 24, 32, 52, 55, 58, 61, 46, 84};

    /**
     * Key points are interleaved x, y pairs: {x0, y0, x1, y1} gives two points, and an odd
     * trailing value is dropped.
     */
    public static PointF[] convertPoints(float[] keyPoints) {
        PointF[] points = new PointF[keyPoints.length / 2];
        for (int i = 0; i < points.length; i++) {
            points[i] = new PointF(keyPoints[2 * i], keyPoints[2 * i + 1]);
        }
        return points;
    }

    public static PointF[] getFeaturePoints(PointF[] points) {
        PointF[] features = new PointF[FEATURE_POINTS.length];
        for (int i = 0; i < features.length; i++) {
            // points must hold at least 85 entries, since the highest index used is 84.
            features[i] = points[FEATURE_POINTS[i]];
        }
        return features;
    }

    /** Turns an NV21 preview frame into an ARGB bitmap of the camera's preview size. */
    public static Bitmap convertStream2Bitmap(Camera camera, byte[] nv21) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 is a full Y plane followed by a half-size interleaved VU plane, so 640 x 480 needs
        // 720 rows of 640 single bytes.
        Mat yuv = new Mat(size.height * 3 / 2, size.width, CvType.CV_8UC1);
        yuv.put(0, 0, nv21);
        Mat rgba = new Mat();
        Imgproc.cvtColor(yuv, rgba, Imgproc.COLOR_YUV2RGBA_NV21);
        Bitmap bitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(rgba, bitmap);
        // Mat memory is native and is freed here; the bitmap already holds its own copy of the
        // pixels.
        yuv.release();
        rgba.release();
        return bitmap;
    }
}

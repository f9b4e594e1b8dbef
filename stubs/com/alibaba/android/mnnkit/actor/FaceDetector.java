// Stand-in for the MNN kit's native face detector. It takes the face to be the bounding box of
// the pixels that differ clearly from the top-left corner colour, and lays the 106 key points on
// an ellipse inside that box. Orientation and flip are not applied.
package com.alibaba.android.mnnkit.actor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.android.mnnkit.entity.FaceDetectionReport;
import com.alibaba.android.mnnkit.entity.MNNCVImageFormat;
import com.alibaba.android.mnnkit.entity.MNNFlipType;
import com.alibaba.android.mnnkit.intf.InstanceCreatedListener;

public class FaceDetector {
    private static final int THRESHOLD = 40;

    public enum FaceDetectMode {
        MOBILE_DETECT_MODE_VIDEO, MOBILE_DETECT_MODE_IMAGE
    }

    public static class FaceDetectorCreateConfig {
        public FaceDetectMode mode;
    }

    /**
     * The config and its mode go unread here, unlike the kit, which sets its detection mode from
     * them; onFailed is never called.
     */
    public static void createInstanceAsync(Context context, FaceDetectorCreateConfig config,
                                           final InstanceCreatedListener<FaceDetector> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onSucceeded(new FaceDetector()));
    }

    public FaceDetectionReport[] inference(Bitmap bitmap, long detectConfig, int inAngle, int outAngle, MNNFlipType flip) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        int[] diff = new int[w * h];
        for (int i = 0; i < px.length; i++) {
            int d = 0;
            for (int shift = 0; shift <= 16; shift += 8) {
                d = Math.max(d, Math.abs(((px[i] >> shift) & 0xff) - ((px[0] >> shift) & 0xff)));
            }
            diff[i] = d;
        }
        return report(diff, w, h);
    }

    public FaceDetectionReport[] inference(byte[] nv21, int width, int height, MNNCVImageFormat format,
                                           long detectConfig, int inAngle, int outAngle, MNNFlipType flip) {
        int[] diff = new int[width * height];
        for (int i = 0; i < diff.length; i++) {
            diff[i] = Math.abs((nv21[i] & 0xff) - (nv21[0] & 0xff));
        }
        return report(diff, width, height);
    }

    private static FaceDetectionReport[] report(int[] diff, int w, int h) {
        int left = w, top = h, right = -1, bottom = -1;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (diff[y * w + x] > THRESHOLD) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (right < 0) {
            return new FaceDetectionReport[0];
        }
        FaceDetectionReport report = new FaceDetectionReport();
        report.rect = new Rect(left, top, right + 1, bottom + 1);
        report.keyPoints = new float[212];
        for (int i = 0; i < 106; i++) {
            double angle = 2 * Math.PI * i / 106;
            report.keyPoints[2 * i] = (float) (report.rect.exactCenterX() + Math.cos(angle) * report.rect.width() / 2);
            report.keyPoints[2 * i + 1] = (float) (report.rect.exactCenterY() + Math.sin(angle) * report.rect.height() / 2);
        }
        return new FaceDetectionReport[]{report};
    }

    /**
     * Does nothing here, whereas the kit's release frees its native detector.
     */
    public void release() {
    }
}

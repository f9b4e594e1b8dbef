// Stand-in for the native face swapper: it moves each face rectangle's content, resized, into the
// other rectangle. The key points are not used.
package com.pixeleyes.faceswap;

import android.graphics.Bitmap;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.MatOfRect;
import org.opencv.core.Rect;
import org.opencv.imgproc.Imgproc;

import java.lang.reflect.Field;

public class IFaceSwapper {

    /** Swaps the two faces of the merged RGBA image in place. */
    public static void swapFaces(long mat, long rects, long points) {
        Mat image = new Mat(mat);
        MatOfRect faces = MatOfRect.fromNativeAddr(rects);
        Rect[] r = faces.toArray();
        Mat first = image.submat(r[0]).clone();
        paste(image.submat(r[1]), image, r[0]);
        paste(first, image, r[1]);
        release(image);
        release(faces);
    }

    /** Puts the source face (rect 1, shifted left by the target's width) into rect 0 of the target. */
    public static void realtimeProcess(Bitmap target, Bitmap source, Bitmap out, long mat, long rects, long points) {
        Mat image = new Mat(mat);
        MatOfRect faces = MatOfRect.fromNativeAddr(rects);
        Rect[] r = faces.toArray();
        Mat src = new Mat();
        Utils.bitmapToMat(source, src);
        paste(src.submat(new Rect(r[1].x - target.getWidth(), r[1].y, r[1].width, r[1].height)), image, r[0]);
        release(image);
        release(faces);
    }

    private static void paste(Mat face, Mat image, Rect into) {
        Mat resized = new Mat();
        Imgproc.resize(face, resized, into.size());
        resized.copyTo(image.submat(into));
    }

    // The wrappers must not free the caller's Mats when they are finalized.
    private static void release(Mat wrapper) {
        try {
            Field field = Mat.class.getField("nativeObj");
            field.setAccessible(true);
            field.setLong(wrapper, 0);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

// Stand-in for OpenCV's Android Utils: copies ARGB_8888 pixels to and from an RGBA CV_8UC4 Mat.
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

/**
 * Converts Bitmap ARGB ints to RGBA bytes and back; unlike OpenCV, matToBitmap checks neither the
 * Mat's type nor its size against the bitmap.
 */
public class Utils {
    public static void bitmapToMat(Bitmap bitmap, Mat mat) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        byte[] rgba = new byte[px.length * 4];
        for (int i = 0; i < px.length; i++) {
            rgba[4 * i] = (byte) (px[i] >> 16);
            rgba[4 * i + 1] = (byte) (px[i] >> 8);
            rgba[4 * i + 2] = (byte) px[i];
            rgba[4 * i + 3] = (byte) (px[i] >>> 24);
        }
        mat.create(h, w, CvType.CV_8UC4);
        mat.put(0, 0, rgba);
    }

    public static void matToBitmap(Mat mat, Bitmap bitmap) {
        byte[] rgba = new byte[(int) mat.total() * 4];
        mat.get(0, 0, rgba);
        int[] px = new int[rgba.length / 4];
        for (int i = 0; i < px.length; i++) {
            px[i] = (rgba[4 * i + 3] & 0xff) << 24 | (rgba[4 * i] & 0xff) << 16
                    | (rgba[4 * i + 1] & 0xff) << 8 | (rgba[4 * i + 2] & 0xff);
        }
        bitmap.setPixels(px, 0, mat.cols(), 0, 0, mat.cols(), mat.rows());
    }
}

/*
 * Groups bitmap helpers for loading from assets, downscaling, fixing EXIF rotation, saving as PNG
 * and joining two bitmaps side by side. Failures are logged under Common.TAG and do not throw:
 * loading gives null, rotation keeps the input, and saving writes nothing.
 */
package com.vc.deepselfie.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {
    private static final int MAX_SIZE = 1024;

    /**
     * Returns null when the asset cannot be opened. The stream is closed either way.
     */
    public static Bitmap getBitmapFromAsset(Context context, String path) {
        try (InputStream stream = context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(stream);
        } catch (IOException e) {
            Log.e(Common.TAG, Log.getStackTraceString(e));
            return null;
        }
    }

    /** Scales the bitmap down so that its longer side is at most MAX_SIZE, keeping its aspect. */
    public static Bitmap getResizedBitmap(Bitmap bitmap) {
        // For example, 4000 × 3000 gives scale 1024 / 4000 = 0.256 and a result of 1024 × 768.
        float scale = (float) MAX_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight());
        // Never upscales. A bitmap already within the limit is returned as the same instance.
        if (scale >= 1) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
    }

    /** Turns the bitmap upright by the EXIF orientation of the file it was read from. */
    public static Bitmap checkImageRotation(String path, Bitmap bitmap) {
        try {
            // A file without the tag counts as normal, and the bitmap comes back untouched.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three pure rotations are handled. Mirrored or transposed orientations map
            // to 0 and are left as they are.
            int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
            if (degrees == 0) {
                return bitmap;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            // The rotated copy swaps width and height for 90 and 270 degrees.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (IOException e) {
            Log.e(Common.TAG, Log.getStackTraceString(e));
            return bitmap;
        }
    }

    public static void saveBitmap(String path, Bitmap bitmap) {
        // Creates the parent folders first. PNG is lossless, so the quality value 100 has no
        // effect.
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e(Common.TAG, Log.getStackTraceString(e));
        }
    }

    /** Puts the target on the left and the source on its right, as tall as the taller one. */
    public static Bitmap mergeBitmap(Bitmap target, Bitmap source) {
        // For example, a 300 × 400 target and a 200 × 500 source give 500 × 500, with the source
        // at x = 300. Space under the shorter one stays transparent.
        Bitmap merged = Bitmap.createBitmap(target.getWidth() + source.getWidth(),
                Math.max(target.getHeight(), source.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(merged);
        canvas.drawBitmap(target, 0, 0, null);
        canvas.drawBitmap(source, target.getWidth(), 0, null);
        return merged;
    }
}

/*
 * Draws the text watermark directly onto a mutable bitmap.
 */
package com.vc.deepselfie.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class BitmapDrawUtils {

    /** Draws the app's watermark onto the bottom left of the bitmap itself. */
    public static void doStampOn(Bitmap bitmap) {
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setShadowLayer(2, 1, 1, Color.BLACK);
        // Text is one twelfth of the height, for example 50 px on a 600 px image, but never below
        // 12 px.
        paint.setTextSize(Math.max(12, bitmap.getHeight() / 12f));
        // Both the left margin and the gap under the baseline are half the text size.
        canvas.drawText("DeepSelfie", paint.getTextSize() / 2, bitmap.getHeight() - paint.getTextSize() / 2, paint);
    }
}

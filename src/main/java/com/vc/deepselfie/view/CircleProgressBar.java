/*
 * Draws a grey full ring with a red arc over it that grows clockwise from the top in proportion to
 * the progress.
 */
package com.vc.deepselfie.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A ring that fills clockwise with the recording progress, in percent. */
public class CircleProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float progress;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8);
    }

    /** May be called off the UI thread. */
    public void setProgress(float percent) {
        // Expects 0 to 100. postInvalidate queues a redraw from any thread.
        progress = percent;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insets the oval by the stroke width so the stroke is not clipped at the view's edges.
        float inset = paint.getStrokeWidth();
        paint.setColor(Color.DKGRAY);
        canvas.drawArc(inset, inset, getWidth() - inset, getHeight() - inset, 0, 360, false, paint);
        paint.setColor(Color.RED);
        // Starts at -90 degrees, which is the top. For example, progress 25 sweeps 90 degrees to
        // the right-hand side.
        canvas.drawArc(inset, inset, getWidth() - inset, getHeight() - inset, -90, 360 * progress / 100, false, paint);
    }
}

/*
 * Replaces SurfaceView's holder under Robolectric with one whose lockCanvas draws into a fixed
 * 90x120 bitmap, so code that draws on the surface leaves pixels a test can read from
 * holder.screen.
 */
package com.vc.deepselfie;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/** The host's surface: Robolectric's holder locks no canvas, this one locks one over a bitmap. */
@Implements(SurfaceView.class)
public class ShadowDrawingSurfaceView extends ShadowSurfaceView {
    /**
     * One holder per view, so every getHolder call and every lock reach the same bitmap, and
     * drawings pile up on it.
     */
    final DrawingHolder holder = new DrawingHolder();

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    static class DrawingHolder extends FakeSurfaceHolder {
        final Bitmap screen = Bitmap.createBitmap(90, 120, Bitmap.Config.ARGB_8888);

        @Override
        public Canvas lockCanvas() {
            return new Canvas(screen);
        }
    }
}

/*
 * Builds the inputs the activity tests feed in and undoes the state they leave behind. Static
 * fields in Session and DeepSelfiePhoto and the saved face file outlive a test, so reset restores
 * them. Images are grey with an optional green oval, a contrast the FaceDetector here reads as a
 * face or its absence. Gestures go in as raw touch events, and ads are counted from the log.
 */
package com.vc.deepselfie;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.ads.InterstitialAd;
import com.vc.deepselfie.consts.AppConst;
import com.vc.deepselfie.consts.Session;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

/** Inputs that the tests make themselves, and the user's gestures. */
class TestSupport {
    /**
     * Against Color.GRAY (136, 136, 136) its channels differ by 76, 64 and 76, and the largest,
     * 76, is over the detector's threshold of 40.
     */
    static final int FACE = Color.rgb(60, 200, 60);

    static void reset() {
        Session.SUB_MONTH_ACTIVE = false;
        Session.CATEGORY_ID = 0;
        // 256 is what MainActivityTest expects for the gallery choice, so start() opens the
        // gallery picker by default.
        DeepSelfiePhoto.INPUT_SOURCE = 256;
        new File(AppConst.DEFAULT_IMAGE_PATH).delete();
        // Routes ContentResolver calls on the MediaStore authority to MediaScanner.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
    }

    /** The host's media scanner, which turns the file:// Uri of a camera request into content://. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // The method name is ignored; arg becomes the last path segment of
            // EXTERNAL_CONTENT_URI, so "42" yields that Uri with /42 appended.
            out.putParcelable(Intent.EXTRA_STREAM, MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(arg).build());
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Only call answers; the other operations return null or 0 and store nothing.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** A grey picture with a face-shaped oval, or none. */
    static Bitmap picture(int width, int height, boolean withFace) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        if (withFace) {
            Paint paint = new Paint();
            paint.setColor(FACE);
            new Canvas(bitmap).drawOval(width * 0.3f, height * 0.25f, width * 0.7f, height * 0.75f, paint);
        }
        return bitmap;
    }

    /** A fling to the right (or left) across the view. */
    static void swipe(View view, boolean right) {
        long t = SystemClock.uptimeMillis();
        // The pointer travels 290 pixels along y = 100 in three events spread over 20 ms.
        float from = right ? 10 : 300, to = right ? 300 : 10;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (from + to) / 2, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, to, 100, 0));
        // Idling runs the handlers that the gesture posted before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int adsShown() {
        // Each InterstitialAd.show() here logs one line under this tag, so the count is the number
        // of shows since the log was cleared.
        return ShadowLog.getLogsForTag(InterstitialAd.TAG).size();
    }
}

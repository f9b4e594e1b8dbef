/*
 * Drives the live screen in Robolectric with two fake cameras and a shadow surface view that
 * records drawing. It covers the permission request and refusal, swapping a synthetic camera frame
 * into the target image, switching between cameras, and recording a GIF that is passed to the
 * publish screen. Frames reach the screen through the shadow camera's preview callback after the
 * surface callbacks are fired by hand.
 */
package com.vc.deepselfie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.hardware.Camera;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;

import com.vc.deepselfie.consts.AppConst;
import com.vc.deepselfie.view.CameraView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;

/**
 * The shadow surface view keeps the registered holder callbacks and a bitmap of what was drawn,
 * which the tests read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDrawingSurfaceView.class)
public class LiveTest {
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Before
    public void setUp() {
        TestSupport.reset();
        ShadowCamera.clearCameraInfo();
        // Registers each camera with its facing constant as its id, so back is id 0 and front is
        // id 1. The switch test relies on this.
        for (int facing : new int[]{Camera.CameraInfo.CAMERA_FACING_FRONT, Camera.CameraInfo.CAMERA_FACING_BACK}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
    }

    private static DeepSelfieActivity start(boolean granted) {
        // With granted set, permissions are in place before creation, so the screen starts without
        // a request.
        if (granted) {
            shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        }
        return Robolectric.buildActivity(DeepSelfieActivity.class).setup().get();
    }

    private static ShadowDrawingSurfaceView.DrawingHolder holder(View view) {
        return ((ShadowDrawingSurfaceView) Shadow.extract(view)).holder;
    }

    /** Creates the preview surface and sends one camera frame: a bright oval on a dark ground. */
    private static CameraView showFrame(DeepSelfieActivity live) {
        CameraView cameraView = live.findViewById(R.id.camera_view);
        // Firing surfaceCreated on every callback makes CameraView open its camera, which sets
        // realWidth and realHeight.
        for (SurfaceHolder.Callback callback : holder(cameraView).getCallbacks()) {
            callback.surfaceCreated(holder(cameraView));
        }
        int w = cameraView.realWidth, h = cameraView.realHeight;
        // NV21 holds w × h luma bytes followed by w × h / 2 interleaved chroma bytes.
        byte[] nv21 = new byte[w * h * 3 / 2];
        for (int i = 0; i < nv21.length; i++) {
            int x = i % w - w / 2, y = i / w - h / 2;
            // Chroma bytes are 128, which is neutral grey. Luma is 200 where 4x² + 9y²/4 < w²/4,
            // an oval with half-axes w/4 across and w/3 down, and 30 elsewhere.
            nv21[i] = (byte) (i >= w * h ? 128 : 4 * x * x + y * y * 9 / 4 < w * w / 4 ? 200 : 30);
        }
        // Delivers the frame through the camera's preview callback, which is
        // CameraView.onPreviewFrame.
        shadowOf(cameraView.getCamera()).invokePreviewCallback(nv21);
        return cameraView;
    }

    @Test
    public void deniedCameraClosesTheScreen() {
        DeepSelfieActivity live = start(false);
        // Without granted permissions, the screen requests them with request code 10.
        assertEquals(10, shadowOf(live).getLastRequestedPermission().requestCode);
        // Both permissions are reported denied, which must produce the toast and finish the
        // screen.
        live.onRequestPermissionsResult(10, PERMISSIONS, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("Please accept the camera permission!", ShadowToast.getTextOfLatestToast());
        assertTrue(live.isFinishing());
    }

    @Test
    public void grantedCameraSwapsTheFrameFaceIntoTheTarget() {
        DeepSelfieActivity live = start(false);
        // Grants first and then reports the result, just as the system would after the request.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        live.onRequestPermissionsResult(10, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        TestSupport.swipe(live.findViewById(R.id.frameLayout), true);

        CameraView cameraView = showFrame(live);
        assertTrue(shadowOf(cameraView.getCamera()).isPreviewing());
        // Equal red and blue means grey, and more than 150 means the frame's bright oval rather
        // than its dark ground of 30.
        int face = cameraView.mCacheBitmap.getPixel(60, 80);
        // The target's face now holds the frame's bright grey face.
        assertEquals(Color.red(face), Color.blue(face));
        assertTrue(Color.red(face) > 150);
        Bitmap screen = holder(live.findViewById(R.id.surface_view)).screen;
        // The drawn surface shows the same colour at (45, 60).
        assertEquals(face, screen.getPixel(45, 60));
    }

    @Test
    public void switchTurnsBetweenFrontAndBackCamera() {
        DeepSelfieActivity live = start(true);
        CameraView cameraView = showFrame(live);
        // The front camera opens first because surfaceCreated prefers it.
        Camera front = cameraView.getCamera();
        assertTrue(cameraView.isFrontCamera());

        live.findViewById(R.id.camera_switch).performClick();
        // Switching releases the old camera before opening the back one, whose id is 0.
        assertTrue(shadowOf(front).isReleased());
        assertFalse(cameraView.isFrontCamera());
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, ShadowCamera.getLastOpenedCameraId());
        live.findViewById(R.id.camera_switch).performClick();
        assertTrue(cameraView.isFrontCamera());
    }

    @Test
    public void recordingWritesAGifAndPublishesIt() throws Exception {
        // RECORD_TIME is stored as 1 before the screen starts, so the recording uses that value.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("RECORD_TIME", 1).commit();
        DeepSelfieActivity live = start(true);
        TestSupport.swipe(live.findViewById(R.id.frameLayout), true);
        showFrame(live);

        live.findViewById(R.id.recordBtn).performClick();
        Intent publish = null;
        // Polls for up to 200 × 50 ms, or 10 s, idling the main looper each time so that posted
        // work runs, until an activity is started.
        for (int i = 0; i < 200 && publish == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            publish = shadowOf(live).getNextStartedActivity();
        }
        assertEquals(AppConst.GIF_TMP_IMAGE_PATH, publish.getStringExtra("PATH_KEY"));
        byte[] header = new byte[6];
        try (FileInputStream gif = new FileInputStream(AppConst.GIF_TMP_IMAGE_PATH)) {
            gif.read(header);
        }
        // A valid GIF begins with the six ASCII bytes "GIF89a".
        assertEquals("GIF89a", new String(header, "US-ASCII"));
        // When recording ends, the progress ring is hidden and the record button shows again.
        assertEquals(View.GONE, live.findViewById(R.id.circleProgressBar).getVisibility());
        assertEquals(View.VISIBLE, live.findViewById(R.id.recordBtn).getVisibility());

        // Feeds the publish intent to PublishActivity and expects the decoded GIF to be
        // Animatable.
        PublishActivity shown = Robolectric.buildActivity(PublishActivity.class, publish).setup().get();
        assertTrue(((ImageView) shown.findViewById(R.id.publish_image)).getDrawable() instanceof Animatable);
    }
}

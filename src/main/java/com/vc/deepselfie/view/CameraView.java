/*
 * Owns the camera behind a SurfaceView. It opens a camera when the surface is created, preferring
 * the front one, and releases it when the surface goes. Each preview frame is stored in mData,
 * mFrameReady is set, and the frame goes to the PreviewCallback with the preview size and the
 * camera's sensor orientation. The callback also hears the preview size each time a camera opens,
 * before the preview starts. switchCamera swaps facing by releasing and reopening.
 */
package com.vc.deepselfie.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.vc.deepselfie.utils.Common;

import java.io.IOException;

/** Shows the camera preview and hands each preview frame to its PreviewCallback. */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public interface PreviewCallback {
        void onGetPreviewOptimalSize(int width, int height, int format, int cameraId);

        void onPreviewFrame(byte[] nv21, int width, int height, int rotation);
    }

    public Bitmap mCacheBitmap;
    public byte[] mData;
    /**
     * Set on every frame and never cleared in this class, so a reader that wants only new frames
     * has to reset it.
     */
    public boolean mFrameReady;
    public int mChainIdx;
    /**
     * The preview size of the camera opened last. It is updated on each open, including after a
     * switch.
     */
    public int realWidth;
    public int realHeight;

    private Camera camera;
    private Camera.CameraInfo info;
    private PreviewCallback previewCallback;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setPreviewCallback(PreviewCallback callback) {
        previewCallback = callback;
    }

    public Camera getCamera() {
        return camera;
    }

    /**
     * Reads info, which exists only after a camera has been opened, so this needs surfaceCreated
     * to have run.
     */
    public boolean isFrontCamera() {
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /**
     * If no camera faces the other way, the current camera stays open.
     */
    public void switchCamera() {
        int facing = isFrontCamera() ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        int next = findCamera(facing);
        if (next != -1) {
            releaseCamera();
            openCamera(next);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        int front = findCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
        // Uses the first front camera if there is one, otherwise the first back camera.
        openCamera(front != -1 ? front : findCamera(Camera.CameraInfo.CAMERA_FACING_BACK));
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is freed together with the surface, so it reopens only on the next
        // surfaceCreated.
        releaseCamera();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        mData = data;
        mFrameReady = true;
        if (previewCallback != null) {
            // The callback gets the preview size, not the byte length. An NV21 frame holds width ×
            // height × 3 / 2 bytes.
            previewCallback.onPreviewFrame(data, realWidth, realHeight, info.orientation);
        }
    }

    private void openCamera(int id) {
        try {
            // Read once here: each preview frame asks for the facing and the orientation.
            info = cameraInfo(id);
            camera = Camera.open(id);
            Camera.Parameters parameters = camera.getParameters();
            realWidth = parameters.getPreviewSize().width;
            realHeight = parameters.getPreviewSize().height;
            if (previewCallback != null) {
                // Called before the preview starts, so the callback can size its buffers before
                // the first frame arrives.
                previewCallback.onGetPreviewOptimalSize(realWidth, realHeight, parameters.getPreviewFormat(), id);
            }
            camera.setPreviewDisplay(getHolder());
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException e) {
            Log.e(Common.TAG, Log.getStackTraceString(e));
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // The callback is cleared before stop and release, so no frame is delivered for a
            // released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private static int findCamera(int facing) {
        // Returns the lowest id with the wanted facing, or -1 if none matches.
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            if (cameraInfo(id).facing == facing) {
                return id;
            }
        }
        return -1;
    }

    private static Camera.CameraInfo cameraInfo(int id) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(id, info);
        return info;
    }
}

/*
 * Starts the preview when the surface is created and restarts it when the surface changes size or
 * format. TakePhotoActivity's camera parameters are applied before every start.
 */
package com.brarilin.glt.ui.media;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.brarilin.glt.util.LogUtils;

import java.io.IOException;

/**
 * Live preview of a camera the activity opened. It only starts the preview; opening, stopping and
 * releasing the camera stay with the activity.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private final Camera mCamera;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        mCamera = camera;
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // With no surface there is nothing to draw on, so the restart is skipped.
        if (holder.getSurface() == null) return;
        try {
            // The preview is stopped before the parameters are applied again. An error from
            // stopping a preview that was never running is ignored.
            mCamera.stopPreview();
        } catch (Exception ignored) {
        }
        startPreview(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    private void startPreview(SurfaceHolder holder) {
        try {
            mCamera.setPreviewDisplay(holder);
            // Parameters are applied while the preview is stopped, just before it starts.
            TakePhotoActivity.initParams(mCamera);
            mCamera.startPreview();
        } catch (IOException e) {
            // Only an IOException from attaching the display is caught; in that case the preview
            // simply stays off.
            LogUtils.d("wsh", "preview fail " + e.getMessage());
        }
    }
}

/*
 * Ties an already opened camera to this surface view. When the holder reports its surface is
 * created, the view sets the display, rotation and frame callback, starts the preview, and asks
 * for one autofocus. The surface size and destruction callbacks do nothing here. Stopping the
 * preview and releasing the camera are left to whoever opened it.
 */
package com.tortevio.unified.activities.camera;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.PreviewCallback;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows the camera's picture and, once its surface is there, hands each preview frame to the
 * given callback and starts focusing. The screen that opened the camera releases it.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private final Camera camera;
    private final PreviewCallback previewCallback;
    private final AutoFocusCallback autoFocusCallback;

    public CameraPreview(Context context, Camera camera, PreviewCallback previewCallback,
                         AutoFocusCallback autoFocusCallback) {
        super(context);
        this.camera = camera;
        this.previewCallback = previewCallback;
        this.autoFocusCallback = autoFocusCallback;
        // Registering for the holder's callbacks is what makes surfaceCreated run; without it the
        // preview never starts.
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A null camera leaves the surface blank instead of failing.
        if (camera == null)
            return;
        try {
            // If attaching the display fails, the error is only logged and the steps below still
            // run.
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            Log.e("CameraPreview", "No preview display", e);
        }
        // Rotates the shown preview by 90 degrees so a portrait screen shows it upright. The
        // frames given to the callback are not rotated.
        camera.setDisplayOrientation(90);
        camera.setPreviewCallback(previewCallback);
        camera.startPreview();
        // Asks for a single focus pass each time the surface is created. The callback hears once
        // whether it succeeded.
        camera.autoFocus(autoFocusCallback);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}

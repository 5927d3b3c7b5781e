/*
 * Wraps an already opened camera in a SurfaceView that registers itself as its own holder
 * callback. Only when the surface is created does it attach the display, install the frame
 * callback, start the preview and ask for the first focus. Size changes and surface destruction do
 * nothing, so stopping the preview and releasing the camera stay with whoever opened it.
 */
package com.fensarix.qbscan;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows the preview of an opened camera. BarcodeScan stops and releases the camera, so this view
 * only starts it once its surface exists.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private Camera camera;
    private Camera.PreviewCallback previewCallback;
    private Camera.AutoFocusCallback autoFocusCallback;

    public CameraPreview(Context context, Camera camera, Camera.PreviewCallback previewCallback,
                         Camera.AutoFocusCallback autoFocusCallback) {
        super(context);
        this.camera = camera;
        this.previewCallback = previewCallback;
        this.autoFocusCallback = autoFocusCallback;

        // Without this registration surfaceCreated never runs, and the preview never starts.
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // The display has to be set before startPreview. If this throws IOException, the rest
            // of the block is skipped, so the camera neither previews nor focuses.
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(previewCallback);
            camera.startPreview();
            // The first focus request; its callback keeps the focus loop going.
            camera.autoFocus(autoFocusCallback);
        } catch (IOException e) {
            Log.e("CameraPreview", "Cannot set the preview display", e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera may be released already, so it is left alone here.
    }
}

/*
 * Opens the camera that faces the set direction, configures an NV21 preview near 1280x960 with
 * continuous focus where supported, and passes every preview frame to the BarcodeScanningProcessor
 * with the chosen frame size. Calls go in order: start() opens and configures the camera,
 * setPreviewDisplay() attaches a surface and starts the preview, and stop() or release() frees the
 * camera so a later start() can open it again. The methods that touch the camera are synchronized
 * on this object.
 */
package com.dravenix.app.mobile.mlkit;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/** Opens the device camera and hands each preview frame (NV21) to the frame processor. */
public class CameraSource {

    /**
     * Target size for choosePreviewSize; the camera's supported sizes decide what is actually
     * used.
     */
    private static final int REQUESTED_PREVIEW_WIDTH = 1280;
    private static final int REQUESTED_PREVIEW_HEIGHT = 960;

    private final Activity activity;
    private Camera camera;
    private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private BarcodeScanningProcessor frameProcessor;

    public CameraSource(Activity activity, GraphicOverlay overlay) {
        this.activity = activity;
    }

    public void setMachineLearningFrameProcessor(BarcodeScanningProcessor processor) {
        frameProcessor = processor;
    }

    public void setFacing(int facing) {
        this.facing = facing;
    }

    /** Opens the camera and sets the frame callback; the preview itself starts once a surface is given. */
    synchronized void start() throws IOException {
        // A second start() while the camera is open does nothing, so the camera is never opened
        // twice.
        if (camera != null) {
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        int cameraId = -1;
        // Takes the first camera whose facing matches; with none, start() fails with an
        // IOException instead of opening a camera.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                cameraId = i;
                break;
            }
        }
        if (cameraId == -1) {
            throw new IOException("Could not find requested camera.");
        }
        try {
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            throw new IOException("Could not open camera.", e);
        }

        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = choosePreviewSize(parameters.getSupportedPreviewSizes());
        parameters.setPreviewSize(size.width, size.height);
        parameters.setPreviewFormat(ImageFormat.NV21);
        if (parameters.getSupportedFocusModes() != null
                && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        camera.setParameters(parameters);
        // The orientation only turns the on-screen preview; frames still reach the processor in
        // the sensor's layout.
        camera.setDisplayOrientation(displayOrientation(info));

        // Copied out so the callback reports the size the camera was set to, which is the layout
        // of every NV21 buffer it receives.
        final int width = size.width;
        final int height = size.height;
        // Callbacks come on the thread that opened the camera, the main thread here.
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                if (frameProcessor != null) {
                    frameProcessor.process(data, width, height);
                }
            }
        });
    }

    synchronized void setPreviewDisplay(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            return;
        }
        camera.setPreviewDisplay(holder);
        camera.startPreview();
    }

    public synchronized void stop() {
        if (camera != null) {
            // The callback is cleared before release so no frame is delivered for a camera being
            // released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void release() {
        stop();
    }

    /**
     * Takes the size with the smallest summed width and height distance from 1280x960; for example
     * 1280x720 (distance 240) beats 1440x1080 (160+120=280). On a tie the earlier size in the list
     * is kept.
     */
    private Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
        Camera.Size best = sizes.get(0);
        int bestDiff = Integer.MAX_VALUE;
        for (Camera.Size size : sizes) {
            int diff = Math.abs(size.width - REQUESTED_PREVIEW_WIDTH) + Math.abs(size.height - REQUESTED_PREVIEW_HEIGHT);
            if (diff < bestDiff) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }

    /**
     * For a back camera with sensor orientation 90 the result is 90 in portrait (rotation 0) and 0
     * in landscape (rotation 90). A front camera is mirrored, so orientation 270 in portrait gives
     * (360-270)%360 = 90.
     */
    private int displayOrientation(Camera.CameraInfo info) {
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }
}

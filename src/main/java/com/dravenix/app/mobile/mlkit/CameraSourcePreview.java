/*
 * Fills itself with a SurfaceView and links its surface to a CameraSource. The preview starts once
 * the camera is open and the surface exists, whichever comes second: start() attaches the surface
 * when it already exists, otherwise surfaceCreated attaches it later.
 * CameraSource.setPreviewDisplay ignores calls made before the camera is open.
 */
package com.dravenix.app.mobile.mlkit;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;

/** Shows the camera preview on a SurfaceView. */
public class CameraSourcePreview extends ViewGroup {

    private static final String TAG = "CameraSourcePreview";

    private final SurfaceView surfaceView;
    /**
     * Set by the surface callbacks; tells start() whether the surface can be attached now or must
     * wait for surfaceCreated.
     */
    private boolean surfaceAvailable = false;
    private CameraSource cameraSource;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceAvailable = true;
                if (cameraSource != null) {
                    try {
                        cameraSource.setPreviewDisplay(holder);
                    } catch (IOException e) {
                        Log.e(TAG, "Could not start camera preview.", e);
                    }
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Nothing is stopped here; stop() is the only call that releases the camera.
                surfaceAvailable = false;
            }
        });
        addView(surfaceView);
    }

    public void start(CameraSource cameraSource, GraphicOverlay overlay) throws IOException {
        this.cameraSource = cameraSource;
        cameraSource.start();
        if (surfaceAvailable) {
            cameraSource.setPreviewDisplay(surfaceView.getHolder());
        }
    }

    public void stop() {
        if (cameraSource != null) {
            cameraSource.stop();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Every child is stretched to this view's full size, so the preview fills it whatever the
        // frame's aspect ratio.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, 0, right - left, bottom - top);
        }
    }
}

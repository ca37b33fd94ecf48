package com.dravenix.app.mobile.mlkit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** The view drawn above the camera preview. */
public class GraphicOverlay extends View {

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

package com.asha.vrlib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * Stand-in for MD360's GL surface view (com.asha.vrlib, not served): a GLSurfaceView the
 * stand-in MDVRLibrary is built on. No renderer is set, since nothing is drawn.
 */
public class MDGLSurfaceView extends GLSurfaceView {

    public MDGLSurfaceView(Context context) {
        super(context);
    }

    public MDGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

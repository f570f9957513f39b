/*
 * Mode, device, camera-angle and texture-size setters only store their values in this stub, and
 * nothing is ever drawn, whereas MD360 renders the panorama with OpenGL and each of these calls
 * changes what it shows.
 */
package com.asha.vrlib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;

import com.baidu.vr.model.Screen;
import com.baidu.vr.model.Viewer;

/**
 * Stand-in for the forked MD360 panorama renderer (com.asha.vrlib, not served by any registry).
 * It renders nothing: it keeps the modes, camera angle and devices it is set to, hands a video
 * source a real Surface (over a detached SurfaceTexture) and a bitmap source's provider a callback,
 * each once rendering is resumed on the main thread, and passes taps on the GL view on as clicks.
 */
public class MDVRLibrary {

    public interface IOnSurfaceReadyCallback {
        void onSurfaceReady(Surface surface);
    }

    public interface INotSupportCallback {
        void onNotSupport(int mode);
    }

    public interface IGestureListener {
        void onClick(MotionEvent e);
    }

    public interface IBitmapProvider {
        void onProvideBitmap(ITextureCallback callback);
    }

    public interface ITextureCallback {
        void texture(Bitmap bitmap);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int displayMode;
    private int interactiveMode;
    private int projectionMode;
    private boolean antiDistortion;
    private boolean preserveGLThreadOnDetach;
    private float[] cameraAngle = new float[3];
    private Screen screen;
    private Viewer viewer;
    private int textureWidth;
    private int textureHeight;
    private IOnSurfaceReadyCallback surfaceReadyCallback;
    private IBitmapProvider bitmapProvider;
    private Bitmap texture;
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    private boolean resumed;

    private MDVRLibrary(Builder builder, View glView) {
        displayMode = builder.displayMode;
        interactiveMode = builder.interactiveMode;
        projectionMode = builder.projectionMode;
        surfaceReadyCallback = builder.surfaceReadyCallback;
        bitmapProvider = builder.bitmapProvider;
        final IGestureListener gestureListener = builder.gestureListener;
        glView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every ACTION_UP counts as a click here, even one that ends a drag, and drags
                // never turn the camera, unlike the library's touch interactive mode.
                if (event.getActionMasked() == MotionEvent.ACTION_UP && gestureListener != null) {
                    gestureListener.onClick(event);
                }
                return true;
            }
        });
        if (surfaceReadyCallback != null) {
            // The surface wraps a detached SurfaceTexture, so frames a player writes to it are
            // never shown, whereas the library draws them into the panorama.
            surfaceTexture = new SurfaceTexture(false);
            surface = new Surface(surfaceTexture);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (surface != null) {
                        surfaceReadyCallback.onSurfaceReady(surface);
                    }
                }
            });
        }
    }

    public static Builder with(Activity activity) {
        return new Builder();
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public int getInteractiveMode() {
        return interactiveMode;
    }

    public int getProjectionMode() {
        return projectionMode;
    }

    public void switchDisplayMode(Activity activity, int mode) {
        displayMode = mode;
    }

    public void switchInteractiveMode(Activity activity, int mode) {
        interactiveMode = mode;
    }

    public void switchProjectionMode(Activity activity, int mode) {
        projectionMode = mode;
    }

    public boolean isAntiDistortionEnabled() {
        return antiDistortion;
    }

    public void setAntiDistortionEnabled(boolean enabled) {
        antiDistortion = enabled;
    }

    public void switchScreenDevice(Screen screen) {
        this.screen = screen;
    }

    public void switchViewerDevice(Viewer viewer) {
        this.viewer = viewer;
    }

    public void setCameraAngle(float x, float y, float theta) {
        cameraAngle = new float[] {x, y, theta};
    }

    public void setPreserveGLThreadOnDetach(boolean preserve) {
        preserveGLThreadOnDetach = preserve;
    }

    /** Nothing is drawn, so no frame rate or loop time is measured. */
    public float getRenderFps() {
        return 0;
    }

    public float getRenderLoopTime() {
        return 0;
    }

    public float getMaxRenderLoopTime() {
        return 0;
    }

    public void onTextureResize(int width, int height) {
        textureWidth = width;
        textureHeight = height;
    }

    public void onOrientationChanged(Activity activity) {
    }

    /**
     * A bitmap source is asked for its texture the first time rendering resumes.
     */
    public void onResume(Activity activity) {
        resumed = true;
        if (bitmapProvider != null && texture == null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (resumed && bitmapProvider != null) {
                        bitmapProvider.onProvideBitmap(new ITextureCallback() {
                            @Override
                            public void texture(Bitmap bitmap) {
                                texture = bitmap;
                            }
                        });
                    }
                }
            });
        }
    }

    public void onPause(Activity activity) {
        resumed = false;
    }

    public void onDestroy(Activity activity) {
        resumed = false;
        bitmapProvider = null;
        texture = null;
        if (surface != null) {
            surface.release();
            surfaceTexture.release();
            surface = null;
            surfaceTexture = null;
        }
    }

    public static class Builder {
        private int displayMode;
        private int interactiveMode;
        private int projectionMode;
        private IOnSurfaceReadyCallback surfaceReadyCallback;
        private IBitmapProvider bitmapProvider;
        private IGestureListener gestureListener;

        public Builder displayMode(int mode) {
            displayMode = mode;
            return this;
        }

        public Builder interactiveMode(int mode) {
            interactiveMode = mode;
            return this;
        }

        public Builder projectionMode(int mode) {
            projectionMode = mode;
            return this;
        }

        public Builder asVideo(IOnSurfaceReadyCallback callback) {
            surfaceReadyCallback = callback;
            return this;
        }

        public Builder asBitmap(IBitmapProvider provider) {
            bitmapProvider = provider;
            return this;
        }

        /** Sensors are not read, so no mode is reported as unsupported. */
        public Builder ifNotSupport(INotSupportCallback callback) {
            return this;
        }

        /**
         * Ignored here: this stub has no pinch zoom or eye picking, while the library offers both.
         */
        public Builder pinchEnabled(boolean enabled) {
            return this;
        }

        public Builder eyePickEnabled(boolean enabled) {
            return this;
        }

        public Builder listenGesture(IGestureListener listener) {
            gestureListener = listener;
            return this;
        }

        public MDVRLibrary build(MDGLSurfaceView view) {
            return new MDVRLibrary(this, view);
        }

        public MDVRLibrary build(com.google.android.apps.muzei.render.GLTextureView view) {
            return new MDVRLibrary(this, view);
        }
    }
}

/*
 * Abstract FrameLayout base for VR views. Its constructors require a context that resolves to an
 * Activity and cache it together with the application context. Subclasses create the MDVRLibrary
 * in initVRLib and build their views. Most public methods forward to vrLibrary and do nothing, or
 * return 0 or false, while it is null, for example after destroyRender. curRenderState makes sure
 * resume and pause reach the library only on a real state change. Each view owns a ReportUtils for
 * playback statistics.
 */
package com.baidu.vr.vrplayer;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.asha.vrlib.MDGLSurfaceView;
import com.asha.vrlib.MDVRLibrary;
import com.baidu.vr.model.Screen;
import com.baidu.vr.model.Viewer;
import com.google.android.apps.muzei.render.GLTextureView;

public abstract class VrView extends FrameLayout {
    private static final String TAG = "VrView";

    /**
     * One per view. Nothing is sent until its init runs.
     */
    protected ReportUtils reportUtils = new ReportUtils();

    public interface OnErrorListener {
        void onError(int errorWhat, int extra);
    }

    protected OnErrorListener onErrorListener;

    public interface OnClickListener {
        void onClick(MotionEvent e);
    }

    protected OnClickListener onClickListener;

    public VrView(Context context) {
        super(context);

        // Skipped inside the layout editor, where the context is not an Activity.
        if (!isInEditMode()) {
            checkContextIsActivity(context);
        }
    }

    public VrView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            checkContextIsActivity(context);
        }
    }

    private void checkContextIsActivity(Context context) {
        // A null result fails the instanceof test and lands in the throwing branch.
        Activity act = scanForActivity(context);
        if (act instanceof Activity) {
            activity = act;
            appContext = activity.getApplicationContext();
        } else {
            // Thrown from the constructor, so a view built with an application context cannot be
            // created.
            throw new RuntimeException("Context must be an instance of activity");
        }
    }

    /**
     * Follows base contexts recursively. Example: a ContextWrapper around an Activity unwraps in
     * one step, and the search returns null when the chain ends in a non-wrapper.
     */
    private Activity scanForActivity(Context context) {
        if (context == null)
            return null;

        if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            return scanForActivity(((ContextWrapper) context).getBaseContext());
        }

        return null;
    }

    public void setLogLevel(int level) {
        // A static LogUtils setting, so it changes the level for all code using LogUtils, not just
        // this view.
        LogUtils.setLogLevel(level);
    }

    protected abstract MDVRLibrary initVRLib(int displayMode, int interactiveMode, int projectionMode);

    protected abstract void initView(int viewType);

    protected abstract void destroyView();

    public abstract void start();

    public abstract void pause();

    public abstract void stop();

    public abstract boolean isAllReady();

    public abstract void destroy();

    // 返回投影模式的默认值
    protected int getProperProjectionMode(int sourceType) {
        // Source types 1, 2, 3, 5 and 6 each map to a fixed mode. Any other value, including 0 and
        // 4, keeps 201. Example: sourceType 2 returns 215.
        int properProjectionMode = 201;
        switch (sourceType) {
            case 1:
                properProjectionMode = 207;
                break;
            case 2:
                properProjectionMode = 215;
                break;
            case 3:
                properProjectionMode = 214;
                break;
            case 5:
                properProjectionMode = 213;
                break;
            case 6:
                properProjectionMode = 212;
                break;
            default:
                break;
        }
        return properProjectionMode;
    }

    public void setOnClickListener(OnClickListener listener) {
        onClickListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    /**
     * Updated only by the switch methods, and only while vrLibrary exists.
     */
    protected int displayMode;
    protected int interactiveMode;
    protected int projectionMode;
    protected int sourceType;
    protected int viewType;

    protected Activity activity;
    protected MDVRLibrary vrLibrary;
    protected Context appContext;
    protected GLTextureView glTextureView;
    protected MDGLSurfaceView glSurfaceView;

    enum RenderState {
        PAUSED, RESUMED
    }

    /**
     * Starts PAUSED, so the first resumeRender after the library is created calls onResume.
     */
    protected RenderState curRenderState = RenderState.PAUSED;

    public int getInteractiveMode() {
        // 0 while no library exists, so it can't be told apart from a real mode 0.
        int ret = 0;
        if (vrLibrary != null) {
            ret = vrLibrary.getInteractiveMode();
        }
        return ret;
    }

    public int getDisplayMode() {
        int ret = 0;
        if (vrLibrary != null) {
            ret = vrLibrary.getDisplayMode();
        }
        return ret;
    }

    public int getProjectionMode() {
        int ret = 0;
        if (vrLibrary != null) {
            ret = vrLibrary.getProjectionMode();
        }
        return ret;
    }

    public boolean isAntiDistortionEnabled() {
        boolean ret = false;
        if (vrLibrary != null) {
            ret = vrLibrary.isAntiDistortionEnabled();
        }
        return ret;
    }

    /**
     * While vrLibrary is null the call is dropped entirely, and the cached field is not updated
     * either.
     */
    public void switchInteractiveMode(int interactiveMode) {
        if (vrLibrary != null) {
            Log.d(TAG, "switchInteractiveMode:" + interactiveMode);
            this.interactiveMode = interactiveMode;
            vrLibrary.switchInteractiveMode(activity, interactiveMode);
        }
    }

    public void switchDisplayMode(int displayMode) {
        if (vrLibrary != null) {
            Log.d(TAG, "switchDisplayMode:" + displayMode);
            this.displayMode = displayMode;
            vrLibrary.switchDisplayMode(activity, displayMode);
        }
    }

    public void switchProjectionMode(int projectionMode) {
        if (vrLibrary != null) {
            Log.d(TAG, "switchProjectionMode:" + projectionMode);
            this.projectionMode = projectionMode;
            vrLibrary.switchProjectionMode(activity, projectionMode);
        }
    }

    public void setAntiDistortionEnabled(boolean enabled) {
        if (vrLibrary != null) {
            vrLibrary.setAntiDistortionEnabled(enabled);
        }
    }

    public void switchScreenDevice(Screen screen) {
        if (vrLibrary != null) {
            vrLibrary.switchScreenDevice(screen);
        }
    }

    public void switchViewerDevice(Viewer viewer) {
        if (vrLibrary != null) {
            vrLibrary.switchViewerDevice(viewer);
        }
    }

    public void setCameraAngle(float radianX, float radianY, float radianTheta) {
        if (vrLibrary != null) {
            vrLibrary.setCameraAngle(radianX, radianY, radianTheta);
        }
    }

    public void setPreserveGLThreadOnDetach(boolean preserveGLThreadOnDetach) {
        if (vrLibrary != null) {
            vrLibrary.setPreserveGLThreadOnDetach(preserveGLThreadOnDetach);
        }
    }

    public float getRenderFps() {
        float ret = 0;
        if (vrLibrary != null) {
            ret = vrLibrary.getRenderFps();
        }
        return ret;
    }

    public float getRenderLoopTime() {
        float ret = 0;
        if (vrLibrary != null) {
            ret = vrLibrary.getRenderLoopTime();
        }
        return ret;
    }

    public float getMaxRenderLoopTime() {
        float ret = 0;
        if (vrLibrary != null) {
            ret = vrLibrary.getMaxRenderLoopTime();
        }
        return ret;
    }

    public void onOrientationChanged() {
        if (vrLibrary != null) {
            vrLibrary.onOrientationChanged(activity);
        }
    }

    public void resumeRender() {
        // The state check stops a second onResume: two resumeRender calls in a row reach the
        // library once.
        if (vrLibrary != null && curRenderState == RenderState.PAUSED) {
            Log.d(TAG, "resumeRender");
            vrLibrary.onResume(activity);
            curRenderState = RenderState.RESUMED;
        }
    }

    public void pauseRender() {
        // Only a resumed library is paused, which keeps onResume and onPause calls paired.
        if (vrLibrary != null && curRenderState == RenderState.RESUMED) {
            Log.d(TAG, "pauseRender");
            vrLibrary.onPause(activity);
            curRenderState = RenderState.PAUSED;
        }
    }

    /**
     * Destroys and drops the library, then resets the state to PAUSED so a newly created library
     * is resumed on the next resumeRender. Until then every forwarding method is a no-op.
     */
    public void destroyRender() {
        if (vrLibrary != null) {
            Log.d(TAG, "destroyRender");
            vrLibrary.onDestroy(activity);
            vrLibrary = null;
            curRenderState = RenderState.PAUSED;
        }
    }
}

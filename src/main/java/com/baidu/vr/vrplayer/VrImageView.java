/*
 * Shows a panorama image through the VR library in bitmap mode. init builds a rendering view,
 * either a surface view or a texture view, and then the library on top of it. The library asks for
 * a texture through the bitmap provider, and setBitmap may come before or after that request, so
 * whichever arrives second hands the bitmap over through loadBitmap, which then calls the loaded
 * listener. Clicks reported by the library go to the click listener, and destroy drops the view,
 * the renderer, the bitmap and all listeners.
 */
package com.baidu.vr.vrplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.asha.vrlib.MDGLSurfaceView;
import com.asha.vrlib.MDVRLibrary;
import com.asha.vrlib.common.GLUtil;
import com.google.android.apps.muzei.render.GLTextureView;

/**
 * 全景图片控件：VR 库以位图模式显示 setBitmap 给出的图片。库在渲染开始后索取纹理，
 * 图片交给库之后回调 OnBitmapLoadedListener。
 */
public class VrImageView extends VrView {

    public interface OnBitmapLoadedListener {
        void onBitmapLoaded();
    }

    private static final String TAG = "VrImageView";

    /**
     * Kept after the handover so a later texture request from the library gets it again and
     * isAllReady can see it.
     */
    private Bitmap bitmap;
    // 库索取纹理时给出的回调，图片到达前先保存
    private MDVRLibrary.ITextureCallback textureCallback;
    private OnBitmapLoadedListener onBitmapLoadedListener;

    public VrImageView(Context context) {
        super(context);
    }

    public VrImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @brief 初始化
     *
     * @param interactiveMode 手势模式
     * @param displayMode 显示类型
     * @param projectionMode 投影模式
     * @param viewType 显示控件类型，1 为 MDGLSurfaceView，其他为 GLTextureView
     *
     * @return 是否支持 OpenGL ES 2
     */
    public boolean init(int interactiveMode, int displayMode, int projectionMode, int viewType) {
        LogUtils.d(TAG, String.format("init interactiveMode:%d displayMode:%d projectionMode:%d viewType:%d",
                interactiveMode, displayMode, projectionMode, viewType));
        this.interactiveMode = interactiveMode;
        this.displayMode = displayMode;
        this.projectionMode = projectionMode;
        this.viewType = viewType;

        // The view must exist before the library is built, because initVRLib builds on whichever
        // view this call created.
        initView(viewType);
        vrLibrary = initVRLib(interactiveMode, displayMode, projectionMode);
        // The library is built even when ES 2 is missing; the return value only reports support.
        return GLUtil.supportsEs2(activity);
    }

    @Override
    protected MDVRLibrary initVRLib(int interactiveMode, int displayMode, int projectionMode) {
        MDVRLibrary.Builder builder = MDVRLibrary.with(activity)
                .displayMode(displayMode)
                .interactiveMode(interactiveMode)
                .projectionMode(projectionMode)
                .asBitmap(new MDVRLibrary.IBitmapProvider() {
                    @Override
                    public void onProvideBitmap(MDVRLibrary.ITextureCallback callback) {
                        // Saved so setBitmap can hand over a bitmap that arrives later; a bitmap
                        // that was already set is handed over now.
                        textureCallback = callback;
                        if (bitmap != null) {
                            loadBitmap();
                        }
                    }
                })
                .pinchEnabled(false)
                .eyePickEnabled(false)
                .listenGesture(new MDVRLibrary.IGestureListener() {
                    @Override
                    public void onClick(MotionEvent e) {
                        // Clicks on the GL view arrive through the library's gesture listener and
                        // are forwarded only when a click listener is set.
                        if (onClickListener != null) {
                            onClickListener.onClick(e);
                        }
                    }
                });
        // Builds on the surface view when initView made one, otherwise on the texture view.
        return glSurfaceView != null ? builder.build(glSurfaceView) : builder.build(glTextureView);
    }

    @Override
    protected void initView(int viewType) {
        // Removes any earlier GL view first, so calling init again does not stack views.
        destroyView();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // viewType 1 selects MDGLSurfaceView; any other value gives GLTextureView.
        if (viewType == 1) {
            glSurfaceView = new MDGLSurfaceView(getContext());
            // Index 0 places the GL view below any other children of this layout.
            addView(glSurfaceView, 0, params);
        } else {
            glTextureView = new GLTextureView(getContext());
            addView(glTextureView, 0, params);
        }
    }

    @Override
    protected void destroyView() {
        if (glSurfaceView != null) {
            removeView(glSurfaceView);
            glSurfaceView = null;
        }
        if (glTextureView != null) {
            removeView(glTextureView);
            glTextureView = null;
        }
    }

    /**
     * 设置全景图片；库已索取纹理时立即交给库。
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // With no saved request, the bitmap waits until the library asks for it in
        // onProvideBitmap.
        if (textureCallback != null) {
            loadBitmap();
        }
    }

    private void loadBitmap() {
        textureCallback.texture(bitmap);
        LogUtils.d(TAG, "bitmap loaded");
        if (onBitmapLoadedListener != null) {
            onBitmapLoadedListener.onBitmapLoaded();
        }
    }

    public void setOnBitmapLoadedListener(OnBitmapLoadedListener listener) {
        onBitmapLoadedListener = listener;
    }

    @Override
    public void start() {
        resumeRender();
    }

    @Override
    public void pause() {
        pauseRender();
    }

    @Override
    public void stop() {
        // Stop only pauses rendering, the same as pause; the library and the view stay until
        // destroy.
        pauseRender();
    }

    @Override
    public boolean isAllReady() {
        // Ready needs a GL view, a built library and a bitmap, even if that bitmap is still
        // waiting for the library's request.
        return (glSurfaceView != null || glTextureView != null) && vrLibrary != null && bitmap != null;
    }

    @Override
    public void destroy() {
        // Views are removed first, then the renderer; clearing the texture callback makes a later
        // setBitmap only store the bitmap.
        destroyView();
        destroyRender();
        bitmap = null;
        textureCallback = null;
        onBitmapLoadedListener = null;
        onClickListener = null;
    }
}

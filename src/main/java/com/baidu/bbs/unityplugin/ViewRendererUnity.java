/*
 * Draws the current web view's external texture into a texture owned by Unity, on the GL thread.
 * Setters store the target view, the display area and visibility. renderViewContents, called each
 * frame, returns early unless the renderer is visible, a view is set and that view reports a new
 * frame; otherwise it does the copy between the view's update and after-update calls. The copy
 * creates one shader program and framebuffer on first use, draws a quad over the whole viewport
 * into the Unity texture and restores Unity's bindings. destroy frees the program and framebuffer.
 */
package com.baidu.bbs.unityplugin;

import android.app.Activity;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.baidu.bbs.xbase.LogUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * 把当前 XBase3DView 的画面（网页或全屏视频的外部纹理）拷到 Unity 的纹理上。
 * 在 Unity 的 GL 线程上每帧调用 renderViewContents，有新帧时才拷贝。
 */
public class ViewRendererUnity {

    private static final String TAG = "ViewRendererUnity";

    /**
     * Maps clip coordinates to texture coordinates with v flipped: corner (-1,-1) samples (0,1),
     * and corner (1,1) samples (1,0).
     */
    private static final String VERTEX_SHADER =
            "attribute vec2 aPos;\n"
            + "varying vec2 vUv;\n"
            + "void main() {\n"
            + "  vUv = vec2((aPos.x + 1.0) * 0.5, (1.0 - aPos.y) * 0.5);\n"
            + "  gl_Position = vec4(aPos, 0.0, 1.0);\n"
            + "}\n";
    /**
     * Samples through samplerExternalOES, which needs the external image extension enabled on the
     * first line.
     */
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "uniform samplerExternalOES uTex;\n"
            + "varying vec2 vUv;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(uTex, vUv);\n"
            + "}\n";
    /**
     * Four corners in triangle-strip order, forming two triangles that cover the whole viewport.
     */
    private static final float[] QUAD = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};

    private int mUnityTextureId;
    private int mDisplayAreaWidth;
    private int mDisplayAreaHeight;
    /**
     * Starts false, so nothing is copied until setVisible(true) is called.
     */
    private boolean mVisible = false;
    private XBase3DView mXBase3DView;

    /**
     * Zero means the GL objects do not exist yet. copyToUnityTexture creates them on first use,
     * and destroy resets this to zero.
     */
    private int mProgram = 0;
    private int mFramebuffer = 0;
    private FloatBuffer mQuad;

    public ViewRendererUnity(Activity activity, int unityTextureId, int deviceScreenWidth, int deviceScreenHeight,
            int displayAreaWidth, int displayAreaHeight) {
        // The screen size is only logged; the copy uses the display area size instead.
        LogUtils.i(TAG, "unity texture: " + unityTextureId + ", screen: " + deviceScreenWidth + "x" + deviceScreenHeight);
        mUnityTextureId = unityTextureId;
        mDisplayAreaWidth = displayAreaWidth;
        mDisplayAreaHeight = displayAreaHeight;
    }

    public void setCurrentXBase3DView(XBase3DView view) {
        mXBase3DView = view;
    }

    public void setDisplayAreaSize(int displayAreaWidth, int displayAreaHeight) {
        mDisplayAreaWidth = displayAreaWidth;
        mDisplayAreaHeight = displayAreaHeight;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    /**
     * 有新帧时取进外部纹理，再画到 Unity 纹理上
     */
    public void renderViewContents() {
        // Reads the field once, so the null check and the calls below use the same view even if
        // the field is replaced in between.
        XBase3DView view = mXBase3DView;
        if (!mVisible || view == null || !view.isFrameAvailable()) {
            return;
        }
        view.updateWebContent();
        copyToUnityTexture(view.getActiveTextureId());
        view.afterUpdateWebContent();
    }

    public void destroy() {
        if (mProgram != 0) {
            GLES20.glDeleteProgram(mProgram);
            GLES20.glDeleteFramebuffers(1, new int[]{mFramebuffer}, 0);
            mProgram = 0;
            mFramebuffer = 0;
        }
        mXBase3DView = null;
    }

    private void copyToUnityTexture(int externalTextureId) {
        if (mProgram == 0) {
            mProgram = createProgram();
            int[] framebuffers = new int[1];
            GLES20.glGenFramebuffers(1, framebuffers, 0);
            mFramebuffer = framebuffers[0];
            // A direct buffer in native byte order, as glVertexAttribPointer needs for vertex data
            // held on the client side.
            mQuad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            mQuad.put(QUAD).position(0);
        }
        int[] viewport = new int[4];
        int[] framebuffer = new int[1];
        // Saves Unity's viewport and framebuffer binding so both can be restored after the copy.
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0);
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, framebuffer, 0);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFramebuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, mUnityTextureId, 0);
        // Only the display-area rectangle of the Unity texture is written; if that area is smaller
        // than the texture, the rest keeps its old contents.
        GLES20.glViewport(0, 0, mDisplayAreaWidth, mDisplayAreaHeight);
        GLES20.glUseProgram(mProgram);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, externalTextureId);
        // Texture unit 0 matches the glActiveTexture call above.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, "uTex"), 0);
        int pos = GLES20.glGetAttribLocation(mProgram, "aPos");
        GLES20.glEnableVertexAttribArray(pos);
        GLES20.glVertexAttribPointer(pos, 2, GLES20.GL_FLOAT, false, 0, mQuad);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(pos);
        // Unbinding stops later calls on the external target from changing this texture.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);

        // 恢复 Unity 的帧缓冲与视口
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer[0]);
        GLES20.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
    }

    private static int createProgram() {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, compileShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, compileShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        return program;
    }

    private static int compileShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}

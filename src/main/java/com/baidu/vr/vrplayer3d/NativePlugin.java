package com.baidu.vr.vrplayer3d;

/**
 * Every method runs in native-lib. If that library fails to load, first use of this class throws
 * UnsatisfiedLinkError.
 */
public class NativePlugin {

    // Loads the 'native-lib' library when this class is first used.
    static {
        System.loadLibrary("native-lib");
    }

    public native void init();

    public native void bindUnityTexture(int texture);

    public native int genSurfaceTexture();

    public native void delSurfaceTexture();

    public native void update();

    public native void destroy();

    public native void storeViewport(int w, int h);

    public native void restoreViewport();
}

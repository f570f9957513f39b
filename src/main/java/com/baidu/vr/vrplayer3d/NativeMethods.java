package com.baidu.vr.vrplayer3d;

/**
 * 原生方法的占位，MovieTexture 只持有一个实例。
 */
public class NativeMethods {
}

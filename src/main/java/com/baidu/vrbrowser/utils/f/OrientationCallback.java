/*
 * Receives orientation updates in degrees: a matched target, a changed reading and each raw
 * reading.
 */
package com.baidu.vrbrowser.utils.f;

public interface OrientationCallback {
    public void onTargetReached(int orientation);

    public void onOrientationChanged(int orientation);

    //原始方向
    public void onRawOrientationChanged(int orientation);
}

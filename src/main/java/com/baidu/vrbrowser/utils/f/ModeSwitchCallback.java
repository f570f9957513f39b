/*
 * Lets a mode switcher ask whether 3D mode is active and request a switch.
 */
package com.baidu.vrbrowser.utils.f;

public interface ModeSwitchCallback {
    public void onSwitchRequested();
    public boolean isIn3DMode();
}

/*
 * Lifecycle-managed store that maps numeric setting ids to string preference values.
 */
package com.baidu.vrbrowser.userconfig;

import com.baidu.sw.library.base.Lifecycle;

public interface UserConfigData extends Lifecycle {
    /**
     * 设置偏好数据
     */
    void setPreferenceSettingData(int cmdId, String strVal);

    /**
     * 获得偏好数据
     */
    String getPreferenceSettingData(int cmdId);
}

/*
 * Declares how a phone's screen size and the VR glasses parameters are saved and read, including
 * JSON views of both; the lifecycle methods come from the Lifecycle interface.
 */
package com.baidu.vrbrowser.common.device;

import com.baidu.sw.library.base.Lifecycle;
import com.baidu.vrbrowser.common.bean.GlassParamBean;
import com.baidu.vrbrowser.common.bean.ScreenLayout;

/**
 * 设备相关校准参数
 */
public interface UserDeviceConfig extends Lifecycle {

    void saveScreenSize(double screenInch, double size, boolean isIniting, String strWidth, String strHeight);

    void saveScreenInch(double screenInch, boolean isInitScreenSize, String strWidth);

    void saveGlassBean(GlassParamBean glassBean);

    String getDeviceInfoJson();

    String getGlassInfoJson();

    ScreenLayout getScreenSizeMeterBean();

    GlassParamBean getGlassBean();

}

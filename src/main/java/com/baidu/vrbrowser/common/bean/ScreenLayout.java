/*
 * Holds a screen's physical size in meters along with its border and selection state. The size is
 * either given directly or worked out from a screen size bean.
 */
package com.baidu.vrbrowser.common.bean;

import com.baidu.sw.library.utils.ConvertUtils;

public class ScreenLayout {
    public ScreenLayout(double width, double height, double border, boolean isBtnSelected, String strWidth, String strHeight) {
        this.width = width;
        this.height = height;
        this.border = border;
        this.isScreenSelected = isBtnSelected;
        this.strWidth = strWidth;
        this.strHeight = strHeight;
    }

    /**
     * Splits a unit diagonal by aspect ratio r: width = r/√(1+r²) and height = 1/√(1+r²), then
     * scales both by the diagonal in meters. For 16:9, r²≈3.16, so width≈0.872 and height≈0.490 of
     * the diagonal. This constructor leaves strWidth and strHeight null, while the first one
     * leaves strInch null.
     */
    public ScreenLayout(ScreenSizeBean screenSizeBean, boolean isScreenSelected, String strInch) {
        // unit meter
        double screenRatio = screenSizeBean.getWidthP() * 1.0 / screenSizeBean.getHeightP();
        double tan2 = screenRatio * screenRatio;
        double width = Math.sqrt(tan2 / (1+ tan2));
        double height = Math.sqrt(1 / (1 + tan2));
        double inchMeter = ConvertUtils.inchToMeter(screenSizeBean.getScreenInch());
        this.width = width * inchMeter;
        this.height = height * inchMeter;
        this.border = screenSizeBean.getBorder();
        this.isScreenSelected = isScreenSelected;
        this.strInch = strInch;
    }

    public static double DefaultBorder = 0.004;
    public double width = 0;//unit meter
    public double height = 0;

    public double border = 0;

    public boolean isScreenSelected;
    public String strInch;  //英寸
    public String strWidth;
    public String strHeight;
}

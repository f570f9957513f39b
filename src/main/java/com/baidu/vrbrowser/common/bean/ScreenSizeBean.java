/*
 * Plain holder for one phone model's screen size, read and written through paired getters and
 * setters that do no checks, so any value, including zero or a negative one, is kept exactly as
 * given.
 */
package com.baidu.vrbrowser.common.bean;

/**
 * 手机屏幕尺寸（api/v1/phone 按机型返回）：对角线英寸、像素宽高、边框（米）
 */
public class ScreenSizeBean {
    private double screenInch;
    /**
     * Pixel width and height are ints while inch size and border are doubles; nothing here ties
     * width to height.
     */
    private int widthP;
    private int heightP;
    private double border;

    public double getScreenInch() {
        return screenInch;
    }

    public void setScreenInch(double screenInch) {
        this.screenInch = screenInch;
    }

    public int getWidthP() {
        return widthP;
    }

    public void setWidthP(int widthP) {
        this.widthP = widthP;
    }

    public int getHeightP() {
        return heightP;
    }

    public void setHeightP(int heightP) {
        this.heightP = heightP;
    }

    public double getBorder() {
        return border;
    }

    public void setBorder(double border) {
        this.border = border;
    }
}

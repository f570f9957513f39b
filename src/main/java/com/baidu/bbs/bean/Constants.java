/*
 * String constants for the media, split and gyro types that page script reports in sniffed web
 * info; JsInjectClient compares a parsed media type against MEDIA_NONE to drop pages without
 * media.
 */
package com.baidu.bbs.bean;

public final class Constants {
    private Constants() {
    }

    public static final String EMPTY_STRING = "";

    //  media type
    public static final String MEDIA_NONE = "NONE";
    public static final String MEDIA_VIDEO = "VIDEO";
    public static final String MEDIA_PANORAMA_PICTURE = "PANORAMA_PICTURE";
    public static final String MEDIA_PANORAMA_VIDEO = "PANORAMA_VIDEO";

    //  split type
    public static final String SPLIT_NONE = "NONE";
    /**
     * Values are compared as plain strings, and the three NONE constants share the same text, so a
     * bare "NONE" cannot show which group it came from.
     */
    public static final String SPLIT_NORMAL_2D = "NORMAL_2D";
    public static final String SPLIT_PANORAMA_2D = "PANORAMA_2D";
    public static final String SPLIT_PANORAMA_LR = "PANORAMA_LR";
    public static final String SPLIT_PANORAMA_TB = "PANORAMA_TB";
    public static final String SPLIT_NORMAL_3D_LR = "NORMAL_3D_LR";
    public static final String SPLIT_NORMAL_3D_TB = "NORMAL_3D_TB";

    //  gyro type
    public static final String GYRO_NONE = "NONE";
    public static final String GYRO_OUTSIDE_CONTROLLER = "OUTSIDE_CONTROLLER";
    public static final String GYRO_WEB_INNER = "WEB_INNER";
}

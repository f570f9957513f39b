/*
 * Maps video display modes between string names and integer ids, and sorts them into groups. Ids
 * 1–3 are the normal modes, 4–6 the full modes and 7–11 the XBASE_URL modes. isNormalMode and
 * isFullMode test the first two groups, and isStandardMode accepts either of them. getModeId turns
 * a name into an id and getModeLabel turns it into a display label; both are keyed by the same
 * switch strings. "SPLIT_SCREEN" is an extra name that only these two methods accept.
 */
package com.baidu.vrbrowser.utils;

public class DisplayMode {

    public static final int TYPE_NORMAL_2D = 1;
    public static final int TYPE_NORMAL_3D_LR = 2;
    public static final int TYPE_NORMAL_3D_TB = 3;
    public static final int TYPE_FULL_2D = 4;
    public static final int TYPE_FULL_3D_LR = 5;
    public static final int TYPE_FULL_3D_TB = 6;

    public static final int TYPE_XBASE_URL_NORMAL = 7;
    public static final int TYPE_XBASE_URL_ZHIBO = 8;
    public static final int TYPE_XBASE_URL_MOVIE_NORMAL = 9;
    public static final int TYPE_XBASE_URL_MOVIE_FULL = 10;
    public static final int TYPE_XBASE_URL_GALLERY = 11;

    /**
     * Returns true only for the six NORMAL_ and FULL_ names. XBASE_URL names and any unlisted
     * name, including "SPLIT_SCREEN", return false. A null type throws NullPointerException, as
     * any switch on a null String does.
     */
    public static boolean isStandardMode(String type) {
        boolean result = false;
        switch (type) {
            case "NORMAL_2D":
            case "NORMAL_3D_LR":
            case "NORMAL_3D_TB":
            case "FULL_2D":
            case "FULL_3D_LR":
            case "FULL_3D_TB":
                result = true;
                break;
            case "XBASE_URL_NORMAL":
            case "XBASE_URL_ZHIBO":
            case "XBASE_URL_MOVIE_NORMAL":
            case "XBASE_URL_MOVIE_FULL":
            case "XBASE_URL_GALLERY":
                result = false;
                break;
        }
        return result;
    }

    /**
     * Groups by id the same way: 1–6 return true, while 7–11 and any other value return false.
     * That includes the 0 that getModeId gives for an unknown name. Because getModeId maps
     * "SPLIT_SCREEN" to 1, checking its id returns true, while the String overload returns false
     * for the name.
     */
    public static boolean isStandardMode(int type) {
        boolean result = false;
        switch (type) {
            case TYPE_NORMAL_2D:
            case TYPE_NORMAL_3D_LR:
            case TYPE_NORMAL_3D_TB:
            case TYPE_FULL_2D:
            case TYPE_FULL_3D_LR:
            case TYPE_FULL_3D_TB:
                result = true;
                break;
            case TYPE_XBASE_URL_NORMAL:
            case TYPE_XBASE_URL_ZHIBO:
            case TYPE_XBASE_URL_MOVIE_NORMAL:
            case TYPE_XBASE_URL_MOVIE_FULL:
            case TYPE_XBASE_URL_GALLERY:
                result = false;
                break;
        }
        return result;
    }

    /**
     * True for ids 1, 2 and 3 only; every other value, including 0, returns false.
     */
    public static boolean isNormalMode(int type) {
        boolean result = false;
        switch (type) {
            case TYPE_NORMAL_2D:
            case TYPE_NORMAL_3D_LR:
            case TYPE_NORMAL_3D_TB:
                result = true;
                break;
        }
        return result;
    }

    /**
     * True for ids 4, 5 and 6 only; every other value returns false.
     */
    public static boolean isFullMode(int type) {
        boolean result = false;
        switch (type) {
            case TYPE_FULL_2D:
            case TYPE_FULL_3D_LR:
            case TYPE_FULL_3D_TB:
                result = true;
                break;
        }
        return result;
    }

    /**
     * Returns 0 for any unlisted name, and 0 lies outside every id group, so it fails all three
     * checks above. "SPLIT_SCREEN" shares id 1 with "NORMAL_2D", so the name cannot be recovered
     * from the id. A null name throws NullPointerException.
     */
    public static int getModeId(String type) {
        int result = 0;
        switch (type) {
            case "NORMAL_2D":
                result = TYPE_NORMAL_2D;
                break;
            case "SPLIT_SCREEN":
                result = TYPE_NORMAL_2D;
                break;
            case "NORMAL_3D_LR":
                result = TYPE_NORMAL_3D_LR;
                break;
            case "NORMAL_3D_TB":
                result = TYPE_NORMAL_3D_TB;
                break;
            case "FULL_2D":
                result = TYPE_FULL_2D;
                break;
            case "FULL_3D_LR":
                result = TYPE_FULL_3D_LR;
                break;
            case "FULL_3D_TB":
                result = TYPE_FULL_3D_TB;
                break;
            case "XBASE_URL_NORMAL":
                result = TYPE_XBASE_URL_NORMAL;
                break;
            case "XBASE_URL_ZHIBO":
                result = TYPE_XBASE_URL_ZHIBO;
                break;
            case "XBASE_URL_MOVIE_NORMAL":
                result = TYPE_XBASE_URL_MOVIE_NORMAL;
                break;
            case "XBASE_URL_MOVIE_FULL":
                result = TYPE_XBASE_URL_MOVIE_FULL;
                break;
            case "XBASE_URL_GALLERY":
                result = TYPE_XBASE_URL_GALLERY;
                break;
        }
        return result;
    }

    /**
     * Covers only the six standard names plus "SPLIT_SCREEN". XBASE_URL names and unknown names
     * get an empty string rather than an error.
     */
    public static String getModeLabel(String type) {
        String result = "";
        switch (type) {
            case "NORMAL_2D":
                result = "原片";
                break;
            case "SPLIT_SCREEN":
                result = "分屏";
                break;
            case "NORMAL_3D_LR":
                result = "3D左右";
                break;
            case "NORMAL_3D_TB":
                result = "3D上下";
                break;
            case "FULL_2D":
                result = "全景";
                break;
            case "FULL_3D_LR":
                result = "全景左右";
                break;
            case "FULL_3D_TB":
                result = "全景上下";
                break;
        }
        return result;
    }

}

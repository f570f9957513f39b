/*
 * Packs a type tag into an int's top byte and a value into its low 24 bits. The public flags
 * combine the base or system tag with 1 to 4, and isSystemResourceId tests the tag.
 */
package com.baidu.voicerecognition.android.ui;

public class ResourceIdUtils {

    /**
     * The qualified name lets these initializers refer to constants declared further down.
     */
    public static final int ACTION_FLAG_A = ResourceIdUtils.TYPE_BASE + 1;

    public static final int ACTION_FLAG_B = ResourceIdUtils.TYPE_SYSTEM + 1;

    public static final int ACTION_FLAG_C = ResourceIdUtils.TYPE_BASE + 2;

    public static final int ACTION_FLAG_D = ResourceIdUtils.TYPE_SYSTEM + 2;

    public static final int ACTION_FLAG_E = ResourceIdUtils.TYPE_BASE + 3;

    public static final int ACTION_FLAG_F = ResourceIdUtils.TYPE_SYSTEM + 3;

    public static final int ACTION_FLAG_G = ResourceIdUtils.TYPE_BASE + 4;

    public static final int ACTION_FLAG_H = ResourceIdUtils.TYPE_SYSTEM + 4;

    private static final int MASK_TYPE = 0xFF000000;

    private static final int MASK_VALUE = 0x00FFFFFF;

    private static final int TYPE_BASE = 0x01000000;

    private static final int TYPE_SYSTEM = 0x02000000;

    private static final int SHIFT_1 = 1;

    private static final int SHIFT_2 = 2;

    private static final int SHIFT_3 = 3;

    private static final int SHIFT_4 = 4;

    public static boolean isSystemResourceId(int theme) {
        // For example, ACTION_FLAG_B (0x02000001) masks to 0x02000000 and returns true, while
        // ACTION_FLAG_A returns false.
        return (MASK_TYPE & theme) == TYPE_SYSTEM;
    }

}

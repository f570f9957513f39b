package com.baidu.vrbrowser.unity.tracking;

import android.opengl.Matrix;

/**
 * Stand-in for the head-tracking library's head pose (a VR SDK's sensor code, not in the tree): a
 * 4x4 column-major view matrix, identity until a tracker writes into {@link #getMatrix()}.
 */
public class HeadPose {
    private final float[] matrix = new float[16];

    public HeadPose() {
        Matrix.setIdentityM(matrix, 0);
    }

    /** The pose's own array, not a copy */
    public float[] getMatrix() {
        return matrix;
    }
}

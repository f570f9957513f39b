package com.baidu.vrbrowser.unity.geometry;

/**
 * Stand-in for the head-tracking library's 3x3 matrix (a VR SDK's math class, not in the tree),
 * with what So3Utils calls: element access, columns, identity, transpose and product.
 */
public class Matrix3 {
    private final double[] m = new double[9];

    public double get(int row, int col) {
        return m[3 * row + col];
    }

    public void set(int row, int col, double value) {
        m[3 * row + col] = value;
    }

    public void setIdentity() {
        for (int i = 0; i < 9; i++) {
            m[i] = i % 4 == 0 ? 1.0 : 0.0;
        }
    }

    public void setColumn(int col, Vector3 v) {
        m[col] = v.x;
        m[3 + col] = v.y;
        m[6 + col] = v.z;
    }

    public void transpose() {
        for (int row = 0; row < 3; row++) {
            for (int col = row + 1; col < 3; col++) {
                double t = get(row, col);
                set(row, col, get(col, row));
                set(col, row, t);
            }
        }
    }

    /** result = a * b; result may be a or b */
    public static void multiply(Matrix3 a, Matrix3 b, Matrix3 result) {
        double[] out = new double[9];
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                out[3 * row + col] = a.get(row, 0) * b.get(0, col) + a.get(row, 1) * b.get(1, col) + a.get(row, 2) * b.get(2, col);
            }
        }
        System.arraycopy(out, 0, result.m, 0, 9);
    }
}

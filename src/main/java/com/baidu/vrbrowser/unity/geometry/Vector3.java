/*
 * Mutable 3D vector of doubles with in-place operations and static helpers that write into a
 * caller-supplied result, so callers can reuse objects instead of allocating new ones.
 */
package com.baidu.vrbrowser.unity.geometry;

public class Vector3 {
    public double x;
    public double y;
    public double z;

    public Vector3() {}

    public Vector3(double x, double y, double z) {
        this.set(x, y, z);
    }

    public void set(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Any index other than 0 or 1 writes z, so an out-of-range index does not throw.
     */
    public void setComponent(int i, double v) {
        if (i == 0) {
            this.x = v;
        } else if (i == 1) {
            this.y = v;
        } else {
            this.z = v;
        }
    }

    public void setZero() {
        this.z = 0.0D;
        this.y = 0.0D;
        this.x = 0.0D;
    }

    public void copyFrom(Vector3 from) {
        this.x = from.x;
        this.y = from.y;
        this.z = from.z;
    }

    public void scale(double multiplier) {
        this.x *= multiplier;
        this.y *= multiplier;
        this.z *= multiplier;
    }

    /**
     * A zero vector is left unchanged instead of being divided by zero.
     */
    public void normalize() {
        double len = this.length();
        if (len != 0.0D) {
            this.scale(1.0D / len);
        }

    }

    public static double dot(Vector3 vecA, Vector3 vecB) {
        return vecA.x * vecB.x + vecA.y * vecB.y + vecA.z * vecB.z;
    }

    public double length() {
        return Math.sqrt(this.x * this.x + this.y * this.y + this.z * this.z);
    }

    /**
     * Components are compared exactly, with no tolerance.
     */
    public boolean isEqualTo(Vector3 other) {
        return this.x == other.x && this.y == other.y && this.z == other.z;
    }

    public static void add(Vector3 lhs, Vector3 rhs, Vector3 result) {
        result.set(lhs.x + rhs.x, lhs.y + rhs.y, lhs.z + rhs.z);
    }

    public static void subtract(Vector3 lhs, Vector3 rhs, Vector3 result) {
        result.set(lhs.x - rhs.x, lhs.y - rhs.y, lhs.z - rhs.z);
    }

    /**
     * All three components are computed before set runs, so result may be the same object as
     * either input; orthogonal relies on this.
     */
    public static void cross(Vector3 vecA, Vector3 vecB, Vector3 result) {
        result.set(vecA.y * vecB.z - vecA.z * vecB.y, vecA.z * vecB.x - vecA.x * vecB.z, vecA.x * vecB.y - vecA.y * vecB.x);
    }

    public static void orthogonal(Vector3 vector, Vector3 result) {
        // Picks the axis cyclically before the dominant one, which always differs from the
        // dominant axis, so the cross product is nonzero for a nonzero input; e.g. (3,1,0) has
        // dominant x, k becomes 2, and (3,1,0) cross z gives (1,-3,0) before normalizing.
        int k = dominantAxisIndex(vector) - 1;
        if (k < 0) {
            k = 2;
        }

        result.setZero();
        result.setComponent(k, 1.0D);
        cross(vector, result, result);
        result.normalize();
    }

    public static int dominantAxisIndex(Vector3 vecA) {
        double absX = Math.abs(vecA.x);
        double absY = Math.abs(vecA.y);
        double absZ = Math.abs(vecA.z);
        // Ties go to the later axis: (1,1,0) yields 1 and (2,0,2) yields 2.
        return absX > absY ? (absX > absZ ? 0 : 2) : (absY > absZ ? 1 : 2);
    }

    @Override
    public String toString() {
        return "{ " + Double.toString(this.x) + ", " + Double.toString(this.y) + ", " + Double.toString(this.z) + " }";
    }
}

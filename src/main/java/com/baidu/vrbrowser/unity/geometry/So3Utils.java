package com.baidu.vrbrowser.unity.geometry;

/**
 * Utility functions which involve SO(3) objects: exponential maps,
 * logarithmic maps, etc.
 *
 */
public class So3Utils {

    private static final double SQRT_HALF = 0.7071067811865476;
    private static final double oneSixth = 0.16666667163372;
    private static final double oneSixthAlt = 0.16666667163372;

    /**
     * Shared scratch storage reused by every call, so calls into this class must not overlap
     * across threads. None of it carries state from one call to the next.
     */
    private static Vector3 scratch = new Vector3();
    private static Vector3 cross = new Vector3();
    private static Vector3 vecA = new Vector3();
    private static Vector3 vecB = new Vector3();
    private static Vector3 orthogonal = new Vector3();
    private static Matrix3 leftFrame = new Matrix3();
    private static Matrix3 rightFrame = new Matrix3();

    /**
     * Computes the SO(3) transform which takes vecA onto vecB.
     *
     * @param vecA The first of two vectors from origin to infinity.
     *             Need not be normalized.
     * @param vecB The second of two vectors from origin to infinity.
     *             Need not be normalized.
     * @param output The result (a rotation only, no scale or translation).
     */
    public static void rotationBetween(Vector3 vecA, Vector3 vecB,
                                       Matrix3 output) {
        // Compute a rotation matrix which takes "vecA" onto "vecB".
        Vector3.cross(vecA, vecB, So3Utils.cross);

        // Exact zero test, so only exactly parallel or anti-parallel inputs take this branch, as
        // does a zero-length input. A zero input has dot 0 and so yields identity.
        if (So3Utils.cross.length() == 0) {
            // The two vectors are parallel. Either the rotation is identity,
            // or a half-turn.
            double dot = Vector3.dot(vecA, vecB);
            if (dot >= 0) {
                // Fall back to identity
                output.setIdentity();
            } else {
                // Rotation about any axis orthogonal to A and B works.
                Vector3.orthogonal(vecA, So3Utils.orthogonal);
                So3Utils.rotationHalfTurn(So3Utils.orthogonal, output);
            }
        } else {
            // Build orthonormal frames B1 and B2 for A and B which share the
            // cross axis. The desired rotation is M = B2 * B1^{-1}; B1 is
            // orthogonal, so its transpose is used instead of inverting.
            So3Utils.vecA.copyFrom(vecA);
            So3Utils.vecB.copyFrom(vecB);
            // The cross axis must be unit before the third column is built, so each frame is
            // orthonormal with columns (a, n, n×a) where a ⟂ n. Both frames share n, so the
            // product maps a onto b and leaves n fixed.
            So3Utils.cross.normalize();
            So3Utils.vecA.normalize();
            So3Utils.vecB.normalize();

            Matrix3 lhsA = So3Utils.leftFrame;
            lhsA.setColumn(0, So3Utils.vecA);
            lhsA.setColumn(1, So3Utils.cross);
            Vector3.cross(So3Utils.cross, So3Utils.vecA, So3Utils.scratch);
            lhsA.setColumn(2, So3Utils.scratch);

            Matrix3 rhsA = So3Utils.rightFrame;
            rhsA.setColumn(0, So3Utils.vecB);
            rhsA.setColumn(1, So3Utils.cross);
            Vector3.cross(So3Utils.cross, So3Utils.vecB, So3Utils.scratch);
            rhsA.setColumn(2, So3Utils.scratch);

            lhsA.transpose();  // A1^-1 = A1^T
            Matrix3.multiply(rhsA, lhsA, output);
        }
    }

    private static Vector3 axisTmp = new Vector3();

    private static Vector3 scaledAxis = new Vector3();

    // Special case to rotate exactly 180 degrees.
    private static void rotationHalfTurn(Vector3 inOrthogonal, Matrix3 output) {
        // The input must be nonzero. The axis is rescaled to length π so rodrigues sees the angle
        // in its magnitude. kA is 0 because sin π is 0.
        So3Utils.scaledAxis.copyFrom(inOrthogonal);
        So3Utils.scaledAxis.scale(Math.PI / So3Utils.scaledAxis.length());

        double kA = 0.0;
        double kB = 0.2026423672846756;
        So3Utils.rodrigues(So3Utils.scaledAxis, kA, kB, output);
    }

    /**
     * Rodrigues form R = I + kA·[w]× + kB·[w]×², with kA = sinθ/θ and kB = (1−cosθ)/θ² for θ =
     * |w|. A zero vector gives kA 1, kB 0.5 and so the identity.
     */
    public static void expMap(Vector3 vector, Matrix3 output) {
        double thetaSq = Vector3.dot(vector, vector);
        double theta = Math.sqrt(thetaSq);

        // Small angles use series expansions instead of dividing by theta.
        double kA;
        double kB;
        // Thresholds are on θ², so 1.0e-8 and 1.0e-6 correspond to θ below 1e-4 and 1e-3.
        if (thetaSq < 1.0e-8) {
            kA = 1.0 - 0.16666667163372 * thetaSq;
            kB = 0.5;
        } else if (thetaSq < 1.0e-6) {
            kB = 0.5 - 0.0416666679084301 * thetaSq;
            kA = 1.0 - 0.16666667163372 * thetaSq *
                    (1.0 - 0.05 * thetaSq);
        } else {
            double invTheta = 1.0 / theta;
            kA = Math.sin(theta) * invTheta;
            kB = (1.0 - Math.cos(theta)) * (invTheta * invTheta);
        }
        So3Utils.rodrigues(vector, kA, kB, output);
    }

    /**
     * The trace equals 1 + 2cosθ, and the skew part of the matrix equals sinθ times the unit axis;
     * output holds that until it is scaled. Example: the identity gives cosAngle 1 and a zero
     * output.
     */
    public static void logMap(Matrix3 matrix, Vector3 output) {
        double cosAngle = 0.5 * (matrix.get(0, 0) + matrix.get(1, 1) + matrix.get(2, 2) - 1.0);
        output.set((matrix.get(2, 1) - matrix.get(1, 2)) / 2.0,
                (matrix.get(0, 2) - matrix.get(2, 0)) / 2.0,
                (matrix.get(1, 0) - matrix.get(0, 1)) / 2.0);
        double sinAngleAbs = output.length();

        // SQRT_HALF splits the angle range at 45° and 135°.
        if (cosAngle > So3Utils.SQRT_HALF) {
            // Near zero angle acos is poorly conditioned, so the angle is
            // taken from the sine magnitude instead.
            if (sinAngleAbs > 0.0) {
                output.scale(Math.asin(sinAngleAbs) / sinAngleAbs);
            }
        } else if (cosAngle > -So3Utils.SQRT_HALF) {
            // This "standard" angle computation, however, has good
            // conditioning anywhere but around zero.
            double angle = Math.acos(cosAngle);
            // In this band sinθ is at least about 0.707, so the division stays finite.
            output.scale(angle / sinAngleAbs);
        } else {
            // Near a half-turn: we essentially negate the angle and flip
            // the axis.
            double angle = Math.PI - Math.asin(sinAngleAbs);

            // Recover the axis from the symmetric part, choosing the row
            // with the greatest diagonal magnitude to avoid cancellation.
            double d0 = matrix.get(0, 0) - cosAngle;
            double d1 = matrix.get(1, 1) - cosAngle;
            double d2 = matrix.get(2, 2) - cosAngle;
            Vector3 r2 = So3Utils.axisTmp;
            if (d0 * d0 > d1 * d1 && d0 * d0 > d2 * d2) {  // d0 is row with max.
                r2.set(d0, (matrix.get(1, 0) + matrix.get(0, 1)) / 2.0,
                        (matrix.get(0, 2) + matrix.get(2, 0)) / 2.0);
            } else if (d1 * d1 > d2 * d2) {  // d1 is row with max.
                r2.set((matrix.get(1, 0) + matrix.get(0, 1)) / 2.0, d1,
                        (matrix.get(2, 1) + matrix.get(1, 2)) / 2.0);
            } else {  // d2 is row with max.
                r2.set((matrix.get(0, 2) + matrix.get(2, 0)) / 2.0,
                        (matrix.get(2, 1) + matrix.get(1, 2)) / 2.0, d2);
            }
            // The symmetric part fixes the axis only up to sign, and the skew part, though small
            // here, supplies the sign. At exactly π it is zero and no flip happens.
            if (Vector3.dot(r2, output) < 0.0) {
                r2.scale(-1.0);
            }
            r2.normalize();
            r2.scale(angle);

            output.copyFrom(r2);
        }
    }

    /**
     * Computes the Rodrigues rotation formula.
     */
    private static void rodrigues(Vector3 vector, double kA, double kB,
                                  Matrix3 output) {
        // Every entry of output is written, so its prior contents do not matter. The vector need
        // not be unit, since kA and kB absorb |w|.
        double wx2 = vector.x * vector.x;
        double wy2 = vector.y * vector.y;
        double wz2 = vector.z * vector.z;
        output.set(0, 0, 1.0 - kB * (wy2 + wz2));
        output.set(1, 1, 1.0 - kB * (wx2 + wz2));
        output.set(2, 2, 1.0 - kB * (wx2 + wy2));

        double a;
        double b;
        a = kA * vector.z;
        b = kB * (vector.x * vector.y);
        output.set(0, 1, b - a);
        output.set(1, 0, b + a);

        a = kA * vector.y;
        b = kB * (vector.x * vector.z);
        output.set(0, 2, b + a);
        output.set(2, 0, b - a);

        a = kA * vector.x;
        b = kB * (vector.y * vector.z);
        output.set(1, 2, b - a);
        output.set(2, 1, b + a);
    }

    /**
     * Fills the entries (index, 0), (index + 1, 0) and (index + 2, 0) of the
     * output (indices modulo 3) with the cross-product generator built from
     * the first column of pos.
     */
    public static void crossColumn(int column, Matrix3 pos, Matrix3 output) {
        // Only column 0 of output is written. Example: column 1 sets (1,0)=0, (2,0)=−pos(0,0) and
        // (0,0)=pos(2,0).
        output.set(column, 0, 0.0);
        output.set((column + 1) % 3, 0, -pos.get((column + 2) % 3, 0));
        output.set((column + 2) % 3, 0, pos.get((column + 1) % 3, 0));
    }
}

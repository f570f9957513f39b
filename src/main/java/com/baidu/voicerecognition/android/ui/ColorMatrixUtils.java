/*
 * Builds color adjustments on an android.graphics.ColorMatrix by post-concatenating one 5x4 matrix
 * per effect. Each effect method clamps its input, does nothing when the clamped value is zero,
 * and otherwise appends its matrix after whatever the caller's matrix already holds.
 * applyAdjustments runs hue, contrast, brightness and saturation in that order, so reordering the
 * calls changes the result.
 */
package com.baidu.voicerecognition.android.ui;

import android.graphics.ColorMatrix;

public class ColorMatrixUtils {

    /*
     * Contrast level look-up table.
     */
    private static float[] CONTRAST_CURVE = { 0.00f, 0.01f, 0.02f, 0.04f, 0.05f, 0.06f, 0.07f, 0.08f, 0.10f, 0.11f,
            0.12f, 0.14f, 0.15f, 0.16f, 0.17f, 0.18f, 0.20f, 0.21f, 0.22f, 0.24f, 0.25f, 0.27f, 0.28f, 0.30f, 0.32f,
            0.34f, 0.36f, 0.38f, 0.40f, 0.42f, 0.44f, 0.46f, 0.48f, 0.50f, 0.53f, 0.56f, 0.59f, 0.62f, 0.65f, 0.68f,
            0.71f, 0.74f, 0.77f, 0.80f, 0.83f, 0.86f, 0.89f, 0.92f, 0.95f, 0.98f, 1.00f, 1.06f, 1.12f, 1.18f, 1.24f,
            1.30f, 1.36f, 1.42f, 1.48f, 1.54f, 1.60f, 1.66f, 1.72f, 1.78f, 1.84f, 1.90f, 1.96f, 2.00f, 2.12f, 2.25f,
            2.37f, 2.50f, 2.62f, 2.75f, 2.87f, 3.00f, 3.20f, 3.40f, 3.60f, 3.80f, 4.00f, 4.30f, 4.70f, 4.90f, 5.00f,
            5.50f, 6.00f, 6.50f, 6.80f, 7.00f, 7.30f, 7.50f, 7.80f, 8.00f, 8.40f, 8.70f, 9.00f, 9.40f, 9.60f, 9.80f,
            10.00f };

    /**
     * Apply hue, contrast, brightness and saturation adjustment to a ColorMatrix.
     * 
     * @param cm
     *            the ColorMatrix
     * @param brightness
     *            the brightness to set
     * @param contrast
     *            the contrast to set
     * @param saturation
     *            the saturation to set
     * @param hue
     *            the hue to set
     */
    public static void applyAdjustments(final ColorMatrix cm, float brightness, float contrast, float saturation,
            float hue) {

        // Because postConcat applies each new matrix after the earlier ones, the brightness offset
        // is added after contrast scaling and is not multiplied by it.
        applyHue(cm, hue);
        applyContrast(cm, contrast);
        applyBrightness(cm, brightness);
        applySaturation(cm, saturation);
    }

    /**
     * Hue adjustment
     * 
     * @param cm
     *            The ColorMatrix
     * @param value
     *            value to set
     */
    public static void applyHue(final ColorMatrix cm, float value) {

        // Clamps to ±180 degrees and converts to radians, so 90 becomes π/2; zero leaves the
        // matrix untouched.
        value = clampValue(value, 180f) / 180f * (float) Math.PI;
        if (value != 0) {
            float cosVal = (float) Math.cos(value);
            float sinVal = (float) Math.sin(value);
            float lumR = 0.213f;
            float lumG = 0.715f;
            float lumB = 0.072f;
            // For any angle, each of the three color rows sums to 1, so equal-RGB grays stay
            // unchanged while other colors rotate around them; the alpha row passes through.
            float[] mat = new float[] { lumR + cosVal * (1 - lumR) + sinVal * (-lumR),
                    lumG + cosVal * (-lumG) + sinVal * (-lumG), lumB + cosVal * (-lumB) + sinVal * (1 - lumB), 0, 0,
                    lumR + cosVal * (-lumR) + sinVal * 0.143f, lumG + cosVal * (1 - lumG) + sinVal * 0.140f,
                    lumB + cosVal * (-lumB) + sinVal * (-0.283f), 0, 0, lumR + cosVal * (-lumR) + sinVal * (-(1 - lumR)),
                    lumG + cosVal * (-lumG) + sinVal * (lumG), lumB + cosVal * (1 - lumB) + sinVal * (lumB), 0, 0, 0, 0,
                    0, 1f, 0, 0, 0, 0, 0, 1 };

            cm.postConcat(new ColorMatrix(mat));
        }
    }

    /**
     * Brightness adjustment
     * 
     * @param cm
     *            The ColorMatrix
     * @param brightness
     *            brightness to set
     */
    public static void applyBrightness(final ColorMatrix cm, float brightness) {

        brightness = clampValue(brightness, 100);
        if (brightness != 0 && !Float.isNaN(brightness)) {
            // Adds the clamped value, for example 50, as an offset to R, G and B in 0–255 channel
            // units; alpha is unchanged.
            float[] mat = new float[] { 1, 0, 0, 0, brightness, 0, 1, 0, 0, brightness, 0, 0, 1, 0, brightness, 0, 0,
                    0, 1, 0, 0, 0, 0, 0, 1 };
            cm.postConcat(new ColorMatrix(mat));
        }
    }

    /**
     * Contrast adjustment
     * 
     * @param cm
     *            The ColorMatrix
     * @param value
     *            contrast value to set
     */
    public static void applyContrast(final ColorMatrix cm, float value) {

        value = clampValue(value, 100);
        if (value != 0 && !Float.isNaN(value)) {
            float output;
            // Negative values shrink the scale linearly; for example, -50 gives output 63.5, a
            // scale of 0.5 and an offset of 31.75.
            if (value < 0) {
                output = 127 + value / 100 * 127;
            } else {
                // Positive whole numbers index CONTRAST_CURVE directly; for example, 50 reads
                // 1.00, giving output 254, scale 2 and offset -63.5.
                output = value % 1;
                if (output == 0) {
                    output = CONTRAST_CURVE[(int) value];
                } else {
                    // Fractions interpolate between neighbouring entries, so 10.5 gives 0.5*0.12 +
                    // 0.5*0.14 = 0.13; clamping to 100 keeps index + 1 inside the 101-entry table.
                    output = CONTRAST_CURVE[(int) value << 0] * (1 - output)
                            + (CONTRAST_CURVE[((int) value << 0) + 1] * output);
                }
                output = output * 127 + 127;
            }
            float[] mat = new float[] { output / 127, 0, 0, 0, 0.5f * (127 - output), 0, output / 127, 0, 0,
                    0.5f * (127 - output), 0, 0, output / 127, 0, 0.5f * (127 - output), 0, 0, 0, 1, 0, 0, 0, 0, 0, 1 };
            cm.postConcat(new ColorMatrix(mat));
        }
    }

    /**
     * Saturation adjustment
     * 
     * @param cm
     *            The ColorMatrix
     * @param value
     *            value to set
     */
    public static void applySaturation(final ColorMatrix cm, float value) {

        value = clampValue(value, 100);
        if (value != 0 && !Float.isNaN(value)) {
            // Positive input raises saturation three times as fast as negative input lowers it:
            // 100 gives x = 4, and -100 gives x = 0, which turns every channel into the weighted
            // luminance.
            float x = 1 + (value > 0 ? 3 * value / 100 : value / 100);
            float lumR = 0.3086f;
            float lumG = 0.6094f;
            float lumB = 0.0820f;
            // Each color row's weights sum to 1 for any x, so grays keep their value.
            float[] mat = new float[] { lumR * (1 - x) + x, lumG * (1 - x), lumB * (1 - x), 0, 0, lumR * (1 - x),
                    lumG * (1 - x) + x, lumB * (1 - x), 0, 0, lumR * (1 - x), lumG * (1 - x), lumB * (1 - x) + x, 0, 0,
                    0, 0, 0, 1, 0, 0, 0, 0, 0, 1 };
            cm.postConcat(new ColorMatrix(mat));
        }
    }

    /*
     * Clamps value to the range [-limit, limit].
     */
    protected static float clampValue(float value, float limit) {

        // A NaN input comes back as NaN, so callers such as applyBrightness test Float.isNaN
        // separately.
        return Math.min(limit, Math.max(-limit, value));
    }

}

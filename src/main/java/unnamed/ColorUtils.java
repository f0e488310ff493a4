/*
 * Converts CIE XYZ colors to packed sRGB ints and blends, composites or re-alphas packed ARGB
 * colors. Each method is a static helper built on the android.graphics.Color channel accessors.
 */
package unnamed;

import android.graphics.Color;

public abstract class ColorUtils {
    public static final ThreadLocal perThreadCache = new ThreadLocal();

    /**
     * Takes XYZ on a 0–100 scale: it divides by 100, applies the sRGB matrix, then the sRGB
     * transfer curve (linear below 0.0031308, else 1.055·v^(1/2.4)−0.055); the D65 white 95.047,
     * 100, 108.883 gives about 1.0 per channel, so 255 each.
     */
    public static int xyzToRgb(double x, double y, double z) {
        double rLinear = ((((x * 3.2406d) + ((-1.5372d) * y)) + ((-0.4986d) * z)) / 100.0d) * 1.0d;
        double gLinear = ((((x * (-0.9689d)) + (1.8758d * y)) + (0.0415d * z)) / 100.0d) * 1.0d;
        double bLinear = 1.0d * (((((x * 0.0557d) + ((-0.204d) * y)) + (1.057d * z)) / 100.0d) * 1.0d);
        double red = rLinear > 0.0031308d ? (Math.pow(rLinear, 0.4166666666666667d) * 1.055d) - 0.055d : rLinear * 12.92d;
        double green = gLinear > 0.0031308d ? (Math.pow(gLinear, 0.4166666666666667d) * 1.055d) - 0.055d : gLinear * 12.92d;
        double blue = bLinear > 0.0031308d ? (Math.pow(bLinear, 0.4166666666666667d) * 1.055d) - 0.055d : bLinear * 12.92d;
        // Rounding and then clamping to 0..255 keeps out-of-gamut values from spilling into
        // neighbouring bytes of the packed int.
        int redRounded = (int) Math.round(red * 255.0d);
        int min = Math.min(redRounded < 0 ? 0 : redRounded, 255);
        int greenRounded = (int) Math.round(green * 255.0d);
        int min2 = Math.min(greenRounded < 0 ? 0 : greenRounded, 255);
        int blueRounded = (int) Math.round(blue * 255.0d);
        return Color.rgb(min, min2, Math.min(blueRounded >= 0 ? blueRounded : 0, 255));
    }

    /**
     * Interpolates all four channels linearly: ratio 0 gives color1, 1 gives color2, and at 0.5
     * reds 100 and 200 give 150; the int cast truncates fractions.
     */
    public static int blendColors(int color1, int color2, float ratio) {
        float inverseRatio = 1.0f - ratio;
        return Color.argb((int) ((Color.alpha(color1) * inverseRatio) + (Color.alpha(color2) * ratio)), (int) ((Color.red(color1) * inverseRatio) + (Color.red(color2) * ratio)), (int) ((Color.green(color1) * inverseRatio) + (Color.green(color2) * ratio)), (int) ((Color.blue(color2) * ratio) + (Color.blue(color1) * inverseRatio)));
    }

    public static int compositeColors(int foreground, int background) {
        int alpha = Color.alpha(background);
        int alpha2 = Color.alpha(foreground);
        // Source-over alpha: an opaque background yields 255 whatever the foreground, and two
        // fully transparent colors yield 0.
        int compositeAlpha = 255 - (255 - alpha2) * (255 - alpha) / 255;
        return Color.argb(compositeAlpha, compositeChannel(Color.red(foreground), alpha2, Color.red(background), alpha, compositeAlpha), compositeChannel(Color.green(foreground), alpha2, Color.green(background), alpha, compositeAlpha), compositeChannel(Color.blue(foreground), alpha2, Color.blue(background), alpha, compositeAlpha));
    }

    public static int compositeChannel(int foregroundChannel, int foregroundAlpha, int backgroundChannel, int backgroundAlpha, int compositeAlpha) {
        // Guards the division below when both inputs are fully transparent.
        if (compositeAlpha == 0) {
            return 0;
        }
        // Weights the foreground by its alpha and the background by its alpha times the
        // foreground's uncovered share, then divides by the result alpha; red 255 at alpha 128
        // over opaque black gives 128.
        return (((255 - foregroundAlpha) * (backgroundChannel * backgroundAlpha)) + (foregroundChannel * 255 * foregroundAlpha)) / (compositeAlpha * 255);
    }

    public static int withAlpha(int color, int alpha) {
        if (alpha < 0 || alpha > 255) {
            throw new IllegalArgumentException("alpha must be between 0 and 255.");
        }
        // 16777215 keeps the low 24 RGB bits, so the old alpha is dropped before the new one goes
        // into the top byte.
        return (color & 16777215) | (alpha << 24);
    }
}

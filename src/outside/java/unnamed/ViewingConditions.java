package unnamed;

/** In color science, color appearance models estimate the perception of a color in different environments. */
public final class ViewingConditions {

  /**
   * Default viewing conditions.
   */
  public static final ViewingConditions DEFAULT;

  /** Ratio of background to white point luminance, n */
  public final float backgroundRatio;
  /** Achromatic response to the white point, Aw */
  public final float achromaticResponse;
  /** Brightness induction factor, Nbb */
  public final float brightnessFactor;
  /** Chromatic brightness induction factor, Ncb */
  public final float chromaticBrightnessFactor;
  /** Induction factor, c */
  public final float surroundFactor;
  /** Chromatic induction factor, Nc */
  public final float discountFactor; // Chromatic induction
  /** RGB factors, D RGB */
  public final float[] rgbFactors;
  /** Luminance-level adaptation factor, Fl */
  public final float adaptationFactor; // Luminance-level
  public final float adaptationFactorRoot; // Fourth root of Fl
  public final float nonlinearityExponent; // Base exponent nonlinearity, z

  public ViewingConditions(
          float backgroundRatio,
          float achromaticResponse,
          float brightnessFactor,
          float chromaticBrightnessFactor,
          float surroundFactor,
          float discountFactor,
          float[] rgbFactors,
          float adaptationFactor,
          float adaptationFactorRoot,
          float nonlinearityExponent) {
    this.backgroundRatio = backgroundRatio;
    this.achromaticResponse = achromaticResponse;
    this.brightnessFactor = brightnessFactor;
    this.chromaticBrightnessFactor = chromaticBrightnessFactor;
    this.surroundFactor = surroundFactor;
    this.discountFactor = discountFactor;
    this.rgbFactors = rgbFactors;
    this.adaptationFactor = adaptationFactor;
    this.adaptationFactorRoot = adaptationFactorRoot;
    this.nonlinearityExponent = nonlinearityExponent;
  }

  static {
    float adaptingLuminance = (float) (ColorSpaces.backgroundY() * 63.66197723675813 / 100.0);
    // Transform white point XYZ to 'cone'/'rgb' responses
    float[] xyz = ColorSpaces.WHITE_POINT;
    float[][] matrix = ColorSpaces.CONE_MATRIX;
    // Each channel of the white point is one row of CONE_MATRIX applied to its XYZ.
    float rW = xyz[0] * matrix[0][0] + xyz[1] * matrix[0][1] + xyz[2] * matrix[0][2];
    float gW = xyz[0] * matrix[1][0] + xyz[1] * matrix[1][1] + xyz[2] * matrix[1][2];
    float bW = xyz[0] * matrix[2][0] + xyz[1] * matrix[2][1] + xyz[2] * matrix[2][2];

    // The condition is always true, so c is always 0.69.
    float c = 1.0F >= 0.9 ? 0.69F : 0.655F;

    float d = (1.0f - (float) Math.exp((-adaptingLuminance - 42.0f) / 92.0f) * 0.2777778f) * 1.0f;
    // Clamps the degree of adaptation to the range 0..1.
    d = d > 1.0f ? 1.0f : d < 0.0f ? 0.0f : d;

    // Chromatic adaptation
    float[] rgbD =
            new float[] {
                    d * (100.0f / rW) + 1.0f - d,
                    d * (100.0f / gW) + 1.0f - d,
                    d * (100.0f / bW) + 1.0f - d
            };

    // k4 shrinks toward 0 as adapting luminance grows, so fl then follows mainly the cube-root
    // term.
    float k = 1.0f / (5.0f * adaptingLuminance + 1.0f);
    float k4 = k * k * k * k;
    float k4F = 1.0f - k4;
    float fl = k4 * adaptingLuminance + 0.1f * k4F * k4F * (float) Math.cbrt(adaptingLuminance * 5.0);

    // Ratio of the background Y to the white point's Y. Both z and nbb are derived from it.
    float n = ColorSpaces.backgroundY() / xyz[1];
    float z = 1.48f + (float) Math.sqrt(n);
    // Example: n = 0.2 gives 0.2^0.2 ≈ 0.725, so nbb ≈ 1.0.
    float nbb = 0.725f / (float) Math.pow(n, 0.2);
    float[] rgbAFactors =
            new float[] {
                    (float) Math.pow(fl * rgbD[0] * rW / 100.0, 0.42),
                    (float) Math.pow(fl * rgbD[1] * gW / 100.0, 0.42),
                    (float) Math.pow(fl * rgbD[2] * bW / 100.0, 0.42)
            };
    // Compresses each adapted channel: 400 · f / (f + 27.13). The result stays below 400 for
    // non-negative f.
    float[] rgbA =
            new float[] {
                    (400.0f * rgbAFactors[0]) / (rgbAFactors[0] + 27.13f),
                    (400.0f * rgbAFactors[1]) / (rgbAFactors[1] + 27.13f),
                    (400.0f * rgbAFactors[2]) / (rgbAFactors[2] + 27.13f)
            };
    // The channels are weighted 2, 1 and 0.05 and then scaled by nbb.
    float aW = ((2.0f * rgbA[0]) + rgbA[1] + (0.05f * rgbA[2])) * nbb;

    // nbb is used for both the brightness and chromatic brightness factors, and the discount
    // factor is fixed at 1.0.
    DEFAULT = new ViewingConditions(n, aW, nbb, nbb, c, 1.0f, rgbD, fl, (float) Math.pow(fl, 0.25), z);
  }
}

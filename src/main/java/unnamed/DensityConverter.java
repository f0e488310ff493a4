package unnamed;

/** Turns a length already scaled by the display density into whole pixels. */
public final class DensityConverter {

    private DensityConverter() {
    }

    public static int toPixels(float px) {
        return Math.round(px);
    }
}

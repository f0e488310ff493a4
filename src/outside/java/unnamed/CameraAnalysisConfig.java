/*
 * Builds, once at class load, a default configuration for image analysis and exposes it as
 * DEFAULTS. The options set a 640 by 480 default resolution, an occupancy priority, a target
 * aspect ratio, a resolution selector and SDR dynamic range, and are then passed through
 * ImmutableMap.from into an AnalysisConfig.
 */
package unnamed;

import android.util.Size;

public final class CameraAnalysisConfig {
    public static final AnalysisConfig DEFAULTS;

    static {
        Size size = new Size(640, 480);
        AspectRatioStrategy aspectRatioStrategy = AspectRatioStrategy.DEFAULT;
        Size boundSize = SizeDefaults.BOUND_SIZE;
        // The resolution strategy is bounded by SizeDefaults.BOUND_SIZE and paired with the
        // default aspect-ratio strategy inside the selector.
        ResolutionStrategy resolutionStrategy = new ResolutionStrategy();
        resolutionStrategy.boundSize = boundSize;
        resolutionStrategy.fallbackRule = 1;
        ResolutionSelector resolutionSelector = new ResolutionSelector(aspectRatioStrategy, resolutionStrategy);
        AnalysisConfigBuilder builder = new AnalysisConfigBuilder(2);
        ConfigOption defaultResolution = Keys.DEFAULT_RESOLUTION;
        MutableOptions options = builder.options;
        options.put(defaultResolution, size);
        options.put(ProviderResult.OCCUPANCY_PRIORITY, 1);
        options.put(Keys.TARGET_ASPECT_RATIO, 0);
        options.put(Keys.RESOLUTION_SELECTOR, resolutionSelector);
        DynamicRange dynamicRange = DynamicRange.SDR;
        if (!dynamicRange.equals(dynamicRange)) {
            throw new UnsupportedOperationException("ImageAnalysis currently only supports SDR");
        }
        options.put(InputKeys.DYNAMIC_RANGE, dynamicRange);
        DEFAULTS = new AnalysisConfig(ImmutableMap.from(options));
    }
}

/*
 * Camera dynamic-range queries: supported profiles, ranges compatible with a given range, and the
 * platform profiles.
 */
package unnamed;

import android.hardware.camera2.params.DynamicRangeProfiles;

import java.util.Set;

public interface DynamicRangeSupport {
    Set getSupportedProfiles();

    Set getCompatibleRanges(DynamicRangeValue range);

    DynamicRangeProfiles getDynamicRangeProfiles();
}

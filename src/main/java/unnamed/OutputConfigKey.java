/*
 * Pairs a camera OutputConfiguration with a generation counter so the pair can serve as a hash
 * key; two keys are equal only when both the configuration and the generation match.
 */
package unnamed;

import android.hardware.camera2.params.OutputConfiguration;

import java.util.Objects;

public final class OutputConfigKey {
    /**
     * Starts at 1 and is public and mutable; changing it while the key sits in a hash collection
     * changes its hash.
     */
    public long generation = 1;
    public final OutputConfiguration outputConfiguration;

    public OutputConfigKey(OutputConfiguration outputConfiguration) {
        this.outputConfiguration = outputConfiguration;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof OutputConfigKey)) {
            return false;
        }
        OutputConfigKey key = (OutputConfigKey) obj;
        return Objects.equals(this.outputConfiguration, key.outputConfiguration) && this.generation == key.generation;
    }

    @Override
    public final int hashCode() {
        // (i << 5) - i equals i * 31; for example, i = 7 gives 217, which is then XORed with the
        // generation's hash.
        int i = this.outputConfiguration.hashCode() ^ 31;
        return Long.hashCode(this.generation) ^ ((i << 5) - i);
    }
}

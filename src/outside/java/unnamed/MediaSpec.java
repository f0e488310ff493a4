/*
 * Value holding a video spec, an audio spec and an int output format. equals, hashCode and
 * toString all cover all three fields.
 */
package unnamed;

public final class MediaSpec {
    public final VideoSpec videoSpec;
    public final AudioSpec audioSpec;
    public final int outputFormat;

    /**
     * equals and hashCode call methods on both specs, so both must be non-null by the time those
     * are used.
     */
    public MediaSpec(VideoSpec videoSpec, AudioSpec audioSpec, int outputFormat) {
        this.videoSpec = videoSpec;
        this.audioSpec = audioSpec;
        this.outputFormat = outputFormat;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof MediaSpec) {
            MediaSpec other = (MediaSpec) o;
            if (this.videoSpec.equals(other.videoSpec) && this.audioSpec.equals(other.audioSpec) && this.outputFormat == other.outputFormat) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Chains the two spec hashes with the constant 1000003 and XORs the output format in last.
        return ((((this.videoSpec.hashCode() ^ 1000003) * 1000003) ^ this.audioSpec.hashCode()) * 1000003) ^ this.outputFormat;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("MediaSpec{videoSpec=");
        sb.append(this.videoSpec);
        sb.append(", audioSpec=");
        sb.append(this.audioSpec);
        sb.append(", outputFormat=");
        return DialogUtils.appendAndClose(sb, this.outputFormat, "}");
    }
}

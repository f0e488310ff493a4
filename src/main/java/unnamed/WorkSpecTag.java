/*
 * Immutable pairing of a tag with a work spec id. Both must be non-null, and the Intrinsics checks
 * throw at construction otherwise.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class WorkSpecTag {
    public final String tag;
    public final String workSpecId;

    public WorkSpecTag(String tag, String workSpecId) {
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(workSpecId, "workSpecId");
        this.tag = tag;
        this.workSpecId = workSpecId;
    }
}

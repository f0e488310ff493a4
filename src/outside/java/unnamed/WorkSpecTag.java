package unnamed;

public final class WorkSpecTag {
    public final String tag;
    public final String workSpecId;

    public WorkSpecTag(String tag, String workSpecId) {
        Intrinsics.e(tag, "tag");
        Intrinsics.e(workSpecId, "workSpecId");
        this.tag = tag;
        this.workSpecId = workSpecId;
    }
}

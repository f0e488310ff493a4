package unnamed;

public final class ByteArrayDecodeJob extends SuspendTask implements BinaryFunction {

    public final int variant;
    public final byte[] data;

    public ByteArrayDecodeJob(byte[] data, Resumable completion, int variant) {
        super(2, completion);
        this.variant = variant;
        this.data = data;
    }

    @Override // unnamed.SuspendTask
    public final Resumable create(Object obj, Resumable completion) {
        // Copies keep the same bytes and variant and take only the new completion.
        switch (this.variant) {
            case 0:
                return new ByteArrayDecodeJob(this.data, completion, 0);
            case 1:
                return new ByteArrayDecodeJob(this.data, completion, 1);
            default:
                return new ByteArrayDecodeJob(this.data, completion, 2);
        }
    }

    @Override // unnamed.BinaryFunction
    public final Object invoke(Object obj, Object obj2) {
        int variant = this.variant;
        TaskScope scope = (TaskScope) obj;
        Resumable completion = (Resumable) obj2;
        switch (variant) {
            case 0:
                // Each call builds a fresh job and runs it at once, so this instance is never
                // resumed itself.
                return ((ByteArrayDecodeJob) create(scope, completion)).invokeSuspend(VoidResult.INSTANCE);
            case 1:
                return ((ByteArrayDecodeJob) create(scope, completion)).invokeSuspend(VoidResult.INSTANCE);
            default:
                return ((ByteArrayDecodeJob) create(scope, completion)).invokeSuspend(VoidResult.INSTANCE);
        }
    }

    @Override // unnamed.SuspendTask
    public final Object invokeSuspend(Object obj) {
        int variant = this.variant;
        byte[] bytes = this.data;
        switch (variant) {
            case 0:
                // The incoming result is checked before decoding. Variants 0 and 1 pass 2560 and
                // every other variant passes 2048.
                Results.checkResult(obj);
                return ByteArrayDecoder.decode(bytes, 2560);
            case 1:
                Results.checkResult(obj);
                return ByteArrayDecoder.decode(bytes, 2560);
            default:
                Results.checkResult(obj);
                return ByteArrayDecoder.decode(bytes, 2048);
        }
    }
}

/*
 * A coroutine body that decodes a captured byte array with BitmapDecoder.INSTANCE.decode; one
 * class serves three variants that differ only in the second argument they pass. invoke asks
 * create for a fresh instance bound to the caller's continuation, then runs that instance's
 * invokeSuspend with Unit. invokeSuspend rethrows a failed resume value before decoding and
 * returns the decoder's result.
 */
package unnamed;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class ByteArrayDecodeJob extends SuspendLambda implements Function2<Object, Object, Object> {

    /**
     * Variant 0 or 1 passes 2560 to decode; any other value acts like variant 2 and passes 2048.
     */
    public final int variant;
    public final byte[] data;

    public ByteArrayDecodeJob(byte[] data, Continuation completion, int variant) {
        super(2, completion);
        this.variant = variant;
        this.data = data;
    }

    @Override // SuspendLambda
    public final Continuation create(Object obj, Continuation completion) {
        // Each call builds a new instance with the same data and variant, so this instance's state
        // is not reused by the new run.
        switch (this.variant) {
            case 0:
                return new ByteArrayDecodeJob(this.data, completion, 0);
            case 1:
                return new ByteArrayDecodeJob(this.data, completion, 1);
            default:
                return new ByteArrayDecodeJob(this.data, completion, 2);
        }
    }

    @Override // Function2
    public final Object invoke(Object obj, Object obj2) {
        int variant = this.variant;
        CoroutineScope scope = (CoroutineScope) obj;
        Continuation completion = (Continuation) obj2;
        switch (variant) {
            case 0:
                return ((ByteArrayDecodeJob) create(scope, completion)).invokeSuspend(Unit.INSTANCE);
            case 1:
                return ((ByteArrayDecodeJob) create(scope, completion)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((ByteArrayDecodeJob) create(scope, completion)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override // SuspendLambda
    public final Object invokeSuspend(Object obj) {
        int variant = this.variant;
        byte[] bytes = this.data;
        switch (variant) {
            case 0:
                // throwOnFailure rethrows when the resume value is a failed Result, so decoding
                // only starts on a normal resume.
                ResultKt.throwOnFailure(obj);
                return BitmapDecoder.INSTANCE.decode(bytes, 2560);
            case 1:
                ResultKt.throwOnFailure(obj);
                return BitmapDecoder.INSTANCE.decode(bytes, 2560);
            default:
                ResultKt.throwOnFailure(obj);
                return BitmapDecoder.INSTANCE.decode(bytes, 2048);
        }
    }
}

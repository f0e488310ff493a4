/*
 * Stores the resumed result, sets the sign bit of label and calls owner.await again with itself;
 * lt.COROUTINE_SUSPENDED passes through unchanged, and any other result is wrapped in im.
 */
package unnamed;

public final class SuspendWrapper extends ContinuationBase {

    public final AwaitTarget owner;
    public Object result;
    public int label;

    public SuspendWrapper(AwaitTarget owner, ContinuationBase completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
		this.result = result;
		// sign bit marks this call as a resumption
		this.label |= Integer.MIN_VALUE;
		Object await = owner.await(null, 0, 0L, this);
		return await == lt.COROUTINE_SUSPENDED ? await : new im(await);
	}
}

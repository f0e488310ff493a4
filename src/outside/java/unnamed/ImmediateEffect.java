/*
 * List node standing for an already settled result: always complete, never pending, and it
 * resolves to itself.
 */
package unnamed;

public final class ImmediateEffect extends ListNode implements PendingResult {
    @Override
    public final boolean isComplete() {
        return true;
    }

    @Override
    public final boolean isPending() {
        return false;
    }

    @Override
    public final ImmediateEffect resolve() {
        return this;
    }
}

/*
 * Deferred action that asks the fragment object's FragmentTransitionImpl to begin a transition on
 * the container. On success it stores a DispatchTask, built from the fragment object, transition
 * and container, in holder.value. When beginTransition returns null it sets a flag on the fragment
 * object instead and leaves holder untouched. get always returns Unit.INSTANCE.
 */
package unnamed;

import android.view.ViewGroup;

import java.util.Objects;

public final class FragmentTransitionTask extends LambdaBase implements ResultSupplier {

    public final androidx.fragment.app.g fragment;

    public final ViewGroup container;

    public final Object transition;

    public final ValueHolder holder;

    public FragmentTransitionTask(androidx.fragment.app.g fragment, ViewGroup container, Object transition, ValueHolder holder) {
        super(0);

        this.fragment = fragment;
        this.container = container;
        this.transition = transition;
        this.holder = holder;
    }

    @Override
    public final Object get() {
        androidx.fragment.app.u.H(2);

        androidx.fragment.app.g stateManager = this.fragment;
        FragmentTransitionImpl mProto = stateManager.f;

        ViewGroup view = this.container;
        Object transaction = this.transition;

        // The begun transition is saved on the fragment object before the null check.
        if ((stateManager.q = mProto.beginTransition(view, transaction)) == null) {
            androidx.fragment.app.u.H(2);
            stateManager.r = true;
        } else {

            DispatchTask task = new DispatchTask(stateManager, transaction, view);
            this.holder.value = task;

            if (androidx.fragment.app.u.H(2)) {
                Objects.toString(stateManager.d);
                Objects.toString(stateManager.e);
            }
        }

        return Unit.INSTANCE;
    }
}

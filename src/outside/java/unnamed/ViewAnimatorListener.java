/*
 * Animator callbacks for one list item animation, in one of two kinds chosen by which constructor
 * is used. When a kind finishes, the listener detaches itself, reports the holder as finished to
 * its owner, and drops it from the owner's matching pending collection. The owner then checks
 * whether all its animations are done.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

public final class ViewAnimatorListener extends AnimatorListenerAdapter {

    public final int kind;
    public final ListItemAnimator owner;
    public final ViewPropertyAnimator animator;
    public final ItemViewHolder viewHolder;
    public final View view;

    /**
     * Builds kind 0, which handles the owner's remove animations. It differs from the other
     * constructor only in taking the animator before the view.
     */
    public ViewAnimatorListener(ListItemAnimator owner, ItemViewHolder viewHolder, ViewPropertyAnimator animator, View view) {
        super();
        this.kind = 0;
        this.owner = owner;
        this.viewHolder = viewHolder;
        this.animator = animator;
        this.view = view;
    }

    /**
     * Builds kind 1, which handles the owner's add animations. It takes the view before the
     * animator.
     */
    public ViewAnimatorListener(ListItemAnimator owner, ItemViewHolder viewHolder, View view, ViewPropertyAnimator animator) {
        super();
        this.kind = 1;
        this.owner = owner;
        this.viewHolder = viewHolder;
        this.view = view;
        this.animator = animator;
    }

    public void onAnimationCancel(Animator a) {
        switch(this.kind) {
            case 1: {
                // A cancelled add animation restores full opacity. Kind 0 defers to the adapter's
                // default.
                this.view.setAlpha(1.0f);
                return;
            }
            default: {
                super.onAnimationCancel(a);
            }
        }
    }

    @Override  // android.animation.Animator$AnimatorListener
    public final void onAnimationEnd(Animator a) {
        switch(this.kind) {
            case 0: {
                // The listener is detached first so later runs of the same property animator do
                // not call back into this holder.
                this.animator.setListener(null);
                // Alpha is reset to 1 so the view does not stay faded if it is shown again.
                this.view.setAlpha(1.0f);
                ListItemAnimator removeOwner = this.owner;
                removeOwner.dispatchFinished(this.viewHolder);
                // The holder must leave the pending collection before finishIfDone, which runs
                // last so it sees the updated set.
                removeOwner.removeAnimations.remove(this.viewHolder);
                removeOwner.finishIfDone();
                return;
            }
            default: {
                this.animator.setListener(null);
                ListItemAnimator addOwner = this.owner;
                addOwner.dispatchFinished(this.viewHolder);
                addOwner.addAnimations.remove(this.viewHolder);
                addOwner.finishIfDone();
            }
        }
    }

    @Override  // android.animation.Animator$AnimatorListener
    public final void onAnimationStart(Animator a) {
        switch(this.kind) {
            case 0: {
                this.owner.getClass();
                return;
            }
            default: {
                this.owner.getClass();
            }
        }
    }
}

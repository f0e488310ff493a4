/*
 * Composite transition that fans each lifecycle call out to its child transitions, running them
 * all at once when playTogether is true or one after another otherwise. Settings applied to the
 * set are recorded as bits in changeFlags so that addChild can replay them on children added
 * later. Duration reaches children only in createAnimators. computeDuration lays out child start
 * times and totalDuration, which seek reads, so seek needs computeDuration to have run first.
 * Parent links set in addChild and clone let a nested set tell that it is not the root.
 */
package unnamed;

import android.animation.TimeInterpolator;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class TransitionSet extends Transition {
    /**
     * Child transitions in play order; each child's parent points back to this set.
     */
    public ArrayList children = new ArrayList<>();
    /**
     * Set by animate to the number of children when a run starts.
     */
    public int childCount;
    /**
     * Bit 1 is interpolator, 2 match order, 4 propagation and 8 path motion. Each bit is set by
     * the matching setter and never cleared here.
     */
    public int changeFlags = 0;
    /**
     * True runs children in parallel; false runs them in sequence, using their startTime values.
     */
    public boolean playTogether = true;
    public boolean started = false;

    /**
     * Gives start values to every child that accepts the view and records each such child in
     * targetedTransitions. Nothing is captured when the set itself rejects the view.
     */
    @Override
    public final void captureStartValues(TransitionValues values) {
        View view = values.view;
        if (!this.isValidTarget(view)) {
            return;
        }
        ArrayList list = this.children;
        int size = list.size();
        for (int i = 0; i < size; ++i) {
            Transition transition = (Transition) list.get(i);
            if (!transition.isValidTarget(view)) continue;
            transition.captureStartValues(values);
            values.targetedTransitions.add(transition);
        }
    }

    /**
     * Unlike start and end capture, this passes the values to every child with no target check.
     */
    @Override
    public final void captureAllValues(TransitionValues transitionValues) {
        int n = this.children.size();
        for (int i = 0; i < n; ++i) {
            ((Transition) this.children.get(i)).captureAllValues(transitionValues);
        }
    }

    /**
     * Same filtering as captureStartValues, applied to end values.
     */
    @Override
    public final void captureEndValues(TransitionValues values) {
        View view = values.view;
        if (!this.isValidTarget(view)) {
            return;
        }
        ArrayList list = this.children;
        int size = list.size();
        for (int i = 0; i < size; ++i) {
            Transition transition = (Transition) list.get(i);
            if (!transition.isValidTarget(view)) continue;
            transition.captureEndValues(values);
            values.targetedTransitions.add(transition);
        }
    }

    // Adds a child and hands it the settings already applied to this set.
    public final void addChild(Transition transition) {
        this.children.add(transition);
        // Links the child back to this set; clone recreates this link for copies.
        transition.parent = this;
        long playTime = this.currentPlayTime;
        // Only a non-negative play time is forwarded, matching setCurrentPlayTime.
        if (playTime >= 0L) {
            transition.setCurrentPlayTime(playTime);
        }
        // Each flag replays one earlier setter. After setInterpolator and setPathMotion,
        // changeFlags is 9, so a new child gets only the interpolator and path motion. Targets and
        // duration are not replayed here.
        if ((this.changeFlags & 1) != 0) {
            transition.setInterpolator(this.interpolator);
        }
        if ((this.changeFlags & 2) != 0) {
            transition.setMatchOrder();
        }
        if ((this.changeFlags & 4) != 0) {
            transition.setPropagation(this.propagation);
        }
        if ((this.changeFlags & 8) != 0) {
            transition.setPathMotion(this.pathMotion);
        }
    }

    /**
     * Returns this set itself, whatever the superclass returns.
     */
    @Override
    public final Transition removeListener(TransitionListener listener) {
        super.removeListener(listener);
        return this;
    }

    /**
     * Adds the view to every current child and to the set's own targets; children added later do
     * not receive it.
     */
    @Override
    public final void addTarget(View view) {
        for (int i = 0; i < this.children.size(); ++i) {
            ((Transition) this.children.get(i)).addTarget(view);
        }
        this.targets.add(view);
    }

    @Override
    public final void animate() {
        // With no children, start and end are reported at once, so listeners still see a complete
        // run.
        if (this.children.isEmpty()) {
            this.notifyStart();
            this.notifyEnd();
            return;
        }
        // One listener bound to this set is attached to every child before any child starts.
        ChildListener childListener = new ChildListener();
        childListener.transitionSet = this;
        ArrayList list = this.children;
        int size = list.size();
        for (int i = 0; i < size; ++i) {
            ((Transition) list.get(i)).addListener(childListener);
        }
        this.childCount = this.children.size();
        if (!this.playTogether) {
            // Sequential order: each child gets a listener holding its successor.
            for (int i = 1; i < this.children.size(); ++i) {
                Transition transition = (Transition) this.children.get(i - 1);
                Transition nextTransition = (Transition) this.children.get(i);
                // With three children, child 0 gets a listener holding child 1, and child 1 one
                // holding child 2. Only child 0 is started directly below.
                transition.addListener(new ChildListener(nextTransition, 2));
            }
            Transition transition = (Transition) this.children.get(0);
            if (transition != null) {
                transition.animate();
            }
        } else {
            // Parallel mode starts every child in list order.
            ArrayList all = this.children;
            int count = all.size();
            for (int i = 0; i < count; ++i) {
                ((Transition) all.get(i)).animate();
            }
        }
    }

    @Override
    public final void cancel() {
        // Cancels the set's own state first, then each child.
        super.cancel();
        int n = this.children.size();
        for (int i = 0; i < n; ++i) {
            ((Transition) this.children.get(i)).cancel();
        }
    }

    @Override
    public final Transition clone() {
        TransitionSet transitionSet = (TransitionSet) super.clone();
        // The copy gets its own list of cloned children, each re-parented to the copy, so the two
        // sets never share child transitions.
        transitionSet.children = new ArrayList<>();
        int n = this.children.size();
        for (int i = 0; i < n; ++i) {
            Transition child = ((Transition) this.children.get(i)).clone();
            transitionSet.children.add(child);
            child.parent = transitionSet;
        }
        return transitionSet;
    }

    @Override
    public final void computeDuration() {
        // Durations are recomputed from zero on each call. In parallel, children of 300 and 200
        // give 300. In sequence they start at 0 and 300, and the total is 500.
        this.totalDuration = 0L;
        // Each call attaches a listener bound to this set to every child before that child
        // computes its duration.
        ChildListener childListener = new ChildListener(this, 0);
        for (int i = 0; i < this.children.size(); ++i) {
            Transition transition = (Transition) this.children.get(i);
            transition.addListener(childListener);
            transition.computeDuration();
            long childDuration = transition.totalDuration;
            if (this.playTogether) {
                this.totalDuration = Math.max(this.totalDuration, childDuration);
                continue;
            }
            transition.startTime = this.totalDuration;
            this.totalDuration += childDuration;
        }
    }

    @Override
    public final void createAnimators(ViewGroup sceneRoot, ValuesHolder startValues, ValuesHolder endValues, ArrayList startList, ArrayList endList) {
        long duration = this.duration;
        int n = this.children.size();
        for (int i = 0; i < n; ++i) {
            Transition transition = (Transition) this.children.get(i);
            // A positive set duration goes to every child in parallel mode but only to child 0 in
            // sequence. A child with its own duration gets the sum: a set of 100 and a child of
            // 250 give 350, and a child of 0 gets 100.
            if (duration > 0L && (this.playTogether || i == 0)) {
                long childDuration = transition.duration;
                if (childDuration > 0L) {
                    transition.setDuration(childDuration + duration);
                } else {
                    transition.setDuration(duration);
                }
            }
            // Every child adds its animators to the shared lists, whether or not its duration
            // changed.
            transition.createAnimators(sceneRoot, startValues, endValues, startList, endList);
        }
    }

    /**
     * True only if every child reports ready; an empty set is ready.
     */
    @Override
    public final boolean allChildrenReady() {
        int n = this.children.size();
        for (int i = 0; i < n; ++i) {
            Transition transition = (Transition) this.children.get(i);
            if (transition.allChildrenReady()) continue;
            return false;
        }
        return true;
    }

    /**
     * Returns null instead of throwing for an index outside 0 to size - 1.
     */
    public final Transition getChildAt(int index) {
        if (index < 0 || index >= this.children.size()) {
            return null;
        }
        return (Transition) this.children.get(index);
    }

    /**
     * True if any child has a matching target; false for an empty set.
     */
    @Override
    public final boolean hasDescendantMatchingTarget() {
        for (int i = 0; i < this.children.size(); ++i) {
            if (!((Transition) this.children.get(i)).hasDescendantMatchingTarget()) continue;
            return true;
        }
        return false;
    }

    /**
     * Pauses the set itself before its children; resume below follows the same order.
     */
    @Override
    public final void pause(View view) {
        super.pause(view);
        int n = this.children.size();
        for (int i = 0; i < n; ++i) {
            ((Transition) this.children.get(i)).pause(view);
        }
    }

    /**
     * Removes the view from the current children and from the set's own targets.
     */
    @Override
    public final void removeTarget(View view) {
        for (int i = 0; i < this.children.size(); ++i) {
            ((Transition) this.children.get(i)).removeTarget(view);
        }
        this.targets.remove(view);
    }

    @Override
    public final void resume(View view) {
        super.resume(view);
        int n = this.children.size();
        for (int i = 0; i < n; ++i) {
            ((Transition) this.children.get(i)).resume(view);
        }
    }

    /**
     * Moves play from lastPlayTime to playTime, both in this set's own time, and passes times
     * shifted by each child's start to the children.
     */
    @Override
    public final void seek(long playTime, long lastPlayTime) {
        long total = this.totalDuration;
        // A root set always proceeds. A nested set skips the call when both times lie before 0 or
        // both lie after totalDuration, for example times 600 and 700 with a total of 500.
        if (this.parent == null || (playTime >= 0L || lastPlayTime >= 0L) && (playTime <= total || lastPlayTime <= total)) {
            int i = 0;
            boolean reverse = playTime < lastPlayTime;
            // START is reported when play enters the range, either forward across 0 or backward
            // across totalDuration. reverse tells listeners whether time decreased.
            if (playTime >= 0L && lastPlayTime < 0L || playTime <= total && lastPlayTime > total) {
                this.isPlayingBackwards = false;
                this.notifyListeners(this, TransitionNotification.START, reverse);
            }
            if (!this.playTogether) {
                // Find the first child that starts after the last play time.
                int next = 1;
                while (true) {
                    if (next >= this.children.size()) {
                        next = this.children.size();
                        break;
                    }
                    if (((Transition) this.children.get(next)).startTime > lastPlayTime) {
                        break;
                    }
                    next++;
                }
                // index is the child active at lastPlayTime. With start times 0, 300 and 500 and a
                // seek from 250 to 400, index is 0. Child 0 gets (400, 250) and child 1 gets (100,
                // -50). Child 2 is skipped because 400 - 500 is negative.
                int index = next - 1;
                if (playTime >= lastPlayTime) {
                    for (; index < this.children.size(); index++) {
                        Transition transition = (Transition) this.children.get(index);
                        long startTime = transition.startTime;
                        long childPlayTime = playTime - startTime;
                        if (childPlayTime < 0L) {
                            break;
                        }
                        transition.seek(childPlayTime, lastPlayTime - startTime);
                    }
                } else {
                    // Backward play walks down from that child, seeking each one and stopping
                    // after the first whose start time is not after playTime, so later children
                    // are rewound before earlier ones.
                    for (; index >= 0; index--) {
                        Transition transition = (Transition) this.children.get(index);
                        long startTime = transition.startTime;
                        long childPlayTime = playTime - startTime;
                        transition.seek(childPlayTime, lastPlayTime - startTime);
                        if (childPlayTime >= 0L) {
                            break;
                        }
                    }
                }
            } else {
                // Parallel children share the set's time line, so they get the times unchanged.
                for (; i < this.children.size(); i++) {
                    ((Transition) this.children.get(i)).seek(playTime, lastPlayTime);
                }
            }
            // Only a nested set reports END, when play leaves the range forward past totalDuration
            // or backward below 0. Leaving forward also sets isPlayingBackwards.
            if (this.parent != null && (playTime > total && lastPlayTime <= total || playTime < 0L && lastPlayTime >= 0L)) {
                if (playTime > total) {
                    this.isPlayingBackwards = true;
                }
                this.notifyListeners(this, TransitionNotification.END, reverse);
            }
        }
    }

    /**
     * Only stores the duration; createAnimators applies it to children.
     */
    @Override
    public final void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Flags the interpolator for later children, passes it to current ones, then keeps it on the
     * set.
     */
    @Override
    public final void setInterpolator(TimeInterpolator timeInterpolator) {
        this.changeFlags |= 1;
        ArrayList list = this.children;
        if (list != null) {
            int n = list.size();
            for (int i = 0; i < n; ++i) {
                ((Transition) this.children.get(i)).setInterpolator(timeInterpolator);
            }
        }
        this.interpolator = timeInterpolator;
    }

    /**
     * The time is kept even when negative, but only a non-negative value reaches children.
     */
    @Override
    public final void setCurrentPlayTime(long playTime) {
        this.currentPlayTime = playTime;
        if (playTime >= 0L) {
            ArrayList list = this.children;
            if (list != null) {
                int n = list.size();
                for (int i = 0; i < n; ++i) {
                    ((Transition) this.children.get(i)).setCurrentPlayTime(playTime);
                }
            }
        }
    }

    /**
     * Path motion, propagation and match order each set their changeFlags bit so that addChild can
     * replay them.
     */
    @Override
    public final void setPathMotion(PathMotion pathMotion) {
        this.pathMotion = pathMotion;
        this.changeFlags |= 8;
        int n = this.children.size();
        for (int i = 0; i < n; ++i) {
            ((Transition) this.children.get(i)).setPathMotion(pathMotion);
        }
    }

    /**
     * Propagation is stored through the superclass before current children receive it.
     */
    @Override
    public final void setPropagation(TransitionPropagation transitionPropagation) {
        super.setPropagation(transitionPropagation);
        this.changeFlags |= 4;
        if (this.children != null) {
            for (int i = 0; i < this.children.size(); ++i) {
                ((Transition) this.children.get(i)).setPropagation(transitionPropagation);
            }
        }
    }

    /**
     * Match order carries no value, so its flag alone is what addChild replays.
     */
    @Override
    public final void setMatchOrder() {
        this.changeFlags |= 2;
        int n = this.children.size();
        for (int i = 0; i < n; ++i) {
            ((Transition) this.children.get(i)).setMatchOrder();
        }
    }

    /**
     * Each child is appended on its own line with two more spaces of indent, so indent "" gives
     * children "  " and grandchildren "    ".
     */
    @Override
    public final String toStringIndented(String indent) {
        String result = super.toStringIndented(indent);
        for (int i = 0; i < this.children.size(); ++i) {
            result = result + "\n" + ((Transition) this.children.get(i)).toStringIndented(indent + "  ");
        }
        return result;
    }
}

/*
 * When notified through d, removes the transition from the list that groupMap keeps for the host's
 * view group K, then calls the transition's B with this listener.
 */
package unnamed;

import android.view.ViewGroup;

import java.util.ArrayList;

public final class GroupTransitionRemover extends cm1 {
    public final em1 host;
    public final q8 groupMap;

    public GroupTransitionRemover(em1 host, q8 groupMap) {
        this.host = host;
        this.groupMap = groupMap;
    }

    @Override
    public final void d(bm1 transition) {
        ViewGroup viewGroup = this.host.K;
        ((ArrayList) this.groupMap.getOrDefault(viewGroup, null)).remove(transition);
        transition.B(this);
    }
}

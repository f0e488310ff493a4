/*
 * Deferred action whose run picks one of three behaviours by kind, casting host, container and
 * payload to the types that branch needs. Kind 0 calls beginOnContainer on the host's f; kind 1
 * inspects the host's transition records and either starts an effect and then cancels its signal,
 * or waits through whenReady. Any other kind resolves a lookup and returns its result, while the
 * other two paths return Unit.INSTANCE.
 */
package unnamed;

import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class DispatchTask extends LambdaBase implements ResultSupplier {
    /**
     * The field types must fit the chosen branch, or run throws ClassCastException.
     */
    public final int kind;
    public final Object host;
    public final Object payload;
    public final Object container;

    public DispatchTask(Object host, Object container, Object payload, int kind) {
        super(0);
        this.kind = kind;
        this.host = host;
        this.container = container;
        this.payload = payload;
    }

    /**
     * Always kind 1; payload comes before container here, unlike in the four-argument constructor.
     */
    public DispatchTask(androidx.fragment.app.g owner, Object payload, ViewGroup container) {
        super(0);
        this.kind = 1;
        this.host = owner;
        this.payload = payload;
        this.container = container;
    }

    @Override
    public final Object run() {
        switch (this.kind) {
            case 0:
                ((androidx.fragment.app.g) this.host).f.beginOnContainer((ViewGroup) this.container, this.payload);
                return Unit.INSTANCE;
            case 1:
                androidx.fragment.app.g owner = (androidx.fragment.app.g) this.host;
                ArrayList arrayList = owner.c;
                Effects effects = owner.f;
                // An empty record list leaves allCompleted true and goes to the whenReady branch.
                boolean isEmpty = arrayList.isEmpty();
                boolean allCompleted = true;
                if (!isEmpty) {
                    Iterator it = arrayList.iterator();
                    while (true) {
                        if (it.hasNext()) {
                            // The scan stops at the first record whose operation has g set to
                            // false.
                            if (!((TransitionRecord) it.next()).operation.g) {
                                allCompleted = false;
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                }
                if (!allCompleted) {
                    androidx.fragment.app.u.H(2);
                    CancellationSignal cancellationSignal = new CancellationSignal();
                    // Index 0 exists here, since the flag can only turn false while iterating a
                    // non-empty list.
                    androidx.fragment.app.o fragment = ((TransitionRecord) arrayList.get(0)).operation.c;
                    effects.startWithSignal(fragment, this.payload, cancellationSignal, new CompletionCallback(25, owner));
                    // The signal is handed to startWithSignal uncancelled and is cancelled as soon
                    // as that call returns.
                    cancellationSignal.cancel();
                    break;
                } else {
                    androidx.fragment.app.u.H(2);
                    Object obj = owner.q;
                    // Throws NullPointerException if the host's q is null.
                    Intrinsics.checkNotNull(obj);
                    effects.whenReady(obj, new ReadyCallback(owner, 17, (ViewGroup) this.container));
                    break;
                }
            default:
                // A null lookup throws NullPointerException here.
                ListLookup listLookup = ((LookupHolder) this.host).lookup;
                Intrinsics.checkNotNull(listLookup);
                ListSource listSource = (ListSource) this.container;
                List items = listSource.getItems();
                LookupRequest lookupRequest = (LookupRequest) this.payload;
                // Resolves the request's spec name against the source's current items; this is the
                // only branch whose result is not Unit.INSTANCE.
                return listLookup.resolve(lookupRequest.spec.name, items);
        }
        return Unit.INSTANCE;
    }
}

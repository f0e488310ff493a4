/*
 * Lifecycle callback whose behavior is chosen by kind. Kind 1 counts attaches on its target,
 * starting it on the first attach and stopping it when the count returns to zero. Kind 2 releases
 * the target on detach. Kind 0 removes a cleared node from the target's observers.
 */
package unnamed;

public final class LifecycleCallback extends cm1 {
   public final int kind;
   public LifecycleNode target;

   /**
    * This constructor sets kind 1 and leaves the target null.
    */
   public LifecycleCallback() {
      super();
      this.kind = 1;
   }

   public LifecycleCallback(LifecycleNode target, int kind) {
      super();
      this.kind = kind;
      this.target = target;
   }

   @Override
   public void onAttach(LifecycleNode node) {
      switch (this.kind) {
         case 1:
            hm1 registry = (hm1) this.target;
            registry.startCount++;
            if (!registry.started) {
               registry.onStart();
               registry.started = true;
            }
      }
   }

   @Override
   public void onDetach(LifecycleNode node) {
      switch (this.kind) {
         case 1:
            hm1 registry = (hm1) this.target;
            // The callback removes itself from the node on every detach, even when the count has
            // not reached zero.
            int newCount = --registry.startCount;
            if (newCount == 0) {
               registry.started = false;
               registry.onStop();
            }

            node.remove(this);
            break;
         case 2:
            this.target.release();
            node.remove(this);
      }
   }

   @Override
   public void onClear(LifecycleNode node) {
      switch (this.kind) {
         case 0:
            hm1 registry = (hm1) this.target;
            registry.observers.remove(node);
            // Only when nothing is pending does it dispatch ADD, mark the target cleared and then
            // dispatch REMOVE.
            if (!registry.hasPending()) {
               registry.dispatch(registry, ChangeType.ADD, false);
               registry.cleared = true;
               registry.dispatch(registry, ChangeType.REMOVE, false);
            }
      }
   }
}

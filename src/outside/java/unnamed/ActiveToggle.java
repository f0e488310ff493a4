/*
 * Tracks whether one observer is active and adjusts the owner's shared count by one on each real
 * change. The owner gets onActive when the count rises from zero and onInactive when it drops to
 * zero.
 */
package unnamed;

public final class ActiveToggle {
   public boolean active;
   public int count;
   public final ActiveOwner owner;
   public final ValueCallback callback;

   public ActiveToggle(ActiveOwner owner, ValueCallback callback) {
      this.owner = owner;
      this.count = -1;
      this.callback = callback;
   }

   public final void setActive(boolean isActive) {
      if (isActive != this.active) {
         this.active = isActive;
         int delta = this.active ? 1 : -1;
         ActiveOwner owner = this.owner;
         int prevState = owner.count;
         owner.count = prevState + delta;
         // A change made from inside a callback only updates the count. The loop already
         // dispatching sees the new value on its next pass.
         if (!owner.dispatching) {
            owner.dispatching = true;

            while (true) {
               try {
                  int newState = owner.count;
                  if (prevState == newState) {
                     break;
                  }

                  boolean isTransition = prevState > 0 && newState == 0;
                  boolean isChange = prevState == 0 && newState > 0;
                  if (isChange) {
                     owner.onActive();
                  } else if (isTransition) {
                     owner.onInactive();
                  }

                  prevState = newState;
               } catch (Throwable ex) {
                  // The flag is reset before rethrowing so that a failing callback does not block
                  // later dispatches.
                  owner.dispatching = false;
                  throw ex;
               }
            }

            owner.dispatching = false;
         }

         if (this.active) {
            owner.register(this);
         }
      }
   }
}

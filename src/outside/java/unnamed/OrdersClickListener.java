package unnamed;

import android.view.View;

import de.garlavia.app.OrdersActivity;

public final class OrdersClickListener implements View.OnClickListener {
   public final int position;
   public final OrdersActivity activity;

   public OrdersClickListener(OrdersActivity activity, int position) {
      this.position = position;
      this.activity = activity;
   }

   @Override
   public final void onClick(View v) {
      int position = this.position;
      OrdersActivity activity = this.activity;
      switch(position) {
         case 0: {
            activity.onPrimaryAction();
            break;
         }
         case 1: {
            activity.onSecondaryAction();
            break;
         }
         case 2: {
            activity.finish();
            break;
         }
         case 3: {
            ResultCallback onResult = new ResultCallback(activity, 2);
            ActionHandler onError = new ActionHandler(activity, 7);
            CoroutineLauncher.launch(ActivityScopes.scopeOf(activity), null, new OrderLoadBlock(onError, activity, onResult, null, 9), 3);
            break;
         }
         default: {
            ResultCallback onResult = new ResultCallback(activity, 0);
            ActionHandler onError = new ActionHandler(activity, 7);
            CoroutineLauncher.launch(ActivityScopes.scopeOf(activity), null, new ReloadBlock(onError, activity, onResult, null), 3);
         }
      }
   }
}

/*
 * Turns a click into one of several OrdersActivity actions, chosen by the integer fixed at
 * construction. Values 0 to 2 call activity methods directly, while 3 and every other value start
 * a coroutine in the activity's lifecycle scope that pairs an ApiClient with an OrdersCallback for
 * the result.
 */
package unnamed;

import android.view.View;

import androidx.lifecycle.LifecycleOwnerKt;

import de.garlavia.app.OrdersActivity;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * Buttons of the orders screen: 0 reloads the orders, 1 (connect and settings) opens the
 * credentials dialog, 2 closes the screen, 3 picks the company driven for, 4 shows the Navi-ID.
 */

public final class OrdersClickListener implements View.OnClickListener {
   /**
    * This value is read on each click, and any value outside 0 to 3, including negatives, takes
    * the default branch.
    */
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
            activity.loadOrders();
            break;
         }
         case 1: {
            activity.showCredentialsDialog();
            break;
         }
         case 2: {
            activity.finish();
            break;
         }
         case 3: {
            // The coroutine is launched in the activity's lifecycle scope, so it is cancelled if
            // the activity is destroyed before it finishes. This callback is built with 2, while
            // the default branch builds its callback with 0.
            OrdersCallback onResult = new OrdersCallback(activity, 2);
            ApiClient dispatch = new ApiClient(activity, 7);
            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ServiceCoroutine(dispatch, activity, onResult, null, 9));
            break;
         }
         default: {
            OrdersCallback onResult = new OrdersCallback(activity, 0);
            ApiClient dispatch = new ApiClient(activity, 7);
            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ActionCoroutine(dispatch, activity, onResult, null, 4));
         }
      }
   }
}

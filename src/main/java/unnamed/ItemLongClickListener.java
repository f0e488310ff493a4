/*
 * Handles long presses on a result list by taking the item at the pressed position and passing it
 * to the main activity, either as a saved customer or as a place.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import de.garlavia.app.MainActivity;

import java.util.ArrayList;

public final class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
   public final ArrayList<ResultItem> items;
   public final MainActivity activity;

   public ItemLongClickListener(ArrayList<ResultItem> items, MainActivity activity) {
      this.items = items;
      this.activity = activity;
   }

   @Override
   public final boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
      int tmp = MainActivity.startMode;
      ResultItem resultItem = this.items.get(position);
      FavoriteCustomer favorite = resultItem.customer;
      MainActivity activity = this.activity;
      // A saved customer wins even when the item also has a place. An item with neither is
      // ignored, but the press is still consumed by returning true.
      if (favorite != null) {
         activity.showSavedAddressMenu(favorite);
      } else {
         Customer customer = resultItem.place;
         if (customer != null) {
            activity.handleAddressInput(customer);
         }
      }
      return true;
   }
}

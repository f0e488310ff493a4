/*
 * For any real selection, with position other than -1, clears the hidden-selection flag on the
 * owner's list L when that list exists; clearing the selection does nothing.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
   public final xl0 owner;

   public SpinnerSelectionListener(xl0 owner) {
      this.owner = owner;
   }

   @Override
   public final void onItemSelected(AdapterView spinner, View view, int position, long id) {
      if (position != -1) {
         hz list = this.owner.L;
         if (list != null) {
            list.setListSelectionHidden(false);
         }
      }

   }

   @Override
   public final void onNothingSelected(AdapterView spinner) {
   }
}

/*
 * For kind 1, records focus on a FocusState and refreshes it. Losing focus also sets its value to
 * false and clears its pending flag. Other kinds do nothing.
 */
package unnamed;

import android.view.View;

public final class FocusListener implements View.OnFocusChangeListener {
   public final int kind;
   public final Object target;

   public FocusListener(int kind, Object target) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final void onFocusChange(View view, boolean hasFocus) {
      int kind = this.kind;
      Object target = this.target;
      switch (kind) {
         case 1:
            FocusState state = (FocusState) target;
            state.focused = hasFocus;
            state.refresh();
            if (!hasFocus) {
               state.setValue(false);
               state.pending = false;
            }
            break;
      }
   }
}

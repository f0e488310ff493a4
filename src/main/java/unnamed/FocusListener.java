/*
 * Reacts to focus changes for the target picked by kind. For kind 0 it writes a holder's value
 * back to itself. Otherwise, when the main activity's search field gains focus while empty or
 * blank, it shows suggestions for an empty query.
 */
package unnamed;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import de.garlavia.app.MainActivity;

/**
 * The kind selects the target type: 0 ValueHolder, anything else MainActivity.
 */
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
         case 0:
            // This cast throws ClassCastException if the object passed to the constructor for kind
            // 0 is not a ValueHolder.
            ValueHolder holder = (ValueHolder) target;
            holder.value = holder.value;
            break;
         default:
            MainActivity activity = (MainActivity) target;
            if (hasFocus) {
               EditText searchInput = activity.getSearchInput();
               Editable text = searchInput.getText();
               // A field with any non-whitespace text keeps its current state, and losing focus
               // does nothing.
               if (text != null && !kotlin.text.StringsKt.isBlank(text)) {
                  break;
               }

               activity.showSearchSuggestions("");
            } else {
               int mode = MainActivity.startMode;
            }
      }
   }
}

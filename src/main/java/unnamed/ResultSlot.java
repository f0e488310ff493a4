/*
 * Holds three final fields, a popup menu window, a menu and a position, with no behaviour of its
 * own.
 */
package unnamed;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.MenuPopupWindow;

public final class ResultSlot {
   public final MenuPopupWindow owner;
   public final MenuBuilder binding;
   public final int position;

   public ResultSlot(MenuPopupWindow owner, MenuBuilder binding, int position) {
      this.owner = owner;
      this.binding = binding;
      this.position = position;
   }
}

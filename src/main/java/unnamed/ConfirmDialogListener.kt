package unnamed

import android.content.DialogInterface
import androidx.lifecycle.lifecycleScope
import de.garlavia.app.OrdersActivity
import kotlinx.coroutines.launch

/**
 * Buttons of the "Für {0} fahren?" dialog: kind 0 ("Ja") first switches the live tracking to the
 * order's company (onOrderSelected), kind 1 ("Nein, nur navigieren") only returns the order.
 */
class ConfirmDialogListener(private val activity: OrdersActivity, private val order: Order, private val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        if (kind == 0) activity.lifecycleScope.launch { onOrderSelected(activity, order) }
        else activity.returnOrderResult(order)
    }
}

package unnamed;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.lifecycle.LifecycleOwnerKt;

import de.garlavia.app.OrdersActivity;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * "Speichern" of the credentials dialog: stores plate, driver, server URL and access code in the
 * dispatch settings (trimmed), then refreshes the driver buttons, loads the orders with them and
 * connects to the company at once (OrdersLoadCoroutine kind 1, as on opening the screen).
 */
public final class SaveCredentialsListener implements DialogInterface.OnClickListener {
    public final OrdersActivity activity;
    public final EditText plate;
    public final EditText driver;
    public final EditText url;
    public final EditText token;
    public final int kind;

    public SaveCredentialsListener(OrdersActivity activity, EditText plate, EditText driver, EditText url, EditText token, int kind) {
        this.activity = activity;
        this.plate = plate;
        this.driver = driver;
        this.url = url;
        this.token = token;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.dispatch.secondary.edit()
                .putString("plate", plate.getText().toString().trim())
                .putString("driver", driver.getText().toString().trim())
                .putString("url", url.getText().toString().trim())
                .putString("token", token.getText().toString().trim())
                .apply();
        activity.refreshDriverButtons();
        activity.loadOrders();
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new OrdersLoadCoroutine(activity, null, 1));
    }
}

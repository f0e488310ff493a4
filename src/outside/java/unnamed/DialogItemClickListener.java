/*
 * Forwards a list item click to the dialog's click listener, passing the clicked position, and
 * then dismisses the dialog unless the list is single-choice.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

public final class DialogItemClickListener implements AdapterView.OnItemClickListener {
    public final AlertParams alertController;
    public final AlertControllerHolder alertParams;

    public DialogItemClickListener(AlertParams alertParams, AlertControllerHolder alertControllerHolder) {
        this.alertController = alertParams;
        this.alertParams = alertControllerHolder;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
        // Read without a null check, so the AlertParams must carry a listener before any click
        // arrives.
        DialogInterface.OnClickListener onClickListener = this.alertController.onClickListener;
        onClickListener.onClick(this.alertParams.dialog, i);
        AlertParams alertParams = this.alertController;
        // Single-choice lists leave the dialog open after a click; every other list closes it
        // after one pick.
        if (alertParams.isSingleChoice) {
            return;
        }
        this.alertParams.dialog.dismiss();
    }
}

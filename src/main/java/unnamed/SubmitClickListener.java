/*
 * On each click, hands the order id, the trimmed recipient and note, and the submit button to
 * PodActivity.submitProof. All of these are fixed when the listener is built.
 */
package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import de.garlavia.app.PodActivity;

/** PodActivity's submit button: sends the recipient and note typed in with the order id. */
public final class SubmitClickListener implements View.OnClickListener {
    public final ApiClient dispatch;
    public final Button submitBtn;
    public final EditText nameInput;
    public final EditText noteInput;
    public final PodActivity activity;
    public final String orderId;

    public SubmitClickListener(ApiClient dispatch, Button submitBtn, EditText nameInput, EditText noteInput, PodActivity activity, String orderId) {
        this.dispatch = dispatch;
        this.submitBtn = submitBtn;
        this.nameInput = nameInput;
        this.noteInput = noteInput;
        this.activity = activity;
        this.orderId = orderId;
    }

    @Override
    public final void onClick(View view) {
        // After trim(), a field with only spaces arrives as "". This listener neither checks the
        // inputs nor changes the button itself.
        this.activity.submitProof(this.dispatch, this.orderId, this.nameInput.getText().toString().trim(),
                this.noteInput.getText().toString().trim(), this.submitBtn);
    }
}

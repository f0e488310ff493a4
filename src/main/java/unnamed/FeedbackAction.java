/*
 * Runs one of two actions of a feedback screen, chosen by the mode given at construction. Mode 0
 * toggles the screenshot: it clears an attached image or opens the image picker. Any other mode
 * submits: it trims and checks the message, marks the activity as submitting, dims and relabels
 * the send button, and builds a JSON payload. The payload holds the category, text and contact,
 * plus device details and the screenshot when present. It then hands the payload to an
 * ActionSuspendLambda launched in the activity's lifecycle scope. The code reads and writes the
 * activity's fields directly, so those views must be bound before invoke runs.
 */
package unnamed;

import android.os.Build;
import android.util.Base64;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwnerKt;

import de.garlavia.app.FeedbackActivity;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import org.json.JSONObject;

public final class FeedbackAction implements Function0<Object> {

    /**
     * 0 selects the screenshot toggle; every other value selects the submit path.
     */
    public final int mode;
    public final FeedbackActivity activity;

    public FeedbackAction(FeedbackActivity feedbackActivity, int mode) {
        this.mode = mode;
        this.activity = feedbackActivity;
    }

    @Override
    public final Object invoke()  {
        try {
            switch (mode) {
                case 0: {
                    FeedbackActivity feedbackActivity = activity;
                    // The same control removes an attached screenshot and refreshes the preview,
                    // and attaches one when none is set, so each tap flips the state.
                    if (feedbackActivity.screenshotBytes != null) {
                        feedbackActivity.screenshotBytes = null;
                        feedbackActivity.updateScreenshotPreview();
                    } else {
                        feedbackActivity.screenshotPicker.launch("image/*");
                    }
                    return Unit.INSTANCE;
                }
                default: {
                    FeedbackActivity feedbackActivity = activity;
                    // While a send is in flight the flag makes further taps return Unit without
                    // doing anything.
                    if (!feedbackActivity.submitting) {
                        EditText messageInput = feedbackActivity.messageInput;
                        // This is a Kotlin lateinit check: an unbound view throws an uninitialized
                        // property exception that names the property, rather than a
                        // NullPointerException.
                        if (messageInput == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("textIn");
                            throw null;
                        }
                        String text = StringsKt.trim((CharSequence) messageInput.getText().toString()).toString();
                        // The length is counted after trimming, so "  ab  " counts as 2 characters
                        // and gets an error on the field instead of being sent.
                        if (text.length() < 3) {
                            TextView textView = feedbackActivity.messageInput;
                            if (textView == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("textIn");
                                throw null;
                            }
                            textView.setError(Strings.get("Bitte kurz beschreiben, worum es geht."));
                        } else {
                            // The flag is set and the button changed before the payload is built,
                            // so a second tap during the build is already blocked.
                            feedbackActivity.submitting = true;
                            View view = feedbackActivity.sendButton;
                            if (view == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("sendBtn");
                                throw null;
                            }
                            view.setAlpha(0.5f);
                            TextView sendLabel = feedbackActivity.sendButton;
                            if (sendLabel == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("sendBtn");
                                throw null;
                            }
                            sendLabel.setText(Strings.get("Wird gesendet …"));
                            JSONObject base = new JSONObject().put("app", "navi").put("version", "").put("kind", feedbackActivity.selectedCategory).put("text", text);
                            EditText editText = feedbackActivity.contactInput;
                            if (editText == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("contactIn");
                                throw null;
                            }
                            // JSONObject.put returns the same object, so base and payload refer to
                            // one instance that gains the contact field here.
                            JSONObject payload = base.put("contact", StringsKt.trim((CharSequence) editText.getText().toString()).toString());
                            CompoundButton compoundButton = feedbackActivity.deviceInfoCheckBox;
                            if (compoundButton == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("deviceBox");
                                throw null;
                            }
                            // Device details, plate and company are added only when the user has
                            // ticked the box.
                            if (compoundButton.isChecked()) {
                                payload.put("device", Build.MANUFACTURER + " " + Build.MODEL + " · Android " + Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + ')');
                                // Any exception while reading the plate or company is swallowed,
                                // so the feedback is still sent. The plate is only added if
                                // getPlate returns, and the company only when isConfigured is
                                // true.
                                try {
                                    ApiClient apiClient = new ApiClient(feedbackActivity, 7);
                                    payload.put("plate", apiClient.getPlate());
                                    if (apiClient.isConfigured()) {
                                        payload.put("company", apiClient.getCompany());
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                            byte[] screenshot = feedbackActivity.screenshotBytes;
                            if (screenshot != null) {
                                // Flag 2 is Base64.NO_WRAP, which yields one line with no newline
                                // characters inside the JSON string.
                                payload.put("screenshot", Base64.encodeToString(screenshot, 2));
                            }
                            // Launched in the lifecycle scope, the send is cancelled if the
                            // activity is destroyed before it finishes.
                            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(feedbackActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ActionSuspendLambda(feedbackActivity, payload, null, 4));
                        }
                    }
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    // Rethrows checked exceptions such as JSONException without wrapping them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

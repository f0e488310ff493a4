package unnamed;

import android.os.Build;
import android.util.Base64;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import de.garlavia.app.FeedbackActivity;

import org.json.JSONObject;

public final class FeedbackAction implements ResultSupplier {

    public final int mode;
    public final FeedbackActivity activity;

    public FeedbackAction(FeedbackActivity feedbackActivity, int mode) {
        this.mode = mode;
        this.activity = feedbackActivity;
    }

    @Override
    public final Object get()  {
        try {
            switch (mode) {
                case 0: {
                    FeedbackActivity feedbackActivity = activity;
                    if (feedbackActivity.screenshotBytes != null) {
                        feedbackActivity.screenshotBytes = null;
                        feedbackActivity.updateScreenshotPreview();
                    } else {
                        feedbackActivity.screenshotPicker.launch("image/*");
                    }
                    return mn1.a;
                }
                default: {
                    FeedbackActivity feedbackActivity = activity;
                    if (!feedbackActivity.submitting) {
                        EditText messageInput = feedbackActivity.messageInput;
                        if (messageInput == null) {
                            vg0.h("textIn");
                            throw null;
                        }
                        String text = DialogUtils.readText(messageInput);
                        if (text.length() < 3) {
                            TextView textView = feedbackActivity.messageInput;
                            if (textView == null) {
                                vg0.h("textIn");
                                throw null;
                            }
                            textView.setError(Strings.get("Bitte kurz beschreiben, worum es geht."));
                        } else {
                            feedbackActivity.submitting = true;
                            View view = feedbackActivity.sendButton;
                            if (view == null) {
                                vg0.h("sendBtn");
                                throw null;
                            }
                            view.setAlpha(0.5f);
                            TextView sendLabel = feedbackActivity.sendButton;
                            if (sendLabel == null) {
                                vg0.h("sendBtn");
                                throw null;
                            }
                            sendLabel.setText(Strings.get("Wird gesendet …"));
                            JSONObject base = new JSONObject().put("app", "navi").put("version", "").put("kind", feedbackActivity.selectedCategory).put("text", text);
                            EditText editText = feedbackActivity.contactInput;
                            if (editText == null) {
                                vg0.h("contactIn");
                                throw null;
                            }
                            JSONObject payload = base.put("contact", bf1.M(editText.getText().toString()).toString());
                            CompoundButton compoundButton = feedbackActivity.deviceInfoCheckBox;
                            if (compoundButton == null) {
                                vg0.h("deviceBox");
                                throw null;
                            }
                            if (compoundButton.isChecked()) {
                                payload.put("device", Build.MANUFACTURER + " " + Build.MODEL + " · Android " + Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + ')');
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
                                payload.put("screenshot", Base64.encodeToString(screenshot, 2));
                            }
                            uj2.b(q23.a(feedbackActivity), null, new ActionSuspendLambda(feedbackActivity, payload, null, 4), 3);
                        }
                    }
                    return mn1.a;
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

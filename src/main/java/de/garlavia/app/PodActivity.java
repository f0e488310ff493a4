/*
 * Builds a proof-of-delivery form in code: recipient name, signature pad, photo thumbnails with
 * camera and gallery buttons, an optional note and a submit button. It closes at once when the
 * intent has no non-blank order_id. Three result launchers are registered as fields and report to
 * PodResultListener. The camera's target file is kept in photoFile and saved across recreation.
 * submitProof disables the button and launches the upload coroutine with the order id, the inputs
 * and an optional position read from the intent's lat and lon.
 */
package de.garlavia.app;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.FileProvider;
import androidx.lifecycle.LifecycleOwnerKt;

import java.io.File;
import java.util.ArrayList;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import unnamed.ApiClient;
import unnamed.BaseActivity;
import unnamed.EdgeToEdge;
import unnamed.GeoPoint;
import unnamed.PodClickListener;
import unnamed.PodResultListener;
import unnamed.PodSubmitCoroutine2;
import unnamed.SignaturePadView;
import unnamed.Strings;
import unnamed.SubmitClickListener;

public final class PodActivity extends BaseActivity {

    /**
     * Set just before the camera starts and written out in onSaveInstanceState, so it survives the
     * activity being recreated while the camera is open.
     */
    public File photoFile;
    public SignaturePadView signaturePad;
    public final ArrayList photos = new ArrayList();
    public LinearLayout thumbRow;

    /**
     * All three launchers are registered in field initializers, before the activity starts, as the
     * result API requires.
     */
    public final ActivityResultLauncher cameraLauncher = this.registerForActivityResult(new ActivityResultContracts.TakePicture(), new PodResultListener(this, 0));
    public final ActivityResultLauncher galleryLauncher = this.registerForActivityResult(new ActivityResultContracts.GetContent(), new PodResultListener(this, 1));
    public final ActivityResultLauncher pickerLauncher = this.registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), new PodResultListener(this, 2));

    /**
     * Converts dp to pixels and truncates toward zero. With density 2.0, dp(16) is 32. With 2.625,
     * dp(6) is 15.75, which becomes 15.
     */
    public final int dp(int value) {
        return (int) (value * this.getResources().getDisplayMetrics().density);
    }

    public final void showToast(String text) {
        // Duration 1 is the long toast length.
        Toast.makeText(this, text, 1).show();
    }

    /**
     * Section heading helper. 16 dp above and 6 dp below separate it from the previous field and
     * tie it to the next.
     */
    public static TextView label(PodActivity activity, String text) {
        TextView textView = new TextView(activity);
        textView.setText(text);
        textView.setTextSize(14f);
        textView.setTextColor(-5194043);
        textView.setPadding(0, activity.dp(16), 0, activity.dp(6));
        return textView;
    }

    /**
     * Each shot gets its own file, pod_<millis>.jpg, in the cache's photos folder. mkdirs
     * returning false for an existing folder is harmless.
     */
    public final void launchCamera() {
        File dir = new File(this.getCacheDir(), "photos");
        dir.mkdirs();
        File file = new File(dir, "pod_" + System.currentTimeMillis() + ".jpg");
        this.photoFile = file;
        try {
            // The authority is the package name plus ".files". It must match a declared
            // FileProvider, or getUriForFile throws and the catch shows the toast.
            this.cameraLauncher.launch(FileProvider.getUriForFile(
                    this, this.getPackageName() + ".files", file));
        } catch (Exception e) {
            this.showToast(Strings.get("Kamera ließ sich nicht öffnen"));
        }
    }

    /**
     * The button is disabled first, so further taps cannot start a second upload. lat and lon are
     * read only when lat is present, so lon falls back to 0.0 if only lat was sent.
     */
    public final void submitProof(ApiClient dispatch, String orderId,
                                  String recipient, String note, Button submitBtn) {
        submitBtn.setEnabled(false);
        submitBtn.setText(Strings.get("Wird gesendet …"));

        GeoPoint location = null;
        if (this.getIntent().hasExtra("lat")) {
            location = new GeoPoint(this.getIntent().getDoubleExtra("lat", 0.0),
                    this.getIntent().getDoubleExtra("lon", 0.0));
        }
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (Function2) new PodSubmitCoroutine2(this, dispatch, orderId, recipient, note, location, submitBtn, null));
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved before the camera has been used, and savedInstanceState then has no
        // photoFile key.
        if (this.photoFile != null) {
            outState.putString("photoFile", this.photoFile.getPath());
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A shot taken while the screen was recreated comes back to the new screen: it is found in
        // the file named before the camera started.
        String savedPhotoFile = savedInstanceState != null ? savedInstanceState.getString("photoFile") : null;
        if (savedPhotoFile != null) {
            this.photoFile = new File(savedPhotoFile);
        }

        // A missing or blank order_id ends the activity before any view is built. After this
        // check, orderIdValue is non-null and non-blank.
        final String orderId = this.getIntent().getStringExtra("order_id");
        String orderIdValue = orderId != null ? orderId : "";
        if (StringsKt.isBlank(orderIdValue)) {
            this.finish();
            return;
        }
        // Local to onCreate and reaches the upload only through the submit listener.
        ApiClient dispatch = new ApiClient(this, 7);

        final LinearLayout root = new LinearLayout(this);
        root.setOrientation(1);
        root.setPadding(this.dp(16), this.dp(16), this.dp(16), this.dp(16));

        TextView heading = new TextView(this);
        heading.setText("✍ " + Strings.get("Abliefernachweis"));
        heading.setTextSize(22f);
        heading.setTextColor(-1);
        heading.getPaint().setFakeBoldText(true);
        root.addView(heading);

        String titleExtra = this.getIntent().getStringExtra("title");
        if (titleExtra != null) {
            // The subtitle appears only when the title extra exists and is not blank.
            String titleOrNull = StringsKt.isBlank(titleExtra) ? null : titleExtra;
            if (titleOrNull != null) {
                TextView sub = new TextView(this);
                sub.setText(titleOrNull);
                sub.setTextSize(16f);
                sub.setTextColor(-2039584);
                sub.setPadding(0, this.dp(4), 0, 0);
                root.addView(sub);
            }
        }

        root.addView(label(this, Strings.get("Name des Empfängers (Druckbuchstaben)")));
        final EditText nameInput = new EditText(this);
        nameInput.setInputType(8289);
        nameInput.setTextColor(-1);
        nameInput.setHintTextColor(-8875876);
        nameInput.setHint(Strings.get("z. B. M. Müller"));
        root.addView(nameInput);

        root.addView(label(this, Strings.get("Unterschrift")));
        this.signaturePad = new SignaturePadView(this);
        // Width -1 is match parent, so the pad spans the form at a fixed 200 dp height.
        root.addView(this.signaturePad, new LinearLayout.LayoutParams(-1, this.dp(200)));

        Button clearButton = new Button(this);
        clearButton.setText(Strings.get("Unterschrift löschen"));
        clearButton.setAllCaps(false);
        clearButton.setOnClickListener(new PodClickListener(this, 0));
        LinearLayout.LayoutParams clearParams = new LinearLayout.LayoutParams(-2, -2);
        clearParams.gravity = 8388613;
        root.addView(clearButton, clearParams);

        root.addView(label(this, Strings.get("Fotos (quittierter Lieferschein, Schäden) – bis zu 4")));
        // Thumbnails sit in a horizontal row inside a scroll view, so a row wider than the screen
        // can scroll sideways.
        this.thumbRow = new LinearLayout(this);
        this.thumbRow.setOrientation(0);
        HorizontalScrollView hScroll = new HorizontalScrollView(this);
        hScroll.addView(this.thumbRow);
        root.addView(hScroll);

        LinearLayout photoRow = new LinearLayout(this);
        photoRow.setOrientation(0);
        Button cameraBtn = new Button(this);
        cameraBtn.setText("📷 " + Strings.get("Foto"));
        cameraBtn.setAllCaps(false);
        cameraBtn.setOnClickListener(new PodClickListener(this, 1));
        // Width 0 with weight 1 on both buttons splits the row evenly. The gallery button's 8 dp
        // start margin is the gap between them.
        photoRow.addView(cameraBtn, new LinearLayout.LayoutParams(0, -2, 1.0f));

        Button galleryBtn = new Button(this);
        galleryBtn.setText("🖼 " + Strings.get("Galerie"));
        galleryBtn.setAllCaps(false);
        galleryBtn.setOnClickListener(new PodClickListener(this, 2));
        LinearLayout.LayoutParams galleryParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
        galleryParams.setMarginStart(this.dp(8));
        photoRow.addView(galleryBtn, galleryParams);
        root.addView(photoRow);

        root.addView(label(this, Strings.get("Bemerkung (optional)")));
        final EditText noteInput = new EditText(this);
        noteInput.setInputType(147457);
        noteInput.setMinLines(2);
        noteInput.setTextColor(-1);
        noteInput.setHintTextColor(-8875876);
        noteInput.setHint(Strings.get("z. B. 2 Paletten beschädigt, unter Vorbehalt angenommen"));
        root.addView(noteInput);

        final Button submitBtn = new Button(this);
        submitBtn.setText("✅ " + Strings.get("Abliefern & an Spedition senden"));
        submitBtn.setAllCaps(false);
        submitBtn.setTextSize(17f);
        submitBtn.setBackgroundColor(-13730510);
        submitBtn.setTextColor(-1);
        LinearLayout.LayoutParams submitParams = new LinearLayout.LayoutParams(-1, this.dp(60));
        submitParams.topMargin = this.dp(20);
        root.addView(submitBtn, submitParams);

        // The listener receives the inputs and the already-checked orderIdValue rather than the
        // raw extra.
        submitBtn.setOnClickListener(new SubmitClickListener(dispatch, submitBtn, nameInput,
                noteInput, this, orderIdValue));

        // The whole form sits in a vertical ScrollView, so everything stays reachable on short
        // screens or with the keyboard open.
        ScrollView scrollView = new ScrollView(this);
        scrollView.setBackgroundColor(-15590876);
        scrollView.addView(root);
        this.setContentView(scrollView);
        EdgeToEdge.apply(this, scrollView, false);
    }
}

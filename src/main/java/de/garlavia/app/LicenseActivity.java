/*
 * Builds the license screen entirely in code and rebuilds it whenever its state changes. It reads
 * the current license state from Account and shows a status card with the matching details, key
 * entry, messages and action buttons. refreshContent empties the list and redraws it from the
 * activity's fields: key, invite token, message and flags. Those fields are saved to and restored
 * from the instance-state bundle. Long operations go through runBusyTask, which sets busy and
 * launches a coroutine, and while busy is set buttons are dimmed and ignore clicks. When opened
 * with the license_gate extra, the screen sets an activity result before it finishes.
 */
package de.garlavia.app;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import androidx.activity.OnBackPressedCallback;
import androidx.lifecycle.LifecycleOwnerKt;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.math.MathKt;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import unnamed.Account;
import unnamed.ActionSuspendLambda;
import unnamed.ActivityCoroutine;
import unnamed.BaseActivity;
import unnamed.Blocked;
import unnamed.ColorResolver;
import unnamed.EdgeToEdge;
import unnamed.KeyWatcher;
import unnamed.LanguageManager;
import unnamed.LicenseActionTask;
import unnamed.LicenseActivationCoroutine;
import unnamed.LicenseCheckJob;
import unnamed.LicenseInfo;
import unnamed.LicenseState;
import unnamed.LicenseTask;
import unnamed.NotConfigured;
import unnamed.OnlineCheckTask;
import unnamed.QuadData;
import unnamed.Strings;
import unnamed.Trial;
import unnamed.TrialGrace;

public final class LicenseActivity extends BaseActivity {
    public static int DEF_EXTERNALIZED;

    /**
     * Key text being entered or activated. It comes from saved state, the license_key extra or a k
     * deep-link parameter, and defaults to empty.
     */
    public String licenseKey = "";
    public String message = "";
    /**
     * A non-blank token switches refreshContent to the invite view and lets maybeAutoActivate
     * start activateInvite.
     */
    public String inviteToken = "";

    /**
     * Container that refreshContent empties and every add helper appends to. It is assigned in
     * onCreate before the first refreshContent, because the helpers dereference it without a null
     * check.
     */
    public LinearLayout listLayout;

    /**
     * keyInput and pasteButton are reset to null at the start of each refreshContent and set only
     * by showKeyEntry. They are therefore non-null only while the key entry is on screen.
     */
    public EditText keyInput;

    public TextView pasteButton;

    /**
     * Set by a k deep link and consumed once by maybeAutoActivate, which clears it before checking
     * the key.
     */
    public boolean pendingKeyActivate;

    /**
     * Chooses between the error colour and the normal colour in addMessage.
     */
    public boolean messageIsError;

    /**
     * Read from the license_gate extra. It changes the back icon, adds exit buttons and makes
     * finishWithResult and closeScreen set a result.
     */
    public boolean licenseGate;

    /**
     * Keeps the automatic invite activation from starting twice. Together with busy and inviteDone
     * it decides which invite view refreshContent draws.
     */
    public boolean inviteStarted;

    /**
     * Set once the invite activation has succeeded; refreshContent then shows the success card and
     * license details. onNewIntent resets it on a new deep link.
     */
    public boolean inviteDone;

    /**
     * True from the moment runBusyTask starts a task. While true, new tasks are refused, onResume
     * and onNewIntent skip redrawing, and button clicks are ignored.
     */
    public boolean busy;

    /**
     * Marks that the screen was opened through the license deep link. This enables the "licensing
     * not active" notice and the forwarding in closeScreen.
     */
    public boolean fromDeepLink;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        String aY;
        super.onCreate(savedInstanceState);
        LanguageManager.initLanguage(this);
        // Read before the header is built, because the back button's symbol and content
        // description depend on it.
        this.licenseGate = getIntent().getBooleanExtra("license_gate", false);
        Bundle bundle = savedInstanceState;
        // Key source order: the saved key first, then the formatted license_key extra, then empty.
        // After a rotation the typed key therefore wins over the extra.
        if (bundle == null || (aY = bundle.getString("key")) == null) {
            String keyExtra = getIntent().getStringExtra("license_key");
            aY = keyExtra != null ? Account.INSTANCE.formatLicenseKeyInput(keyExtra) : null;
            if (aY == null) {
                aY = "";
            }
        }
        this.licenseKey = aY;
        // A recreated activity restores its flags instead of parsing the intent again. This keeps
        // a rotation from re-arming a deep-link activation that already ran.
        if (savedInstanceState != null) {
            this.inviteToken = savedInstanceState.getString("inviteToken", "");
            this.inviteStarted = savedInstanceState.getBoolean("inviteStarted", false);
            this.inviteDone = savedInstanceState.getBoolean("inviteDone", false);
            this.fromDeepLink = savedInstanceState.getBoolean("fromDeepLink", false);
            this.pendingKeyActivate = savedInstanceState.getBoolean("pendingKeyActivate", false);
            this.message = savedInstanceState.getString("message", "");
            this.messageIsError = savedInstanceState.getBoolean("messageIsError", false);
        } else {
            // Runs after the extra was read, so a k parameter in the link overrides the
            // license_key extra.
            handleDeepLink(getIntent());
        }
        LinearLayout root = new LinearLayout(this);
        // Vertical root: a horizontal header row, then a scroll view holding the list.
        root.setOrientation(1);
        root.setBackgroundColor(ColorResolver.getColor(this, 2131034889));
        LinearLayout header = new LinearLayout(this);
        header.setOrientation(0);
        header.setGravity(16);
        header.setPadding(dpToPx(8), dpToPx(12), dpToPx(16), dpToPx(8));
        final TextView zurueckBtn = createTextView(this, this.licenseGate ? "✕" : "‹", 30.0f, 8);
        zurueckBtn.setPadding(dpToPx(12), 0, dpToPx(12), dpToPx(4));
        // Both the header button and the system back gesture go through finishWithResult, so the
        // gate result is set the same way.
        zurueckBtn.setOnClickListener(v -> finishWithResult());
        zurueckBtn.setContentDescription(this.licenseGate ? Strings.get("App beenden") : Strings.get("Zurück"));
        header.addView(zurueckBtn);
        TextView zeile = createTextView(this, "🔑 " + Strings.get("Lizenz"), 24.0f, 8);
        header.addView(zeile);
        root.addView(header);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(1);
        list.setPadding(dpToPx(16), 0, dpToPx(16), dpToPx(24));
        this.listLayout = list;
        ScrollView scroll = new ScrollView(this);
        scroll.addView(this.listLayout);
        // Height 0 with weight 1 lets the scroll view take all the space below the header.
        root.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1.0f));
        setContentView(root);
        EdgeToEdge.apply(this, root, false);
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finishWithResult();
            }
        });
        // The first draw happens before auto-activation. runBusyTask inside maybeAutoActivate then
        // redraws with the status message.
        refreshContent();
        // Skipped after recreation so a rotation cannot start a second activation; the restored
        // flags already record the progress.
        if (savedInstanceState == null) {
            maybeAutoActivate();
        }
        // Only on a fresh gate launch with no invite token is the ActivityCoroutine started in the
        // lifecycle scope.
        if (this.licenseGate && savedInstanceState == null && StringsKt.isBlank(this.inviteToken)) {
            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ActivityCoroutine(this));
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see this one.
        setIntent(intent);
        // Only a license deep link resets the invite flags and message. The reset lets a new token
        // start automatically even after an earlier invite ran.
        if (handleDeepLink(intent)) {
            this.inviteStarted = false;
            this.inviteDone = false;
            this.message = "";
            this.messageIsError = false;
            // While a task runs the screen is left untouched. maybeAutoActivate also returns while
            // busy, so a link arriving mid-task only records the new token or key.
            if (!this.busy) {
                refreshContent();
            }
            maybeAutoActivate();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Redraws so license changes made while the screen was hidden appear, unless a task is
        // running.
        if (!this.busy) {
            refreshContent();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys must match those read in onCreate.
        outState.putString("key", this.licenseKey);
        outState.putString("inviteToken", this.inviteToken);
        outState.putBoolean("inviteStarted", this.inviteStarted);
        outState.putBoolean("inviteDone", this.inviteDone);
        outState.putBoolean("fromDeepLink", this.fromDeepLink);
        outState.putBoolean("pendingKeyActivate", this.pendingKeyActivate);
        outState.putString("message", this.message);
        outState.putBoolean("messageIsError", this.messageIsError);
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Android restricts clipboard reads to the app that has focus, so paste visibility is
        // rechecked when focus returns.
        if (hasFocus) {
            updatePasteVisibility();
        }
    }

    /**
     * Converts dp to pixels with the display density. For example, 12 dp at density 2.625 gives
     * 31.5, which rounds to 32.
     */
    public final int dpToPx(int i) {
        return MathKt.roundToInt(i * getResources().getDisplayMetrics().density);
    }

    /**
     * Accepts only the "garlavia" scheme with host "license". Parameter "t" (invite token) wins
     * over "k" (key), and each clears the other path. fromDeepLink is set even when both are
     * blank, and then false is returned.
     */
    public final boolean handleDeepLink(Intent intent) {
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null && Intrinsics.areEqual(uri.getScheme(), "garlavia") && Intrinsics.areEqual(uri.getHost(), "license")) {
                this.fromDeepLink = true;
                String stringExtra = uri.getQueryParameter("t");
                // A missing parameter becomes an empty string and surrounding whitespace is
                // removed, so a whitespace-only value counts as absent.
                String token = StringsKt.trim((CharSequence) stringExtra != null ? stringExtra : "").toString();
                if (!StringsKt.isBlank(token)) {
                    this.inviteToken = token;
                    this.pendingKeyActivate = false;
                    return true;
                }
                String query = uri.getQueryParameter("k");
                String key = StringsKt.trim((CharSequence) query != null ? query : "").toString();
                if (!StringsKt.isBlank(key)) {
                    this.inviteToken = "";
                    // Normalized the same way as the license_key extra. Activation is only flagged
                    // here and left to maybeAutoActivate.
                    this.licenseKey = Account.INSTANCE.formatLicenseKeyInput(key);
                    this.pendingKeyActivate = true;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Outside the gate no result is set. In the gate, RESULT_CANCELED (0) is returned when Account
     * reports the trial over, otherwise RESULT_OK (-1).
     */
    public final void finishWithResult() {
        if (this.licenseGate) {
            setResult(Account.INSTANCE.isTrialOver(this) ? 0 : -1);
        }
        finish();
    }

    /**
     * In the gate this always returns RESULT_OK. Otherwise it only acts when the screen came from
     * a deep link; in any other case the call does nothing.
     */
    public final void closeScreen() {
        if (this.licenseGate) {
            setResult(-1);
            finish();
            return;
        }
        if (this.fromDeepLink) {
            // When the link opened this screen as the task's only activity, closing it would leave
            // the app. So SetupActivity or MainActivity is started first, depending on the
            // setupDone setting.
            if (isTaskRoot()) {
                Intent intent = new Intent(this, (Class<?>) (!getSharedPreferences("settings", 0).getBoolean("setupDone", false) ? SetupActivity.class : MainActivity.class));
                startActivity(intent);
            }
            setResult(-1);
            finish();
        }
    }

    /**
     * Ignored while another task runs; otherwise it starts an OnlineCheckTask with a checking
     * status message.
     */
    public final void checkNow() {
        if (this.busy) {
            return;
        }
        runBusyTask(Strings.get("Prüfe …"), new OnlineCheckTask(this));
    }

    /**
     * Does nothing when licensing is not configured or a task is running. An invite token takes
     * precedence over a pending key.
     */
    public final void maybeAutoActivate() {
        if (Account.isConfigured() && !this.busy) {
            if (!StringsKt.isBlank(this.inviteToken) && !this.inviteStarted && !this.inviteDone) {
                this.inviteStarted = true;
                activateInvite();
            } else if (this.pendingKeyActivate) {
                // The flag is cleared before the key is checked, so a key that does not format is
                // dropped silently and never retried. For example, a k value too short to format
                // leaves the entry field filled but starts nothing.
                this.pendingKeyActivate = false;
                if (Account.INSTANCE.formatLicenseKey(this.licenseKey) != null) {
                    activateKey();
                }
            }
        }
    }

    public final void activateInvite() {
        if (this.busy || StringsKt.isBlank(this.inviteToken)) {
            return;
        }
        // Setting the flag here as well makes a manual retry count as started. Once busy ends
        // without success, refreshContent draws the retry view instead of the activating view.
        this.inviteStarted = true;
        runBusyTask(Strings.get("Firmenlizenz wird aktiviert …"), new LicenseCheckJob(this, 1));
    }

    public final void activateKey() {
        if (this.busy) {
            return;
        }
        // formatLicenseKey returns null for text it rejects. In that case an error message is
        // shown and no task starts.
        final String key = Account.INSTANCE.formatLicenseKey(this.licenseKey);
        if (key == null) {
            setMessage(Account.INSTANCE.getErrorMessage("invalid_key", ""), true);
            return;
        }
        getApplicationContext();
        // The plate value from the dispatch preferences is passed along with the key. A missing
        // value becomes an empty string.
        String string = getSharedPreferences("dispatch", 0).getString("plate", "");
        String plate = string != null ? string : "";
        runBusyTask(Strings.get("Lizenz wird aktiviert …"), new LicenseActivationCoroutine(this, key, plate));
    }

    public final void runBusyTask(String statusText, LicenseTask task) {
        // busy is set before setMessage so the redraw inside it already shows dimmed buttons and
        // the activating invite view.
        this.busy = true;
        setMessage(statusText, false);
        // Launched in the activity's lifecycle scope, so the coroutine is cancelled when the
        // activity is destroyed.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ActionSuspendLambda(task, this));
    }

    public final void setMessage(String msg, boolean error) {
        this.message = msg;
        this.messageIsError = error;
        // The message is still stored while finishing, but no redraw is done because the views are
        // going away.
        if (isFinishing()) {
            return;
        }
        refreshContent();
    }

    public final void updatePasteVisibility() {
        // Without a paste button, which exists only while the key entry is shown, there is nothing
        // to update.
        TextView pasteButton = this.pasteButton;
        if (pasteButton == null) {
            return;
        }
        Object systemService = getSystemService("clipboard");
        ClipboardManager clipboardManager = systemService instanceof ClipboardManager ? (ClipboardManager) systemService : null;
        if (clipboardManager == null) {
            return;
        }
        boolean hasKeyText;
        try {
            if (!clipboardManager.hasPrimaryClip()) {
                hasKeyText = false;
            } else if (Build.VERSION.SDK_INT >= 31) {
                ClipDescription clipDescription = clipboardManager.getPrimaryClipDescription();
                hasKeyText = clipDescription != null && (clipDescription.hasMimeType("text/plain") || clipDescription.hasMimeType("text/html"));
            } else {
                hasKeyText = Account.INSTANCE.parseKeyText(readClipboardText(clipboardManager)) != null;
            }
        } catch (Exception e) {
            hasKeyText = false;
        }
        // Only offer pasting while no valid key has been entered yet
        pasteButton.setVisibility(hasKeyText && Account.INSTANCE.formatLicenseKey(this.licenseKey) == null ? 0 : 8);
    }

    /**
     * Only the first clip item is used, coerced to text. A missing clip, an empty clip or a null
     * text all give an empty string.
     */
    public final String readClipboardText(ClipboardManager manager) {
        ClipData clip = manager.getPrimaryClip();
        if (clip != null && clip.getItemCount() != 0) {
            CharSequence charSequence = clip.getItemAt(0).coerceToText(this);
            String text = charSequence != null ? charSequence.toString() : null;
            if (text != null) {
                return text;
            }
        }
        return "";
    }

    public final void showToast(String msg) {
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(this, msg, 1).show();
    }

    public final void openUrl(String url) {
        try {
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            showToast(url);
        }
    }

    public final void refreshContent() {
        QuadData stateCard;
        // Rebuilds from scratch. The view references are dropped because the views they pointed to
        // are removed.
        this.listLayout.removeAllViews();
        this.pasteButton = null;
        this.keyInput = null;
        // A deep link into an app without licensing shows only a notice and a continue button. The
        // return also skips the device ID and the paste check.
        if (this.fromDeepLink) {
            if (!Account.isConfigured()) {
                addStatusCard("ℹ", Strings.get("Lizenzsystem ist in dieser App nicht aktiv"), 2131034890, "");
                addText(Strings.get("Alle Funktionen sind frei nutzbar."));
                addPrimaryButton(Strings.get("Weiter"), new LicenseActionTask(this, 12));
                return;
            }
        }
        if (!StringsKt.isBlank(this.inviteToken)) {
            // When licensing is not configured, the token is ignored and the normal state view
            // below is drawn.
            if (Account.isConfigured()) {
                // Example: before the first start (not started, not done) this is true; while the
                // task runs, busy makes it true. After a failed run (started, not busy, not done)
                // it is false and the retry view is drawn.
                boolean inviteActivating = this.busy || (!this.inviteStarted && !this.inviteDone);
                int accent = this.inviteDone ? 2131034219 : inviteActivating ? 2131034659 : 2131034223;
                String icon = this.inviteDone ? "✓" : "🔑";
                String statusTitle = this.inviteDone ? Strings.get("Firmenlizenz aktiviert") : Strings.get("Firmenlizenz aktivieren");
                String statusSubtitle;
                if (this.inviteDone) {
                    LicenseState current = Account.INSTANCE.licenseState(this);
                    // The date stays empty if the stored state is not a LicenseInfo.
                    statusSubtitle = Strings.get("gültig bis {0}", current instanceof LicenseInfo ? Account.INSTANCE.formatDate(((LicenseInfo) current).expires) : "");
                } else {
                    statusSubtitle = "";
                }
                addStatusCard(icon, statusTitle, accent, statusSubtitle);
                if (this.inviteDone) {
                    LicenseState licenseBase = Account.INSTANCE.licenseState(this);
                    if (licenseBase instanceof LicenseInfo) {
                        LicenseInfo licensedState = (LicenseInfo) licenseBase;
                        addSectionTitle(Strings.get("Deine Lizenz"));
                        Long betaUntil = Account.getBetaUntil(this);
                        // A beta end date, when present, replaces the plan label.
                        addInfoRow(Strings.get("Art"), betaUntil != null ? Account.INSTANCE.formatBetaText(betaUntil) : Account.INSTANCE.getPlanLabel(licensedState.plan, licensedState.seats));
                        String email = licensedState.email;
                        String company = licensedState.company;
                        if (!StringsKt.isBlank(company)) {
                            addInfoRow(Strings.get("Firma"), company);
                        }
                        if (!StringsKt.isBlank(email)) {
                            addInfoRow(Strings.get("E-Mail"), email);
                        }
                        addInfoRow(Strings.get("Gültig bis"), Account.INSTANCE.formatDate(licensedState.expires));
                    }
                    addPrimaryButton(Strings.get("Weiter"), new LicenseActionTask(this, 0));
                    return;
                }
                if (inviteActivating) {
                    addText(Strings.get("Deine Firma hat dich eingeladen. Die Lizenz wird jetzt automatisch aktiviert – ohne Schlüssel-Eintippen."));
                    LinearLayout linearLayout = this.listLayout;
                    String str2 = this.message;
                    // Shows the running task's status message, or a default text while no message
                    // is set yet.
                    TextView textView = createTextView(this, "⏳ " + (StringsKt.isBlank(str2) ? Strings.get("Firmenlizenz wird aktiviert …") : str2), 15.0f, 4);
                    textView.setPadding(0, dpToPx(8), 0, dpToPx(4));
                    linearLayout.addView(textView);
                    return;
                }
                // Failure view: the stored message, a retry action, a key-entry action and, in the
                // gate, an exit action.
                addMessage();
                addPrimaryButton("🔄 " + Strings.get("Erneut versuchen"), new LicenseActionTask(this, 1));
                addSecondaryButton("🔑 " + Strings.get("Lizenzschlüssel eingeben"), new LicenseActionTask(this, 2));
                if (this.licenseGate) {
                    addSecondaryButton(Strings.get("App beenden"), new LicenseActionTask(this, 3));
                }
                return;
            }
        }
        LicenseState license = Account.INSTANCE.licenseState(this);
        Long betaUntil2 = Account.getBetaUntil(this);
        NotConfigured notConfiguredState = NotConfigured.INSTANCE;
        // The beta card replaces only the LicenseInfo and Trial cards. With a beta date and a
        // TrialGrace state, for example, the grace card is shown.
        boolean duringBeta = betaUntil2 != null && (license instanceof LicenseInfo || (license instanceof Trial));
        if (duringBeta) {
            stateCard = new QuadData("🎁", Account.INSTANCE.formatBetaText(betaUntil2), 2131034219, Strings.get("Während der Beta sind alle Funktionen kostenlos."));
        } else if (license.equals(notConfiguredState)) {
            stateCard = new QuadData("ℹ", Strings.get("Lizenzsystem nicht aktiv"), 2131034890, "");
        } else if (license instanceof LicenseInfo) {
            stateCard = new QuadData("✓", Strings.get("Lizenz gültig"), 2131034219, Strings.get("gültig bis {0}", Account.INSTANCE.formatDate(((LicenseInfo) license).expires)));
        } else if (license instanceof Trial) {
            stateCard = new QuadData("⏳", Account.INSTANCE.formatTrialDays(((Trial) license).days), 2131034659, Strings.get("Danach ist eine Lizenz nötig. Alle Funktionen sind in der Testphase frei."));
        } else if (license instanceof TrialGrace) {
            stateCard = new QuadData("⏳", Account.INSTANCE.formatTrialDays(((TrialGrace) license).days), 2131034659, Strings.get("Noch nicht mit dem Lizenz-Server abgeglichen – das passiert automatisch, sobald Internet da ist."));
        } else if (license instanceof Blocked) {
            String reason = ((Blocked) license).reason;
            String icon2 = "⛔";
            int red = 2131034223;
            String title = Account.INSTANCE.getStateMessage(reason);
            String description;
            switch (reason) {
                case "offline":
                    description = Strings.get("Bitte mit dem Internet verbinden, um die Lizenz zu prüfen");
                    break;
                case "update_required":
                    // A stored server message for update_required takes precedence over the
                    // built-in text.
                    String lastMsg = Account.INSTANCE.getLicensePrefs(this).getString("lastMsg", null);
                    if (lastMsg != null && !StringsKt.isBlank(lastMsg)) {
                        description = lastMsg;
                    } else {
                        description = Strings.get("Für dieses Konto ist ein App-Update erforderlich. Bitte die App aktualisieren.");
                    }
                    break;
                case "tampered":
                    description = Account.INSTANCE.getTamperedMessage(this);
                    break;
                case "seats_full":
                    description = Account.INSTANCE.getErrorMessage(reason, "");
                    break;
                default:
                    description = Strings.get("Um Spedinavi weiter zu nutzen, bitte einen Lizenzschlüssel eingeben oder eine Lizenz kaufen.");
                    break;
            }
            stateCard = new QuadData(icon2, title, red, description);
        } else {
            // Any LicenseState type not listed above fails loudly instead of showing an empty card.
            throw new NoWhenBranchMatchedException();
        }
        // Same layout as addStatusCard, built inline from the chosen card data.
        QuadData state = stateCard;
        LinearLayout statusCard = new LinearLayout(this);
        statusCard.setOrientation(1);
        statusCard.setPadding(dpToPx(16), dpToPx(14), dpToPx(16), dpToPx(14));
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(dpToPx(14));
        bg.setColor(ColorResolver.getColor(this, 2131034888));
        bg.setStroke(dpToPx(2), ColorResolver.getColor(this, state.accent));
        statusCard.setBackground(bg);
        TextView titel = createTextView(this, state.icon + "  " + state.title, 20.0f, 8);
        statusCard.addView(titel);
        String str7 = state.subtitle;
        if (!StringsKt.isBlank(str7)) {
            TextView zeile2 = createTextView(this, str7, 14.0f, 4);
            zeile2.setPadding(0, dpToPx(4), 0, 0);
            statusCard.addView(zeile2);
        }
        LinearLayout linearLayout4 = this.listLayout;
        LinearLayout.LayoutParams statusCardParams = new LinearLayout.LayoutParams(-1, -2);
        statusCardParams.topMargin = dpToPx(8);
        linearLayout4.addView(statusCard, statusCardParams);
        // Below the card, the content depends on the state: a short note, the license details with
        // management buttons, the blocked-state actions, or the key entry.
        if (license.equals(notConfiguredState)) {
            addText(Strings.get("Alle Funktionen sind frei nutzbar."));
        } else if (license instanceof LicenseInfo) {
            addSectionTitle(Strings.get("Deine Lizenz"));
            addInfoRow(Strings.get("Art"), betaUntil2 != null ? Account.INSTANCE.formatBetaText(betaUntil2) : Account.INSTANCE.getPlanLabel(((LicenseInfo) license).plan, ((LicenseInfo) license).seats));
            String licenseKeySdk = ((LicenseInfo) license).key;
            String licenseEmail = ((LicenseInfo) license).email;
            String licenseCompany = ((LicenseInfo) license).company;
            if (!StringsKt.isBlank(licenseCompany)) {
                addInfoRow(Strings.get("Firma"), licenseCompany);
            }
            if (!StringsKt.isBlank(licenseEmail)) {
                addInfoRow(Strings.get("E-Mail"), licenseEmail);
            }
            addInfoRow(Strings.get("Gültig bis"), Account.INSTANCE.formatDate(((LicenseInfo) license).expires));
            if (!StringsKt.isBlank(licenseKeySdk)) {
                String keyName = Strings.get("Lizenzschlüssel");
                // Splits the key on hyphens into at most six parts.
                List keyParts = StringsKt.split(licenseKeySdk, new String[]{"-"}, false, 6);
                String shown = licenseKeySdk;
                // Mask the middle groups of the key
                if (keyParts.size() == 5) {
                    shown = keyParts.get(0) + "-" + keyParts.get(1) + "-••••-••••-" + keyParts.get(4);
                }
                addInfoRow(keyName, shown);
            }
            addLastCheckInfo();
            addMessage();
            addPrimaryButton("🔄 " + Strings.get("Jetzt prüfen"), new LicenseActionTask(this, 9));
            addSecondaryButton("🌐 " + Strings.get("Meine Lizenz verwalten"), new LicenseActionTask(this, 10));
            addButton("🗑 " + Strings.get("Lizenz von diesem Gerät entfernen"), 2131034911, new LicenseActionTask(this, 11));
        } else if (license instanceof Blocked) {
            String reason2 = ((Blocked) license).reason;
            // Blocked reasons other than offline, update_required and tampered get the key entry.
            // Those three instead get retry or update actions, because a new key does not resolve
            // them.
            if (!reason2.equals("offline") && !reason2.equals("update_required") && !reason2.equals("tampered")) {
                showKeyEntry();
            } else {
                addMessage();
                if (reason2.equals("update_required")) {
                    addPrimaryButton("⬆ " + Strings.get("App aktualisieren"), new LicenseActionTask(this, 13));
                    String updateUrl = Account.INSTANCE.getLicensePrefs(this).getString("updateUrl", "");
                    // A null stored URL is treated as empty, and then the browser button is left
                    // out.
                    String updateUrl2 = updateUrl == null ? "" : updateUrl;
                    if (!StringsKt.isBlank(updateUrl2)) {
                        addSecondaryButton("🌐 " + Strings.get("Download im Browser"), () -> { openUrl(updateUrl2); return Unit.INSTANCE; });
                    }
                } else {
                    addPrimaryButton("🔄 " + Strings.get("Erneut prüfen"), new LicenseActionTask(this, 14));
                }
                addSecondaryButton("🌐 " + Strings.get("Meine Lizenz verwalten"), new LicenseActionTask(this, 15));
                addLastCheckInfo();
                if (this.licenseGate) {
                    addSecondaryButton(Strings.get("App beenden"), new LicenseActionTask(this, 16));
                }
            }
        } else {
            showKeyEntry();
        }
        // The device ID is shown for every state except NotConfigured. It is selectable so it can
        // be copied.
        if (!license.equals(notConfiguredState)) {
            LinearLayout linearLayout5 = this.listLayout;
            TextView textView3 = createTextView(this, Strings.get("Geräte-ID: {0}", Account.INSTANCE.getDeviceId(this)), 12.0f, 4);
            textView3.setPadding(0, dpToPx(20), 0, 0);
            textView3.setTextIsSelectable(true);
            linearLayout5.addView(textView3);
        }
        // Runs last, after showKeyEntry may have created a new paste button.
        updatePasteVisibility();
    }

    /**
     * Style bits: with bit 4 clear the text is bold, and with bit 8 set the second text colour is
     * used. For example, 8 gives bold in the second colour, 4 gives normal weight in the first
     * colour, and 12 gives normal weight in the second colour.
     */
    public static TextView createTextView(LicenseActivity this$0, String text, float sizeSp, int style) {
        boolean color2 = (style & 4) == 0;
        boolean color1 = (style & 8) == 0;
        TextView view = new TextView(this$0);
        view.setText(text);
        view.setTextSize(2, sizeSp);
        view.setTextColor(ColorResolver.getColor(this$0, color1 ? 2131034892 : 2131034891));
        if (color2) {
            view.setTypeface(Typeface.DEFAULT_BOLD);
        }
        return view;
    }

    /**
     * Bordered card with an accent-coloured stroke. The subtitle line is left out when blank.
     */
    public final void addStatusCard(String icon, String title, int accent, String subtitle) {
        LinearLayout statusCard = new LinearLayout(this);
        statusCard.setOrientation(1);
        statusCard.setPadding(dpToPx(16), dpToPx(14), dpToPx(16), dpToPx(14));
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(dpToPx(14));
        bg.setColor(ColorResolver.getColor(this, 2131034888));
        bg.setStroke(dpToPx(2), ColorResolver.getColor(this, accent));
        statusCard.setBackground(bg);
        TextView titel = createTextView(this, icon + "  " + title, 20.0f, 8);
        statusCard.addView(titel);
        if (!StringsKt.isBlank(subtitle)) {
            TextView zeile2 = createTextView(this, subtitle, 14.0f, 4);
            zeile2.setPadding(0, dpToPx(4), 0, 0);
            statusCard.addView(zeile2);
        }
        LinearLayout linearLayout = this.listLayout;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        layoutParams.topMargin = dpToPx(8);
        linearLayout.addView(statusCard, layoutParams);
    }

    /**
     * Primary and secondary buttons differ only in their fill colour.
     */
    public final void addPrimaryButton(String str, Function0<Object> action) {
        addButton(str, 2131034219, action);
    }

    public final void addSecondaryButton(String str, Function0<Object> action) {
        addButton(str, 2131034888, action);
    }

    public final void addSectionTitle(String str) {
        LinearLayout linearLayout = this.listLayout;
        // Uppercased with Locale.ROOT so that locale rules such as Turkish dotted i do not change
        // the title.
        String upper = str.toUpperCase(Locale.ROOT);
        TextView titleView = createTextView(this, upper, 13.0f, 8);
        titleView.setTextColor(ColorResolver.getColor(this, 2131034659));
        titleView.setLetterSpacing(0.08f);
        titleView.setPadding(0, dpToPx(22), 0, dpToPx(6));
        linearLayout.addView(titleView);
    }

    public final void addLastCheckInfo() {
        // lastCheck is a millisecond timestamp. A value of 0 or less, including a missing value,
        // reads as never checked online. The date is always formatted with a fixed day-month-year
        // pattern.
        long lastCheck = Account.INSTANCE.getLicensePrefs(this).getLong("lastCheck", 0L);
        String text = lastCheck <= 0 ? Strings.get("Noch nie online geprüft") : Strings.get("Zuletzt online geprüft: {0}", new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.GERMANY).format(new Date(lastCheck)));
        LinearLayout linearLayout = this.listLayout;
        TextView textView = createTextView(this, text, 13.0f, 4);
        textView.setPadding(0, dpToPx(10), 0, 0);
        linearLayout.addView(textView);
    }

    public final void addButton(String str, int i, Function0<Object> action) {
        LinearLayout linearLayout = this.listLayout;
        TextView btn = createTextView(this, str, 17.0f, 8);
        btn.setGravity(17);
        btn.setPadding(dpToPx(16), dpToPx(14), dpToPx(16), dpToPx(14));
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(dpToPx(26));
        bg.setColor(ColorResolver.getColor(this, i));
        bg.setStroke(dpToPx(1), ColorResolver.getColor(this, 2131034890));
        btn.setBackground(bg);
        // The dimming reflects busy when the button is built, but the click handler rechecks busy
        // when clicked. A button drawn before a task started still does nothing while the task
        // runs.
        btn.setAlpha(this.busy ? 0.5f : 1.0f);
        btn.setClickable(true);
        btn.setFocusable(true);
        btn.setOnClickListener(v -> {
            if (!this.busy) action.invoke();
        });
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        layoutParams.topMargin = dpToPx(10);
        linearLayout.addView(btn, layoutParams);
    }

    public final void addText(String str) {
        LinearLayout linearLayout = this.listLayout;
        TextView body = createTextView(this, str, 15.0f, 4);
        body.setPadding(0, dpToPx(4), 0, dpToPx(8));
        linearLayout.addView(body);
    }

    public final void addMessage() {
        String missing = this.message;
        // A blank message adds no view, so callers can call this without checking first.
        if (StringsKt.isBlank(missing)) {
            return;
        }
        LinearLayout linearLayout = this.listLayout;
        TextView msgView = createTextView(this, missing, 15.0f, 12);
        msgView.setTextColor(ColorResolver.getColor(this, this.messageIsError ? 2131034223 : 2131034219));
        msgView.setPadding(0, dpToPx(8), 0, dpToPx(4));
        linearLayout.addView(msgView);
    }

    /**
     * Label above value, followed by a one-pixel divider line.
     */
    public final void addInfoRow(String str, String str2) {
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(1);
        linearLayout.setPadding(0, dpToPx(6), 0, dpToPx(6));
        linearLayout.addView(createTextView(this, str, 13.0f, 4));
        linearLayout.addView(createTextView(this, str2, 17.0f, 12));
        this.listLayout.addView(linearLayout);
        View divider = new View(this);
        divider.setBackgroundColor(ColorResolver.getColor(this, 2131034890));
        this.listLayout.addView(divider, new LinearLayout.LayoutParams(-1, dpToPx(1)));
    }

    public final void showKeyEntry() {
        addSectionTitle(Strings.get("Lizenzschlüssel eingeben"));
        addText(Strings.get("Den Schlüssel bekommst du nach dem Kauf per E-Mail – bei einer Firmenlizenz von deiner Spedition."));
        // Shared flag handed to KeyWatcher together with the field.
        Ref.BooleanRef updating = new Ref.BooleanRef();
        EditText editText = new EditText(this);
        editText.setHint("LKW-XXXX-XXXX-XXXX-XXXX");
        editText.setSingleLine(true);
        editText.setInputType(528529);
        editText.setTypeface(Typeface.MONOSPACE);
        editText.setTextColor(ColorResolver.getColor(this, 2131034891));
        editText.setHintTextColor(ColorResolver.getColor(this, 2131034892));
        editText.setTextSize(20.0f);
        editText.setText(this.licenseKey);
        // Puts the cursor after the restored key so typing continues at the end.
        editText.setSelection(editText.getText().length());
        editText.addTextChangedListener(new KeyWatcher(updating, editText, this));
        this.keyInput = editText;
        this.listLayout.addView(editText, new LinearLayout.LayoutParams(-1, -2));
        TextView view = createTextView(this, "📋 " + Strings.get("Aus Zwischenablage einfügen"), 15.0f, 12);
        view.setTextColor(ColorResolver.getColor(this, 2131034659));
        view.setPadding(0, dpToPx(6), 0, dpToPx(6));
        // Starts hidden. updatePasteVisibility at the end of refreshContent decides whether it
        // shows.
        view.setVisibility(8);
        view.setClickable(true);
        view.setFocusable(true);
        view.setOnClickListener(v -> {
            ClipboardManager clipboard = (ClipboardManager) getSystemService("clipboard");
            // A missing clipboard service or text that does not parse as a key shows the
            // invalid-key error.
            String key = clipboard != null ? Account.INSTANCE.parseKeyText(readClipboardText(clipboard)) : null;
            if (key == null) {
                setMessage(Account.INSTANCE.getErrorMessage("invalid_key", ""), true);
                return;
            }
            // Stores the parsed key and redraws, so the field shows it and paste visibility is
            // reevaluated.
            this.licenseKey = key;
            refreshContent();
        });
        this.pasteButton = view;
        this.listLayout.addView(view);
        addMessage();
        addPrimaryButton("✓ " + Strings.get("Aktivieren"), new LicenseActionTask(this, 4));
        addSecondaryButton("🛒 " + Strings.get("Lizenz kaufen"), new LicenseActionTask(this, 5));
        addSecondaryButton("🌐 " + Strings.get("Meine Lizenz verwalten"), new LicenseActionTask(this, 6));
        addSecondaryButton("🔄 " + Strings.get("Jetzt prüfen"), new LicenseActionTask(this, 7));
        addLastCheckInfo();
        // The exit button appears only in the gate, where leaving without a license must be
        // possible.
        if (this.licenseGate) {
            addSecondaryButton(Strings.get("App beenden"), new LicenseActionTask(this, 8));
        }
    }
}

/*
 * Builds a feedback form in code: a header with a back button, then a scrolling column with an
 * intro, four category pills, a message field, an optional contact field, a device-info checkbox,
 * a hidden screenshot preview and two buttons. selectedCategory and categoryViews feed
 * updateCategoryStyles, which repaints the pills; screenshotBytes feeds updateScreenshotPreview,
 * which shows or hides the preview and relabels the screenshot button. Views are appended to
 * listContainer in call order, and createButton appends its own view, so listContainer must exist
 * before any button is made. Screenshots come through the GetContent launcher, whose result goes
 * to a TaskWrapper.
 */
package de.garlavia.app;

import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import unnamed.BaseActivity;
import unnamed.CallbackClickListener;
import unnamed.ClickAction;
import unnamed.ClickHandler;
import unnamed.ColorResolver;
import unnamed.DensityConverter;
import unnamed.EdgeToEdge;
import unnamed.FeedbackAction;
import unnamed.LanguageManager;
import unnamed.Strings;
import unnamed.TaskWrapper;

public final class FeedbackActivity extends BaseActivity {
    public static final int DEFAULT_FLAG;
    /**
     * Null means no screenshot is attached; updateScreenshotPreview reads it to decide what to
     * show.
     */
    public byte[] screenshotBytes;
    public boolean submitting;
    public LinearLayout listContainer;
    public EditText messageInput;
    public EditText contactInput;
    public CheckBox deviceInfoCheckBox;
    public ImageView previewImage;
    public TextView screenshotButton;
    public TextView sendButton;
    /**
     * Each pair is a category key and its label; the key is what selectedCategory stores.
     */
    public final List categories = CollectionsKt.listOf(new Pair[]{new Pair("fehler", "\ud83d\udc1e Fehler"), new Pair("idee", "\ud83d\udca1 Idee"), new Pair("frage", "\u2753 Frage"), new Pair("lob", "\ud83d\udc4d Lob")});
    /**
     * Starts at "fehler", the first key, so one pill is highlighted from the start.
     */
    public String selectedCategory = "fehler";
    /**
     * Filled in onCreate with one (key, TextView) pair per category, in the order of categories.
     */
    public final ArrayList categoryViews = new ArrayList<>();
    /**
     * Registered at field setup because the Activity Result API requires registration before the
     * activity is started.
     */
    public final ActivityResultLauncher screenshotPicker = this.registerForActivityResult(new ActivityResultContracts.GetContent(), new TaskWrapper(9, this));

    static {
        DEFAULT_FLAG = 0;
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any Strings.translate call below, so all labels use the chosen language.
        LanguageManager.initLanguage(this);
        final LinearLayout root = new LinearLayout(this);
        root.setOrientation(1);
        root.setBackgroundColor(ColorResolver.getColor(this, R.color.bgLight));
        final LinearLayout header = new LinearLayout(this);
        header.setOrientation(0);
        header.setGravity(16);
        header.setPadding(this.dpToPx(8), this.dpToPx(12), this.dpToPx(16), this.dpToPx(8));
        final TextView backBtn = createLabel(this, "‹", (float)30, 8);
        backBtn.setPadding(this.dpToPx(12), 0, this.dpToPx(12), this.dpToPx(4));
        backBtn.setOnClickListener(new ClickAction(2, this));
        backBtn.setContentDescription(Strings.translate("Zurück"));
        header.addView(backBtn);
        header.addView(createLabel(this, "\u2709\ufe0f ".concat(Strings.translate("Feedback & Fehler")), (float)24, 8));
        root.addView(header);
        final LinearLayout contentContainer = new LinearLayout(this);
        contentContainer.setOrientation(1);
        contentContainer.setPadding(this.dpToPx(16), 0, this.dpToPx(16), this.dpToPx(24));
        this.listContainer = contentContainer;
        final ScrollView scrollView = new ScrollView(this);
        scrollView.addView(this.listContainer);
        // Width -1 fills the parent; zero height with weight 1 gives the scroll area all space
        // below the header.
        root.addView(scrollView, new LinearLayout.LayoutParams(-1, 0, 1.0f));
        this.setContentView(root);
        EdgeToEdge.apply(this, root, false);
        this.listContainer.addView(createLabel(this, Strings.translate("Fehler gefunden, Idee oder Frage? Die Nachricht geht direkt an den Entwickler."), (float)15, 4));
        final LinearLayout catRow = new LinearLayout(this);
        catRow.setOrientation(0);
        for (final Object element : this.categories) {
            final Pair cat = (Pair)element;
            final String catKey = (String)cat.getFirst();
            final TextView tv = createLabel(this, (String)cat.getSecond(), (float)14, 8);
            tv.setGravity(17);
            tv.setPadding(this.dpToPx(10), this.dpToPx(10), this.dpToPx(10), this.dpToPx(10));
            tv.setOnClickListener(new ClickHandler(this, 0, catKey));
            Pair categoryView = new Pair(catKey, tv);
            this.categoryViews.add(categoryView);
            // Zero width with weight 1 splits the row evenly, so the four pills are equal in
            // width.
            ViewGroup.MarginLayoutParams lp = new LinearLayout.LayoutParams(0, -2, 1.0f);
            lp.setMargins(this.dpToPx(3), this.dpToPx(14), this.dpToPx(3), 0);
            catRow.addView(tv, lp);
        }
        this.listContainer.addView(catRow);
        // Called only after every pill is in categoryViews, otherwise some would stay unstyled.
        this.updateCategoryStyles();
        this.messageInput = this.createEditText(Strings.translate("Was ist passiert? Was hast du gemacht, was hast du erwartet?"), true);
        this.listContainer.addView(this.messageInput, this.createTopMarginParams(14));
        this.contactInput = this.createEditText(Strings.translate("Name, Telefon oder E-Mail für Rückfragen (optional)"), false);
        this.listContainer.addView(this.contactInput, this.createTopMarginParams(10));
        final CheckBox deviceInfo = new CheckBox(this);
        deviceInfo.setText(Strings.translate("Gerät, Android- und App-Version mitsenden (hilft bei Fehlern)"));
        deviceInfo.setChecked(true);
        deviceInfo.setTextColor(ColorResolver.getColor(this, R.color.textDark));
        this.deviceInfoCheckBox = deviceInfo;
        this.listContainer.addView(deviceInfo, this.createTopMarginParams(8));
        final ImageView img = new ImageView(this);
        img.setAdjustViewBounds(true);
        img.setMaxHeight(this.dpToPx(220));
        img.setVisibility(8);
        this.previewImage = img;
        this.listContainer.addView(this.previewImage, this.createTopMarginParams(8));
        // createButton adds each button itself, so the screenshot button comes before the send
        // button, and the tip label below ends up last.
        this.screenshotButton = this.createButton(Strings.translate("\ud83d\udcf7 Screenshot anhängen"), R.color.inputBg, new FeedbackAction(this, 0));this.sendButton = this.createButton(Strings.translate("Absenden"), R.color.action, new FeedbackAction(this, 1));
        this.listContainer.addView(createLabel(this, Strings.translate("Tipp: Screenshot machen (Ein/Aus + Leiser), dann hier anhängen."), (float)13, 4), this.createTopMarginParams(12));
    }

    /**
     * Builds a rounded pill-shaped label, wraps onClick in a CallbackClickListener and appends it
     * to listContainer with a 10 dp top margin before returning it.
     */
    public final TextView createButton(final String label, final int bgRes, final Function0 onClick) {
        final TextView tv = createLabel(this, label, (float)17, 8);
        tv.setGravity(17);
        tv.setPadding(this.dpToPx(16), this.dpToPx(14), this.dpToPx(16), this.dpToPx(14));
        final GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius((float)this.dpToPx(26));
        bg.setColor(ColorResolver.getColor(this, bgRes));
        bg.setStroke(this.dpToPx(1), ColorResolver.getColor(this, R.color.inputBorder));
        tv.setBackground(bg);
        tv.setClickable(true);
        tv.setFocusable(true);
        tv.setOnClickListener(new CallbackClickListener(onClick, 0));
        this.listContainer.addView(tv, this.createTopMarginParams(10));
        return tv;
    }

    /**
     * Full-width, wrap-content params with only a top margin, converted from dp.
     */
    public final LinearLayout.LayoutParams createTopMarginParams(final int topMarginDp) {
        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
        lp.topMargin = this.dpToPx(topMarginDp);
        return lp;
    }

    /**
     * Gives every pill a fresh rounded background: the one whose key equals selectedCategory gets
     * the fehler_bg color and the others inputBg. Example: with selectedCategory "idee", the idee
     * pill turns fehler_bg and the other three inputBg. Call it again after changing
     * selectedCategory.
     */
    public final void updateCategoryStyles() {
        for (final Object item : this.categoryViews) {
            final Pair categoryView = (Pair)item;
            final String key = (String)categoryView.getFirst();
            final TextView tv = (TextView)categoryView.getSecond();
            final GradientDrawable pill = new GradientDrawable();
            pill.setCornerRadius((float)this.dpToPx(20));
            final int bgColor = Intrinsics.areEqual(key, this.selectedCategory) ? R.color.fehler_bg : R.color.inputBg;
            pill.setColor(ColorResolver.getColor(this, bgColor));
            pill.setStroke(this.dpToPx(1), ColorResolver.getColor(this, R.color.inputBorder));
            tv.setBackground(pill);
        }
    }

    /**
     * With no bytes the preview is hidden and the button offers to attach; otherwise the bytes are
     * decoded into the preview and the button offers removal.
     */
    public final void updateScreenshotPreview() {
        final byte[] data = this.screenshotBytes;
        if (data == null) {
            this.previewImage.setVisibility(8);
            this.screenshotButton.setText(Strings.translate("\ud83d\udcf7 Screenshot anhängen"));
        } else {
            // decodeByteArray returns null for bytes that are not an image, leaving the preview
            // visible but empty.
            this.previewImage.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
            this.previewImage.setVisibility(0);
            this.screenshotButton.setText(Strings.translate("✕ Screenshot entfernen"));
        }
    }

    public final EditText createEditText(final String hintText, final boolean multiline) {
        final EditText et = new EditText(this);
        et.setHint(hintText);
        et.setTextColor(ColorResolver.getColor(this, R.color.textDark));
        et.setHintTextColor(ColorResolver.getColor(this, R.color.textHint));
        // Unit 2 is sp, so the text scales with the user's font size setting.
        et.setTextSize(2, 16.0F);
        et.setInputType(multiline ? 147457 : 1);
        // Only the multiline message field gets a minimum of five lines and its text placed at the
        // top left.
        if (multiline) {
            et.setMinLines(5);
            et.setGravity(8388659);
        }

        et.setPadding(this.dpToPx(12), this.dpToPx(12), this.dpToPx(12), this.dpToPx(12));
        final GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius((float)this.dpToPx(10));
        bg.setColor(ColorResolver.getColor(this, R.color.inputBg));
        bg.setStroke(this.dpToPx(1), ColorResolver.getColor(this, R.color.inputBorder));
        et.setBackground(bg);
        return et;
    }

    /**
     * Multiplies dp by the screen density; e.g. 16 dp at density 2.75 hands 44.0 to
     * DensityConverter.toPixels.
     */
    public final int dpToPx(final int dp) {
        return DensityConverter.toPixels((float)dp * this.getResources().getDisplayMetrics().density);
    }

    // flags: 4 = regular weight instead of bold, 8 = dark instead of hint color
    public static TextView createLabel(final FeedbackActivity activity, final String text, final float size, final int flags) {
        // Example: flags 8 gives bold dark text, as in the header and buttons; flags 4 gives
        // regular hint-colored text, as in the intro and tip.
        final boolean bold = (flags & 4) == 0;
        final boolean light = (flags & 8) == 0;
        final TextView tv = new TextView(activity);
        tv.setText(text);
        tv.setTextSize(2, size);
        final int colorRes = light ? R.color.textHint : R.color.textDark;
        tv.setTextColor(ColorResolver.getColor(activity, colorRes));
        if (bold) {
            tv.setTypeface(Typeface.DEFAULT_BOLD);
        }

        return tv;
    }
}

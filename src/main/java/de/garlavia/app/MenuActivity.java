/*
 * Builds a full-screen tile menu entirely in code. onCreate reads intent extras (route,
 * navigation, traffic, via stop, voice, tracking, fuel, open orders), the active vehicle profile
 * and a stored plate, and turns them into titled sections of TileData. Each section is then drawn
 * as a heading plus a three-column GridLayout of square tiles inside a scroll view, followed by a
 * version line and two footer links. Every text view is made by createTextView, and all pixel
 * sizes come from dp. Tile clicks are handed to ClickHandler objects that receive the activity and
 * the tapped TileData.
 */
package de.garlavia.app;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import androidx.core.content.ContextCompat;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

import unnamed.Account;
import unnamed.CallbackClickListener;
import unnamed.ClickAction;
import unnamed.ClickHandler;
import unnamed.ColorResolver;
import unnamed.BaseActivity;
import unnamed.DensityConverter;
import unnamed.EdgeToEdge;
import unnamed.LanguageManager;
import unnamed.MenuClickListener;
import unnamed.ProfileStore;
import unnamed.ScrollFitListener;
import unnamed.TileData;
import unnamed.Strings;
import unnamed.TruckTypes;
import unnamed.VehicleProfile;

public final class MenuActivity extends BaseActivity {

    public static final int NO_VALUE = 0;

    public int selectedIndex = -1;

    /** Raster der einzelnen Menüabschnitte. */
    public final ArrayList<GridLayout> gridLayouts = new ArrayList<>();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The language is initialised before any Strings.get call below, so every label is
        // built in the chosen language.
        super.onCreate(savedInstanceState);
        LanguageManager.initLanguage(this);
        ProfileStore profileStore = new ProfileStore(this);
        getApplicationContext();
        // Mode 0 is MODE_PRIVATE. Only the "plate" key is read here.
        SharedPreferences prefs = getSharedPreferences("dispatch", 0);
        VehicleProfile vehicle = profileStore.selected();
        int jobs = getIntent().getIntExtra("open_orders", 0);
        String version;
        try {
            // If the package lookup throws, the footer shows "Version ?" instead of failing to
            // open the menu.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            version = "?";
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(1);

        root.setBackgroundColor(ColorResolver.getColor(this, R.color.bg));


        root.setPadding(dp(16), dp(16), dp(16), dp(16));
        LinearLayout toplineRow = new LinearLayout(this);
        toplineRow.setOrientation(0);
        toplineRow.setGravity(16);
        LinearLayout toplineCol = new LinearLayout(this);
        toplineCol.setOrientation(1);
        toplineCol.addView(createTextView(this, "Spedinavi", 28.0f, 8));
        String plate = prefs.getString("plate", "");
        // The null check keeps the string concatenation below from ever printing "null"; a blank
        // plate is left out entirely.
        if (plate == null)
            plate = "";
        boolean blank = StringsKt.isBlank(plate);
        // Example: height 4.0 and weight 40.0 with plate "AB 123" give "… · 4 m · 40 t · AB 123";
        // with a blank plate the text ends at " t".
        toplineCol.addView(createTextView(this,
                TruckTypes.label(vehicle.type) + " " + vehicle.name + " · " + formatNumber(vehicle.height)
                        + " m · " + formatNumber(vehicle.weight) + " t" + (blank ? "" : " · " + plate),
                14.0f, 4));
        // Width 0 with weight 1 lets the text column take all space left over after the close
        // button.
        toplineRow.addView(toplineCol, new LinearLayout.LayoutParams(0, -2, 1.0f));
        TextView closeButton = createTextView(this, "✕", 26.0f, 8);
        closeButton.setGravity(17);
        closeButton.setPadding(dp(12), dp(4), dp(4), dp(4));
        closeButton.setOnClickListener(new ClickAction(4, this));
        closeButton.setContentDescription(Strings.get("Menü schließen"));
        toplineRow.addView(closeButton);


        root.addView(toplineRow);
        boolean navActive = getIntent().getBooleanExtra("nav", false);
        boolean routeActive = getIntent().getBooleanExtra("has_route", false);
        // Each entry is a Pair of section title and tile list. The order of adds here is the
        // order on screen.
        ArrayList sections = new ArrayList();
        // The trip section exists only while a route is set. Without active navigation it holds
        // just the cancel tile and is titled "Route" instead of "Fahrt".
        if (routeActive) {
            String cancelLabel = Strings.get("Route\nabbrechen");
            TileData cancelTile = new TileData("cancel_route", "✕", cancelLabel, null, 8);
            ArrayList trip = CollectionsKt.arrayListOf(cancelTile);
            if (navActive) {
                trip.add(new TileData("overview", "🗺", Strings.get("Routen-\nübersicht"), null, 24));
                int traffic = getIntent().getIntExtra("traffic", 0);
                trip.add(new TileData("traffic", "🚧", Strings.get("Staus auf\nder Route"),
                        traffic > 0 ? String.valueOf(traffic) : "", 16));
                if (getIntent().getStringExtra("via") != null) {
                    trip.add(new TileData("via_remove", "📍", Strings.get("Zwischenstopp\nentfernen"), null, 24));
                }
                // Voice defaults to on when the extra is missing. The tile shows the action that
                // would happen next, so voice on gives the muted icon and "Ton aus".
                boolean voiceOn = getIntent().getBooleanExtra("voice", true);
                trip.add(new TileData("sound", voiceOn ? "🔇" : "🔊",
                        voiceOn ? Strings.get("Ton\naus") : Strings.get("Ton\nan"), null, 24));
                String trackingState = getIntent().getStringExtra("tracking");
                // Only the values "on" and "paused" add a tracking tile; null or any other value
                // adds none.
                if (trackingState != null) {
                    switch (trackingState) {
                        case "on":
                            trip.add(new TileData("tracking", "⏸", Strings.get("Tracking\npausieren"), null, 24));
                            break;
                        case "paused":
                            trip.add(new TileData("tracking", "📡", Strings.get("Tracking\nfortsetzen"), null, 24));
                            break;
                    }
                }
                trip.add(new TileData("save_customer", "⭐", Strings.get("Ziel als\nKunde"), null, 24));
                if (getIntent().getBooleanExtra("fuel_shown", false)) {
                    trip.add(new TileData("fuel_hide", "⛽", Strings.get("Tankstellen\nausblenden"), null, 24));
                }
            }
            String tripTitle = navActive ? Strings.get("Fahrt") : Strings.get("Route");
            sections.add(new Pair(tripTitle, trip));
        }
        String destinationTitle = Strings.get("Ziel");
        TileData searchTile = new TileData("search", "🔍", Strings.get("Suchen"), null, 24);
        TileData addressTile = new TileData("address", "🏠", Strings.get("Adresse\neingeben"), null, 24);
        TileData photoTile = new TileData("photo", "📷", Strings.get("Adresse\nfotografieren"), null, 24);
        TileData recentsTile = new TileData("recents", "🕘", Strings.get("Letzte\nZiele"), null, 24);
        TileData customersTile = new TileData("customers", "⭐", Strings.get("Kunden"), null, 24);
        TileData homeTile = new TileData("home", "🏡", Strings.get("Zuhause"), null, 24);
        TileData workTile = new TileData("work", "🏢", Strings.get("Firma"), null, 24);
        ArrayList nav = CollectionsKt.arrayListOf(searchTile, addressTile, photoTile, recentsTile, customersTile, homeTile, workTile);
        sections.add(new Pair(destinationTitle, nav));
        TileData fuelTile = new TileData("fuel", "⛽", Strings.get("Tank-\nstellen"), null, 24);
        TileData parkingTile = new TileData("parking", "🅿", Strings.get("LKW-\nParkplatz"), null, 24);
        TileData driveTile = new TileData("drive", "⏱", Strings.get("Lenkzeit &\nPause"), null, 24);
        TileData plantTile = new TileData("werk", "🏭", Strings.get("Werks-\nnavigation"), null, 24);
        TileData reportTile = new TileData("report", "⚠", Strings.get("Melden"), null, 24);
        ArrayList roadside = CollectionsKt.arrayListOf(fuelTile, parkingTile, driveTile, plantTile, reportTile);
        roadside.add(new TileData("dashcam", "🎥", Strings.get("Dashcam"), null, 24));
        String roadsideTitle = Strings.get("Unterwegs");
        sections.add(new Pair(roadsideTitle, roadside));
        String haulageTitle = Strings.get("Spedition");
        TileData ordersTile = new TileData("orders", "📦", Strings.get("Aufträge"),
                jobs > 0 ? String.valueOf(jobs) : "", 16);
        ArrayList haulage = CollectionsKt.arrayListOf(ordersTile);
        sections.add(new Pair(haulageTitle, haulage));
        TileData vehicleTile = new TileData("vehicle", TruckTypes.label(vehicle.type), Strings.get("Fahrzeug"), null, 24);
        TileData offlineTile = new TileData("offline", "🗺", Strings.get("Offline-\nKarten"), null, 24);
        TileData settingsTile = new TileData("settings", "⚙", Strings.get("Einstellungen"), null, 24);
        TileData feedbackTile = new TileData("feedback", "✉", Strings.get("Feedback &\nFehler"), null, 24);
        ArrayList appPanel = CollectionsKt.arrayListOf(vehicleTile, offlineTile, settingsTile, feedbackTile);
        Account licenseManager = Account.INSTANCE;
        if (Account.isConfigured()) {
            // While a beta-until value exists, days stays null and the licence tile gets an empty
            // badge. Otherwise the badge shows the remaining days, e.g. 12 gives "12 T.", or stays
            // empty if that lookup also returns null.
            Number days = Account.getBetaUntil(this) != null ? null : Account.getRemainingDaysOrNull(this);
            String licenseLabel = Strings.get("Lizenz");
            appPanel.add(new TileData("license", "🔑", licenseLabel,
                    days != null ? Strings.format("{0} T.", Integer.valueOf(days.intValue())) : "", 16));
        }
        sections.add(new Pair(Strings.get("Fahrzeug & App"), appPanel));
        int displayWidth = getResources().getDisplayMetrics().widthPixels;
        // Subtracts the root's 16 dp padding on both sides and 3 × 8 dp of tile margins, then
        // splits the rest in three. Example: width 1080 px at density 2.75 gives (1080 − 88 − 66)
        // / 3 = 308 px after integer division.
        int tileSize = (displayWidth - dp(32) - dp(24)) / 3;
        gridLayouts.clear();
        // --- UI bauen ---
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(1);
        for (Iterator i = sections.iterator(); i.hasNext(); ) {
            Pair section = (Pair) i.next();
            String title = (String) section.getFirst();
            // Unchecked cast; every section added above holds a list of TileData.
            List<TileData> list = (List<TileData>) section.getSecond();
            TextView heading = createTextView(this, title, 15.0f, 8);
            heading.setTextColor(ColorResolver.getColor(this, R.color.accent));
            heading.setPadding(dp(6), dp(14), 0, dp(6));
            content.addView(heading);
            GridLayout grid = new GridLayout(this);
            grid.setColumnCount(3);
            grid.setUseDefaultMargins(false);
            for (TileData item : list) {
                LinearLayout tile = new LinearLayout(this);
                tile.setOrientation(1);
                tile.setGravity(17);
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setCornerRadius(dp(16));
                String icon = item.icon;
                String label = item.label;
                String badge = item.badge;
                boolean danger = item.danger;
                // Danger tiles use fixed fill and stroke colours, while all other tiles take
                // theirs from resources.
                gradientDrawable.setColor(danger ? -5036514 : ColorResolver.getColor(this, R.color.card));
                gradientDrawable.setStroke(dp(1), danger ? -1748149 : ColorResolver.getColor(this, R.color.border));
                tile.setBackground(gradientDrawable);
                tile.setClickable(true);
                tile.setFocusable(true);
                // The foreground adds press feedback without replacing the rounded background set
                // just before.
                tile.setForeground(ContextCompat.getDrawable(tile.getContext(), android.R.drawable.list_selector_background));
                // Line breaks in labels are replaced so screen readers hear "Route abbrechen"
                // rather than two fragments.
                tile.setContentDescription(label.replace("\n", " "));
                tile.setOnClickListener(new ClickHandler(this, 6, item));
                TextView emoji = createTextView(this, icon, 30.0f, 12);
                emoji.setGravity(17);
                tile.addView(emoji);
                TextView text = createTextView(this, label, 14.0f, 12);
                text.setGravity(17);
                text.setPadding(dp(4), dp(6), dp(4), 0);
                tile.addView(text);
                // Null and "" badges both count as blank, so most tiles get no badge view at all.
                if (!StringsKt.isBlank(badge)) {
                    TextView badgeView = createTextView(this, badge, 12.0f, 8);
                    badgeView.setGravity(17);
                    badgeView.setTextColor(ColorResolver.getColor(this, R.color.text));
                    GradientDrawable background = new GradientDrawable();
                    background.setCornerRadius(dp(10));
                    background.setColor(ColorResolver.getColor(this, R.color.error));
                    badgeView.setBackground(background);
                    badgeView.setPadding(dp(8), dp(1), dp(8), dp(1));
                    LinearLayout.LayoutParams badgeParams = new LinearLayout.LayoutParams(-2, -2);
                    badgeParams.topMargin = dp(4);
                    tile.addView(badgeView, badgeParams);
                }
                GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                // Width and height are both tileSize, so tiles are square; the 4 dp margins on
                // each side are the 24 dp subtracted in the tileSize calculation.
                params.width = tileSize;
                params.height = tileSize;
                params.setMargins(dp(4), dp(4), dp(4), dp(4));
                tile.setLayoutParams(params);
                grid.addView(tile);
            }
            gridLayouts.add(grid);
            content.addView(grid);
        }
        Object[] versionArgs = {version};
        ScrollView scrollView = new ScrollView(this);
        scrollView.setFillViewport(true);
        LinearLayout container = new LinearLayout(this);
        container.setOrientation(1);
        container.setPadding(0, dp(4), 0, 0);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(-2, -2);
        // Gravity 1 is CENTER_HORIZONTAL, so the wrap-content grids sit centred within the
        // container.
        contentParams.gravity = 1;
        container.addView(content, contentParams);
        int appDefault = NO_VALUE;
        TextView versionLabel = createTextView(this, Strings.format("Version {0} · Karten © OpenStreetMap-Mitwirkende", versionArgs), 12.0f, 4);
        versionLabel.setGravity(17);
        versionLabel.setPadding(0, dp(20), 0, 0);
        container.addView(versionLabel);
        LinearLayout footerLinks = new LinearLayout(this);
        footerLinks.setOrientation(0);
        footerLinks.setGravity(17);
        footerLinks.setPadding(0, dp(4), 0, dp(8));
        TextView dataPrivacy = createLinkView("🔒 " + Strings.get("Datenschutz"), new MenuClickListener(this, 0));
        footerLinks.addView(dataPrivacy);
        TextView imprint = createLinkView(Strings.get("Impressum"), new MenuClickListener(this, 1));
        footerLinks.addView(imprint);
        container.addView(footerLinks, new LinearLayout.LayoutParams(-1, -2));
        scrollView.addView(container);
        // Height 0 with weight 1 makes the scroll view take all height below the top row.
        root.addView(scrollView, new LinearLayout.LayoutParams(-1, 0, 1.0f));
        setContentView(root);
        // Insets are applied after setContentView, once the root is attached as the content view.
        EdgeToEdge.apply(this, root, false);
        // Registered last, after the container has all its children.
        container.addOnLayoutChangeListener(new ScrollFitListener(container, this));
    }

    /**
     * Scales by the display density before conversion; e.g. at density 2.0, dp(16) passes 32.0 to
     * DensityConverter.toPixels.
     */
    public final int dp(int v) {
        return DensityConverter.toPixels(v * getResources().getDisplayMetrics().density);
    }

    public static String formatNumber(double d) {
        // Formats with two decimals and a German comma, then strips trailing zeros and a trailing
        // comma: 4.0 gives "4,00", then "4,", then "4"; 3.5 gives "3,50", then "3,5"; 40.0 gives
        // "40,00", then "40,", then "40".
        return StringsKt.trimEnd(StringsKt.trimEnd(String.format(Locale.GERMANY, "%.2f", d), '0'), ',');
    }

    public static TextView createTextView(MenuActivity activity, String text, float sizeSp, int styleFlags) {
        TextView textView = new TextView(activity);
        textView.setText(text);
        // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the size follows the user's font scale.
        textView.setTextSize(2, sizeSp);
        // Bit 4: nicht fett, Bit 8: alternative Textfarbe
        boolean bold = (styleFlags & 4) == 0;
        boolean defaultColor = (styleFlags & 8) == 0;
        textView.setTextColor(ColorResolver.getColor(activity, defaultColor ? R.color.text_dim : R.color.text));
        if (bold) {
            textView.setTypeface(Typeface.DEFAULT_BOLD);
        }
        return textView;
    }
    public final TextView createLinkView(String label, Function0 onTap) {
        // Starts from regular text (flags 12), then overrides the colour with the same resource
        // the section headings use.
        TextView link = createTextView(this, label, 14.0f, 12);
        link.setTextColor(ColorResolver.getColor(this, R.color.accent));
        link.setPadding(dp(12), dp(10), dp(12), dp(10));
        link.setClickable(true);
        link.setFocusable(true);
        link.setOnClickListener(new CallbackClickListener(onTap, 3));
        return link;
    }
}

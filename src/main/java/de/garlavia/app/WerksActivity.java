package de.garlavia.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LifecycleOwnerKt;

import unnamed.ActivityTaskCoroutine;
import unnamed.BaseActivity;
import unnamed.EditorActionHandler;
import unnamed.GeoMath;
import unnamed.GeoPoint;
import unnamed.MainActivityClickListener2;
import unnamed.Place;
import unnamed.PlaceParser;
import unnamed.PlaceType;
import unnamed.Strings;
import unnamed.WorksSite;

/**
 * Werksnavigation: Orte (Tore, Waagen, Rampen, Hallen ...) eines Werks suchen. Die Liste enthaelt
 * die gespeicherten Orte; refreshResults zeigt die, die zum Suchbegriff passen.
 */
public class WerksActivity extends BaseActivity {

    /** Read by handlers before they touch the screen (the class's initialisation); always 0. */
    public static int ZERO = 0;

    /** The search task started by the last input (typed text waits 300 ms, the search key not). */
    public Job pendingJob;

    /** A running load of a works site's places (see WerksLoader.loadWerks). */
    public Job searchJob;

    /** The works site the places belong to (null while none is chosen). */
    public String siteName;

    /** Every place known on this screen, the saved ones included. */
    public List<Place> allEntries = new ArrayList<>();

    /** Centre of the shown works site; results are listed only once it is known. */
    public GeoPoint centerPosition;

    public EditText inputField;

    public ListView resultList;

    /** The driver's position the screen was opened at (extras lat, lon), null without one. */
    public GeoPoint position;

    /** The places the list shows, in its order. */
    public final List<Place> shownPlaces = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        allEntries = PlaceParser.INSTANCE.loadSavedPlaces(this);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        inputField = new EditText(this);
        inputField.setHint(Strings.translate("Tor, Halle, Rampe …"));
        inputField.setSingleLine();
        inputField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        inputField.setOnEditorActionListener(new EditorActionHandler(this, 1));
        // Every change starts the plant search anew; the task waits 300 ms, so only the last one runs.
        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (pendingJob != null) {
                    pendingJob.cancel(null);
                }
                pendingJob = BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(WerksActivity.this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ActivityTaskCoroutine(false, WerksActivity.this, null));
            }
        });
        resultList = new ListView(this);
        resultList.setOnItemClickListener((parent, view, index, id) -> showPlace(shownPlaces.get(index)));
        root.addView(inputField);
        root.addView(resultList, new LinearLayout.LayoutParams(-1, 0, 1f));
        setContentView(root);
        // Opened at a position: the known works site it lies on is shown with its places.
        if (getIntent().hasExtra("lat") && getIntent().hasExtra("lon")) {
            position = new GeoPoint(getIntent().getDoubleExtra("lat", 0.0), getIntent().getDoubleExtra("lon", 0.0));
            WorksSite site = PlaceParser.INSTANCE.findNearestPlant(position);
            if (site != null) {
                startSearch(site.getName() + " · " + site.getCity(), site.getCenter(), site.getRadius(), "", false);
            }
        }
    }

    /**
     * A place of the list: its note and distance; "Hinfahren" hands it to the map screen as the
     * destination (lat, lon, label), "Speichern" saves an entry there by the chosen kind
     * (MainActivityClickListener2's save kind).
     */
    public void showPlace(Place place) {
        List<PlaceType> types = Arrays.asList(PlaceType.values());
        ArrayList<String> names = new ArrayList<>();
        for (PlaceType type : types) {
            names.add(type.name());
        }
        new AlertDialog.Builder(this)
                .setTitle(place.getName())
                .setMessage(place.getNote() + (position == null ? "" : "\n" + distanceText(place)))
                .setPositiveButton(Strings.translate("Hinfahren"), (dialog, which) -> {
                    setResult(RESULT_OK, new Intent().putExtra("lat", place.getLocation().lat).putExtra("lon", place.getLocation().lon).putExtra("label", place.getName()));
                    finish();
                })
                .setNeutralButton(Strings.translate("Speichern"), (dialog, which) -> new AlertDialog.Builder(this)
                        .setTitle(Strings.translate("Speichern"))
                        .setItems(names.toArray(new String[0]), new MainActivityClickListener2(this, place.getLocation(), types, 11))
                        .setNegativeButton(Strings.translate("Abbrechen"), null)
                        .show())
                .setNegativeButton(Strings.translate("Schließen"), null)
                .show();
    }

    /** How far the place is from the position, e.g. "2,4 km". */
    public String distanceText(Place place) {
        return String.format(Locale.GERMANY, "%.1f km", GeoMath.INSTANCE.distanceMeters(position, place.getLocation()) / 1000);
    }

    /**
     * Lists the places that match the query (every word in name or note, see PlaceParser.matchesPlace),
     * with their distance from the position when the screen has one.
     */
    public void refreshResults(String query) {
        ArrayList<String> labels = new ArrayList<>();
        shownPlaces.clear();
        for (Place place : allEntries) {
            if (PlaceParser.INSTANCE.matchesPlace(place, query)) {
                labels.add(position == null ? place.getName() : place.getName() + " · " + distanceText(place));
                shownPlaces.add(place);
            }
        }
        resultList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
    }

    /**
     * Shows the works site found in the input (label "name · city"): its saved places within radius
     * metres of the centre, those matching query, then also the site's places loaded in searchJob
     * (WerksLoader.loadWerks). The input keeps only the query.
     */
    public void startSearch(String label, GeoPoint center, int radius, String query, boolean forceExact) {
        siteName = label;
        centerPosition = center;
        setTitle(label);
        ArrayList<Place> places = new ArrayList<>();
        for (Place place : PlaceParser.INSTANCE.loadSavedPlaces(this)) {
            if (GeoMath.INSTANCE.distanceMeters(center, place.getLocation()) <= radius) {
                places.add(place);
            }
        }
        allEntries = places;
        inputField.setText(query);
        refreshResults(query);
        searchJob = unnamed.WerksLoaderKt.loadWerks(this, center, radius, query);
    }

    /** Without a works site: all saved places, those matching the query. */
    public void showMainList(String query) {
        allEntries = PlaceParser.INSTANCE.loadSavedPlaces(this);
        refreshResults(query);
    }

    public int dpToPx(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }
}

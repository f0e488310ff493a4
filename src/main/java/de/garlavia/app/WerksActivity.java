package de.garlavia.app;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

import androidx.lifecycle.LifecycleOwnerKt;

import unnamed.ActivityTaskCoroutine;
import unnamed.BaseActivity;
import unnamed.EditorActionHandler;
import unnamed.GeoMath;
import unnamed.GeoPoint;
import unnamed.Place;
import unnamed.PlaceParser;
import unnamed.Strings;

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
        root.addView(inputField);
        root.addView(resultList, new LinearLayout.LayoutParams(-1, 0, 1f));
        setContentView(root);
    }

    /** Lists the places that match the query (every word in name or note, see PlaceParser.matchesPlace). */
    public void refreshResults(String query) {
        ArrayList<String> labels = new ArrayList<>();
        for (Place place : allEntries) {
            if (PlaceParser.INSTANCE.matchesPlace(place, query)) {
                labels.add(place.getName());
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

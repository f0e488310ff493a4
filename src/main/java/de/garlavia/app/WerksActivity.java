package de.garlavia.app;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseActivity;
import unnamed.GeoPoint;
import unnamed.Place;
import unnamed.PlaceParser;
import unnamed.Strings;

/**
 * Werksnavigation: Orte (Tore, Waagen, Rampen, Hallen ...) eines Werks suchen. Die Liste enthaelt
 * die gespeicherten Orte; refreshResults zeigt die, die zum Suchbegriff passen.
 */
public class WerksActivity extends BaseActivity {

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

    public int dpToPx(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }
}

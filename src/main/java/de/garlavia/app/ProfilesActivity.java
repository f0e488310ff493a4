/*
 * Shows the vehicle profiles held by a ProfileStore as a single-choice list, with one summary row
 * per profile and the active profile checked, and opens a form dialog to create or edit a profile.
 * onCreate must run first. It creates the store, the list and the adapter, wires the list and
 * button listeners, then calls refreshList. refreshList and showVehicleDialog read those fields
 * and throw through Intrinsics if they are still unset. Numbers go into text fields through
 * formatDecimal; parsePositiveDouble is the matching reader for field input.
 */
package de.garlavia.app;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import androidx.appcompat.app.AlertDialog;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import unnamed.Strings;
import unnamed.VehicleProfile;
import unnamed.EdgeToEdge;
import unnamed.ProfileItemClickListener;
import unnamed.ProfileDefaults;
import unnamed.TruckTypes;
import unnamed.ProfileItemLongClickListener;
import unnamed.ProfileButtonClickListener;
import unnamed.VehicleDialogShowListener;
import unnamed.BaseActivity;
import unnamed.VehicleTypeSelectListener;
import unnamed.ProfileStore;
import unnamed.LanguageManager;

/**
 * Verwaltung der Fahrzeugprofile: anlegen, bearbeiten, aktives Fahrzeug waehlen.
 */
public final class ProfilesActivity extends BaseActivity {
    public static final int STABLE;

    public ProfileStore store;

    public ListView list;

    public ArrayAdapter adapter;

    /**
     * Starts empty and is replaced by store.all() on each refreshList. Adapter row i is built from
     * element i, so list positions and this list's indexes stay aligned after every refresh.
     */
    public Object vehicles = CollectionsKt.emptyList();

    static {
        STABLE = 0;
    }

    /**
     * Zahl fuer Feldanzeige: zwei Nachkommastellen mit Komma als Trennzeichen,
     * ohne ueberfluessige Nullen und ohne abschliessendes Komma.
     */
    public static String formatDecimal(double value) {
        // Locale.GERMANY gives a comma separator and rounds to two places, for example 1.234
        // becomes "1,23". No grouping flag is used, so large values contain no thousands
        // separators.
        String s = String.format(Locale.GERMANY, "%.2f", Arrays.copyOf(new Object[]{Double.valueOf(value)}, 1));
        // Zeros are stripped first and the comma second, so the comma stops the zero stripping.
        // "2,50" gives "2,5", "3,00" gives "3", and "10,00" gives "10", not "1". 0.0 ends up as
        // "0".
        String trimmed = StringsKt.trimEnd(StringsKt.trimEnd(s, '0'), ',');
        return trimmed;
    }

    /**
     * Liest eine positive Zahl (Komma oder Punkt als Trennzeichen), sonst null.
     */
    public static Double parsePositiveDouble(EditText field) {
        String text = field.getText().toString();
        CharSequence trimmed = StringsKt.trim((CharSequence) text);
        String shown = trimmed.toString();
        // Commas are mapped to dots so that both "1,5" and "1.5" parse to 1.5.
        String normalized = shown.replace(',', '.');
        Double value = StringsKt.toDoubleOrNull(normalized);
        double v = value != null ? value.doubleValue() : 0.0d;
        // Zero, negative values, unparsable text and empty text all return null. NaN also returns
        // null, because NaN > 0 is false.
        if (value == null || !(v > 0.0d)) {
            return null;
        }
        return value;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The language is initialised before the layout is inflated. The whole view tree is then
        // translated once, after setContentView.
        LanguageManager.initLanguage(this);
        setContentView(R.layout.activity_profiles);
        LanguageManager.translateView(this.getWindow().getDecorView());
        View root = findViewById(R.id.profiles_root);
        Intrinsics.checkNotNullExpressionValue(root, "findViewById(...)");
        Configuration c = this.getResources().getConfiguration();
        // Masks uiMode with the night-mode bits (0x30) and compares the result with the "night
        // yes" value (32). The third argument is therefore true unless night mode is on.
        int n = c.uiMode & 48;
        EdgeToEdge.apply(this, root, n != 32);
        this.store = new ProfileStore(this);

        View listView = findViewById(R.id.profile_list);
        Intrinsics.checkNotNullExpressionValue(listView, "findViewById(...)");

        this.list = (ListView) listView;
        // The adapter starts with an empty list and is filled only by refreshList.
        this.adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_single_choice, new ArrayList());
        ListView listForAdapter = this.list;
        if (listForAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("list");
            throw null;
        }
        listForAdapter.setAdapter(this.adapter);
        ListView listForChoice = this.list;
        if (listForChoice == null) {
            Intrinsics.throwUninitializedPropertyAccessException("list");
            throw null;
        }
        // Single choice mode (1) lets only one row be checked at a time. refreshList relies on
        // this when it marks the active profile with setItemChecked.
        listForChoice.setChoiceMode(1);
        ListView listForClick = this.list;
        if (listForClick == null) {
            Intrinsics.throwUninitializedPropertyAccessException("list");
            throw null;
        }
        listForClick.setOnItemClickListener(new ProfileItemClickListener(this, 1));
        ListView listForLongClick = this.list;
        if (listForLongClick == null) {
            Intrinsics.throwUninitializedPropertyAccessException("list");
            throw null;
        }
        listForLongClick.setOnItemLongClickListener(new ProfileItemLongClickListener(this));

        Button addButton = (Button) findViewById(R.id.add_vehicle_button);

        // The add and done buttons share one listener class and differ only in the second
        // constructor argument.
        addButton.setOnClickListener(new ProfileButtonClickListener(this, 0));

        Button doneButton = (Button) findViewById(R.id.done_button);

        doneButton.setOnClickListener(new ProfileButtonClickListener(this, 1));

        // Called last because it needs store, adapter and list to be set already.
        refreshList();
    }

    /**
     * Formulardialog zum Anlegen (vehicle == null) oder Bearbeiten eines Profils.
     */
    public final void showVehicleDialog(VehicleProfile vehicle) {
        View view = getLayoutInflater().inflate(R.layout.dialog_vehicle, null);

        LanguageManager.translateView(view);
        EditText name = (EditText) view.findViewById(R.id.vehicle_name);
        EditText length = (EditText) view.findViewById(R.id.vehicle_length);
        EditText width = (EditText) view.findViewById(R.id.vehicle_width);
        EditText height = (EditText) view.findViewById(R.id.vehicle_height);
        EditText weight = (EditText) view.findViewById(R.id.vehicle_weight);
        EditText axleLoad = (EditText) view.findViewById(R.id.vehicle_axleload);
        CheckBox hazmat = (CheckBox) view.findViewById(R.id.vehicle_hazmat);
        CheckBox avoidTolls = (CheckBox) view.findViewById(R.id.vehicle_avoid_tolls);
        CheckBox avoidFerries = (CheckBox) view.findViewById(R.id.vehicle_avoid_ferries);
        Spinner typeSpinner = (Spinner) view.findViewById(R.id.vehicle_type);

        List types = VehicleProfile.KNOWN_TYPES;
        // Spinner entries are built in the same order as KNOWN_TYPES, so a spinner position is
        // also an index into types.
        ArrayList descriptions = new ArrayList(types.size());
        for (String type : (List<String>) types) {
            descriptions.add(TruckTypes.label(type) + "  " + TruckTypes.description(type));
        }
        typeSpinner.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, descriptions));

        // Neues Profil: Vorlage ist das erste Standardfahrzeug.
        VehicleProfile newProfile = vehicle;
        if (vehicle == null) {
            // A new profile is a copy of the first default profile, so ProfileDefaults.all() must
            // not be empty, or first() throws.
            newProfile = VehicleProfile.copy$default((VehicleProfile) CollectionsKt.first(ProfileDefaults.all()), false, false, false, 2044);
        }
        EditText name2 = name;
        name2.setText(newProfile.name);
        length.setText(formatDecimal(newProfile.length));
        width.setText(formatDecimal(newProfile.width));
        height.setText(formatDecimal(newProfile.height));
        weight.setText(formatDecimal(newProfile.weight));
        axleLoad.setText(formatDecimal(newProfile.axleLoad));
        hazmat.setChecked(newProfile.hazmat);
        avoidTolls.setChecked(newProfile.avoidTolls);
        avoidFerries.setChecked(newProfile.avoidFerries);
        // Bei Bearbeitung den eigenen Typ einstellen, sonst das Standardfahrzeug.
        int selected = Math.max(0, types.indexOf(newProfile.type));
        typeSpinner.setSelection(selected);
        // The listener gets the original vehicle argument, which is null when creating, not the
        // template newProfile. It also gets the number fields and the name field it may overwrite
        // when the type changes.
        typeSpinner.setOnItemSelectedListener(new VehicleTypeSelectListener(vehicle, types, length, this, width, height, weight, axleLoad, hazmat, name2));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String title;
        if (vehicle == null) {
            title = Strings.translate("Neues Fahrzeug");
        } else {
            title = Strings.translate("Fahrzeug bearbeiten");
        }
        builder.setTitle(title);
        builder.setView(view);
        // Save and Cancel are registered without click handlers here. The dialog, the original
        // vehicle, every field, the spinner and the type list are handed to the show listener
        // instead.
        builder.setPositiveButton(Strings.translate("Speichern"), null);
        builder.setNegativeButton(Strings.translate("Abbrechen"), null);
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new VehicleDialogShowListener(dialog, vehicle, hazmat, avoidTolls, avoidFerries, length, width, height, weight, axleLoad, name2, typeSpinner, this, types));
        dialog.show();
    }

    public final void refreshList() {
        ProfileStore profileStore = this.store;
        if (profileStore == null) {
            Intrinsics.throwUninitializedPropertyAccessException("store");
            throw null;
        }
        // A new snapshot is taken from the store. Changes made to the store after this call are
        // not visible until the next refresh.
        List all = profileStore.all();
        this.vehicles = all;
        ArrayAdapter clearAdapter = this.adapter;
        if (clearAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            throw null;
        }
        // The adapter is cleared, refilled from the snapshot and then notified, so the rows always
        // mirror the current vehicles list.
        clearAdapter.clear();
        ArrayAdapter fillAdapter = this.adapter;
        if (fillAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            throw null;
        }
        Object currentVehicles = this.vehicles;
        ArrayList arrayList = new ArrayList(((List) currentVehicles).size());
        for (Object item : (Iterable) currentVehicles) {
            VehicleProfile vehicle = (VehicleProfile) item;
            String label = TruckTypes.label(vehicle.type);
            String name = vehicle.name;
            String lengthText = formatDecimal(vehicle.length);
            String widthText = formatDecimal(vehicle.width);
            String heightText = formatDecimal(vehicle.height);
            String weightText = formatDecimal(vehicle.weight);
            StringBuilder sb = new StringBuilder();
            sb.append(label);
            sb.append(" ");
            sb.append(name);
            sb.append(" – ");
            sb.append(lengthText);
            sb.append(" × ").append(widthText).append(" × ").append(heightText);
            // Example row: label, then name, then "– 12 × 2,55 × 4 m, 40 t". Axle load is
            // formatted in the dialog but not shown in the row.
            String text = sb.append(" m, ").append(weightText).append(" t").toString();
            if (vehicle.hazmat) {
                // Hazmat profiles get ", Gefahrgut" appended through the {0} placeholder.
                text = Strings.format("{0}, Gefahrgut", text);
            }
            arrayList.add(text);
        }
        fillAdapter.addAll(arrayList);
        ArrayAdapter notifyAdapter = this.adapter;
        if (notifyAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            throw null;
        }
        notifyAdapter.notifyDataSetChanged();
        // Aktives Fahrzeug markieren.
        ProfileStore selectedStore = this.store;
        if (selectedStore == null) {
            Intrinsics.throwUninitializedPropertyAccessException("store");
            throw null;
        }
        // Reads the id of the store's selected profile, which must not be null here.
        String selectedId = selectedStore.selected().id;
        Iterator iterator = ((List) this.vehicles).iterator();
        // Linear search for the selected id. For ids [a, b, c] with b selected, i ends at 1. When
        // no id matches, i becomes -1.
        int i = 0;
        while (true) {
            if (!iterator.hasNext()) {
                i = -1;
                break;
            } else if (Intrinsics.areEqual(((VehicleProfile) iterator.next()).id, selectedId)) {
                break;
            } else {
                i++;
            }
        }
        // When the selected profile is not in the list, no row is checked by this method.
        if (i < 0) {
            return;
        }
        ListView listView = this.list;
        if (listView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("list");
            throw null;
        }
        listView.setItemChecked(i, true);
    }
}

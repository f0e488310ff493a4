package unnamed;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;

import de.garlavia.app.WerksActivity;

import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles the dialog's confirm click by saving a named place locally and, if requested, on the
 * server.
 */
public final class PlaceSaveListener implements DialogInterface.OnClickListener {
    public final EditText nameInput;
    public final EditText noteInput;
    public final WerksActivity activity;
    public final WerksType kind;
    public final GeoPoint position;
    public final boolean notifyServer;
    public final ApiClient repository;
    public final CameraReportClient callback;

    public PlaceSaveListener(EditText nameInput, EditText noteInput, WerksActivity activity, WerksType kind, GeoPoint position, boolean notifyServer, ApiClient repository, CameraReportClient callback) {
        this.nameInput = nameInput;
        this.noteInput = noteInput;
        this.activity = activity;
        this.kind = kind;
        this.position = position;
        this.notifyServer = notifyServer;
        this.repository = repository;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            int counter = WerksActivity.instanceCounter;
            String name = DialogUtils.textOf(nameInput);
            String note = DialogUtils.textOf(noteInput);
            // With a blank name nothing is saved, and the click has no effect.
            if (!StringUtils.isBlank(name)) {
                WerksActivity activity = this.activity;
                String werk = activity.siteName;
                // A null site name is stored as "".
                if (werk == null) {
                    werk = "";
                }
                List storedPlaces = PlaceStore.entries;
                String emptyList = "[]";
                GeoPoint position = this.position;
                Checks.checkParameter(position, "pos");
                Checks.checkParameter(note, "note");
                SharedPreferences sharedPreferences = activity.getSharedPreferences("werk", 0);
                JSONArray array;
                try {
                    String string;
                    // If the stored text cannot be parsed, the list starts empty, and the write
                    // below then replaces every place saved before.
                    array = new JSONArray((string = sharedPreferences.getString("places", "[]")) != null ? string : emptyList);
                } catch (Exception e) {
                    // unreadable stored data starts a fresh list
                    array = new JSONArray();
                }
                JSONObject object = new JSONObject().put("name", name);
                WerksType kind = this.kind;
                // The kind is stored by its enum constant name, so renaming a constant changes
                // what is written.
                array.put(object.put("kind", kind.name()).put("werk", werk).put("lat", position.latitude).put("lon", position.longitude)
                        .put("note", note));
                // The whole array is rewritten on each save; apply() persists it asynchronously.
                sharedPreferences.edit().putString("places", array.toString()).apply();

                // The in-memory list is replaced by a new collection that includes the entry, so
                // readers holding the old list do not see it.
                activity.allEntries = CollectionUtils3.plus((Collection) activity.allEntries, new Entry(name, kind, position, note, true));

                // Results are refreshed only when a center position exists. An unset inputField
                // throws the uninitialized error.
                if (activity.centerPosition != null) {
                    EditText inputField = activity.inputField;
                    if (inputField == null) {
                        Checks.throwUninitialized("input");
                        throw null;
                    }
                    activity.refreshResults(StringUtils.trim(inputField.getText().toString()).toString());
                }

                // The server call runs only when notifyServer is set and is tied to the activity's
                // lifecycle scope. The local save has already happened either way.
                if (notifyServer) {
                    CoroutineLauncher.launch(LifecycleScopeKt.getScope(activity), null, new SaveEntryCoroutine(repository, name, kind, werk, position, note, callback, activity, null), 3);
                }
            }
        } catch (Throwable thrown) {
            // Any throwable, checked ones such as JSONException included, is rethrown unchanged.
            throw rethrow(thrown);
        }
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

/*
 * Handles the save button of a place dialog. When the entered name is not blank, the handler
 * appends a JSON record to the "places" array in the "werk" preferences and adds a matching Place
 * to the activity's in-memory list. It then reruns the current search if a center position is set.
 * When notifyServer is true it also starts a SaveEntryCoroutine on the activity's lifecycle scope.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;

import de.garlavia.app.WerksActivity;

import java.util.Collection;
import java.util.List;

import androidx.lifecycle.LifecycleOwnerKt;

import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PlaceSaveListener implements DialogInterface.OnClickListener {
    public final EditText nameInput;
    public final EditText noteInput;
    public final WerksActivity activity;
    public final PlaceType kind;
    public final GeoPoint position;
    public final boolean notifyServer;
    public final ApiClient dispatch;
    public final CameraService cameraService;

    public PlaceSaveListener(EditText nameInput, EditText noteInput, WerksActivity activity, PlaceType kind, GeoPoint position, boolean notifyServer, ApiClient dispatch, CameraService cameraService) {
        this.nameInput = nameInput;
        this.noteInput = noteInput;
        this.activity = activity;
        this.kind = kind;
        this.position = position;
        this.notifyServer = notifyServer;
        this.dispatch = dispatch;
        this.cameraService = cameraService;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            String name = nameInput.getText().toString();
            String note = noteInput.getText().toString();
            // A blank name, whether empty or whitespace only, stores nothing and starts no server
            // call.
            if (!StringsKt.isBlank(name)) {
                WerksActivity activity = this.activity;
                // A missing site name is saved as an empty string in both the JSON record and the
                // server call.
                String werk = activity.siteName;
                if (werk == null) {
                    werk = "";
                }
                String emptyList = "[]";
                GeoPoint position = this.position;
                Intrinsics.checkNotNullParameter(position, "pos");
                Intrinsics.checkNotNullParameter(note, "note");
                SharedPreferences sharedPreferences = activity.getSharedPreferences("werk", 0);
                JSONArray array;
                try {
                    String string;
                    // A missing key falls back to an empty array. Text that fails to parse is
                    // handled by the catch below.
                    array = new JSONArray((string = sharedPreferences.getString("places", "[]")) != null ? string : emptyList);
                } catch (Exception e) {
                    // unreadable stored data starts a fresh list
                    array = new JSONArray();
                }
                JSONObject object = new JSONObject().put("name", name);
                PlaceType kind = this.kind;
                // Each record stores name, the kind's enum name, site, latitude, longitude and
                // note. It is appended after existing records without checking for duplicates.
                array.put(object.put("kind", kind.name()).put("werk", werk).put("lat", position.lat).put("lon", position.lon)
                        .put("note", note));
                // apply updates the in-memory preferences at once and writes to disk
                // asynchronously.
                sharedPreferences.edit().putString("places", array.toString()).apply();

                // plus returns a new list containing the old entries and the new place; the field
                // is then pointed at that new list.
                activity.allEntries = CollectionsKt.plus((Collection) activity.allEntries, new Place(name, kind, position, note, true));

                // The search is rerun with the trimmed input text only when a center position
                // exists. If the input field was never set, an uninitialized-property exception is
                // thrown.
                if (activity.centerPosition != null) {
                    EditText inputField = activity.inputField;
                    if (inputField == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("input");
                        throw null;
                    }
                    activity.refreshResults(StringsKt.trim((CharSequence) inputField.getText().toString()).toString());
                }

                if (notifyServer) {
                    // The coroutine runs in the activity's lifecycle scope, so it is cancelled
                    // when that lifecycle is destroyed.
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SaveEntryCoroutine(dispatch, name, kind, werk, position, note, cameraService, activity));
                }
            }
        } catch (Throwable thrown) {
            // Every throwable leaves this method unwrapped, so callers see the original exception
            // type.
            throw rethrow(thrown);
        }
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

/*
 * Every change reads the whole list through all(), edits it in memory and writes it back as a
 * single JSON string. Because of this, save and delete also persist the built-in default when
 * nothing was stored before. The active vehicle is kept under a separate key holding only an id,
 * and delete does not clear that key, so selected() then falls back to the first profile.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The vehicle profiles, kept as JSON in the "vehicles" preferences with the id of the active one.
 * With none stored, the first built-in template is the only and active vehicle.
 */
public final class ProfileStore {
    public final SharedPreferences prefs;

    public ProfileStore(Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        this.prefs = context.getSharedPreferences("vehicles", 0);
    }

    public final List<VehicleProfile> all() {
        ArrayList<VehicleProfile> profiles = new ArrayList<>();
        try {
            // A missing key reads as an empty array. A bad entry throws JSONException and stops
            // parsing there: entries before it are kept, while it and all later ones are dropped.
            JSONArray array = new JSONArray(prefs.getString("profiles", "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                profiles.add(new VehicleProfile(o.getString("id"), o.getString("name"), o.getDouble("length"),
                        o.getDouble("width"), o.getDouble("height"), o.getDouble("weight"), o.getDouble("axleLoad"),
                        o.getBoolean("hazmat"), o.getBoolean("avoidTolls"), o.getBoolean("avoidFerries"), o.getString("type")));
            }
        } catch (JSONException e) {
            // unreadable data counts as none stored
        }
        if (profiles.isEmpty()) {
            profiles.add(ProfileDefaults.all().get(0));
        }
        return profiles;
    }

    /** The active profile: the one selected, else the first. */
    public final VehicleProfile selected() {
        List<VehicleProfile> profiles = all();
        // A missing key gives null, which matches no id, so the loop falls through to the first
        // profile.
        String id = prefs.getString("selected", null);
        for (VehicleProfile profile : profiles) {
            if (profile.id.equals(id)) {
                return profile;
            }
        }
        // The list is never empty here, because all() adds the default whenever nothing was read.
        return profiles.get(0);
    }

    public final void select(String id) {
        prefs.edit().putString("selected", id).apply();
    }

    /** Adds the profile, or replaces the stored one with the same id. */
    public final void save(VehicleProfile profile) {
        List<VehicleProfile> profiles = all();
        boolean replaced = false;
        for (int i = 0; i < profiles.size(); i++) {
            // The loop does not stop at a match, so every entry with this id is replaced.
            if (profiles.get(i).id.equals(profile.id)) {
                profiles.set(i, profile);
                replaced = true;
            }
        }
        if (!replaced) {
            profiles.add(profile);
        }
        write(profiles);
    }

    public final void delete(String id) {
        List<VehicleProfile> profiles = all();
        profiles.removeIf(profile -> profile.id.equals(id));
        write(profiles);
    }

    private void write(List<VehicleProfile> profiles) {
        JSONArray array = new JSONArray();
        try {
            for (VehicleProfile p : profiles) {
                array.put(new JSONObject().put("id", p.id).put("name", p.name).put("length", p.length)
                        .put("width", p.width).put("height", p.height).put("weight", p.weight)
                        .put("axleLoad", p.axleLoad).put("hazmat", p.hazmat).put("avoidTolls", p.avoidTolls)
                        .put("avoidFerries", p.avoidFerries).put("type", p.type));
            }
        } catch (JSONException e) {
            // Here a JSONException can only come from put, which rejects NaN or infinite doubles.
            throw new IllegalStateException(e);
        }
        // apply() writes to disk asynchronously, but the in-memory preferences change at once, so
        // a following all() already sees the new list.
        prefs.edit().putString("profiles", array.toString()).apply();
    }
}

/*
 * Reads every CSV file under the "blitzer" assets folder into four parallel arrays that hold one
 * time, latitude, longitude and type per accepted row. It records a "scale:x:y" tile key for each
 * file name that fits the pattern. It then indexes the rows by grid cells of 1/50 degree. getData
 * loads once and caches the result with double-checked locking, so every later call returns the
 * same object whatever context it passes.
 */
package unnamed;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.io.TextStreamsKt;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

/**
 * Load blitzer CSV data from assets and prepare in-memory structures.
 * Uses ModelOptionsBuilder to hold arrays and grid indices (sorted).
 */
public final class BlitzerDataLoader {
    public static final BlitzerDataLoader INSTANCE = new BlitzerDataLoader();

    public static final Regex DIGITS = new Regex("\\d+");
    public static final int[] SCALES = new int[] { 4, 2, 1 };
    /**
     * Group 1 is an optional scale, and groups 2 and 3 are signed tile coordinates, e.g.
     * "t2_10_-3.csv" gives scale 2, x 10, y -3.
     */
    public static final Regex CSV_NAME_PATTERN = new Regex("^t(\\d*)_(-?\\d+)_(-?\\d+)\\.csv$");

    public static BlitzerData loadData(Context ctx) {
        ArrayList<Long> times = new ArrayList<>();
        ArrayList<Double> lats = new ArrayList<>();
        ArrayList<Double> lons = new ArrayList<>();
        ArrayList<Integer> types = new ArrayList<>();

        // If listing fails or returns null, the array stays empty and an empty BlitzerData is
        // returned instead of an exception.
        String[] files = new String[0];
        try {
            files = ctx.getAssets().list("blitzer");
            if (files == null) files = new String[0];
        } catch (Exception ignored) {}

        // collect tile keys from the file names and read the rows of each CSV file
        Set<String> loadedTiles = new HashSet<>();
        for (String name : files) {
            // Non-CSV names are skipped. A CSV name that does not match the pattern is still read
            // but adds no tile key.
            if (!StringsKt.endsWith(name, ".csv", false)) continue;
            MatchResult m = CSV_NAME_PATTERN.find(name, 0);
            if (m != null) {
                String scaleS = m.getGroupValues().get(1);
                // A missing scale defaults to 4, so "t_5_7.csv" yields the key "4:5:7".
                if (scaleS.isEmpty()) scaleS = "4";
                Integer scale = StringsKt.toIntOrNull(scaleS);
                Integer tx = StringsKt.toIntOrNull(m.getGroupValues().get(2));
                Integer ty = StringsKt.toIntOrNull(m.getGroupValues().get(3));
                if (scale != null && tx != null && ty != null) {
                    loadedTiles.add(scale + ":" + tx + ":" + ty);
                }
            }
            // Any read error in a file is swallowed. Rows accepted from that file before the error
            // stay in the lists, and the next file is read.
            try (BufferedReader br = new BufferedReader(new InputStreamReader(ctx.getAssets().open("blitzer/" + name), StandardCharsets.UTF_8))) {
                for (Iterator lines = TextStreamsKt.lineSequence(br).iterator(); lines.hasNext();) {
                    String line = (String) lines.next();
                    if (line.isEmpty() || line.charAt(0) == '#') continue;
                    // The limit of 4 keeps any further commas inside the fourth field. Lines with
                    // fewer than three fields are dropped.
                    List<String> parts = StringsKt.split(line, new String[]{","}, false, 4);
                    if (parts.size() < 3) continue;
                    // All three leading fields are parsed before anything is added, so a row with
                    // a bad value adds nothing and the four lists keep equal length.
                    Long t = StringsKt.toLongOrNull(StringsKt.trim(parts.get(0)).toString());
                    if (t == null) continue;
                    Double lat = StringsKt.toDoubleOrNull(StringsKt.trim(parts.get(1)).toString());
                    if (lat == null) continue;
                    Double lon = StringsKt.toDoubleOrNull(StringsKt.trim(parts.get(2)).toString());
                    if (lon == null) continue;

                    times.add(t);
                    lats.add(lat);
                    lons.add(lon);

                    int typVal = 0;
                    if (parts.size() > 3) {
                        // The type is the first run of digits in the fourth field, e.g. " 12a"
                        // gives 12. It is 0 when the field is absent, holds no digits, or is too
                        // large for an int.
                        MatchResult mm = DIGITS.find(parts.get(3), 0);
                        if (mm != null) {
                            Integer v = StringsKt.toIntOrNull(mm.getValue());
                            if (v != null) typVal = v;
                        }
                    }
                    types.add(typVal);
                }
            } catch (Exception ignored) {}
        }

        // build grid index map (cell size 1/50 deg) -> sorted int[] idx
        Map<Long, java.util.ArrayList<Integer>> grid = new HashMap<>();
        for (int i = 0; i < times.size(); i++) {
            // floor rounds negatives downward, e.g. latitude 52.517 gives cell 2625 and -0.01
            // gives cell -1 rather than 0.
            int gx = (int) Math.floor(lats.get(i) * 50.0);
            int gy = (int) Math.floor(lons.get(i) * 50.0);
            // gx fills the high 32 bits and gy the low 32. The mask stops a negative gy from
            // sign-extending over gx, e.g. gx 1, gy -1 gives 0x00000001FFFFFFFF.
            long key = ((long) gx << 32) | (gy & 0xffffffffL);
            java.util.ArrayList<Integer> ids = grid.get(key);
            if (ids == null) { ids = new java.util.ArrayList<>(); grid.put(key, ids); }
            // Row indices are appended in increasing order, so each cell's int[] is ascending.
            ids.add(i);
        }
        Map<Long, int[]> gridIndex = new HashMap<>(grid.size() * 2);
        for (Map.Entry<Long, java.util.ArrayList<Integer>> e : grid.entrySet()) {
            ArrayList<Integer> a = e.getValue();
            gridIndex.put(e.getKey(), CollectionsKt.toIntArray(a));
        }

        long[] ts = new long[times.size()];
        { int idx=0; for (long v : times) ts[idx++] = v; }
        double[] latsArr = CollectionsKt.toDoubleArray(lats);
        double[] lonsArr = CollectionsKt.toDoubleArray(lons);
        int[] typesArr = CollectionsKt.toIntArray(types);

        return new BlitzerData(ts, latsArr, lonsArr, typesArr, gridIndex, loadedTiles);
    }

    public static volatile BlitzerData cachedData;

    /**
     * The volatile field lets the unlocked first read see a fully built object. The second null
     * check inside the lock keeps two concurrent first calls from loading twice.
     */
    public final BlitzerData getData(Context ctx) {
        BlitzerData local = cachedData;
        if (local != null) return local;
        synchronized (this) {
            if (cachedData == null) cachedData = loadData(ctx);
            return cachedData;
        }
    }
}

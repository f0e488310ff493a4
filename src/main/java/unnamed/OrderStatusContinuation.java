/*
 * Coroutine body that runs a street search against the geocoder's HTTP API and returns at most 8
 * AddressHit results. create copies the captured fields into a fresh instance bound to the given
 * continuation, and invoke builds that instance and runs invokeSuspend on it. invokeSuspend never
 * suspends. It builds the query, fetches and parses features, and narrows them by feature type,
 * street name, country, and then postcode or city. It then sorts the hits and drops duplicates.
 * The only constructor sets kind to 1, so every switch takes its default branch.
 */
package unnamed;

import android.content.SharedPreferences;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;

import org.json.JSONObject;

public final class OrderStatusContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Always 1, because the only constructor sets it; the switches below have no other case.
     */
    public final int kind;
    public final String orderId;
    public final String status;
    public final String note;
    /**
     * owner holds the PhotonGeocoder and extra the country filter string; both are typed Object
     * and cast back in create and invokeSuspend.
     */
    public final Object owner;
    public final Object extra;

    public OrderStatusContinuation(String orderId, String status, String note, PhotonGeocoder geocoder, String extra, Continuation continuation) {
        // Arity 2 matches Function2: the coroutine scope and the continuation.
        super(2, continuation);
        this.kind = 1;
        this.orderId = orderId;
        this.status = status;
        this.note = note;
        this.owner = geocoder;
        this.extra = extra;
    }

    @Override
    public final Continuation create(Object o, Continuation continuation) {
        switch (kind) {
            default: {
                PhotonGeocoder geocoder = (PhotonGeocoder) owner;
                String extraText = (String) extra;
                return new OrderStatusContinuation(orderId, status, note, geocoder, extraText, continuation);
            }
        }
    }

    @Override
    public final Object invoke(Object o, Object o1) {
        int k = kind;
        CoroutineScope scope = (CoroutineScope) o;
        Continuation continuation = (Continuation) o1;
        switch (k) {
            default:
                return ((OrderStatusContinuation) create(scope, continuation)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Object invokeSuspend(Object o) {
        try {
            switch (kind) {
                default: {
                    // Street search: query, filter by street, country, postcode or city, dedupe and keep at most 8
                    PhotonGeocoder geocoder = (PhotonGeocoder) owner;
                    // Kotlin's throwOnFailure rethrows the exception when the resumed value is a
                    // failed Result, before any work starts.
                    ResultKt.throwOnFailure(o);
                    // orderId, status and note are joined with single spaces, and blank parts are
                    // skipped. For example, "Hauptweg", "" and "Berlin" give the query "Hauptweg
                    // Berlin".
                    String[] parts = new String[3];
                    String part0 = parts[0] = orderId;
                    String part1 = status;
                    parts[1] = part1;
                    String part2 = note;
                    parts[2] = part2;
                    Iterable iterable = Arrays.asList(parts);
                    ArrayList nonBlank = new ArrayList();
                    for (Object o1 : iterable) {
                        Object o2;
                        Object o3 = o2 = o1;
                        if (!StringsKt.isBlank((String) o2)) {
                            nonBlank.add(o3);
                        }
                    }
                    String joined = CollectionsKt.joinToString(nonBlank, " ", "", "", -1, "...", null);
                    // The query text is URL-encoded as UTF-8. limit=25 caps the raw results before
                    // the filters reduce them to at most 8.
                    String url = geocoder.getBaseUrl() + "/api/?q=" + URLEncoder.encode(joined, "UTF-8") + "&lang=" + geocoder.getLanguage() + "&limit=25";
                    ArrayList features;
                    // The first request is limited to the street layer. Any exception from that
                    // request or its parsing triggers one retry without the layer. An exception on
                    // the retry leaves the method and is rethrown below.
                    try {
                        features = PhotonGeocoderKt.parseFeatures(geocoder, geocoder.httpGet(url + "&layer=street"));
                    } catch (Exception ex) {
                        features = PhotonGeocoderKt.parseFeatures(geocoder, geocoder.httpGet(url));
                    }
                    // Only orderId is normalized for name matching, not the whole joined query.
                    String normalizedQuery = geocoder.normalizeStreet(part0);
                    ArrayList streets = new ArrayList();
                    int size = features.size();
                    int i = 0;
                    while (i < size) {
                        Object o1 = features.get(i);
                        i++;
                        JSONObject object = (JSONObject) ((Pair) o1).getFirst();
                        String type = object.optString("type");
                        Intrinsics.checkNotNull(type);
                        // Keeps features whose "type" is empty or "street"; the second test drops
                        // features whose value equals "place".
                        if ((type.length() == 0 || type.equals("street")) && !Intrinsics.areEqual(object.optString(""), "place")) {
                            streets.add(o1);
                        }
                    }
                    ArrayList addresses = new ArrayList();
                    int size1 = streets.size();
                    int i1 = 0;
                    while (i1 < size1) {
                        Object o1 = streets.get(i1);
                        i1++;
                        JSONObject object = (JSONObject) ((Pair) o1).getFirst();
                        String name = object.optString("name");
                        Intrinsics.checkNotNull(name);
                        // org.json's optString gives "" for a missing key. The literal "null" is
                        // treated the same way, so such a name falls back to the "street" value.
                        if (StringsKt.isBlank(name) || name.equals("null")) {
                            name = null;
                        }
                        if (name == null) {
                            name = object.optString("street");
                        }
                        Intrinsics.checkNotNull(name);
                        AddressHit hit;
                        // A feature with no usable name or street yields no hit and is dropped.
                        if (!StringsKt.isBlank(name) && !name.equals("null")) {
                            String postcode = object.optString("postcode");
                            if (Intrinsics.areEqual(postcode, "null")) {
                                postcode = null;
                            }
                            if (postcode == null) postcode = "";
                            String city = PhotonGeocoderKt.pickCityName(geocoder, object);
                            String countryCode = object.optString("countrycode");
                            Intrinsics.checkNotNullExpressionValue(countryCode, "optString(...)");
                            // The country code is uppercased with Locale.ROOT, so "de" becomes
                            // "DE" whatever the device locale is, and it can be compared with the
                            // uppercased filter.
                            String upperCode = countryCode.toUpperCase(Locale.ROOT);
                            Intrinsics.checkNotNullExpressionValue(upperCode, "toUpperCase(...)");
                            hit = new AddressHit(name, postcode, city, upperCode);
                        } else {
                            hit = null;
                        }
                        if (hit != null) addresses.add(hit);
                    }
                    ArrayList matched = new ArrayList();
                    int size2 = addresses.size();
                    int i2 = 0;
                    while (i2 < size2) {
                        Object o1 = addresses.get(i2);
                        i2++;
                        String street = ((AddressHit) o1).street;
                        // A hit stays when its normalized street starts with the query, contains
                        // the query after a space, or contains it anywhere. For a normalized query
                        // "haupt", streets that normalize to "hauptweg" or "am hauptweg" both
                        // stay.
                        if (!StringsKt.startsWith(geocoder.normalizeStreet(street), normalizedQuery, false) && !StringsKt.contains(geocoder.normalizeStreet(street), " ".concat(normalizedQuery), false) && !StringsKt.contains(geocoder.normalizeStreet(street), normalizedQuery, false)) {
                            continue;
                        }
                        matched.add(o1);
                    }
                    String countryFilter = ((String) extra).toUpperCase(Locale.ROOT);
                    Intrinsics.checkNotNullExpressionValue(countryFilter, "toUpperCase(...)");
                    ArrayList filtered = new ArrayList();
                    int size3 = matched.size();
                    int i3 = 0;
                    while (i3 < size3) {
                        Object o1 = matched.get(i3);
                        i3++;
                        AddressHit hit = (AddressHit) o1;
                        // A hit is dropped only when the filter and the hit's code are both
                        // non-blank and differ. With filter "DE", a hit with "AT" is dropped, but
                        // a hit with a blank code is kept.
                        if (!StringsKt.isBlank(countryFilter) && !StringsKt.isBlank(hit.countryCode) && !hit.countryCode.equals(countryFilter)) {
                            continue;
                        }
                        filtered.add(o1);
                    }
                    ArrayList narrowed;
                    // Postcode narrowing takes precedence. The city prefix is used only when
                    // status is blank.
                    if (!StringsKt.isBlank(status)) {
                        narrowed = new ArrayList();
                        int size4 = filtered.size();
                        int i4 = 0;
                        while (i4 < size4) {
                            Object o1 = filtered.get(i4);
                            i4++;
                            if (((AddressHit) o1).zip.equals(status)) {
                                narrowed.add(o1);
                            }
                        }
                        // A narrowing that matches nothing is discarded, and the unnarrowed list
                        // is kept. For example, if status is "10115" and no hit has that zip,
                        // every country-filtered hit survives.
                        if (narrowed.isEmpty()) narrowed = null;
                        if (narrowed != null) filtered = narrowed;
                    } else if (!StringsKt.isBlank(note)) {
                        narrowed = new ArrayList();
                        int size4 = filtered.size();
                        int i4 = 0;
                        while (i4 < size4) {
                            Object o1 = filtered.get(i4);
                            i4++;
                            // The hit's city must start with the note, after both are normalized
                            // the same way.
                            if (StringsKt.startsWith(geocoder.normalizeStreet(((AddressHit) o1).city), geocoder.normalizeStreet(note), false)) {
                                narrowed.add(o1);
                            }
                        }
                        if (narrowed.isEmpty()) narrowed = null;
                        if (narrowed != null) filtered = narrowed;
                    }
                    // Kotlin's sortedWith returns a new list and keeps the relative order of hits
                    // that compare equal.
                    Iterable sorted = CollectionsKt.sortedWith(filtered, new DistanceComparator(geocoder, 1, normalizedQuery));
                    HashSet set = new HashSet();
                    ArrayList unique = new ArrayList();
                    for (Object o1 : sorted) {
                        Object o2;
                        Object o3 = o2 = o1;
                        AddressHit hit = (AddressHit) o2;
                        // The key is the normalized street plus "|" plus the zip. Set.add returns
                        // false for a repeated key, so only the first hit in sorted order is kept
                        // for each street and postcode pair.
                        if (set.add(geocoder.normalizeStreet(hit.street) + "|" + hit.zip)) {
                            unique.add(o3);
                        }
                    }
                    // Returns at most 8 hits, or fewer when fewer remain.
                    return CollectionsKt.take(unique, 8);
                }
            }
        } catch (Throwable thrown) {
            // Any throwable, checked ones included, reaches the coroutine unchanged and is not
            // wrapped.
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Because of generic erasure, the cast is not checked at runtime, so the original
        // throwable itself is thrown. The RuntimeException return type only lets callers write
        // "throw rethrow(...)".
        throw (T) thrown;
    }
}

/*
 * Keeps a customer address book and a list of recent destinations as JSON text in the private
 * "customers" preferences, and turns pasted delimited text into customers. The address book is a
 * JSON array under "list": loadCustomers parses it through parseCustomer and sorts it,
 * saveCustomer loads it, replaces or appends one entry by id and hands the whole list to saveList.
 * Recent places live under "recents" and are written by saveRecent and read by loadRecents.
 * searchCustomers filters the loaded address book by normalized search terms. Unreadable stored
 * text loads as an empty list, while write errors are rethrown unchanged through sneakyThrow.
 */
package unnamed;

import android.content.SharedPreferences;

import de.garlavia.app.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The customer address book and the recent destinations, kept in the private "customers" preferences. */
public class CustomerBook {
    public final int kind;
    /**
     * Holds the SharedPreferences opened by the constructor; every method casts it back before
     * reading or writing.
     */
    public Object value;

    public CustomerBook(MainActivity context) {
        this.kind = 19;
        // Mode 0 is Context.MODE_PRIVATE.
        this.value = context.getSharedPreferences("customers", 0);
    }

    /**
     * The id is required, so getString throws a JSONException when it is absent; optString turns
     * absent text fields into empty strings. lat and lon become null when missing, which matches
     * saveList writing them only when both are set.
     */
    public static FavoriteCustomer parseCustomer(JSONObject jSONObject) throws JSONException {
        String string = jSONObject.getString("id");
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        String optString = jSONObject.optString("name");
        Intrinsics.checkNotNullExpressionValue(optString, "optString(...)");
        String optString2 = jSONObject.optString("street");
        Intrinsics.checkNotNullExpressionValue(optString2, "optString(...)");
        String optString3 = jSONObject.optString("zip");
        Intrinsics.checkNotNullExpressionValue(optString3, "optString(...)");
        String optString4 = jSONObject.optString("city");
        Intrinsics.checkNotNullExpressionValue(optString4, "optString(...)");
        String optString5 = jSONObject.optString("note");
        Intrinsics.checkNotNullExpressionValue(optString5, "optString(...)");
        return new FavoriteCustomer(string, optString, optString2, optString3, optString4, optString5, jSONObject.has("lat") ? Double.valueOf(jSONObject.getDouble("lat")) : null, jSONObject.has("lon") ? Double.valueOf(jSONObject.getDouble("lon")) : null);
    }

    public static List parseCustomers(String str) {
        Iterable iterable;
        Intrinsics.checkNotNullParameter(str, "text");
        // Collects every line of the text into one list; lineSequence splits on \n, \r\n and \r
        // alike.
        Iterator it = StringsKt.lineSequence(str).iterator();
        List emptyItemList = CollectionsKt.emptyList();
        if (!it.hasNext()) {
            iterable = emptyItemList;
        } else {
            Object next = it.next();
            if (!it.hasNext()) {
                iterable = CollectionsKt.listOf(next);
            } else {
                ArrayList arrayList2 = new ArrayList();
                arrayList2.add(next);
                while (it.hasNext()) {
                    arrayList2.add(it.next());
                }
                iterable = arrayList2;
            }
        }
        ArrayList arrayList3 = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
        Iterator it2 = iterable.iterator();
        while (it2.hasNext()) {
            // Trims each line so the empty check below also drops lines made only of spaces or
            // tabs.
            arrayList3.add(StringsKt.trim((CharSequence) it2.next()).toString());
        }
        ArrayList arrayList4 = new ArrayList();
        Iterator it3 = arrayList3.iterator();
        while (it3.hasNext()) {
            Object next2 = it3.next();
            if (((String) next2).length() > 0) {
                arrayList4.add(next2);
            }
        }
        // Text without any non-blank line yields the empty list before a delimiter is chosen.
        if (arrayList4.isEmpty()) {
            return emptyItemList;
        }
        // The delimiter occurring most often in the first line wins; ';' is the fallback.
        char c = ';';
        Iterator it4 = CollectionsKt.listOf(new Character[]{';', '\t', ','}).iterator();
        Object best;
        if (!it4.hasNext()) {
            best = null;
        } else {
            best = it4.next();
            if (it4.hasNext()) {
                char charValue = ((Character) best).charValue();
                CharSequence charSequence = (CharSequence) CollectionsKt.first(arrayList4);
                int i = 0;
                for (int i3 = 0; i3 < charSequence.length(); i3++) {
                    if (charSequence.charAt(i3) == charValue) {
                        i++;
                    }
                }
                do {
                    Object next4 = it4.next();
                    char charValue2 = ((Character) next4).charValue();
                    CharSequence charSequence2 = (CharSequence) CollectionsKt.first(arrayList4);
                    int i4 = 0;
                    for (int i6 = 0; i6 < charSequence2.length(); i6++) {
                        if (charSequence2.charAt(i6) == charValue2) {
                            i4++;
                        }
                    }
                    // The strict comparison keeps the earlier candidate on a tie. For example,
                    // with one ';' and one ',' in the first line, ';' keeps count 1 and wins; a
                    // first line with no candidate at all keeps ';'.
                    if (i < i4) {
                        best = next4;
                        i = i4;
                    }
                } while (it4.hasNext());
            }
        }
        Character ch = (Character) best;
        if (ch != null) {
            c = ch.charValue();
        }
        ArrayList arrayList5 = new ArrayList();
        Iterator it7 = arrayList4.iterator();
        int i8 = 0;
        while (it7.hasNext()) {
            String str2 = (String) it7.next();
            int i9 = i8 + 1;
            if (i8 < 0) {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }
            // Splits the line on the chosen delimiter, honouring quotes. The quote characters are
            // not copied, and a delimiter between quotes stays part of the field. For example,
            // "Meier; Sohn";Weg 3 gives the two fields Meier; Sohn and Weg 3.
            ArrayList arrayList6 = new ArrayList();
            StringBuilder sb = new StringBuilder();
            boolean inQuotes = false;
            for (int i10 = 0; i10 < str2.length(); i10++) {
                char charAt = str2.charAt(i10);
                int i11;
                if (charAt == '\"' && inQuotes && (i11 = i10 + 1) < str2.length() && str2.charAt(i11) == '\"') {
                    // A doubled quote inside a quoted field stands for one quote.
                    sb.append('\"');
                    // Pointing the index at the second quote makes the loop's increment step past
                    // it, so the pair is consumed once.
                    i10 = i11;
                } else if (charAt == '\"') {
                    inQuotes = !inQuotes;
                } else if (charAt == c && !inQuotes) {
                    String sb2 = sb.toString();
                    Intrinsics.checkNotNullExpressionValue(sb2, "toString(...)");
                    arrayList6.add(sb2);
                    sb.setLength(0);
                } else {
                    sb.append(charAt);
                }
            }
            String sb3 = sb.toString();
            Intrinsics.checkNotNullExpressionValue(sb3, "toString(...)");
            // The text after the last delimiter forms the final field, so n delimiters give n+1
            // fields and a trailing delimiter gives an empty last field.
            arrayList6.add(sb3);
            FavoriteCustomer favoriteCustomer = null;
            // A first line whose first column mentions "name" is treated as the header row.
            boolean isHeader = false;
            if (i8 == 0) {
                String first = (String) CollectionsKt.firstOrNull(arrayList6);
                if (first != null) {
                    String lower = first.toLowerCase(Locale.ROOT);
                    Intrinsics.checkNotNullExpressionValue(lower, "toLowerCase(...)");
                    isHeader = StringsKt.contains(lower, "name", false);
                }
            }
            if (!isHeader) {
                String str3 = (String) CollectionsKt.getOrNull(arrayList6, 0);
                String obj = str3 != null ? StringsKt.trim((CharSequence) str3).toString() : null;
                // Missing or short rows give empty strings here and in the columns below rather
                // than nulls.
                if (obj == null) {
                    obj = "";
                }
                // A row whose first column is blank produces no customer and is skipped.
                if (!StringsKt.isBlank(obj)) {
                    // Each imported row gets a fresh random id, so importing the same text twice
                    // yields separate entries; saveCustomer would append them rather than replace.
                    String uuid = UUID.randomUUID().toString();
                    Intrinsics.checkNotNullExpressionValue(uuid, "toString(...)");
                    String str4 = (String) CollectionsKt.getOrNull(arrayList6, 1);
                    String obj2 = str4 != null ? StringsKt.trim((CharSequence) str4).toString() : null;
                    if (obj2 == null) {
                        obj2 = "";
                    }
                    String str5 = (String) CollectionsKt.getOrNull(arrayList6, 2);
                    String obj3 = str5 != null ? StringsKt.trim((CharSequence) str5).toString() : null;
                    if (obj3 == null) {
                        obj3 = "";
                    }
                    String str6 = (String) CollectionsKt.getOrNull(arrayList6, 3);
                    String obj4 = str6 != null ? StringsKt.trim((CharSequence) str6).toString() : null;
                    if (obj4 == null) {
                        obj4 = "";
                    }
                    String str7 = (String) CollectionsKt.getOrNull(arrayList6, 4);
                    String obj5 = str7 != null ? StringsKt.trim((CharSequence) str7).toString() : null;
                    if (obj5 == null) {
                        obj5 = "";
                    }
                    // The columns are read in the order name, street, zip, city, note; further
                    // columns are ignored, and imported customers carry no coordinates.
                    favoriteCustomer = new FavoriteCustomer(uuid, obj, obj2, obj3, obj4, obj5, null, null);
                }
            }
            if (favoriteCustomer != null) {
                arrayList5.add(favoriteCustomer);
            }
            i8 = i9;
        }
        return arrayList5;
    }

    public void saveRecent(Customer customer) {
        try {
            Intrinsics.checkNotNullParameter(customer, "p");
            List listD = CollectionsKt.listOf(customer);
            ArrayList arrayList = new ArrayList();
            for (Object next : loadRecents()) {
                GeoMath i = GeoMath.INSTANCE;
                // Drops stored places within 30 m of the new one, so visiting a place again moves
                // it to the front instead of listing it twice.
                if (i.distanceMeters(((Customer) next).getCoord(), customer.getCoord()) > 30.0d) {
                    arrayList.add(next);
                }
            }
            // The new place comes first, followed by the older ones in their stored order, capped
            // at 15. For example, with 15 distant places already stored, the last and oldest one
            // falls off.
            Iterable recents = CollectionsKt.take(CollectionsKt.plus(listD, arrayList), 15);
            JSONArray jSONArray = new JSONArray();
            Iterator it = recents.iterator();
            while (it.hasNext()) {
                Customer customer2 = (Customer) it.next();
                JSONObject jSONObject = new JSONObject();
                jSONObject.put("label", customer2.getLabel());
                jSONObject.put("lat", customer2.getCoord().lat);
                jSONObject.put("lon", customer2.getCoord().lon);
                jSONArray.put(jSONObject);
            }
            ((SharedPreferences) this.value).edit().putString("recents", jSONArray.toString()).apply();
        } catch (Throwable th) {
            // A JSONException from put escapes unchecked through sneakyThrow.
            throw sneakyThrow(th);
        }
    }

    /**
     * Reads the "list" array. Any parse failure, such as malformed JSON or an entry without an id,
     * discards the whole list and ends in the empty result.
     */
    public List loadCustomers() {
        String string = ((SharedPreferences) this.value).getString("list", null);
        if (string != null) {
            try {
                JSONArray jSONArray = new JSONArray(string);
                IntRange indexRange = RangesKt.until(0, jSONArray.length());
                ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(indexRange, 10));
                Iterator it = indexRange.iterator();
                while (((IntIterator) it).hasNext()) {
                    JSONObject jSONObject = jSONArray.getJSONObject(((IntIterator) it).nextInt());
                    Intrinsics.checkNotNullExpressionValue(jSONObject, "getJSONObject(...)");
                    arrayList.add(parseCustomer(jSONObject));
                }
                // The result is sorted with DistanceComparatorFactory kind 4, so callers do not
                // see the stored order.
                return CollectionsKt.sortedWith(arrayList, new DistanceComparatorFactory(4));
            } catch (Exception unused) {
            }
        }
        return CollectionsKt.emptyList();
    }

    /**
     * Returns the places in stored order, which saveRecent writes newest first. Every entry needs
     * label, lat and lon, and a missing one empties the whole result.
     */
    public List loadRecents() {
        String string = ((SharedPreferences) this.value).getString("recents", null);
        if (string != null) {
            try {
                JSONArray jSONArray = new JSONArray(string);
                IntRange indexRange = RangesKt.until(0, jSONArray.length());
                ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(indexRange, 10));
                Iterator it = indexRange.iterator();
                while (((IntIterator) it).hasNext()) {
                    JSONObject jSONObject = jSONArray.getJSONObject(((IntIterator) it).nextInt());
                    String string2 = jSONObject.getString("label");
                    Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
                    arrayList.add(new Customer(new GeoPoint(jSONObject.getDouble("lat"), jSONObject.getDouble("lon")), string2));
                }
                return arrayList;
            } catch (Exception unused) {
            }
        }
        return CollectionsKt.emptyList();
    }

    /**
     * Overwrites the entire stored list with the given entries. Coordinates are written only when
     * both are non-null, so an entry with just one of them loses both.
     */
    public void saveList(ArrayList arrayList) {
        try {
            JSONArray jSONArray = new JSONArray();
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                FavoriteCustomer favoriteCustomer = (FavoriteCustomer) it.next();
                JSONObject jSONObjectPut = new JSONObject().put("id", favoriteCustomer.id).put("name", favoriteCustomer.name).put("street", favoriteCustomer.street).put("zip", favoriteCustomer.zip).put("city", favoriteCustomer.city).put("note", favoriteCustomer.note);
                Double d = favoriteCustomer.lat;
                Double d2 = favoriteCustomer.lon;
                if (d != null && d2 != null) {
                    jSONObjectPut.put("lat", d.doubleValue());
                    jSONObjectPut.put("lon", d2.doubleValue());
                }
                jSONArray.put(jSONObjectPut);
            }
            ((SharedPreferences) this.value).edit().putString("list", jSONArray.toString()).apply();
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    public List searchCustomers(String str) {
        // The query is normalized the same way as the customer text below, then split on single
        // spaces.
        Iterable iterableG = StringsKt.split(TextNormalizer.normalize(str), new char[]{' '}, false, 0);
        ArrayList arrayList = new ArrayList();
        Iterator it = iterableG.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            // Repeated spaces leave empty pieces, which are dropped here.
            if (!StringsKt.isBlank((String) next)) {
                arrayList.add(next);
            }
        }
        // A blank query gives no results rather than the whole address book.
        if (arrayList.isEmpty()) {
            return CollectionsKt.emptyList();
        }
        Iterable customers = loadCustomers();
        ArrayList arrayList2 = new ArrayList();
        // A customer matches only if every search term occurs in its text.
        customerLoop:
        for (Object next2 : customers) {
            FavoriteCustomer favoriteCustomer = (FavoriteCustomer) next2;
            // Every term must be a substring of this combined, normalized text. For example, the
            // terms "berg" and "haupt" match a customer only when both occur somewhere in its
            // name, address or note.
            String strNormalize = TextNormalizer.normalize(favoriteCustomer.name + " " + favoriteCustomer.formatAddress() + " " + favoriteCustomer.note);
            if (!arrayList.isEmpty()) {
                Iterator it2 = arrayList.iterator();
                while (it2.hasNext()) {
                    if (!StringsKt.contains(strNormalize, (String) it2.next(), false)) {
                        continue customerLoop;
                    }
                }
            }
            arrayList2.add(next2);
        }
        // The matches are ordered by MatchComparator with the search terms.
        return CollectionsKt.sortedWith(arrayList2, new MatchComparator(0, arrayList));
    }

    public void saveCustomer(FavoriteCustomer favoriteCustomer) {
        // The list comes back already sorted, so saving also stores it in that order. An
        // unreadable stored list loads as empty, and the save then leaves only this customer.
        ArrayList arrayListK = (ArrayList) CollectionsKt.toMutableList(loadCustomers());
        int i = -1;
        int i2 = 0;
        Iterator it = arrayListK.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            if (((FavoriteCustomer) it.next()).id.equals(favoriteCustomer.id)) {
                i = i2;
                break;
            }
            i2++;
        }
        if (i >= 0) {
            // An entry with the same id is replaced at its current position; otherwise the
            // customer is appended.
            arrayListK.set(i, favoriteCustomer);
        } else {
            arrayListK.add(favoriteCustomer);
        }
        saveList(arrayListK);
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown as it is. The
        // RuntimeException return type only lets callers write throw sneakyThrow(th), and the
        // method never returns normally.
        throw (T) thrown;
    }
}
